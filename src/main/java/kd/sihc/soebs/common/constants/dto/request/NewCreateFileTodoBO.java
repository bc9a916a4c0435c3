/*
 * Bundles the inputs for creating a cadre-file to-do by hand: the employment as both an id and a
 * loaded object, the appointment record, and two organisation objects. It is a plain holder with
 * null defaults and no checks.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 手工创建干部待办的入参：雇佣关系id及其对象、任免记录、最高干部组织及其管理权组织
 */
public class NewCreateFileTodoBO {

    /**
     * Stored separately from employeeDO; setting one neither sets nor checks the other, so a
     * caller that fills only the object leaves this null.
     */
    private Long employeeId;

    private DynamicObject employeeDO;

    private DynamicObject appRemRelDO;

    private DynamicObject orgDO;

    private DynamicObject manageOrgDO;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public DynamicObject getEmployeeDO() {
        return employeeDO;
    }

    public void setEmployeeDO(DynamicObject employeeDO) {
        this.employeeDO = employeeDO;
    }

    public DynamicObject getAppRemRelDO() {
        return appRemRelDO;
    }

    public void setAppRemRelDO(DynamicObject appRemRelDO) {
        this.appRemRelDO = appRemRelDO;
    }

    public DynamicObject getOrgDO() {
        return orgDO;
    }

    public void setOrgDO(DynamicObject orgDO) {
        this.orgDO = orgDO;
    }

    public DynamicObject getManageOrgDO() {
        return manageOrgDO;
    }

    public void setManageOrgDO(DynamicObject manageOrgDO) {
        this.manageOrgDO = manageOrgDO;
    }
}
