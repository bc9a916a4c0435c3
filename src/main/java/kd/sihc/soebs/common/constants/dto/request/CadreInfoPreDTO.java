/*
 * Gathers, for one person named in an appointment or removal message, the ids of their person,
 * posting, employment, appointment record and organisations, plus some loaded objects behind those
 * ids. Later steps can then read one holder instead of querying again. The class only stores and
 * returns what its setters were given: every field starts as null, and nothing checks that ids and
 * objects agree.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任免消息中人员的干部信息：人员、人员本体id（personPid）、任职经历、雇佣关系、任免记录、行政组织、
 * 管理组织、干部类别，以及任职信息（empposorgrelInfo）、人事档案（erManFile）和任免记录对象（appRemRelDO）
 */
public class CadreInfoPreDTO {

    private Long personId;

    /**
     * Set independently of personId; nothing here keeps the two ids consistent.
     */
    private Long personPid;

    private String personName;

    private Long depempId;

    private Long employeeId;

    private Long cmpempId;

    /**
     * Id of the appointment or removal record; appRemRelDO may hold a loaded record, and the class
     * does not check that the two refer to the same row.
     */
    private Long appRemoverelId;

    private Long admOrgId;

    private Long manageOrg;

    private Long cadrecategory;

    /**
     * Posting data as a field-name-to-value map; the getter returns this same instance, so changes
     * made through it are seen by every holder of this DTO.
     */
    private Map<String, Object> empposorgrelInfo;

    /**
     * Loaded personnel file object, null until setErManFile is called.
     */
    private DynamicObject erManFile;

    private DynamicObject appRemRelDO;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getPersonPid() {
        return personPid;
    }

    public void setPersonPid(Long personPid) {
        this.personPid = personPid;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getAppRemoverelId() {
        return appRemoverelId;
    }

    public void setAppRemoverelId(Long appRemoverelId) {
        this.appRemoverelId = appRemoverelId;
    }

    public Long getAdmOrgId() {
        return admOrgId;
    }

    public void setAdmOrgId(Long admOrgId) {
        this.admOrgId = admOrgId;
    }

    public Long getManageOrg() {
        return manageOrg;
    }

    public void setManageOrg(Long manageOrg) {
        this.manageOrg = manageOrg;
    }

    public Long getCadrecategory() {
        return cadrecategory;
    }

    public void setCadrecategory(Long cadrecategory) {
        this.cadrecategory = cadrecategory;
    }

    public Map<String, Object> getEmpposorgrelInfo() {
        return empposorgrelInfo;
    }

    public void setEmpposorgrelInfo(Map<String, Object> empposorgrelInfo) {
        this.empposorgrelInfo = empposorgrelInfo;
    }

    public DynamicObject getErManFile() {
        return erManFile;
    }

    public void setErManFile(DynamicObject erManFile) {
        this.erManFile = erManFile;
    }

    public DynamicObject getAppRemRelDO() {
        return appRemRelDO;
    }

    public void setAppRemRelDO(DynamicObject appRemRelDO) {
        this.appRemRelDO = appRemRelDO;
    }
}
