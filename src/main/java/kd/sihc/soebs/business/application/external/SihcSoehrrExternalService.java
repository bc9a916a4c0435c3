/*
 * Forwards a list of rule-engine request maps to the brm rule service
 * batchCallRuleEngineForOriginal and returns its reply list, cast without a check.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SihcSoehrrExternalService {
    //BRM服务
    public static List<Map<String,Object>> batchCallRuleEngineForOriginal(List<Map<String,Object>> reqParamsList){
        return (List<Map<String,Object>>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "batchCallRuleEngineForOriginal", new Object[]{reqParamsList});
    }
}
