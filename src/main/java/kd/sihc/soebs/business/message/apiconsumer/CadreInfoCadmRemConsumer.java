/*
 * Consumes a cadre-change message for one person and brings that person's cadre file and pending
 * cadre to-dos in line with their highest-grade cadre appointment. The flow runs from top to
 * bottom through CadreInfoConsumerHelper. It builds pre-info from the message map, requires an
 * effective cadre file, and then looks up the employee's highest-grade appointment. With no such
 * appointment, a type 3 to-do is raised if the employee has left the cadre list. Otherwise the
 * management organization derived from the appointment is compared with the file's, and either a
 * type 2 to-do is raised or the file is updated.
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

/**
 * 干部信息数据同步中心--兼免情况接口-消费端
 */
public class CadreInfoCadmRemConsumer {

    private static final Log LOG = LogFactory.getLog(CadreInfoCadmRemConsumer.class);

    /**
     * Returns success without touching any data when isChangeCadreInfo is false. perInfo must hold
     * the key person_id, which is only logged here; the whole map is passed to the helper to build
     * the pre-info.
     */
    public static CadreMsgRes cadmRemConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {

        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");
        if (!isChangeCadreInfo) {
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isChangeCadreInfo=false,personId={}",
                personId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // 消息数据校验
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmRemConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",
            cadrePreInfo.getDepempId(), cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());

        // 业务数据校验
        DynamicObject cadreFileDO = CadreInfoConsumerHelper
            .getCadreByPersonPid(cadrePreInfo.getPersonPid());
        // Every later step relies on cadreFileDO being this effective file; its manageorg is read
        // from it further down.
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        if (!isHaveCadreFileInEffect) {
            //清除待办
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
            msgRes.setBoolenRes(false);
            msgRes.setErrInfo("is not HaveCadreFileInEffect");
            LOG.info(
                "CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
            return msgRes;
        }

        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=true");

        //获取雇员最高干部级别的任职信息
        Map<String, Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.
            getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        // A null result means the employee holds no cadre appointment now. This branch always ends
        // with a success result, whether or not a to-do was raised.
        if (maxGradeEmpposorgrelInfo == null) {
            // isHaveCadreFileInEffect is always true at this point, because the method returned
            // earlier otherwise. Only the cadre-list check therefore decides whether a cadre-out
            // to-do is raised.
            boolean isCadreOrNot = CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
            // 处理干部淘汰：当前雇员不在干部名单中，且干部档案有效
            if (!isCadreOrNot && isHaveCadreFileInEffect) {
                LOG.info(
                    "CadreInfoCadmRemConsumer-consumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                // 清除待办
                CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
                // 创建待办
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper
                    .getCadreTodoParamByCardreFile(cadreFileDO);
                // Event source 3 with to-do type 3 marks the cadre-out case. The management
                // organization comes from the existing file, since no appointment is left to
                // derive one from.
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("todotype", "3");
                Long manageOrgCadreFile = cadreFileDO
                    .getDynamicObject("manageorg")
                    .getLong("id");
                cadreTodoParam.put("manageorg", manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info(
                "CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }

        // 当前雇员还是干部，针对最高级别干部任职信息处理待办与档案
        Long maxGradeEmpposorgrelInfoId = Long
            .parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        // Like the id above, these values are converted through toString before parsing. For
        // example, a stored Integer 42 and a String "42" both become 42L.
        Long admOrgIdMaxGrade = Long
            .parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade = Long
            .parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        LOG.info(
            "CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is"
                + " not noll id={},"
                + "admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",
            maxGradeEmpposorgrelInfoId, admOrgIdMaxGrade,
            cadretypeIdMaxGrade);

        // 获取最高级别任职信息中的干部管理权组织
        //未匹配到管理权组织时返回错误
        Long manageOrgMaxGrade = CadreInfoConsumerHelper
            .getManageOrg(admOrgIdMaxGrade, cadretypeIdMaxGrade,
                cadrePreInfo.getEmployeeId());
        // A missing management organization stops processing with a localized error and leaves
        // both the file and the to-dos untouched.
        if (manageOrgMaxGrade == null) {
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString(
                "未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0",
                "sihc-soebs-business");
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }

        // 干部档案管理权组织
        Long manageOrgCadreFile = cadreFileDO
            .getDynamicObject("manageorg")
            .getLong("id");
        LOG.info(
            "CadreInfoCadmRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",
            manageOrgMaxGrade,
            manageOrgCadreFile);

        //管理权组织是否变化
        boolean isManageOrgChange = CadreInfoConsumerHelper
            .isManageOrgChange(manageOrgMaxGrade, manageOrgCadreFile);
        //获取最高级别任职信息中的干部信息
        CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper
            .getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        //判断是否可以更新干部档案
        boolean isUpdateCadreFile = CadreInfoConsumerHelper
            .isUpdateCadreFileApp(cadreOrTodoInfo, cadreFileDO);
        //判断是否可以发起干部档案待办
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();

        LOG.info(
            "CadreInfoCadmRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",
            isManageOrgChange, isUpdateCadreFile, isCadreTodoConfig);
        // A changed management organization with to-dos enabled raises a transfer to-do (type 2).
        // It carries the new organization in targetmanageorg and leaves the file as it is.
        if (isManageOrgChange && isCadreTodoConfig) {
            LOG.info(
                "CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            // 创建待办
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper
                .getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource", "3");
            cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
            cadreTodoParam.put("todotype", "2");
            cadreTodoParam.put("appremoverel",
                cadrePreInfo.getAppRemoverelId());
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info(
                "CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        }
        // Manage org unchanged, or changed with no to-do configured: the file is updated directly
        if (!isManageOrgChange || !isCadreTodoConfig) {
            //清除待办
            CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
            //判断是否可以更新干部档案
            if (isUpdateCadreFile && isCadreTodoConfig) {
                // This branch is reachable only with an unchanged organization, because the
                // enclosing condition excludes a change together with enabled to-dos. The file
                // therefore keeps its own manageorg.
                LOG.info(
                    "CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                //更新为干部档案当前管理权组织
                cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                //更新干部档案数据
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper
                    .getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource", "3");
                cadreFileParam.put("appremoverel",
                    cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info(
                    "CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
            } else if ((isUpdateCadreFile || isManageOrgChange) && !isCadreTodoConfig) {
                LOG.info(
                    "CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
                // With to-dos disabled, an organization change alone is enough to trigger an
                // update, and the file moves to the derived organization. For example, file org
                // 100 and derived org 200 give an update with manageorg 200.
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                //更新为最高级别任职信息的管理权组织
                cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
                //更新干部档案数据
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper
                    .getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource", "3");
                cadreFileParam.put("appremoverel",
                    cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info(
                    "CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile end");
            }
        }

        // Success is also reported when only the invalidation ran. An example is an unchanged
        // organization with isUpdateCadreFile false.
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:over");
        return msgRes;
    }

}
