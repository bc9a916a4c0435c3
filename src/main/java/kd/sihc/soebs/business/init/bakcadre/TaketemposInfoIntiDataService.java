/*
 * Checks and imports temporary-post records for employees who have an effective backup cadre file,
 * then saves the rows that pass as history versions of hrpi_taketemposinfo. Both validate() and
 * save() run businessValidate, which reads the "data" row list from getInfoWithMap and writes
 * error messages, keyed by each row's "id", into the init output param. getSuccessData then keeps
 * only the rows with no message, and businessSave turns each kept row into a DynamicObject. To do
 * that it looks up the employee, type, department and post references again by their numbers, and
 * it submits every object in one version-change call. The order matters: save validates first
 * because the success filter depends on the message map that validation fills in this same
 * instance.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;

/**
 * validate() only reports problems. save() runs the same checks again before writing, so calling
 * save alone still skips rows that fail.
 */
public class TaketemposInfoIntiDataService extends AbstractInitDomainDataService {
    private static final Log LOG = LogFactory.getLog(TaketemposInfoIntiDataService.class);
    /**
     * Employee lookups go through this repository by empnumber in queryEmployee. They cover both
     * the validation pass and the save pass.
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    /**
     * This repository is searched by the row's "ttptype" value matched against the type number,
     * with no status filter. A disabled type with that number therefore still matches.
     */
    private static final HRBaseServiceHelper REPOSITORY_TTAKEPOSTYPE = HRBaseServiceHelper.create("hbss_ttakepostype");

    @Override
    public void validate() {
        // Has no checks of its own: every rule lives in businessValidate, which save() calls too.
        businessValidate();
    }

    /**
     * Each row stops at its first error through continue, so it gets at most one message keyed by
     * its "id". The date check is the only step without continue; it runs last, so it too adds a
     * single message. Rows without "number" are refused as a person that does not exist.
     */
    private void businessValidate() {
        // The "data" entry is cast to a list of row maps without checking. A missing entry would
        // make the for loop fail with a NullPointerException.
        Map<String, Object> map = this.getInfoWithMap();
        List<Map<String, Object>> result = (List)map.get("data");
        for (Map<String, Object> stringObjectMap : result) {
            // The row "id" must be a Long. It keys every error message here and is looked up again
            // in getSuccessData to drop the failed rows.
            Long key = (Long)stringObjectMap.get("id");
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("number"))) {
                DynamicObject employee = this.queryEmployee(stringObjectMap);
                if (HRObjectUtils.isEmpty(employee)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                    continue;
                }

                // The employee row's own id is passed, not its person reference. Any non-empty
                // result counts as an effective file, whatever the number of records.
                DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employee.getLong("id"));
                if (ArrayUtils.isEmpty(bakcadrefile)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("没有生效的后备干部档案", "HelpBuildInfoIntiDataService_0", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            } else {
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                continue;
            }

            // When "ttpunittype" is empty, this whole block is skipped, so neither the in-system
            // fields nor the text fields are checked. "0" selects the in-system department path,
            // and any other non-empty value selects the out-of-system text path.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttpunittype"))) {
                String ttpunitType = stringObjectMap.get("ttpunittype").toString();
                if ("0".equals(ttpunitType)) {
                    if (HRObjectUtils.isEmpty(stringObjectMap.get("ttpdep"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职部门（系统内）”不能为空。", "TaketemposInfoIntiDataService_1", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    // The department must match by number and be a current, enabled version with
                    // initstatus "2" (see queryDynByIdentifier). A department that exists but is
                    // disabled is reported as not found.
                    DynamicObject ttpdep = this.queryDynByIdentifier("haos_adminorghr", stringObjectMap.get("ttpdep").toString());
                    if (HRObjectUtils.isEmpty(ttpdep)) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职部门（系统内）”不存在，请核实数据。", "TaketemposInfoIntiDataService_0", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    if (HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“任岗模式”不能为空。", "TaketemposInfoIntiDataService_16", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    // "0" means a standard position and "1" means a position. Every other value,
                    // such as "2" or "x", falls into the job branch below. Each branch requires
                    // its own field and forbids the other two.
                    String postpattern = stringObjectMap.get("postpattern").toString();
                    if ("0".equals(postpattern)) {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能为空。", "RotationInfoIntiDataService_4", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        DynamicObject stposition = this.queryDynByIdentifier("hbpm_stposition", stringObjectMap.get("stposition").toString());
                        if (HRObjectUtils.isEmpty(stposition)) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_3", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        // The standard position's boid must be among the ids the remote service
                        // returns for this department. For example, if the service returns [101,
                        // 102] and boid is 103, the row fails. An empty or failed service reply
                        // rejects every standard position.
                        List<Long> stpositionIdList = getStandardPositionIds(ttpdep.getLong("id"));
                        if (!stpositionIdList.contains(stposition.getLong("boid"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_2", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_5", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_6", "sihc-soebs-business", new Object[0]));
                            continue;
                        }
                    } else if ("1".equals(postpattern)) {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能为空。", "RotationInfoIntiDataService_9", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        DynamicObject position = this.queryDynByIdentifier("hbpm_positionhr", stringObjectMap.get("position").toString());
                        if (HRObjectUtils.isEmpty(position)) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_8", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        // The position's admin org id must equal the department id exactly. A
                        // position that belongs to a child department of ttpdep is therefore
                        // rejected.
                        if (position.getLong("adminorg.id") != ttpdep.getLong("id")) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_7", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_10", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_11", "sihc-soebs-business", new Object[0]));
                            continue;
                        }
                    } else {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能为空。", "RotationInfoIntiDataService_13", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        DynamicObject job = this.queryDynByIdentifier("hbjm_jobhr", stringObjectMap.get("job").toString());
                        if (HRObjectUtils.isEmpty(job)) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“职位”不存在，请核实数据。", "RotationInfoIntiDataService_12", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_14", "sihc-soebs-business", new Object[0]));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_15", "sihc-soebs-business", new Object[0]));
                            continue;
                        }
                    }

                    // The in-system path forbids the three free-text fields. The local isEmpty
                    // treats a whitespace-only string as empty, so "  " passes this check.
                    if (!this.isEmpty(stringObjectMap.get("ttpcomptext")) || !this.isEmpty(stringObjectMap.get("ttpdeptext")) || !this.isEmpty(stringObjectMap.get("positiontext"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职公司（系统外）”、“挂职部门（系统外）”、“担任岗位/职位”不能有值。", "TaketemposInfoIntiDataService_17", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                } else {
                    // The out-of-system path requires all three text fields to be non-blank after
                    // trimming. The first one missing ends the row's checks.
                    if (this.isEmpty(stringObjectMap.get("ttpcomptext"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职公司（系统外）”不能为空。", "TaketemposInfoIntiDataService_18", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    if (this.isEmpty(stringObjectMap.get("ttpdeptext"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职部门（系统外）”不能为空。", "TaketemposInfoIntiDataService_19", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    if (this.isEmpty(stringObjectMap.get("positiontext"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位/职位”不能为空。", "TaketemposInfoIntiDataService_20", "sihc-soebs-business", new Object[0]));
                        continue;
                    }

                    // Here the in-system reference fields, including postpattern, must all be
                    // empty according to HRObjectUtils.isEmpty, not the local isEmpty.
                    if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttpdep")) || !HRObjectUtils.isEmpty(stringObjectMap.get("postpattern")) || !HRObjectUtils.isEmpty(stringObjectMap.get("position")) || !HRObjectUtils.isEmpty(stringObjectMap.get("stposition")) || !HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职公司（系统内）”、“挂职部门（系统内）”不能有值。", "TaketemposInfoIntiDataService_21", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                }
            }

            // The type is optional: it is looked up only when filled in, and it fails only when no
            // type with that number exists.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttptype"))) {
                DynamicObject[] ttptypes = this.queryTtptype(stringObjectMap);
                if (ArrayUtils.isEmpty(ttptypes)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“挂职类型”不存在，请核实数据。", "TaketemposInfoIntiDataService_22", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            }

            // The date rule runs for every row that reached this point, whichever unit type it
            // has. validateStartEndDate accepts the row when either date is missing.
            if (!this.validateStartEndDate(stringObjectMap)) {
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。", "HelpBuildInfoIntiDataService_2", "sihc-soebs-business", new Object[0]));
            }
        }
    }

    /**
     * Builds a fresh helper for the given entity on each call. It loads one record whose number
     * equals the identifier, with datastatus "1", initstatus "2", current version and enabled.
     * Both the validation pass and the save pass use it, so the two passes see the same filter.
     */
    private DynamicObject queryDynByIdentifier(String entityNumber, String identifier) {
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(entityNumber);
        QFilter qFilter = (new QFilter("datastatus", "=", "1")).and("number", "=", identifier).and("initstatus", "=", "2").and("iscurrentversion", "=", "1").and("enable", "=", "1");
        return hrBaseServiceHelper.loadDynamicObject(new QFilter[]{qFilter});
    }

    private DynamicObject[] queryTtptype(Map<String, Object> stringObjectMap) {
        QFilter qTtptype = new QFilter("number", "=", stringObjectMap.get("ttptype"));
        return REPOSITORY_TTAKEPOSTYPE.query(qTtptype.toArray());
    }

    /**
     * String.valueOf turns a missing number into the text "null", but businessValidate only calls
     * this after checking "number" is filled. If the fixed end date fails to parse, null is
     * returned, and the row is then reported as a person who does not exist.
     */
    private DynamicObject queryEmployee(Map<String, Object> stringObjectMap) {
        String number = String.valueOf(stringObjectMap.get("number"));

        Date enddate;
        try {
            enddate = HRDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            return null;
        }

        // Only employee rows with business status "1", the current version and the open end date
        // set above are matched. Employment records that have already ended are excluded.
        QFilter qEmployee = (new QFilter("businessstatus", "=", "1")).and("iscurrentversion", "=", "1").and("empnumber", "=", number).and("enddate", "=", enddate);
        DynamicObject[] query = REPOSITORY_EMPLOYEE.query("id,person,empnumber,startdate", qEmployee.toArray());
        Optional<DynamicObject> min;
        if (HRArrayUtils.isNotEmpty(query)) {
            // When several records match, the one with the earliest startdate is chosen. For
            // example, between two open records the one that started first wins.
            min = Arrays.stream(query).min((o1, o2) -> {
                Date date1 = o1.getDate("startdate");
                Date date2 = o2.getDate("startdate");
                return date1.compareTo(date2);
            });
            if (min.isPresent()) {
                return min.get();
            }
        }

        return null;
    }

    /**
     * Keeps the rows whose id has no entry in the output param's message map. The primitive long
     * is boxed back to Long for containsKey, so it matches the keys added with the Long "id"
     * values in businessValidate.
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = this.getInfoWithMap();
        List<Map<String, Object>> data = (List)infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = this.getInitOutParam().getData();
        data = data.stream().filter((info) -> {
            long id = (Long)info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    @Override
    public void save() {
        // Validation runs again here so that getSuccessData filters on messages from this run even
        // when validate() was never called first.
        this.businessValidate();
        this.businessSave();
    }

    private void businessSave() {
        List<Map<String, Object>> successData = this.getSuccessData();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hrpi_taketemposinfo");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithCapacity(successData.size());
        InitInParam initInParam = this.getInitInParam();

        for (Map<String, Object> successDatum : successData) {
            // The employee is queried again. A row whose employee no longer matches is skipped
            // silently and gets no error message.
            DynamicObject employee = this.queryEmployee(successDatum);
            if (HRObjectUtils.isEmpty(employee)) {
                continue;
            }

            DynamicObject[] ttptypes = this.queryTtptype(successDatum);
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("startdate", successDatum.get("startdate"));
            dynamicObject.set("enddate", successDatum.get("enddate"));
            // Takes the first type whose number matches. Validation only confirms at least one
            // exists when ttptype is filled in; a blank type leaves it empty.
            dynamicObject.set("ttptype", ArrayUtils.isEmpty(ttptypes) ? null : Arrays.asList(ttptypes).get(0).getLong("id"));
            dynamicObject.set("ttpunittype", successDatum.get("ttpunittype"));
            assert employee != null;

            dynamicObject.set("employee", employee.getLong("id"));
            // The person reference is copied from the employee record found above, not from the
            // input row.
            dynamicObject.set("person", employee.getLong("person.id"));
            dynamicObject.set("description", successDatum.get("description"));
            DynamicObject ttpdep;
            // String.valueOf matches the "0" test used in validation. A row with an empty
            // ttpunittype becomes "null" and takes the text branch, storing whatever text fields
            // it has, possibly null.
            if ("0".equals(String.valueOf(successDatum.get("ttpunittype")))) {
                // These lookups repeat the ones in validation and rely on them having succeeded.
                // The company comes from the department's own company reference, not from the
                // input row.
                ttpdep = this.queryDynByIdentifier("haos_adminorghr", successDatum.get("ttpdep").toString());
                dynamicObject.set("ttpcomp", ttpdep.getLong("company.id"));
                dynamicObject.set("ttpdep", ttpdep.getLong("id"));
                dynamicObject.set("postpattern", successDatum.get("postpattern"));
                if ("0".equals(successDatum.get("postpattern").toString())) {
                    // The standard position's id is stored here, while validation compared its
                    // boid with the service list.
                    DynamicObject stposition = this.queryDynByIdentifier("hbpm_stposition", successDatum.get("stposition").toString());
                    dynamicObject.set("stposition", stposition.getLong("id"));
                } else if ("1".equals(successDatum.get("postpattern").toString())) {
                    DynamicObject position = this.queryDynByIdentifier("hbpm_positionhr",
                        successDatum.get("position").toString());
                    dynamicObject.set("position", position.getLong("id"));
                } else {
                    DynamicObject job = this.queryDynByIdentifier("hbjm_jobhr",
                        successDatum.get("job").toString());
                    dynamicObject.set("job", job.getLong("id"));
                }
            } else {
                dynamicObject.set("ttpcomptext", successDatum.get("ttpcomptext"));
                dynamicObject.set("ttpdeptext", successDatum.get("ttpdeptext"));
                dynamicObject.set("positiontext", successDatum.get("positiontext"));
            }

            // Marks each record as init-sourced, tags it with the batch number, and sets
            // initstatus "2", which is the status that queryDynByIdentifier filters on.
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("initbatch", initInParam.getBatchNumber());
            dynamicObject.set("initstatus", "2");
            dynamicObjects.add(dynamicObject);
        }

        // When no row survives, nothing is submitted and no exception is raised.
        if (dynamicObjects.size() > 0) {
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjects.toArray(new DynamicObject[0]));
            // The objects are sent as one immediately effective, atomic, no-time version save for
            // hrpi_taketemposinfo, with no event id.
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_taketemposinfo");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            LOG.info("BatchSaveRemoveRec Result {},Size:{}", response.getCode(), dynamicObjects.size());
            // The result code is logged together with the batch size first. Any code other than
            // the string "200" then throws a business exception for the whole save.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(ResManager.loadKDString("业务数据写入异常！", "HRPICommonInitService_0", "sihc-soebs-business", new Object[0]));
            }
        }

    }

    /**
     * Asks the remote service about the single given org and collects the "id" of every
     * DynamicObject in each entry's "standardPositions" list. It returns an empty list when the
     * reply is null or its "code" is not an Integer equal to 200; a String "200" or a Long would
     * not match. Entries without a list are skipped.
     */
    public static List<Long> getStandardPositionIds(Long orgId) {
        List<Long> standardPositionIds = new ArrayList(10);
        Map<String, Object> standardPositionByOrg = queryStandardPositionByOrg(Collections.singletonList(orgId));
        if (standardPositionByOrg != null && (new Integer(200)).equals(standardPositionByOrg.get("code"))) {
            List<Map<String, Object>> data = (List)standardPositionByOrg.get("data");
            data.stream().forEach((map) -> {
                List<DynamicObject> standardPositions = (List)map.get("standardPositions");
                if (standardPositions != null) {
                    standardPositions.forEach((standardPosition) -> {
                        standardPositionIds.add(standardPosition.getLong("id"));
                    });
                }
            });
        }

        return standardPositionIds;
    }

    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList) {
        // Invokes the standard-position query service of the hbpm application in the hrmp cloud,
        // passing the whole org id list as its one argument. The reply is cast to a map unchecked.
        return (Map)HRMServiceHelper.invokeBizService("hrmp", "hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[]{orgIdList});
    }

    /**
     * Returns true when either date is empty, and also when the two dates are equal. It returns
     * false only when the start is after the end. Both values are cast to Date.
     */
    private boolean validateStartEndDate(Map<String, Object> stringObjectMap) {
        if (!HRObjectUtils.isEmpty(stringObjectMap.get("startdate")) && !HRObjectUtils.isEmpty(stringObjectMap.get("enddate"))) {
            Date startDate = (Date)stringObjectMap.get("startdate");
            Date endDate = (Date)stringObjectMap.get("enddate");
            return startDate.before(endDate) || startDate.equals(endDate);
        } else {
            return true;
        }
    }

    /**
     * A DynamicObject counts as empty when its id is 0, a String when it is blank after trimming,
     * and an OrmLocaleValue by its string form. A LocaleString counts as empty by its current
     * locale value. Any other non-null value, such as Long 0, counts as filled.
     */
    private boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id") == 0L;
        } else if (obj instanceof String) {
            return "".equals(obj.toString().trim());
        } else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        } else {
            return obj instanceof LocaleString ? HRStringUtils.isEmpty(((LocaleString)obj).getLocaleValue()) : false;
        }
    }
}
