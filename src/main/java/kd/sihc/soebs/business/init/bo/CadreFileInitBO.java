/*
 * Carries one row of the cadre file initial import from step to step: the middle-table row id, the
 * imported person number and effective date, and the person, employee, assignment and organisation
 * objects resolved for that row. It is a plain holder with getters and setters and no checks, so
 * every reference starts null and stays null until a caller sets it. toString reduces the row to
 * ids for logging.
 */
package kd.sihc.soebs.business.init.bo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部档案初始化导入的一行：中间表行id、导入的人员编号和生效日期，以及据此查到并组装出的人员、员工、
 * 任职、管理权组织等数据
 */
public class CadreFileInitBO {

    /**
     * Id of the middle-table row this object was built from; toString prints it first so a log
     * line can be traced back to its row.
     */
    private Long midTableId;
    /**
     * The person number as it was imported.
     */
    private String number;
    /**
     * Person and employee found for the number; toString prints only their primary keys.
     */
    private DynamicObject personDO;
    private DynamicObject employeeDO;
    private Date workStartDate;
    /**
     * Effective date of the imported row, printed as it is by toString.
     */
    private Date validDate;
    /**
     * Reference data resolved for the row; each one is null until it is set.
     */
    private DynamicObject jobGradeDO;
    private DynamicObject jobLevelDO;
    private DynamicObject cadreTypeDO;
    private DynamicObject companyDO;
    private DynamicObject adminOrgDO;
    private DynamicObject positionDO;
    private DynamicObject jobDO;
    private DynamicObject stdPositionDO;
    private DynamicObject laborrelTypeDO;
    private DynamicObject laborrelStatusDO;
    private DynamicObject depempDO;
    private DynamicObject orgDO;
    private DynamicObject manageOrgDO;

    public Long getMidTableId() {
        return midTableId;
    }

    public void setMidTableId(Long midTableId) {
        this.midTableId = midTableId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public DynamicObject getPersonDO() {
        return personDO;
    }

    public void setPersonDO(DynamicObject personDO) {
        this.personDO = personDO;
    }

    public DynamicObject getEmployeeDO() {
        return employeeDO;
    }

    public void setEmployeeDO(DynamicObject employeeDO) {
        this.employeeDO = employeeDO;
    }

    public void setWorkStartDate(Date workStartDate) {
        this.workStartDate = workStartDate;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public DynamicObject getJobGradeDO() {
        return jobGradeDO;
    }

    public void setJobGradeDO(DynamicObject jobGradeDO) {
        this.jobGradeDO = jobGradeDO;
    }

    public DynamicObject getJobLevelDO() {
        return jobLevelDO;
    }

    public void setJobLevelDO(DynamicObject jobLevelDO) {
        this.jobLevelDO = jobLevelDO;
    }

    public DynamicObject getCadreTypeDO() {
        return cadreTypeDO;
    }

    public void setCadreTypeDO(DynamicObject cadreTypeDO) {
        this.cadreTypeDO = cadreTypeDO;
    }

    public DynamicObject getCompanyDO() {
        return companyDO;
    }

    public void setCompanyDO(DynamicObject companyDO) {
        this.companyDO = companyDO;
    }

    public DynamicObject getAdminOrgDO() {
        return adminOrgDO;
    }

    public void setAdminOrgDO(DynamicObject adminOrgDO) {
        this.adminOrgDO = adminOrgDO;
    }

    public DynamicObject getPositionDO() {
        return positionDO;
    }

    public void setPositionDO(DynamicObject positionDO) {
        this.positionDO = positionDO;
    }

    public DynamicObject getJobDO() {
        return jobDO;
    }

    public void setJobDO(DynamicObject jobDO) {
        this.jobDO = jobDO;
    }

    public DynamicObject getStdPositionDO() {
        return stdPositionDO;
    }

    public void setStdPositionDO(DynamicObject stdPositionDO) {
        this.stdPositionDO = stdPositionDO;
    }

    public DynamicObject getLaborrelTypeDO() {
        return laborrelTypeDO;
    }

    public void setLaborrelTypeDO(DynamicObject laborrelTypeDO) {
        this.laborrelTypeDO = laborrelTypeDO;
    }

    public DynamicObject getLaborrelStatusDO() {
        return laborrelStatusDO;
    }

    public void setLaborrelStatusDO(DynamicObject laborrelStatusDO) {
        this.laborrelStatusDO = laborrelStatusDO;
    }

    public DynamicObject getDepempDO() {
        return depempDO;
    }

    public void setDepempDO(DynamicObject depempDO) {
        this.depempDO = depempDO;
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

    /**
     * For the logs: the row, the person number and the ids of the data found for it.
     */
    @Override
    public String toString() {
        // Prints ids rather than whole objects, and leaves out the job grade and level, company,
        // position, job, standard position, labour relation fields and the work start date. For
        // example, with only the person set, the output shows the person's id and null for every
        // other reference.
        return "CadreFileInitBO{midTableId=" + midTableId + ", number=" + number
                + ", person=" + id(personDO) + ", employee=" + id(employeeDO) + ", validDate=" + validDate
                + ", cadreType=" + id(cadreTypeDO) + ", adminOrg=" + id(adminOrgDO) + ", depemp=" + id(depempDO)
                + ", org=" + id(orgDO) + ", manageOrg=" + id(manageOrgDO) + '}';
    }

    /**
     * Returns null for a missing reference instead of throwing, so toString also works on a
     * half-filled row.
     */
    private static Object id(DynamicObject dynamicObject) {
        return dynamicObject == null ? null : dynamicObject.getPkValue();
    }
}
