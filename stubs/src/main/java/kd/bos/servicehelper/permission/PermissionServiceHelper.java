/*
 * Stand-in for the platform's permission service, over the store entity standin_perm
 * (user, app, entity, permitem, org): only its rows grant anything.
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.PermResult;
import standin.HrFunctions;
import standin.Store;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /**
     * Each row is {old form, old item, new form, new item, ...}: every user who holds the old grant
     * also gets the new one, in the same app and org.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder process) {
        for (Object[] row : rows) {
            for (DynamicObject grant : Store.rows("standin_perm")) {
                if (!QFilter.same(grant.get("entity"), row[0]) || !QFilter.same(grant.get("permitem"), row[1])) {
                    continue;
                }
                boolean held = Store.rows("standin_perm").stream().anyMatch(g -> QFilter.same(g.get("user"), grant.get("user"))
                        && QFilter.same(g.get("app"), grant.get("app")) && QFilter.same(g.get("org"), grant.get("org"))
                        && QFilter.same(g.get("entity"), row[2]) && QFilter.same(g.get("permitem"), row[3]));
                if (!held) {
                    DynamicObject added = new DynamicObject(Store.type("standin_perm"));
                    added.set("user", grant.get("user"));
                    added.set("app", grant.get("app"));
                    added.set("entity", row[2]);
                    added.set("permitem", row[3]);
                    added.set("org", grant.get("org"));
                    Store.put(added);
                    process.append(grant.get("user")).append(": ").append(row[2]).append('/').append(row[3]).append('\n');
                }
            }
        }
        return new PermResult(true);
    }

    /** Whether a grant of the item on the entity in the app (number or id) is given to the user. */
    public static boolean checkPermission(long userId, String app, String entity, String permItem) {
        List<Object> orgs = HrFunctions.grantedOrgs(userId, app, entity, permItem);
        return orgs == null || !orgs.isEmpty();
    }

    /** The orgs in which the user holds the item on the entity (all where a grant names no org). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String app, String entity, String permItem) {
        // Ignores orgViewType, which the platform uses to choose the org view the orgs are taken
        // from.
        List<Object> orgs = HrFunctions.grantedOrgs(userId, app, entity, permItem);
        return new HasPermOrgResult(orgs == null, HrFunctions.grantedOrgIds(orgs));
    }
}
