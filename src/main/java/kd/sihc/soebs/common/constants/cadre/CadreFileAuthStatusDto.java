/*
 * Holds, for one person, the ids linking them to a cadre file, plus that file's business status
 * and whether the current user has data permission on it. It is a plain mutable holder with no
 * logic, so every field stays null until its setter is called.
 */
package kd.sihc.soebs.common.constants.cadre;

/**
 * 人员的干部档案状态及当前用户对该档案的数据权限：人员、雇佣关系、任职经历、干部档案id、业务状态、是否有权限
 */
public class CadreFileAuthStatusDto {

    private Long personId;

    private Long employeeId;

    private Long depempId;

    private Long cadreFielId;

    private String businesssSatus;

    /**
     * Boxed, so it is null until setHaveAuth is called, and unboxing it before then throws
     * NullPointerException.
     */
    private Boolean haveAuth;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getCadreFielId() {
        return cadreFielId;
    }

    public void setCadreFielId(Long cadreFielId) {
        this.cadreFielId = cadreFielId;
    }

    public String getBusinesssSatus() {
        return businesssSatus;
    }

    public void setBusinesssSatus(String businesssSatus) {
        this.businesssSatus = businesssSatus;
    }

    public Boolean getHaveAuth() {
        return haveAuth;
    }

    public void setHaveAuth(Boolean haveAuth) {
        this.haveAuth = haveAuth;
    }
}
