/*
 * Flat bean for one person on the appointment-and-removal form. It holds one String per form
 * element, a FamilyMember list, and a few ids and codes used when the form is built. Every
 * accessor only reads or replaces its field, with no validation, conversion or defaults, so any
 * value that was never set reads as null. The mapping described above works by name, so renaming a
 * getter or setter changes which form element it is tied to.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

import java.util.List;

/**
 * 任免审批表（lrmx 交换格式）中的人员。字段名为 lrmx 元素名首字母小写，导出时每个 getter 写成一个同名元素，
 * 家庭成员写成 JiaTingChengYuan 下的 Item；导入时按元素名找字段并调用其 setter。
 */
public class Person {

    // 姓名
    private String xingMing;

    // 性别
    private String xingBie;

    // 出生年月 yyyyMM
    private String chuShengNianYue;

    // 民族
    private String minZu;

    // 籍贯
    private String jiGuan;

    // 出生地
    private String chuShengDi;

    // 入党时间
    private String ruDangShiJian;

    // 参加工作时间 yyyyMM
    private String canJiaGongZuoShiJian;

    // 健康状况
    private String jianKangZhuangKuang;

    // 专业技术职务
    private String zhuanYeJiShuZhiWu;

    // 熟悉专业有何专长
    private String shuXiZhuanYeYouHeZhuanChang;

    // 全日制教育学历
    private String quanRiZhiJiaoYu_XueLi;

    // 全日制教育学位
    private String quanRiZhiJiaoYu_XueWei;

    // 全日制教育学历毕业院校系
    private String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    // 全日制教育学位毕业院校系及专业
    private String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    // 在职教育学历
    private String zaiZhiJiaoYu_XueLi;

    // 在职教育学位
    private String zaiZhiJiaoYu_XueWei;

    // 在职教育学历毕业院校系
    private String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;

    // 在职教育学位毕业院校系及专业
    private String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;

    // 现任职务
    private String xianRenZhiWu;

    // 拟任职务
    private String niRenZhiWu;

    // 拟免职务
    private String niMianZhiWu;

    // 简历：每行 yyyy.MM--yyyy.MM  经历，或预览用的 JSON
    private String jianLi;

    // 奖惩情况
    private String jiangChengQingKuang;

    // 年度考核结果
    private String nianDuKaoHeJieGuo;

    // 任免理由
    private String renMianLiYou;

    // 家庭主要成员及重要社会关系
    private List<FamilyMember> jiaTingChengYuan;

    // 呈报单位
    private String chengBaoDanWei;

    // 计算年龄时间
    private String jiSuanNianLingShiJian;

    // 填表时间
    private String tianBiaoShiJian;

    // 填表人
    private String tianBiaoRen;

    // 身份证号
    private String shenFenZheng;

    // 照片（Base64）
    private String zhaoPian;

    // 工号
    private String gongHao;

    // 照片的文件路径
    private String touXiangUrl;

    // 人员 id
    private Long personId;

    // 任免单据 id
    private Long billId;

    // 来源：0 干部档案，1 任免流程，2 外部人员
    private String resource;

    // 到龄年月 yyyyMM
    private String daoLingNianYue;

    // 到龄时的年龄描述
    private String agetimedesc;

    // 任职年龄界限
    private String gaiGeQianRenZhiNianLingJieXian;

    /**
     * Maps to the element XingMing: the field name with its first letter upper-cased, per the
     * naming rule above.
     */
    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    /**
     * Birth year and month as text such as 196805 (yyyyMM). The format is not checked, so any
     * string is stored.
     */
    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public String getJiGuan() {
        return jiGuan;
    }

    public void setJiGuan(String jiGuan) {
        this.jiGuan = jiGuan;
    }

    public String getChuShengDi() {
        return chuShengDi;
    }

    public void setChuShengDi(String chuShengDi) {
        this.chuShengDi = chuShengDi;
    }

    /**
     * Unlike the yyyyMM fields, no format is recorded for this time, so the value passes through
     * as whatever text it was set to.
     */
    public String getRuDangShiJian() {
        return ruDangShiJian;
    }

    public void setRuDangShiJian(String ruDangShiJian) {
        this.ruDangShiJian = ruDangShiJian;
    }

    /**
     * Uses the same yyyyMM text as chuShengNianYue. Because it is kept as a String, an empty or
     * malformed value is not rejected.
     */
    public String getCanJiaGongZuoShiJian() {
        return canJiaGongZuoShiJian;
    }

    public void setCanJiaGongZuoShiJian(String canJiaGongZuoShiJian) {
        this.canJiaGongZuoShiJian = canJiaGongZuoShiJian;
    }

    public String getJianKangZhuangKuang() {
        return jianKangZhuangKuang;
    }

    public void setJianKangZhuangKuang(String jianKangZhuangKuang) {
        this.jianKangZhuangKuang = jianKangZhuangKuang;
    }

    public String getZhuanYeJiShuZhiWu() {
        return zhuanYeJiShuZhiWu;
    }

    public void setZhuanYeJiShuZhiWu(String zhuanYeJiShuZhiWu) {
        this.zhuanYeJiShuZhiWu = zhuanYeJiShuZhiWu;
    }

    public String getShuXiZhuanYeYouHeZhuanChang() {
        return shuXiZhuanYeYouHeZhuanChang;
    }

    public void setShuXiZhuanYeYouHeZhuanChang(String shuXiZhuanYeYouHeZhuanChang) {
        this.shuXiZhuanYeYouHeZhuanChang = shuXiZhuanYeYouHeZhuanChang;
    }

    /**
     * The underscore stays in the element name, so this maps to QuanRiZhiJiaoYu_XueLi and not to a
     * camel-cased form.
     */
    public String getQuanRiZhiJiaoYu_XueLi() {
        return quanRiZhiJiaoYu_XueLi;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYu_XueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYu_XueLi;
    }

    public String getQuanRiZhiJiaoYu_XueWei() {
        return quanRiZhiJiaoYu_XueWei;
    }

    public void setQuanRiZhiJiaoYu_XueWei(String quanRiZhiJiaoYu_XueWei) {
        this.quanRiZhiJiaoYu_XueWei = quanRiZhiJiaoYu_XueWei;
    }

    /**
     * Full-time education has two school fields, one for XueLi and one for XueWei. Each must be
     * filled on its own, because neither getter falls back to the other.
     */
    public String getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * The zaiZhi group mirrors the four quanRiZhi accessors one for one and is stored
     * independently of them.
     */
    public String getZaiZhiJiaoYu_XueLi() {
        return zaiZhiJiaoYu_XueLi;
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYu_XueLi) {
        this.zaiZhiJiaoYu_XueLi = zaiZhiJiaoYu_XueLi;
    }

    public String getZaiZhiJiaoYu_XueWei() {
        return zaiZhiJiaoYu_XueWei;
    }

    public void setZaiZhiJiaoYu_XueWei(String zaiZhiJiaoYu_XueWei) {
        this.zaiZhiJiaoYu_XueWei = zaiZhiJiaoYu_XueWei;
    }

    public String getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public void setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    public String getXianRenZhiWu() {
        return xianRenZhiWu;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public String getNiRenZhiWu() {
        return niRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public String getNiMianZhiWu() {
        return niMianZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    /**
     * Returns the text exactly as set, which may be resume lines or the preview JSON. Nothing here
     * tells the two apart, so readers must check the shape themselves.
     */
    public String getJianLi() {
        return jianLi;
    }

    /**
     * Stores the string without checking that its lines follow the yyyy.MM--yyyy.MM layout.
     */
    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }

    public String getJiangChengQingKuang() {
        return jiangChengQingKuang;
    }

    public void setJiangChengQingKuang(String jiangChengQingKuang) {
        this.jiangChengQingKuang = jiangChengQingKuang;
    }

    public String getNianDuKaoHeJieGuo() {
        return nianDuKaoHeJieGuo;
    }

    public void setNianDuKaoHeJieGuo(String nianDuKaoHeJieGuo) {
        this.nianDuKaoHeJieGuo = nianDuKaoHeJieGuo;
    }

    public String getRenMianLiYou() {
        return renMianLiYou;
    }

    public void setRenMianLiYou(String renMianLiYou) {
        this.renMianLiYou = renMianLiYou;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items changes this person.
     * It is null until setJiaTingChengYuan is called.
     */
    public List<FamilyMember> getJiaTingChengYuan() {
        return jiaTingChengYuan;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here. Passing
     * null leaves the field null.
     */
    public void setJiaTingChengYuan(List<FamilyMember> jiaTingChengYuan) {
        this.jiaTingChengYuan = jiaTingChengYuan;
    }

    public String getChengBaoDanWei() {
        return chengBaoDanWei;
    }

    public void setChengBaoDanWei(String chengBaoDanWei) {
        this.chengBaoDanWei = chengBaoDanWei;
    }

    /**
     * The date that age is computed against, kept as text. daoLingNianYue and agetimedesc are
     * separate fields and are not derived from it here.
     */
    public String getJiSuanNianLingShiJian() {
        return jiSuanNianLingShiJian;
    }

    public void setJiSuanNianLingShiJian(String jiSuanNianLingShiJian) {
        this.jiSuanNianLingShiJian = jiSuanNianLingShiJian;
    }

    /**
     * Fill-in time as text. Unlike the yyyyMM fields, no format is recorded for it.
     */
    public String getTianBiaoShiJian() {
        return tianBiaoShiJian;
    }

    public void setTianBiaoShiJian(String tianBiaoShiJian) {
        this.tianBiaoShiJian = tianBiaoShiJian;
    }

    public String getTianBiaoRen() {
        return tianBiaoRen;
    }

    public void setTianBiaoRen(String tianBiaoRen) {
        this.tianBiaoRen = tianBiaoRen;
    }

    public String getShenFenZheng() {
        return shenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        this.shenFenZheng = shenFenZheng;
    }

    /**
     * Base64 image text as set. It is independent of touXiangUrl, and neither accessor fills one
     * from the other.
     */
    public String getZhaoPian() {
        return zhaoPian;
    }

    public void setZhaoPian(String zhaoPian) {
        this.zhaoPian = zhaoPian;
    }

    /**
     * Employee number as text, kept apart from personId, which is the numeric record id.
     */
    public String getGongHao() {
        return gongHao;
    }

    public void setGongHao(String gongHao) {
        this.gongHao = gongHao;
    }

    /**
     * Holds a file path to the photo, not its content; getZhaoPian gives the encoded form.
     */
    public String getTouXiangUrl() {
        return touXiangUrl;
    }

    public void setTouXiangUrl(String touXiangUrl) {
        this.touXiangUrl = touXiangUrl;
    }

    /**
     * A boxed Long, so null means not set rather than 0. Unboxing a null value into a long throws
     * NullPointerException.
     */
    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    /**
     * Nullable like personId, and nothing here requires billId to be set together with personId.
     */
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    /**
     * A code held as a String, so it must be compared with "0", "1" or "2" as text, not as
     * numbers.
     */
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Uses the same yyyyMM text as chuShengNianYue and is kept apart from agetimedesc, which holds
     * the wording.
     */
    public String getDaoLingNianYue() {
        return daoLingNianYue;
    }

    public void setDaoLingNianYue(String daoLingNianYue) {
        this.daoLingNianYue = daoLingNianYue;
    }

    public String getAgetimedesc() {
        return agetimedesc;
    }

    public void setAgetimedesc(String agetimedesc) {
        this.agetimedesc = agetimedesc;
    }

    /**
     * Stored as free text with no numeric parsing, so a limit of 55 arrives as the string "55".
     */
    public String getGaiGeQianRenZhiNianLingJieXian() {
        return gaiGeQianRenZhiNianLingJieXian;
    }

    public void setGaiGeQianRenZhiNianLingJieXian(String gaiGeQianRenZhiNianLingJieXian) {
        this.gaiGeQianRenZhiNianLingJieXian = gaiGeQianRenZhiNianLingJieXian;
    }
}
