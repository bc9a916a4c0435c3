/*
 * Validates and imports bak cadre data from rows the init framework supplies: each row is a map of
 * column values keyed by names such as "number", "validdate" and "manageorg", plus a Long "id".
 * businessValidate groups the rows that have no error yet by employee number, in batches of up to
 * 1000 people, and records failures against row ids through getInitOutParam(). save runs that
 * validation again and then builds one bak cadre file and one bak cadre period per remaining
 * person. It creates each period and its file in turn, and finally writes one bak cadre record per
 * period. The shared error map is what ties the steps together: any row with a message is dropped
 * by getSuccessData from every later step.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.queryservice.BakCadreFileSnapQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Both overridden hooks run the same validation, so it does not matter whether validate was called
 * before save: rows that failed on a first pass already carry a message, and getSuccessData leaves
 * them out of the second pass instead of reporting them again.
 */
public class BakCadrePeriodInitDataService extends AbstractInitDomainDataService {

    /**
     * Used for query traces and for exceptions that are caught and only logged, so a failure
     * logged here does not stop the import.
     */
    private static final Log log = LogFactory.getLog(BakCadrePeriodInitDataService.class);
    /**
     * Reads existing bak cadre files. Only the static queryEffectBakCadreFileByPids uses it, to
     * find duplicates during validation.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    /**
     * Cadre category lookup. generateBakCadreInfo reads the enabled rows and maps their numbers to
     * ids for the traintarget column.
     */
    private static final HRBaseServiceHelper CADRECATEGORY = HRBaseServiceHelper.create("hbss_cadrecategory");
    /**
     * Training strategy lookup, mapped from number to id for the trainmeasure column.
     */
    private static final HRBaseServiceHelper TRAINSTRATEGY = HRBaseServiceHelper.create("soecs_trainstrategy");
    private static final HRBaseServiceHelper ADMINORG = HRBaseServiceHelper.create("haos_adminorghr");
    private static final HRBaseServiceHelper USER = HRBaseServiceHelper.create("bos_user");
    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper PERSONHELPER = HRBaseServiceHelper.create("hrpi_person");
    /**
     * Fetched once when the class loads. Both validation and generation read the party committee
     * meeting flag from it, so the two passes see the same setting within one run.
     */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);


    /**
     * Only records per-row errors in the init output; nothing is written to the database here.
     */
    @Override
    public void validate() {
        //校验
        businessValidate();
    }

    @Override
    public void save() {
        // Runs validation again before building anything, so rows that fail now are removed by
        // getSuccessData inside generateBakCadreInfo and get no file or period.
        businessValidate();
        try {
            // All file and period objects are built before the first create call, so a
            // ParseException thrown while building means nothing at all is created.
            Map<String, List<DynamicObject>> generatedData = generateBakCadreInfo();
            List<DynamicObject> fileList = generatedData.get("file");
            List<DynamicObject> periodList = generatedData.get("period");
            // fileList and periodList are filled in the same loop iteration for each person, so
            // index i in both lists refers to the same person. Any change to generateBakCadreInfo
            // must keep that pairing.
            for (int i = 0; i < fileList.size(); i++) {
                //保存
                BakCadrePeroidService.createBakCadrePeroid(periodList.get(i));
                // The period built earlier already points at this file's id through its "bakcadre"
                // field; the id was assigned while the file was built, which is why the period can
                // be created first.
                BakCadreFileService.createBakCadreFile(fileList.get(i));
            }
            // Runs only after every pair has been created, and reads the period objects kept in
            // memory rather than re-querying them.
            createBakCadreRecord(periodList);
        } catch (ParseException ex) {
            // The exception is logged and save returns normally, so the caller gets no failure
            // signal from this path.
            log.error("BakCadrePeriodInitDataService.save.error", ex);
        }
    }

    /**
     * Validation works batch by batch: each batch of up to 1000 people is checked with its own set
     * of bulk queries, which keeps the "in" filters bounded in size.
     */
    private void businessValidate() {
        //筛选出校验通过的数据
        List<Map<String, Object>> result = getSuccessData();
        //按工号分组，每批最多1000人
        List<List<List<Map<String, Object>>>> allData = getSameInfo(result);
        //根据工号查询人员，校验信息是否正确
        for (List<List<Map<String, Object>>> data : allData) {
            // Each call queries employees, orgs, users and existing files for just this batch,
            // then checks every row of every person in it.
            businessValidateDetail(data);
        }
    }

    /**
     * 后备池人员校验
     * @param data
     */
    private void businessValidateDetail(List<List<Map<String, Object>>> data) {
        // When this flag is off, the party committee meeting fields are not checked at all,
        // whatever the row contains.
        boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        // Every row of the batch contributes its employee number. Duplicates are removed so that
        // each number is queried once.
        List<String> numberList = data.stream()
                .flatMap(Collection::stream)
                .map(inf -> (String) inf.get("number"))
                .distinct()
                .collect(Collectors.toList());
        // Returns at most one current employee per number: the one with the earliest startdate.
        List<DynamicObject> empInfo = queryEmployeeByNumber(numberList);
        // Person index ids of the found employees. They key the duplicate-file check further down.
        List<Long> personIndexIdList = empInfo.stream().map(dynamicObject -> dynamicObject.getLong("person.personindexid"))
                .collect(Collectors.toList());
        // Current, active bak cadre files that already exist for these people. A match makes a row
        // fail with "file already exists".
        DynamicObject[] fileList = queryEffectBakCadreFileByPids(personIndexIdList);
        // Calls toString on manageorg, reportorg and recomorg in every row, so each row must carry
        // non-null values for these three keys. A blank string is allowed and is filtered out
        // below.
        List<String> manageOrgNumberList = data.stream()
                .flatMap(Collection::stream)
                .map(inf -> inf.get("manageorg").toString())
                .distinct()
                .collect(Collectors.toList());
        List<String> reportOrgNumberList = data.stream()
                .flatMap(Collection::stream)
                .map(inf -> inf.get("reportorg").toString())
                .distinct()
                .collect(Collectors.toList());
        List<String> recomOrgNumberList = data.stream()
                .flatMap(Collection::stream)
                .map(inf -> inf.get("recomorg").toString())
                .distinct()
                .collect(Collectors.toList());
        // The three org number lists are merged so that a single admin-org query resolves the
        // management, report and recommending orgs together.
        manageOrgNumberList.addAll(reportOrgNumberList);
        manageOrgNumberList.addAll(recomOrgNumberList);
        // Blank numbers are removed and the merged list is de-duplicated before it is used as an
        // "in" filter.
        manageOrgNumberList = manageOrgNumberList.stream().filter(HRStringUtils::isNotEmpty).distinct().collect(Collectors.toList());
        // The extra "!= null" condition excludes org rows that have no number.
        QFilter numberFilter = new QFilter("number", "in", manageOrgNumberList)
                .and("number", "!=", null);
        log.info("Query AdminOrg id->{}", numberFilter.toString());
        // Only the current version with datastatus "1" is matched. An org number that exists only
        // in an older version is treated as unknown.
        QFilter curr = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatus = new QFilter("datastatus", "=", "1");
        DynamicObject[] manageOrgList = ADMINORG.query("id,number",
                new QFilter[]{numberFilter, curr, dataStatus});
        log.info("Query AdminOrg Result->{}", manageOrgList.toString());
        // toMap has no merge function here, so if two matched org rows share a number the stream
        // throws IllegalStateException.
        Map<String, DynamicObject> numberOrgMap = Arrays.stream(manageOrgList)
                .collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));
        List<Long> empIdList = empInfo.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        //获取人员的主任职信息
        DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(empIdList);
        // If an employee has more than one main position row, the first one returned is kept and
        // later ones are ignored.
        Map<Long, DynamicObject> idMainPosMap = Arrays.stream(mainPosList)
                .collect(Collectors.toMap(o -> o.getLong("employee_id"), o -> o,
                        (existingValue, newValue) -> existingValue)
                );
        // 获取人员的人员管理组织
        Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(empIdList);
        log.info("<EMPID,ORG>Map Info", empIdOrgMap);
        // Collects recommender numbers from every row; recomer must be non-null in each row
        // because toString is called on it.
        List<String> recomerNumberList = data.stream()
                .flatMap(Collection::stream)
                .map(inf -> inf.get("recomer").toString())
                .distinct()
                .collect(Collectors.toList());
        // Blank recommender numbers are removed from the list before it becomes the user query
        // filter.
        for (int i = 0; i < recomerNumberList.size(); i++) {
            if (HRStringUtils.isEmpty(recomerNumberList.get(i))){
                recomerNumberList.remove(i);
            }
        }
        //最终采用工号查找人
        QFilter qFilter = new QFilter("number", "in", recomerNumberList);
        DynamicObject[] recomerInfoList = USER.query("id,number", new QFilter[]{qFilter});
        // As with the org map, two users sharing a number would make toMap throw.
        Map<String, DynamicObject> numberRecomerMap = Arrays.stream(recomerInfoList).collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));

        // Loaded once per batch. The reviewer, group leader and group member checks all search
        // this list instead of querying again.
        List<DynamicObject> reViewAndgroupEmpInfo = getEmpInfoByNumber(data);
        // Each sameInfo holds every row of one employee number in input order. Row 0 carries the
        // person-level fields, such as dates, orgs and meetings; later rows only add more
        // recommendation and training lines.
        for (List<Map<String, Object>> sameInfo : data) {
            // Many checks below apply only when j is 0, so for rows after the first the
            // person-level checks pass and only the recommendation, training and duplicate checks
            // matter.
            for (int j = 0; j < sameInfo.size(); j++) {
                Long key = (Long) sameInfo.get(j).get("id");
                // A missing effective date is reported on row 0 only. That row then skips every
                // other check.
                if (0 == j && isEmpty(sameInfo.get(0).get("validdate"))) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写档案生效日期",
                            "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                            sameInfo.get(j).get("number").toString()));
                } else {
                    // Looks the person up in the batch's employee list. When there is no match,
                    // findEmpInfoInList returns a blank employee object rather than null.
                    DynamicObject employeeQ = findEmpInfoInList(empInfo, sameInfo.get(j).get("number").toString());
                    if (HRObjectUtils.isEmpty(employeeQ)) {
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在。",
                                "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                    } else {
                        try {
                            // The valid date always comes from row 0, in yyyy-MM-dd form, and only
                            // row 0 reads it. A value that fails to parse is only logged, and the
                            // row continues to the next checks.
                            Date validDate = 0 == j ? DateUtils.parseDate(sameInfo.get(0).get("validdate").toString(), DatePattern.YYYY_MM_DD) : null;
                            // The employee's start date is parsed on every row, but it is compared
                            // only on row 0.
                            Date workStartDate = DateUtils.parseDate(employeeQ.get("startdate").toString(), DatePattern.YYYY_MM_DD);
                            // validDate is null for later rows; the 0 == j test comes first and
                            // short-circuits, so before is never called on null.
                            if (0 == j && validDate.before(workStartDate)) {
                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的后备干部档案生效日期应晚于人员的入职日期。",
                                        "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                                        sameInfo.get(j).get("number").toString()));
                                // A valid date before the employee's start date ends the checks
                                // for this row, and the loop moves to the next row.
                                continue;
                            }
                        } catch (ParseException e) {
                            log.error("businessValidate.parseDate.error", e);
                        }
                        // A missing management org on row 0 is reported, and no further checks run
                        // for that row.
                        if (0 == j && isEmpty(sameInfo.get(0).get("manageorg"))) {
                            getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写干部管理权组织。",
                                    "CadreFileInitDataService_24", "sihc-soebs-business", new Object[0]),
                                    sameInfo.get(j).get("number").toString()));
                        } else {
                            log.info("BakCadrePeriodInitDataService.businessValidateDetail idensubject {}", JSON.toJSONString(sameInfo.get(0).get("idensubject")));
                            // The three checks that follow use short-circuit evaluation: if the
                            // reviewer lookup fails, the leader and member lookups are not run.
                            // Each failed lookup inside queryEmployeeExist has already recorded
                            // its own message, and nothing more is added for that row.
                            if (0 == j && isEmpty(sameInfo.get(0).get("idensubject"))) {
                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写呈报主题",
                                        "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                                        sameInfo.get(j).get("number").toString()));
                            }
                            //校验核查人、调研组组长、调研组成员是否存在
                            else if ((0 != j || isEmpty(sameInfo.get(0).get("reviwertext"))
                                    || queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "reviwertext"))
                                    && (0 != j || isEmpty(sameInfo.get(0).get("groupleadertext"))
                                    || queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "groupleadertext"))
                                    && (0 != j || isEmpty(sameInfo.get(0).get("groupmembertext"))
                                    || queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "groupmembertext"))) {
                                //党委会审核，不是必填项，但是填写时必填
                                if (processStatus && (0 == j)
                                        && (!isEmpty(sameInfo.get(0).get("meetsubject")) || !isEmpty(sameInfo.get(0).get("meettime"))
                                        || !isEmpty(sameInfo.get(0).get("meetlocation")) || !isEmpty(sameInfo.get(0).get("meetconclusion"))
                                        || !isEmpty(sameInfo.get(0).get("partyillustrate")))) {
                                    // Once any party meeting field is filled, both the meeting
                                    // date and the conclusion are required. Only the first missing
                                    // one is reported, because each check ends the row with
                                    // continue.
                                    if (isEmpty(sameInfo.get(0).get("meettime"))) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“党委会审核”未填写“会议日期”。",
                                                "CadreFileInitDataService_31", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString()));
                                        // Skips the rest of this row's checks so that only one
                                        // meeting error is reported for it.
                                        continue;
                                    }
                                    // Checked only when the meeting date is present, since a
                                    // missing date has already moved on to the next row.
                                    if (isEmpty(sameInfo.get(0).get("meetconclusion"))) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为“%1$s”的“党委会审核”未填写“会议结论”。",
                                                "CadreFileInitDataService_32", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString()));
                                        continue;
                                    }
                                }
                                //填写了培养措施或培养描述时，培养目标必填
                                if (isEmpty(sameInfo.get(j).get("trainmeasure")) && isEmpty(sameInfo.get(j).get("traindesc"))
                                        || !isEmpty(sameInfo.get(j).get("traintarget"))) {
                                    //推荐信息全部为空，或已填写推荐单位类型
                                    if (isEmpty(sameInfo.get(j).get("recomorgtext"))
                                            && isEmpty(sameInfo.get(j).get("recomorg"))
                                            && isEmpty(sameInfo.get(j).get("recomer"))
                                            && isEmpty(sameInfo.get(j).get("recomerout"))
                                            && isEmpty(sameInfo.get(j).get("recomdate"))
                                            && isEmpty(sameInfo.get(j).get("recomeva"))
                                            || !isEmpty(sameInfo.get(j).get("recomorgtype"))) {
                                        // Reached when either every recommendation field is blank
                                        // or a recomorgtype is given. The toString call needs
                                        // recomorgtype to be non-null here.
                                        if (!isEmpty(sameInfo.get(j).get("recomorgtype").toString())) {
                                            String recomorgtype = sameInfo.get(j).get("recomorgtype").toString();
                                            // Per the error texts, type "1" is the out-of-system
                                            // case: the in-system org and recommender codes must
                                            // be blank, and the first one found filled ends the
                                            // row.
                                            if ("1".equals(recomorgtype)) {
                                                if (!isEmpty(sameInfo.get(j).get("recomorg").toString())) {
                                                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("字段推荐单位.编码在推荐单位类型为系统外时不能填写值",
                                                            "CadreFileInitDataService_18", "sihc-soebs-business", new Object[0]));
                                                    continue;
                                                }
                                                if (!isEmpty(sameInfo.get(j).get("recomer").toString())) {
                                                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("字段推荐人.编码在推荐单位类型为系统外时不能填写值",
                                                            "CadreFileInitDataService_19", "sihc-soebs-business", new Object[0]));
                                                    continue;
                                                }
                                            } else {
                                                // Any type other than "1" is handled as in-system: a
                                                // recommending org code must resolve against the
                                                // current admin orgs loaded for this batch.
                                                Object recomorg = sameInfo.get(j).get("recomorg");
                                                DynamicObject recomInfo = numberOrgMap.get(recomorg.toString());
                                                log.info("recomorg Info", recomInfo);
                                                // A blank recomorg is allowed. Only a filled code
                                                // with no matching org is an error.
                                                if (!isEmpty(recomorg) && isEmpty(recomInfo)) {
                                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐单位.编码%s对应的值在基础资料中不存在",
                                                                    "CadreFileInitDataService_10", "sihc-soebs-business", new Object[0]),
                                                            recomorg));
                                                    continue;
                                                }
                                                // For an in-system recommendation the out-of-system
                                                // org text must be blank.
                                                if (!isEmpty(sameInfo.get(j).get("recomorgtext").toString())) {
                                                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("字段推荐单位(系统外)在推荐单位类型为系统内时不能填写值",
                                                            "CadreFileInitDataService_16", "sihc-soebs-business", new Object[0]));
                                                    continue;
                                                }
                                                // recomer is resolved against system users by
                                                // number. A blank value is allowed, just as with
                                                // recomorg.
                                                Object recomer = sameInfo.get(j).get("recomer");
                                                DynamicObject recomerInfo = numberRecomerMap.get(recomer.toString());
                                                // A filled recommender number with no matching user
                                                // ends the checks for this row.
                                                if (!isEmpty(recomer) && isEmpty(recomerInfo)) {
                                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐人.编码%s对应的值在基础资料中不存在",
                                                            "CadreFileInitDataService_11", "sihc-soebs-business", new Object[0]),
                                                            recomer));
                                                    continue;
                                                }
                                                // The out-of-system recommender name must be blank
                                                // when the type is in-system.
                                                if (HRStringUtils.isNotEmpty(sameInfo.get(j).get("recomerout").toString())) {
                                                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("字段推荐人(系统外)在推荐单位类型为系统内时不能填写值",
                                                            "CadreFileInitDataService_17", "sihc-soebs-business", new Object[0]));
                                                    continue;
                                                }
                                            }
                                        }
                                        //调研会议
                                        if (0 == j &&
                                                (!isEmpty(sameInfo.get(0).get("remeetsubjcet")) || !isEmpty(sameInfo.get(0).get("remeettime"))
                                                        || !isEmpty(sameInfo.get(0).get("remeetlocation"))
                                                        || !isEmpty(sameInfo.get(0).get("remeetconclusion"))
                                                        || !isEmpty(sameInfo.get(0).get("remeetillustrate")))

                                        ) {
                                            // Any research meeting field on row 0 makes the
                                            // meeting date and conclusion required, with the date
                                            // checked first.
                                            if (isEmpty(sameInfo.get(0).get("remeettime"))) {
                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“调研会议”未填写“会议日期”。",
                                                        "CadreFileInitDataService_29", "sihc-soebs-business", new Object[0]),
                                                                sameInfo.get(j).get("number").toString()));
                                                continue;
                                            } else if (isEmpty(sameInfo.get(j).get("remeetconclusion"))) {
                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“调研会议”未填写“会议结论”。",
                                                        "CadreFileInitDataService_30", "sihc-soebs-business", new Object[0]),
                                                                sameInfo.get(j).get("number").toString()));
                                                continue;
                                            }
                                        }
                                        // 调研谈话
                                        if (0 == j &&
                                                (!isEmpty(sameInfo.get(0).get("talkdate")) || !isEmpty(sameInfo.get(0).get("talklocation"))
                                                        || !isEmpty(sameInfo.get(0).get("talkillustrate"))) &&
                                                isEmpty(sameInfo.get(0).get("talkopinion"))
                                        ) {
                                            // Talk, file review and research report are checked as
                                            // one else-if chain. Only the first failing group is
                                            // reported, and the duplicate and organisation checks
                                            // in the final else run only when none of the three
                                            // groups fails.
                                            getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“调研谈话”未填写“谈话结论”。",
                                                    "CadreFileInitDataService_33", "sihc-soebs-business", new Object[0]),
                                                            sameInfo.get(j).get("number").toString()));
                                        }
                                        // 个人档案审核
                                        else if (0 == j &&
                                                (!isEmpty(sameInfo.get(0).get("reviewdate")) || !isEmpty(sameInfo.get(0).get("reviewer"))
                                                        || !isEmpty(sameInfo.get(0).get("reviewillustrate"))) &&
                                                isEmpty(sameInfo.get(0).get("reviewopinion"))
                                        ) {
                                            // Filling any file review field on row 0 makes the
                                            // review opinion required.
                                            getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“个人档案审核”未填写“结论性意见”。",
                                                    "CadreFileInitDataService_34", "sihc-soebs-business", new Object[0]),
                                                            sameInfo.get(j).get("number").toString()));
                                        }
                                        // 调研报告
                                        else if (0 == j &&
                                                (!isEmpty(sameInfo.get(0).get("groupleadertext")) || !isEmpty(sameInfo.get(0).get("groupmembertext"))
                                                        || !isEmpty(sameInfo.get(0).get("groupopinion"))
                                                        || !isEmpty(sameInfo.get(0).get("rereportdesc"))) && isEmpty(sameInfo.get(0).get("researchconclusion"))
                                        ) {
                                            // Naming a group leader or group members, or giving a
                                            // group opinion or report description, makes the
                                            // research conclusion required.
                                            getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的“调研报告”信息未填写“调研结论”。",
                                                    "CadreFileInitDataService_35", "sihc-soebs-business", new Object[0]),
                                                            sameInfo.get(j).get("number").toString()));
                                        }
                                        // 查找后备干部是否已存在
                                        else {
                                            // This final branch is the only one that runs for rows
                                            // after the first, since every group condition above
                                            // needs j to be 0.
                                            Object number = sameInfo.get(j).get("number");
                                            if (isEmpty(employeeQ)) {
                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的人员信息不存在。", "CadreFileInitDataService_12",
                                                        "sihc-soebs-business", new Object[0]), number));
                                            } else {
                                                // Duplicates are detected by person index id, so a
                                                // file held under another employee record of the
                                                // same person still counts.
                                                Optional<DynamicObject> any = Arrays.stream(fileList)
                                                        .filter(dynamicObject -> dynamicObject.getLong("person.personindexid") ==
                                                                (employeeQ.getLong("person.personindexid"))).findAny();
                                                if (any.isPresent()) {
                                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号%1$s已存在后备干部档案。",
                                                            "CadreFileInitDataService_15", "sihc-soebs-business", new Object[0]), number));
                                                } else {
                                                    // A historical snapshot for the same employee id
                                                    // also blocks the import, even when no current file
                                                    // exists.
                                                    Boolean existBakCadreFileSnap =
                                                            ServiceFactory.getService(BakCadreFileSnapQueryService.class).existBakCadreFileSnapByEmpId(employeeQ.getLong("id"));
                                                    if (existBakCadreFileSnap) {
                                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s已存在“历任后备干部档案”。",
                                                                "CadreFileInitDataService_44", "sihc-soebs-business", new Object[0]), number));
                                                    } else {
                                                        // isEmpty returns false for any non-null Long,
                                                        // including 0, so this block runs whenever getLong
                                                        // yields a value.
                                                        if (!isEmpty(employeeQ.getLong("id"))) {
                                                            //主任职信息
                                                            DynamicObject mainPos = idMainPosMap.get(employeeQ.getLong("id"));
                                                            // Generation later copies the company, org, position
                                                            // and job from this main position, so a person
                                                            // without one must fail here.
                                                            if (isEmpty(mainPos)) {
                                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的企业人任职经历不存在。",
                                                                        "CadreFileInitDataService_25", "sihc-soebs-business", new Object[0]), number));
                                                                continue;
                                                            }
                                                            // The personnel management org goes into the file's
                                                            // "org" field, so it must exist for the row to pass.
                                                            DynamicObject orgDyn = empIdOrgMap.get(employeeQ.getLong("id"));
                                                            log.info("org Info", orgDyn);
                                                            if (isEmpty(orgDyn)) {
                                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的企业人的人事管理组织不存在。",
                                                                        "CadreFileInitDataService_26", "sihc-soebs-business", new Object[0]), number));
                                                                continue;
                                                            }
                                                        }
                                                        if ((0 == j) && HRStringUtils.isNotEmpty(sameInfo.get(j).get("manageorg").toString())) {
                                                            // The management org must be a current admin org and
                                                            // must also appear in the admin org structure that
                                                            // queryAdminIdsByStructId checks. Failing either
                                                            // check reports the same message.
                                                            DynamicObject manageOrgInfo = numberOrgMap.get(sameInfo.get(0).get("manageorg").toString());
                                                            //校验干部管理权组织是否存在于行政组织结构中
                                                            boolean manageOrgIfExist = manageOrgInfo != null && queryAdminIdsByStructId(manageOrgInfo.getLong("id"));
                                                            if (!manageOrgIfExist) {
                                                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的自然人填写的干部管理权组织不存在",
                                                                        "CadreFileInitDataService_26。", "sihc-soebs-business", new Object[0]), number));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Reached when a row fills some recommendation field but
                                        // leaves recomorgtype blank.
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的企业人任职经历不存在。",
                                                "CadreFileInitDataService_25", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString()));
                                    }
                                } else {
                                    // Reached when a row fills trainmeasure or traindesc but
                                    // leaves traintarget blank.
                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的后备信息未填写干部管理权组织。",
                                            "CadreFileInitDataService_24", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString()));
                                }
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * 判断任意对象是否为空（数字无空）
     *
     * @param obj 任意对象
     * @return true-为空；false-不为空
     */
    private boolean isEmpty(Object obj) {
        // Null is empty. A DynamicObject is empty when its id is 0, which is how the blank objects
        // from findEmpInfoInList are detected. Strings are trimmed, so "  " is empty. Locale
        // values are tested by their text. Any other type, including numbers and dates, is never
        // empty: isEmpty(0L) is false.
        if (obj == null) {
            return true;
        } else if (obj instanceof DynamicObject) {
            // Relies on the object having an "id" property; every DynamicObject passed in here is
            // an employee, org or user record.
            return ((DynamicObject) obj).getLong("id") == 0L;
        } else if (obj instanceof String) {
            return "".equals(obj.toString().trim());
        } else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        } else if (obj instanceof LocaleString) {
            return HRStringUtils.isEmpty(((LocaleString) obj).getLocaleValue());
        } else {
            // Dates, Longs and Booleans land here, which is why date and number columns count as
            // filled whenever they are non-null.
            return false;
        }
    }

    /**
     * 根据校验通过的数据生成后备干部档案和后备周期
     *
     * @return key为file的档案列表和key为period的后备周期列表
     */
    private Map<String, List<DynamicObject>> generateBakCadreInfo() throws ParseException {
        // Read again rather than passed in, so it controls the party review flag on the report
        // info the same way it controlled the validation.
        boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        // Re-filters the rows after the validation pass that save has just run, so only rows
        // without any message become files and periods.
        List<Map<String, Object>> successData = getSuccessData();
        Map<String, List<DynamicObject>> generatedData = new HashMap<>(16);
        List<DynamicObject> fileList = new ArrayList<>(16);
        List<DynamicObject> periodList = new ArrayList<>(16);
        // Helpers from the domain services. They create empty file and period objects with the
        // right entity types.
        HRBaseServiceHelper bakCadreFileHelper = BakCadreFileService.getHelper();
        InitInParam initInParam = getInitInParam();
        // The init batch number is stamped on both the file and the period, which ties every
        // object from this run to the same import batch.
        Long batchNumber = initInParam.getBatchNumber();
        HRBaseServiceHelper bakCadrePeriodHelper = BakCadrePeroidService.getHelper();
        // Only enabled categories and strategies are loaded. A traintarget or trainmeasure number
        // that matches none of them is stored as null.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        //查询出所有的培养策略和干部类别
        Map<String, String> trainStrategyResult = Arrays.stream(TRAINSTRATEGY.query("id,number", enableFilter.toArray()))
                .collect(Collectors.toMap(o -> o.get("number").toString(), o -> o.get("id").toString()));
        // Both maps map number to id string. Note that cadreCategoryResult holds cadre categories
        // and feeds traintarget, while trainStrategyResult holds training strategies and feeds
        // trainmeasure.
        Map<String, String> cadreCategoryResult = Arrays.stream(CADRECATEGORY.query("id,number", enableFilter.toArray()))
                .collect(Collectors.toMap(o -> o.get("number").toString(), o -> o.get("id").toString()));
        //按工号分组，每批最多1000人
        List<List<List<Map<String, Object>>>> allData = getSameInfo(successData);
        // Same batching as validation. The lookups in each batch are repeated here because
        // validation kept nothing between the two passes.
        for (List<List<Map<String, Object>>> data : allData) {
            // Employee numbers are de-duplicated across all rows in the batch, including the extra
            // recommendation and training rows.
            List<String> numberList = data.stream().flatMap(List::stream)
                    .map(inf -> (String) inf.get("number"))
                    .distinct()
                    .collect(Collectors.toList());
            //在岗的当前版本人员，工号重复时取入职日期最早的一条
            List<DynamicObject> empInfo = queryEmployeeByNumber(numberList);
            // The employees' person ids are used to load full person records, which become the
            // file's "person".
            List<Long> personIdList = empInfo.stream().map(dynamicObject -> dynamicObject.getLong("person_id"))
                    .collect(Collectors.toList());
            // Only current person records with datastatus "1" and initstatus "2" are returned. A
            // person that does not match is missing from idPersonMap.
            DynamicObject[] personInfoList = queryPerson(personIdList);
            // Keyed by the id as a string to match employeeInfo.getString("person.id") further
            // down.
            Map<String, DynamicObject> idPersonMap = Arrays.stream(personInfoList)
                    .collect(Collectors.toMap(o -> o.get("id").toString(), o -> o));
            List<String> manageOrgNumberList = data.stream()
                    .flatMap(Collection::stream)
                    .map(inf -> inf.get("manageorg").toString())
                    .distinct()
                    .collect(Collectors.toList());
            List<String> reportOrgNumberList = data.stream()
                    .flatMap(Collection::stream)
                    .map(inf -> inf.get("reportorg").toString())
                    .distinct()
                    .collect(Collectors.toList());
            List<String> recomOrgNumberList = data.stream()
                    .flatMap(Collection::stream)
                    .map(inf -> inf.get("recomorg").toString())
                    .distinct()
                    .collect(Collectors.toList());
            manageOrgNumberList.addAll(reportOrgNumberList);
            manageOrgNumberList.addAll(recomOrgNumberList);
            // Same merge as in validation, so every org code that passed validation can be found
            // in numberOrgMap here.
            manageOrgNumberList = manageOrgNumberList.stream().filter(HRStringUtils::isNotEmpty).distinct().collect(Collectors.toList());
            QFilter numberFilter = new QFilter("number", "in", manageOrgNumberList)
                    .and("number", "!=", null);
            QFilter curr = new QFilter("iscurrentversion", "=", "1");
            QFilter dataStatus = new QFilter("datastatus", "=", "1");
            DynamicObject[] manageOrgList = ADMINORG.query("id,number",
                    new QFilter[]{numberFilter, curr, dataStatus});
            // Used for the management org, the report org and each in-system recommending org.
            Map<String, DynamicObject> numberOrgMap = Arrays.stream(manageOrgList)
                    .collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));
            //人员
            List<Long> empIdList = empInfo.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            // Main positions of the batch's employees. Their fields are copied onto each new file.
            DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(empIdList);
            // As in validation, an employee with more than one main position keeps the first one.
            Map<Long, DynamicObject> idMainPosMap = Arrays.stream(mainPosList)
                    .collect(Collectors.toMap(o -> o.getLong("employee_id"), o -> o,
                            (existingValue, newValue) -> existingValue));
            // Personnel management org per employee id. It is set on the file and then copied to
            // the period.
            Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(empIdList);
            List<String> recomerNumberList = data.stream()
                    .flatMap(Collection::stream)
                    .map(inf -> inf.get("recomer").toString())
                    .distinct()
                    .collect(Collectors.toList());
            // Drops blank recommender numbers before the user query, as in validation.
            for (int i=0;i<recomerNumberList.size();i++){
                if (HRStringUtils.isEmpty(recomerNumberList.get(i))){
                    recomerNumberList.remove(i);
                }
            }
            //最终采用工号查找人
            QFilter qFilter = new QFilter("number","in",recomerNumberList);
            // The user query backs numberRecomerMap, which turns each in-system recommender number
            // into a user id.
            DynamicObject[] recomerInfoList = USER.query("id,number", new QFilter[]{qFilter});
            Map<String, DynamicObject> numberRecomerMap = Arrays.stream(recomerInfoList)
                    .collect(Collectors.toMap(o -> o.get("number").toString(), o -> o));
            //核查人/调研组长/调研组成员查询所有人员
            List<DynamicObject> reViewAndgroupEmpInfo = getEmpInfoByNumber(data);

            // One file and one period are built for each person, not for each row; later rows feed
            // only the recommendation and training lists.
            for (List<Map<String, Object>> sameInfo : data) {
                // The lookup uses row 0's number, which is the same for every row of the group.
                DynamicObject employeeInfo = findEmpInfoInList(empInfo, sameInfo.get(0).get("number").toString());
                // A found employee with no person id is skipped; the continue comes before
                // anything is added, so the file and period lists stay aligned.
                if (!isEmpty(employeeInfo) && HRStringUtils.isEmpty(employeeInfo.getString("person.id")))
                    continue;
                // Starts from an empty person object so that "person" is never left unset, then
                // swaps in the loaded record when a person id is present.
                DynamicObject person = PERSONHELPER.generateEmptyDynamicObject();
                // If the person id is not in idPersonMap, person becomes null and the file is
                // saved without one.
                if (!HRStringUtils.isEmpty(employeeInfo.getString("person.id"))) {
                    person = idPersonMap.get(employeeInfo.getString("person.id"));
                }
                // Each file gets its own fresh empty object; nothing is shared between people.
                DynamicObject newFile = bakCadreFileHelper.generateEmptyDynamicObject();
                newFile.set("person",person);
                // Lets the objects created in this run be found later by their init batch number.
                newFile.set("initbatch", batchNumber);
                // The same effective date is written to validdate, bred and bsed, so the file's
                // first version starts on the import's effective date.
                newFile.set("validdate", sameInfo.get(0).get("validdate"));
                newFile.set("bred",sameInfo.get(0).get("validdate"));
                newFile.set("bsed",sameInfo.get(0).get("validdate"));
                DynamicObject queryReportOrg = null;
                // The id is generated here, before saving, because the period stores it as
                // "bakcadre" and save creates the period before the file.
                newFile.set("id",ID.genLongId());
                // Resolved through numberOrgMap. Validation has already rejected management org
                // codes that do not resolve.
                newFile.set("manageorg", numberOrgMap.get(sameInfo.get(0).get("manageorg").toString()));
                newFile.set("employee", employeeInfo);
                // Only locale-typed subject values are copied. A value of any other type leaves
                // idensubject unset on the file.
                if (sameInfo.get(0).get("idensubject") instanceof LocaleString) {
                    newFile.set("idensubject", ((LocaleString) sameInfo.get(0).get("idensubject")).getLocaleValue());
                } else if (sameInfo.get(0).get("idensubject") instanceof OrmLocaleValue) {
                    newFile.set("idensubject", ((OrmLocaleValue) sameInfo.get(0).get("idensubject")).getLocaleValue());
                }
                // The report org is optional. It stays null unless its code resolves, and the same
                // value is reused for the report info below.
                if (!isEmpty(numberOrgMap.get(sameInfo.get(0).get("reportorg").toString()))) {
                    queryReportOrg = numberOrgMap.get(sameInfo.get(0).get("reportorg").toString());
                }
                if (!isEmpty(queryReportOrg)) {
                    newFile.set("reportorg", queryReportOrg);
                }
                // Fixed markers for imported data, also set on the period. They are constants, not
                // values taken from the row.
                newFile.set("initdatasource", "1");
                newFile.set("initstatus", "2");
                //取主任职信息
                DynamicObject mainPos = idMainPosMap.get(employeeInfo.getLong("id"));
                // mainPos must exist; validation rejects people without a main position, so a null
                // here would mean the two passes disagree.
                newFile.set("company",mainPos.get("company"));
                newFile.set("adminorg",mainPos.get("adminorg"));
                newFile.set("position",mainPos.get("position"));
                newFile.set("job",mainPos.get("job"));
                newFile.set("stdposition",mainPos.get("stdposition"));
                newFile.set("depemp",mainPos.get("depemp"));
                // The file's version end is set to the far-future date that the employee queries
                // also use as their open-ended enddate.
                newFile.set("bsled",HRDateTimeUtils.parseDate("2999-12-31"));
                //取人员管理组织
                DynamicObject orgDyn = empIdOrgMap.get(employeeInfo.getLong("id"));
                // Copied to the period's "org" below, so both objects carry the same personnel
                // management org.
                newFile.set("org",orgDyn);
                // Added right after the file is built. The matching period is added at the end of
                // this same iteration.
                fileList.add(newFile);
                //推荐信息和培养信息去重并排除空行
                Map<String, List<Map<String, Object>>> recomAndTrain = getRecomAndTrain(sameInfo);
                //生成后备周期
                DynamicObject newPeroid = bakCadrePeriodHelper.generateEmptyDynamicObject();
                // The period takes its person from the employee record, while the file's person
                // came from queryPerson; both refer to the same person id.
                newPeroid.set("person", employeeInfo.getDynamicObject("person"));
                // Person-level values are read from row 0, matching how validation checked them.
                Map<String, Object> lineInfo = sameInfo.get(0);
                //核查人、调研组长、调研组成员按工号填入，空值时不填值
                String reviwertext = (String) lineInfo.get("reviwertext");
                // A filled reviewer number is looked up with queryEmp, which throws if the number
                // is missing; validation has already confirmed it exists.
                if (HRStringUtils.isNotEmpty(reviwertext)) {
                    // Looked up in the list built by getEmpInfoByNumber, which holds one employee
                    // per number: the one with the earliest startdate.
                    DynamicObject reviwerInfo = queryEmp(reViewAndgroupEmpInfo, reviwertext);
                    newPeroid.set("reviwer", reviwerInfo.getLong("id"));
                }
                // The group leader is resolved the same way as the reviewer and stored as an id.
                String groupleadertext = (String) lineInfo.get("groupleadertext");
                if (HRStringUtils.isNotEmpty(groupleadertext)) {
                    DynamicObject groupLeaderInfo = queryEmp(reViewAndgroupEmpInfo, groupleadertext);
                    newPeroid.set("groupleader", groupLeaderInfo.getLong("id"));
                }
                // Group members form a multi-value list, one entry per member number.
                String groupmembertext = (String) lineInfo.get("groupmembertext");
                if (HRStringUtils.isNotEmpty(groupmembertext)) {
                    // Split on the full-width semicolon, the same separator used by
                    // getEmpInfoByNumber and queryEmployeeExist. For example "A；B" gives two
                    // entries.
                    String[] memberNumbers = groupmembertext.split("；");
                    // Empty parts, such as the one left by a trailing separator, are skipped
                    // below, so they add no blank entries.
                    DynamicObjectCollection groupmember = newPeroid.getDynamicObjectCollection("groupmember");
                    for (String member : memberNumbers) {
                        if (HRStringUtils.isNotEmpty(member)) {
                            DynamicObject memberInfo = queryEmp(reViewAndgroupEmpInfo, member);
                            // Each member becomes a new row whose base data field holds the
                            // employee object.
                            DynamicObject dynamicObject = groupmember.addNew();
                            dynamicObject.set("fbasedataid", memberInfo);
                        }
                    }
                }
                // The period shares the batch number and the file id, which links the two objects
                // saved as a pair in save.
                newPeroid.set("initbatch",batchNumber);
                // Uses the id assigned to the file above. createBakCadreRecord reads it back
                // later.
                newPeroid.set("bakcadre",newFile.get("id"));
                // Copied from the file so that the period's org and management org always match
                // it.
                newPeroid.set("org",newFile.get("org"));
                newPeroid.set("manageorg",newFile.get("manageorg"));
                // The period starts on the same effective date as the file.
                newPeroid.set("idestartdate",sameInfo.get(0).get("validdate"));
                newPeroid.set("initdatasource","1");
                newPeroid.set("datastatus","1");
                // One report info row is built detached and added to the collection near the end
                // of this iteration; createBakCadreRecord reads it back as row 0.
                DynamicObjectCollection reportinfoColl = (DynamicObjectCollection) newPeroid.get("reportinfo");
                // Built from the collection's own entry type, so it accepts the same fields the
                // entity defines.
                DynamicObject reportinfo = new DynamicObject(reportinfoColl.getDynamicObjectType());
                // Same locale handling as for the file's subject; createBakCadreRecord later reads
                // this value.
                if (sameInfo.get(0).get("idensubject") instanceof LocaleString) {
                    reportinfo.set("idensubject", ((LocaleString) sameInfo.get(0).get("idensubject")).getLocaleValue());
                } else if (sameInfo.get(0).get("idensubject") instanceof OrmLocaleValue) {
                    reportinfo.set("idensubject", ((OrmLocaleValue) sameInfo.get(0).get("idensubject")).getLocaleValue());
                }
                // Stores the report org's id, and only when its code resolved.
                if (!isEmpty(queryReportOrg)) {
                    reportinfo.set("reportorg", queryReportOrg.get("id"));
                }
                if (!isEmpty(sameInfo.get(0).get("repdate"))) {
                    reportinfo.set("repdate", sameInfo.get(0).get("repdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reportdesc"))) {
                    reportinfo.set("reportdesc", sameInfo.get(0).get("reportdesc"));
                }
                //呈报信息始终勾选后备调研
                reportinfo.set("baksurvey","1");

                //党委审核按条件选择
                if (processStatus && (!isEmpty(sameInfo.get(0).get("meetsubject")) || !isEmpty(sameInfo.get(0).get("meettime"))
                        || !isEmpty(sameInfo.get(0).get("meetlocation")) || !isEmpty(sameInfo.get(0).get("meetconclusion"))
                        || !isEmpty(sameInfo.get(0).get("partyillustrate")))) {
                    // Set only when the meeting check is switched on and at least one party
                    // meeting field is filled, which mirrors the validation rule.
                    reportinfo.set("bakexamine", "1");
                }
                // 调研会议
                if (!isEmpty(sameInfo.get(0).get("remeetsubjcet")) || !isEmpty(sameInfo.get(0).get("remeettime"))
                        || !isEmpty(sameInfo.get(0).get("remeetlocation")) || !isEmpty(sameInfo.get(0).get("remeetconclusion"))
                        || !isEmpty(sameInfo.get(0).get("remeetillustrate"))) {
                    // The research meeting flag is set whenever any meeting field is filled,
                    // without looking at the config flag.
                    newPeroid.set("researchmeet", "1");
                }
                // 调研谈话
                if (!isEmpty(sameInfo.get(0).get("talkdate")) || !isEmpty(sameInfo.get(0).get("talklocation"))
                        || !isEmpty(sameInfo.get(0).get("talkillustrate"))) {
                    // Set from the talk date, location or description. The talk opinion alone does
                    // not set it.
                    newPeroid.set("researchtalk", "1");
                }
                // 个人档案审核
                if (!isEmpty(sameInfo.get(0).get("reviewdate")) || !isEmpty(sameInfo.get(0).get("reviewer"))
                        || !isEmpty(sameInfo.get(0).get("reviewillustrate"))) {
                    // Set from the review date, reviewer or description. The review opinion alone
                    // does not set it.
                    newPeroid.set("personfilereview", "1");
                }
                // 入库

                if(!isEmpty(sameInfo.get(0).get("appdate"))){
                    // Only appdate turns on the apply flag; it is copied onto the period below as
                    // well.
                    reportinfo.set("bakapply","1");
                }
                // 部分导入字段
                if (!isEmpty(sameInfo.get(0).get("meetsubject"))) {
                    // The block below copies each optional row-0 field onto the period only when
                    // it is non-empty, so blank cells leave the entity defaults in place.
                    newPeroid.set("meetsubject", sameInfo.get(0).get("meetsubject"));
                }
                if (!isEmpty(sameInfo.get(0).get("meettime"))) {
                    newPeroid.set("meettime", sameInfo.get(0).get("meettime"));
                }
                if (!isEmpty(sameInfo.get(0).get("meetlocation"))) {
                    newPeroid.set("meetlocation", sameInfo.get(0).get("meetlocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("meetconclusion"))) {
                    newPeroid.set("meetconclusion", sameInfo.get(0).get("meetconclusion"));
                }
                if (!isEmpty(sameInfo.get(0).get("partyillustrate"))) {
                    newPeroid.set("partyillustrate", sameInfo.get(0).get("partyillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("appdate"))) {
                    newPeroid.set("appdate", sameInfo.get(0).get("appdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetsubjcet"))) {
                    newPeroid.set("remeetsubjcet", sameInfo.get(0).get("remeetsubjcet"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeettime"))) {
                    newPeroid.set("remeettime", sameInfo.get(0).get("remeettime"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetlocation"))) {
                    newPeroid.set("remeetlocation", sameInfo.get(0).get("remeetlocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetconclusion"))) {
                    newPeroid.set("remeetconclusion", sameInfo.get(0).get("remeetconclusion"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetillustrate"))) {
                    newPeroid.set("remeetillustrate", sameInfo.get(0).get("remeetillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkdate"))) {
                    newPeroid.set("talkdate", sameInfo.get(0).get("talkdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("talklocation"))) {
                    newPeroid.set("talklocation", sameInfo.get(0).get("talklocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkopinion"))) {
                    newPeroid.set("talkopinion", sameInfo.get(0).get("talkopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkillustrate"))) {
                    newPeroid.set("talkillustrate", sameInfo.get(0).get("talkillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewdate"))) {
                    newPeroid.set("reviewdate", sameInfo.get(0).get("reviewdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewer"))) {
                    newPeroid.set("reviewer", sameInfo.get(0).get("reviewer"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewopinion"))) {
                    newPeroid.set("reviewopinion", sameInfo.get(0).get("reviewopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewillustrate"))) {
                    newPeroid.set("reviewillustrate", sameInfo.get(0).get("reviewillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("researchconclusion"))) {
                    newPeroid.set("researchconclusion", sameInfo.get(0).get("researchconclusion"));
                }
                if (!isEmpty(sameInfo.get(0).get("groupopinion"))) {
                    newPeroid.set("groupopinion", sameInfo.get(0).get("groupopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("rereportdesc"))) {
                    newPeroid.set("rereportdesc", sameInfo.get(0).get("rereportdesc"));
                }

                // Recommendation and training lines go into these two collections of the period.
                DynamicObjectCollection recominfocoll = (DynamicObjectCollection) newPeroid.get("recominfo");
                DynamicObjectCollection traininfocoll = (DynamicObjectCollection) newPeroid.get("traininfo");
                // Already de-duplicated and stripped of blank rows by getRecomAndTrain.
                List<Map<String, Object>> recom = recomAndTrain.get("recom");
                // The report info flags for recommendation and training are set only when at least
                // one line of that kind exists.
                if (recom.size() > 0) {
                    reportinfo.set("bakrecominfo","1");
                }
                // Training lines come from every row of the person, de-duplicated on their four
                // fields.
                List<Map<String, Object>> train = recomAndTrain.get("train");
                if (train.size() > 0) {
                    reportinfo.set("baktraininfo","1");
                }

                // Each distinct recommendation line becomes one row in the period's collection.
                for (Map<String, Object> entity : recom) {
                    // A fresh row of the collection's entry type is created for each line.
                    DynamicObject recominfo = new DynamicObject(recominfocoll.getDynamicObjectType());
                    // The type is copied as given and decides below which fields are stored.
                    recominfo.set("recomorgtype", entity.get("recomorgtype"));
                    if (!isEmpty(entity.get("recomdate"))) {
                        recominfo.set("recomdate", entity.get("recomdate"));
                    }
                    if (!isEmpty(entity.get("recomeva"))) {
                        recominfo.set("recomeva", entity.get("recomeva"));
                    }
                    // Type "1" stores free-text org and recommender values. Any other type stores
                    // ids resolved through the batch maps.
                    if ("1".equals(entity.get("recomorgtype"))) {
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomorgtext"))) {
                            recominfo.set("recomorgtext", entity.get("recomorgtext"));
                        }
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomerout"))) {
                            recominfo.set("recomerout", entity.get("recomerout"));
                        }
                    } else {
                        // A filled in-system org code is turned into its id through numberOrgMap;
                        // validation already confirmed the code resolves.
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomorg"))) {
                            // numberOrgMap also holds the management and report orgs, so a
                            // recommending org code can match any of them.
                            DynamicObject queryRecomOrg = numberOrgMap.get(entity.get("recomorg").toString());
                            recominfo.set("recomorg", queryRecomOrg.get("id"));
                        }
                        // A filled in-system recommender number is turned into a user id through
                        // numberRecomerMap.
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomer"))) {
                            DynamicObject queryRecomer = numberRecomerMap.get(entity.get("recomer").toString());
                            recominfo.set("recomer", queryRecomer.get("id"));
                        }
                    }
                    recominfocoll.add(recominfo);
                }
                // Each distinct training line becomes one row in the period's training collection.
                for (Map<String, Object> entity : train) {
                    DynamicObject traininfo = new DynamicObject(traininfocoll.getDynamicObjectType());
                        // traintarget is mapped through the cadre category numbers and
                        // trainmeasure through the training strategy numbers. A number with no
                        // enabled match is stored as null.
                        traininfo.set("traintarget", cadreCategoryResult.get(entity.get("traintarget").toString()));
                        traininfo.set("trainresult", entity.get("trainresult"));
                        // The training measure is optional and is only mapped when it is filled.
                        if (HRStringUtils.isNotEmpty((String) entity.get("trainmeasure"))) {
                            traininfo.set("trainmeasure", trainStrategyResult.get(entity.get("trainmeasure").toString()));
                        }
                        if (HRStringUtils.isNotEmpty((String) entity.get("traindesc"))) {
                            traininfo.set("traindesc", entity.get("traindesc"));

                    }
                    // The row is added whether or not trainmeasure and traindesc were filled.
                    traininfocoll.add(traininfo);
                }
                //生成后备周期的呈报信息
                DynamicObjectCollection reportinfoList = newPeroid.getDynamicObjectCollection("reportinfo");
                // Every period gets exactly one report info row, which is what
                // createBakCadreRecord relies on when it reads index 0.
                reportinfoList.add(reportinfo);
                // Added right after its file, which keeps both lists index-aligned for save.
                periodList.add(newPeroid);
            }
        }
        // The two keys "file" and "period" are the ones save reads.
        generatedData.put("file",fileList);
        generatedData.put("period",periodList);
        return generatedData;
    }

    /**
     * 筛选出校验通过的数据
     *
     * @return
     */
    private List<Map<String, Object>> getSuccessData() {
        // Supplies the imported rows under the "data" key.
        Map<String, Object> infoWithMap = getInfoWithMap();
        // Each element is one imported row of column values plus its Long row id.
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        // Holds the messages recorded so far, keyed by row id. It grows as validation records
        // errors.
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
        // Collects into a new list, so getSameInfo can remove items from the result without
        // touching the source data.
        data = data.stream().filter(info -> {
            // Any message for a row id excludes the row, however many messages it has.
            long id = (long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    /**
     * 按人员进行分类，每个人的相同信息放在同一个list中，每批最多1000人
     *
     * @param info 原始的人员信息，处理后会被清空
     * @return 按人员归类的结果
     */
    private List<List<List<Map<String, Object>>>> getSameInfo(List<Map<String, Object>> info) {
        // Outer list is the batches, middle list is the people in a batch, inner list is one
        // person's rows.
        List<List<List<Map<String, Object>>>> allData = new ArrayList<>(8);
        // The working batch. It is flushed into allData each time it reaches 1000 people.
        List<List<Map<String, Object>>> groupData = new ArrayList<>(8);
        // i never changes. The loop ends because each pass removes rows from info until it is
        // empty.
        int i = 0;
        // Every pass takes the number of the first remaining row and moves all rows with that
        // number into one group.
        while (i < info.size()) {
            // People are grouped in the order their number first appears, and each group keeps its
            // rows in input order.
            String findNumber = info.get(0).get("number").toString();
            List<Map<String, Object>> personData = new ArrayList<>(16);
            // Scans the rest of info, taking out every row with the same number.
            for (int j = 0; j < info.size(); j++) {
                String currNumber = info.get(j).get("number").toString();
                if (findNumber.equals(currNumber)) {
                    personData.add(info.get(j));
                    // Removes the moved row from the caller's list. After this method info is
                    // empty.
                    info.remove(j);
                    // Steps back after the removal so the row that shifted into position j is not
                    // skipped.
                    j--;
                }
            }
            // One entry per distinct number.
            groupData.add(personData);
            // A full batch is stored as a clone because groupData is cleared and reused for the
            // next batch.
            if (groupData.size() == 1000) {
                // Without the clone, clear() would also empty the batch just added to allData.
                List<List<Map<String, Object>>> cloneData = (List<List<Map<String, Object>>>) HRObjectUtils.clone(groupData);
                allData.add(cloneData);
                groupData.clear();
            }
        }
        // The last batch is always added. For 2500 people the result is 1000, 1000 and 500; for
        // exactly 2000 it is 1000, 1000 and an empty batch; for no rows it is one empty batch.
        allData.add(groupData);
        return allData;
    }

    /**
     * 一次性抽取所有人员的核查人/调研组长/组员人员信息
     *
     * @param data
     * @return
     */
    private List<DynamicObject> getEmpInfoByNumber(List<List<Map<String, Object>>> data) {
        // Gathers every employee number used as a reviewer, group leader or group member across
        // the batch, for one combined query.
        List<String> empNumberList = new ArrayList<>(0);
        // Values are cast to String, so these columns must hold strings or be null.
        List<String> reViwerText = data.stream().flatMap(Collection::stream)
                .map((Map<String, Object> inf) -> (String) inf.get("reviwertext"))
                .distinct()
                .collect(Collectors.toList());
        List<String> groupLeaderText = data.stream().flatMap(Collection::stream)
                .map((Map<String, Object> inf) -> (String) inf.get("groupleadertext"))
                .distinct()
                .collect(Collectors.toList());
        // groupmembertext must be non-null in every row, because split is called on each distinct
        // value below.
        List<String> groupMemberText = data.stream().flatMap(Collection::stream)
                .map((Map<String, Object> inf) -> (String) inf.get("groupmembertext"))
                .distinct()
                .collect(Collectors.toList());
        // Null values from empty reviewer or leader cells end up in the list too; the "in" filter
        // is given them as they are.
        empNumberList.addAll(reViwerText);
        empNumberList.addAll(groupLeaderText);
        //获取调研组成员中的工号
        for (String member : groupMemberText) {
            // Splits on the full-width semicolon. Empty parts are kept here and only de-duplicated
            // below.
            String[] memberNumbers = member.split("；");
            empNumberList.addAll(Arrays.asList(memberNumbers));
        }
        // De-duplicated so each number appears once in the query filter.
        empNumberList = empNumberList.stream().distinct().collect(Collectors.toList());
        // Employees are matched only when their end date equals this far-future value, the marker
        // for an open-ended current record.
        Date enddate;
        try {
            // Parses a constant, so the null return in the catch block is never reached with the
            // current literal.
            enddate = HRDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            //理论不会进入
            return null;
        }
        // Only employees with businessstatus "1", the current version and the open-ended end date
        // are matched.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("enddate", "=", enddate)
                .and("empnumber", "in", empNumberList);
        // 离职状态 0，在岗 1
        DynamicObject[] query = EMPLOYEE.query("person,empnumber,startdate", qEmployee.toArray());
        // Groups the returned records by employee number before one is picked for each number.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        // Each record is appended to its number's list; a list is never empty once stored.
        for (DynamicObject dynamicObject : query) {
            String empnumber = dynamicObject.getString("empnumber");
            List<DynamicObject> dyList;
            // Since stored lists always hold at least one record, this test amounts to
            // containsKey.
            if (result.containsKey(empnumber)
                    && !result.get(empnumber).isEmpty()) {
                dyList = result.get(empnumber);
                dyList.add(dynamicObject);
            } else {
                dyList = Lists.newArrayListWithCapacity(0);
                dyList.add(dynamicObject);
            }
            result.put(empnumber, dyList);
        }
        // Holds one employee per number once the pick below is done.
        List<DynamicObject> employeeList = Lists.newArrayListWithCapacity(0);
        // A number with several matching records keeps only the one with the earliest startdate.
        result.forEach((key, value) -> {
            if (value.size() > 1) {
                // Compares startdate values directly, so every record here must have a non-null
                // start date.
                Optional<DynamicObject> min = value.stream().min((o1, o2) -> {
                    Date date1 = o1.getDate("startdate"),
                            date2 = o2.getDate("startdate");
                    return date1.compareTo(date2);
                });
                // min always finds a value for a list of two or more, so exactly one record is
                // added.
                min.ifPresent(employeeList::add);
            } else {
                // A number with one record keeps it as it is.
                employeeList.add(value.get(0));
            }
        });
        // The order follows HashMap iteration, not the input order; callers search it by number.
        return employeeList;
    }


    /**
     * 分离推荐信息与培养信息，分别返回去重并排除空行后的列表
     *
     * @param info
     * @return key为train的培养信息和key为recom的推荐信息
     */
    private Map<String, List<Map<String, Object>>> getRecomAndTrain(List<Map<String, Object>> info) {
        // The result has two keys, "train" and "recom". generateBakCadreInfo reads both.
        Map<String, List<Map<String, Object>>> infoMap = new HashMap<>(16);
        //以培养目标/培养措施/培养结果/培养描述的拼接作为键值进行去重
        List<Map<String, Object>> trainList = info.stream().collect(Collectors.collectingAndThen
                (Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing((Map<String, Object> o) -> o.get("traintarget") + ";" + o.get("trainmeasure") + ";" + o.get("trainresult") + ";" + o.get("traindesc")))), ArrayList::new));
        // After de-duplication the list is sorted by the joined key, not in input order, so the
        // first row's lines may not come first.
        for (int i = 0; i < trainList.size(); i++) {
            // A row with all four training fields empty is taken out, so rows that only carry
            // recommendation data add no training line.
            if (isEmpty(trainList.get(i).get("traintarget"))
                    && isEmpty(trainList.get(i).get("trainmeasure")) && isEmpty(trainList.get(i).get("trainresult"))
                    && isEmpty(trainList.get(i).get("traindesc"))) {
                // Rows with identical values were already collapsed by the TreeSet, which keeps
                // the first row it sees for each key.
                trainList.remove(i);
            }
        }
        // De-duplicates recommendations on the seven joined fields. For example, two rows that
        // both give type "1", text X and nothing else produce the same key and become one line.
        List<Map<String, Object>> recomList = info.stream().collect(Collectors.collectingAndThen
                (Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing((Map<String, Object> o) -> o.get("recomorgtype") + ";" + o.get("recomorgtext") + ";" + o.get("recomorg") + ";" + o.get("recomer") + ";" + o.get("recomerout") + ";" + o.get("recomdate") + ";" + o.get("recomeva")))), ArrayList::new));
        // Removes fully blank recommendation rows, such as those from rows that only carry
        // training data.
        for (int i = 0; i < recomList.size(); i++) {
            // recomdate is tested with a null check; isEmpty would give the same result for a date
            // value, because it never treats a non-null date as empty.
            if (isEmpty(recomList.get(i).get("recomorgtype")) && isEmpty(recomList.get(i).get("recomorgtext"))
                    && isEmpty(recomList.get(i).get("recomorg")) && isEmpty(recomList.get(i).get("recomer"))
                    && isEmpty(recomList.get(i).get("recomerout")) && null == (recomList.get(i).get("recomdate"))
                    && isEmpty(recomList.get(i).get("recomeva"))) {
                recomList.remove(i);
            }
        }
        // Returns the cleaned lists; the rows passed in are not changed.
        infoMap.put("train", trainList);
        infoMap.put("recom", recomList);
        return infoMap;
    }

    /**
     * 获取到所有人员
     *
     * @param numberList
     * @return
     */
    private List<DynamicObject> queryEmployeeByNumber(List<String> numberList) {
        // Matches employees by their own numbers with the same rules as getEmpInfoByNumber, but
        // also selects id, which later steps need.
        Date enddate;
        try {
            // Parses a constant; the catch branch returns null and is not reached with the current
            // literal.
            enddate = HRDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            //理论不会进入
            return null;
        }
        // The "in" filter takes the batch's de-duplicated numbers. The extra "!= null" excludes
        // records without an employee number.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("empnumber", "in", numberList)
                .and("enddate", "=", enddate)
                .and("empnumber", "!=", null);
        // 离职状态 0，在岗 1
        DynamicObject[] query = EMPLOYEE.query("id,person,empnumber,startdate", qEmployee.toArray());
        // Groups records by number so each number can be reduced to a single employee.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : query) {
            String empnumber = dynamicObject.getString("empnumber");
            List<DynamicObject> dyList;
            if (result.containsKey(empnumber)
                    && !result.get(empnumber).isEmpty()) {
                dyList = result.get(empnumber);
                dyList.add(dynamicObject);
            } else {
                dyList = Lists.newArrayListWithCapacity(0);
                dyList.add(dynamicObject);
            }
            result.put(empnumber, dyList);
        }
        List<DynamicObject> employeeList = Lists.newArrayListWithCapacity(0);
        // Keeps the earliest startdate per number. If one number has an earlier and a later start
        // record, only the earlier one is kept.
        result.forEach((key, value) -> {
            if (value.size() > 1) {
                Optional<DynamicObject> min = value.stream().min((o1, o2) -> {
                    Date date1 = o1.getDate("startdate"),
                            date2 = o2.getDate("startdate");
                    return date1.compareTo(date2);
                });
                min.ifPresent(employeeList::add);
            } else {
                employeeList.add(value.get(0));
            }
        });
        // Numbers with no matching employee are simply absent; findEmpInfoInList then returns a
        // blank object for them.
        return employeeList;
    }

    //未找到时返回空的人员对象
    private DynamicObject findEmpInfoInList(List<DynamicObject> empList, String number) {
        // Returns the first employee whose number matches exactly; the list holds at most one per
        // number.
        Optional<DynamicObject> any = empList.stream().filter(dynamicObject -> number.equals(dynamicObject.getString("empnumber")))
                .findFirst();
        // The blank object stands in for "not found", so callers test the result with isEmpty
        // rather than a null check.
        return any.orElseGet(EMPLOYEE::generateEmptyDynamicObject);
    }

    /**
     * Unlike findEmpInfoInList, this has no fallback: Optional.get throws NoSuchElementException
     * when the number is absent.
     */
    private DynamicObject queryEmp(List<DynamicObject> empInfo, String empNumber) {
        // Called only by generateBakCadreInfo, for numbers that validation has already confirmed
        // exist.
        return empInfo.stream().filter(dynamicObject -> empNumber.equals(dynamicObject.getString("empnumber")))
                .findFirst()
                .get();
    }


    /**
     * Returns false after recording an error against the row's id, and true otherwise. Callers
     * only pass a field that is filled, because a null number would fail inside findEmpInfoInList.
     */
    private boolean queryEmployeeExist(List<DynamicObject> employeeList, Map<String, Object> lineInfo, String flag) {
        // Errors are recorded against this row id, so getSuccessData will drop the row later.
        Long key = (Long) lineInfo.get("id");
        // Reviewer and group leader each hold a single employee number.
        if ("reviwertext".equals(flag)
                || "groupleadertext".equals(flag)) {
            // The number is taken from the row as a String.
            String empNumber = (String) lineInfo.get(flag);
            // Reuses the blank-object lookup, so a missing employee is detected by isEmpty below.
            DynamicObject employeeInfo = findEmpInfoInList(employeeList, empNumber);
            // Each missing role records its own message, worded for that role.
            if (isEmpty(employeeInfo)) {
                if ("reviwertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的核查人不存在。",
                            "CadreFileInitDataService_36", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString()));
                } else if ("groupleadertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s的调研组组长不存在。",
                            "CadreFileInitDataService_37", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString()));
                }
                // A missing reviewer or leader makes the caller's condition false, which ends the
                // checks for the row.
                return false;
            }
        } else if ("groupmembertext".equals(flag)) {
            // Group members are a semicolon-separated list, checked one by one.
            String groupMemberInfo = (String) lineInfo.get(flag);
            // Uses the same full-width semicolon that generateBakCadreInfo splits on when it
            // stores the members.
            String[] groupMemberArr = groupMemberInfo.split("；");
            List<String> groupMemberList = Arrays.asList(groupMemberArr);
            // Set when at least one member is missing; the message is recorded only then.
            boolean noExist = false;
            // Collects one message: a prefix naming the cadre's number, then each missing member
            // number.
            StringBuilder tips = new StringBuilder();
            // The prefix is written first and then extended, so all missing members appear in a
            // single message.
            tips.append(String.format(ResManager.loadKDString("工号为%1$s的调研组成员不存在:。",
                    "CadreFileInitDataService_40", "sihc-soebs-business", new Object[0])
                    , lineInfo.get("number").toString()));
            // Missing numbers are gathered here when the employee list is not empty, and appended
            // after the loop.
            List<String> tipList = new ArrayList<>(0);
            // Checks every member, so one message lists all missing members rather than stopping
            // at the first.
            for (int i = 0; i < groupMemberList.size(); i++) {
                String member = groupMemberList.get(i);
                // With no employees loaded every member is missing and is appended directly. The
                // last one uses the closing template and the others the separator template.
                if (employeeList.size() < 1) {
                    noExist = true;
                    if (i == groupMemberList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s。", "CadreFileInitDataService_43",
                                "sihc-soebs-business", new Object[0]), member));
                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s， ", "CadreFileInitDataService_41",
                                "sihc-soebs-business", new Object[0]), member));
                    }
                } else {
                    // Matches by exact employee number. Empty parts produced by the split will not
                    // match and are reported as missing.
                    Optional<DynamicObject> any = employeeList.stream().filter(dynamicObject -> {
                        return dynamicObject.getString("empnumber")
                                .equals(member);
                    }).findAny();
                    // Missing members are listed in the order they appear in the cell.
                    if (!any.isPresent()) {
                        tipList.add(member);
                        noExist = true;
                    }
                }
            }
            // Appends the missing numbers. For members "A；B；C" with only B found, the list is A
            // then C: A gets the separator template and C the closing one.
            if (tipList.size() > 0) {
                for (int i = 0; i < tipList.size(); i++) {
                    if (i == tipList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s。", "CadreFileInitDataService_43",
                                "sihc-soebs-business", new Object[0]), tipList.get(i)));
                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s， ", "CadreFileInitDataService_41",
                                "sihc-soebs-business", new Object[0]), tipList.get(i)));
                    }
                }
            }
            // Records the combined message once and returns false.
            if (noExist) {
                getInitOutParam().addErrorMsg(key, tips.toString());
                return false;
            }
        }

        // Also returned for a flag this method does not know.
        return true;
    }


    /**
     * 查询出Pid下相应的后备档案对象集合
     *
     * @param pidList
     * @return
     */
    public static DynamicObject[] queryEffectBakCadreFileByPids(List<Long> pidList) {
        // Matches on person index id, so files held under any employee record of the same person
        // are found.
        QFilter pidFilter = new QFilter("person.personindexid", "in", pidList);
        // Together, the four filters keep only current, active files with businessstatus "1".
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // Loads only the fields the duplicate check needs, together with the person's index id it
        // compares on.
        String selectProps = "id,filestatus,person,employee,org.id,manageorg.id";
        // The caller compares the files' person index ids with each employee's to find duplicates.
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{pidFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * Must run after the periods are created, because it reads the file id stored in each period's
     * "bakcadre" field.
     */
    public void createBakCadreRecord(List<DynamicObject> periodList) {
        // Writes one record for each period built in this run.
        for (DynamicObject period : periodList) {
            // Reads the subject from the single report info row that generation added to each
            // period.
            String idenSubject = period.getDynamicObjectCollection("reportinfo").get(0)
                    .getString("idensubject");
            // Saves with the person id, the file id, the fixed status "0", the subject and the
            // current time.
            BakCadreRecordService.saveBakCadreRecord(period.getLong("person.id"), period.getLong("bakcadre"),
                    "0", idenSubject, new Date());
        }
    }


    /*
     * 判断组织是否存在于行政组织结构中
     * @param orgId
     * @return
     */
    public boolean queryAdminIdsByStructId(long orgId) {
        // Returns true when the given org id appears in the admin org structure matched by these
        // filters, and false otherwise.
        HRBaseServiceHelper adminOrgStructure = HRBaseServiceHelper.create("haos_adminorgstructure");
        // Limits the check to one fixed structure project id; only orgs placed in that structure
        // count.
        QFilter structProject = new QFilter("structproject.id", "=", 1040L);
        QFilter curVer = new QFilter("iscurrentversion", "=", "1");
        QFilter istatus = new QFilter("initstatus", "=", "2");
        // Two enable values are accepted, and the row must be the current version with initstatus
        // "2".
        QFilter enable = new QFilter("enable", "in", Lists.newArrayList("1", "10"));
        QFilter orgTeam = new QFilter("orgteam.id", "=", orgId);
        // Only checks existence; no structure data is loaded.
        return adminOrgStructure.isExists(new QFilter[]{orgTeam, structProject, curVer, istatus, enable});
    }

    /**
     * 查询对应人员Id的人员信息
     *
     * @param personIdList
     * @return
     */
    public DynamicObject[] queryPerson(List<Long> personIdList) {
        // Returns only current person records with datastatus "1" and initstatus "2"; ids that do
        // not match are simply left out.
        QFilter curVer = new QFilter("iscurrentversion", "=", "1");
        QFilter istatus = new QFilter("initstatus", "=", "2");
        QFilter dataStatus = new QFilter("datastatus", "=", "1");
        QFilter person = new QFilter("id", "in", personIdList);
        // Selects id, number and personindexid. The id is what generateBakCadreInfo uses to key
        // its person map.
        return PERSONHELPER.query("id,number,personindexid", new QFilter[]{istatus, curVer, dataStatus, person});
    }
}
