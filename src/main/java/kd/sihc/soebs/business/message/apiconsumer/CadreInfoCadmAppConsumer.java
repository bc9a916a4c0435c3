/*
 * Handles an appointment and removal message for one person by keeping that person's cadre file,
 * or a cadre to-do, in line with the employment record of highest post grade. Person data is
 * resolved through CadreInfoConsumerHelper, which also finds the management organisation for that
 * record's admin org and cadre type. The method then creates a to-do, updates the file or creates
 * a file. The choice depends on whether an effective file exists, whether its management
 * organisation differs and whether to-dos are configured. The result object reports success or a
 * failure reason, and exceptions from helper calls are not caught here.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class CadreInfoCadmAppConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);

    /**
     * 任免消息的消费者处理方法
     **/
    public static CadreMsgRes cadmAppConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        // The same result object is returned on every path, and it is marked failed only when no
        // highest-grade record or no management organisation is found.
        CadreMsgRes msgRes = new CadreMsgRes();
        // perInfo must contain "person_id"; here it is only logged, while the whole map is passed
        // on to build the pre-info DTO.
        Long personId = perInfo.get("person_id");
        // 干部信息无变更，则直接成功并返回
        if (!isChangeCadreInfo) {
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isChangeCadreInfo=false,personId={}", personId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // This placeholder holds until the highest-grade record supplies the employee id below.
        Long employeeIdNew = 0L;
        // 获取人员任免档案相关基本信息
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmAppConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",
                cadrePreInfo.getDepempId(), cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());
        // 判断干部待办单是否配置
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        // The file is looked up by the person pid from the DTO, and whether it is in effect is
        // decided by the helper, not by a null check here.
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        // 获取岗位级别最大的任职记录
        Map<String, Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        // Without a highest-grade record there is no org or cadre type to match, so processing
        // stops with a failure result and nothing is written.
        if (maxGradeEmpposorgrelInfo == null) {
            msgRes.setBoolenRes(false);
            msgRes.setErrInfo("CadreInfoCadmAppConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        // 可能为兼职或任职记录的id， 主要取管理组织id和管理层id（干部类别）
        Long admOrgIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        // 根据最大岗位级别的组织和干部类别，获取干部管理组织
        Long manageOrgMax = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade,cadretypeIdMax,cadrePreInfo.getEmployeeId());
        // The employee id comes from the highest-grade record, which may differ from the DTO's
        // employee id; it is read before the org check so that both to-do and file updates can use
        // it.
        employeeIdNew =Long.parseLong(maxGradeEmpposorgrelInfo.get("employee").toString());

        // A null management organisation means no scope rule matched; the failure carries a
        // localized message and nothing is written.
        if (manageOrgMax == null) {
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }
        // The DTO rebuilt from the highest-grade record, not the message's original DTO, supplies
        // every to-do or file parameter below.
        CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        // 存在生效的干部档案
        if (isHaveCadreFileEffect) {
            // The effective file's manageorg id is what the newly matched management organisation
            // is compared against.
            Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
            // 判断管理组织是否变更
            boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax, manageOrgCadreFile);
            // 管理组织变更且配置了干部待办单，则生成待办单
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isManageOrgChange={};isCadreTodoConfig={}",
                    isHaveCadreFileEffect, isManageOrgChange, isCadreTodoConfig);
            // The to-do path needs both conditions; this branch and the following one are
            // exclusive, so exactly one of them runs.
            if (isManageOrgChange && isCadreTodoConfig) {
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
                // The to-do parameters start from the existing file, and the target organisation,
                // the new employee and the relation are added on top.
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                // 操作方式改为：任免同步
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("targetmanageorg",manageOrgMax);
                cadreTodoParam.put("todotype","2");
                cadreTodoParam.put("employee",employeeIdNew);
                cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
                // 更新干部档案的任职信息
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}", employeeIdNew);
                cadreFileParam.put("employeequjo",employeeIdNew);
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
            }
            // Manage org unchanged, or changed with no to-do configured: the file is updated directly
            if (!isManageOrgChange || !isCadreTodoConfig) {
                // 存在干部待办单信息，则置为失效
                CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
                boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo,cadreFile);
                // 档案需更新且配置了干部待办单，则按档案的管理组织更新干部档案
                if (isUpdateCadreFile && isCadreTodoConfig) {
                    LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo start");
                    cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                    cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
                    Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                    // 任免同步
                    cadreFileParam.put("eventsource", "3");
                    cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                    CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                    LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo end");
                }
                // 档案需更新且未配置干部待办单，则更新干部档案
                else if ((isUpdateCadreFile || isManageOrgChange) && !isCadreTodoConfig) {
                    LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
                    cadreOrTodoInfo.setManageOrg(manageOrgMax);
                    cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
                    Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                    // 任免同步
                    cadreFileParam.put("eventsource", "3");
                    cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                    CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                }
            }
        }
        // 没有生效的干部档案
        else {
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isCadreTodoConfig={}", isHaveCadreFileEffect, isCadreTodoConfig);
            // With no effective file, the newly matched organisation and cadre type go into
            // whichever record is created below.
            cadreOrTodoInfo.setManageOrg(manageOrgMax);
            cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
            // 干部待办单是否配置
            if (isCadreTodoConfig) {
                //需要生成干部待办单
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
                // 操作方式改为：任免同步
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("todotype","1");
                cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo end");
            } else {
                //需要生成干部档案
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile start");
                // Unlike the other writes, creating a file adds no eventsource here, only the
                // appointment and removal relation.
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile end");
            }
        }
        // Success is reported after any write path, including the case where an effective file
        // needed no update.
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg:over");
        return msgRes;
    }

}
