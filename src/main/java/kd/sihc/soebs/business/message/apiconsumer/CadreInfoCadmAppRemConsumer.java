package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class CadreInfoCadmAppRemConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppRemConsumer.class);

    /**
     * The result is false only when no management organization matches the highest-grade relation,
     * and then it carries a localized error text. Every other path returns true. The "person_id"
     * entry is used here only for logging; the whole map goes to the helper.
     */
    public static CadreMsgRes cadmAppRemConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");
        if (!isChangeCadreInfo) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isChangeCadreInfo=false,personId={}", personId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmAppRemConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}", cadrePreInfo.getDepempId(), cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());
        Map<String, Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect=CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        if(!isHaveCadreFileEffect){
            //如果现存干部档案为失效状态，之前对应干部待办作废
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
        }
		//如果取最高任职为空，则判断是否不为干部且现存干部档案生效，是：发起干部待办，否：不做任何操作。
        if (maxGradeEmpposorgrelInfo == null) {
        	boolean isCadreOrNot=CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
        	if(!isCadreOrNot && isHaveCadreFileEffect) {
        		LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
        		CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
        		Map<String, Object> cadreTodoParam=CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
        		cadreTodoParam.put("eventsource", "3");
        		cadreTodoParam.put("todotype", "3");
        		Long manageOrgCadreFile=cadreFile.getDynamicObject("manageorg").getLong("id");
				cadreTodoParam.put("manageorg", manageOrgCadreFile);
				cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
				CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
				LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo CadreOut end");
			}
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        //取最高任职对应的干部管理权组织，未匹配到则返回false
        Long employeeIdNew=0L;
        // Each map value is parsed through toString, so it may be stored as any numeric type or as
        // a string. A missing key throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        Long maxGradeEmpposorgrelInfoId=Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        Long admOrgIdMax=Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade=Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        // The lookup uses the admin organization and cadre type of the highest-grade relation,
        // plus the employee; null means no management scope matched.
        Long manageOrgMaxGrade =CadreInfoConsumerHelper.getManageOrg(admOrgIdMax,cadretypeIdMaxGrade,cadrePreInfo.getEmployeeId());
        	// This employee id is written to the cadre file only on the
        	// management-organization-change path below.
        	employeeIdNew=Long.parseLong(maxGradeEmpposorgrelInfo.get("employee").toString());
        	 LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",maxGradeEmpposorgrelInfoId,admOrgIdMax,cadretypeIdMaxGrade);
        	 if (manageOrgMaxGrade == null) {
     		    msgRes.setBoolenRes(false);
                 String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。","MsgConsumerInfo_0", "sihc-soebs-business",new Object[0]);
                 LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade=null");
                 msgRes.setErrInfo(errInfo);
                 return msgRes;
     	    }
        //干部信息维护配置是否启用干部待办
        boolean isCadreTodoConfig= CadreInfoConsumerHelper.isCadreToDoOrNot();
        //现存干部档案
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        //现存干部档案是否生效
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        //由最高任职记录生成的干部档案或待办参数
        CadreInfoPreDTO cadreOrTodoInfo=CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        //如果现存干部档案 不存在生效的，且现存任职取最高层级，则判断是否启用干部待办
        if (!isHaveCadreFileInEffect) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
            //启用干部待办，则创建待办
            if (isCadreTodoConfig) {
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader start");
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam= CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
                cadreTodoParam.put("manageorg", manageOrgMaxGrade);
                cadreTodoParam.put("cadrecategory", cadretypeIdMaxGrade);
                cadreTodoParam.put("eventsource","3");
                cadreTodoParam.put("todotype", "1");
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader end");
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
            } else {
            	//不启用干部待办，则创建生效档案
            	 LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
            	 // The organization and category must be set on the DTO before getCadreFileParam,
            	 // so that the created file carries them.
            	 cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
            	 cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
            	 Map<String, Object> cadreFileParam=CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
            	 cadreFileParam.put("eventsource","3");
            	 cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                 CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
                 LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile end");
            }
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        //如果现存干部档案存在生效，则判断取最高层级对应的所属组织与取现存干部档案所属组织是否全局一致
        Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",manageOrgMaxGrade,manageOrgCadreFile);
        // The management organization resolved from the highest-grade relation is compared with
        // the one on the effective file.
        boolean isManageOrgChange= CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade,manageOrgCadreFile);

        //作废该人员现有干部待办；管理权组织不一致且启用干部待办时发起组织变动待办并更新档案，一致且需更新时更新干部档案
        boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo,cadreFileDO);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",isManageOrgChange,isUpdateCadreFile,isCadreTodoConfig);
        CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
        if (isManageOrgChange && isCadreTodoConfig) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            Map<String, Object> cadreTodoParam=CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource", "3");
            cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
            cadreTodoParam.put("todotype", "2");
            cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
           CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
            //将最高任职的雇佣信息更新到现存干部档案
            Map<String, Object> cadreFileParam=CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}", employeeIdNew);
            cadreFileParam.put("employeequjo",employeeIdNew);
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
        } else if (!isManageOrgChange && isUpdateCadreFile) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
            // The category comes from the highest-grade relation, while the management
            // organization stays the file's own; the two organizations match on this path.
            cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
            cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
            Map<String, Object> cadreFileParam=CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
            cadreFileParam.put("eventsource","3");
        	cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
        }
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:over");
        return msgRes;
    }

}
