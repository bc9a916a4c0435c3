/*
 * Checks whether the current user may act on the selected approval-form rows. An operation key
 * maps to a permission item through AppEdiFormService.PERMISSION_MAP. The rows are then queried
 * with the user's data rule, permitted orgs and the selected ids, and the check passes only if
 * every distinct id comes back. A missing permission item always fails.
 */
package kd.sihc.soebs.business.formservice;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 审批表的数据权限校验：操作对应的权限项，及所选数据是否都在当前用户该权限项的数据范围内。
 */
public final class PermCheckHelper {

    private PermCheckHelper() {
    }

    /**
     * 按当前操作的权限项校验所选数据。
     */
    public static boolean permCheckVariable(FormOperate formOperate, List<Long> pkIds, String entityNumber,
            String permEntityNumber) {
        return permCheckAppRem(getPermItemByOpKey(formOperate.getOperateKey()), pkIds, entityNumber, permEntityNumber);
    }

    /**
     * 所选数据（entityNumber 的行）都在当前用户对 permEntityNumber 该权限项的数据规则及有权组织内时为 true。
     */
    public static boolean permCheckAppRem(String permItemId, List<Long> pkIds, String entityNumber, String permEntityNumber) {
        // Fails before any query is run when no permission item was found.
        if (permItemId == null) {
            return false;
        }
        long userId = RequestContext.get().getCurrUserId();
        // The app is always looked up as soecadm, whatever entity is being checked.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        // The data rule is fetched from the hrcs data permission service for this user, app,
        // permission entity and item.
        QFilter dataRule = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                new Object[]{userId, appId, permEntityNumber, permItemId, Collections.emptyMap()});
        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(userId, "25", appId, permEntityNumber, permItemId);
        // When the user has permission on all orgs, no org filter is built.
        QFilter orgFilter = orgResult.hasAllOrgPerm() ? null : new QFilter("org", QCP.in, orgResult.getHasPermOrgs());
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        int permitted = new HRBaseServiceHelper(entityNumber).query("id", new QFilter[]{idFilter, dataRule, orgFilter}).length;
        // Duplicate ids count once: for ids [5, 5, 7] the check passes when the query returns 2
        // rows.
        return permitted == new HashSet<>(pkIds).size();
    }

    /**
     * 操作标识对应的权限项 id，未知操作为 null。
     */
    public static String getPermItemByOpKey(String opKey) {
        return AppEdiFormService.PERMISSION_MAP.get(opKey);
    }

    /**
     * 权限项的名称。
     */
    public static String getPermItemNameByOpKey(String permItemId) {
        return PermItemHelper.getPermItemNameById(permItemId);
    }

    public static String noPermMessage() {
        return ResManager.loadKDString("无权限操作所选数据，请联系管理员。", "PermCheckHelper_0", "sihc-soebs-business");
    }
}
