/*
 * Checks and loads imported help-build records for people who hold an effective reserve cadre
 * file. businessValidate walks the rows of the init data map and records at most one error message
 * per row id in the shared output parameter. getSuccessData then keeps only the rows whose id has
 * no message. save runs validation first. businessSave then looks up each surviving row's employee
 * and type again and writes all new records in one history-model version change, throwing if the
 * platform does not answer with code 200.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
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
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;

public class HelpBuildInfoIntiDataService extends AbstractInitDomainDataService {
    private static final Log LOG = LogFactory.getLog(HelpBuildInfoIntiDataService.class);
    /**
     * Both repositories are static and shared by every instance: the employee one is read for the
     * open current employee version, the type one by type number.
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper REPOSITORY_HELPBUILDTYPE = HRBaseServiceHelper.create("hbss_helpbuildtype");


    /**
     * 脏数据校验
     */
    @Override
    public void validate() {
        // save runs businessValidate again itself, so writing never depends on this method having
        // been called first.
        businessValidate();
    }

    /**
     * 业务校验
     */
    private void businessValidate() {
        // Rows come from the "data" list, and each row map must carry a Long "id", which is the
        // key for any error message.
        Map<String, Object> map = this.getInfoWithMap();
        //初始化数据
        List<Map<String, Object>> result = (List) map.get("data");

        DynamicObject[] bakcadrefile;
        // Each failing check records one message and moves on to the next row, so a row gets at
        // most one message per pass; the date check is last and needs no continue.
        for (Map<String, Object> stringObjectMap : result) {
            Long key = (Long) stringObjectMap.get("id");
            // A row without a number names no person and is refused as one that does not exist.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("number"))) {
                // queryEmployee returns null both when no matching employee exists and when its
                // fixed end date cannot be parsed; either way the row is reported as an unknown
                // person.
                DynamicObject employee = queryEmployee(stringObjectMap.get("number").toString());

                if (HRObjectUtils.isEmpty(employee)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                    continue;
                }
                assert employee != null;
                // Help-build data is only accepted for a person with an effective reserve cadre
                // file; a person who exists but has none is refused.
                bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employee.getLong("id"));

                if (ArrayUtils.isEmpty(bakcadrefile)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("没有生效的后备干部档案", "HelpBuildInfoIntiDataService_0", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            } else {
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                continue;
            }
            // The type is optional: a blank hbtype skips the lookup, and only a non-blank number
            // that matches no record is an error.
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("hbtype"))) {
                DynamicObject[] hbtypes = queryHbtype(stringObjectMap);
                if (ArrayUtils.isEmpty(hbtypes)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“援建类型”不存在，请核实数据。", "HelpBuildInfoIntiDataService_1", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            }
            // This check runs even when the type was blank; see validateStartEndDate for which
            // date pairs pass.
            if (!validateStartEndDate(stringObjectMap)) {
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。", "HelpBuildInfoIntiDataService_2", "sihc-soebs-business", new Object[0]));
            }
        }
    }

    private DynamicObject[] queryHbtype(Map<String, Object> stringObjectMap) {
        // Matches the row's hbtype against the type's number field, so several types with the same
        // number all come back.
        QFilter qHbtype = new QFilter("number", "=", stringObjectMap.get("hbtype"));
        return REPOSITORY_HELPBUILDTYPE.query(qHbtype.toArray());
    }

    /**
     * 查询人员
     */
    private DynamicObject queryEmployee(String number) {
        // Only employee versions whose end date equals the far-future date parsed below count as
        // open, so the filter picks the version still in force.
        Date enddate;
        try {
            enddate = HRDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            return null;
        }
        // Business status "1" and current version "1" narrow the result further to the current
        // record for that employee number.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1").and("iscurrentversion", "=", "1")
                .and("empnumber", "=", number)
                .and("enddate", "=", enddate);
        DynamicObject[] query = REPOSITORY_EMPLOYEE.query("id,person,empnumber,startdate", qEmployee.toArray());
        if (HRArrayUtils.isNotEmpty(query)) {
            // If several open records share the number, the one with the earliest start date wins;
            // for example, of two records whose starts are a year apart, the older one is
            // returned.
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
     * 取出校验通过的数据
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = this.getInfoWithMap();
        List<Map<String, Object>> data = (List) infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = this.getInitOutParam().getData();
        // A row is kept only when the output map has no entry under its id, so a message from any
        // check drops that row.
        data = data.stream().filter(info -> {
            long id = (Long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    @Override
    public void save() {
        // Validation must run before businessSave, because getSuccessData filters on the messages
        // that validation leaves in the output parameter.
        businessValidate();
        businessSave();
    }

    /**
     * 保存援建信息
     */
    private void businessSave() {
        List<Map<String, Object>> successData = getSuccessData();
        HRBaseServiceHelper helpBuildInfoHelper = HRBaseServiceHelper.create("hrpi_helpbuildinfo");
        List<DynamicObject> helpBuildInfoList = Lists.newArrayListWithCapacity(successData.size());
        InitInParam initInParam = this.getInitInParam();
        for (Map<String, Object> successDatum : successData) {
            // The employee is looked up again rather than carried over from validation, and a row
            // whose lookup now yields null is skipped without a message.
            DynamicObject employee = queryEmployee(successDatum.get("number").toString());
            if (HRObjectUtils.isEmpty(employee)) {
                continue;
            }
            DynamicObject[] hbtypes = queryHbtype(successDatum);

            // Each record starts empty and is filled only from the row, the employee and the batch
            // number; the literal source and status codes are the same for every imported row.
            DynamicObject helpBuildInfo = helpBuildInfoHelper.generateEmptyDynamicObject();
            helpBuildInfo.set("startdate", successDatum.get("startdate"));
            helpBuildInfo.set("enddate",successDatum.get("enddate"));
            // When several types share the number, the first one returned is used; a blank type,
            // which validation lets pass, leaves it empty.
            helpBuildInfo.set("hbtype", ArrayUtils.isEmpty(hbtypes) ? null : Arrays.asList(hbtypes).get(0).getLong("id"));
            helpBuildInfo.set("hbcomp", successDatum.get("hbcomp"));
            helpBuildInfo.set("hbposition", successDatum.get("hbposition"));
            helpBuildInfo.set("description", successDatum.get("description"));
            assert employee != null;
            helpBuildInfo.set("employee", employee.getLong("id"));
            // The person id is read through the employee's person reference, which is among the
            // fields queryEmployee selects.
            helpBuildInfo.set("person", employee.getLong("person.id"));
            helpBuildInfo.set("initdatasource", "1");
            helpBuildInfo.set("initbatch", initInParam.getBatchNumber());
            helpBuildInfo.set("initstatus", "2");
            helpBuildInfoList.add(helpBuildInfo);
        }
        // When no rows survive, nothing is submitted and save ends without error.
        if (helpBuildInfoList.size() > 0) {
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            // All records go in one call with atomic transactions on, take effect immediately, and
            // are saved as a version with no time line.
            hisVersionParamBo.setHisDyns(helpBuildInfoList.toArray(new DynamicObject[helpBuildInfoList.size()]));
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_helpbuildinfo");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            LOG.info("BatchSaveRemoveRec Result {},Size:{}", response.getCode(), helpBuildInfoList.size());
            // Any response code other than the string "200" aborts the whole save with a business
            // exception, after the code and the record count have been logged.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(ResManager.loadKDString("业务数据写入异常！", "HelpBuildInfoIntiDataService_3", "sihc-soebs-business", new Object[0]));
            }
        }
    }

    /**
     * 开始结束时间校验
     */
    private boolean validateStartEndDate(Map<String, Object> stringObjectMap) {
        // A missing start or end date is not checked here and passes; when both are present, both
        // values must be Date objects.
        if (!HRObjectUtils.isEmpty(stringObjectMap.get("startdate")) && !HRObjectUtils.isEmpty(stringObjectMap.get("enddate"))) {
            Date startDate = (Date) stringObjectMap.get("startdate");
            Date endDate = (Date) stringObjectMap.get("enddate");
            // Equal dates are accepted, and false comes back only when the start is strictly after
            // the end, for example a start one day later than the end.
            if (startDate.before(endDate) || startDate.equals(endDate)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
