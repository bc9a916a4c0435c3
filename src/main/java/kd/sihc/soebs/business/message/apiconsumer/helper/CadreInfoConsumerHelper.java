/*
 * Gathers the person, employment, position and appointment data that cadre-file and cadre to-do
 * processing needs, mostly through remote HR service calls and the cadre query service, and turns
 * that data into parameter maps for the domain services. A typical path starts from an id map or a
 * position-org relation map and builds a CadreInfoPreDTO. The DTO then goes through
 * getCadreFileParam, getCadreFileParamBatch or getCadreTodoParam into a field map, which is handed
 * to a create or update call. Creation also sorts the new files and publishes a message listing
 * their person ids. The only shared state is the static service handles resolved when the class
 * loads. Several lookups treat an empcadre record whose business status is "2" as no current cadre
 * and return null or 0, or skip the employee.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.domain.config.CadreInfoParamConfigService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.MQMessageUtil;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.rpc.HRCSRpcConstants;

/**
 * mq消息体人员信息获取工具类，包含从初始化的map到cadreFile，cadreTodo，cadreFile-apppointRemoverel常用信息获取转换工具类。
 */
public class CadreInfoConsumerHelper {
    private static final Log LOG = LogFactory.getLog(CadreInfoConsumerHelper.class);

    /**
     * Service handles are resolved once at class load and shared by the static methods below; the
     * query service supplies the empcadre and cadre-file reads used throughout.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);

    /**
     * The file and to-do services are looked up by implementation class but held through their
     * interfaces; createCadreFile and modifyCadreFile go through the first, create and invalidTodo
     * through the second.
     */
    private static final CadreFileDomainService CADRE_FILE_SERVICE = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    private static final CadreTodoListDomainService CADRE_TODO_SERVICE = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);

    /**
     * Read only by isCadreToDoOrNot, on each call.
     */
    private static final CadreInfoParamConfigService CADRE_TODO_CONFIG_SERVICE = ServiceFactory.getService(CadreInfoParamConfigService.class);

    /**
     * Used only by getManageOrg, to match a manage org from admin org, cadre category, job level
     * and job grade.
     */
    private static final ManageOrgService MANAGE_ORG_SERVICE = ServiceFactory.getService(ManageOrgService.class);

    /**
     * Bound to the hrpi_appointremoverel entity; getAppRemRelByIds loads full appointment records
     * through it.
     */
    private static final HRBaseServiceHelper HRPI_APPOINTREMOVEREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    /**
     * Builds a DTO from an id map in which person_id, depemp_id, employee_id and cmpemp_id must
     * all be present. Each is read with toString, so a missing key throws NullPointerException and
     * nothing is returned. The method then makes three lookups in turn: the position-org relation
     * for the depemp id, the appointment id on the employee's cadre record, and the person's base
     * info for pid and name. No erman file or manage org is set here.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTO(Map<String, Long> perInfo) {
        CadreInfoPreDTO cadInfoDto = new CadreInfoPreDTO();

        Long personId = Long.parseLong(perInfo.get("person_id").toString());
        cadInfoDto.setPersonId(personId);
        Long depempId = Long.parseLong(perInfo.get("depemp_id").toString());
        cadInfoDto.setDepempId(depempId);

        Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
        cadInfoDto.setEmployeeId(employeeId);

        Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
        cadInfoDto.setCmpempId(cmpempId);

        // 根据depempId获取的人员任职信息
        Map<String, Object> empposorgrelInfo = getEmpposorgrelsByDepId(depempId);
        // May be null when the remote lookup failed; the admin org step below checks for that
        // before parsing.
        cadInfoDto.setEmpposorgrelInfo(empposorgrelInfo);

        // Resolves to 0 rather than null when the employee has no cadre record or the record is in
        // status "2", so callers cannot use null to detect that case.
        Long appRemoverelId = getMaxGradeAppRemoverelIdIdByEmployeeId(employeeId);
        cadInfoDto.setAppRemoverelId(appRemoverelId);

        Map<String, Object> personBaseInfo = getPersonBaseInfo(personId);
        // The base-info result must contain personindexid and name; either one missing throws from
        // toString and aborts the build.
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        cadInfoDto.setPersonPid(personindexid);
        cadInfoDto.setPersonName(personBaseInfo.get("name").toString());
        // Admin org is left unset, not zero, when the relation is missing or has no adminorg_id.
        if (empposorgrelInfo != null && empposorgrelInfo.get("adminorg_id") != null) {
            Long admOrgId = Long.parseLong(empposorgrelInfo.get("adminorg_id").toString());
            cadInfoDto.setAdmOrgId(admOrgId);
        }

        return cadInfoDto;
    }

    /**
     * Variant for callers that may lack a depemp or cmpemp id. Those two keys are optional, and
     * their DTO fields stay null when absent, while person_id and employee_id remain required.
     * Unlike getCadrePreInfoDTO, this variant loads no position-org relation, so neither the
     * relation map nor the admin org is set.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTOForCADMApi(Map<String, Long> perInfo) {
        CadreInfoPreDTO cadInfoDto = new CadreInfoPreDTO();

        Long personId = Long.parseLong(perInfo.get("person_id").toString());
        cadInfoDto.setPersonId(personId);
        if (perInfo.get("depemp_id") != null) {
            Long depempId = Long.parseLong(perInfo.get("depemp_id").toString());
            cadInfoDto.setDepempId(depempId);
        }
        Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
        cadInfoDto.setEmployeeId(employeeId);

        // Same 0 convention as in getCadrePreInfoDTO: 0 means the employee has no usable cadre
        // record.
        Long appRemoverelId = getMaxGradeAppRemoverelIdIdByEmployeeId(employeeId);
        cadInfoDto.setAppRemoverelId(appRemoverelId);
        if (perInfo.get("cmpemp_id") != null) {
            Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
            cadInfoDto.setCmpempId(cmpempId);
        }

        Map<String, Object> personBaseInfo = getPersonBaseInfo(personId);
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        cadInfoDto.setPersonPid(personindexid);
        String personName = personBaseInfo.get("name").toString();
        cadInfoDto.setPersonName(personName);

        return cadInfoDto;
    }

    /**
     * Builds a DTO from a position-org relation map, whose keys differ from the id maps above:
     * employee and cmpemp carry no _id suffix. The erman file is loaded by depemp id so that the
     * later parameter builders can read employee, org and person from it. The whole body sits in
     * one try block, so a failure is logged and the DTO is returned filled up to the failing step.
     * For example, with adminorg_id absent every field except the admin org is set, and a null map
     * gives an empty DTO.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTOByEmpp(Map<String, Object> empposorgrelInfo) {
        CadreInfoPreDTO createInfoDto = new CadreInfoPreDTO();
        try {
            Long personId = Long.parseLong(empposorgrelInfo.get("person_id").toString());
            createInfoDto.setPersonId(personId);
            Long depempId = Long.parseLong(empposorgrelInfo.get("depemp_id").toString());
            createInfoDto.setDepempId(depempId);

            Long employeeId = Long.parseLong(empposorgrelInfo.get("employee").toString());
            createInfoDto.setEmployeeId(employeeId);

            Long cmpempId = Long.parseLong(empposorgrelInfo.get("cmpemp").toString());
            createInfoDto.setCmpempId(cmpempId);

            createInfoDto.setEmpposorgrelInfo(empposorgrelInfo);

            // 职员信息
            DynamicObject erManFile = getErmanFileByDepEmpId(depempId);
            createInfoDto.setErManFile(erManFile);

            // Without an erman file, pid and name stay null; getCadreFileParam and
            // getCadreTodoParam then skip their whole body, because they also require the file.
            if (erManFile != null) {
                DynamicObject personDO = erManFile.getDynamicObject("person");
                createInfoDto.setPersonPid(personDO.getLong("personindexid"));
                createInfoDto.setPersonName(personDO.getString("name"));
            }
            Long admOrgId = Long.parseLong(empposorgrelInfo.get("adminorg_id").toString());
            createInfoDto.setAdmOrgId(admOrgId);
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadrePreInfoDTOByEmpp### Exception", exp);
        }
        return createInfoDto;
    }

    /**
     * Calls the remote person-change service and unwraps its response. The outer map holds
     * success, data and errorMsg, and data holds a further data list whose first element is the
     * change record. Returns that first element, or an empty map when the call reports failure or
     * when the list or its first map is empty. The success entry is unboxed to boolean, so the
     * response is expected to carry it.
     */
    public static Map<String, Object> getChgInfoByRecordId(Long recordId) {
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[] {recordId});

        boolean reqResult = (Boolean) res.get("success");
        Map<String, Object> fourDataMap = new HashMap<>(4);
        if (reqResult) {
            Map<String, Object> data = (Map<String, Object>) res.get("data");
            ArrayList<Map<String, Object>> fourData = (ArrayList<Map<String, Object>>) data.get("data");

            if (null == fourData || fourData.isEmpty() || CollectionUtils.isEmpty(fourData.get(0))) {
                return fourDataMap;
            }
            fourDataMap = fourData.get(0);
        } else {
            // On failure only the error message is logged; the caller receives the empty map and
            // cannot tell a failed call from an empty result.
            LOG.info("CadreInfoConsumerHelper-fourData-error:{}", res.get("errorMsg"));
        }
        return fourDataMap;
    }

    /**
     * 根据行政组织+干部类别+职务职级 通过管理组织匹配规则设置获取管理机构
     * 
     * @param admOrgId
     * @param cadreCategoryId
     * @param employeeId
     * @return
     */
    public static Long getManageOrg(Long admOrgId, Long cadreCategoryId, Long employeeId) {
        // Looks up the employee's job relation, takes its job level and job grade ids, and passes
        // them with the admin org and cadre category to the manage-org matcher. A level or grade
        // absent from the relation, or a missing relation, is passed as 0. For example, an
        // employee with level 12 and no grade is matched with (admOrgId, cadreCategoryId, 12, 0).
        // Any exception is logged and turned into a null result.
        LOG.info("CadreInfoConsumerHelper-getManageOrg param admOrgId:{};cadrecategory:{};employeeId:{}", admOrgId,
            cadreCategoryId, employeeId);
        try {
            Long jobLevelId = 0L;
            Long jobGradeId = 0L;

            // 查询人员的职务职级信息
            DynamicObject empJobRel = SihcIHRPIPersonService.getEmpJobRelByEmployee(employeeId,
                "employee,joblevel,jobgrade");
            if (!HRObjectUtils.isEmpty(empJobRel)) {
                if (!HRObjectUtils.isEmpty(empJobRel.get("joblevel"))) {
                    jobLevelId = empJobRel.getLong("joblevel.id");
                }
                if (!HRObjectUtils.isEmpty(empJobRel.get("jobgrade"))) {
                    jobGradeId = empJobRel.getLong("jobgrade.id");
                }
            }
            Long manageOrg = MANAGE_ORG_SERVICE.matchManageOrg(admOrgId, cadreCategoryId, jobLevelId, jobGradeId);
            LOG.info(
                    "CadreInfoConsumerHelper-getManageOrg param is admOrgId:{},cadreCategoryId:{},jobLevelId:{},jobGradeId:{}, result manageOrg is :{}",
                    admOrgId, cadreCategoryId, jobLevelId, jobGradeId, manageOrg);
            return manageOrg;
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper-getManageOrg Exception", exp);
        }
        return null;
    }

    /**
     * Returns true unless the two ids are equal by Long.equals, so a null cadre-file org against a
     * set application org counts as a change. manageOrgApp is dereferenced, so callers pass a
     * non-null value.
     */
    public static boolean isManageOrgChange(Long manageOrgApp, Long manageOrgCadreFile) {
        boolean res = true;
        LOG.info("CadreInfoConsumerHelper-isManageOrgChange param manageOrgApp:{};manageOrgCadreFile:{}", manageOrgApp,
            manageOrgCadreFile);
        if (manageOrgApp.equals(manageOrgCadreFile)) {
            res = false;
        }
        return res;
    }

    /**
     * Compares the DTO's depemp id with the depemp on the cadre file and reports true when they
     * differ. A null cadre file is compared as 0, so any real depemp id then gives true. A file
     * passed here needs a depemp reference, and the DTO's depemp id must be non-null because
     * equals is called on it.
     */
    public static boolean isUpdateCadreFileApp(CadreInfoPreDTO cadreOrTodoInfo, DynamicObject cadreFile) {
        boolean res = false;
        Long maxGradeDepempId = cadreOrTodoInfo.getDepempId();

        Long cadreFileDepempId = 0L;
        if (cadreFile != null) {
            cadreFileDepempId = cadreFile.getDynamicObject("depemp").getLong("id");
        }
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp maxGradeDepempId={},cadreFileDepempId={}",
            maxGradeDepempId, cadreFileDepempId);
        if (!maxGradeDepempId.equals(cadreFileDepempId)) {
            res = true;
        }
        return res;
    }

    /**
     * Reads the hrpi_depemp sub-map of a change record, takes its boid as the depemp id and asks
     * the remote service for the matching erman files, returning only the first. A missing sub-map
     * returns null without a call, while an empty one sends an empty id list. boid is cast
     * directly, so it must already hold a Long.
     */
    public static DynamicObject getErmanFiles(Map<String, Object> fourDataMap) {
        Map<String, Object> depemp = (Map<String, Object>) fourDataMap.get("hrpi_depemp");
        if (null == depemp) {
            return null;
        }
        List<Long> depEmpIds = new ArrayList<>(depemp.size());
        if (!CollectionUtils.isEmpty(depemp)) {
            Long depEmpId = (Long)depemp.get("boid");
            depEmpIds.add(depEmpId);
        }

        DynamicObject[] ermanFiles = (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId", new Object[] {depEmpIds});
        if (ermanFiles == null || ermanFiles.length == 0) {
            return null;
        }
        return ermanFiles[0];
    }

    /**
     * Single-id form of the same remote lookup; a null id sends an empty list, and only the first
     * returned file is used.
     */
    public static DynamicObject getErmanFileByDepEmpId(Long depEmpId) {
        List<Long> depEmpIds = new ArrayList<>(1);
        if (depEmpId != null) {
            depEmpIds.add(depEmpId);
        }
        DynamicObject[] ermanFiles = (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId", new Object[] {depEmpIds});
        if (ermanFiles == null || ermanFiles.length == 0) {
            return null;
        }
        return ermanFiles[0];
    }

    /**
     * Batch form that returns the remote array as it comes, which may be null or shorter than the
     * id list; callers match files to ids themselves.
     */
    public static DynamicObject[] getErmanFileByDepEmpId(List<Long> depEmpIds) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId", new Object[] {depEmpIds});
    }

    /**
     * Lists every position-org relation of a person through the hrpi person service; a null id
     * skips the call and yields an empty list.
     */
    public static List<Map<String, Object>> getListEmpposorgrelsByPerId(Long personId) {
        if (personId != null) {
            return (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp",
                    "hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[] {personId});
        }
        return new ArrayList<>(0);
    }

    /**
     * Takes a primitive long, so a null Long argument fails with NullPointerException on unboxing
     * before any call. The DTO builders read personindexid and name from the returned map.
     */
    public static Map<String, Object> getPersonBaseInfo(long personId) {
        return (Map<String, Object>)DispatchServiceHelper
                .invokeBizService("hrmp", "hrpi", "IHRPIPersonService",
                        "getPersonBaseInfo", new Object[] {personId});
    }

    /**
     * Single-depemp relation lookup. A remote failure is logged at info level without the
     * exception and gives null, so callers must check the result. getMaxGradeEmppByEmployeeId and
     * getCadrePreInfoDTO both rely on that null.
     */
    public static Map<String, Object> getEmpposorgrelsByDepId(Long depempId) {
        Map<String, Object> empposorgrelsInfo = null;
        // getEmpOrgrel
        try {
            empposorgrelsInfo =
                (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp",
                        "hrpi", "IHRPIDepempService", "getEmpOrgrel", new Object[] {depempId});
        } catch (Exception exp) {
            LOG.info(
                    "CadreInfoConsumerHelper-getEmpposorgrelsByDepId fail, please check depemp and empposorgrel status depempId:{}",
                    depempId);
        }
        return empposorgrelsInfo;
    }

    /**
     * Batch form with no exception handling; failures reach the caller.
     */
    public static List<Map<String, Object>> getEmpposorgrelsByDepId(List<Long> depempIds) {
        return (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIDepempService", "listEmpOrgrels", new Object[] {depempIds});
    }

    /**
     * Finds the employee's empcadre record, loads the position-org relation of the depemp recorded
     * on it, and adds the record's cadre type under the extra key cadretypeId. Returns null for a
     * null employee id, a missing record, a record in status "2" or a failed relation lookup.
     * updateCadreFileByEmployeeId(Long, Long) reads the cadretypeId key, and the map that gets
     * changed is the one the remote call returned.
     */
    public static Map<String, Object> getMaxGradeEmppByEmployeeId(Long employeeId) {
        if (employeeId != null) {
            // 根据人员的employeeId，获取 最大级别的干部档案
            DynamicObject empcadreDO = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeId);
            if (empcadreDO == null) {
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeId);
                return null;
            }
            String empcadBusinessStatus = empcadreDO.getString("businessstatus");
            // Status "2" marks a historical record, per the note in checkEmployeeIsCadreOrNo, so
            // such an employee is treated as having no max-grade relation.
            if (empcadBusinessStatus.equals("2")) {
                LOG.info(
                    "CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId emp cadBusinessStatus is 2 employeeId:{}",
                    employeeId);
                return null;
            }
            Long empcadDepempId = empcadreDO.getDynamicObject("depemp").getLong("id");
            Map<String, Object> maxGradeEmpp = getEmpposorgrelsByDepId(empcadDepempId);
            if (maxGradeEmpp == null) {
                LOG.info(
                    "CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId-getEmpposorgrelsByDepId is null empcadDepempId:{}",
                    empcadDepempId);
                return null;
            }
            Long cadretypeId = empcadreDO.getDynamicObject("cadretype").getLong("id");
            maxGradeEmpp.put("cadretypeId", cadretypeId);
            return maxGradeEmpp;
        }
        return null;
    }

    /**
     * 判断人员是否干部 return:true 干部
     */
    public static boolean isCadreOrNot(Long employeeId) {
        // Returns true when the employee's empcadre record exists, is not in status "2", and has
        // either no end date or an end date in year 2999. An end date in any other year gives
        // false. An exception gives true rather than false, because isCadre is returned from the
        // catch block. checkEmployeeIsCadreOrNo differs: it requires status "1" and rejects a null
        // end date.
        boolean isCadre = true;
        // 根据人员的employeeId，获取 最大级别的干部档案
        // check 状态，是否是干部
        // 校验干部结束日期，是否为长期有效
        try {
            DynamicObject empcadreDO = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeId);
            if (empcadreDO == null) {
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeId);
                return false;
            }
            String empcadBusinessStatus = empcadreDO.getString("businessstatus");
            if (empcadBusinessStatus.equals("2")) {
                LOG.info(
                    "CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId emp cadBusinessStatus is 2");
                return false;
            }
            Date empcadreDOEndDate = empcadreDO.getDate("enddate");

            if (empcadreDOEndDate == null || HRDateTimeUtils.getYear(empcadreDOEndDate) == 2999) {
                return isCadre;
            } else {
                LOG.info(
                    "CadreInfoConsumerHelper-isCadreOrNot-have enddate-empcadreDOEndDate is :{}", empcadreDOEndDate);
                return false;
            }
        } catch (Exception exp) {
            LOG.error("isCadreOrNot### Exception", exp);
            return isCadre;
        }
    }

    /**
     * 判断是否需要创建干部待办 true 需要。
     */
    public static boolean isCadreToDoOrNot() {
        // Reads the to-do switch from the config service on each call; nothing is cached here.
        return CADRE_TODO_CONFIG_SERVICE.getConfig();
    }

    /**
     * 创建干部档案
     *
     * @param cadreFileParam
     */
    public static void createCadreFile(Map<String, Object> cadreFileParam) {
        // Wraps the single parameter map in a list for the batch domain call. Only when at least
        // one file was created does it sort the new files and send a createCadreFile message with
        // the person id of each; an empty result skips both steps. Failures from creation or
        // sorting propagate, while a failed send is only logged inside sendMQMsg.
        LOG.info("CadreInfoConsumerHelper create cadreFiles start");

        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        // 1.创建干部档案
        List<DynamicObject> cadreFiles = CADRE_FILE_SERVICE.createCadreFile(cadreFileParams);
        if (cadreFiles.size() > 0) {
            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile start");
            ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(cadreFiles);
            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile end");
            List<Long> personIds = new ArrayList<>(cadreFiles.size());
            for (DynamicObject cadreFile : cadreFiles) {
                Long personId = cadreFile.getLong("person.id");
                personIds.add(personId);
            }
            // 发送mq消息
            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg start personIdList is:{}", personIds);
            sendMQMsg("createCadreFile", personIds);
            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg end");
        }
        LOG.info("CadreInfoConsumerHelper create cadreFiles end");

    }

    /**
     * Serializes a two-entry map, msgtype and msgcontent, to JSON with fastjson and publishes it
     * to the named queue. For example, msgType createCadreFile with ids [7, 9] gives an object
     * whose msgtype is createCadreFile and whose msgcontent is [7,9]. Any failure in serializing
     * or sending is logged and swallowed, so the caller is not told. The info log is written only
     * after a successful send.
     */
    public static void sendMQMsg(String msgType, List<Long> personIds) {
        Map<String, Object> paramMap = new HashMap<>(2);
        try {
            paramMap.put("msgtype", msgType);
            paramMap.put("msgcontent", personIds);
            String paramMapStr = JSONObject.toJSONString(paramMap);
            MQMessageUtil.sendMQMessage("kd.sihc.soebs.soebs_mq_msgs", paramMapStr);
            LOG.info("CadreInfoConsumerHelper sendMQMsg msg Info is: {}", paramMapStr);
        } catch (Exception e) {
            LOG.error("CadreInfoConsumerHelper sendMQMsg  failed!", e);
        }
    }

    /**
     * 创建干部待办
     *
     * @param cadreTodoParam
     */
    public static void createCadreToDo(Map<String, Object> cadreTodoParam) {
        // When the parameter carries a pid, existing to-dos for that pid are invalidated first and
        // the new one is then added; without a pid nothing is invalidated. Every failure is logged
        // and swallowed, including one during invalidation, in which case the new entry is not
        // created.
        try {
            // 干部档案创建 先置为无效，在重新增加
            Long pid = null;
            if (cadreTodoParam.get("pid") != null) {
                // The pid is parsed from its string form, so any value whose toString is a number
                // is accepted.
                pid = Long.parseLong(cadreTodoParam.get("pid").toString());
                LOG.info("CadreInfoConsumerHelper createCadreToDo pid is:{}", pid);
                invalidCadreToDo(pid);
            }
            LOG.info("CadreInfoConsumerHelper create CadreTodo start");
            List<Map<String, Object>> cadreTodoParams = new ArrayList<>(1);
            cadreTodoParams.add(cadreTodoParam);
            CADRE_TODO_SERVICE.create(cadreTodoParams);
            LOG.info("CadreInfoConsumerHelper create CadreTodo end");
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper createCadreToDo### Exception", exp);
        }
    }

    /**
     * 取消干部待办
     *
     * @param personPid
     */
    public static void invalidCadreToDo(Long personPid) {
        // Wraps the pid in a one-element list for the batch invalidation call; a null pid is
        // passed on as a null element.
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo start personPid is: {}", personPid);
        List<Long> personPids = new ArrayList<>(1);
        personPids.add(personPid);
        CADRE_TODO_SERVICE.invalidTodo(personPids);
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo end");
    }

    /**
     * 更新干部档案
     *
     * @param cadreFileParam
     */
    public static void updateCadreFile(Map<String, Object> cadreFileParam) {
        // Single-map update through the batch domain call. Unlike createCadreFile, it sends no
        // message and has no error handling, so failures propagate.
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    /**
     * 批量更新干部档案
     * 
     * @param cadreFileParams
     */
    public static void updateCadreFile(List<Map<String, Object>> cadreFileParams) {
        // Passes the list unchanged; an empty list is still handed to the domain service.
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    /**
     * 更新干部档案
     */
    public static void updateCadreFileByEmployeeId(Map<Long, Long> emp2manageOrg) {
        // Batch update of cadre files for several employees, each paired with its new manage org.
        // The steps are: load each employee's current effective appointment, build DTOs from those
        // appointments, attach each employee's manage org, build file parameters from the
        // appointments, and save them in one call. For example, {E1→M1, E2→M2}, where E2's cadre
        // record is in status "2", saves one file: E1's, with manage org M1. Any failure is logged
        // and not rethrown.
        try {
            // 得到一个map集合 key为人员id value为任免记录
            Map<Long, DynamicObject> maxGradeAppRemoverelListByEmployeeIds =
                getMaxGradeAppRemoverelListByEmployeeIds(new ArrayList<>(emp2manageOrg.keySet()));

            // Employees with no current, effective appointment record map to null and are left out.
            List<DynamicObject> appRemRelDOList = maxGradeAppRemoverelListByEmployeeIds.values().stream()
                .filter(Objects::nonNull).collect(Collectors.toList());

            // 根据任免信息，查询得到 cadreOrTodoInfo
            List<CadreInfoPreDTO> cadreOrTodoInfos = getCadreInfoPreDTOByAppRemRel(appRemRelDOList);

            // 为 cadreOrTodoInfo 赋值 管理机构
            emp2manageOrg.forEach((employeeId, manageOrgId) -> {
                // Every DTO was built from an appointment matched to one of the map's keys, so
                // each receives its own employee's manage org. The nested scan makes one pass over
                // the DTOs per map entry.
                cadreOrTodoInfos.stream().filter(cadreInfoPreDTO -> Objects.equals(cadreInfoPreDTO.getEmployeeId(), employeeId))
                    .forEach(cadreInfoPreDTO -> cadreInfoPreDTO.setManageOrg(manageOrgId));
            });

            List<Map<String, Object>> cadreFileParams = new ArrayList<>(cadreOrTodoInfos.size());
            // 封装参数为需要的形式
            for (CadreInfoPreDTO cadreOrTodoInfo : cadreOrTodoInfos) {
                // The batch builder reads position, job and org from the appointment record rather
                // than an erman file, so no relation lookup is needed per employee.
                Map<String, Object> cadreFileParam = getCadreFileParamBatch(cadreOrTodoInfo);
                cadreFileParams.add(cadreFileParam);
            }

            // 更新干部档案
            updateCadreFile(cadreFileParams);
        } catch (Exception exp) {
            LOG.error("updateCadreFileByEmployeeId### Exception", exp);
        }
    }

    /**
     * Turns appointment records into DTOs. The linked position-org relations are fetched in one
     * query by empposrel id, selecting only depemp and cmpemp, and each appointment is then
     * matched to its relation by id; an appointment without a relation is skipped. Person,
     * employee, admin org version and cadre category come from the appointment itself. The query
     * runs outside the try block, so its failure reaches the caller, while a failure inside the
     * loop is logged and the DTOs built so far are returned.
     */
    private static List<CadreInfoPreDTO> getCadreInfoPreDTOByAppRemRel(Collection<DynamicObject> appRemRelDOList) {

        List<Long> empPostRelIdList =
            appRemRelDOList.stream().map(dy -> dy.getLong("empposrel.id")).collect(Collectors.toList());

        // 根据任职 id，批量查询任职信息
        DynamicObject[] empPosOrgRelDOArr = HRBaseServiceHelper.create("hrpi_empposorgrel").query("depemp,cmpemp",
                new QFilter("id", "in", empPostRelIdList).toArray());
        List<CadreInfoPreDTO> cadreInfoPreDTOS = new ArrayList<>(appRemRelDOList.size());
        try {
            List<Long> depempIds = new ArrayList<>(appRemRelDOList.size());
            for (DynamicObject appRemRelDO : appRemRelDOList) {

                Optional<DynamicObject> empPosOrgRelDO =
                    Arrays.stream(empPosOrgRelDOArr).filter(dynamicObject -> dynamicObject.getLong("id") == appRemRelDO.getLong("empposrel.id"))
                        .findFirst();

                if (!empPosOrgRelDO.isPresent()) {
                    continue;
                }

                CadreInfoPreDTO createInfoDto = new CadreInfoPreDTO();
                // Added to the result before its fields are filled, so a failure in the following
                // reads leaves a partly filled DTO in the returned list.
                cadreInfoPreDTOS.add(createInfoDto);

                createInfoDto.setPersonId(appRemRelDO.getLong("person.id"));
                createInfoDto.setPersonName(appRemRelDO.getString("person.name"));
                createInfoDto.setPersonPid(appRemRelDO.getLong("person.personindexid"));

                createInfoDto.setDepempId(empPosOrgRelDO.get().getLong("depemp.id"));
                depempIds.add(createInfoDto.getDepempId());

                createInfoDto.setEmployeeId(appRemRelDO.getLong("employee.id"));
                createInfoDto.setCmpempId(empPosOrgRelDO.get().getLong("cmpemp.id"));
                createInfoDto.setAppRemRelDO(appRemRelDO);
                createInfoDto.setAdmOrgId(appRemRelDO.getLong("adminorgvid.id"));

                createInfoDto.setCadrecategory(appRemRelDO.getLong("cadrecat.id"));
            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadrePreInfoDTOByEmpp### Exception", exp);
        }
        return cadreInfoPreDTOS;
    }

    /**
     * 更新干部档案
     */
    public static void updateCadreFileByEmployeeId(Long employeeId, Long manageOrg) {
        // Single-employee update. The max-grade relation map supplies the DTO and the cadre type,
        // getCadrePreInfoDTOByEmpp loads the erman file, and getCadreFileParam turns both into
        // file fields with the given manage org. A null relation map (no cadre record, status "2"
        // or a failed lookup) fails at the adminorg_id read, so nothing is updated. All exceptions
        // are logged and not rethrown.
        try {
            Map<String, Object> maxGradeEmpposorgrelInfo = getMaxGradeEmppByEmployeeId(employeeId);
            CadreInfoPreDTO cadreOrTodoInfo = getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
            Long admOrgId = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
            Long cadretypeIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
            cadreOrTodoInfo.setManageOrg(manageOrg);
            cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
            // If the DTO has no erman file, this returns an empty map, and that empty map is still
            // passed to the update.
            Map<String, Object> cadreFileParam = getCadreFileParam(cadreOrTodoInfo);
            updateCadreFile(cadreFileParam);
        } catch (Exception exp) {
            LOG.error("updateCadreFileByEmployeeId### Exception", exp);
        }
    }

    /**
     * 判断cadreFileId是否存在
     *
     */
    public static boolean isHaveCadreFileOrNotByPid(Long personPid) {
        // True when the query service finds a cadre file for the person pid.
        boolean ishave = false;
        DynamicObject cadreFile = getCadreByPersonPid(personPid);
        if (cadreFile != null) {
            ishave = true;
        }
        return ishave;
    }

    /**
     * 判断cadreFileId是否存在
     *
     */
    public static boolean isHaveCadreFileOrNotByDO(DynamicObject cadreFile) {
        // Only a null check; no status is examined, unlike isHaveCadreFileInEffect.
        boolean ishave = false;
        if (cadreFile != null) {
            ishave = true;
        }
        return ishave;
    }

    /**
     * 判断干部档案 档案状态 是否是生效
     * 
     * @param cadreFile
     * @return
     */
    public static boolean isHaveCadreFileInEffect(DynamicObject cadreFile) {
        // True only for a non-null file whose business status is "1"; any other status, including
        // "2", gives false.
        boolean ishave = false;

        if (cadreFile != null) {
            String businessstatus = cadreFile.getString("businessstatus");
            if (businessstatus.equals("1")) {
                ishave = true;
            }
        }
        return ishave;
    }

    /**
     * Delegates the single-pid lookup; isHaveCadreFileOrNotByPid treats a null result as no file.
     */
    public static DynamicObject getCadreByPersonPid(Long personPid) {

        return CADRE_FILE_QUERY_SERVICE.queryCadreFileByPersonPid(personPid);
    }

    /**
     * Logs the ids and the result size around the batch query. The result's length is read, so the
     * query service is expected to return an array, never null.
     */
    public static DynamicObject[] getCadreByPersonPids(List<Long> personPids) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPids param is :{}", personPids);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonPids(personPids);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPids result queyr length is :{}", cadreFileDO.length);
        return cadreFileDO;
    }

    /**
     * Same pattern keyed by person ids.
     */
    public static DynamicObject[] getCadreByPersonIds(List<Long> personIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIds param is :{}", personIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonIds(personIds);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIds result queyr length is :{}", cadreFileDO.length);
        return cadreFileDO;
    }

    /**
     * Same pattern for person ids, using queryCadreFilesByPersonIdsEffect.
     */
    public static DynamicObject[] getCadreByPersonIdsEffect(List<Long> personIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIdsEffect param is :{}", personIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonIdsEffect(personIds);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIdsEffect result queyr length is :{}", cadreFileDO.length);
        return cadreFileDO;
    }

    /**
     * Same pattern keyed by employee ids, using queryCadreFilesByEmployeeIdsEffect.
     */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect param is :{}", employeeIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByEmployeeIdsEffect(employeeIds);
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect result queyr length is :{}", cadreFileDO.length);
        return cadreFileDO;
    }

    /**
     * Reads the boid of the sub-map stored under personType in a change record; for example,
     * personType hrpi_depemp with {hrpi_depemp: {boid: 42}} gives 42. Returns 0 when the sub-map
     * is missing or empty. boid is cast directly, so it must already be a Long.
     */
    public static Long getPersonInfoId(Map<String, Object> fourDataMap, String personType) {
        Long personId = 0L;
        Map<String, Object> personInfoIds = (Map<String, Object>) fourDataMap.get(personType);

        if (null == personInfoIds || CollectionUtils.isEmpty(personInfoIds)) {
            return personId;
        }
        personId = (Long)personInfoIds.get("boid");
        return personId;
    }

    /**
     * 组装干部待办需要的-参数
     * 
     * @param cadrePreInfo
     * @return
     */
    public static Map<String, Object> getCadreTodoParam(CadreInfoPreDTO cadrePreInfo) {

        // Builds the to-do fields as plain ids, unlike getCadreFileParam, which uses entity
        // objects. The map is filled only when the DTO carries both an erman file and a relation
        // map; otherwise it stays empty. Company, position, standard position and job come from
        // the relation map and must all be present, since each is parsed from toString. Org and
        // the labor relation type and status come from the erman file and its employee. A failure
        // midway is logged, and the map is returned with the keys put so far.
        Map<String, Object> cadreTodoParam = new HashMap<>(16);

        Map<String, Object> empposorgrelInfo = cadrePreInfo.getEmpposorgrelInfo();
        DynamicObject erManFileDO = cadrePreInfo.getErManFile();
        try {
            if (erManFileDO != null && empposorgrelInfo != null) {
                cadreTodoParam.put("depemp", cadrePreInfo.getDepempId());
                cadreTodoParam.put("employee", cadrePreInfo.getEmployeeId());
                LOG.info("CadreInfoConsumerHelper-msg: cadreTodoParam  employeeId is  {}", cadrePreInfo.getEmployeeId());

                cadreTodoParam.put("cadrecategory", cadrePreInfo.getCadrecategory());
                cadreTodoParam.put("adminorg", cadrePreInfo.getAdmOrgId());

                Long companyId = Long.parseLong(empposorgrelInfo.get("company_id").toString());
                cadreTodoParam.put("company", companyId);

                Long positionId = Long.parseLong(empposorgrelInfo.get("position_id").toString());
                cadreTodoParam.put("position", positionId);

                Long stdpositionId = Long.parseLong(empposorgrelInfo.get("stdposition_id").toString());
                cadreTodoParam.put("stdposition", stdpositionId);

                Long jobId = Long.parseLong(empposorgrelInfo.get("job_id").toString());
                cadreTodoParam.put("job", jobId);
                cadreTodoParam.put("manageorg", cadrePreInfo.getManageOrg());
                Long org = erManFileDO.getLong("org.id");
                cadreTodoParam.put("org", org);
                cadreTodoParam.put("person", cadrePreInfo.getPersonId());
                cadreTodoParam.put("pid", cadrePreInfo.getPersonPid());

                DynamicObject employee = erManFileDO.getDynamicObject("employee");
                Long laborreltypeId = employee.getLong("laborreltype.id");
                cadreTodoParam.put("emprelationtype", laborreltypeId);
                Long laborrelstatusId = employee.getLong("laborrelstatus.id");
                cadreTodoParam.put("laborrelstatus", laborrelstatusId);
            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadreTodoParam### Exception", exp);
        }

        return cadreTodoParam;
    }

    /**
     * 组装干部待办需要的-根据干部档案-参数
     *
     */
    public static Map<String, Object> getCadreTodoParamByCardreFile(DynamicObject cadreFile) {
        // Copies references from an existing cadre file into the to-do field names, so entries
        // hold the file's entity objects rather than ids. The exception is pid, which is the
        // person's personindexid as a Long. A null file gives an empty map.
        Map<String, Object> cadreTodoParam = new HashMap<>(16);
        if (cadreFile != null) {
            cadreTodoParam.put("depemp", cadreFile.getDynamicObject("depemp"));
            cadreTodoParam.put("employee", cadreFile.getDynamicObject("employee"));
            cadreTodoParam.put("cadrecategory", cadreFile.getDynamicObject("cadrecategory"));
            cadreTodoParam.put("adminorg", cadreFile.getDynamicObject("adminorg"));

            cadreTodoParam.put("company", cadreFile.getDynamicObject("company"));

            cadreTodoParam.put("position", cadreFile.getDynamicObject("position"));

            cadreTodoParam.put("stdposition", cadreFile.getDynamicObject("stdposition"));
            cadreTodoParam.put("job", cadreFile.getDynamicObject("job"));
            cadreTodoParam.put("manageorg", cadreFile.getDynamicObject("manageorg"));
            cadreTodoParam.put("org", cadreFile.getDynamicObject("org"));
            cadreTodoParam.put("person", cadreFile.getDynamicObject("person"));
            cadreTodoParam.put("pid", cadreFile.getLong("person.personindexid"));
            cadreTodoParam.put("emprelationtype", cadreFile.getDynamicObject("emprelationtype"));
            cadreTodoParam.put("laborrelstatus", cadreFile.getDynamicObject("laborrelstatus"));
        }
        return cadreTodoParam;
    }

    /**
     * 组装干部档案需要的参数
     */
    public static Map<String, Object> getCadreFileParam(CadreInfoPreDTO cadrePreInfo) {
        // Builds cadre-file fields as entity objects. Employee, org, person, and the labor
        // relation type and status are the objects loaded on the erman file. Depemp, cadre
        // category, admin org, company, position, standard position, job and manage org are
        // id-only objects from getDObyTypeAndId. The body runs only when both the erman file and
        // the relation map are present; otherwise the map is empty. There is no exception
        // handling, so a missing relation key such as job_id throws to the caller.
        Map<String, Object> cadreFileParam = new HashMap<>(16);

        Map<String, Object> empposorgrelInfo = cadrePreInfo.getEmpposorgrelInfo();
        DynamicObject erManFileDO = cadrePreInfo.getErManFile();
        if (!(erManFileDO == null || empposorgrelInfo == null)) {
            DynamicObject employee = erManFileDO.getDynamicObject("employee");
            cadreFileParam.put("employee", employee);
            cadreFileParam.put("depemp", getDObyTypeAndId("hrpi_depemp", cadrePreInfo.getDepempId()));
            cadreFileParam.put("cadrecategory",
                getDObyTypeAndId("hbss_cadrecategory", cadrePreInfo.getCadrecategory()));
            cadreFileParam.put("adminorg",
                getDObyTypeAndId("haos_adminorghr", cadrePreInfo.getAdmOrgId()));

            Long companyId = Long.parseLong(empposorgrelInfo.get("company_id").toString());
            // Company and manage org use the admin-org entity type haos_adminorghr, the same type
            // as adminorg.
            cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghr", companyId));

            Long positionId = Long.parseLong(empposorgrelInfo.get("position_id").toString());
            cadreFileParam.put("position", getDObyTypeAndId("hbpm_positionhr", positionId));

            Long stdpositionId = Long.parseLong(empposorgrelInfo.get("stdposition_id").toString());
            cadreFileParam.put("stdposition", getDObyTypeAndId("hbpm_stposition", stdpositionId));

            Long jobId = Long.parseLong(empposorgrelInfo.get("job_id").toString());
            cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr", jobId));

            cadreFileParam.put("manageorg",
                getDObyTypeAndId("haos_adminorghr", cadrePreInfo.getManageOrg()));

            cadreFileParam.put("org", erManFileDO.getDynamicObject("org"));

            cadreFileParam.put("person", erManFileDO.getDynamicObject("person"));
            cadreFileParam.put("pid", cadrePreInfo.getPersonPid());

            DynamicObject laborreltypeDO = employee.getDynamicObject("laborreltype");
            cadreFileParam.put("emprelationtype", laborreltypeDO);
            DynamicObject laborrelstatusDO = employee.getDynamicObject("laborrelstatus");
            cadreFileParam.put("laborrelstatus", laborrelstatusDO);
        }
        return cadreFileParam;
    }

    /**
     * Builds the same file fields as getCadreFileParam, but from the DTO's appointment record and
     * ids alone, so no erman file or relation map is needed. The DTO must carry a non-null
     * appointment record. Position, standard position and job use the appointment's version ids,
     * and org is the HR business unit resolved from the appointment's admin org version. No labor
     * relation fields are set, and every reference is an id-only object.
     */
    public static Map<String, Object> getCadreFileParamBatch(CadreInfoPreDTO cadrePreInfo) {
        Map<String, Object> cadreFileParam = new HashMap<>(16);
        DynamicObject appRemRelDO = cadrePreInfo.getAppRemRelDO();

        cadreFileParam.put("employee", getDObyTypeAndId("hrpi_employee", cadrePreInfo.getEmployeeId()));

        cadreFileParam.put("depemp", getDObyTypeAndId("hrpi_depemp", cadrePreInfo.getDepempId()));
        cadreFileParam.put("cadrecategory",
            getDObyTypeAndId("hbss_cadrecategory", appRemRelDO.getLong("cadrecat.id")));
        cadreFileParam.put("adminorg",
            getDObyTypeAndId("haos_adminorghr", appRemRelDO.getLong("adminorgvid.id")));

        cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghr", appRemRelDO.getLong("company.id")));

        cadreFileParam.put("position",
            getDObyTypeAndId("hbpm_positionhr", appRemRelDO.getLong("positionvid.id")));

        cadreFileParam.put("stdposition",
            getDObyTypeAndId("hbpm_stposition", appRemRelDO.getLong("stdpositionvid.id")));

        cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr", appRemRelDO.getLong("jobvid.id")));

        cadreFileParam.put("manageorg",
            getDObyTypeAndId("haos_adminorghr", cadrePreInfo.getManageOrg()));

        // One remote call per DTO; when no business unit is found, the org object carries a null
        // id.
        cadreFileParam.put("org",
            getDObyTypeAndId("bos_org", getHrBuByAdminOrgId(appRemRelDO.getLong("adminorgvid.id"))));

        cadreFileParam.put("person", getDObyTypeAndId("hrpi_person", cadrePreInfo.getPersonId()));
        cadreFileParam.put("pid", cadrePreInfo.getPersonPid());
        return cadreFileParam;
    }

    /**
     * Creates an empty object of the named entity type and sets only its id. Nothing is read from
     * storage, so every other property keeps its default, and a null id is stored as given.
     */
    public static DynamicObject getDObyTypeAndId(String type, Long id) {
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id", id);
        return typeDO;
    }

    /**
     * 通过人员id，获取干部档案的appremoverelId
     * 
     * @param employeeId
     * @return
     */
    public static Long getMaxGradeAppRemoverelIdIdByEmployeeId(Long employeeId) {

        // Returns the appointment id recorded on the employee's empcadre record, or 0 for a null
        // employee id, a missing record or a record in status "2". The record's appremoverel
        // reference must be set, since its id is read without a null check.
        Long appRemoverelId = 0L;
        if (employeeId != null) {
            // 根据人员的employeeId，获取 最大级别的干部档案
            DynamicObject empcadreDO = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeId);
            if (empcadreDO == null) {
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeId);
                return 0L;
            }
            String empcadBusinessStatus = empcadreDO.getString("businessstatus");
            if (empcadBusinessStatus.equals("2")) {
                LOG.info(
                    "CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId emp cadBusinessStatus is 2 employeeId:{}",
                    employeeId);
                return 0L;
            }
            appRemoverelId = empcadreDO.getDynamicObject("appremoverel").getLong("id");

        }
        LOG.info("CadreInfoConsumerHelper-getMaxGradeAppRemoverelIdIdByEmployeeId appRemoverelId is :{}", appRemoverelId);
        return appRemoverelId;
    }

    /**
     * Batch form of the appointment lookup, using two queries in total: one for all employees'
     * empcadre records and one for the appointments they point to. Missing records and records in
     * status "2" contribute no id, and getAppRemRelByIds keeps only current-version appointments
     * in status "1". Each input employee then becomes a key, with null when no appointment
     * matched. For example, [E1, E2], where E2's record is in status "2", gives {E1: its
     * appointment, E2: null}. An empty list returns an empty map without querying.
     */
    public static Map<Long, DynamicObject> getMaxGradeAppRemoverelListByEmployeeIds(List<Long> employeeIds) {

        /*
         * Map: key 人员的id value 人员 最大符合条件的 任免信息
         */

        Map<Long, DynamicObject> appRemovereMap = new HashMap<>(employeeIds.size());
        List<Long> appRemoverelIds = new ArrayList<>(employeeIds.size());

        if (employeeIds != null && employeeIds.size() > 0) {

            // 根据人员的employeeId，获取 最大级别的干部档案
            DynamicObject[] empcadreDOs = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeIds);

            for (Long employeeId : employeeIds) {
                DynamicObject empcadreDO = getEmpcadreDOByEmployeeId(empcadreDOs, employeeId);

                if (empcadreDO == null) {
                    LOG.info("CadreInfoConsumerHelper-getMaxGradeAppRemoverelListByEmployeeIds is null employeeId:{}",
                        employeeId);
                    continue;
                }
                String empcadBusinessStatus = empcadreDO.getString("businessstatus");
                if (empcadBusinessStatus.equals("2")) {
                    LOG.info(
                        "CadreInfoConsumerHelper-getMaxGradeAppRemoverelListByEmployeeIds emp cadBusinessStatus is 2 employeeId:{}",
                        employeeId);
                    continue;
                }

                Long appRemoverelId = empcadreDO.getDynamicObject("appremoverel").getLong("id");
                appRemoverelIds.add(appRemoverelId);

            }

            // The query runs even when no ids were collected, with an empty id list.
            DynamicObject[] appRemRelDOs = getAppRemRelByIds(appRemoverelIds);
            for (Long employeeId : employeeIds) {

                // Appointments are matched back by their employee reference, not by the id taken
                // from each record, so when several loaded appointments share an employee, the
                // first in the array is used.
                appRemovereMap.put(employeeId, getAppRemRelDOByEmployeeId(appRemRelDOs, employeeId));
            }

        }
        return appRemovereMap;

    }

    /**
     * Linear scan returning the first appointment whose employee id equals the given one, or null;
     * each appointment must have an employee reference.
     */
    private static DynamicObject getAppRemRelDOByEmployeeId(DynamicObject[] appRemRelDOs, Long employeeId) {
        DynamicObject appRemRelDO = null;

        for (DynamicObject appRemDO : appRemRelDOs) {
            Long empDOEmployeeId = appRemDO.getDynamicObject("employee").getLong("id");
            if (empDOEmployeeId.equals(employeeId)) {
                appRemRelDO = appRemDO;
                break;
            }
        }
        return appRemRelDO;
    }

    /**
     * Same first-match scan over empcadre records, called once per employee from the batch lookup.
     */
    private static DynamicObject getEmpcadreDOByEmployeeId(DynamicObject[] empcadreDOs, Long employeeId) {
        DynamicObject empcadreDO = null;

        for (DynamicObject empDO : empcadreDOs) {
            Long empDOEmployeeId = empDO.getDynamicObject("employee").getLong("id");
            if (empDOEmployeeId.equals(employeeId)) {
                empcadreDO = empDO;
                break;
            }
        }
        return empcadreDO;

    }

    /**
     * 通过人员任免信息的id，获取任免信息
     * 
     * @param appRemRelIds
     * @return
     */
    public static DynamicObject[] getAppRemRelByIds(List<Long> appRemRelIds) {
        // Loads full appointment records whose id is in the list and that are both in business
        // status "1" and flagged as the current version; the three filters are combined with AND.
        // Ids that fail either condition are absent from the result.
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter idFilter = new QFilter("id", "in", appRemRelIds);
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        QFilter[] filters = {idFilter, businessstatusFilter, currentFilter};
        return HRPI_APPOINTREMOVEREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 判断任免信息记录是否需要更新到对应的干部档案中
     * 
     * @param appointRemoveRel ： 人员新的最大符号条件的任免信息DO
     * @param cadreFile ： 干部档案DO
     * @return
     */
    public static boolean isUpdateCadreFileByAppointRemoveRel(DynamicObject appointRemoveRel,
        DynamicObject cadreFile) {
        // Compares the appointment's id with the one recorded on the cadre file and returns true
        // when they differ. A null file, or a file without an appointment, is compared as 0 and so
        // gives true for any non-zero appointment id. For example, appointment 300 against a file
        // holding 300 gives false; against a file holding none it gives true.
        boolean res = false;
        Long maxAppointRemoveRelId = appointRemoveRel.getLong("id");

        Long cadreFileAppointRemoveRelId = 0L;
        if (cadreFile != null && cadreFile.getDynamicObject("appremoverel") != null) {
            cadreFileAppointRemoveRelId = cadreFile.getDynamicObject("appremoverel").getLong("id");
        }
        LOG.info(
            "CadreInfoConsumerHelper-isUpdateCadreFileApp maxAppointRemoveRelId={},cadreFileAppointRemoveRelId={}",
            maxAppointRemoveRelId, cadreFileAppointRemoveRelId);
        if (!maxAppointRemoveRelId.equals(cadreFileAppointRemoveRelId)) {
            res = true;
        }
        return res;
    }

    /**
     * 通过行政组织id,获取对应HR组织
     * 
     * @param adminOrgId 行政组织
     * @return
     */
    public static Long getHrBuByAdminOrgId(Long adminOrgId) {
        // Asks the remote strategy service for the HR business unit of one admin org, under the
        // fixed business type and object type constants, and returns hrBuId from the first result.
        // The request has a single key, so only one result is expected. Returns null for a null
        // input or an empty result.
        if (Objects.isNull(adminOrgId)) {
            return null;
        }
        Map<Long, Set<Long>> paramMap = Maps.newHashMapWithExpectedSize(16);
        paramMap.put(adminOrgId, Collections.singleton(HRCSRpcConstants.BIZ_TYPE));
        List<Map<String, Long>> resultList =
            (List<Map<String, Long>>)DispatchServiceHelper.invokeBizService("hrmp",
                "hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[] {paramMap, HRCSRpcConstants.BIZ_OBJ_TYPE});
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(resultList)) {
            return null;
        }
        return resultList.get(0).get("hrBuId");
    }

    /**
     * 用于任免信息-一体化生效的干部档案更新
     * 
     * @param cadrePreInfo
     * @param appointRemoveRel
     * @return
     */
    public static Map<String, Object> getCadreParamAppRemEffect(CadreInfoPreDTO cadrePreInfo,
        DynamicObject appointRemoveRel) {
        // Builds the update fields for an effective appointment as plain ids. Admin org, company,
        // depemp, employee, person and pid are put unconditionally, with org resolved from the
        // admin org version through getHrBuByAdminOrgId. Position, standard position and job are
        // added only when the appointment has them, so absent keys are left out rather than set to
        // null. Labor relation type and status come from a separate employee lookup and must be
        // present, since each is parsed from toString. The appointment id comes from the DTO, not
        // from the appointRemoveRel argument.
        Map<String, Object> cadreParam = new HashMap<>(16);

        Long adminorgId = appointRemoveRel.getLong("adminorgvid.id");
        cadreParam.put("adminorg", adminorgId);

        Long orgId = getHrBuByAdminOrgId(adminorgId);
        cadreParam.put("org", orgId);

        cadreParam.put("depemp", cadrePreInfo.getDepempId());
        cadreParam.put("employee", cadrePreInfo.getEmployeeId());
        Long companyId = appointRemoveRel.getLong("company.id");
        cadreParam.put("company", companyId);

        if (appointRemoveRel.getDynamicObject("positionvid") != null) {
            Long positionId = appointRemoveRel.getDynamicObject("positionvid").getLong("id");
            cadreParam.put("position", positionId);
        }

        if (appointRemoveRel.getDynamicObject("stdpositionvid") != null) {
            Long stdpositionId = appointRemoveRel.getDynamicObject("stdpositionvid").getLong("id");
            cadreParam.put("stdposition", stdpositionId);
        }

        if (appointRemoveRel.getDynamicObject("jobvid") != null) {
            Long jobId = appointRemoveRel.getDynamicObject("jobvid").getLong("id");
            cadreParam.put("job", jobId);
        }

        cadreParam.put("person", cadrePreInfo.getPersonId());
        cadreParam.put("pid", cadrePreInfo.getPersonPid());

        // 获取员工的用工关系信息
        Map<String, Object> employeeInfo =
            ServiceFactory.getService(SihcIHRPIPersonService.class).getEmployee(cadrePreInfo.getEmployeeId());

        Long laborreltypeId = Long.parseLong(employeeInfo.get("laborreltype_id").toString());
        cadreParam.put("emprelationtype", laborreltypeId);
        Long laborrelstatusId = Long.parseLong(employeeInfo.get("laborrelstatus_id").toString());
        cadreParam.put("laborrelstatus", laborrelstatusId);
        cadreParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());

        return cadreParam;

    }

    /**
     * 根据employeeIds，获取对应的是否是干部，返回一个Map
     *
     * @param employeeIds
     * @param cadreEmpcadreDOs
     * @return <employeeId。true: 是干部 ，employeeId。false: 不是干部 >
     */
    public static Map<Long, Boolean> isCadreOrNotByEmployeeIds(List<Long> employeeIds,
        DynamicObject[] cadreEmpcadreDOs) {

        // Evaluates each employee against the supplied empcadre records, typically the result of
        // getCadreEmpcadre, so the whole list needs only one query. An employee with no matching
        // record maps to false. If a check throws, the error is logged and the map is returned
        // with the employees processed so far.
        Map<Long, Boolean> employeeIsCadre = new HashMap<>(employeeIds.size());

        // 根据人员的employeeId，获取 对应的干部信息
        try {
            for (Long employeeId : employeeIds) {
                employeeIsCadre.put(employeeId, checkEmployeeIsCadreOrNo(employeeId, cadreEmpcadreDOs));
            }
        } catch (Exception exp) {
            LOG.error("isCadreOrNotByEmployeeIds### Exception", exp);
        }
        LOG.info("CadreInfoConsumerHelper-isCadreOrNotByEmployeeIds result is:{}", employeeIsCadre);
        return employeeIsCadre;
    }

    /**
     * Batch query of empcadre records, the input that isCadreOrNotByEmployeeIds takes.
     */
    public static DynamicObject[] getCadreEmpcadre(List<Long> employeeIds) {
        return CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeIds);
    }

    /**
     *
     * @param employeeId
     * @param empcadreDOs
     * @return true-是干部，false-不是干部
     */
    private static Boolean checkEmployeeIsCadreOrNo(Long employeeId, DynamicObject[] empcadreDOs) {

        // Stricter than isCadreOrNot: a record counts only when its status is "1" and its end date
        // is present and in year 2999, so a null end date gives false here but true there. Every
        // record is scanned without breaking, and any qualifying record for the employee makes the
        // result true. For example, one record in status "2" plus one in status "1" ending in 2999
        // gives true.
        Boolean res = Boolean.FALSE;
        for (DynamicObject empcadreDO : empcadreDOs) {
            if (employeeId.equals(empcadreDO.getLong("employee.id"))) {
                boolean statusCheck = false;
                String empcadBusinessStatus = empcadreDO.getString("businessstatus");
                // businessstatus干部档案的状态：1-生效，2-历史
                if (empcadBusinessStatus.equals("1")) {
                    statusCheck = true;
                }
                boolean endDateCheck = false;
                Date empcadreDOEndDate = empcadreDO.getDate("enddate");
                // 干部档案结束日期，2999则为干部有效，其他情况任免结束的，则不是干部
                if (empcadreDOEndDate != null && HRDateTimeUtils.getYear(empcadreDOEndDate) == 2999) {
                    endDateCheck = true;
                }
                LOG.info(
                    "CadreInfoConsumerHelper-checkEmployeeIsCadreOrNo-employeeId:{}, businessStatus is:{}, enddate is :{}",
                    employeeId, empcadBusinessStatus, empcadreDOEndDate);
                if (statusCheck && endDateCheck) {
                    res = Boolean.TRUE;
                }
            }
        }
        return res;

    }

}
