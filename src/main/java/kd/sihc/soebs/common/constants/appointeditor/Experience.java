/*
 * Holds one resume entry: start and end month text, the entry text and a type code, plus optional
 * details such as real dates, company, department, position and the source record fields. The
 * four-argument constructor suits education or work entries, and the seven-argument one builds the
 * entry text from company, department and position. Everything else is set through setters, and no
 * field is checked or derived after construction.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import java.util.Date;
import java.util.Map;

/**
 * 简历中的一条经历：起止月份文本（yyyy.MM）、经历文本和经历类型（任职类型 id，学历 1030，工作 1040），
 * 任职经历另带起止日期、公司、部门、岗位名称和来源记录（appEmpMap，其中 id 为字符串）。
 */
public class Experience {

    // 开始月份 yyyy.MM
    private String startDateTime;
    // 结束月份 yyyy.MM，未结束为空格
    private String endDateTime;
    // 经历文本
    private String sinExperience;
    // 经历类型
    private String expType;
    /**
     * Real dates kept beside the month text; no constructor sets them.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Company, department and position are set only by the seven-argument constructor and have no
     * setters.
     */
    private String company;
    private String adminOrg;
    private String positionName;
    // 来源记录（任职或任免）的字段
    private Map<String, String> appEmpMap;
    // 内容类型 0：学历 1：工作经历 2：任职
    private String conType;
    // 数据类型 0：任职 1：任免
    private String dataType;
    private String boId;
    // 学习形式
    private String eduNature;
    // 是否主要任职 1：是
    private String isprimappoint;
    private String graduation;
    private String certifier;
    private String dataSource;
    // 至今 1：是
    private String upToNow;

    /**
     * Leaves every field null for the setters to fill.
     */
    public Experience() {
    }

    /**
     * Sets only the four text fields; the dates, organisation parts and source map stay null.
     */
    public Experience(String startDateTime, String endDateTime, String sinExperience, String expType) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.sinExperience = sinExperience;
        this.expType = expType;
    }

    /**
     * 任职经历：文本为公司、部门、岗位名称依次相连，缺的部分略去
     */
    public Experience(String startDateTime, String endDateTime, String company, String adminOrg, String positionName,
                      String expType, Map<String, String> appEmpMap) {
        // The entry text is built before the parts are stored: company "A", department null and
        // position "C" give "AC".
        this(startDateTime, endDateTime, text(company) + text(adminOrg) + text(positionName), expType);
        this.company = company;
        this.adminOrg = adminOrg;
        this.positionName = positionName;
        // The map is stored as given, not copied, so later changes to it show here.
        this.appEmpMap = appEmpMap;
    }

    /**
     * Maps null to "" so a missing part adds nothing to the text.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getCompany() {
        return company;
    }

    public String getAdminOrg() {
        return adminOrg;
    }

    public String getPositionName() {
        return positionName;
    }

    public Map<String, String> getAppEmpMap() {
        return appEmpMap;
    }

    public void setAppEmpMap(Map<String, String> appEmpMap) {
        this.appEmpMap = appEmpMap;
    }

    public String getConType() {
        return conType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    public String getEduNature() {
        return eduNature;
    }

    public void setEduNature(String eduNature) {
        this.eduNature = eduNature;
    }

    public String getIsprimappoint() {
        return isprimappoint;
    }

    public void setIsprimappoint(String isprimappoint) {
        this.isprimappoint = isprimappoint;
    }

    public String getGraduation() {
        return graduation;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public String getCertifier() {
        return certifier;
    }

    public void setCertifier(String certifier) {
        this.certifier = certifier;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getUpToNow() {
        return upToNow;
    }

    public void setUpToNow(String upToNow) {
        this.upToNow = upToNow;
    }
}
