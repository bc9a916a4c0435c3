/*
 * Supports manually raising new-cadre to-dos for a batch of employees.
 * checkHandCreateCadreTodoParam gathers, for each employee, whether an effective cadre file and an
 * effective employment-cadre record exist, plus the person index id. creatHandCreateCadreTodo
 * reuses that check and builds a parameter map for each employee with no effective file but an
 * effective employment-cadre record. It then invalidates earlier to-dos for those persons and
 * creates all the new ones in a single call. Lookups run once for the whole batch and are then
 * matched to each employee by linear scans.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.HandCreateCadreTodoDTO;
import kd.sihc.soebs.common.constants.dto.request.NewCreateFileTodoBO;

/**
 * 手动为人员创建干部待办
 */
public class CadreInfoHandCreateCadreTodo {
    private static final Log LOG = LogFactory
        .getLog(CadreInfoHandCreateCadreTodo.class);
    /**
     * The domain service is obtained once per class load and is used both to invalidate and to
     * create to-dos.
     */
    private static final CadreTodoListDomainService CADRE_TODO_SERVICE = ServiceFactory
        .getService(CadreTodoListDomainServiceImpl.class);
    //雇员数据类
    public static final HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper(
        "hrpi_employee");

    /**
     * 为人员创建干部待办消息组装   用于判断人员信息是否可以手工发起待办 返回给前端展示
     *
     * @param employeeIds 人员主键id
     * @return 人员判断结果
     */
    public static List<HandCreateCadreTodoDTO> checkHandCreateCadreTodoParam(
        List<Long> employeeIds) {

        // One DTO is produced for each input id, in input order and with duplicates kept. The four
        // batch lookups run before the loop, so the loop only scans arrays already in memory.
        List<HandCreateCadreTodoDTO> checkCreateCadreTodoDTOs = new ArrayList<>(employeeIds.size());
        DynamicObject[] cadreFileDOs = CadreInfoConsumerHelper
            .getCadreByEmployeeIdsEffect(employeeIds);
        DynamicObject[] cadreEmpcadreDOs = CadreInfoConsumerHelper.getCadreEmpcadre(employeeIds);
        Map<Long, Boolean> empcadreInfos = CadreInfoConsumerHelper
            .isCadreOrNotByEmployeeIds(employeeIds, cadreEmpcadreDOs);
        DynamicObjectCollection employeeInfos = getPidByEmployeeIds(employeeIds);

        for (Long employeeId : employeeIds) {
            HandCreateCadreTodoDTO handCreateCadreTodoCheckInfo = new HandCreateCadreTodoDTO();
            handCreateCadreTodoCheckInfo.setEmployeeId(employeeId);
            handCreateCadreTodoCheckInfo
                .setPersonIndexId(getPersonIndexId(employeeId, employeeInfos));
            // The scan covers every file, so an employee with several effective files still maps
            // to true.
            handCreateCadreTodoCheckInfo.setHaveCadreEffect(isHaveEffectFiles(employeeId, cadreFileDOs));
            Boolean isHaveEmpcadre = empcadreInfos.get(employeeId);
            handCreateCadreTodoCheckInfo.setHaveEmpcadreEffect(isHaveEmpcadre);
            // The employment-cadre record is looked up only when the map reports an effective
            // entry; otherwise empcadreEffectDO stays unset. This is why creatHandCreateCadreTodo
            // requires that flag before it builds a parameter map.
            if (isHaveEmpcadre) {
                // 设置 empcadreDO
                handCreateCadreTodoCheckInfo.setEmpcadreEffectDO(getEmpcadreEffec(employeeId, cadreEmpcadreDOs));
            }
            checkCreateCadreTodoDTOs.add(handCreateCadreTodoCheckInfo);
        }
        return checkCreateCadreTodoDTOs;
    }

    /**
     * 为人员创建干部待办消息组装   用于判断人员干部待办创建参数组装有效数据创建待办信息
     *
     * @param createFileTodoBOs 待办创建信息
     * @return 人员判断结果
     */
    public static List<HandCreateCadreTodoDTO> creatHandCreateCadreTodo(
        List<NewCreateFileTodoBO> createFileTodoBOs) {
        // 雇员主键id
        List<Long> employeeIds = getEmployeeIds(createFileTodoBOs);
        LOG.info(
            "CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo start employeeIds is:{}",
            employeeIds);

        List<HandCreateCadreTodoDTO> handCreateCadreTodoDTOs = checkHandCreateCadreTodoParam(
            employeeIds);

        // 创建待办消息组装
        List<Map<String, Object>> cadreTodoParams = new ArrayList<>(createFileTodoBOs.size());
        // Collects the pid of each to-do about to be created. It holds 0 for an employee for whom
        // getPersonIndexId found no employee row.
        List<Long> personPids = new ArrayList<>(1);
        try {
            for (HandCreateCadreTodoDTO handCreateCadreTodo : handCreateCadreTodoDTOs) {
                //校验是否可以创建干部待办信息
                if (!handCreateCadreTodo.isHaveCadreEffect()
                    && handCreateCadreTodo.isHaveEmpcadreEffect()) {
                    // Only employees without an effective cadre file but with an effective
                    // employment-cadre record qualify. For example, an employee who already has a
                    // file is reported with success false and gets no to-do.
                    NewCreateFileTodoBO employeeCreateFileTodo = getEmployeeCreateFileTodo(
                        handCreateCadreTodo.getEmployeeId(), createFileTodoBOs);
                    Map<String, Object> cadreTodoParam = getCadreTodoParamAppRemEffect(
                        handCreateCadreTodo, employeeCreateFileTodo);
                    cadreTodoParams.add(cadreTodoParam);
                    // The pid is read back from the map just built, so it equals the DTO's
                    // personIndexId.
                    personPids.add(Long.parseLong(cadreTodoParam.get("pid").toString()));
                    handCreateCadreTodo.setCreateCadreTodoSuccess(Boolean.TRUE);
                } else {
                    handCreateCadreTodo.setCreateCadreTodoSuccess(Boolean.FALSE);
                }
            }
            // 清除已生成待办
            CADRE_TODO_SERVICE.invalidTodo(personPids);
            CADRE_TODO_SERVICE.create(cadreTodoParams);
            LOG.info("CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo end");
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo ### Exception", exp);
            // No to-do was created, so none of the results reports success.
            handCreateCadreTodoDTOs.forEach(dto -> dto.setCreateCadreTodoSuccess(Boolean.FALSE));
        }
        return handCreateCadreTodoDTOs;
    }

    /**
     * Builds the parameter map for a new-cadre to-do, with event source 10 and to-do type 1. It
     * draws on the BO's appointment and removal record, organization and employee objects, and on
     * the DTO's effective employment-cadre record. The DTO must carry empcadreEffectDO, and the
     * BO's record must have adminorgvid and company set; position, standard position and job are
     * added only when present.
     */
    public static Map<String, Object> getCadreTodoParamAppRemEffect(
        HandCreateCadreTodoDTO handCreateCadreTodo, NewCreateFileTodoBO createFileTodoBO) {
        Map<String, Object> cadreParam = new HashMap<>(16);

        // 任免单行政组织
        Long adminorgId = createFileTodoBO.getAppRemRelDO().getDynamicObject("adminorgvid")
            .getLong("id");
        cadreParam.put("adminorg", adminorgId);
        //雇佣关系干部类别
        cadreParam.put("cadrecategory",
            handCreateCadreTodo.getEmpcadreEffectDO().getDynamicObject("cadretype").getLong("id"));
        cadreParam.put("eventsource", "10");
        //待办类型（1: 新增）
        cadreParam.put("todotype", "1");
        // 最高干部组织
        cadreParam.put("org", createFileTodoBO.getOrgDO());
        // 最高干部组织-管理权组织
        cadreParam.put("manageorg", createFileTodoBO.getManageOrgDO());
        //行政组织任职经历
        cadreParam.put("depemp", handCreateCadreTodo.getEmpcadreEffectDO().getLong("depemp_id"));
        //人员信息
        cadreParam.put("employee", handCreateCadreTodo.getEmployeeId());
        //公司信息
        Long companyId = createFileTodoBO.getAppRemRelDO().getDynamicObject("company").getLong("id");
        cadreParam.put("company", companyId);
        //岗位信息
        if (createFileTodoBO.getAppRemRelDO().getDynamicObject("positionvid") != null) {
            Long positionId = createFileTodoBO.getAppRemRelDO().getDynamicObject("positionvid").getLong("id");
            cadreParam.put("position", positionId);
        }
        //标准岗位信息
        if (createFileTodoBO.getAppRemRelDO().getDynamicObject("stdpositionvid") != null) {
            Long stdpositionId = createFileTodoBO.getAppRemRelDO().getDynamicObject("stdpositionvid")
                .getLong("id");
            cadreParam.put("stdposition", stdpositionId);
        }
        //职位信息
        if (createFileTodoBO.getAppRemRelDO().getDynamicObject("jobvid") != null) {
            Long jobId = createFileTodoBO.getAppRemRelDO().getDynamicObject("jobvid").getLong("id");
            cadreParam.put("job", jobId);
        }
        //基本信息-人员
        DynamicObject personDO = handCreateCadreTodo.getEmpcadreEffectDO().getDynamicObject("person");
        // person is stored as a whole object, as are org, manageorg and appremoverel; the other
        // references are stored as ids.
        cadreParam.put("person", personDO);
        //人员索引id
        cadreParam.put("pid", handCreateCadreTodo.getPersonIndexId());
        //用工关系类型
        Long laborreltypeId = createFileTodoBO.getEmployeeDO()
            .getDynamicObject("laborreltype").getLong("id");
        cadreParam.put("emprelationtype", laborreltypeId);
        //用工关系状态
        Long laborrelstatusId = createFileTodoBO.getEmployeeDO()
            .getDynamicObject("laborrelstatus").getLong("id");
        cadreParam.put("laborrelstatus", laborrelstatusId);
        //任免单信息
        cadreParam.put("appremoverel", createFileTodoBO.getAppRemRelDO());
        return cadreParam;
    }

    /**
     * Employees with a null id are dropped, so the list can be shorter than the BO list; duplicate
     * ids are kept.
     */
    private static List<Long> getEmployeeIds(List<NewCreateFileTodoBO> createFileTodoBOs) {
        List<Long> employeeIds = new ArrayList<>(createFileTodoBOs.size());
        for (NewCreateFileTodoBO createFileTodo : createFileTodoBOs) {
            if (createFileTodo.getEmployeeId() != null) {
                employeeIds.add(createFileTodo.getEmployeeId());
            }
        }
        return employeeIds;
    }

    /**
     * The last BO with a matching employee id wins, and a new empty BO is returned when none
     * matches. Within creatHandCreateCadreTodo a match always exists, because every checked id was
     * taken from these same BOs.
     */
    private static NewCreateFileTodoBO getEmployeeCreateFileTodo(Long employeeId, List<NewCreateFileTodoBO> createFileTodoBOs) {
        NewCreateFileTodoBO createFileTodoRet = new NewCreateFileTodoBO();
        for (NewCreateFileTodoBO createFileTodo : createFileTodoBOs) {
            if (employeeId.equals(createFileTodo.getEmployeeId())) {
                createFileTodoRet = createFileTodo;
            }
        }
        return createFileTodoRet;
    }

    /**
     * Returns false for an empty array.
     */
    private static Boolean isHaveEffectFiles(Long employeeId, DynamicObject[] cadreFileDOs) {
        Boolean res = Boolean.FALSE;
        for (DynamicObject cadreFileDO : cadreFileDOs) {
            if (employeeId.equals(cadreFileDO.getLong("employee.id"))) {
                res = Boolean.TRUE;
            }
        }
        return res;
    }

    /**
     * The last matching record wins, and null is returned when none matches.
     */
    private static DynamicObject getEmpcadreEffec(Long employeeId, DynamicObject[] cadreEmpcadreDOs) {
        DynamicObject empcadreEffec = null;
        for (DynamicObject empcadreEffecDO : cadreEmpcadreDOs) {
            if (employeeId.equals(empcadreEffecDO.getLong("employee.id"))) {
                empcadreEffec = empcadreEffecDO;
            }
        }
        return empcadreEffec;
    }

    /**
     * Defaults to 0 when no employee row matches, for example when the query filters excluded that
     * employee.
     */
    private static Long getPersonIndexId(Long employeeId, DynamicObjectCollection employeeInfos) {
        Long personIndexId = 0L;
        for (DynamicObject employee : employeeInfos) {
            if (employeeId.equals(employee.getLong("id"))) {
                personIndexId = employee.getLong("person.personindexid");
            }
        }
        return personIndexId;
    }


    /**
     * 通过雇佣关系主键获取对应的 人员id
     * @param employeeIds 人员主键
     * @return 雇员信息
     */
    public static DynamicObjectCollection getPidByEmployeeIds(List<Long> employeeIds) {
        QFilter employeeIdFilter = new QFilter("id", "in",
            employeeIds);
        // Only the person index id, person id and employee id columns are read. The QFilterUtil
        // filters are applied on top of the id filter, so an id can be missing from the result.
        return employeeServiceHelper
            .queryOriginalCollection("person.personindexid,person.id,id",
                new QFilter[] {employeeIdFilter, QFilterUtil.getCurrentQf(),
                    QFilterUtil.getDataStatusFilter(), QFilterUtil.getInitStatusFinish()});
    }


}
