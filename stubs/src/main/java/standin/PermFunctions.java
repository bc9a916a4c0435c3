/*
 * Stand-in for the HR permission app's admin-org service (hrcs IHRCSBizDataPermissionService
 * .getUserAdminOrgs): the admin orgs in which the user holds the item on the entity, read from the
 * grants in standin_perm (a grant with no org covers all of them).
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

final class PermFunctions {

    private PermFunctions() {
    }

    static void register(Map<String, Function<Object[], Object>> functions) {
        functions.put("hrcs/IHRCSBizDataPermissionService.getUserAdminOrgs", PermFunctions::userAdminOrgs);
    }

    /** Args: user, app, entity, permission item, admin-org property, options. */
    private static Object userAdminOrgs(Object[] a) {
        List<Object> orgs = HrFunctions.grantedOrgs(a[0], a[1], String.valueOf(a[2]), String.valueOf(a[3]));
        return new AuthorizedOrgResult(orgs == null, HrFunctions.grantedOrgIds(orgs));
    }
}
