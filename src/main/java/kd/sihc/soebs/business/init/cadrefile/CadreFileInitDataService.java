/*
 * Turns the rows of one cadre-file import batch into new cadre files. generateBO builds one
 * CadreFileInitBO per row that has no message yet, from the person number, employee, valid date
 * and job data, and keeps that list on the instance. businessValidate checks the licence count and
 * then each row. businessSave, in one transaction, updates the employee's cadre, fills in org,
 * position and labour data, matches a management org, uses up the licence count and creates the
 * files. Messages held by the init out param act as shared state: a row that has a message is left
 * out of every later step. After success, changeSuccessStatus builds approval forms for the batch
 * and sorts the files.
 */
package kd.sihc.soebs.business.init.cadrefile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.init.HisModelSingleEntityInitOpServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.init.bo.CadreFileInitBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.exception.CertVerifyException;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 干部档案初始化导入插件
 */
public class CadreFileInitDataService extends HisModelSingleEntityInitOpServiceImpl {
    private static final Log LOG = LogFactory.getLog(CadreFileInitDataService.class);

    /**
     * Each helper here is used only through getDyObj, to make an empty object of its entity that
     * carries just an id; these stubs fill the reference fields of a BO and then of the new cadre
     * file.
     */
    private static final HRBaseServiceHelper REPOSITORY_ADMINORG = HRBaseServiceHelper.create("haos_adminorghr");
    private static final HRBaseServiceHelper REPOSITORY_POSITION = HRBaseServiceHelper.create("hbpm_positionhr");
    private static final HRBaseServiceHelper REPOSITORY_STD_POSITION = HRBaseServiceHelper.create("hbpm_stposition");
    private static final HRBaseServiceHelper REPOSITORY_JOB = HRBaseServiceHelper.create("hbjm_jobhr");
    private static final HRBaseServiceHelper REPOSITORY_LABORRELTYPE = HRBaseServiceHelper.create("hbss_laborreltype");
    private static final HRBaseServiceHelper REPOSITORY_LABORRELSTATUS = HRBaseServiceHelper.create("hbss_laborrelstatus");
    private static final HRBaseServiceHelper REPOSITORY_CATEGORY = HRBaseServiceHelper.create("hbss_cadrecategory");
    private static final HRBaseServiceHelper REPOSITORY_DEPEMP = HRBaseServiceHelper.create("hrpi_depemp");

    /**
     * Services are fetched from the factory once per instance; the two static ones below are
     * shared by every instance.
     */
    private final CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
    private final CadreFileApplicationService cadreFileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);
    private final AppRemApplicationService appRemApplicationService = ServiceFactory.getService(AppRemApplicationService.class);
    private final EmpCadreDomainService empCadreDomainService = ServiceFactory.getService(EmpCadreDomainService.class);
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);

    /**
     * Stays null until the first generateBO call, which stores the list it builds here and returns
     * that same list; later calls return filtered copies, so removals done on those copies in
     * businessSave leave this list as it is.
     */
    private List<CadreFileInitBO> cadreFileInitBOList = null;

    /**
     * 初始化成功后按批次生成任免审批表，并对干部档案排序
     */
    @Override
    public void changeSuccessStatus() {
        // The parent's status change runs first; the batch number used below comes from the same
        // init input.
        super.changeSuccessStatus();
        Long batchNumber = getInitInParam().getBatchNumber();
        LOG.info("CadreFileInitDataService.changeSuccessStatus batchNumber:{}", batchNumber);
        // A failure while building the approval forms is only logged, so the success status stays
        // and the sort below still runs.
        try {
            APP_EDI_FORM_DOMAIN_SERVICE.initCreateAppEdiForm(batchNumber);
        } catch (Exception exception) {
            LOG.error("干部档案批量生成任免审批表异常", exception);
        }
        cadreFileApplicationService.sortCadreFile();
    }

    /**
     * 校验
     */
    public void validate() {

        // 业务规则校验
        businessValidate();
    }

    /**
     * 业务规则校验
     */
    private void businessValidate() {

        // The data list holds every row of the batch, including rows that already carry a message,
        // so the licence check below counts all of them.
        Map<String, Object> infoWithMap = getInfoWithMap();
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) infoWithMap.get("data");
        int initNumber = dataList.size();
        // Asks the licence service whether the whole batch fits; with 40 rows it is asked for 40.
        // An unsuccessful answer puts its message on every row and ends validation; a null answer
        // is treated as a pass.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile", initNumber);
        LOG.info("CadreFileInitDataService.verifyCertCount param:{}, result:{}", initNumber, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            for (Map<String, Object> data : dataList) {
                Long midTableID = (Long) data.get("id");
                getInitOutParam().addErrorMsg(midTableID, certResDTO.getMessage());
            }
            return;
        }

        // generateBO caches its result on the instance; save later gets the same rows less those
        // that have a message by then.
        List<CadreFileInitBO> cadreFileInitList = generateBO();
        // Loads the current-version appointment and removal records with business status 1 for
        // every employee found, fetching only their employee and empposrel fields.
        DynamicObject[] appRemRelDOArr = queryAppRemRelDOArrByInitBO(cadreFileInitList);
        HRBaseServiceHelper cadreFileHelp = HRBaseServiceHelper.create("soebs_cadrefile");
        // The empposrel ids from those records load the position relations, which are then keyed
        // by employee id; employee_id is held as a string in the flattened map, hence the parse,
        // and when one employee has two relations the first one loaded wins.
        List<Long> empPosOrgRelIds = Arrays.stream(appRemRelDOArr).map(obj -> obj.getLong("empposrel")).collect(Collectors.toList());
        List<Map<String, Object>> empPosOrgRelObjs = queryEmpPosOrgRelList(empPosOrgRelIds);
        Map<Long, Map<String, Object>> employeeEmpPosOrgRelMap = empPosOrgRelObjs.stream().collect(
                Collectors.toMap(obj -> Long.parseLong(String.valueOf(obj.get("employee_id"))), Function.identity(), (k1, k2) -> k1));

        // Each check that fails records one message and skips the remaining checks, so a row gets
        // at most one message from this loop.
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            Long key = cadreFileInitBO.getMidTableId();
            DynamicObject personDO = cadreFileInitBO.getPersonDO();
            DynamicObject employeeDO = cadreFileInitBO.getEmployeeDO();

            // 人员存在校验
            if (HRObjectUtils.isEmpty(personDO) || HRObjectUtils.isEmpty(employeeDO)) {
                // Person and employee are both set only when generateBO found an employee whose
                // person number matches the row, so either one missing means no match.
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在。", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                continue;
            }

            // 已导入校验
            Object pid = personDO.get("personindexid");

            // One query per row against existing cadre files by person index id; any existing
            // file, whatever its status, rejects the row.
            QFilter person = new QFilter("person.personindexid", "=", pid);
            DynamicObject[] query = cadreFileHelp.query(person.toArray());
            if (!ArrayUtils.isEmpty(query)) {
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("导入失败，干部档案已存在。", "CadreFileInitDataService_3",
                        "sihc-soebs-business", new Object[0]));
                continue;
            }

            // The row needs at least one of the active current appointment records loaded above
            // for its employee.
            if (Arrays.stream(appRemRelDOArr).noneMatch(appRemRelDO -> appRemRelDO.getLong("employee") == employeeDO.getLong("id"))) {
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("找不到任免经历。", "CadreFileInitDataService_27", "sihc-soebs-business", new Object[0]));
                continue;
            }

            // A row passes this last check only if its employee has a loaded position relation
            // whose business status is neither null nor "2"; a missing relation and status "2"
            // both give the same message.
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            Map<String, Object> empPosOrgRelObj = employeeEmpPosOrgRelMap.get(employeeId);
            if (!CollectionUtils.isEmpty(empPosOrgRelObj)) {
                Object businessStatus = empPosOrgRelObj.get("businessstatus");
                if (businessStatus == null || HRStringUtils.equals(String.valueOf(businessStatus), "2")) {
                    recordFailEmpposOrgValidate(key);
                }
            } else {
                recordFailEmpposOrgValidate(key);
            }
        }
    }

    /**
     * Rows without an employee are skipped here; they have already failed, or will fail, the
     * person check.
     */
    private DynamicObject[] queryAppRemRelDOArrByInitBO(List<CadreFileInitBO> cadreFileInitList) {
        List<Long> employeeIdList = cadreFileInitList.stream()
                .map(CadreFileInitBO::getEmployeeDO)
                .filter(Objects::nonNull)
                .map(employee -> employee.getLong("id"))
                .collect(Collectors.toList());
        return queryAppRemRelDOArr(employeeIdList);
    }

    /**
     * Loads only the employee and empposrel fields, under three filters: employee in the list,
     * business status "1" and current version '1'.
     */
    private DynamicObject[] queryAppRemRelDOArr(List<Long> employeeIdList) {
        return HRBaseServiceHelper.create("hrpi_appointremoverel")
                .queryOriginalArray("employee,empposrel", new QFilter[]{
                        new QFilter("employee", "in", employeeIdList),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", '1')});
    }

    /**
     * Validation runs again here. generateBO then returns the cached rows minus every row that has
     * a message by now, including the messages just added; when none are left, nothing is written.
     */
    public void save() {

        // 校验
        businessValidate();

        // 业务规则保存
        List<CadreFileInitBO> cadreFileInitList = generateBO();
        if (CollectionUtils.isEmpty(cadreFileInitList)) {
            return;
        }
        businessSave(cadreFileInitList);
    }

    /**
     * Every write for the batch happens inside one transaction handle, which the
     * try-with-resources closes once the steps below finish or fail.
     */
    public void businessSave(List<CadreFileInitBO> cadreFileInitList) throws CertVerifyException {
        try (TXHandle cadreFileHandle = TX.required("saveCadreFileObjs")) {
            try {
                // Runs before assembleEmpPosOrgRelByEmployee, which reads the employees' cadre
                // records through empCadreDomainService.
                saveEmpCadreObjs(cadreFileInitList);
                // 组装任职信息后按组织-干部分类匹配管理权组织
                assembleEmpPosOrgRelByEmployee(cadreFileInitList);
                // Must follow assembly: ManageOrgParam reads the admin org and cadre category set
                // there, along with the job level and grade set by generateBO. Both steps remove
                // failing rows from the list.
                matchAndValidateManageOrg(cadreFileInitList);
                // Both id lists are taken after those removals, so the licence count and the later
                // updates cover only the rows that are still in the list.
                List<Long> pidList = cadreFileInitList.stream().map(obj -> obj.getPersonDO().getLong("personindexid")).collect(Collectors.toList());
                List<Long> personIdList = cadreFileInitList.stream().map(obj -> obj.getPersonDO().getLong("id")).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(pidList)) {
                    // Uses up licence count for these person index ids; an unsuccessful answer is
                    // thrown as CertVerifyException and handled in the catch below.
                    CertResDTO<String> certResDTO = CERT_SERVICE.updateUsedCertCount("358CTM781OMD", "soebs_cadrefile", pidList);
                    LOG.info("CadreFileInitDataService.occupancyCertCount param:{},result:{}", pidList, certResDTO);
                    if (certResDTO != null && !certResDTO.getSuccess()) {
                        throw new CertVerifyException(certResDTO);
                    }
                }

                // Files are created first, and only then are the single fields updated by person
                // id.
                saveCadreFileObjs(cadreFileInitList);
                cadreFileDomainService.updateCadreAloneField(personIdList);
            } catch (Exception e) {
                // A certificate failure is turned into one error per row of the list handed in and
                // is not rethrown. Any other exception is rethrown after the rollback is marked.
                cadreFileHandle.markRollback();
                LOG.error("CadreFileInitDataService.businessSave error: ", e);
                // Rows already removed by the two assembly steps keep the messages those steps
                // gave them and get no licence message.
                if (e instanceof CertVerifyException) {
                    CertResDTO verifyResult = ((CertVerifyException) e).getVerifyResult();
                    for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
                        getInitOutParam().addErrorMsg(cadreFileInitBO.getMidTableId(), verifyResult.getMessage());
                    }
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Matches a management organization for each row by admin org, cadre category, job level and
     * grade. Rows without a match get an error and are removed from the list.
     */
    private void matchAndValidateManageOrg(List<CadreFileInitBO> cadreFileInitList) {
        // Builds one param per row; its equality covers admin org, category, level and grade, so a
        // later param built from the same BO finds the same map entry.
        List<ManageOrgParam> manageOrgParams = cadreFileInitList.stream()
                .map(ManageOrgParam::new)
                .collect(Collectors.toList());
        // Rows are grouped by admin org, cadre category, job level and grade, and the rows in a
        // group share the result of one lookup.
        ManageOrgParam.makeUpManageOrgId(manageOrgParams);
        // A missing manageOrgId becomes 0 because Collectors.toMap rejects null values. Equal
        // params already hold the same id, so keeping the first one loses nothing.
        Map<ManageOrgParam, Long> manageOrgMap = manageOrgParams.stream()
                .collect(Collectors.toMap(
                        param -> param,
                        param -> param.manageOrgId == null ? 0L : param.manageOrgId,
                        (k1, k2) -> k1));
        // Failing ids are collected and removed only after the loop, so the list is not changed
        // while it is being iterated.
        Set<Long> errorMidTableIds = Sets.newHashSetWithExpectedSize(cadreFileInitList.size());
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            Long manageOrgId = manageOrgMap.get(new ManageOrgParam(cadreFileInitBO));
            // 0 stands both for a group that got no match and for one that was never looked up.
            if (manageOrgId == null || manageOrgId == 0L) {
                Long midTableId = cadreFileInitBO.getMidTableId();
                getInitOutParam().addErrorMsg(midTableId, ResManager.loadKDString("找不到干部管理权组织。",
                        "CadreFileInitDataService_0", "sihc-soebs-business", new Object[0]));
                errorMidTableIds.add(midTableId);
                continue;
            }
            // A matched row gets an empty success message, and its management org is stored as an
            // admin-org stub that holds the matched id.
            getInitOutParam().addSuccessMsg(cadreFileInitBO.getMidTableId(), "", "");
            cadreFileInitBO.setManageOrgDO(getDyObj(REPOSITORY_ADMINORG, manageOrgId));
        }
        cadreFileInitList.removeIf(obj -> errorMidTableIds.contains(obj.getMidTableId()));
    }

    /**
     * 根据员工组装干部分类、任职组织、岗位职位，以及任职经历中的用工关系类型、用工关系状态和组织
     *
     * @param cadreFileInitList list
     */
    public void assembleEmpPosOrgRelByEmployee(List<CadreFileInitBO> cadreFileInitList) {

        // 干部数据
        List<Long> employeeIds = cadreFileInitList.stream().map(obj -> obj.getEmployeeDO().getLong("id")).collect(Collectors.toList());
        // When called from save, every row here has an employee, because rows without one got a
        // message in businessValidate and were filtered out by generateBO.
        LOG.info("CadreFileInitDataService.assembleEmpPosOrgRelByEmployee employeeIds: {}", employeeIds);

        // 最新的干部任免信息
        DynamicObject[] empCadreDOArr = empCadreDomainService.queryEmpCadreEmpPosOrgIdByEmployeeIds(employeeIds);

        // 干部对应的任免经历
        DynamicObject[] appRemRelDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel").loadDynamicObjectArray(Arrays.stream(empCadreDOArr).
                map(dy -> dy.getLong("appremoverel.id")).toArray());
        // For each row, takes the first cadre record of its employee, then the appointment record
        // it points to, and copies category, company, admin org, position, job and standard
        // position as id stubs; a row with no match keeps these null.
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");

            Arrays.stream(empCadreDOArr).filter(dy -> employeeId == dy.getLong("employee.id")).
                    findFirst().ifPresent(dynamicObject -> {
                        long appRemRelId = dynamicObject.getLong("appremoverel.id");
                        Arrays.stream(appRemRelDOArr).filter(dy -> dy.getLong("id") == appRemRelId).
                                findFirst().ifPresent(appRemRelDO -> {
                                    // The category id is read as a long; the other ids are passed
                                    // on as the raw stored values.
                                    cadreFileInitBO.setCadreTypeDO(getDyObj(REPOSITORY_CATEGORY, appRemRelDO.getLong("cadrecat.id")));
                                    cadreFileInitBO.setCompanyDO(getDyObj(REPOSITORY_ADMINORG, appRemRelDO.get("company.id")));
                                    cadreFileInitBO.setAdminOrgDO(getDyObj(REPOSITORY_ADMINORG, appRemRelDO.get("adminorgvid.id")));
                                    cadreFileInitBO.setPositionDO(getDyObj(REPOSITORY_POSITION, appRemRelDO.get("positionvid.id")));
                                    cadreFileInitBO.setJobDO(getDyObj(REPOSITORY_JOB, appRemRelDO.get("jobvid.id")));
                                    cadreFileInitBO.setStdPositionDO(getDyObj(REPOSITORY_STD_POSITION, appRemRelDO.get("stdpositionvid.id")));
                                });
                    });
        }

        // 查询任职经历
        List<Long> empPosOrgRelIds = Arrays.stream(empCadreDOArr).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // The id of each cadre record returned above is used as a position relation id, and the
        // relations are loaded through the same flattening as in validation.
        List<Map<String, Object>> empPosOrgRelObjs = queryEmpPosOrgRelList(empPosOrgRelIds);
        Map<Long, Map<String, Object>> employeeEmpPosOrgRelMap = empPosOrgRelObjs.stream().collect(
                Collectors.toMap(obj -> Long.parseLong(String.valueOf(obj.get("employee_id"))), Function.identity(), (k1, k2) -> k1));

        // 校验任职经历，并设置用工关系类型、用工关系状态
        Set<Long> errorMidTableIds = Sets.newHashSetWithExpectedSize(cadreFileInitList.size());
        // Repeats the relation check from validation, but here a failing row is also marked for
        // removal. A passing row gets labour relation type, labour relation status and
        // department-employee stubs, read from the flattened map under laborreltype_id,
        // laborrelstatus_id and depemp_id.
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            Map<String, Object> empPosOrgRelObj = employeeEmpPosOrgRelMap.get(employeeId);
            Long midTableId = cadreFileInitBO.getMidTableId();
            if (!CollectionUtils.isEmpty(empPosOrgRelObj)) {
                Object businessStatus = empPosOrgRelObj.get("businessstatus");
                if (businessStatus == null || HRStringUtils.equals(String.valueOf(businessStatus), "2")) {
                    errorMidTableIds.add(midTableId);
                    recordFailEmpposOrgValidate(midTableId);
                    continue;
                }
                cadreFileInitBO.setLaborrelTypeDO(getDyObj(REPOSITORY_LABORRELTYPE, empPosOrgRelObj.get("laborreltype_id")));
                cadreFileInitBO.setLaborrelStatusDO(getDyObj(REPOSITORY_LABORRELSTATUS, empPosOrgRelObj.get("laborrelstatus_id")));
                cadreFileInitBO.setDepempDO(getDyObj(REPOSITORY_DEPEMP, empPosOrgRelObj.get("depemp_id")));
            } else {
                errorMidTableIds.add(midTableId);
                recordFailEmpposOrgValidate(midTableId);
                LOG.info("CadreFileInitDataService.assembleEmpPosOrgRelByEmployee employeeId: {}, empPosOrgRelObj is null", employeeId);
            }
        }

        // 根据任职经历从人员转管理获取组织
        List<Long> depEmpIdList = cadreFileInitList.stream()
                .map(CadreFileInitBO::getDepempDO)
                .filter(Objects::nonNull)
                .map(depempDO -> depempDO.getLong("id"))
                .collect(Collectors.toList());
        // Only rows with a department-employee stub are looked up. Each row takes the org of the
        // first returned file whose depemp.id equals its own; rows still in the list without a
        // stub compare against 0.
        if (!CollectionUtils.isEmpty(depEmpIdList)) {
            DynamicObject[] erManFileDOArr = ServiceFactory.getService(SihcIHSPMService.class).getErmanFileByDepEmpId(depEmpIdList);// 人员转管理
            LOG.info("CadreFileInitDataService.getErmanFileByDepEmpId param:{},result:{}", depEmpIdList, Arrays.stream(erManFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            for (CadreFileInitBO initBO : cadreFileInitList) {
                long depEmpId = initBO.getDepempDO() == null ? 0L : initBO.getDepempDO().getLong("id");
                Arrays.stream(erManFileDOArr).filter(erManFileDO -> depEmpId == erManFileDO.getLong("depemp.id")).findFirst().
                        ifPresent(erManFileDO -> initBO.setOrgDO(erManFileDO.getDynamicObject("org")));
            }
        }

        // Failing rows are removed only now, after the org lookup.
        cadreFileInitList.removeIf(obj -> errorMidTableIds.contains(obj.getMidTableId()));
    }

    /**
     * Shared by businessValidate and assembleEmpPosOrgRelByEmployee, so a missing relation and a
     * relation with status "2" report the same text.
     */
    private void recordFailEmpposOrgValidate(Long midTableId) {
        getInitOutParam().addErrorMsg(midTableId,
                ResManager.loadKDString("导入失败，最高干部身份关联的任职经历不存在。",
                        "CadreFileInitDataService_28", "sihc-soebs-business", new Object[0]));
    }

    /**
     * 保存干部档案
     */
    private void saveCadreFileObjs(List<CadreFileInitBO> cadreFileInitList) {

        // Rows may all have been removed by the earlier steps, so an empty list just logs and
        // returns.
        if (CollectionUtils.isEmpty(cadreFileInitList)) {
            LOG.info("CadreFileInitDataService.saveCadreFileObjs cadreFileInitList empty");
            return;
        }

        //生成干部档案
        List<DynamicObject> cadreFileList = generateCadreFileSetBizFields(cadreFileInitList);
        //设置初始化参数
        setInitParam(cadreFileList);
        //设置系统字段
        setSysFields(cadreFileList);

        // Receives the objects after business fields, init parameters and system fields have all
        // been set, in that order.
        cadreFileDomainService.createCadreFileInit(cadreFileList);
    }

    /**
     * One service call per row, passing that row's employee id and person id.
     */
    private void saveEmpCadreObjs(List<CadreFileInitBO> empCadreInitList) {
        for (CadreFileInitBO cadreFileInitBO : empCadreInitList) {
            long personId = cadreFileInitBO.getPersonDO().getLong("id");
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            appRemApplicationService.updateEmployeeLatestCadre(employeeId,personId);
        }
    }

    /**
     * 设置干部档案其他业务字段
     *
     * @param cadreFileInitList 初始化数据
     * @return 干部档案
     */
    private List<DynamicObject> generateCadreFileSetBizFields(List<CadreFileInitBO> cadreFileInitList) {
        // Builds one new empty cadre file per BO, in list order, and copies the stubs and loaded
        // objects set on the BO into it.
        HRBaseServiceHelper cadreFileHelp = HRBaseServiceHelper.create("soebs_cadrefile");
        List<DynamicObject> cadreFileList = Lists.newArrayListWithCapacity(cadreFileInitList.size());
        for (CadreFileInitBO cadreFileInit : cadreFileInitList) {
            DynamicObject cadreFile = cadreFileHelp.generateEmptyDynamicObject();
            // 干部档案根据bo设置业务字段
            cadreFile.set("person", cadreFileInit.getPersonDO());
            // Name and number are copied from the person only when a person is present.
            if (cadreFileInit.getPersonDO() != null) {
                cadreFile.set("name", cadreFileInit.getPersonDO().get("name"));
                cadreFile.set("number", cadreFileInit.getPersonDO().get("number"));
            }
            cadreFile.set("depemp", cadreFileInit.getDepempDO());
            cadreFile.set("employee", cadreFileInit.getEmployeeDO());
            cadreFile.set("company", cadreFileInit.getCompanyDO());
            cadreFile.set("adminorg", cadreFileInit.getAdminOrgDO());
            cadreFile.set("position", cadreFileInit.getPositionDO());
            cadreFile.set("stdposition", cadreFileInit.getStdPositionDO()); // 标准岗位
            cadreFile.set("job", cadreFileInit.getJobDO());
            cadreFile.set("manageorg", cadreFileInit.getManageOrgDO());
            cadreFile.set("org", cadreFileInit.getOrgDO());
            cadreFile.set("cadrecategory", cadreFileInit.getCadreTypeDO());
            // The row's valid date is capped at today by getValidDate before it is stored.
            Date validDate = getValidDate(cadreFileInit.getValidDate());
            cadreFile.set("laborrelstatus", cadreFileInit.getLaborrelStatusDO());
            cadreFile.set("emprelationtype", cadreFileInit.getLaborrelTypeDO());
            cadreFile.set("validdate", validDate);
            // Every new file gets the same fixed minimum date as bsed, with business status "1"
            // and cadre status "1".
            Date sysMinDate = HRDateTimeUtils.localDate2Date(LocalDate.of(1900, 1, 1));
            cadreFile.set("bsed", sysMinDate);
            cadreFile.set("businessstatus", "1");
            cadreFile.set("cadrestatus", "1");
            cadreFileList.add(cadreFile);
        }
        return cadreFileList;
    }

    /**
     * 生效日期晚于当前日期时取当前日期
     */
    private Date getValidDate(Date excelDate) {
        // A valid date later than now becomes the current date, while a past date is kept; so a
        // date in next month is stored as today and one from last year stays as it is.
        Date nowDate = HRDateTimeUtils.getNowDate();
        if (excelDate.after(nowDate)) {
            return nowDate;
        }
        return excelDate;
    }

    /**
     * 设置初始化相关参数
     *
     * @param cadreFileList cadreFileList
     */

    private void setInitParam(List<DynamicObject> cadreFileList) {
        // Every file in this save gets init source "1", the batch number of the current init input
        // and init status "0".
        InitInParam initInParam = getInitInParam();
        for (DynamicObject cadreFile : cadreFileList) {
            cadreFile.set("initdatasource", "1");
            cadreFile.set("initbatch", initInParam.getBatchNumber());
            cadreFile.set("initstatus", "0");
        }
    }


    /**
     * 设置系统相关功能字段
     *
     * @param cadreFileList cadreFileList
     */
    private void setSysFields(List<DynamicObject> cadreFileList) {
        // One user id and one timestamp are read once, so creator and modifier, and create and
        // modify time, are equal across the whole save.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject cadreFile : cadreFileList) {
            cadreFile.set("creator", currUserId);
            cadreFile.set("createtime", now);
            cadreFile.set("modifier", currUserId);
            cadreFile.set("modifytime", now);
        }
    }

    /**
     * The first call builds one BO per row that has no message, queries employees, matches them
     * and adds job data; the result is then cached on the instance.
     */
    private List<CadreFileInitBO> generateBO() {
        // Once built, the list is reused without the rows that have got a message since.
        if (this.cadreFileInitBOList != null) {
            return this.cadreFileInitBOList.stream().filter(bo -> !getInitOutParam().getData().containsKey(bo.getMidTableId()))
                    .collect(Collectors.toList());
        }

        // 获取当前导入批次的数据
        List<Map<String, Object>> data = getSuccessData();
        // Person numbers are taken from the remaining rows only, and go into a single employee
        // query.
        List<String> numberList = data.stream().map(map -> String.valueOf(map.get("number"))).collect(Collectors.toList());

        // 查询员工
        DynamicObject[] employeeDOArr = HRBaseServiceHelper.create("hrpi_employee").query("person,startdate",
                new QFilter[]{new QFilter("person.number", "in", numberList), FilterUtils.CUR_VER_FILTER,
                        new QFilter("enddate", "=", HRDateTimeUtils.getSysMaxDate())});

        // The employee query loads person and start date for current-version employees whose end
        // date equals the system max date and whose person number is in the list.
        List<CadreFileInitBO> cadreFileInitBOList = new ArrayList<>(data.size());
        // A BO is added for every row, even one with no matching employee, so that validation can
        // report the missing person.
        for (Map<String, Object> excelData : data) {
            CadreFileInitBO cadreFileInitBO = new CadreFileInitBO();
            cadreFileInitBOList.add(cadreFileInitBO);
            cadreFileInitBO.setMidTableId((Long) excelData.get("id"));
            String personNumber = String.valueOf(excelData.get("number"));
            cadreFileInitBO.setNumber(personNumber);

            // 用person的number过滤员工数据，取开始日期最晚的一条
            Arrays.stream(employeeDOArr).filter(dy -> HRStringUtils.equals(dy.getString(PropUtils.getKeyDot("person", "number")),
                            personNumber)).
                    max(Comparator.comparing(dy -> dy.getDate("startdate"))).ifPresent(dy -> {
                        // Among employees with the row's person number, the one with the latest
                        // start date wins; if two match, with starts one year and two years ago,
                        // the one that started a year ago is chosen.
                        cadreFileInitBO.setPersonDO(dy.getDynamicObject("person"));
                        cadreFileInitBO.setEmployeeDO(dy);
                        cadreFileInitBO.setWorkStartDate(dy.getDate("startdate"));
                    });

            // A valid date that cannot be parsed aborts the whole build with a RuntimeException
            // instead of giving a message for that row.
            try {
                cadreFileInitBO.setValidDate(HRDateTimeUtils.parseDate(String.valueOf(excelData.get("validdate"))));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        //任职岗位序列与任职岗位级别（员工任职经历）
        List<Object> employeeIdList = cadreFileInitBOList.stream().map(CadreFileInitBO::getEmployeeDO).
                filter(Objects::nonNull).map(dy -> dy.get("id")).collect(Collectors.toList());
        // Job level and grade are read from the employees' job relations; each BO takes the first
        // relation loaded for its employee.
        DynamicObject[] empJobRelDOArr = SihcIHRPIPersonService.getEmpjobrelByEmployeeIds(employeeIdList, "employee,joblevel,jobgrade");
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitBOList) {
            DynamicObject employeeDO = cadreFileInitBO.getEmployeeDO();
            if (employeeDO != null) {
                long employeeId = employeeDO.getLong("id");
                Arrays.stream(empJobRelDOArr).filter(rel -> rel.getLong("employee.id") == employeeId).findFirst().
                        ifPresent(relDO -> {
                            cadreFileInitBO.setJobGradeDO(relDO.getDynamicObject("jobgrade"));
                            cadreFileInitBO.setJobLevelDO(relDO.getDynamicObject("joblevel"));
                        });
            }
        }
        // The list is cached only after the job data is filled, so later calls reuse complete BOs.
        this.cadreFileInitBOList = cadreFileInitBOList;
        LOG.info("CadreFileInitDataService.generateBO result:{}", cadreFileInitBOList);
        return cadreFileInitBOList;
    }

    /**
     * 根据管理权参数查询管理权组织
     */
    private static class ManageOrgParam {
        /**
         * equals and hashCode use adminOrgId, cadreTypeId, jobLevelId and jobGradeId. manageOrgId
         * does not affect grouping.
         */
        private final Long adminOrgId;
        private final Long cadreTypeId;
        /**
         * Not final because only the BO constructor sets level and grade; the two-argument
         * constructor leaves them null.
         */
        private Long jobLevelId;
        private Long jobGradeId;
        /**
         * Filled by makeUpManageOrgId; null means this param's group got no lookup.
         */
        private Long manageOrgId;

        /**
         * Null-safe equality over the four ids; two rows that both lack, say, a job level compare
         * equal on that part, because both hold 0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ManageOrgParam)) return false;
            ManageOrgParam that = (ManageOrgParam) o;
            return com.google.common.base.Objects.equal(adminOrgId, that.adminOrgId) && com.google.common.base.Objects.equal(cadreTypeId, that.cadreTypeId)
                    && com.google.common.base.Objects.equal(jobLevelId, that.jobLevelId) && com.google.common.base.Objects.equal(jobGradeId, that.jobGradeId);
        }

        @Override
        public int hashCode() {
            // Hashes the same four ids that equals compares, so grouping and map lookups agree.
            return com.google.common.base.Objects.hashCode(adminOrgId, cadreTypeId, jobLevelId, jobGradeId);
        }

        /**
         * Keeps null for a missing admin org or category and leaves job level and grade null.
         */
        public ManageOrgParam(DynamicObject adminOrg, DynamicObject cadreType) {
            this.adminOrgId = adminOrg == null ? null : adminOrg.getLong("id");
            this.cadreTypeId = cadreType == null ? null : cadreType.getLong("id");
        }

        /**
         * Missing parts become 0 instead of null, so every part of a param built here is set, and
         * rows missing the same parts fall into one group.
         */
        public ManageOrgParam(CadreFileInitBO cadreFileInitBO) {
            this.adminOrgId = cadreFileInitBO.getAdminOrgDO() == null ? 0L : cadreFileInitBO.getAdminOrgDO().getLong("id");
            this.cadreTypeId = cadreFileInitBO.getCadreTypeDO() == null ? 0L : cadreFileInitBO.getCadreTypeDO().getLong("id");
            this.jobLevelId = cadreFileInitBO.getJobLevelDO() == null ? 0L : cadreFileInitBO.getJobLevelDO().getLong("id");
            this.jobGradeId = cadreFileInitBO.getJobGradeDO() == null ? 0L : cadreFileInitBO.getJobGradeDO().getLong("id");
        }

        @Override
        public String toString() {
            // The text shows admin org, category and management org ids only.
            return "ManageOrgParam{" +
                    "adminOrgId=" + adminOrgId +
                    ", cadreTypeId=" + cadreTypeId +
                    ", manageOrgId=" + manageOrgId +
                    '}';
        }

        /**
         * Grouping uses the param itself as the key, so there is one ManageOrgService call per
         * distinct combination; 6 rows that share 2 combinations lead to 2 calls.
         */
        public static void makeUpManageOrgId(List<ManageOrgParam> manageOrgParams) {
            Map<ManageOrgParam, List<ManageOrgParam>> groupBy = manageOrgParams.stream()
                    .collect(Collectors.groupingBy(param -> param));
            groupBy.forEach((key, value) -> {
                // A group with a null admin org or category id gets no call, and its members keep
                // a null manageOrgId.
                if (key.adminOrgId == null || key.cadreTypeId == null) {
                    return;
                }
                Long manageOrgId = ServiceFactory.getService(ManageOrgService.class).matchManageOrg(
                        key.adminOrgId, key.cadreTypeId,key.jobLevelId, key.jobGradeId);
                LOG.info("CadreFileInitDataService.makeUpManageOrgId adminOrgId:{},cadreTypeId:{},jobLevel:{},jobGrade:{},manageOrgId:{}", key.adminOrgId, key.cadreTypeId,key.jobLevelId, key.jobGradeId, manageOrgId);
                // Every member of a group gets the same matched id, which may be null if the
                // service returns none.
                for (ManageOrgParam manageOrgParam : value) {
                    manageOrgParam.manageOrgId = manageOrgId;
                }
            });
        }
    }

    /**
     * Returns the batch rows whose mid-table id has no message in the init output yet, keeping
     * their order.
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
        data = data.stream().filter(info -> {
            // Each row's id must be a non-null Long, since it is cast and unboxed here.
            long id = (Long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    /**
     * Returns an unloaded object of the helper's entity with only its id set; the id is taken as
     * Object, so both long values and raw stored ids can be passed.
     */
    private DynamicObject getDyObj(HRBaseServiceHelper repository, Object id) {
        DynamicObject dynamicObject = repository.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * Loads position relations by id and turns each one into a flat map. The result follows the
     * order of the loaded array and is empty when nothing loads.
     */
    private List<Map<String, Object>> queryEmpPosOrgRelList(List<Long> empPosOrgRelIdList) {
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("hrpi_empposorgrel").loadDynamicObjectArray(empPosOrgRelIdList.toArray());
        List<Map<String, Object>> resultList = new ArrayList<>(empPosOrgRelIdList.size());
        if (!HRArrayUtils.isEmpty(dynamicObjects)) {
            // 从缓存查询启用的用工关系状态及其类别、阶段
            QFilter statusQf = new QFilter("enable", "=", "1");
            Map<Object, DynamicObject> laborRelStatusMap = BusinessDataServiceHelper.loadFromCache(
                    "hbss_laborrelstatus", "labrelstatuscls,labrelstatusprd", new QFilter[]{statusQf});
            // The property list is taken from the first loaded object and applied to all of them,
            // since they come from one entity.
            IDataEntityType dataEntityType = dynamicObjects[0].getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (DynamicObject empInfo : dynamicObjects) {
                Map<String, Object> map = new HashMap<>(properties.size());
                for (IDataEntityProperty property : properties) {
                    // Employee and person properties are skipped here because the needed values
                    // are written explicitly after the loop.
                    if (property.getName().startsWith("employee") || property.getName().startsWith("person")) {
                        continue;
                    }
                    Object propObj = empInfo.get(property);
                    Object mapValue = propObj instanceof ILocaleString ? ((ILocaleString) propObj).getLocaleValue() : propObj;
                    //需要将基础数据平铺
                    if (propObj instanceof DynamicObject) {
                        DynamicTransformUtil.setBaseData(property.getName(), empInfo.getDynamicObject(property.getName()), map);
                        continue;
                    }
                    map.put(property.getName(), mapValue);
                }
                // Person and employee ids are stored as strings, which is why callers parse
                // employee_id back into a long.
                map.put("person_id", empInfo.getString("person.id"));
                map.put("employee_id", empInfo.getString("employee.id"));
                map.put("number", empInfo.getString("person.number"));
                map.put("name", empInfo.getString("person.name"));
                map.put("isprimary", empInfo.getBoolean("isprimary"));
                // 岗位类型和岗位状态
                DynamicTransformUtil.setBaseData("postype", empInfo.getDynamicObject("postype"), map);
                DynamicTransformUtil.setBaseData("posstatus", empInfo.getDynamicObject("posstatus"), map);
                // 用工关系状态、类别和企业
                DynamicTransformUtil.setBaseData("laborrelstatus", empInfo.getDynamicObject("employee.laborrelstatus"), map);
                DynamicTransformUtil.setBaseData("laborreltype", empInfo.getDynamicObject("employee.laborreltype"), map);
                DynamicTransformUtil.setBaseData("enterprise", empInfo.getDynamicObject("employee.enterprise"), map);
                // A labour relation status that is not enabled is absent from the cached map, so
                // its period and class are not added.
                DynamicObject labStatusDy = laborRelStatusMap.get(empInfo.getDynamicObject("employee.laborrelstatus").getLong("id"));
                if (null != labStatusDy) {
                    DynamicTransformUtil.setBaseData("labrelstatusprd", labStatusDy.getDynamicObject("labrelstatusprd"), map);
                    DynamicTransformUtil.setBaseData("labrelstatuscls", labStatusDy.getDynamicObject("labrelstatuscls"), map);
                }
                map.put("startdate", empInfo.getDate("startdate"));
                map.put("sysenddate", empInfo.getDate("sysenddate"));

                resultList.add(map);
            }
        }
        return resultList;
    }
}
