/*
 * Plain data holder for one family row of the appointment form. Every field is a String that is
 * set and read exactly as given, with no parsing or format checks, so dates keep whatever text the
 * caller supplied.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

/**
 * 任免审批表中的一位家庭成员（lrmx 中 JiaTingChengYuan 的 Item）。
 */
public class FamilyMember {

    // 称谓
    private String chengWei;

    // 姓名
    private String xingMing;

    // 出生日期 yyyyMM
    private String chuShengRiQi;

    // 政治面貌
    private String zhengZhiMianMao;

    // 工作单位及职务
    private String gongZuoDanWeiJiZhiWu;

    // 最后修改时间 yyyy-MM-dd HH:mm:ss
    private String modifytime;

    public String getChengWei() {
        return chengWei;
    }

    public void setChengWei(String chengWei) {
        this.chengWei = chengWei;
    }

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    /**
     * Returned as stored. The yyyyMM shape noted on the field is not enforced anywhere in this
     * class.
     */
    public String getChuShengRiQi() {
        return chuShengRiQi;
    }

    public void setChuShengRiQi(String chuShengRiQi) {
        this.chuShengRiQi = chuShengRiQi;
    }

    public String getZhengZhiMianMao() {
        return zhengZhiMianMao;
    }

    public void setZhengZhiMianMao(String zhengZhiMianMao) {
        this.zhengZhiMianMao = zhengZhiMianMao;
    }

    public String getGongZuoDanWeiJiZhiWu() {
        return gongZuoDanWeiJiZhiWu;
    }

    public void setGongZuoDanWeiJiZhiWu(String gongZuoDanWeiJiZhiWu) {
        this.gongZuoDanWeiJiZhiWu = gongZuoDanWeiJiZhiWu;
    }

    /**
     * Kept as text, so this class does no date parsing or time-zone handling.
     */
    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }
}
