/*
 * Fills an appointment and removal approval form page from a Person record: basic details,
 * combined education text, fixed-column resume rows, up to ten family rows, and display dates
 * parsed from stored yyyyMM or yyyyMMdd strings. Refresh paths compare the page with fresh person
 * data, toggle update indicators, and skip any field whose key appears in the comma-joined
 * modfieldjson value, which manual edits append to. setDateEduDegResHideValue runs the other way,
 * turning display values back into stored strings and rebuilding the resume text. An uploaded XML
 * file is mapped onto a Person by reflection. The checkPermission methods return null when
 * allowed, else a localized message.
 */
package kd.sihc.soebs.business.formservice;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 任免审批表页面数据处理服务
 */
public class AppEdiFormService implements AppEdiFormConstants {
    private static final Log LOG = LogFactory.getLog(AppEdiFormService.class);
    /**
     * Bound to the soebs_appediform entity; used to read the persisted resume text when deciding
     * whether resume rows changed, and to run the permission-filtered loads and existence checks
     * in checkPermission.
     */
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");
    /**
     * Looked up once through ServiceFactory; setPageHideFieldInfo uses it to find cadre files by
     * person and employee id.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE= ServiceFactory.getService(CadreFileQueryService.class);
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    /**
     * Extension point for the resume text: getResIsUpdate asks it first through callReplace and
     * falls back to AppointEdiFormHelper when the returned list is empty.
     */
    private final static PluginProxy<IAppointEditorService> pluginProxy = PluginProxy.create(IAppointEditorService.class,
            "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService");
    /**
     * Bound to the bos_datalock entity; checkHasMutex queries it for lock rows held on given
     * records and operations.
     */
    private static final HRBaseServiceHelper DATA_LOCK_HELPER = new HRBaseServiceHelper("bos_datalock");
    /**
     * Maps an operation key to the permission item id checked for it. Several keys share one item,
     * so granting that item covers all of them; a key missing from the map yields null, and that
     * null is what gets passed to the permission calls.
     */
    static final Map<String, String> PERMISSION_MAP = new HashMap<>();

    static {
        // Keys such as modify, modificationdo, savedonothing and saveplafilever all resolve to the
        // same item, so a change to one of these entries should be mirrored in its siblings.
        PERMISSION_MAP.put("modificationdo", "4715a0df000000ac");
        PERMISSION_MAP.put("savedonothing", "4715a0df000000ac");
        PERMISSION_MAP.put("saveplafilever", "4715a0df000000ac");
        PERMISSION_MAP.put("viewplafilever", "3W693GED0/KN");
        PERMISSION_MAP.put("previewdo", "1C8UBNOYX9F0");
        PERMISSION_MAP.put("plafiledo", "3W692TXC8L+F");
        PERMISSION_MAP.put("exportlrmx", "4O+L12LL0ZES");
        PERMISSION_MAP.put("exportword", "4O+KLU90K5IE");
        PERMISSION_MAP.put("donothing_approval", "4O+L12LL0ZES");
        PERMISSION_MAP.put("donothing_approvaldoc", "4O+KLU90K5IE");
        PERMISSION_MAP.put("modify", "4715a0df000000ac");
        PERMISSION_MAP.put("importouter", "4730fc9f000003ae");
        PERMISSION_MAP.put("exportlrmxlist", "4O+L12LL0ZES");
        PERMISSION_MAP.put("import", "4730fc9f000003ae");
        PERMISSION_MAP.put("donothing_delete", "4715e1f1000000ac");
        PERMISSION_MAP.put("donothing_del", "4715e1f1000000ac");
        PERMISSION_MAP.put("refresh", "47150e89000000ac");
        PERMISSION_MAP.put("print", "1C8UBNOYX9F0");
        PERMISSION_MAP.put("verlistexportlrmx", "4O+L12LL0ZES");
        PERMISSION_MAP.put("verlistexportword", "4O+KLU90K5IE");
        PERMISSION_MAP.put("query", "47150e89000000ac");
        PERMISSION_MAP.put("delete", "4715e1f1000000ac");
    }

    /**
     * 获取 个人简历 是否有更新
     * @param view 简历存档页面
     */
    public void getResIsUpdate(IFormView view) {
       // Resume rows currently on the page; these are compared against the person's latest
       // experience list to decide whether the update labels appear.
       DynamicObjectCollection conEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
       // The info map built from the person id is the only input the extension receives for
       // generating a resume.
       Map<String, Object> info = AppointEditorHelper.generateInfo(view.getModel().getDataEntity()
           .getLong("personid"));
       // When an extension returns a resume, only its first string is used and is split into
       // Experience entries with the same fixed-column parser that fills the resume rows.
       List<String> resumeList = pluginProxy.callReplace(pluginCall -> pluginCall.generateResume(info));
       final List<Experience> resumeExpList;
       if (CollectionUtils.isNotEmpty(resumeList)) {
           resumeExpList = setEditResEntity(resumeList.get(0));
       } else {
           resumeExpList = AppointEdiFormHelper.getResumeExpList(view.getModel().getDataEntity()
               .getLong("personid"));
       }
       // With no resume rows yet, the update labels show whenever the source has at least one
       // experience entry, and stay hidden when it has none.
       if (conEntity.size() == 0) {
            if (resumeExpList.size() > 0) {
                view.setVisible(Boolean.TRUE, "labupdate","labconupdflag");
            }else {
                view.setVisible(Boolean.FALSE, "labupdate","labconupdflag");
            }
        } else {
            // With existing rows the labels start hidden and are shown only if some source
            // experience begins no earlier than the latest start date among the rows.
            view.setVisible(Boolean.FALSE, "labupdate","labconupdflag");
            DynamicObject conDynObj = conEntity.get(0);
            Date initStrDate = conDynObj.getDate("constartdate");
            // The first row's start date seeds the search; when it is missing the method returns
            // with the labels hidden, even if later rows carry dates.
            if (initStrDate == null) {
                return;
            }
            LOG.info("getResIsUpdate initStrDate1 :{}", initStrDate.toString());
            // Keeps the latest start date over all rows. Example: rows starting 2015.03, 2019.07
            // and 2018.01 leave initStrDate at the 2019.07 month.
            for(DynamicObject conEnt:conEntity){
                if ((conEnt.get("constartdate")!=null)&&(initStrDate.before(conEnt.getDate("constartdate")))){
                    initStrDate = conEnt.getDate("constartdate");
                }
            }
            LOG.info("getResIsUpdate initStrDate2 :{}", initStrDate.toString());
            boolean isShowUpdate = false;
            for (Experience experience : resumeExpList) {
                if (experience.getStartDateTime() != null && conDynObj.get("constartdate") != null) {
                    // Source starts are yyyy.MM strings, so they parse to the first of the month;
                    // the comparison is inclusive. Example: latest row starting in month 07 of
                    // some year and an experience "yyyy.07" of that same year compare equal, which
                    // still counts as an update.
                    Date date = DateUtils.parseDate(experience.getStartDateTime(), "yyyy.MM");
                    if (date.compareTo(initStrDate)>=0) {
                        view.setVisible(Boolean.TRUE, "labupdate","labconupdflag");
                        isShowUpdate = true;
                    }
                }
            }
            // The latest row month is cached as yyyy.MM under resumeUpdateMaxDate only when the
            // labels were shown, so a stale value from an earlier call remains when nothing new is
            // found.
            if (isShowUpdate) {
                view.getPageCache().put("resumeUpdateMaxDate", HRDateTimeUtils.format(initStrDate, "yyyy.MM"));
            }
        }
    }

    /**
     * 获取更新的家庭成员字段数据
     *
     * @param view 简历存档页面
     */
    public void getFamIsUpdate(IFormView view) {
        // Family members as currently held for the person, compared below against the family rows
        // already saved on the page.
        List<FamilyMember> familyMemberList = AppointEdiFormHelper.getFamilyMemberList(view.getModel().getDataEntity()
            .getLong("personid"));
        DynamicObjectCollection famEntity = view.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
        // With no family rows on the page, the whole source list is cached as JSON under
        // cache_fammem and the update button area shown; when both are empty nothing is cached and
        // any earlier cache_fammem value stays.
        if (famEntity.size() == 0) {
            if (familyMemberList.size() > 0) {
                view.setVisible(Boolean.TRUE, "famupdbtnflex");
                String famStr = JSON.toJSONString(familyMemberList);
                view.getPageCache().put("cache_fammem", famStr);
            }else {
                view.setVisible(Boolean.FALSE, "famupdbtnflex");
            }
        } else {
            // Collects only source members that have no fully matching page row; that list becomes
            // the cached payload for the update button.
            List<FamilyMember> incFamMemberList = new ArrayList<>();
            view.setVisible(Boolean.FALSE, "famupdbtnflex");
            for (FamilyMember familyMember : familyMemberList) {
                boolean flag = true;
                for (DynamicObject famDyn : famEntity) {
                    // A row matches only when title and name are equal and then birth, political
                    // status and work unit are equal too; any difference in those three makes the
                    // member count as changed.
                    if (familyMember.getChengWei().equals(famDyn.getString("memtitle")) && familyMember.getXingMing()
                        .equals(famDyn.getString("menname"))) {
                        String famDynMembirth = getValueFromObj(famDyn, "membirth");
                        String famDynMempolitlook = getValueFromObj(famDyn, "mempolitlook");
                        String famDynMemunit = getValueFromObj(famDyn, "memunit");

                        LOG.info("AppEdiFormService.getFamIsUpdate: familyMemberJson:{}", familyMember.toString());
                        // Null source values are turned into empty strings on the member object
                        // itself, so they equal the "" that getValueFromObj returns for empty page
                        // fields. Example: null birth on the source and an empty membirth on the
                        // row compare equal.
                        if (familyMember.getChuShengRiQi() == null) {
                            familyMember.setChuShengRiQi("");
                        }
                        if (familyMember.getZhengZhiMianMao() == null) {
                            familyMember.setZhengZhiMianMao("");
                        }
                        if (familyMember.getGongZuoDanWeiJiZhiWu() == null) {
                            familyMember.setGongZuoDanWeiJiZhiWu("");
                        }
                        LOG.info("AppEdiFormService.getFamIsUpdate: famDynMembirth:{}, famDynMempolitlook: {}, famDynMemunit: {}", famDynMembirth, famDynMempolitlook, famDynMemunit);
                        if (familyMember.getChuShengRiQi().equals(famDynMembirth) && familyMember.getZhengZhiMianMao()
                            .equals(famDynMempolitlook) && familyMember.getGongZuoDanWeiJiZhiWu().equals(famDynMemunit)) {
                            flag = false;
                            break;
                        }
                    }
                }
                // flag stays true when no row matched all five values, so the member is treated as
                // new or changed and the button area is shown.
                if(flag){
                    incFamMemberList.add(familyMember);
                    view.setVisible(Boolean.TRUE, "famupdbtnflex");
                }
            }
            // In this branch the cache is always overwritten, with an empty JSON array when every
            // member already matches a row.
            view.getPageCache().put("cache_fammem", JSON.toJSONString(incFamMemberList));
        }
    }

    /**
     * 获取动态对象中的值
     * @param obj 表单对象
     * @param field 字段标识
     * @return 获取到的值
     */
    private static String getValueFromObj(DynamicObject obj,String field){
        // Returns "" rather than null for a missing value so callers can compare with
        // String.equals without null checks.
        String res = "";
        if (obj.get(field) != null) {
            res = obj.getString(field);
        }
        return res;
    }

    /**
     * 判断简历的开始日期和内容是否为空
     *
     * @param view 简历存档页面
     */
    public void checkResEntryException(IFormView view,CloseCallBack closeCallBack) {
        DynamicObjectCollection conEntity = view.getModel().getDataEntity(true)
            .getDynamicObjectCollection("conentryentity");
        List<String> errorMsgList = new ArrayList<>(16);
        // A row is flagged when its start date is missing or its content is empty; the message
        // carries a 1-based row number, so the third row is reported as 3.
        for (int num = 0; num < conEntity.size(); num++) {
            if (conEntity.get(num).get("constartdate") == null || StringUtils.isEmpty(
                conEntity.get(num).getString("concontent"))) {
                String errorMsg = ResManager.loadKDString("简历的第%s行内容格式错误。", "AppEdiFormService_6", "sihc-soebs-business", num+1);
                errorMsgList.add(errorMsg);
            }
        }
        // The result dialog opens only when at least one row failed; with no errors nothing is
        // shown, so the callback is never invoked and the caller must carry on by itself.
        if(errorMsgList.size()>0){
            FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
            bosOperationResultFormShowParam.setFormId("bos_operationresult");
            bosOperationResultFormShowParam.setShowTitle(false);
            String title = ResManager.loadKDString("简历的部分信息格式错误，请重新调整。", "AppEdiFormService_7", "sihc-soebs-business");
            bosOperationResultFormShowParam.setCustomParam("title", title);
            bosOperationResultFormShowParam.setCustomParam("errorMsg", errorMsgList);
            bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
            bosOperationResultFormShowParam.setCloseCallBack(closeCallBack);
            view.showForm(bosOperationResultFormShowParam);
        }
    }

    /**
     * 给页面赋值
     *
     * @param view   简历存档页面
     * @param person 人员对象
     */
    public void setAppEdiFormValue(IFormView view,Person person) {
        // Writes every Person value into the model unconditionally, overwriting manual edits,
        // unlike setRealTimeAppEdiFormValue and setField, which respect modfieldjson.
        view.getModel().setValue("picturefield", person.getTouXiangUrl());
        view.getModel().setValue("username", person.getXingMing());
        view.getModel().setValue("gender", person.getXingBie());
        view.getModel().setValue("birthdate" , person.getChuShengNianYue());
        view.getModel().setValue("nation", person.getMinZu());
        view.getModel().setValue("nativeplace", person.getJiGuan());
        view.getModel().setValue("birthplace", person.getChuShengDi());
        view.getModel().setValue("joinpartydate", person.getRuDangShiJian());
        view.getModel().setValue("heacondition", person.getJianKangZhuangKuang());
        view.getModel().setValue("proprofession", person.getZhuanYeJiShuZhiWu());
        view.getModel().setValue("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        view.getModel().setValue("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        view.getModel().setValue("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        view.getModel().setValue("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        view.getModel().setValue("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        view.getModel().setValue("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        view.getModel().setValue("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        view.getModel().setValue("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        view.getModel().setValue("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        view.getModel().setValue("curposition", person.getXianRenZhiWu());
        // oldcurposition keeps the source value as a baseline; the refresh paths compare fresh
        // person data against it to tell a change at the source from a manual edit of curposition.
        view.getModel().setValue("oldcurposition", person.getXianRenZhiWu());
        view.getModel().setValue("proposition", person.getNiRenZhiWu());
        view.getModel().setValue("proremposition", person.getNiMianZhiWu());
        view.getModel().setValue("notes_tag", person.getJianLi());
        view.getModel().setValue("rewandpun", person.getJiangChengQingKuang());
        view.getModel().setValue("assreasons", person.getNianDuKaoHeJieGuo());
        view.getModel().setValue("appremreasons", person.getRenMianLiYou());
        view.getModel().setValue("repunit", person.getChengBaoDanWei());
        view.getModel().setValue("calagetime", person.getJiSuanNianLingShiJian());
        view.getModel().setValue("writtenby", person.getTianBiaoRen());
        view.getModel().setValue("idcard", person.getShenFenZheng());
        view.getModel().setValue("personnum", person.getGongHao());
        view.getModel().setValue("resource", person.getResource());
        view.getModel().setValue("personid", person.getPersonId());
        // 日期特殊字段处理
        dateSplFieldPro(view, person);
        // 简历经历处理
        String resume = person.getJianLi();
        // Resume rows are rebuilt only for non-empty resume text; an empty resume leaves the rows
        // already on the page untouched.
        if (StringUtils.isNotEmpty(resume)){
            setEditResEntity(view, resume);
        }

        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        // A null family list returns early and leaves the family rows as they are; this is the
        // last step, so nothing after it is skipped.
        if (jiaTingChengYuan == null) {
            return;
        }
        // At most ten family members are written, into rows 0 to famSize-1. Example: a list of
        // twelve fills rows 0 to 9 and drops the last two.
        int famSize = Math.min(jiaTingChengYuan.size(), 10);
        if (famSize > 0) {
            for (int num = 0; num < famSize; num++) {
                view.getModel().setValue("memtitle", jiaTingChengYuan.get(num).getChengWei(), num);
                view.getModel().setValue("menname", jiaTingChengYuan.get(num).getXingMing(), num);
                view.getModel().setValue("membirth", jiaTingChengYuan.get(num).getChuShengRiQi(), num);
                // The display date is always parsed with yyyyMM here, while setEditFamEntity picks
                // yyyyMM or yyyyMMdd by the string's length.
                if (StringUtils.isNotEmpty(jiaTingChengYuan.get(num).getChuShengRiQi())){
                    Date date = DateUtils.parseDate(jiaTingChengYuan.get(num).getChuShengRiQi(), "yyyyMM");
                    view.getModel().setValue("membirthdis", date, num);
                }
                view.getModel().setValue("mempolitlook", jiaTingChengYuan.get(num).getZhengZhiMianMao(),
                    num);
                view.getModel().setValue("memunit", jiaTingChengYuan.get(num).getGongZuoDanWeiJiZhiWu(),
                    num);
            }
        }
    }

    /**
     *
     * @param view 简历存档页面
     * @param person 人员对象
     * 给实时更新字段赋值
     */
    public void setRealTimeAppEdiFormValue(IFormView view,Person person) {
        // modfieldjson lists the keys of fields edited by hand, such as "gender,agetime"; each
        // guarded assignment below skips a field whose key occurs in it. The test is a plain
        // substring match on the whole value.
        String modJson = view.getModel().getDataEntity(true).getString("modfieldjson");
        // Name, birth data, nation, native place, birthplace and education parts are refreshed
        // every time, whatever modfieldjson holds.
        view.getModel().setValue("username", person.getXingMing());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")){
            // gender, heacondition, rewandpun, assreasons and idcard are set directly on the data
            // entity rather than through model.setValue, while the other fields go through
            // setValue.
            view.getModel().getDataEntity().set("gender", person.getXingBie());
        }
        view.getModel().setValue("birthdate", person.getChuShengNianYue());
        view.getModel().setValue("nation", person.getMinZu());
        view.getModel().setValue("nativeplace", person.getJiGuan());
        view.getModel().setValue("birthplace", person.getChuShengDi());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("joinpartydate")){
            view.getModel().setValue("joinpartydate", person.getRuDangShiJian());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")){
            view.getModel().getDataEntity().set("heacondition", person.getJianKangZhuangKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")){
            view.getModel().setValue("proprofession", person.getZhuanYeJiShuZhiWu());
        }
        view.getModel().setValue("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        view.getModel().setValue("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        view.getModel().setValue("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        view.getModel().setValue("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        view.getModel().setValue("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        view.getModel().setValue("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        view.getModel().setValue("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        view.getModel().setValue("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        view.getModel().setValue("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        // When the baseline is non-empty and differs from the source, the source wins over any
        // manual edit and the baseline moves with it. Example: baseline A and source B leave both
        // fields at B; baseline A and an empty source first write empty values, then restore A
        // into both.
        String oldCurPosition = view.getModel().getDataEntity(true).getString("oldcurposition");
        LOG.info("AppEdiFormService.setRealTimeAppEdiFormValue: oldCurPosition{}, modJson: {}", oldCurPosition, modJson);
        if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())){
            view.getModel().setValue("curposition", person.getXianRenZhiWu());
            view.getModel().setValue("oldcurposition", person.getXianRenZhiWu());
            if (HRStringUtils.isEmpty(person.getXianRenZhiWu()) && HRStringUtils.isNotEmpty(oldCurPosition)){
                view.getModel().setValue("curposition", oldCurPosition);
                view.getModel().setValue("oldcurposition", oldCurPosition);
            }
        }else{
            // When the baseline is empty or equals the source, curposition follows the source only
            // if it was not edited by hand.
            if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")){
                view.getModel().setValue("curposition", person.getXianRenZhiWu());
            }
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")){
            view.getModel().getDataEntity().set("rewandpun", person.getJiangChengQingKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")){
            view.getModel().getDataEntity().set("assreasons", person.getNianDuKaoHeJieGuo());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")){
            view.getModel().getDataEntity().set("idcard", person.getShenFenZheng());
        }
        // 日期特殊字段处理
        dateSplFieldPro(view, person);
        //退休的根据基础测算，算出年龄时间
        if(StringUtils.isEmpty(modJson) || !modJson.contains("agetime")){
            String chuShengNianYue = person.getChuShengNianYue();
            // String.valueOf turns a null model value into the text "null", which is neither empty
            // nor a single space, so that case takes the recalculation path below.
            String ageLimitType = String.valueOf(view.getModel().getValue("agelimittype"));
            if(HRStringUtils.isNotEmpty(person.getDaoLingNianYue())){
                //接口外参优先组装数据
                if(HRStringUtils.isEmpty(ageLimitType) || " ".equals(ageLimitType)){
                    if(HRStringUtils.isNotEmpty(person.getDaoLingNianYue())) {
                        try {
                            view.getModel().setValue("agetime", HRDateTimeUtils.parseDate(person.getDaoLingNianYue(),"yyyyMM"));
                        } catch (ParseException e) {
                            // A daoLingNianYue value that does not parse as yyyyMM fails the whole
                            // refresh with an unchecked exception.
                            throw new RuntimeException(e);
                        }
                    }
                }else{
                    updateAgeTime(view,chuShengNianYue,ageLimitType, modJson);
                }
            }
        }
    }

    /**退休年龄时间工具方法
     * @param view 从表单模型获取
     * @param birthday 出生年月
     * @param ageLimitType 年龄限制类型，AgeTimeLimitTypeConstants枚举编码
     */
    public void updateAgeTime(IFormView view,String birthday,String ageLimitType,String modJson){

        // The helper returns a map whose agetime entry is a yyyyMM string and whose agetimedesc
        // entry is the description text; the limit type code is first turned into its enum with
        // getByCode.
        Map<String,String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday,AgeTimeLimitTypeConstants.getByCode(ageLimitType));
        LOG.info("AppEdiFormService.updateAgeTime param_birthday:{},param_ageLimitType:{},result:{}",birthday,ageLimitType,retireAge);
        // The modJson guard is repeated here because this method is also called on its own, so a
        // hand-edited agetime survives every path that reaches it.
        if (HRStringUtils.isEmpty(modJson) || !modJson.contains("agetime")){
            // Both values are written between beginInit and endInit, then the two controls are
            // refreshed explicitly with updateView; endInit must come before the refresh.
            view.getModel().beginInit();
            String ageTimeStr = retireAge.get("agetime");
            Date ageTime;
            try {
                // An empty agetime from the helper becomes a null date instead of a parse error,
                // which clears the field.
                ageTime = HRStringUtils.isEmpty(ageTimeStr)?null:HRDateTimeUtils.parseDate(ageTimeStr,"yyyyMM");
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            view.getModel().setValue("agetime", ageTime);
            view.getModel().setValue("agetimedesc", retireAge.get("agetimedesc"));
            view.getModel().endInit();
            view.updateView("agetime");
            view.updateView("agetimedesc");
        }
    }

    /**
     * Handles a typed agetime value as a yyyyMM string and keeps agetimedesc in step with it.
     */
    public void updateAgeTimeByPropChange(IFormView view,String newAgeTime, String modJson) {
        // An empty value resets the description to the placeholder and returns without marking
        // agetime as edited by hand.
        if (HRStringUtils.isEmpty(newAgeTime)) {
            view.getModel().setValue("agetimedesc", ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business"));
            return;
        }
        // Four digits followed by a month from 01 to 12. Example: "203507" passes, while "202413"
        // and "20357" fail and clear the field.
        String regex = "^\\d{4}(0[1-9]|1[0-2])$";
        // A single space returns without any change; it is checked before the pattern, which would
        // otherwise reject it and clear the field.
        if (" ".equals(newAgeTime)) {
            return;
        }
        if (!Pattern.matches(regex, newAgeTime)){
            view.getModel().setValue("agetime", null);
            return;
        }
        // The description is computed from the birth display date as yyyyMM and the new value;
        // without a birth date only the placeholder can be shown.
        Date birthday = (Date)view.getModel().getValue("birthdatedis");
        if (birthday!=null) {
            String birthdayStr = HRDateTimeUtils.format(birthday, "yyyyMM");
            view.getModel().setValue("agetimedesc", DateUtils.calculate(birthdayStr,newAgeTime));
        } else {
            view.getModel().setValue("agetimedesc", ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business"));
        }
        // Only a value that passed the pattern is recorded in modfieldjson, so later refreshes
        // keep it instead of recomputing.
        setModJsonField(view,"agetime", modJson);
    }

    /**
     * Appends the key once to the comma-joined list, or starts the list with it. Example: "gender"
     * plus agetime gives "gender,agetime"; a second call finds agetime and writes nothing.
     */
    private void setModJsonField(IFormView view, String fieldNum, String modJson) {
        if(HRStringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains(fieldNum)) {
                view.getModel().setValue("modfieldjson", modJson + "," + fieldNum);
            }
        } else {
            view.getModel().setValue("modfieldjson", fieldNum);
        }
    }

    /**
     * Passing an empty modJson means the hand-edit guard in updateAgeTime always passes, so
     * agetime is always recomputed.
     */
    public void updateAgeTime(IFormView view,String birthday,String ageLimitType){
        updateAgeTime(view, birthday, ageLimitType, "");
    }
    /**
     * Each resume line uses fixed columns: characters 0 to 15 hold "yyyy.MM--yyyy.MM", 16 and 17
     * are padding, content starts at 18. Example: "2010.09--2014.07  text" gives start 2010.09,
     * end 2014.07 and content "text"; this is the layout setDateEduDegResHideValue writes.
     */
    public void setEditResEntity(IFormView view,String resume) {
        // Removing carriage returns first lets text joined with either line separator split
        // cleanly on "\n".
        String resumeRep = resume.replace("\r", "");
        String[] resumeInfo = resumeRep.split("\\n");
        if (resumeInfo.length > 0) {
            // Both entries are cleared and recreated with one row per line before any line is
            // parsed, so a line that fails still leaves a row, with whatever was set before the
            // failure.
            view.getModel().deleteEntryData("conentryentity");
            view.getModel().deleteEntryData("conviewentryentity");
            view.getModel().batchCreateNewEntryRow("conentryentity", resumeInfo.length);
            view.getModel().batchCreateNewEntryRow("conviewentryentity", resumeInfo.length);
            for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
                try {
                    // A line shorter than 18 characters throws here; the error is logged and that
                    // row stays blank, and the loop goes on with the next line.
                    String conStr = resumeInfo[resNum].substring(18);
                    view.getModel().setValue("concontent", conStr, resNum);
                    view.getModel().setValue("viewconcontent", conStr, resNum);
                    String dateStr = resumeInfo[resNum].substring(0, 16);
                    view.getModel().setValue("viewdatestr", dateStr, resNum);
                    String[] split = dateStr.split("--");
                    // Without exactly one "--" pair no dates are set on the row. A blank end part,
                    // such as trailing spaces after "--", clears conenddate to mark an open-ended
                    // entry.
                    if (split.length == 2){
                        view.getModel().setValue("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"), resNum);
                        if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
                            view.getModel().setValue("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"), resNum);
                        }else {
                            view.getModel().setValue("conenddate", null, resNum);
                        }
                    }
                }catch (Exception exception){
                    LOG.error("AppEdiForm.setEditResEntity.exception.error:", exception);
                }
            }
        }
    }

    /**
     * Same fixed-column parsing as the form overload, but into Experience objects without touching
     * the page; a line that throws is logged and left out of the list.
     */
    public List<Experience> setEditResEntity(String resume) {
        String resumeRep = resume.replace("\r", "");
        String[] resumeInfo = resumeRep.split("\\n");
        List<Experience> experiences = new ArrayList<>(16);
        if (resumeInfo.length > 0) {
            for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
                try {
                    Experience experience = new Experience();
                    String conStr = resumeInfo[resNum].substring(18);
                    experience.setSinExperience(conStr);
                    String dateStr = resumeInfo[resNum].substring(0, 16);
                    String[] split = dateStr.split("--");
                    if (split.length == 2) {
                        experience.setStartDateTime(split[0]);
                        // Start and end are kept as the raw yyyy.MM text, so an open-ended entry
                        // keeps its padding spaces as the end value.
                        experience.setEndDateTime(split[1]);
                    }
                    experiences.add(experience);
                } catch (Exception exception) {
                    LOG.error("AppEdiForm.setEditResEntity.error:", exception);
                }
            }
        }
        return experiences;
    }

    /**
     * Derives each family row's display birth date from its membirth string: six characters are
     * read as yyyyMM, any other length as yyyyMMdd. Example: "198005" gives the first of that
     * month, "19800512" the exact day.
     */
    public void setEditFamEntity(IFormView view) {
        DynamicObjectCollection famDynObjColl = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Date memBirth;
        for (int famNum = 0; famNum < famDynObjColl.size(); famNum++) {
            if (!ObjectUtils.isEmpty(famDynObjColl.get(famNum).get("membirth"))) {
                if (famDynObjColl.get(famNum).getString("membirth").length() == 6) {
                    memBirth = DateUtils.parseDate(famDynObjColl.get(famNum).getString("membirth"), "yyyyMM");
                    famDynObjColl.get(famNum).set("membirthdis", memBirth);
                } else {
                    memBirth = DateUtils.parseDate(famDynObjColl.get(famNum).getString("membirth"), "yyyyMMdd");
                    famDynObjColl.get(famNum).set("membirthdis", memBirth);
                }
            }
        }
    }

    public void dateSplFieldPro(IFormView view,Person person) {
        // 日期特殊字段处理
        // 出生年月
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            // The birth display date is written inside an init bracket and its control refreshed
            // afterwards, in the same way updateAgeTime handles agetime.
            view.getModel().beginInit();
            if (person.getChuShengNianYue().length() == 6) {
                view.getModel().setValue("birthdatedis", DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMM"));
            } else {
                view.getModel().setValue("birthdatedis" , DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMMdd"));
            }
            view.getModel().endInit();
            view.updateView("birthdatedis");
        }
        // 入党时间
        if (!ObjectUtils.isEmpty(person.getRuDangShiJian())) {
        }
        // 参加工作时间
        if (!ObjectUtils.isEmpty(person.getCanJiaGongZuoShiJian())) {
            if (person.getCanJiaGongZuoShiJian().length() == 6) {
                // The work date display value is set straight on the data entity, not through
                // model.setValue.
                view.getModel().getDataEntity().set("workdatedis", DateUtils.parseDate(person.getCanJiaGongZuoShiJian(), "yyyyMM"));
                LOG.info("dateSplFieldPro1 FIELD_WORKDATEDIS： {}", person.getCanJiaGongZuoShiJian());
            } else {
                view.getModel().getDataEntity().set("workdatedis", DateUtils.parseDate(person.getCanJiaGongZuoShiJian (), "yyyyMMdd"));
                LOG.info("dateSplFieldPro2 FIELD_WORKDATEDIS： {}", person.getCanJiaGongZuoShiJian());
            }
        }
        // 计算年龄时间
        if (!ObjectUtils.isEmpty(person.getJiSuanNianLingShiJian())) {
            if (person.getJiSuanNianLingShiJian().length() == 6) {
                view.getModel().setValue("calagetimedis", DateUtils.parseDate(person.getJiSuanNianLingShiJian(), "yyyyMM"));
            } else {
                view.getModel().setValue("calagetimedis", DateUtils.parseDate(person.getJiSuanNianLingShiJian(), "yyyyMMdd"));
            }
        } else {
            // With no age calculation date, today is used, so the age shown below is computed
            // against the current date.
            view.getModel().setValue("calagetimedis", new Date());
        }
        // 填表时间
        if (!ObjectUtils.isEmpty(person.getTianBiaoShiJian())) {
            if (person.getTianBiaoShiJian().length() == 6) {
                view.getModel().setValue("writedatedis", DateUtils.parseDate(person.getTianBiaoShiJian(), "yyyyMM"));
            } else {
                view.getModel().setValue("writedatedis", DateUtils.parseDate(person.getTianBiaoShiJian(), "yyyyMMdd"));
            }
        }
        // 计算年龄
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            // Reads both dates back from the entity after they were set above, so this step must
            // stay after the birth and calculation date steps.
            view.getModel().setValue("yeardis", calculationYear(view.getModel().getDataEntity()
                .getDate("birthdatedis"), view.getModel().getDataEntity().getDate("calagetimedis")));
        }
        // Degree and degree type are joined with this separator into one display value;
        // setSplitFields later removes "\r" and splits on "\n", so either "\n" or "\r\n"
        // round-trips.
        String separator = ConfigurationUtil.getString("line.separator");
        // 全日制教育学历
        if (!ObjectUtils.isEmpty(person.getQuanRiZhiJiaoYu_XueLi())) {
            // When the first part is empty only the second part is shown, which may itself be
            // null.
            String fullTime = person.getQuanRiZhiJiaoYu_XueLi() + separator + person.getQuanRiZhiJiaoYu_XueWei();
            view.getModel().setValue("fulltime", fullTime);
        } else {
            view.getModel().setValue("fulltime", person.getQuanRiZhiJiaoYu_XueWei());
        }
        // 全日制毕业院校系及专业
        if (!ObjectUtils.isEmpty(person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi())) {
            String fullSchool = person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + separator + person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
            view.getModel().setValue("fullschool", fullSchool);
        } else {
            view.getModel().setValue("fullschool", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }
        // 在职教育学历
        if (!ObjectUtils.isEmpty(person.getZaiZhiJiaoYu_XueLi())) {
            String inService = person.getZaiZhiJiaoYu_XueLi() + separator + person.getZaiZhiJiaoYu_XueWei();
            view.getModel().setValue("inservice", inService);
        } else {
            view.getModel().setValue("inservice", person.getZaiZhiJiaoYu_XueWei());
        }
        // 在职毕业院校系及专业
        if (!ObjectUtils.isEmpty(person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi())) {
            String fullSchool = person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + separator + person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
            view.getModel().setValue("inschool", fullSchool);
        } else {
            view.getModel().setValue("inschool", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }
    }

    /**
     * Returns the whole years between birth and the reference date wrapped as "（N岁）". Example:
     * birth in month 5 of year Y and reference in month 4 of year Y+45 gives 44, since that
     * birthday has not yet come.
     */
    public String calculationYear(Date birDate,Date talDate) {
        int year = 0;
        String suffix = ResManager.loadKDString("岁", "AppEdiFormService_0", "sihc-soebs-formplugin");
        try {
            LocalDate currentDate = LocalDate.now();
            // The reference date is talDate when given, otherwise today, both taken in the system
            // time zone.
            if (talDate != null) {
                currentDate = talDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            }
            // A missing birth date returns null rather than the placeholder text.
            if (birDate == null) {
                return null;
            }
            LocalDate localDate = birDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            year = Period.between(localDate, currentDate).getYears();
        } catch (Exception e) {

        }
        // Zero or negative years, including a birth date after the reference date, give the
        // placeholder "（  岁）".
        if (year > 0) {
            return "（" + year + suffix + "）";
        }
        return "（  " + suffix + "）";
    }

    /**
     * Writes display values back into the stored string fields and rebuilds the resume text; it is
     * the inverse of dateSplFieldPro and setEditResEntity.
     */
    public void setDateEduDegResHideValue(IFormView view) {
        // 隐藏输入框 赋值
        setHideDateFields(view, "birthdatedis" , "birthdate", "yyyyMM");
        setHideDateFields(view, "workdatedis", "workdate", "yyyyMM");
        // calagetime and writedate are stored as yyyyMMdd, while birth and work dates are stored
        // as yyyyMM.
        setHideDateFields(view, "calagetimedis", "calagetime", "yyyyMMdd");
        setHideDateFields(view, "writedatedis", "writedate", "yyyyMMdd");
        String fullTime = view.getModel().getDataEntity().getString("fulltime");
        // Combined education text is split back into its two parts; degree fields are capped at 54
        // characters and school fields at 90.
        setSplitFields(view, fullTime, "fulltimedu", "fulltimedegr", 54);
        String fullSchool = view.getModel().getDataEntity().getString("fullschool");
        setSplitFields(view, fullSchool, "fullschooledu", "fullschooldegr", 90);
        String inService = view.getModel().getDataEntity().getString("inservice");
        setSplitFields(view, inService, "inserviceedu", "inserviceedr", 54);
        String inSchool = view.getModel().getDataEntity().getString("inschool");
        setSplitFields(view, inSchool, "inschooledu", "inschooledr", 90);
        DynamicObjectCollection conEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        String separator = ConfigurationUtil.getString("line.separator");
        StringBuilder buf = new StringBuilder();
        for (DynamicObject con : conEntity) {
            // Produces the fixed-column layout setEditResEntity reads: 7-character dates joined by
            // "--" plus two spaces put content at index 18. Example: "2010.09--2014.07  text".
            String dateStr = AppointEdiFormHelper.getFormatTime(con.getDate("constartdate"), "yyyy.MM") + "--" +
                AppointEdiFormHelper.getFormatTime(con.getDate("conenddate"), "yyyy.MM") + "  ";
            buf.append(dateStr);
            buf.append(con.getString("concontent"));
            buf.append(separator);
        }
        view.getModel().setValue("notes_tag", buf.toString());
        DynamicObject dataEntity = view.getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        // Compares the rebuilt text with the value stored for this record; a difference marks
        // conentryentity as edited by hand. For an unsaved record no row is found and nothing is
        // marked.
        DynamicObject obj = APP_EDI_FORM_HELPER.queryOriginalOne("notes_tag", new QFilter("id","=",id));
        if (obj != null) {
            String noteTag = obj.getString("notes_tag");
            if (!buf.toString().equals(noteTag)) {
                setModJsonField(view, dataEntity.getString("modfieldjson"));
            }
        }
    }

    /**
     * Same append-once rule as the three-argument overload, with the key fixed to conentryentity.
     */
    private void setModJsonField(IFormView view, String modJson) {
        if(kd.bos.util.StringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains("conentryentity")) {
                view.getModel().setValue("modfieldjson", modJson + "," + "conentryentity");
            }
        } else {
            view.getModel().setValue("modfieldjson", "conentryentity");
        }
    }

    /**
     * 隐藏日期字段赋值
     *
     * @param view         接口
     * @param dateDisField 日期控件字段包含时
     * @param dateField    字符串控制字段 数据库存储
     * @param format       格式化类型
     */
    private void setHideDateFields(IFormView view, String dateDisField, String dateField, String format) {
        // An empty display date stores "" rather than leaving the old string in place.
        if (!ObjectUtils.isEmpty(view.getModel().getDataEntity().get(dateDisField))) {
            String date = DateUtils.getLocalDateStr(view.getModel().getDataEntity().getDate(dateDisField), format);
            view.getModel().setValue(dateField, date);
        } else {
            view.getModel().setValue(dateField, "");
        }
    }

    /**
     * Only the first two lines are used, each cut to the given length. Example: with length 54, a
     * 60-character first line keeps its first 54; a single line sets the second field to null; a
     * third line is ignored.
     */
    private void setSplitFields(IFormView view, String splitStr, String firField, String secField, int length) {
        String replace = splitStr.replace("\r", "");
        String[] split = replace.split("\\n");
        if (split.length > 1) {
            view.getModel().setValue(firField, split[0].length() > length ? split[0].substring(0, length) : split[0]);
            view.getModel().setValue(secField, split[1].length() > length ? split[1].substring(0, length) : split[1]);
        } else {
            view.getModel().setValue(firField, split[0].length() > length ? split[0].substring(0, length) : split[0]);
            view.getModel().setValue(secField, null);
        }
    }

    /**
     * Builds but does not show a modal form; the given map replaces the custom parameters, and the
     * callback lets the caller handle the close.
     */
    public FormShowParameter showFormParamPage(String pageNum, CloseCallBack closeCallBack,Map<String,Object> map){
        FormShowParameter param = new FormShowParameter();
        param.setFormId(pageNum);
        // 将此页面设置为模态窗口
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParams(map);
        param.setCloseCallBack(closeCallBack);
        return param;
    }

    /**
     * 存档版本列表
     */
    public ListShowParameter showListFormParamPage(String pageNum,IFormView view){
        // Opens the version list of the given bill form inside the bos_listf7 form, in a new main
        // tab, with the person's name in the caption.
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(pageNum);
        param.setFormId("bos_listf7");
        String name = view.getModel().getDataEntity(true).getString("username");
        param.setCaption(ResManager.loadKDString("%s的存档版本", "AppEdiFormService_1", "sihc-soebs-business", name));
        // The page id is derived from the record id and the root page id through PageUtils.
        param.setPageId(PageUtils.getPageId(view.getModel().getDataEntity(true).getString("id"),"soebs", "soebs_appfileversion", view.getFormShowParameter().getRootPageId()));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The record id, resource, billid and outsider id are passed on so the list can limit
        // itself to this record.
        param.setCustomParam("id",view.getModel().getDataEntity(true).getLong("id"));
        param.setCustomParam("resource",view.getModel().getDataEntity(true).get("resource"));
        param.setCustomParam("billid",view.getModel().getDataEntity(true).get("billid"));
        param.setCustomParam("outsider",view.getModel().getDataEntity(true).getLong("outsider.id"));
        return param;
    }

    /**
     * 将xml转换为Java对象
     *
     * @param url 文件路径
     * @return 返回Java对象
     */
    public Person buildPersonObj(String url) {
        // External general and parameter entities and external DTD loading are switched off before
        // the stream is read.
        SAXReader reader = new SAXReader();
        try {
            // 禁止加载外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            Document document;
            // The file is read from the temporary file cache under the given url, and the stream
            // is closed right after parsing.
            try (InputStream inputStream = cache.getInputStream(url)) {
                document = reader.read(inputStream);
            }
            Element rootElement = document.getRootElement();
            Person person = new Person();
            Field[] personFields = person.getClass().getDeclaredFields();
            Class<Person> personClass = Person.class;
            List<String> personCollect = Arrays.stream(personFields).map(Field::getName).collect(Collectors.toList());
            List<FamilyMember> familyMembers = new ArrayList<>(16);
            List<Element> children = rootElement.elements();
            for (Element child : children) {
                // Element names map to Person field names by lower-casing the first letter.
                // Example: XingMing becomes xingMing and is written with setXingMing(String);
                // elements without a matching declared field are skipped.
                String fieldName = Character.toLowerCase(child.getName().charAt(0)) + child.getName().substring(1);
                if (!personCollect.contains(fieldName)) {
                    continue;
                }
                // personId and billId take a Long setter; blank text gives 0L, and non-numeric
                // text throws, which fails the whole import.
                if ("personId".equals(fieldName) || "billId".equals(fieldName)) {
                    Method method = personClass.getMethod("set" + toFirstCharUpper(fieldName), Long.class);
                    if (StringUtils.isEmpty(child.getText().replace("\n", "").trim())){
                        method.invoke(person, 0L);
                    }else {
                        method.invoke(person, Long.valueOf(child.getText().trim())); // 调用set方法,并将属性值作为参数
                    }
                }else if ("jiaTingChengYuan".equals(fieldName)) {
                    // Each Item child becomes one FamilyMember filled through String setters in
                    // the same way; all family elements add to one shared list.
                    List<Element> items = child.elements("Item");
                    Class<FamilyMember> familyMemberClass = FamilyMember.class;
                    for(Element item : items) {
                        FamilyMember familyMember = new FamilyMember();
                        Field[] familyFields = familyMember.getClass().getDeclaredFields();
                        List<String> familyCollect = Arrays.stream(familyFields).map(Field::getName).collect(Collectors.toList());
                        List<Element> elements = item.elements();
                        for(Element element : elements) {
                            String subFieldName =Character.toLowerCase(element.getName().charAt(0)) + element.getName().substring(1);
                            if (!familyCollect.contains(subFieldName)) {
                                continue;
                            }
                            Method familyMethod = familyMemberClass.getMethod("set" + toFirstCharUpper(subFieldName), String.class);
                            // Text that is only whitespace becomes ""; any other text is passed
                            // untrimmed, including surrounding spaces and line breaks.
                            if (StringUtils.isEmpty(element.getText().replace("\n", "").trim())){
                                familyMethod.invoke(familyMember, "");
                            }else {
                                familyMethod.invoke(familyMember, element.getText());
                            }
                        }
                        familyMembers.add(familyMember);
                    }
                    person.setJiaTingChengYuan(familyMembers);
                }else {
                    // A declared field without a public setter taking exactly that type raises
                    // NoSuchMethodException, which aborts the import.
                    Method method = personClass.getMethod("set" + toFirstCharUpper(fieldName), String.class);
                    if (StringUtils.isEmpty(child.getText().replace("\n", "").trim())){
                        method.invoke(person, "");
                    }else {
                        method.invoke(person, child.getText());
                    }
                }
            }
            return person;
        } catch (Exception ex) {
            // Reflection, parsing and stream failures are all rethrown as a KDException carrying
            // the class name and the original message.
            throw new KDException(ex, new ErrorCode(this.getClass().getSimpleName(), ex.getMessage()));
        }
    }

    /**
     * Upper-cases only the first character. Example: "xingMing" becomes "XingMing"; null or empty
     * input is returned unchanged.
     */
    public static String toFirstCharUpper(String input) {
        //如果传入的字符串为空，则直接返回该字符串。
        if (input == null || input.isEmpty()) {
            return input;
        }
        //使用charAt(0)获取字符串中的第一个字符，并将其转换为大写，然后使用substring(1)将剩余部分与大写首字母拼接。最后，将新的字符串返回。
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    /**
     * 根据干部档案设置页面隐藏字段
     * @param view  审批表页面
     * @param personId  人员id
     * @param employeeId 员工id
     *
     */
    public void setPageHideFieldInfo(IFormView view, Long personId, Long employeeId){
        // Only the first cadre file found for the person and employee is used.
        DynamicObject[] cadres = CADRE_FILE_QUERY_SERVICE.getCadreByPersonAndEmployee(personId, employeeId);
        if(HRArrayUtils.isNotEmpty(cadres)) {
            DynamicObject cadre = cadres[0];
            // Each reference field stores the referenced id, or 0L when that reference is missing
            // on the cadre file.
            view.getModel().setValue("personid", cadre.getDynamicObject("person") != null ? cadre.getDynamicObject("person").getLong("id") : 0L);
            view.getModel().setValue("employeeid", cadre.getDynamicObject("employee") != null ? cadre.getDynamicObject("employee").getLong("id") : 0L);
            view.getModel().setValue("depempid", cadre.getDynamicObject("depemp") != null ? cadre.getDynamicObject("depemp").getLong("id") : 0L);
            view.getModel().setValue("cadrefileid", cadre.getLong("id"));
            view.getModel().setValue("manageorg", cadre.getDynamicObject("manageorg") != null ? cadre.getDynamicObject("manageorg").getLong("id") : 0L);
            view.getModel().setValue("org", cadre.getDynamicObject("org") != null ? cadre.getDynamicObject("org").getLong("id") : 0L);
            view.getModel().setValue("company", cadre.getDynamicObject("company") != null ? cadre.getDynamicObject("company").getLong("id") : 0L);
            view.getModel().setValue("adminorg", cadre.getDynamicObject("adminorg") != null ? cadre.getDynamicObject("adminorg").getLong("id") : 0L);
            view.getModel().setValue("job", cadre.getDynamicObject("job") != null ? cadre.getDynamicObject("job").getLong("id") : 0L);
            view.getModel().setValue("position", cadre.getDynamicObject("position") != null ? cadre.getDynamicObject("position").getLong("id") : 0L);
            view.getModel().setValue("stdposition", cadre.getDynamicObject("stdposition") != null ? cadre.getDynamicObject("stdposition").getLong("id") : 0L);
            view.getModel().setValue("cadrecategory", cadre.getDynamicObject("cadrecategory") != null ? cadre.getDynamicObject("cadrecategory").getLong("id") : 0L);
            // isexicadrefile "1" records that a cadre file was found; the branch below stores "0"
            // and the fixed org id 100000L for both manageorg and org.
            view.getModel().setValue("isexicadrefile", "1");
            view.getModel().setValue("datavertype", "1");
        }else {
            view.getModel().setValue("manageorg", 100000L);
            view.getModel().setValue("org", 100000L);
            view.getModel().setValue("isexicadrefile", "0");
            view.getModel().setValue("datavertype", "1");
        }
    }

    /**
     * 任免流程审批表权限校验
     * @param formOperate 当前操作
     * @param operateKey 操作标识
     * @param pkId 数据主键
     * @return 无权限时提示
     */
    public String checkPermission(FormOperate formOperate, String operateKey, long pkId) {
        // Checks the functional permission item mapped to the operation key on
        // soebs_appediformview within the soecadm app.
        boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm",
                "soebs_appediformview", PERMISSION_MAP.get(operateKey));
        // The item name is looked up before the check so the denial message can name the
        // operation.
        String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
        if (!isPerm) {
            return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3",
                    "sihc-soebs-business", permItemName);
        }
        // Data-level check for the single record pkId; it runs only after the functional check has
        // passed.
        boolean hasRight = PermCheckHelper.permCheckVariable(formOperate, Lists.newArrayList(pkId),
                "soebs_appediformview", "soebs_appediformview");
        if (!hasRight) {
            return PermCheckHelper.noPermMessage();
        }
        return null;
    }

    /**
     * 权限校验
     * 区分干部档案审批表、外部人员审批表及任免流程审批表
     * @param operateKey 操作标识
     * @param view 视图对象
     * @return 无权限时提示
     */
    public String checkPermission(String operateKey, IFormView view) {
        // fileId starts the data filter as an id match and resource chooses the branch: "0" cadre
        // file forms, "2" outer person forms, null cadre file forms reached without a resource,
        // anything else appointment process forms.
        Object fileId = view.getFormShowParameter().getCustomParam("fileId");
        QFilter filter = new QFilter("id", "=", fileId);
        String resource = (String) view.getFormShowParameter().getCustomParam("resource");
        LOG.info("AppEdiFormService.checkPermission.fileId: {}, resource: {}", fileId, resource);
        if ("0".equals(resource)) {
            // 区分存档版本与审批表的权限
            String cadreFileAppointFormType = (String) view.getFormShowParameter().getCustomParam("cadreFileAppointFormType");
            // cadreFileAppointFormType "1" means an archived version, checked on
            // soebs_appfileversion; otherwise the form entity soebs_appediform is checked.
            if (HRStringUtils.equals(cadreFileAppointFormType,"1")){
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“干部档案审批表存档版本”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_11", "sihc-soebs-business", permItemName);
                }
            }else {
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_3", "sihc-soebs-business", permItemName);
                }
                // Saving a version also needs the item mapped to plafiledo, and the message then
                // names that item.
                if (HRStringUtils.equals(operateKey,"saveplafilever")) {
                    isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", PERMISSION_MAP.get("plafiledo"));
                    if (Boolean.FALSE.equals(isPerm)) {
                        return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。",
                            "AppEdiFormService_3", "sihc-soebs-business", PermItemHelper.getPermItemNameById(PERMISSION_MAP.get("plafiledo")));
                    }
                }
            }
            // fileId is a cadre file id here; when a form points at that cadre file the filter
            // switches to the form's own id, and otherwise it keeps matching the record by fileId.
            DynamicObject dynamicObject = APP_EDI_FORM_HELPER.queryOriginalOne("id", new QFilter("cadrefileid","=", fileId));
            if (dynamicObject != null) {
                filter = new QFilter("id", "=", dynamicObject.getLong("id"));
            }
            // The data rule filter and the organization filter are combined with the id filter;
            // the organization filter is null when the user holds every organization.
            QFilter qFilter = getPermissionQFilter("soebs_appediform","soecadm");
            QFilter permOrgQFilter = getUserHasPermOrg("soebs_appediform", "org","soecadm");
            DynamicObject appEdiDyn = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{filter,qFilter,permOrgQFilter});
            // No row passing all filters means the record is gone or out of the user's data range,
            // and the user is told to retry.
            if (ObjectUtils.isEmpty(appEdiDyn)) {
                return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
            }
        } else if (HRStringUtils.equals("2", resource)) {
            // 获取自定义参数判断权限
            String formType = (String) view.getFormShowParameter().getCustomParam("formtype");
            // formtype "1" is the form view and "2" the list, both checked on the outer person
            // form entity; any other value is checked on the outer version entity.
            if (HRStringUtils.equals("1", formType) || HRStringUtils.equals("2", formType)) {
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_outerappediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“外部人员审批表”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_9", "sihc-soebs-business", permItemName);
                }
            } else {
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_outerappfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“外部人员审批表存档版本”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_10", "sihc-soebs-business", permItemName);
                }
            }
            String ignoreDate = (String) view.getFormShowParameter().getCustomParam("ignoredate");
            // ignoredate "1" ends the check after the functional permission, skipping the data
            // range check.
            if (HRStringUtils.equals("1", ignoreDate)) {
                // 忽略数据权限校验
                return null;
            }
            boolean appEdiDynIsExists;
            QFilter qFilter = getPermissionQFilter("soebs_outerappediform","soecadm");
            QFilter adminOrgQFilter = getAdminOrgFilter("belongadminorg");
            QFilter permOrgQFilter = getUserHasPermOrg("soebs_outerappediform", "org","soecadm");
            // The form view checks its own current record; the list checks every selected row.
            if (HRStringUtils.equals("1", formType)) {
                // 表单：按当前数据id校验
                long id = view.getModel().getDataEntity().getLong("id");
                QFilter qIdFil = new QFilter("id","=",id);
                appEdiDynIsExists = APP_EDI_FORM_HELPER.isExists(new QFilter[]{qFilter,adminOrgQFilter,permOrgQFilter,qIdFil});
            } else {
                // 列表：按选中行校验
                try{
                    IListView curList = (IListView) view;
                    Object[] id = curList.getSelectedRows().getPrimaryKeyValues();
                    QFilter idFilter = new QFilter("id", "in", id);
                    appEdiDynIsExists = APP_EDI_FORM_HELPER.isExists(new QFilter[]{qFilter,adminOrgQFilter,permOrgQFilter,idFilter});
                }catch (Exception exception) {
                    LOG.error("AppEdiForm.checkPermission.exception.error:", exception);
                    appEdiDynIsExists = false;
                }
            }
            if (!appEdiDynIsExists){
                return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
            }
        } else if (resource == null) {
            // 区分存档版本与审批表的权限
            String cadreFileAppointFormType = (String) view.getFormShowParameter().getCustomParam("cadreFileAppointFormType");
            // Same functional checks as the "0" branch.
            if (HRStringUtils.equals(cadreFileAppointFormType,"1")){
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“干部档案审批表存档版本”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_11", "sihc-soebs-business", permItemName);
                }
            }else {
                boolean isPerm;
                isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (Boolean.FALSE.equals(isPerm)) {
                    return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。",
                        "AppEdiFormService_3", "sihc-soebs-business", permItemName);
                }
                if (HRStringUtils.equals(operateKey,"saveplafilever")) {
                    isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediform", PERMISSION_MAP.get("plafiledo"));
                    if (Boolean.FALSE.equals(isPerm)) {
                        return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。",
                            "AppEdiFormService_3", "sihc-soebs-business", PermItemHelper.getPermItemNameById(PERMISSION_MAP.get("plafiledo")));
                    }
                }
            }
            // Without fileId the data check is skipped; with it the filter matches fileId
            // directly, with no lookup by cadrefileid.
            if (fileId != null) {
                QFilter qFilter = getPermissionQFilter("soebs_appediform","soecadm");
                QFilter permOrgQFilter = getUserHasPermOrg("soebs_appediform", "org","soecadm");
                DynamicObject appEdiDyn = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{filter,qFilter,permOrgQFilter});
                if (ObjectUtils.isEmpty(appEdiDyn)) {
                    return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
                }
            }
        }else{
            // Here the permission item comes from PermCheckHelper by operation key, not from
            // PERMISSION_MAP.
            String permId = PermCheckHelper.getPermItemByOpKey(operateKey);
            String opName = PermCheckHelper.getPermItemNameByOpKey(permId);
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soebs_appediformview", permId);
            if (Boolean.FALSE.equals(isPerm)) {
                return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。",
                    "AppEdiFormService_4", "sihc-soebs-business", opName);
            }
            long pk = view.getModel().getDataEntity().getLong("id");
            // Data-level check on the current record id for the appointment process form entity.
            boolean flag = PermCheckHelper.permCheckAppRem(permId, Lists.newArrayList(pk), "soebs_appediformview", "soebs_appediformview");
            if (!flag) {
                return PermCheckHelper.noPermMessage();
            }
        }
        return null;
    }
    /**
     * 根据管理员身份过滤，生效时用于查询数据
     * @param adminOrg 管理员管理权限字段名
     * @return 最终的过滤器
     */
    private QFilter getAdminOrgFilter(String adminOrg){
        // Asks the remote permission service for the organizations the user administers, using the
        // same item id that PERMISSION_MAP gives query and refresh.
        Object adminOrgResult = DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs",
                new Object[]{RequestContext.get().getCurrUserId(), "soecadm", "soebs_outerappediform", "47150e89000000ac", adminOrg, Maps.newHashMapWithExpectedSize(0)});
        if (!Objects.isNull(adminOrgResult) && adminOrgResult instanceof AuthorizedOrgResult) {
            // Full access gives a 1=1 filter that matches every row; otherwise rows are limited to
            // the returned organizations. Any other result returns null.
            if(((AuthorizedOrgResult)adminOrgResult).isHasAllOrgPerm()){
                return new QFilter("1","=",1);
            }
            return new QFilter(adminOrg, "in", ((AuthorizedOrgResult)adminOrgResult).getHasPermOrgs());
        }
        return null;
    }

    /**
     * 根据当前登录人，业务实体，生效时用于查询数据
     * @param formId 实体标识
     * @param appIdNum 应用标识
     * @return 最终的过滤器
     */
    public QFilter getPermissionQFilter(String formId,String appIdNum) {
        // Resolves the app number to its id and asks the remote data permission service for the
        // user's data rule on the entity, which comes back as a QFilter.
        Object[] dataRuleParams = new Object[]{RequestContext.get().getCurrUserId(),
            AppMetadataCache.getAppInfo(appIdNum).getId(), formId, "47150e89000000ac",
            Collections.emptyMap()};
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", dataRuleParams);
    }

    /**
     * 根据当前登录人，业务实体，生效时用于查询数据
     * @param formId 实体标识
     * @param appIdNum 应用标识
     * @param propKey 过滤字段属性标识
     * @return 最终的过滤器，拥有全部组织权限时为null
     */
    public QFilter getUserHasPermOrg(String formId, String propKey,String appIdNum) {
        QFilter filter;
        String bizAppId = AppMetadataCache.getAppInfo(appIdNum).getId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),"25", bizAppId , formId, "47150e89000000ac");
        // Returns null when the user holds all organizations, so callers must handle a null
        // filter; otherwise it limits propKey to the permitted organizations.
        if(result.hasAllOrgPerm()){
            filter=null;
        }else{
            filter = new QFilter(propKey,"in",result.getHasPermOrgs());
        }
        return filter;
    }

    public DynamicObject[] checkHasMutex(String entityId, List<Object> pkIdList, String operateKey) {
        List<String> idStrList = new ArrayList<>(10);
        // Lock rows store object ids as text, so the keys are converted with String.valueOf before
        // filtering.
        pkIdList.forEach(pkId-> idStrList.add(String.valueOf(pkId)));
        QFilter operateKeyFilter = new QFilter("operationkey", "=",operateKey);
        QFilter entityFilter = new QFilter("entitykey", "=", entityId);
        QFilter objectIdFilter = new QFilter("objectid", "in", idStrList);
        // Returns the user and client of each lock held on these records for this entity and
        // operation; any row returned means the operation is already locked.
        return DATA_LOCK_HELPER.query("user,client", new QFilter[]{objectIdFilter, operateKeyFilter, entityFilter});
    }

    /**
     * 批量设置实时更新字段
     * @param objects 任免流程审批表存档对象
     */
    public void setRealTimeField(DynamicObject[] objects) {
        List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject object : objects) {
            String perSource = object.getString("persource");
            // Only records whose persource is not "1" contribute query parameters, all sent with
            // resource "0" in one batch call.
            if (!"1".equals(perSource)) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("personid", object.getLong("personid"));
                map.put("employeeid", object.getLong("employeeid"));
                map.put("resource", "0");
                personParam.add(map);
            }
        }
        List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
        Map<Long, Person> personMap = personObject.stream()
            .collect(Collectors.toMap(Person::getPersonId, person -> person, (first, second) -> first));
        for (DynamicObject object : objects) {
            long personId = object.getLong("personid");
            Person person = personMap.get(personId);
            if (ObjectUtils.isEmpty(person)) {
                continue;
            }
            String gongHao = person.getGongHao();
            // Persons without an employee number are skipped, leaving their objects unchanged.
            if (StringUtils.isEmpty(gongHao)) {
                continue;
            }
            // Objects are changed only in memory; nothing here saves them.
            setField(object, person);
        }
    }

    /**
     * 给字段赋值
     * @param object 任免流程审批表存档对象
     * @param person 人员对象
     */
    public void setField(DynamicObject object, Person person) {
        // Applies the refresh rules of setRealTimeAppEdiFormValue to a stored object without a
        // page: workdate is guarded here, while joinpartydate, the display dates and age time are
        // not touched.
        String modJson = object.getString("modfieldjson");
        object.set("username", person.getXingMing());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")){
            object.set("gender", person.getXingBie());
        }
        object.set("birthdate" , person.getChuShengNianYue());
        object.set("nation", person.getMinZu());
        object.set("nativeplace", person.getJiGuan());
        object.set("birthplace", person.getChuShengDi());
        if (StringUtils.isEmpty(modJson) || !modJson.contains("workdate")){
            object.set("workdate", person.getCanJiaGongZuoShiJian());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")){
            object.set("heacondition", person.getJianKangZhuangKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")){
            object.set("proprofession", person.getZhuanYeJiShuZhiWu());
        }
        object.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        object.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        object.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        object.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        object.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        object.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        object.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        object.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        object.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        String oldCurPosition = object.getString("oldcurposition");
        // A source change from the baseline overwrites curposition even when the new value is
        // empty, and oldcurposition is left as it was.
        if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())){
            object.set("curposition", person.getXianRenZhiWu());
        }else{
            if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")){
                object.set("curposition", person.getXianRenZhiWu());
            }
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")){
            object.set("rewandpun", person.getJiangChengQingKuang());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")){
            object.set("assreasons", person.getNianDuKaoHeJieGuo());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")){
            object.set("idcard", person.getShenFenZheng());
        }
    }
}
