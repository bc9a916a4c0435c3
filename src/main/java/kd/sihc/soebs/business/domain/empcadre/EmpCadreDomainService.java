/*
 * Finds the current cadre records of a list of employees and reuses each row's id field to carry
 * the position relation behind the record. One query returns the rows, which are rewritten in
 * place and then logged and returned.
 */
package kd.sihc.soebs.business.domain.empcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 员工干部信息（hrpi_empcadre）领域服务
 */
public class EmpCadreDomainService {
    private static final Log LOG = LogFactory.getLog(EmpCadreDomainService.class);
    private static final HRBaseServiceHelper EMPCADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * 员工最新的干部任免信息：当前版本、业务状态"1"的员工干部信息，每行带 employee.id 和 appremoverel.id，
     * 行的 id 是该任免经历所在任职经历（hrpi_empposorgrel）的 id；任免经历没有任职经历时 id 为空
     */
    public DynamicObject[] queryEmpCadreEmpPosOrgIdByEmployeeIds(List<Long> employeeIds) {
        // Employee list, business status and FilterUtils.CUR_VER_FILTER must all match; an
        // employee with no match has no row, and one with several keeps every row.
        DynamicObject[] empCadres = EMPCADRE_HELPER.queryOriginalArray("id,employee.id,appremoverel.id,appremoverel.empposrel.id",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("businessstatus", "=", "1"),
                        FilterUtils.CUR_VER_FILTER});
        for (DynamicObject empCadre : empCadres) {
            // Only the returned objects change and nothing here saves them, so callers must read
            // id as the relation id, not as the cadre record's own id.
            empCadre.set("id", empCadre.get("appremoverel.empposrel.id"));
        }
        LOG.info("EmpCadreDomainService.queryEmpCadreEmpPosOrgIdByEmployeeIds employeeIds:{}, size:{}", employeeIds, empCadres.length);
        return empCadres;
    }
}
