/*
 * Lazily created singleton that reads the current primary posts for a set of employees from
 * hrpi_empposorgrel.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工任职经历（hrpi_empposorgrel）查询
 */
public class SihcEmpPosOrgRelService {

    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    private SihcEmpPosOrgRelService() {
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class loading makes
     * that thread-safe without locks.
     */
    private static class Instance {
        private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 员工当前有效的主任职（isprimary "1"）
     */
    public DynamicObject[] queryMainPosByEmployees(List<Long> employeeIds) {
        // All four conditions must hold. An employee can still return more than one row if several
        // records match them.
        QFilter filter = new QFilter("employee", "in", employeeIds)
                .and("isprimary", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("businessstatus", "=", "1");
        return EMPPOSORGREL_HELPER.query("id,employee,company,adminorg,position,job,stdposition,depemp",
                filter.toArray());
    }
}
