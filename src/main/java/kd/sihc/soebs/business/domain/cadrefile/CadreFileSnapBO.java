/*
 * Plain holder for snapshot parameters. Nothing is validated, so either field may be null.
 */
package kd.sihc.soebs.business.domain.cadrefile;

/**
 * 干部档案快照的生成参数：来源（createSource，"1" 转交）及新的干部管理权组织
 */
public class CadreFileSnapBO {

    private String createSource;

    /**
     * The organisation the file moves to.
     */
    private Long newManagerOrgId;

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    public Long getNewManagerOrgId() {
        return newManagerOrgId;
    }

    public void setNewManagerOrgId(Long newManagerOrgId) {
        this.newManagerOrgId = newManagerOrgId;
    }
}
