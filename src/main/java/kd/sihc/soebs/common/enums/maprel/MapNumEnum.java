/*
 * Each constant holds the number used to look up one source-to-target mapping rule, and getCode
 * returns that string. Every constant selects a different rule number.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 映射规则编码（soebs_maprel.number）
 */
public enum MapNumEnum {

    /** 任职动议 -> 民主推荐 */
    APP_MOT_DEM_MAP("appmot_demrec"),
    /** 任职动议 -> 任免审批 */
    APP_MOT_APPREM_MAP("appmot_appremreg"),
    /** 免职动议 -> 任免审批 */
    REM_MOT_APPREM_MAP("remmot_appremreg"),
    /** 民主推荐 -> 任免审批 */
    APP_DEM_APPREM_MAP("appdemrec_appremreg"),
    /** 民主推荐 -> 任免审批，按免去职务呈报生成 */
    APP_DEM_APPREM_ANU_MAP("appdemrec_appremreg_anu"),
    /** 批量任免 -> 任免审批 */
    BATCHAPPREM_APPREM_MAP("batchapprem_appremreg");

    private final String code;

    MapNumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
