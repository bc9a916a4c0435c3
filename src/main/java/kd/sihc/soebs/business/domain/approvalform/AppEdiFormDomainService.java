/*
 * Builds and refreshes cadre collection-form records from externally gathered Person data, cadre
 * files, contact phones and forms still in a process. Forms are saved through the soebs_appediform
 * helper, and version copies through the soebs_appfileversion helper. Bulk creation goes through
 * createAppEdiForm. There, getAppEditFormDynObjList turns each Person into a main form
 * (datavertype 1) and a version copy (datavertype 2), filling empty values from a matching process
 * form. The old forms of the same cadre files are then deleted and the new ones saved in one
 * transaction. Other entry points copy one form onto a person's other forms, reset datastatus from
 * cadre business status or departure, delete by batch and derive retirement-age fields, while
 * setDate nulls date values that are not valid yyyyMM or yyyyMMdd strings.
 */
package kd.sihc.soebs.business.domain.approvalform;

import cn.tca.TopBasicCrypto.util.encoders.Base64;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.constants.dto.approvalform.AppEdiFamilyDO;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.CodeRuleService;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * 领导人员管理信息采集表服务类
 */
public class AppEdiFormDomainService implements AppEdiFormConstants {
    private static final Log LOG = LogFactory.getLog(AppEdiFormDomainService.class);

    /**
     * Helper for the soebs_appfileversion entity. It is used for version copies and is also the
     * save target in updateAppEdiFormCurData and updateBatchAppEdiFormCurData.
     */
    private static final HRBaseServiceHelper APP_FILE_VERSION_HELPER = HRBaseServiceHelper.create("soebs_appfileversion");
    /**
     * Helper for the soebs_appediform entity: it loads, saves and deletes the forms and creates
     * the empty family and resume entry rows.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");
    /**
     * These query services are obtained once from ServiceFactory and shared by every instance.
     * They supply form lookups, empty form objects, relation and political-status lookups, and
     * cadre file queries.
     */
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    /**
     * Fields checked by setDate. The entry "entryentity" is not a date; it names the family entry
     * collection, whose rows have their membirth value checked instead.
     */
    private static final String[] DATEFIELD = {"birthdate", "workdate", "calagetime", "writedate", "entryentity"};
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * 拷贝采集表信息生成版本数据
     *
     * @param dynamicObject 采集表数据
     */
    public void saveAppEdiPalFileVerForm(DynamicObject dynamicObject, String name, String number, String desc) {
        // Copies the given form into a fresh soebs_appfileversion object and marks it as version
        // type 2, unlike the type 1 that strAppEdiFormDynObj sets on main forms. The caller
        // supplies name, number and description; nothing here checks or generates them.
        DynamicObject appEdiDynObj = APP_FILE_VERSION_HELPER.generateEmptyDynamicObject();
        // 数据拷贝
        HRDynamicObjectUtils.copy(dynamicObject, appEdiDynObj);
        // The id copied from the source is cleared so the version object does not carry the source
        // form's id into its own save.
        appEdiDynObj.set("id", null);
        appEdiDynObj.set("versionname", name);
        appEdiDynObj.set("number", number);
        appEdiDynObj.set("description", desc);
        appEdiDynObj.set("datavertype", "2");
        appEdiDynObj.set("verstatus", "1");
        appEdiDynObj.set("createtime", new Date());
        appEdiDynObj.set("status", "C");
        appEdiDynObj.set("enable", "1");
        // 保存
        APP_FILE_VERSION_HELPER.saveOne(appEdiDynObj);
    }

    /**
     * 用当前数据更新同一人员的其他采集表
     *
     * @param fromDynObj 事实单据动态对象数据
     */
    public void updateAppEdiFormCurData(DynamicObject fromDynObj) {
        // Loads the person's other forms through queryAppEdiCurPerInfo, passing the fact form's
        // own id. It then overwrites them with the fact form's values, except for the keys listed
        // below.
        long personId = fromDynObj.getLong("personid");
        DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiCurPerInfo(personId, fromDynObj.getLong("id"));
        LOG.info("AppEdiFormDomainService.updateAppEdiFormCurData: {}", appEdiFormDynObjs.length);
        // Keys kept per target form: ids, organisation and position references (as objects and as
        // _id columns), the fill date, approval and audit data, version type and name, and the
        // edit markers isedit and modfieldjson. Adding a key here stops that field from being
        // synced from the fact form.
        List<String> ignoreKeys = Arrays.asList(
                "id", "manageorg", "manageorg_id", "org", "org_id",
                "appremreasons", "billid", "resource", "isexicadrefile",
                "curposition", "proposition", "proremposition",
                "cadrefileid", "company", "adminorg", "stdposition", "position", "job", "cadrecategory",
                "cadrefileid_id", "company_id", "adminorg_id", "stdposition_id", "position_id", "job_id", "cadrecategory_id",
                // 日期
                "writedate",
                //审批信息
                "writtenby", "repunit", "datastatus", "status", "number", "fnumber", "authorityentry", "authorg", "billno",
                "appremstatus", "creator", "modifier", "createtime", "modifytime",
                //版本
                "datavertype", "versionname",
                "isedit", "modfieldjson", "oldcurposition");

        // A new HashSet is built from the same list for each target, so every target receives the
        // same copied values.
        for (DynamicObject appEdiFormDynObj : appEdiFormDynObjs) {
            HRDynamicObjectUtils.copy(fromDynObj, appEdiFormDynObj, new HashSet<>(ignoreKeys));
        }
        // All targets are saved together in one call through the version helper.
        APP_FILE_VERSION_HELPER.save(appEdiFormDynObjs);
    }

    /**
     * 拼装领导干部对象
     *
     * @param person 人员
     * @param name   人员姓名
     */
    public void buildDynObj(Person person, String name) {
        // Looks for an existing form by name and number, passing the two flag arguments 1 and 0,
        // and reuses the first hit. Otherwise it starts from an empty object with the same
        // defaults that getAppEditFormDynObjList sets, apart from datastatus.
        String personNum = person.getGongHao();
        DynamicObject[] appEdiRecArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(name, personNum, "1", "0");
        DynamicObject appEdiRecordDyn;
        if (HRArrayUtils.isNotEmpty(appEdiRecArr)) {
            appEdiRecordDyn = appEdiRecArr[0];
        } else {
            appEdiRecordDyn = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            appEdiRecordDyn.set("verstatus", "1");
            appEdiRecordDyn.set("createtime", new Date());
            appEdiRecordDyn.set("status", "C");
            appEdiRecordDyn.set("enable", "1");
        }
        // Only the first cadre file found by number and name is passed on. With none, the form
        // keeps the person id from Person and gets no organisation or position data.
        DynamicObject[] cadres = CADRE_FILE_QUERY_SERVICE.getCadreByNumberAndName(person.getGongHao(), name);
        DynamicObject appEdiRecordObj = strAppEdiFormDynObj(person, appEdiRecordDyn, cadres.length > 0 ? cadres[0] : null);

        // 8个字段自动修改 (性别、参加工作时间、健康状况、专业技术职务、奖惩情况、年度考核结果、身份证号、入党时间)
        appEdiRecordObj.set("isedit", "1");
        // These run after strAppEdiFormDynObj, so these fields always take the Person values, even
        // empty ones. modfieldjson is then set to a fixed list of field names.
        appEdiRecordObj.set("gender", person.getXingBie());
        appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());
        appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());
        appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());
        appEdiRecordObj.set("rewandpun", person.getJiangChengQingKuang());
        appEdiRecordObj.set("assreasons", person.getNianDuKaoHeJieGuo());
        appEdiRecordObj.set("idcard", person.getShenFenZheng());
        appEdiRecordObj.set("joinpartydate", person.getRuDangShiJian());
        appEdiRecordObj.set("modfieldjson", "gender,workdatedis,proprofession,rewandpun,assreasons,idcard,joinpartydate");
        // 检验月份的合法性
        setDate(appEdiRecordObj);

        //初始化人员的出生年月为中台传入的出生年月
        if (cadres != null && cadres.length > 0) {
            // The birth month is replaced from the cafile record of the first cadre's person
            // before setDaoLingInfoFromLrmx runs; that order matters because that method reads the
            // birth month. A null birthday gives an empty string, and 14 March 1975 gives 197503.
            LOG.info("AppEdiFormDomain.AppointExternalService.getCafile  personid is:{}", cadres[0].getLong("person.id"));
            DynamicObject cafileInfo = AppointExternalService.getCafile(cadres[0].getLong("person.id"));
            if (cafileInfo != null) {
                Date birthday  = cafileInfo.getDate("birthday");
                String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                person.setChuShengNianYue(birthdayStr);
            }
        }
        // 设置导龄信息
        setDaoLingInfoFromLrmx(appEdiRecordObj, person, "0");
        // Type "0" is passed, so the branch that needs type "2" (no GaiGeQianRenZhiNianLingJieXian
        // value but a DaoLingNianYue value) does nothing here. The form is then saved on its own.
        HELPER.saveOne(appEdiRecordObj);
    }

    /**
     * Fills agelimittype, agetime and agetimedesc from Person and returns the same object. The
     * branch depends on which of GaiGeQianRenZhiNianLingJieXian and DaoLingNianYue are empty. Both
     * set: values come from the birth month. Only DaoLingNianYue set and type "2": it is parsed as
     * agetime. Neither set: the fields are cleared. Only the limit set: its code is stored and
     * agetime cleared. Only DaoLingNianYue set with any other type: nothing is touched.
     */
    public static DynamicObject setDaoLingInfoFromLrmx(DynamicObject appEdiRecordObj, Person person, String type) {
        // A null or empty Person leaves the object untouched.
        if (HRObjectUtils.isEmpty(person)) {
            return appEdiRecordObj;
        }
        if (HRStringUtils.isNotEmpty(person.getGaiGeQianRenZhiNianLingJieXian())
            && HRStringUtils.isNotEmpty(person.getDaoLingNianYue())) {
            // The description is mapped to a code through getByDescription. When the birth month
            // is empty, only the placeholder description is written, and agetime keeps whatever
            // value it had before.
            String ageLimitTypeCode = AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()).getCode();
            appEdiRecordObj.set("agelimittype", ageLimitTypeCode);
            //之前没传chuSheng（出生年月）
            if (HRStringUtils.isEmpty(person.getChuShengNianYue())) {
                //如果出生年月没传入空的时候 不计算年龄，写死 年龄     年 个月
                appEdiRecordObj.set("agetimedesc",
                        // 如果未填写，显示（ 岁 个月）
                        ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business", new Object[0]));
            } else {
                LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm start");
                // In this branch DaoLingNianYue only selects the branch. agetime comes from the
                // helper's agetime result parsed as yyyyMM, and agetimedesc from its agetimedesc
                // result.
                String birthday = person.getChuShengNianYue();
                // 计算退休年龄
                Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday, AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()));
                appEdiRecordObj.set("agetimedesc", retireAge.get("agetimedesc"));
                String daoLingNianYue = retireAge.get("agetime");
                Date ageTime;
                try {
                    // An empty helper result stores a null agetime. A value that fails to parse as
                    // yyyyMM aborts the call with an unchecked exception wrapping the
                    // ParseException.
                    ageTime = HRStringUtils.isEmpty(daoLingNianYue) ? null : HRDateTimeUtils.parseDate(daoLingNianYue, "yyyyMM");
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                appEdiRecordObj.set("agetime", ageTime);
                LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm getGaiGeQianRenZhiNianLingJieXian:{}",
                        person.getGaiGeQianRenZhiNianLingJieXian());
                LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm birthday:{},agetimedesc :{},agetime:{}",
                        birthday, retireAge.get("agetimedesc"), retireAge.get("agetime"));
            }

        } else if (HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())
                && HRStringUtils.isNotEmpty(person.getDaoLingNianYue()) && type.equals("2")) {
            // This branch and the both-empty branch store a single space rather than null as the
            // limit type.
            appEdiRecordObj.set("agelimittype", " ");
            // 导龄年月
            String daoLingNianYue = person.getDaoLingNianYue();
            Date ageTime;
            try {
                // agetime is parsed straight from the DaoLingNianYue value as yyyyMM; for example,
                // 203506 becomes June 2035.
                ageTime = HRStringUtils.isEmpty(daoLingNianYue) ? null : HRDateTimeUtils.parseDate(daoLingNianYue, "yyyyMM");
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            appEdiRecordObj.set("agetime", ageTime);
            // 出生年月为空
            if (HRStringUtils.isEmpty(person.getChuShengNianYue())) {
                appEdiRecordObj.set("agetimedesc",
                        // 如果未填写，显示（ 岁 个月）
                        ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business", new Object[0]));
            } else {
                // With a birth month, agetimedesc is computed by DateUtils.calculate from the
                // birth month and the DaoLingNianYue value, not by the retirement helper.
                String birthday = person.getChuShengNianYue();
                // 计算年龄
                appEdiRecordObj.set("agetimedesc", DateUtils.calculate(birthday, person.getDaoLingNianYue()));
            }

        } else if (HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())
                && HRStringUtils.isEmpty(person.getDaoLingNianYue())) {
            // Neither value given: the limit type is blank, agetime is cleared and the placeholder
            // description is shown.
            appEdiRecordObj.set("agelimittype", " ");
            appEdiRecordObj.set("agetime", null);
            // 如果未填写，显示（ 岁 个月）
            appEdiRecordObj.set("agetimedesc",
                    ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business", new Object[0]));
        } else if (!HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())
                && HRStringUtils.isEmpty(person.getDaoLingNianYue())) {
            // A limit without a DaoLingNianYue value keeps the code but clears agetime and shows
            // the placeholder, even when a birth month exists.
            String ageLimitTypeCode = AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()).getCode();
            appEdiRecordObj.set("agelimittype", ageLimitTypeCode);
            appEdiRecordObj.set("agetime", null);
            appEdiRecordObj.set("agetimedesc",
                    // 如果未填写，显示（ 岁 个月）
                    ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business", new Object[0]));

        }

        // Returns the instance it was given, so callers may ignore the result.
        return appEdiRecordObj;
    }

    /**
     * 用外部采集数据更新采集表
     *
     * @param person        信采实体
     * @param appEdiFormDyn 事实单据的动态对象
     * @return 拼装后的采集表
     */
    public DynamicObject buildProcessAppEdiFormDyn(Person person, DynamicObject appEdiFormDyn) {
        // 数据拼装
        DynamicObject appEdiRecordObj = strProcessAppEdiFormDynObj(person, appEdiFormDyn);
        // 更新21个增量字段
        appEdiRecordObj.set("isedit", "1");
        // strProcessAppEdiFormDynObj has run first; these lines then overwrite the fields from
        // Person unconditionally, so empty Person values replace stored ones. This includes
        // birthdate, which strProcessAppEdiFormDynObj does not touch. Unlike buildDynObj, nothing
        // is saved and no age fields are derived here.
        appEdiRecordObj.set("gender", person.getXingBie());
        appEdiRecordObj.set("birthdate", person.getChuShengNianYue());
        appEdiRecordObj.set("nation", person.getMinZu());
        appEdiRecordObj.set("nativeplace", person.getJiGuan());
        appEdiRecordObj.set("birthplace", person.getChuShengDi());
        appEdiRecordObj.set("joinpartydate", person.getRuDangShiJian());
        appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());

        appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());
        appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());
        appEdiRecordObj.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        appEdiRecordObj.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());

        appEdiRecordObj.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        appEdiRecordObj.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("rewandpun", person.getJiangChengQingKuang());
        appEdiRecordObj.set("assreasons", person.getNianDuKaoHeJieGuo());
        appEdiRecordObj.set("idcard", person.getShenFenZheng());
        // 检验月份的合法性
        setDate(appEdiRecordObj);
        // By now setDate has nulled any birthdate, workdate, calagetime, writedate or family birth
        // value that fails the format check.
        return appEdiRecordObj;
    }

    /**
     * Walks DATEFIELD: a plain field whose value fails checkDateFormat is set to null, and in each
     * family row a failing membirth is nulled. Empty values are skipped. For example, birthdate
     * 197513 (month 13) is cleared while 197503 stays.
     */
    public void setDate(DynamicObject appEdiRecordObj) {
        for (String s : DATEFIELD) {
            if (s.equals("entryentity")) {
                // A missing or empty family collection is skipped. Otherwise the rows are edited
                // in place and the collection is set back on the form.
                DynamicObjectCollection collection = appEdiRecordObj.getDynamicObjectCollection(s);
                if (CollectionUtils.isNotEmpty(collection)) {
                    for (DynamicObject object : collection) {
                        Object memBirth = object.get("membirth");
                        if (!ObjectUtils.isEmpty(memBirth)) {
                            // 检查日期格式是否合法
                            boolean key = checkDateFormat(memBirth);
                            if (!key) {
                                object.set("membirth", null);
                            }
                        }
                    }
                    appEdiRecordObj.set("entryentity", collection);
                }
            } else {
                Object field = appEdiRecordObj.get(s);
                if (!ObjectUtils.isEmpty(field)) {
                    boolean key = checkDateFormat(field);
                    if (!key) {
                        appEdiRecordObj.set(s, null);
                    }
                }
            }
        }
    }

    /**
     * Accepts only values whose string form has 6 or 8 characters, parsed as yyyyMM or yyyyMMdd
     * respectively; any other length is rejected without parsing. A new SimpleDateFormat is made
     * for each call because that class keeps parse state.
     */
    private boolean checkDateFormat(Object field) {
        String value = String.valueOf(field);
        SimpleDateFormat sdf;
        // 设置日期格式规则
        if (value.length() == 6) {
            sdf = new SimpleDateFormat("yyyyMM");
        } else if (value.length() == 8) {
            sdf = new SimpleDateFormat("yyyyMMdd");
        } else {
            return false;
        }
        // Strict parsing rejects out-of-range parts instead of rolling them over: 20230230 fails
        // here, whereas lenient parsing would read it as 2 March 2023.
        sdf.setLenient(false);
        try {
            // 尝试解析日期
            sdf.parse(value);
        } catch (ParseException e) {
            return false;
        }
        // 如果成功解析日期，说明格式合法
        return true;
    }

    /**
     * 信采中增量同步数据到领导人员
     *
     * @param batchNumber 批次号
     */
    public void initCreateAppEdiForm(Long batchNumber) {
        // Creates forms for the cadre files of one batch. An empty batch does nothing, so no
        // delete or save runs.
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByBatchNumber(batchNumber);
        LOG.info("AppEdiFormDomain.initCreateAppEdiForm.cadreDynObjs.size{}", cadreDynObjs.length);
        if (cadreDynObjs.length > 0) {
            createAppEdiForm(cadreDynObjs);
        }
    }

    /**
     * 信采中全量同步数据到领导人员
     */
    public void initCreateAppEdiForm() {
        // Full sync: collects the person ids of the forms that queryAppEdiIsNotEdit returns for
        // resource "0". Forms are then created only for cadre files whose person is not among
        // them.
        QFilter qFilter = new QFilter("resource", "=", "0");
        DynamicObject[] appEdiDynObj = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        List<Long> personId = Arrays.stream(appEdiDynObj).map(appEdi ->
                appEdi.getLong("personid")).collect(Collectors.toList());
        QFilter filter = new QFilter("person", "not in", personId);
        // 获取尚无采集表的干部信息
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByQFilter(filter);
        LOG.info("AppEdiFormDomain.initCreateAppEdiForm.cadreDynObjsAll.size{}", cadreDynObjs.length);
        if (cadreDynObjs.length > 0) {
            createAppEdiForm(cadreDynObjs);
        }
        // 处理已经创建的采集表人员的离任状态
        qFilter.and(new QFilter("datavertype", "=", "1"));
        // qFilter was extended in place with datavertype = 1 just above, so this loads main forms
        // with resource "0". Because creation ran first, these include the forms just created.
        DynamicObject[] appEdiDynObjNew = HELPER.loadDynamicObjectArray(qFilter.toArray());
        // 更新 appEdiDynObjNew 的离任状态
        refAppEdiFormStatus(appEdiDynObjNew);
    }

    /**
     * 更新领导人员采集表状态
     */
    public void refAppEdiFormStatus(DynamicObject[] appEdiDynObjNew) {
        // 获取全量的干部档案
        QFilter filter = new QFilter("person", "!=", 0L);
        // Loads every cadre file with a non-zero person once, then scans all of them for each
        // form. A form gets datastatus "1" if any cadre file of its person has businessstatus "1",
        // otherwise "0". The cost grows with forms times cadre files.
        DynamicObject[] cadreDOs = CADRE_FILE_QUERY_SERVICE.getCadreByQFilter(filter);
        LOG.info("AppEdiFormDomainService refAppEdiFormStatus.cadreDOs.size:{}；appEdiDynObjNew.size:{}"
                , cadreDOs.length, appEdiDynObjNew.length);
        for (DynamicObject appEditFormDO : appEdiDynObjNew) {
            long personId = appEditFormDO.getLong("personid");
            // cadrefileid is read only for the log line; matching is done by person id.
            long cadreFileId = appEditFormDO.getLong("cadrefileid.id");
            // 设置离任状态
            boolean cadreStatus = getCadreStatus(cadreDOs, personId);
            LOG.info("AppEdiFormDomainService refAppEdiFormStatus personId:{},cadreStatus:{},cadreFieldId:{}", personId, cadreStatus, cadreFileId);
            if (cadreStatus) {
                appEditFormDO.set("datastatus", "1");
            } else {
                appEditFormDO.set("datastatus", "0");
            }
        }
        // All forms are saved in one call, including those whose status did not change.
        HELPER.save(appEdiDynObjNew);
    }

    /**
     * 返回干部状态
     *
     * @param cadreDynObjs 干部档案数组
     * @param personId     人员id
     * @return true 或者 false
     */
    private boolean getCadreStatus(DynamicObject[] cadreDynObjs, long personId) {
        // The scan continues after a match, and any cadre file of the person with businessstatus 1
        // makes the result true. For example, two files with statuses 0 and 1 give true.
        boolean res = false;
        for (DynamicObject cadreDO : cadreDynObjs) {
            if (personId == cadreDO.getLong("person.id") && cadreDO.getString("businessstatus").equals("1")) {
                res = true;
            }
        }
        return res;
    }

    /**
     *
     * 干部离任的时候处理领导人员采集表
     * 设置为离任
     *
     * @param cadreFileObjArr 离任的干部数组
     */
    public void quitCadreFileSetEdiFormStatus(DynamicObject[] cadreFileObjArr) {
        // Marks the departed persons' active main forms as inactive. Only forms with resource 0,
        // datastatus 1 and datavertype 1 are loaded, and each is stamped with the current user and
        // time.
        List<Long> personIds = Arrays.stream(cadreFileObjArr).map(obj-> obj.getLong("person.id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("personid", "in", personIds);
        QFilter resourceFilter = new QFilter("resource", "=", "0");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter versionTypeFilter = new QFilter("datavertype", "=", "1");
        // Only the listed properties, including the family entry fields, are loaded, and the save
        // below writes these loaded objects back.
        DynamicObject[] appEdiFormCadreDOs = HELPER.query("id,username,telephone,idcard,picturefield,gender,heacondition,proprofession,datastatus,proposition,proremposition,rewandpun,assreasons,appremreasons,repunit,calagetimedis,writedate,writtenby,modifier,modifytime,entryentity.memtitle,entryentity.menname,entryentity.membirth,entryentity.mempolitlook,entryentity.memunit,entryentity.memberrel,entryentity.mempolstatus,entryentity.memtype,entryentity.membirthdis", new QFilter[]{qFilter,resourceFilter,dataStatusFilter,versionTypeFilter});
        for (DynamicObject appEdiFormCadreDO : appEdiFormCadreDOs) {
            appEdiFormCadreDO.set("datastatus", "0");
            // The modifier is the user of the current request context.
            appEdiFormCadreDO.set("modifier", RequestContext.get().getCurrUserId());
            appEdiFormCadreDO.set("modifytime", new Date());
        }
        HELPER.save(appEdiFormCadreDOs);
    }

    /**
     * 创建领导干部信息
     */
    public void createAppEdiForm(DynamicObject[] cadreDynObjs) {
        // Builds the new forms before touching storage. It then deletes the existing forms of
        // these cadre files, saves the new ones and closes the matching outsider forms, all inside
        // one required transaction.
        try (TXHandle txHandle = TX.required("createAppEdiForm")) {
            try {
                List<DynamicObject> appEdiFormDynObjList = getAppEditFormDynObjList(cadreDynObjs);
                // The delete must run before the save: the new forms carry the same cadrefileid
                // values, so deleting afterwards would remove the forms just saved.
                dropEditFormDynObjList(cadreDynObjs);
                HELPER.save(appEdiFormDynObjList.toArray(new DynamicObject[0]));
                // Works from the in-memory list, main forms and version copies alike, to close the
                // matching outsider forms.
                updateOutAppEdiFormStatus(appEdiFormDynObjList);
            } catch (Exception exception) {
                // Any exception rolls back the delete and the saves and is rethrown to the caller.
                txHandle.markRollback();
                LOG.error("AppEdiFormDomain.createAppEdiForm.error: ", exception);
                throw exception;
            }
        }
    }

    /**
     * 更新外部人员，状态
     *
     * @param appEdiFormDynObjList 领导人员采集表
     */
    public void updateOutAppEdiFormStatus(List<DynamicObject> appEdiFormDynObjList) {
        // Loads outsider forms by the new forms' user names with type argument "2". An outsider
        // form gets datastatus "0" when it shares a name with a new form plus either its telephone
        // or its id card. Every loaded outsider form is saved, matched or not.
        AppEdiFormOutsiderDomainService appEdiFormOutService = new AppEdiFormOutsiderDomainService();
        List<String> personNames = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getString("username")).collect(Collectors.toList());
        DynamicObject[] appEditFormOutDOs = appEdiFormOutService.getAppEdiForm(personNames, "2");
        for (DynamicObject appEditFormOutDO : appEditFormOutDOs) {
            String perOutEdiUserName = appEditFormOutDO.getString("username");
            String perOutEdiPhone = appEditFormOutDO.getString("telephone");
            String perOutEdiIdCard = appEditFormOutDO.getString("idcard");
            for (DynamicObject editFormDO : appEdiFormDynObjList) {
                // The list holds both a main form and a version copy per person, so one outsider
                // form can be stamped twice with the same values, apart from the time.
                if (perOutEdiUserName.equals(editFormDO.getString("username")) && perOutEdiPhone.equals(editFormDO.getString("telephone"))) {
                    appEditFormOutDO.set("datastatus", "0");
                    appEditFormOutDO.set("modifier", RequestContext.get().getCurrUserId());
                    appEditFormOutDO.set("modifytime", new Date());
                } else if (perOutEdiUserName.equals(editFormDO.getString("username")) && perOutEdiIdCard.equals(editFormDO.getString("idcard"))) {
                    appEditFormOutDO.set("datastatus", "0");
                    appEditFormOutDO.set("modifier", RequestContext.get().getCurrUserId());
                    appEditFormOutDO.set("modifytime", new Date());
                }
            }
        }
        appEdiFormOutService.saveOutEdiForm(appEditFormOutDOs);
    }


    /**
     * 批量增量更新领导干部信息
     *
     * @param appEdiFormDynObjList 领导干部信息
     */
    public void updateBatchAppEdiFormCurData(List<DynamicObject> appEdiFormDynObjList) {
        // An empty list returns at once, so no query with empty in-lists runs.
        if (appEdiFormDynObjList.size() == 0) {
            return;
        }
        List<Long> personIds = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getLong("personid")).collect(Collectors.toList());
        List<Long> appEdiIds = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getLong("id")).collect(Collectors.toList());
        // The targets are the other forms of these persons returned by queryAppEdiIsNotEdit; the
        // source forms themselves are excluded by id.
        QFilter qFilter = new QFilter("personid", "in", personIds);
        qFilter.and(new QFilter("id", "not in", appEdiIds));
        DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        // A shorter ignore list than the one in updateAppEdiFormCurData. Approval, audit, version
        // and edit-marker fields are not in it, so they are copied from the source as well.
        List<String> ignoreKeys = Arrays.asList(
                "id", "manageorg", "org",
                "curposition", "proposition", "proremposition", "appremreasons",
                "billid", "resource", "cadrefileid", "isexicadrefile",
                "company", "adminorg", "stdposition", "position", "job", "cadrecategory");
        for (DynamicObject appEdiFormDynObj : appEdiFormDynObjs) {
            for (DynamicObject fromDynObj : appEdiFormDynObjList) {
                // When several source forms share a person, each copy overwrites the previous one,
                // so the last matching source in the list decides the values.
                if (fromDynObj.getLong("personid") == appEdiFormDynObj.getLong("personid")) {
                    HRDynamicObjectUtils.copy(fromDynObj, appEdiFormDynObj, new HashSet<>(ignoreKeys));
                }
            }
        }
        // Saved through the version helper, as in updateAppEdiFormCurData.
        APP_FILE_VERSION_HELPER.save(appEdiFormDynObjs);
    }

    /**
     * 根据干部档案更新采集表中的人员及组织岗位信息
     *
     * @param cadreDynObjs 档案对象
     */
    public void updateAppEdiFormByCadre(List<DynamicObject> cadreDynObjs) {
        // Refreshes person, employee, depemp, organisation, position and category references on
        // the resource "0" forms of the given cadre files' persons. A reference missing on the
        // cadre file is stored as 0.
        List<Long> personIds = cadreDynObjs.stream().map(cadre -> cadre.getLong("person.id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("personid", "in", personIds);
        qFilter.and(new QFilter("resource", "=", "0"));
        DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        for (DynamicObject appEdiFormDynObj : appEdiFormDynObjs) {
            for (DynamicObject cadre : cadreDynObjs) {
                if (appEdiFormDynObj.getLong("personid") == cadre.getLong("person.id")) {
                    // personid is rewritten with the value that just matched, or 0 when the cadre
                    // file has no person reference.
                    appEdiFormDynObj.set("personid", cadre.getDynamicObject("person") != null ? cadre.getLong("person.id") : 0L);
                    appEdiFormDynObj.set("employeeid", cadre.getDynamicObject("employee") != null ? cadre.getDynamicObject("employee").getLong("id") : 0L);
                    appEdiFormDynObj.set("depempid", cadre.getDynamicObject("depemp") != null ? cadre.getDynamicObject("depemp").getLong("id") : 0L);
                    LOG.info("updateAppEdiFormByCadre cadre boid is :{}", cadre.getLong("boid"));
                    appEdiFormDynObj.set("cadrefileid", cadre.getLong("boid"));
                    appEdiFormDynObj.set("manageorg", cadre.getDynamicObject("manageorg") != null ? cadre.getDynamicObject("manageorg").getLong("id") : 0L);
                    appEdiFormDynObj.set("org", cadre.getDynamicObject("org") != null ? cadre.getDynamicObject("org").getLong("id") : 0L);
                    appEdiFormDynObj.set("company", cadre.getDynamicObject("company") != null ? cadre.getDynamicObject("company").getLong("id") : 0L);
                    appEdiFormDynObj.set("adminorg", cadre.getDynamicObject("adminorg") != null ? cadre.getDynamicObject("adminorg").getLong("id") : 0L);
                    appEdiFormDynObj.set("job", cadre.getDynamicObject("job") != null ? cadre.getDynamicObject("job").getLong("id") : 0L);
                    appEdiFormDynObj.set("position", cadre.getDynamicObject("position") != null ? cadre.getDynamicObject("position").getLong("id") : 0L);
                    appEdiFormDynObj.set("stdposition", cadre.getDynamicObject("stdposition") != null ? cadre.getDynamicObject("stdposition").getLong("id") : 0L);
                    appEdiFormDynObj.set("cadrecategory", cadre.getDynamicObject("cadrecategory") != null ? cadre.getDynamicObject("cadrecategory").getLong("id") : 0L);
                }
            }
        }
        // All loaded forms are saved, including any that no cadre file matched.
        HELPER.save(appEdiFormDynObjs);
    }

    /**
     * 删除批次干部档案的采集表
     *
     * @param batchNumber 批量号
     */
    public void deleteAppEdiForm(Long batchNumber) {
        // Deletes the forms that queryAppEdiRecArrByCadre ties to the batch's cadre files; an
        // empty batch skips the delete.
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByBatchNumber(batchNumber);
        LOG.info("AppEdiFormDomain.deleteAppEdiForm.cadreDynObjs.size{}", cadreDynObjs.length);
        if (cadreDynObjs.length > 0) {
            List<Long> cadreIds = Arrays.stream(cadreDynObjs).map(cadre -> cadre.getLong("id")).collect(Collectors.toList());
            DynamicObject[] appEditDynObj = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecArrByCadre(cadreIds);
            // The ids are collected into an Object array, the form HELPER.delete takes here.
            Object[] appEditIds = Arrays.stream(appEditDynObj).map(appEdi -> appEdi.getLong("id")).toArray();
            HELPER.delete(appEditIds);
        }
    }

    /**
     * 通过干部档案id查询信息采集表
     *
     * @param cadreDynObIds 干部档案id
     * @return 业务数据集合
     */
    public DynamicObject[] getAppEdiFormByCadreFileId(List<Long> cadreDynObIds) {
        // No filter beyond cadrefileid: every version type and status is returned, so
        // dropEditFormDynObjList removes version copies as well as main forms.
        QFilter cadrefileidFilter = new QFilter("cadrefileid", "in", cadreDynObIds);
        return HELPER.loadDynamicObjectArray(new QFilter[]{cadrefileidFilter});
    }

    /**
     * 全量更新
     * 删掉所有的人员已存在的信息采集表
     *
     * @param cadreDynObjs 人员档案
     */
    public void dropEditFormDynObjList(DynamicObject[] cadreDynObjs) {
        LOG.info("dropEditFormDynObjList start");
        // Uses the cadre files' own ids, which match the cadrefileid that strAppEdiFormDynObj
        // writes.
        List<Long> cadreDynObIds = new ArrayList<>(cadreDynObjs.length);
        for (DynamicObject cadreDynObj : cadreDynObjs) {
            cadreDynObIds.add(cadreDynObj.getLong("id"));
        }
        DynamicObject[] appEdiFormDynObjs = getAppEdiFormByCadreFileId(cadreDynObIds);
        if (appEdiFormDynObjs != null && appEdiFormDynObjs.length > 0) {
            // Nothing is deleted when no form matches.
            HELPER.delete(appEdiFormDynObjs);
            LOG.info("dropEditFormDynObjList end,drop size:{}", appEdiFormDynObjs.length);
        }
    }

    /**
     * 新增拼装领导干部信息表
     *
     * @param cadreDynObjs 人员信息
     * @return 组装好的领导干部信息采集表
     */
    public List<DynamicObject> getAppEditFormDynObjList(DynamicObject[] cadreDynObjs) {
        // 获取外部信采数据 personParam, personId, employeeId, resource
        List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
        // Produces two objects per Person returned by getBatchPersonObject, a main form and its
        // version copy, so three Persons yield six objects. Each cadre file contributes a request
        // map with person id, employee id and resource "0".
        Map<Long, DynamicObject> newUpdateCadreMap = Maps.newHashMapWithExpectedSize(cadreDynObjs.length);
        List<Long> personIds = new ArrayList<>(cadreDynObjs.length);
        List<String> personNames = new ArrayList<>(cadreDynObjs.length);
        for (DynamicObject cadreDynObj : cadreDynObjs) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
            map.put("personid", cadreDynObj.getLong("person.id"));
            map.put("employeeid", cadreDynObj.getLong("employee.id"));
            map.put("resource", "0");
            personParam.add(map);
            // Keyed by person id. Two cadre files of one person leave only the later one, and a
            // Person whose id is not a key gets no cadre data.
            newUpdateCadreMap.put(cadreDynObj.getLong("person.id"), cadreDynObj);
            personIds.add(cadreDynObj.getLong("person.id"));
            personNames.add(cadreDynObj.getString("person.name"));
        }
        List<Person> personList = AppointEdiFormHelper.getBatchPersonObject(personParam);
        List<DynamicObject> appEdiFormDynObjList = new ArrayList<>(personList.size());
        // 联系电话信息
        SihcIHRPIPersonService hrpiService = new SihcIHRPIPersonService();
        // Phones for all persons are fetched in one call; getPersonPhone then searches them for
        // each person.
        DynamicObject[] percontactDOs = hrpiService.listPercontactInfo(personIds);

        // 获取外部已存在的
        AppEdiFormOutsiderDomainService appEdiFormService = new AppEdiFormOutsiderDomainService();
        // Process forms are fetched once by person name with type argument "1" and reused for
        // every person. Later matching narrows them by name plus phone or id card.
        DynamicObject[] appEditFormProcessDOs = appEdiFormService.getAppEdiForm(personNames, "1");
        LOG.info("AppEdiFormDomainService.getAppEditFormDynObjList  getAppEdiForm personNames is:{},resultSize:{}",
                personNames.toString(), appEditFormProcessDOs.length);
        for (Person person : personList) {
            // 生成取数实体空对象
            DynamicObject appEdiRecordDyn = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            // Defaults for a new main form; strAppEdiFormDynObj then sets datavertype "1".
            appEdiRecordDyn.set("datastatus", "1");
            appEdiRecordDyn.set("verstatus", "1");
            appEdiRecordDyn.set("createtime", new Date());
            appEdiRecordDyn.set("status", "C");
            appEdiRecordDyn.set("enable", "1");
            // 设置数据构造
            DynamicObject appEdiFormDynObj = strAppEdiFormDynObj(person, appEdiRecordDyn, newUpdateCadreMap.get(person.getPersonId()));
            // 设置导龄等信息
            appEdiFormDynObj = setAppediInfo(appEdiFormDynObj, percontactDOs, person, appEditFormProcessDOs);
            appEdiFormDynObjList.add(appEdiFormDynObj);

            // The version copy is taken after setAppediInfo, so it starts with the same picture,
            // family rows, party date and age values as the main form.
            DynamicObject appEdiRecordDynBussVersion = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            //直接拷贝创建业务版本数据
            HRDynamicObjectUtils.copy(appEdiFormDynObj, appEdiRecordDynBussVersion);
            // 数据版本字段
            appEdiRecordDynBussVersion.set("datavertype", "2");
            // 数据版本名称
            appEdiRecordDynBussVersion.set("versionname", ResManager.loadKDString("建档同步版本",
                    "AppEdiFormDomainService1", "sihc-soebs-business", new Object[0]));
            // 数据版本编码
            String codeRuleStr = CodeRuleService.generateNumber("soebs_appfileversion");
            // Each version gets its own number from the soebs_appfileversion code rule.
            appEdiRecordDynBussVersion.set("number", codeRuleStr);
            LOG.info("getAppEditFormDynObjList.checkIsHaveProEditForm:false");
            // Overlays the copy with the Person's current values and falls back to the process
            // form for empty ones. Only the copy is changed; the main form is already in the list.
            setRealTimeFieldToVersion(appEdiRecordDynBussVersion, person, percontactDOs, appEditFormProcessDOs);
            appEdiFormDynObjList.add(appEdiRecordDynBussVersion);
        }
        return appEdiFormDynObjList;
    }

    /**
     * 设置实时版本数据
     *
     * @param object 当前干部的实时版本数据（只有一个）
     * @param person 信采返回的人员数据实体
     */
    private void setRealTimeFieldToVersion(DynamicObject object, Person person, DynamicObject[] percontactDOs, DynamicObject[] appEditFormProcessDOs) {
        // Finds the latest matching status-C process form, by name with phone or id card, then
        // writes each Person field to the version object through setObjInfo. A non-empty Person
        // value wins and an empty one takes the process form's value. With no process form, an
        // empty Person value leaves the copied value in place.
        LOG.info("setRealTimeFieldToVerson start person is :  {}", JSON.toJSONString(person));
        // 查询流程中是否有当前人员的领导干部信息采集表-PROCESS
        // 有则取流程中的采集表，信采中为空的字段取流程中的值
        boolean checkIsHaveProEditForm = checkIsHaveEdiForm(person.getShenFenZheng(), person.getXingMing(),
                getPersonPhone(person.getPersonId(), percontactDOs), appEditFormProcessDOs);
        DynamicObject proEditFormDO = null;
        // The process form is searched only when checkIsHaveEdiForm reports a match; both calls
        // use the same name, phone and id card.
        if (checkIsHaveProEditForm) {
            proEditFormDO = getProAppEdiForm(person.getShenFenZheng(), person.getXingMing(),
                    getPersonPhone(person.getPersonId(), percontactDOs), appEditFormProcessDOs);
        }

        //姓名
        setObjInfo(object, "username", person.getXingMing(), proEditFormDO);
        //性别
        setObjInfo(object, "gender", person.getXingBie(), proEditFormDO);
        //出生年月
        setObjInfo(object, "birthdate", person.getChuShengNianYue(), proEditFormDO);

        //民族
        setObjInfo(object, "nation", person.getMinZu(), proEditFormDO);
        //籍贯
        setObjInfo(object, "nativeplace", person.getJiGuan(), proEditFormDO);
        //出生地
        setObjInfo(object, "birthplace", person.getChuShengDi(), proEditFormDO);
        //参加工作时间
        setObjInfo(object, "workdate", person.getCanJiaGongZuoShiJian(), proEditFormDO);
        //健康状况
        setObjInfo(object, "heacondition", person.getJianKangZhuangKuang(), proEditFormDO);
        //专业技术职务
        setObjInfo(object, "proprofession", person.getZhuanYeJiShuZhiWu(), proEditFormDO);
        //熟悉专业有何专长
        setObjInfo(object, "specialty", person.getShuXiZhuanYeYouHeZhuanChang(), proEditFormDO);
        //全日制教育学历
        setObjInfo(object, "fulltimedu", person.getQuanRiZhiJiaoYu_XueLi(), proEditFormDO);
        //全日制教育学位
        setObjInfo(object, "fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei(), proEditFormDO);
        //全日制教育--在校/毕业院系及专业-学历
        setObjInfo(object, "fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), proEditFormDO);
        //全日制教育--在校/毕业院系及专业-学位
        setObjInfo(object, "fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(), proEditFormDO);
        //在职教育
        setObjInfo(object, "inserviceedu", person.getZaiZhiJiaoYu_XueLi(), proEditFormDO);
        //在职教育学位
        setObjInfo(object, "inserviceedr", person.getZaiZhiJiaoYu_XueWei(), proEditFormDO);
        //在职教育--在校/毕业院系及专业-学历
        setObjInfo(object, "inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), proEditFormDO);
        //在职教育--在校/毕业院系及专业-学位
        setObjInfo(object, "inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(), proEditFormDO);
        //奖惩情况
        String jiangChengQingKuang = ResManager.loadKDString("无", "CadreResumeHelper_1", "sihc-soebs-business", new Object[0]);
        // A reward-and-punishment text equal to the localized resource CadreResumeHelper_1 is
        // blanked on the Person object itself, so the process form's value is used for it instead.
        if (jiangChengQingKuang.equals(person.getJiangChengQingKuang())) {
            person.setJiangChengQingKuang("");
        }
        setObjInfo(object, "rewandpun", person.getJiangChengQingKuang(), proEditFormDO);
        //年度考核结果
        setObjInfo(object, "assreasons", person.getNianDuKaoHeJieGuo(), proEditFormDO);
        //身份证
        setObjInfo(object, "idcard", person.getShenFenZheng(), proEditFormDO);
        //现任职务
        setObjInfo(object, "curposition", person.getXianRenZhiWu(), proEditFormDO);
        // 联系电话信息
        String perPhone = getPersonPhone(person.getPersonId(), percontactDOs);
        //联系电话
        setObjInfo(object, "telephone", perPhone, proEditFormDO);
        LOG.info("setRealTimeFieldToVerson end");
    }

    /**
     * Copies one field from the process form unless that form is null; a null field value is
     * copied as well.
     */
    private void setObjectInfoFromProcess(DynamicObject object, String field, DynamicObject processEditForm) {
        if (processEditForm != null) {
            LOG.info("AppEdiFormDomainService.setObjectInfoFromProsess field is:{},value is:{}", field, processEditForm.get(field));
            object.set(field, processEditForm.get(field));
        }
    }

    /**
     * A non-empty Person value is written. An empty one takes the process form's value, even if
     * that value is null; with no process form the field is left as it is. For example, an empty
     * nation plus a process form with a nation copies that nation.
     */
    private void setObjInfo(DynamicObject object, String field, String personValue, DynamicObject processEditForm) {
        if (!HRStringUtils.isEmpty(personValue)) {
            object.set(field, personValue);
        } else if (HRStringUtils.isEmpty(personValue) && processEditForm != null) {
            object.set(field, processEditForm.get(field));
        }
    }

    /**
     * 设置采集表中相关信息
     *
     * @param appEdiFormDynObj 采集表
     * @param percontactDOs    人员联系Dos
     * @param person           外部采集的人员
     * @return 处理后的采集表
     */
    private DynamicObject setAppediInfo(DynamicObject appEdiFormDynObj, DynamicObject[] percontactDOs, Person person, DynamicObject[] appEditFormProcessDOs) {
        // Looks for a status-C process form matching the new form's name with its phone or the
        // Person's id card. If one exists, it fills an empty picture, blank family rows, a missing
        // party date and the age fields. Any exception in that work is logged, and the form is
        // returned with whatever was set before it.
        LOG.info("AppEdiFormDomainService.setAppediInfo start");
        Long personId = appEdiFormDynObj.getLong("personid");
        String perName = appEdiFormDynObj.getString("username");
        String perPhone = getPersonPhone(personId, percontactDOs);
        String perCardId = person.getShenFenZheng();

        //查询流程中有没领导干部信息采集表-PROCESS
        boolean checkIsHaveProEditForm = checkIsHaveEdiForm(perCardId, perName, perPhone, appEditFormProcessDOs);
        //有则查询该领导干部，更新部分字段
        if (checkIsHaveProEditForm) {
            LOG.info("AppEdiFormDomainService.setAppediInfo checkIsHaveProEditForm :true");
            try {
                // Only picturefield is filled from the process form when empty; further fields can
                // be added to this comma-separated list.
                String isNullThenUpFieldStr = "picturefield";
                String[] isNullThenUpFields = isNullThenUpFieldStr.split(",");
                DynamicObject proEditFormDO = getProAppEdiForm(perCardId, perName, perPhone, appEditFormProcessDOs);
                LOG.info("AppEdiFormDomainService.setAppediInfo getProAppEdiForm  proEditFormDO id is :{}", proEditFormDO.getString("id"));
                // 领导人员采集表
                if (!HRObjectUtils.isEmpty(proEditFormDO)) {
                    // 如果相同字段存在新的为空，而流程中的有值
                    appEdiFormDynObj = appEdiFormDynObjSetNullField(appEdiFormDynObj, proEditFormDO, isNullThenUpFields);
                    // 用流程中的家庭成员补充空行
                    appEdiFormDynObj = appEdiFormDynObjSetFamily(appEdiFormDynObj, proEditFormDO);
                    // The party date comes from the process form only when Person has none, and
                    // joinpartydate is then added to modfieldjson unless already present. For
                    // example, "gender,idcard" becomes "gender,idcard,joinpartydate", and an empty
                    // marker becomes "joinpartydate".
                    if (HRStringUtils.isEmpty(person.getRuDangShiJian())) {
                        appEdiFormDynObj.set("joinpartydate", proEditFormDO.get("joinpartydate"));
                        String modJson = appEdiFormDynObj.getString("modfieldjson");
                        if (HRStringUtils.isNotEmpty(modJson)){
                            if (!modJson.contains("joinpartydate")){
                                appEdiFormDynObj.set("modfieldjson", modJson + "," + "joinpartydate");
                            }
                        }else {
                            appEdiFormDynObj.set("modfieldjson", "joinpartydate");
                        }
                    }
                    // 导龄设置
                    setAppEdiAgeTime(proEditFormDO,appEdiFormDynObj,person);
                }
            } catch (Exception e) {
                LOG.error("AppEdiFormDomainService.setAppediInfo have error:", e);
            }

        }
        return appEdiFormDynObj;
    }

    /**
     * Needs both a limit type on the process form and a Person birth month. Then the process
     * form's type code is copied, and agetime and agetimedesc are recomputed from the birth month
     * by AppointEditorRetireAgeHelper. Otherwise only the placeholder description is written, and
     * agetime and agelimittype keep their current values.
     */
    public void setAppEdiAgeTime(DynamicObject proEditFormDO,DynamicObject appEdiFormDynObj,Person person){
        LOG.info("AppEdiFormDomainService.setObjectInfoFromProsess agelimittype is:{}", proEditFormDO.getString("agelimittype"));
        // 当前处理中数据有导龄类型和出生时间 以流程中的为准
        if (HRStringUtils.isNotEmpty(proEditFormDO.getString("agelimittype"))
                && HRStringUtils.isNotEmpty(person.getChuShengNianYue())) {
            LOG.info("AppEdiFormDomainService.setAppediInfo retireAge start");
            setObjectInfoFromProcess(appEdiFormDynObj, "agelimittype", proEditFormDO);
            //计算年龄
            String birthday = person.getChuShengNianYue();
            // 计算退休年龄
            Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday,
                    AgeTimeLimitTypeConstants.getByCode(proEditFormDO.getString("agelimittype")));
            String ageTimeStr = retireAge.get("agetime");
            // 导龄年月描述
            String agetimedesc = retireAge.get("agetimedesc");
            LOG.info("AppEdiFormDomainService.setAppediInfo person.getGaiGeQianRenZhiNianLingJieXian() is:{}", person.getGaiGeQianRenZhiNianLingJieXian());
            LOG.info("AppEdiFormDomainService.setAppediInfo getChuShengNianYue is:{},ageTimeStr is:{},agetimedesc is :{}", person.getChuShengNianYue(), ageTimeStr, agetimedesc);
            Date ageTime = null;
            try {
                // An empty helper result stores null. An unparsable one is logged and rethrown
                // unchecked, and setAppediInfo then catches and logs it.
                ageTime = HRStringUtils.isEmpty(ageTimeStr) ? null : HRDateTimeUtils.parseDate(ageTimeStr, "yyyyMM");
                appEdiFormDynObj.set("agetime", ageTime);
            } catch (ParseException e) {
                LOG.error("setAppEdiAgeTime error", e);
                throw new RuntimeException(e);
            }

            //获取导龄日期描述
            if (HRStringUtils.isNotEmpty(agetimedesc)) {
                // An empty description from the helper leaves the existing agetimedesc in place.
                appEdiFormDynObj.set("agetimedesc", agetimedesc);
            }

        } else {
            appEdiFormDynObj.set("agetimedesc",
                    // 如果未填写，显示（ 岁 个月）
                    ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business", new Object[0]));
            LOG.info("AppEdiFormDomainService.setAppediInfo retireAge is no have FIELD_AGELIMITTYPE or getChuShengNianYue");
        }
        LOG.info("AppEdiFormDomainService.setAppediInfo retireAge end");
    }

    // 更新家庭成员
    public DynamicObject appEdiFormDynObjSetFamily(DynamicObject appEdiFormDynObj, DynamicObject proEditFormDO) {
        // Takes the process form's family rows that are not already on the new form (same name and
        // title) and orders them by relation. It then writes them into the new form's blank rows
        // from the top. For example, 3 filled and 7 blank rows plus 5 process rows, 2 of them
        // matching, fill the first 3 blank rows; candidates beyond the blank rows are dropped.
        DynamicObjectCollection proFamilys = proEditFormDO.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection appEdiFamilys = appEdiFormDynObj.getDynamicObjectCollection("entryentity");
        List<AppEdiFamilyDO> appProFamilys = new ArrayList<>(16);
        //初始化流程中的取值
        for (DynamicObject outFamily : proFamilys) {
            if (!isHaveFamily(appEdiFamilys,outFamily)){
                // The sort key comes from the relation id. Rows without a known relation get 99
                // and sort last, and equal keys keep their input order because the sort is stable.
                AppEdiFamilyDO appEdiFamily = new AppEdiFamilyDO();
                appEdiFamily.setMemtitle(outFamily.getString("memtitle"));
                appEdiFamily.setMemIndex(getMemtitleIndex(outFamily.getLong("memberrel.id")));
                appEdiFamily.setFamilyDO(outFamily);
                appProFamilys.add(appEdiFamily);
            }
        }
        // 按成员关系顺序排序
        Collections.sort(appProFamilys, Comparator.comparingInt(AppEdiFamilyDO::getMemIndex));
        //填入空的家庭成员行
        int index = 0;
        // A row counts as blank only when both title and name are empty. Once the candidates run
        // out, the loop stops at the next blank row.
        for (DynamicObject appEdiFamily : appEdiFamilys) {
            if (HRStringUtils.isEmpty(appEdiFamily.getString("memtitle")) && HRStringUtils.isEmpty(appEdiFamily.getString("menname"))) {
                if (index < appProFamilys.size()) {
                    appEdiFamily.set("memtitle", appProFamilys.get(index).getFamilyDO().getString("memtitle"));
                    appEdiFamily.set("menname", appProFamilys.get(index).getFamilyDO().getString("menname"));
                    appEdiFamily.set("membirth", appProFamilys.get(index).getFamilyDO().getString("membirth"));
                    appEdiFamily.set("membirthdis", appProFamilys.get(index).getFamilyDO().get("membirthdis"));
                    appEdiFamily.set("mempolitlook", appProFamilys.get(index).getFamilyDO().getString("mempolitlook"));
                    appEdiFamily.set("memunit", appProFamilys.get(index).getFamilyDO().getString("memunit"));
                    appEdiFamily.set("memberrel", appProFamilys.get(index).getFamilyDO().get("memberrel"));
                    appEdiFamily.set("memtype", appProFamilys.get(index).getFamilyDO().getString("memtype"));
                    appEdiFamily.set("mempolstatus", appProFamilys.get(index).getFamilyDO().get("mempolstatus"));
                    index++;
                }else {
                    break;
                }
            }
        }
        return appEdiFormDynObj;
    }

    /**
     * The relation ids from HspmCommonConstants get positions 1 to 13 in the order tested here.
     * Null or any other id gives 99, so unknown relations sort after all known ones.
     */
    public Integer getMemtitleIndex(Long memberrelId) {
        Integer index = 99;
        if (memberrelId != null) {
            if (memberrelId.equals(HspmCommonConstants.NUMBER_1010_ID)) {
                index = 1;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1050_ID)) {
                index = 2;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1040_ID)) {
                index = 3;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1020_ID)) {
                index = 4;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1030_ID)) {
                index = 5;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1060_ID)) {
                index = 6;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1070_ID)) {
                index = 7;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1080_ID)) {
                index = 8;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1090_ID)) {
                index = 9;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1100_ID)) {
                index = 10;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1110_ID)) {
                index = 11;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1120_ID)) {
                index = 12;
            } else if (memberrelId.equals(HspmCommonConstants.NUMBER_1130_ID)) {
                index = 13;
            } else {
                index = 99;
            }
        }
        return index;
    }

    /**
     * True when any existing row has the same name and title as the process row; the loop
     * continues after a match without changing the result.
     */
    private boolean isHaveFamily(DynamicObjectCollection appEdiFamilys, DynamicObject outFamily) {
        boolean res = false; // 初始化为 false
        for (DynamicObject appEdiFamily : appEdiFamilys) {
            if (outFamily.getString("menname").equals(appEdiFamily.getString("menname")) &&
                    outFamily.getString("memtitle").equals(appEdiFamily.getString("memtitle"))) {
                res = true; // 找到匹配项，更新 res
            }
        }
        return res;
    }

    // 如果相同字段存在新的为空，而流程中的有值
    private DynamicObject appEdiFormDynObjSetNullField(DynamicObject appEdiFormDynObj, DynamicObject proEditFormDO, String[] isNullThenUpFields) {
        // A field is filled only when the new form's value is empty and the process form's is not,
        // so existing values are never overwritten.
        for (String upField : isNullThenUpFields) {
            if (HRObjectUtils.isEmpty(appEdiFormDynObj.get(upField)) && !HRObjectUtils.isEmpty(proEditFormDO.get(upField))) {
                appEdiFormDynObj.set(upField, proEditFormDO.get(upField));
            }
        }
        return appEdiFormDynObj;
    }

    /**
     * 检查领导干部信息采集表相关信息以及当前状态
     *
     * @param perCardId             身份证
     * @param perName               名字
     * @param perPhone              电话
     * @param appEditFormProcessDOs 流程中的采集表
     * @return 是否存在匹配的流程中采集表
     */
    private boolean checkIsHaveEdiForm(String perCardId, String perName, String perPhone, DynamicObject[] appEditFormProcessDOs) {
        // Only forms with appremstatus "C" can match: by name plus a non-empty form telephone
        // equal to perPhone, or else name plus a non-empty form id card equal to perCardId. The
        // non-empty checks stop an empty phone from matching an empty one. At the first form with
        // an empty user name, the scan returns the result so far.
        boolean ishaveOrNot = false;
        for (DynamicObject editFormDO : appEditFormProcessDOs) {
            String appremstatus = editFormDO.getString("appremstatus");
            String userName = editFormDO.getString("username");
            String userTelPhone = editFormDO.getString("telephone");
            String userIdCard = editFormDO.getString("idcard");
            if (HRStringUtils.isEmpty(userName)) {
                return ishaveOrNot;
            }
            if (!HRStringUtils.isEmpty(appremstatus) && appremstatus.equals("C")) {
                if (!HRStringUtils.isEmpty(userTelPhone) && perName.equals(editFormDO.getString("username")) &&
                        perPhone.equals(userTelPhone)) {
                    ishaveOrNot = true;
                } else if (!HRStringUtils.isEmpty(userIdCard) && perName.equals(editFormDO.getString("username"))
                        && perCardId.equals(userIdCard)) {
                    ishaveOrNot = true;
                }
            }
            LOG.info("AppEdiFormDomainService.checkIsHaveEdiForm perName:{},appremstatus:{},ishaveOrNot:{}", perName, appremstatus, ishaveOrNot);
        }
        return ishaveOrNot;
    }

    /**
     * 查询所有返回处理中的数据
     *
     * @param perCardId             身份证
     * @param perName               名字
     * @param perPhone              电话
     * @param appEditFormProcessDOs 流程中的采集表
     * @return 最后修改的处理中采集表
     */
    private DynamicObject getProAppEdiForm(String perCardId, String perName, String perPhone, DynamicObject[] appEditFormProcessDOs) {
        // Among forms matching by name with phone, or else by name with id card, keeps the
        // status-C one with the latest modifytime; the result is null when none qualifies. An
        // exception for one form is logged and that form is skipped.
        DynamicObject resObj = null;
        for (DynamicObject appEditFormDO : appEditFormProcessDOs) {
            try {
                if (perName.equals(appEditFormDO.getString("username")) && perPhone.equals(appEditFormDO.getString("telephone"))) {
                    // Once resObj is set, the helper never returns null. While resObj is null, it
                    // returns null for a form that is not status C, and the null check then leaves
                    // resObj as it was.
                    DynamicObject lastEdiFormByModifytime = getEdiFormByModifytime(resObj, appEditFormDO);
                    if (lastEdiFormByModifytime!=null){
                        resObj = lastEdiFormByModifytime;
                    }
                } else if (perName.equals(appEditFormDO.getString("username")) && perCardId.equals(appEditFormDO.getString("idcard"))) {
                    DynamicObject lastEdiFormByModifytime = getEdiFormByModifytime(resObj, appEditFormDO);
                    if (lastEdiFormByModifytime!=null){
                        resObj = lastEdiFormByModifytime;
                    }
                }
            } catch (Exception ex) {
                LOG.error("AppEdiFormDomainService.getProAppEdiForm.error:", ex);
            }

        }
        return resObj;
    }

    /**
     * Returns B when B has status C and either A is null or A was modified earlier; otherwise it
     * returns A. Equal times keep A. An exception, such as a missing modifytime, is logged, and
     * the value held so far is returned.
     */
    private DynamicObject getEdiFormByModifytime(DynamicObject ediFormA, DynamicObject ediFormB) {
        try {
            if (ediFormA != null && ediFormB.getString("appremstatus").equals("C") && ediFormA.getDate("modifytime").before(ediFormB.getDate("modifytime"))) {
                ediFormA = ediFormB;
            }
            if (ediFormA == null && ediFormB.getString("appremstatus").equals("C")) {
                ediFormA = ediFormB;
            }
        } catch (Exception ex) {
            LOG.error("AppEdiFormDomainService.getEdiFromByModifytime.error:", ex);
        }
        return ediFormA;
    }

    /**
     * 查询人员联系方式从信息集中
     *
     * @param personId      人员ID
     * @param percontactDOs 从信息集中查询的联系方式
     * @return 联系电话
     */
    private String getPersonPhone(Long personId, DynamicObject[] percontactDOs) {
        // Returns the phone of the last contact record for the person. When none matches it
        // returns an empty string, so callers can call equals on the result.
        String perPhone = "";
        for (DynamicObject percontactDO : percontactDOs) {
            if (personId.equals(percontactDO.getLong("person.id"))) {
                perPhone = percontactDO.getString("phone");
            }
        }
        return perPhone;
    }

    /**
     * 构建出initCreate的领导干部信息
     *
     * @param person           外部人员对象
     * @param appEdiRecordObj  业务信息
     * @param cadre            档案信息
     * @return 组装后的领导干部
     */
    public DynamicObject strAppEdiFormDynObj(Person person, DynamicObject appEdiRecordObj, DynamicObject cadre) {
        // Writes the header, resume entries and family rows from Person. With a cadre file, it
        // also replaces personid with the cadre's person, adds organisation, position and category
        // references and the cadre file id, and sets isexicadrefile. Missing references are stored
        // as 0. The object always ends with resource "0" and datavertype "1".
        appEdiRecordObj.set("username", person.getXingMing());
        if (HRStringUtils.isNotEmpty(person.getTouXiangUrl())) {
            // The avatar value is passed to uploadPicture as Base64 image data. A failed upload
            // returns null, which clears the picture.
            String picturePath = uploadPicture(person.getTouXiangUrl(), person.getXingMing());
            appEdiRecordObj.set("picturefield", picturePath);
        } else {
            appEdiRecordObj.set("picturefield", null);
        }
        appEdiRecordObj.set("curposition", person.getXianRenZhiWu());
        // oldcurposition holds a second copy of the current position alongside curposition.
        appEdiRecordObj.set("oldcurposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("proposition", person.getNiRenZhiWu());
        appEdiRecordObj.set("proremposition", person.getNiMianZhiWu());
        appEdiRecordObj.set("notes_tag", person.getJianLi());
        appEdiRecordObj.set("appremreasons", person.getRenMianLiYou());
        appEdiRecordObj.set("repunit", person.getChengBaoDanWei());
        appEdiRecordObj.set("calagetime", person.getJiSuanNianLingShiJian());
        appEdiRecordObj.set("writedate", person.getTianBiaoShiJian());
        appEdiRecordObj.set("writtenby", person.getTianBiaoRen());
        appEdiRecordObj.set("personnum", person.getGongHao());
        appEdiRecordObj.set("personid", person.getPersonId());
        appEdiRecordObj.set("resource", "0");
        // 更新工作经历
        String resume = person.getJianLi();
        if (StringUtils.isNotEmpty(resume)) {
            // An empty resume clears the resume entries; a non-empty one rebuilds them line by
            // line.
            setEditRes(appEdiRecordObj, resume);
        } else {
            appEdiRecordObj.set("conentryentity", null);
        }
        // 更新家庭成员
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        // The family rows are rebuilt from Person and set over the previous entryentity value.
        DynamicObjectCollection familyEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "entryentity");
        familyEntryCollection = buildFamilyEntryCollection(jiaTingChengYuan, familyEntryCollection);
        appEdiRecordObj.set("entryentity", familyEntryCollection);

        // 是否来自档案
        if (cadre != null) {
            appEdiRecordObj.set("personid", cadre.getDynamicObject("person") != null ? cadre.getDynamicObject("person").getLong("id") : 0L);
            appEdiRecordObj.set("employeeid", cadre.getDynamicObject("employee") != null ? cadre.getDynamicObject("employee").getLong("id") : 0L);
            appEdiRecordObj.set("depempid", cadre.getDynamicObject("depemp") != null ? cadre.getDynamicObject("depemp").getLong("id") : 0L);
            appEdiRecordObj.set("cadrefileid", cadre.getLong("id"));
            appEdiRecordObj.set("manageorg", cadre.getDynamicObject("manageorg") != null ? cadre.getDynamicObject("manageorg").getLong("id") : 0L);
            appEdiRecordObj.set("org", cadre.getDynamicObject("org") != null ? cadre.getDynamicObject("org").getLong("id") : 0L);
            appEdiRecordObj.set("company", cadre.getDynamicObject("company") != null ? cadre.getDynamicObject("company").getLong("id") : 0L);
            appEdiRecordObj.set("adminorg", cadre.getDynamicObject("adminorg") != null ? cadre.getDynamicObject("adminorg").getLong("id") : 0L);
            appEdiRecordObj.set("job", cadre.getDynamicObject("job") != null ? cadre.getDynamicObject("job").getLong("id") : 0L);
            appEdiRecordObj.set("position", cadre.getDynamicObject("position") != null ? cadre.getDynamicObject("position").getLong("id") : 0L);
            appEdiRecordObj.set("stdposition", cadre.getDynamicObject("stdposition") != null ? cadre.getDynamicObject("stdposition").getLong("id") : 0L);
            appEdiRecordObj.set("cadrecategory", cadre.getDynamicObject("cadrecategory") != null ? cadre.getDynamicObject("cadrecategory").getLong("id") : 0L);
            appEdiRecordObj.set("isexicadrefile", "1");
        }

        appEdiRecordObj.set("datavertype", "1");
        return appEdiRecordObj;
    }

    /**
     * 获取干部信息中的家庭成员信息
     *
     * @param jiaTingChengYuan    外部采集过来的家庭成员信息
     * @param familyEntryCollection 默认的家庭成员信息集合
     * @return 组装成功的家庭成员信息集合
     */
    public DynamicObjectCollection buildFamilyEntryCollection(List<FamilyMember> jiaTingChengYuan, DynamicObjectCollection familyEntryCollection) {
        // Adds one row per member, sorted by relation position, then pads to 10 rows with empty
        // ones whose seq continues on. For example, 3 members give seq 0 to 2 plus 7 blank rows
        // with seq 3 to 9, and 12 members give 12 rows with no padding. A null or empty member
        // list returns the collection unchanged and unpadded.
        if (jiaTingChengYuan != null && jiaTingChengYuan.size() > 0) {
            int familySeq = 0;
            if (jiaTingChengYuan != null && jiaTingChengYuan.size() > 0) {
                // 查询成员关系和政治面貌
                List<String> memberRelList = new ArrayList<>(10);
                List<String> memPolStatusList = new ArrayList<>(10);
                for (FamilyMember familyMember : jiaTingChengYuan) {
                    memberRelList.add(familyMember.getChengWei());
                    memPolStatusList.add(familyMember.getZhengZhiMianMao());
                }
                DynamicObject[] relArray = APP_EDI_REC_QUERY_SERVICE.queryRelByName(memberRelList);
                // Maps names to ids. A name missing from the lookup gives its row a null relation
                // or status. Two lookup rows with the same name make Collectors.toMap throw
                // IllegalStateException.
                Map<String, Long> relMap = Arrays.stream(relArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
                DynamicObject[] polStsArray = APP_EDI_REC_QUERY_SERVICE.queryPolStsByName(memPolStatusList);
                Map<String, Long> polStsMap = Arrays.stream(polStsArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
                // 按成员关系顺序排序
                jiaTingChengYuan.sort(Comparator.comparingInt(familyMember1 -> getMemtitleIndex(relMap.get(familyMember1.getChengWei()))));
                // The member list was sorted in place, so the caller's Person keeps this order;
                // members with equal positions stay in input order.
                for (FamilyMember familyMember : jiaTingChengYuan) {
                    DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                    familyEntry.set("memtitle", familyMember.getChengWei());
                    familyEntry.set("menname", familyMember.getXingMing());
                    familyEntry.set("membirth", familyMember.getChuShengRiQi());
                    familyEntry.set("mempolitlook", familyMember.getZhengZhiMianMao());
                    familyEntry.set("memunit", familyMember.getGongZuoDanWeiJiZhiWu());
                    familyEntry.set("memberrel", relMap.get(familyMember.getChengWei()));
                    familyEntry.set("mempolstatus", polStsMap.get(familyMember.getZhengZhiMianMao()));
                    familyEntry.set("seq", familySeq);
                    familyEntryCollection.add(familyEntry);
                    familySeq++;
                }
            }
            // 补足10行
            int entitySize = 10 - familyEntryCollection.size();
            // A negative count, which happens with more than 10 members, skips the loop just as
            // zero does.
            if (entitySize != 0) {
                for (int index = 0; index < entitySize; index++) {
                    DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                    familyEntry.set("seq", familySeq);
                    familyEntryCollection.add(familyEntry);
                    familySeq++;
                }
            }
            return familyEntryCollection;
        }
        return familyEntryCollection;
    }

    /**
     * 拼装领导干部信息表
     *
     * @param person          外部采集对象
     * @param appEdiRecordObj 任务表对象
     * @return 组装好的领导干部信息采集表
     */
    public DynamicObject strProcessAppEdiFormDynObj(Person person, DynamicObject appEdiRecordObj) {
        // 外部获取的个人信息
        appEdiRecordObj.set("username", person.getXingMing());
        // 照片取自外部采集的照片
        person.setTouXiangUrl(person.getZhaoPian());
        // Same header, resume and family rebuild as strAppEdiFormDynObj, but for an existing form.
        // Positions named in modfieldjson are kept, and no cadre references, resource or
        // datavertype are written. Family rows keep input order and are always padded to 10. The
        // picture comes from getZhaoPian, which is first copied into the Person's avatar field,
        // changing the Person object.
        if (HRStringUtils.isNotEmpty(person.getTouXiangUrl())) {
            String picturePath = uploadPicture(person.getTouXiangUrl(), person.getXingMing());
            appEdiRecordObj.set("picturefield", picturePath);
        } else {
            appEdiRecordObj.set("picturefield", null);
        }
        String modJson = appEdiRecordObj.getString("modfieldjson");
        // The check is a plain substring search of the comma list, so a position marked as edited
        // keeps its value; an empty marker lets all three be replaced.
        if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
            appEdiRecordObj.set("curposition", person.getXianRenZhiWu());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proposition")) {
            appEdiRecordObj.set("proposition", person.getNiRenZhiWu());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proremposition")) {
            appEdiRecordObj.set("proremposition", person.getNiMianZhiWu());
        }
        // oldcurposition is refreshed even when curposition is kept, so the two can differ
        // afterwards.
        appEdiRecordObj.set("oldcurposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("notes_tag", person.getJianLi());
        appEdiRecordObj.set("appremreasons", person.getRenMianLiYou());
        appEdiRecordObj.set("repunit", person.getChengBaoDanWei());
        appEdiRecordObj.set("calagetime", person.getJiSuanNianLingShiJian());
        appEdiRecordObj.set("writedate", person.getTianBiaoShiJian());
        appEdiRecordObj.set("writtenby", person.getTianBiaoRen());
        appEdiRecordObj.set("personnum", person.getGongHao());
        appEdiRecordObj.set("personid", person.getPersonId());
        // 更新工作经历
        String resume = person.getJianLi();
        if (StringUtils.isNotEmpty(resume)) {
            setEditRes(appEdiRecordObj, resume);
        } else {
            appEdiRecordObj.set("conentryentity", null);
        }
        // 更新家庭成员
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        DynamicObjectCollection familyEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "entryentity");
        // seq numbering runs on across member rows and padding rows.
        int familySeq = 0;
        if (jiaTingChengYuan != null && jiaTingChengYuan.size() > 0) {
            // 查询成员关系和政治面貌
            List<String> memberRelList = new ArrayList<>(10);
            List<String> memPolStatusList = new ArrayList<>(10);
            for (FamilyMember familyMember : jiaTingChengYuan) {
                memberRelList.add(familyMember.getChengWei());
                memPolStatusList.add(familyMember.getZhengZhiMianMao());
            }
            DynamicObject[] relArray = APP_EDI_REC_QUERY_SERVICE.queryRelByName(memberRelList);
            Map<String, Long> relMap = Arrays.stream(relArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
            DynamicObject[] polStsArray = APP_EDI_REC_QUERY_SERVICE.queryPolStsByName(memPolStatusList);
            Map<String, Long> polStsMap = Arrays.stream(polStsArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
            for (FamilyMember familyMember : jiaTingChengYuan) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("memtitle", familyMember.getChengWei());
                familyEntry.set("menname", familyMember.getXingMing());
                familyEntry.set("membirth", familyMember.getChuShengRiQi());
                familyEntry.set("mempolitlook", familyMember.getZhengZhiMianMao());
                familyEntry.set("memunit", familyMember.getGongZuoDanWeiJiZhiWu());
                familyEntry.set("memberrel", relMap.get(familyMember.getChengWei()));
                familyEntry.set("mempolstatus", polStsMap.get(familyMember.getZhengZhiMianMao()));
                familyEntry.set("seq", familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }

        }
        // 补足10行
        int entitySize = 10 - familyEntryCollection.size();
        // Unlike buildFamilyEntryCollection, padding also happens with no members, which gives 10
        // blank rows.
        if (entitySize != 0) {
            for (int index = 0; index < entitySize; index++) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("seq", familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }
        }
        appEdiRecordObj.set("entryentity", familyEntryCollection);
        return appEdiRecordObj;
    }


    /**
     * 设置外部中的工作经历
     *
     * @param appEdiRecordObj 任务表对象
     * @param resume          信采中的工作经历
     */
    public void setEditRes(DynamicObject appEdiRecordObj, String resume) {
        // 需要拆分resume,并更新到表体工作经历中
        String resumeRep = resume.replace("\r", "");
        // Each non-blank line should start with a 16-character period, then two separator
        // characters, then the text from index 18, which is cut to 2000 characters. For example,
        // "2010.09--2014.07  Studied" gives start 2010.09, end 2014.07 and content "Studied".
        // "2015.03--" followed by nine spaces and "Text" leaves the end date null.
        String[] resumeInfo = resumeRep.split("\\n");
        if (HRArrayUtils.isNotEmpty(resumeInfo)) {
            // The previous resume entries are replaced by a new collection built from the lines.
            DynamicObjectCollection resEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "conentryentity");
            int seq = 0;
            for (String res : resumeInfo) {
                DynamicObject resEntry = HELPER.generateEmptyEntryDynamicObject("conentryentity");
                try {
                    // 跳过空行
                    if (StringUtils.isEmpty(res) || res.trim().length() == 0) {
                        // Blank lines are skipped before seq is taken, so they leave no gaps in
                        // the numbering.
                        continue;
                    }

                    // seq is taken before parsing, so a line that later fails still uses up its
                    // number.
                    resEntry.set("seq", seq++);
                    String conStr = null;
                    if (HRStringUtils.isNotEmpty(res)) {
                        conStr = res.substring(18);
                        if (conStr.length() > 2000) {
                            conStr = conStr.substring(0, 2000);
                        }
                    }
                    resEntry.set("concontent", conStr);
                    String dateStr = res.substring(0, 16);
                    String[] split = dateStr.split("--");
                    // Without exactly one "--" in the first 16 characters, the dates stay unset
                    // but the content is kept.
                    if (split.length == 2) {
                        resEntry.set("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"));
                        if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
                            resEntry.set("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"));
                        } else {
                            resEntry.set("conenddate", null);
                        }

                    }
                } catch (Exception ex) {
                    LOG.error("AppEdiFormDomainService.setEditRes.exception.error:", ex);
                    // A line shorter than 18 characters, or any other exception, is logged and
                    // replaced by a blank row without seq, which is still added.
                    resEntry = HELPER.generateEmptyEntryDynamicObject("conentryentity");
                }
                resEntryCollection.add(resEntry);
            }
            appEdiRecordObj.set("conentryentity", resEntryCollection);
        }
    }

    /**
     * Decodes the Base64 text and stores it through the image file service under the person's name
     * plus .jpg. The path is built from tenant, account and a random UUID without dashes, and the
     * path the service reports is returned. Any exception is logged and null returned; the stream
     * is closed in every case.
     */
    public String uploadPicture(String imageData, String name) {
        InputStream inputStream = null;
        try {
            byte[] bytes = Base64.decodeBase64(imageData);
            String fileName = name + ".jpg";
            inputStream = new ByteArrayInputStream(bytes);
            FileService imageFileService = FileServiceFactory.getImageFileService();
            RequestContext requestContext = RequestContext.get();
            // The UUID keeps paths apart when two people share a name, since the file name is only
            // the name plus .jpg.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), uuid, fileName);
            FileItem fileItem = new FileItem(fileName, pathParam, inputStream);
            return imageFileService.upload(fileItem);
        } catch (Exception ex) {
            LOG.error("AppEdiFormDomainService.uploadPicture catch error:{},imgeData{}", ex, imageData);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LOG.error("AppEdiFormDomainService.uploadPicture io error:", ex);
                }
            }
        }
        return null;
    }

    /**
     * Loads one form by primary key through the form helper.
     */
    public DynamicObject queryOne(Object primaryKeyVal) {
        return HELPER.loadSingle(primaryKeyVal);
    }

    /**
     * Returns only modfieldjson, id, personid and billid for forms with the given ids and
     * persource "0", as rows from queryOriginalCollection.
     */
    public List<DynamicObject> queryPersonId(List<Long> appProcessIdList) {
        QFilter filter = new QFilter("id", "in", appProcessIdList);
        filter.and(new QFilter("persource", "=", "0"));
        return HELPER.queryOriginalCollection("modfieldjson,id,personid,billid", filter.toArray());
    }
}
