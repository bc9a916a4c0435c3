/*
 * Static pass-throughs to hrcs workflow services. The two query methods dispatch through the hrmp
 * app to IHRCSActivityWfQueryService, and the activity-scheme lookup goes through HRMServiceHelper
 * to IHRCSActivityService. Each method forwards its arguments unchanged and casts the untyped
 * reply.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class WorkFlowExternalService {
    /**
     * Sends all the given objects in one call and receives one list of flow nodes.
     */
    public static List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> dynamicObjects){
        return (List<WFFlowNode>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "queryWFFlowNodes", new Object[]{dynamicObjects});
    }

    /**
     * Returns the runtime activity node data for one bill as an untyped map.
     */
    public static Map<String,Object> queryRuntimeActivityNode(DynamicObject bill) {
        return (Map<String, Object> )DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "queryRuntimeActivityNode", new Object[]{bill});
    }

    // 从流程管理中查询活动方案
    public static Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill, String selectProperties) {
        // selectProperties is passed through to the remote service as given.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "getActivitySchemeFromWorkflow", new Object[]{bill, selectProperties});
    }

}
