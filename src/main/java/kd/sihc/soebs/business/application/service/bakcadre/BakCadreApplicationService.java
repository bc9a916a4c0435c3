/*
 * Singleton that maps employee ids to their personnel-management org, read from hspm_ermanfile.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 后备干部应用服务
 */
public class BakCadreApplicationService {

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    private BakCadreApplicationService() {
    }

    private static class Instance {
        private static final BakCadreApplicationService INSTANCE = new BakCadreApplicationService();
    }

    public static BakCadreApplicationService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 员工的人事管理组织：取自员工当前生效的人事档案（hspm_ermanfile.org）；没有人事档案的员工不在结果中，
     * 有多份时取第一份
     */
    public Map<Long, DynamicObject> getOrgsByEmployeeIds(List<Long> employeeIds) {
        // getCurVerEffectFilter returns a new list on each call, so adding the employee filter
        // here does not affect other callers.
        List<QFilter> filters = FilterUtils.getCurVerEffectFilter();
        filters.add(new QFilter("employee", "in", employeeIds));
        DynamicObject[] files = ERMANFILE_HELPER.query("id,employee,org", filters.toArray(new QFilter[0]));
        Map<Long, DynamicObject> orgs = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            DynamicObject org = file.getDynamicObject("org");
            // Files without an org are skipped, so an employee whose files all lack one is missing
            // from the map.
            if (org != null) {
                // putIfAbsent keeps the first file per employee in query order. For example, files
                // A then B for one employee yield A's org.
                orgs.putIfAbsent(file.getLong("employee.id"), org);
            }
        }
        return orgs;
    }
}
