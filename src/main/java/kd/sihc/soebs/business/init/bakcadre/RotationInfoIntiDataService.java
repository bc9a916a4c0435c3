/*
 * Imports initial rotation records for backup cadres from a batch of import rows. Validation walks
 * every row and adds an error under the row's id to the init output. Saving reruns that
 * validation, keeps only rows with no message, and builds one rotation-info object per row. It
 * then writes them all through the history model controller as one atomic, immediately effective
 * version save. Codes in the rows are resolved to base data through number lookups. A rotunittype
 * of "0" means an in-system department plus a standard position, position or job chosen by
 * postpattern; any other value means free-text company, department and position.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.alibaba.fastjson.JSON;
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
 * Holds no instance state of its own; rows, error messages and the batch number all come from the
 * inherited init parameters.
 */
public class RotationInfoIntiDataService extends  AbstractInitDomainDataService{

    /**
     * Used only for info logs: the out-of-system text values on a rejected in-system row, and the
     * save response code with the batch size.
     */
    private static Log LOG = LogFactory.getLog(RotationInfoIntiDataService.class);

    /**
     * Shared repositories for employee and rotation type lookups, used by both validation and
     * save.
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper REPOSITORY_ROTATIONTYPE = HRBaseServiceHelper.create("hbss_rotationtype");

    @Override
    public void validate() {
        // Validation is a separate pass here; save() runs the same checks again before writing.
        businessValidate();
    }

    /**
     * Checks run in a fixed order, and the first failure adds one error for the row id and skips
     * the rest, so a row gets at most one message here. A blank rotunittype or rottype skips that
     * field's checks entirely; a blank number is refused as a person that does not exist.
     */
    private void businessValidate() {
        // The "data" entry is a list of row maps, each keyed by field name and carrying its row id
        // as a Long under "id".
        Map<String, Object> map = getInfoWithMap();
        List<Map<String, Object>> result = (List<Map<String, Object>>)map.get("data");
        for (Map<String, Object> stringObjectMap : result) {
            //行id
            Long key = (Long) stringObjectMap.get("id");
            // The employee lookup takes the number as an employee number and returns the matching
            // record with the earliest start date, or null.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("number"))){
                DynamicObject employee = queryEmployee(stringObjectMap);
                if (HRObjectUtils.isEmpty(employee)) {
                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business"));
                    continue;
                }
                //校验人员是否有生效的后备干部档案
                // A person must have an effective backup cadre file, looked up by the employee id
                // found above.
                DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employee.getLong("id"));
                if (ArrayUtils.isEmpty(bakcadrefile)) {
                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("没有生效的后备干部档案", "HelpBuildInfoIntiDataService_0", "sihc-soebs-business"));
                    continue;
                }
            } else {
                // A row with no number gets the same message as a number that matches no employee.
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business"));
                continue;
            }
            // Only the exact string "0" selects the in-system branch; any other non-blank value is
            // handled as out-of-system.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("rotunittype"))){
                String rotunitType = stringObjectMap.get("rotunittype").toString();
                if ("0".equals(rotunitType)){
                    if (HRObjectUtils.isEmpty(stringObjectMap.get("rotdep"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统内）”不能为空。", "RotationInfoIntiDataService_1", "sihc-soebs-business"));
                        continue;
                    }
                    // The department must resolve by its number to a current, enabled, initialized
                    // admin org; its id is needed for the position checks below.
                    DynamicObject rotdep = queryDynByIdentifier("haos_adminorghr",stringObjectMap.get("rotdep").toString());
                    if (HRObjectUtils.isEmpty(rotdep)){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统内）”不存在，请核实数据。", "RotationInfoIntiDataService_0", "sihc-soebs-business"));
                        continue;
                    }
                    if (HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“任岗模式”不能为空。", "RotationInfoIntiDataService_16", "sihc-soebs-business"));
                        continue;
                    }
                    String postpattern = stringObjectMap.get("postpattern").toString();
                    // postpattern "0" requires a standard position, "1" requires a position, and
                    // any other value requires a job; in each case the other two fields must be
                    // blank.
                    if ("0".equals(postpattern)){
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能为空。", "RotationInfoIntiDataService_4", "sihc-soebs-business"));
                            continue;
                        }
                        DynamicObject stposition = queryDynByIdentifier("hbpm_stposition", stringObjectMap.get("stposition").toString());
                        if (HRObjectUtils.isEmpty(stposition)){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_3", "sihc-soebs-business"));
                            continue;
                        } else {
                            // The standard position must also be offered by the department. Its
                            // boid is compared with the ids the standard position service returns
                            // for the department: if the department id 100 yields ids [7, 9], a
                            // stposition with boid 9 passes and one with boid 8 fails with the
                            // same text as a missing position.
                            List<Long> stpositionIdList = RotationInfoIntiDataService.getStandardPositionIds(rotdep.getLong("id"));
                            if(!stpositionIdList.contains(stposition.getLong("boid"))){
                                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_2", "sihc-soebs-business"));
                                continue;
                            }
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_5", "sihc-soebs-business"));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_6", "sihc-soebs-business"));
                            continue;
                        }
                    } else if ("1".equals(postpattern)){
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能为空。", "RotationInfoIntiDataService_9", "sihc-soebs-business"));
                            continue;
                        }
                        DynamicObject position = queryDynByIdentifier("hbpm_positionhr",stringObjectMap.get("position").toString());
                        if (HRObjectUtils.isEmpty(position)){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_8", "sihc-soebs-business"));
                            continue;
                        }
                        // A position counts only when its admin org id equals the resolved
                        // department id; a position under another department is reported as not
                        // existing.
                        if (position.getLong("adminorg.id") != rotdep.getLong("id")
                        ){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_7", "sihc-soebs-business"));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_10", "sihc-soebs-business"));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_11", "sihc-soebs-business"));
                            continue;
                        }
                    } else {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能为空。", "RotationInfoIntiDataService_13", "sihc-soebs-business"));
                            continue;
                        }
                        DynamicObject job = queryDynByIdentifier("hbjm_jobhr", stringObjectMap.get("job").toString());
                        if (HRObjectUtils.isEmpty(job)){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“职位”不存在，请核实数据。", "RotationInfoIntiDataService_12", "sihc-soebs-business"));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_14", "sihc-soebs-business"));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                            getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_15", "sihc-soebs-business"));
                            continue;
                        }
                    }
                    // These use the local isEmpty, which counts whitespace-only strings, blank
                    // locale values and objects with id 0 as empty. An in-system row may carry
                    // none of the three out-of-system text fields.
                    if (!isEmpty(stringObjectMap.get("rotcomptext"))||
                            !isEmpty(stringObjectMap.get("rotdeptext")) ||
                            !isEmpty(stringObjectMap.get("positiontext"))){
                        LOG.info("ROTCOMPTEXT is notnull：{};ROTDEPTEXT is notnull：{};POSITIONTEXT is notnull：{};",
                                JSON.toJSONString(stringObjectMap.get("rotcomptext")),JSON.toJSONString(stringObjectMap.get("rotdeptext")),JSON.toJSONString(stringObjectMap.get("positiontext")));
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统外）”、“轮岗部门（系统外）”、“担任岗位/职位”不能有值。", "RotationInfoIntiDataService_17", "sihc-soebs-business"));
                        continue;
                    }
                } else {
                    // Out-of-system rows need all three text fields, checked in the order company,
                    // department, position; the first missing one is reported.
                    if (isEmpty(stringObjectMap.get("rotcomptext"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统外）”不能为空。", "RotationInfoIntiDataService_21", "sihc-soebs-business"));
                        continue;
                    }
                    if (isEmpty(stringObjectMap.get("rotdeptext"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统外）”不能为空。", "RotationInfoIntiDataService_19", "sihc-soebs-business"));
                        continue;
                    }
                    if (isEmpty(stringObjectMap.get("positiontext"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位/职位”不能为空。", "RotationInfoIntiDataService_20", "sihc-soebs-business"));
                        continue;
                    }
                    // Any in-system field, even postpattern alone, rejects an out-of-system row
                    // with one combined message.
                    if (!HRObjectUtils.isEmpty(stringObjectMap.get("rotdep"))||
                            !HRObjectUtils.isEmpty(stringObjectMap.get("postpattern")) ||
                            !HRObjectUtils.isEmpty(stringObjectMap.get("position"))||
                            !HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))||
                            !HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                        getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统内）”、“轮岗部门（系统内）”不能有值。", "RotationInfoIntiDataService_18", "sihc-soebs-business"));
                        continue;
                    }
                }
            }
            // Rotation type is optional; when given, it must match a rotation type number, with no
            // status or version filter.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("rottype"))){
                DynamicObject rottype = queryRottype(stringObjectMap);
                if (HRObjectUtils.isEmpty(rottype)) {
                    getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗类型”不存在”，请核实数据。", "RotationInfoIntiDataService_22", "sihc-soebs-business"));
                    continue;
                }
            }
            // 开始日期不能晚于结束日期，否则异常
            if (!validateStartEndDate(stringObjectMap)){
                // This is the last check, so no continue is needed; rows missing either date pass
                // it.
                getInitOutParam().addErrorMsg(key,ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。", "HelpBuildInfoIntiDataService_2", "sihc-soebs-business"));
            }
        }
    }

    /**
     * 根据编码查询信息
     */
    private DynamicObject queryDynByIdentifier(String entityNumber,String identifier) {
        // A new helper is created for the given entity on each call. A record matches only when
        // its number equals the identifier and it has data status "1", init status "2", is the
        // current version and is enabled.
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(entityNumber);
        QFilter qFilter = new QFilter("datastatus", "=", "1")
                .and("number", "=", identifier)
                .and("initstatus","=","2")
                .and("iscurrentversion","=","1")
                .and("enable","=","1");
        return hrBaseServiceHelper.loadDynamicObject(new QFilter[]{qFilter});
    }

    private DynamicObject queryRottype(Map<String, Object> stringObjectMap) {
        // The raw map value is used as the filter value without conversion to a string.
        QFilter qRottype = new QFilter("number", "=", stringObjectMap.get("rottype"));
        return REPOSITORY_ROTATIONTYPE.queryOne(qRottype.toArray());
    }

    private DynamicObject queryEmployee(Map<String, Object> stringObjectMap) {
        // Callers check for a blank number first, so the value here is present.
        String number = String.valueOf(stringObjectMap.get("number"));
        Date enddate;
        try {
            // Employee records are matched only when their end date is exactly this fixed
            // far-future date. If parsing it fails, the method returns null, which callers report
            // as a person that does not exist.
            enddate = HRDateTimeUtils.parseDate("2999-12-31");
        }catch (ParseException e) {
            return null;
        }
        // Only current-version records with business status "1", the given employee number and
        // that end date are loaded, with just the fields needed later.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("empnumber", "=", number)
                .and("enddate", "=", enddate);
        DynamicObject[] query = REPOSITORY_EMPLOYEE.query("id,person,empnumber,startdate", qEmployee.toArray());
        if (HRArrayUtils.isNotEmpty(query)) {
            // Among several matches the one with the earliest start date wins: start dates in 2019
            // and 2021 yield the 2019 record. The comparison calls compareTo on each start date,
            // so every match needs one.
            Optional<DynamicObject> min = Arrays.stream(query).min((o1, o2) -> {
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
     * A row counts as successful only when its id has no entry at all in the output message map,
     * so any message logged for that id excludes the row.
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
        data = data.stream().filter(info -> {
            // Unboxes the id as a primitive long to look it up in the map keyed by Long.
            long id = (long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }
    @Override
    public void save() {
        // Validation runs again so that the success filter below reflects errors for the current
        // data before anything is built.
        businessValidate();
        businessSave();
    }

    private void businessSave() {
        // The batch number is read once and stamped on every built record.
        List<Map<String, Object>> successData = getSuccessData();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hrpi_rotationinfo");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithCapacity(successData.size());
        InitInParam initInParam = getInitInParam();
        for (Map<String, Object> successDatum : successData) {
            // Employee and rotation type are looked up again for each surviving row rather than
            // reused from validation.
            DynamicObject employee = queryEmployee(successDatum);
            DynamicObject rottype = queryRottype(successDatum);
            // A row whose employee cannot be found at this point is skipped silently rather than
            // reported.
            if (HRObjectUtils.isEmpty(employee)){
                continue;
            }
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("startdate", successDatum.get("startdate"));
            dynamicObject.set("enddate", successDatum.get("enddate"));
            // A blank rottype finds no rotation type, so the field is stored as null.
            dynamicObject.set("rottype",rottype == null ? null : rottype.getLong("id"));
            dynamicObject.set("rotunittype",successDatum.get("rotunittype"));
            assert employee != null;
            dynamicObject.set("employee",employee.getLong("id"));
            // The person id comes from the employee record's person reference loaded by
            // queryEmployee.
            dynamicObject.set("person",employee.getLong("person.id"));
            dynamicObject.set("description",successDatum.get("description"));
            // String.valueOf keeps this branch test in line with validation: only "0" stores
            // in-system references and every other value stores the three text fields.
            if ("0".equals(String.valueOf(successDatum.get("rotunittype")))){
                DynamicObject rotdep = queryDynByIdentifier("haos_adminorghr",successDatum.get("rotdep").toString());
                // The rotation company is not read from the row; it is taken from the resolved
                // department's company.
                dynamicObject.set("rotcomp",rotdep.getLong("company.id"));
                dynamicObject.set("rotdep",rotdep.getLong("id"));
                dynamicObject.set("postpattern",successDatum.get("postpattern"));
                // Same three-way split on postpattern as in validation. The lookups are used
                // without null checks because a row reaches this point only after those same
                // lookups succeeded.
                if ("0".equals(successDatum.get("postpattern").toString())){
                    DynamicObject stposition = queryDynByIdentifier("hbpm_stposition", successDatum.get("stposition").toString());
                    dynamicObject.set("stposition",stposition.getLong("id"));
                } else if ("1".equals(successDatum.get("postpattern").toString())){
                    DynamicObject position = queryDynByIdentifier("hbpm_positionhr",successDatum.get("position").toString());
                    dynamicObject.set("position",position.getLong("id"));
                } else {
                    DynamicObject job = queryDynByIdentifier("hbjm_jobhr",successDatum.get("job").toString());
                    dynamicObject.set("job",job.getLong("id"));
                }
            } else {
                dynamicObject.set("rotcomptext",successDatum.get("rotcomptext"));
                dynamicObject.set("rotdeptext",successDatum.get("rotdeptext"));
                dynamicObject.set("positiontext",successDatum.get("positiontext"));
            }
            // Marks each record as init-imported with the batch number and init status "2".
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("initbatch", initInParam.getBatchNumber());
            dynamicObject.set("initstatus", "2");
            dynamicObjects.add(dynamicObject);
        }
        // When no row survives, the history service is not called and nothing is written.
        if (dynamicObjects.size() > 0) {
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjects.toArray(new DynamicObject[0]));
            // Immediate effect, atomic transaction and the no-time save-version operation are set
            // for the whole array, which is submitted in a single call.
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_rotationinfo");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            //接口调用
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            LOG.info("BatchSaveRemoveRec Result {},Size:{}",response.getCode(),dynamicObjects.size());
            // The response code is compared as the string "200"; any other code throws one
            // business exception for the whole batch instead of reporting per-row errors.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(ResManager.loadKDString("业务数据写入异常！", "HelpBuildInfoIntiDataService_3", "sihc-soebs-business"));
            }
        }
    }
    /**
     * 转化成id列表返回
     */
    public static List<Long> getStandardPositionIds(Long orgId){
        // Returns standard position ids for one admin org, or an empty list when the service gives
        // no usable result. An empty list makes every standard position fail the department check.
        List<Long> stpositionIdList = new ArrayList(10);
        Map<String, Object> resultMap = queryStandardPositionByOrg(Collections.singletonList(orgId));
        // Here the code is compared as the Integer 200; a null map, a missing code or any other
        // value leaves the list empty.
        if (resultMap != null && new Integer("200").equals(resultMap.get("code")) ) {
            List<Map<String, Object>> data = (List)resultMap.get("data");
            // 格式化返回结果
            data.stream().forEach(map -> {
                // Each entry of "data" may carry a "standardPositions" list of objects whose ids
                // are collected; entries without that list are skipped.
                List<DynamicObject> standardPositions = (List)map.get("standardPositions");
                if (standardPositions != null) {
                    standardPositions.stream().forEach(standardPosition -> {
                        stpositionIdList.add(standardPosition.getLong("id"));
                    });
                }
            });
        }
        return stpositionIdList;
    }

    /***
     * 组织下面的标准岗位
     */
    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList){
        // Calls the standard position query service of the hbpm app in hrmp through
        // HRMServiceHelper, passing the org id list as the single argument, and casts the reply to
        // a map.
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "hbpm", "IStandardPositionQueryService","queryStandardPositionByOrg",new Object[]{orgIdList});
    }
    private boolean validateStartEndDate(Map<String, Object> stringObjectMap) {
        // Either date missing means there is nothing to compare, so the row passes.
        if (HRObjectUtils.isEmpty(stringObjectMap.get("startdate"))
                || HRObjectUtils.isEmpty(stringObjectMap.get("enddate"))){
            return true;
        }
        // Both values are cast to Date. Equal dates are accepted: a start of the 1st and an end of
        // the 1st pass, while a start of the 2nd and an end of the 1st fail.
        Date startDate = (Date) stringObjectMap.get("startdate");
        Date endDate = (Date) stringObjectMap.get("enddate");
        if (startDate.before(endDate) || startDate.equals(endDate)) {
            return true;
        }
        return false;
    }
    /**
     * A stricter emptiness test than the one used for most fields, applied to the out-of-system
     * text fields.
     */
    private boolean isEmpty(Object obj){
        if(obj==null){
            return true;
        }

        if(obj instanceof DynamicObject){
            // A DynamicObject counts as empty when its id is 0, meaning it holds no saved record.
            return ((DynamicObject) obj).getLong("id") == 0;
        }
        if(obj instanceof String){
            return "".equals(obj.toString().trim());
        }
        if(obj instanceof OrmLocaleValue){
            // Locale values are judged by their trimmed string form, so whitespace-only text
            // counts as empty.
            return obj.toString()==null || "".equals(obj.toString().trim());
        }
        if(obj instanceof LocaleString){
          return HRStringUtils.isEmpty(((LocaleString) obj).getLocaleValue());
        }
        // Any other type, such as a number or a date, is never treated as empty.
        return false;

    }
}
