/*
 * Thin wrappers around the hrcs data permission service. Two methods pass caller-built argument
 * arrays straight through and return a match map or a permission QFilter. getDataPermResult builds
 * the arguments itself, checking the given primary keys for the current user in one app and
 * entity.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SihcHRCSDataPermissionService {

    private static final Log log = LogFactory.getLog(SihcHRCSDataPermissionService.class);

    @SuppressWarnings("unchecked")
    public Map<Object, Boolean> matchDataRule(Object[] params) {
        // The caller supplies the full argument array; nothing is added or checked here.
        return (Map<Object, Boolean>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", params);
    }

    public QFilter getPermissionQFilter(Object[] params) {
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
    }

    public Map<Long, Boolean> getDataPermResult(List<Long> pkValueList, String appId, String entityNum) {
        log.info("BesHRMPService getDataPermResult pkValueList: {}", pkValueList);
        // Fixed permission item ID sent with every call from this method.
        String permItemId = "47150e89000000ac";
        // Arguments in order: current user, app, entity, permission item, a single filter limiting
        // to id in pkValueList, and an empty map sized for one entry; the reply is cast to a map
        // from primary key to match flag.
        Map<Long, Boolean> result = (Map<Long, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService",
                "matchDataRule", new Object[] {RequestContext.get().getCurrUserId(), appId, entityNum, permItemId,
                        new QFilter[]{new QFilter("id", "in", pkValueList)}, Maps.newHashMapWithExpectedSize(1)});
        log.info("BesHRMPService getDataPermResult result: {}", result);
        return result;
    }
}
