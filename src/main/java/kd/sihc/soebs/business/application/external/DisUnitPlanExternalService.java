/*
 * Finds which employees an administrator may see. getEmployeeByRoles asks the hrcs permission
 * service for user IDs under an admin org and role, then queryEmployeeByUserIds turns those users
 * into employee IDs through the hrpi person service. The class is a singleton, created by the
 * holder class Instance and obtained through getInstance.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchRespCodeEnum;
import kd.hr.hbp.common.util.HRMapUtils;

public class DisUnitPlanExternalService {

    /**
     * <p>
     * 根据管理员的要素范围及角色查询可查看的人员信息
     *
     * @return java.util.List<java.lang.Long>
     */

    public List<Long> getEmployeeByRoles(String entityNumber, String roleNumber, Long adminOrgId) {

        // The app ID sent to the permission service comes from the app metadata cache by app
        // number, not from the caller.
        String appId = AppMetadataCache.getAppInfo("soehrr").getId();

        HrApiResponse<Map<String, Object>> apiResponse = (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getUserListByAdminOrg",
                new Object[]{appId, entityNumber, roleNumber, adminOrgId});
        //返回值
        String code = apiResponse.getCode();
        // Any code other than the success code throws with the service's error message, so callers
        // get either a user list or a KDBizException.
        if (!SearchRespCodeEnum.SUCCESS.getCode().equals(code)) {
            throw new KDBizException(apiResponse.getErrorMessage());
        }
        Map<String, Object> data = apiResponse.getData();
        // The user IDs are read from the userIds key of the response data and passed unchanged to
        // the employee lookup.
        List<Long> userIds = (List<Long>) data.get("userIds");
        return queryEmployeeByUserIds(userIds);
    }

    /**
     * 通过用户查询员工
     *
     * @param userIds 用户id
     * @return java.util.List<java.lang.Long>
     */
    public List<Long> queryEmployeeByUserIds(List<Long> userIds) {

        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService",
                "queryPersonInfoByUserIds", new Object[]{userIds});
        // Person data sits under the data key, one entry per user, each value being a map that
        // holds an employee field.
        Map<String, Object> userData = (Map<String, Object>) result.get("data");
        List<Long> employeeIds = Lists.newArrayListWithExpectedSize(10);
        // An empty or missing data map gives an empty list rather than an error.
        if (HRMapUtils.isEmpty(userData)) {
            return employeeIds;
        }
        Map<String, Object> reMap;
        long employeeId;
        for (Map.Entry<String, Object> userEntry : userData.entrySet()) {
            reMap = (Map<String, Object>) userEntry.getValue();
            // Each user entry adds exactly one employee ID and nothing removes repeats, so two
            // users linked to the same employee give two entries.
            employeeId = (long) reMap.get("employee");
            employeeIds.add(employeeId);
        }
        return employeeIds;
    }

    private DisUnitPlanExternalService() {

    }

    /**
     * Holder idiom: the JVM builds INSTANCE only when getInstance first touches this nested class,
     * which gives lazy, thread-safe creation without locking.
     */
    private static class Instance {
        private static final DisUnitPlanExternalService INSTANCE = new DisUnitPlanExternalService();
    }

    public static DisUnitPlanExternalService getInstance() {
        return DisUnitPlanExternalService.Instance.INSTANCE;
    }
}
