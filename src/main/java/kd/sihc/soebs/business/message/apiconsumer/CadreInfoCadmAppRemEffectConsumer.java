package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class CadreInfoCadmAppRemEffectConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);

    /**
     * The result is false only when the relation's management organization cannot be resolved, and
     * nothing has been written by then. Every other path returns true.
     */
    public static CadreMsgRes cadmAppRemEffectConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");
        if (!isChangeCadreInfo) {
            LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isChangeCadreInfo=false,personId={}", personId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }


        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmAppRemEffectConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}", cadrePreInfo.getDepempId(), cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());
        //干部信息维护配置是否启用干部待办
        boolean isCadreTodoConfig= CadreInfoConsumerHelper.isCadreToDoOrNot();
        //存在任免记录且现存干部档案生效时，判断任免记录与现存干部档案的管理权组织是否一致
        //不一致则发起干部待办（启用配置时），一致则按需更新干部档案
        //现存干部档案
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect=CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        LOG.info("CadreInfoCadmAppRemEffectConsumer- PersonName:{};AppRemoverelId:{};isHaveCadreFileEffect:{}",cadrePreInfo.getPersonName(),cadrePreInfo.getAppRemoverelId(),isHaveCadreFileEffect);
        // Both null and 0 mean there is no relation record, and control falls through to the
        // cadre-status check at the end.
        if(cadrePreInfo.getAppRemoverelId()!=null && !cadrePreInfo.getAppRemoverelId().equals(0L)) {
        	SihcIHRPIPersonService sihcIHRPIPersonService = ServiceFactory.getService(SihcIHRPIPersonService.class);
        	DynamicObject appointRemoveRel=sihcIHRPIPersonService.getAppointRemoveRelDynWithId(cadrePreInfo.getAppRemoverelId());
        	// The organization and category used for matching come from the relation record
        	// itself, not from a highest-grade employment relation.
        	Long admOrgIdMaxGrade=appointRemoveRel.getDynamicObject("adminorgvid").getLong("id");
        	Long cadretypeIdMax=appointRemoveRel.getDynamicObject("cadrecat").getLong("id");
        	//未匹配到对应干部管理权组织，返回false
            Long manageOrgMax =CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade,cadretypeIdMax,cadrePreInfo.getEmployeeId());
            if (manageOrgMax == null) {
            	msgRes.setBoolenRes(false);
                String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查管理权配置","MsgConsumerInfo_0", "sihc-soebs-business",new Object[0]);
                msgRes.setErrInfo(errInfo);
                return msgRes;
            }
        	if (isHaveCadreFileEffect) {
        		//如果现存干部档案存在生效，则判断任免记录对应的管理权组织与现存干部档案管理权组织是否一致
                Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
                boolean isManageOrgChange= CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax,manageOrgCadreFile);
                LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:isHaveCadreFileEffect={};isManageOrgChange={};isCadreTodoConfig={}",isHaveCadreFileEffect,isManageOrgChange,isCadreTodoConfig);
                if (isManageOrgChange && isCadreTodoConfig) {
                	//管理权组织变动，发起组织变动待办
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
                    Map<String, Object> cadreTodoParam=CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                    cadreTodoParam.put("eventsource", "3");
                    cadreTodoParam.put("targetmanageorg", manageOrgMax);
                    cadreTodoParam.put("todotype", "2");
                    cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                    CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
                }
                if(!isManageOrgChange) {
                	//如果两者所属组织一致，则把该条数据的所有有效待办置为无效
                	CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
                	//判断是否需要更新干部档案
                	boolean isUpdateCadreFile=CadreInfoConsumerHelper.isUpdateCadreFileByAppointRemoveRel(appointRemoveRel,cadreFile);
                	if(isUpdateCadreFile) {
                		LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo start");
                		// Parameters come from the pre-info and the relation record. The
                		// management organization is stored as the loaded haos_adminorghr object
                		// of the file's own organization, which equals the resolved one here.
                		Map<String, Object> cadreFileParam=CadreInfoConsumerHelper.getCadreParamAppRemEffect(cadrePreInfo,appointRemoveRel);
                		cadreFileParam.put("manageorg",CadreInfoConsumerHelper.getDObyTypeAndId("haos_adminorghr", manageOrgCadreFile));
                		cadreFileParam.put("cadrecategory",  cadretypeIdMax);
                		CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                		LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo end");
                	}
                }
			} else {
				//如果现存干部档案不生效，启用干部待办时创建干部待办
				 LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:isHaveCadreFileEffect={};isCadreTodoConfig={}",isHaveCadreFileEffect,isCadreTodoConfig);
	                if (isCadreTodoConfig) {
	                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo start");
	                    Map<String, Object> cadreTodoParam=CadreInfoConsumerHelper.getCadreParamAppRemEffect(cadrePreInfo,appointRemoveRel);
	                    cadreTodoParam.put("manageorg", manageOrgMax);
	                    cadreTodoParam.put("cadrecategory", cadretypeIdMax);
	                    cadreTodoParam.put("eventsource","3");
	                    cadreTodoParam.put("todotype", "1");
	                    CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
	                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo end");
	                } 
			}
        	msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:over");
            return msgRes;
        }

        //如果不存在任免记录
        //不再是干部且现存干部档案生效，则发起干部待办
        boolean isCadreOrNot=CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
        LOG.info("CadreInfoCadmAppRemEffectConsumer- PersonName:{};isCadreOrNot:{}",cadrePreInfo.getPersonName(),isCadreOrNot);
        if (!isCadreOrNot && isHaveCadreFileEffect) {
            LOG.info("CadreInfoCadmAppRemEffectConsumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
            Map<String, Object> cadreTodoParam=CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            cadreTodoParam.put("eventsource", "3");
            cadreTodoParam.put("todotype", "3");
            Long manageOrgCadreFile=cadreFile.getDynamicObject("manageorg").getLong("id");
            cadreTodoParam.put("manageorg", manageOrgCadreFile);
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreInfoCadmAppRemEffectConsumer-cadreTodo CadreOut end");
        }

        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
        return msgRes;
    }



}
