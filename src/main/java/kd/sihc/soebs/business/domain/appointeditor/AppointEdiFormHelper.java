/*
 * Turns appointment-editor data into report-ready beans and resume lists. Each method is static,
 * and the only shared field is the logger. genPersonObjectByDyn maps saved form objects into
 * Person beans, with resume lines and non-empty family members; getAgeLimitTypeStr and
 * getFormatTime supply its text fields. The resume builders merge and deduplicate position and
 * appointment records, sort them, and apply the time rule, then join them with education records
 * from getEduInfo and other work records. Inherited and utility helpers order and adjust the
 * result. getFamilyMemberList reads current, valid family rows from hrpi_familymemb, and
 * comResumeExpList trims an old experience list against a newer one.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.AppointEditorConstants;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Calls helpers such as getEmpPosOrg, getAppointRem, getPreWork, sortEduAndPreWork and
 * getImgBase64Str without qualification, so they resolve through the AppointEditorHelper
 * superclass.
 */
public class AppointEdiFormHelper extends AppointEditorHelper {

    private static final Log LOG = LogFactory.getLog(AppointEdiFormHelper.class);


    /**
     * Builds one Person per form object, in input order, so an empty input gives an empty list.
     * The type argument picks the output format. "3" keeps the picture field value as the photo,
     * and any other value converts it to base64. "1" stores the resume as a JSON array, and any
     * other value stores it as plain text with one line per entry.
     */
    public static List<Person> genPersonObjectByDyn(List<DynamicObject> appEdiFormList, String type) {
        List<Person> personList = new ArrayList<>(10);
        for (DynamicObject appEdiForm : appEdiFormList) {
            Person person = new Person();
            person.setXingMing(appEdiForm.getString("username"));
            person.setGongHao(appEdiForm.getString("personnum"));
            person.setXingBie(appEdiForm.getString("gender"));
            person.setChuShengNianYue(appEdiForm.getString("birthdate"));
            person.setMinZu(appEdiForm.getString("nation"));
            person.setJiGuan(appEdiForm.getString("nativeplace"));
            person.setChuShengDi(appEdiForm.getString("birthplace"));
            person.setRuDangShiJian(appEdiForm.getString("joinpartydate"));
            person.setCanJiaGongZuoShiJian(appEdiForm.getString("workdate"));
            person.setJianKangZhuangKuang(appEdiForm.getString("heacondition"));
            person.setZhuanYeJiShuZhiWu(appEdiForm.getString("proprofession"));
            person.setShuXiZhuanYeYouHeZhuanChang(appEdiForm.getString("specialty"));
            person.setQuanRiZhiJiaoYu_XueLi(appEdiForm.getString("fulltimedu"));
            person.setQuanRiZhiJiaoYu_XueWei(appEdiForm.getString("fulltimedegr"));
            person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiForm.getString("fullschooledu"));
            person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiForm.getString("fullschooldegr"));
            person.setZaiZhiJiaoYu_XueLi(appEdiForm.getString("inserviceedu"));
            person.setZaiZhiJiaoYu_XueWei(appEdiForm.getString("inserviceedr"));
            person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiForm.getString("inschooledu"));
            person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiForm.getString("inschooledr"));
            person.setXianRenZhiWu(appEdiForm.getString("curposition"));
            person.setNiRenZhiWu(appEdiForm.getString("proposition"));
            person.setNiMianZhiWu(appEdiForm.getString("proremposition"));
            person.setJiangChengQingKuang(appEdiForm.getString("rewandpun"));
            person.setNianDuKaoHeJieGuo(appEdiForm.getString("assreasons"));
            person.setRenMianLiYou(appEdiForm.getString("appremreasons"));
            person.setChengBaoDanWei(appEdiForm.getString("repunit"));
            person.setShenFenZheng(appEdiForm.getString("idcard"));
            person.setJiSuanNianLingShiJian(appEdiForm.getString("calagetime"));
            person.setTianBiaoShiJian(appEdiForm.getString("writedate"));
            person.setTianBiaoRen(appEdiForm.getString("writtenby"));
            person.setTouXiangUrl(appEdiForm.getString("picturefield"));
            person.setPersonId(appEdiForm.getLong("personid"));
            person.setResource( appEdiForm.getString("resource"));
            Date ageTimeDate = appEdiForm.getDate("agetime");
            // The age date is kept as year and month only, e.g. 2030-06-15 becomes "203006"; a
            // missing date gives "" rather than null.
            String ageTimeStr = ageTimeDate == null ? "" : HRDateTimeUtils.format(ageTimeDate, "yyyyMM");
            person.setDaoLingNianYue(ageTimeStr);

            person.setAgetimedesc( appEdiForm.getString("agetimedesc") );
            String agelimittypeValue = appEdiForm.getString("agelimittype");
            // The stored age-limit code is replaced by its display label here, so the Person
            // carries text rather than the code.
            person.setGaiGeQianRenZhiNianLingJieXian(getAgeLimitTypeStr(agelimittypeValue));
            // A blank picture field leaves the photo unset, so neither the raw value nor a base64
            // conversion is attempted.
            if (StringUtils.isNotBlank(appEdiForm.getString("picturefield"))) {
                if (HRStringUtils.equals(type, "3")) {
                    person.setZhaoPian(appEdiForm.getString("picturefield"));
                } else {
                    //需要把照片转换为 base64
                    String base64Str = getImgBase64Str(appEdiForm.getString("picturefield"));
                    person.setZhaoPian(base64Str);
                }

            }


            // Each row of this collection is one resume line; it is read once and then formatted
            // according to type.
            DynamicObjectCollection conEntity = appEdiForm.getDynamicObjectCollection("conentryentity");

            if (HRStringUtils.equals(type, "1")) {
                //个人简历list
                List<Map<String, String>> resumePreView = new ArrayList<>(10);
                for (DynamicObject con : conEntity) {
                    // Each entry gets its own one-key map inside a list, so row order and repeated
                    // date ranges both survive in the JSON; a single shared map would merge equal
                    // keys.
                    Map<String, String> resumeMap = new HashMap<>(1);
                    // Start 2010-03 and end 2015-07 give "2010.03--2015.07  ". A missing date
                    // becomes seven spaces from getFormatTime, so the prefix keeps the same width.
                    String dateStr = getFormatTime(con.getDate("constartdate"), "yyyy.MM")  +"--"+getFormatTime(con.getDate("conenddate"), "yyyy.MM")+"  ";

                    resumeMap.put(dateStr, con.getString("concontent"));
                    resumePreView.add(resumeMap);
                }
                // With no rows the resume becomes an empty string rather than the JSON text "[]".
                if (resumePreView.size() > 0) {
                    person.setJianLi(JSONObject.toJSONString(resumePreView));
                } else {
                    person.setJianLi("");
                }
            }else{
                // The separator comes from the configuration key line.separator and is appended
                // after every entry, including the last, so non-empty text ends with a separator.
                String separator = ConfigurationUtil.getString("line.separator");
                StringBuilder buf = new StringBuilder();
                for (DynamicObject con : conEntity) {
                    String dateStr = getFormatTime(con.getDate("constartdate"), "yyyy.MM")  +"--"+getFormatTime(con.getDate("conenddate"), "yyyy.MM")+"  ";
                    buf.append(dateStr);
                    buf.append(con.getString("concontent"));
                    buf.append(separator);
                }
                String resumeStr = buf.toString();
                person.setJianLi(resumeStr);
            }
            DynamicObjectCollection memEntity = appEdiForm.getDynamicObjectCollection("entryentity");
            List<FamilyMember> familyMemberList = new ArrayList<>(10);
            for (DynamicObject mem : memEntity) {
                FamilyMember familyMember = new FamilyMember();
                familyMember.setChengWei(mem.getString("memtitle"));
                familyMember.setXingMing(mem.getString("menname"));
                familyMember.setGongZuoDanWeiJiZhiWu(mem.getString("memunit"));
                familyMember.setZhengZhiMianMao(mem.getString("mempolitlook"));
                familyMember.setChuShengRiQi(mem.getString("membirth"));
                // Rows with all five family fields empty are dropped, so blank grid lines never
                // reach the report.
                if (!isFamilyMemberEmpty(familyMember)) {
                    familyMemberList.add(familyMember);
                }
            }
            person.setJiaTingChengYuan(familyMemberList);
            personList.add(person);
        }
        return personList;
    }


    /**
     * Maps the stored codes "0" to "9" to fixed age-limit labels, and any other code gives "". The
     * empty check comes first because a switch on a null String throws NullPointerException.
     */
    public static String getAgeLimitTypeStr(String agelimittypeValue) {
        if (HRObjectUtils.isEmpty(agelimittypeValue)) {
            return "";
        }
        String agelimittypeStr = "";
        switch (agelimittypeValue) {
            case "0":
                agelimittypeStr = "改革前任职年龄界限为60岁";
                break;
            case "1":
                agelimittypeStr = "改革前任职年龄界限为61岁";
                break;
            case "2":
                agelimittypeStr = "改革前任职年龄界限为63岁";
                break;
            case "3":
                agelimittypeStr = "改革前任职年龄界限为64岁";
                break;
            case "4":
                agelimittypeStr = "改革前任职年龄界限为65岁";
                break;
            case "5":
                agelimittypeStr = "改革前任职年龄界限为66岁";
                break;
            case "6":
                agelimittypeStr = "改革前任职年龄界限为55岁";
                break;
            case "7":
                agelimittypeStr = "任职年龄界限为63岁";
                break;
            case "8":
                agelimittypeStr = "任职年龄界限为65岁";
                break;
            case "9":
                agelimittypeStr = "已到龄人员";
                break;
            default:
                agelimittypeStr = "";
                break;
        }
        return agelimittypeStr;
    }

    /**
     * Returns false as soon as any of the five fields has text, and true only when all five are
     * empty.
     */
    private static boolean isFamilyMemberEmpty(FamilyMember familyMember) {
        //称谓
        if (HRStringUtils.isNotEmpty(familyMember.getChengWei())) {
            return false;
        }
        //姓名
        if (HRStringUtils.isNotEmpty(familyMember.getXingMing())) {
            return false;
        }
        //出生日期
        if (HRStringUtils.isNotEmpty(familyMember.getChuShengRiQi())) {
            return false;
        }
        //政治面貌
        if (HRStringUtils.isNotEmpty(familyMember.getZhengZhiMianMao())) {
            return false;
        }
        //工作单位及职务
        if (HRStringUtils.isNotEmpty(familyMember.getGongZuoDanWeiJiZhiWu())) {
            return false;
        }
        return true;
    }

    /**
     * Builds the resume list without the education overlap handling used by getResumeExpList.
     * Position and appointment records are deduplicated, sorted and passed through the time rule.
     * Education and other work records, sorted together by sortEduAndPreWorkAppRem, go first, and
     * the position records follow them. Each resulting entry then gets a random boId.
     */
    public static List<Experience> getResumeExpListNoHandle(Long personId) {
        List<Experience> resumeExpList = new ArrayList<>(10);
        List<Experience> empPosOrg = getEmpPosOrg(personId);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle empPosOrg:{}", SerializationUtils.toJsonString(empPosOrg));
        //任用拟任免
        List<Experience> appRem = getAppointRem(personId);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle appRem:{}", SerializationUtils.toJsonString(appRem));
        // The deduplication receives the position records first and the appointment records
        // second.
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        //按开始时间升序、结束时间升序
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                                                            .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());

        // The time rule receives the list already in ascending order and its return value replaces
        // the list.
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle experienceList:{}", SerializationUtils.toJsonString(experienceList));
        //学历经历
        List<Experience> eduInfo = getEduInfo(personId);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle eduInfo:{}", SerializationUtils.toJsonString(eduInfo));
        //其他经历
        List<Experience> preWork = getPreWork(personId);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle preWork:{}", SerializationUtils.toJsonString(preWork));
        //排序
        List<Experience> sortExperienceList = sortEduAndPreWorkAppRem(eduInfo, preWork);
        LOG.info("AppointEditorHelper getResumeExpListNoHandle sortExperienceList:{}", SerializationUtils.toJsonString(sortExperienceList));
        resumeExpList.addAll(sortExperienceList);
        // The return value of this call, if any, is ignored; experienceList is appended as it
        // stands once the call returns.
        AppointUtils.HandleExperienceList(experienceList);
        resumeExpList.addAll(experienceList);
        // A failure while assigning IDs is only logged at info level, so entries after the failing
        // one keep whatever boId they had.
        try {
            for (Experience exp : resumeExpList) {
                // The IDs are random, so two calls for the same person give different boIds for
                // the same experiences.
                exp.setBoId(UUID.randomUUID().toString());
            }
        } catch (Exception e) {
            LOG.info("AppointEditorHelper error2: " + e);
        }
        LOG.info("AppointEditorHelper getResumeExpListNoHandle resumeExpList is :{}", SerializationUtils.toJsonString(resumeExpList));
        return resumeExpList;
    }

    /**
     * Runs the education and work merge on lists the caller already holds, the same steps
     * getResumeExpList runs after loading its data. generateHandleList combines work records with
     * education, and toRepeat then adjusts education against that combined list. Education and
     * other work are sorted first, and the final handled work list is appended after them. No
     * boIds are assigned.
     */
    public static List<Experience> getResumeExpListByExps(List<Experience> eduInfo, List<Experience> preWork, List<Experience> experienceList) {
        //生成处理之后——处理列表
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        LOG.info("AppointEditorHelper getResumeExpList handleList:{}", SerializationUtils.toJsonString(handleList));
        //教育经历 重合时间判断以及处理
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        LOG.info("AppointEditorHelper getResumeExpList toRepeatEdu:{}", SerializationUtils.toJsonString(toRepeatEdu));
        //个人简历list
        List<Experience> resumeExpList = new ArrayList<>(10);
        //排序
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        LOG.info("AppointEditorHelper getResumeExpList sortExperienceList:{}", SerializationUtils.toJsonString(sortExperienceList));
        resumeExpList.addAll(sortExperienceList);
        //最终处理——处理列表
        List<Experience> handleExpList = AppointUtils.generateHandleExpList(handleList);
        LOG.info("AppointEditorHelper getResumeExpList handleExpList:{}", SerializationUtils.toJsonString(handleExpList));
        resumeExpList.addAll(handleExpList);
        LOG.info("AppointEditorHelper getResumeExpListByExps resumeExpList is :{}", SerializationUtils.toJsonString(resumeExpList));
        return resumeExpList;
    }

    /**
     * Loads and prepares the position, appointment, education and other work records for one
     * person, then applies the same merge as getResumeExpListByExps. A change to either merge
     * sequence needs the same change in the other method to keep their output alike.
     */
    public static List<Experience> getResumeExpList(Long personId) {
        List<Experience> empPosOrg = getEmpPosOrg(personId);
        //任用拟任免
        List<Experience> appRem = getAppointRem(personId);
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        //按开始时间升序、结束时间升序
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                                                            .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());

        experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
        //学历经历
        List<Experience> eduInfo = getEduInfo(personId);
        LOG.info("AppointEditorHelper getResumeExpList eduInfo:{}", SerializationUtils.toJsonString(eduInfo));
        //其他经历
        List<Experience> preWork = getPreWork(personId);
        LOG.info("AppointEditorHelper getResumeExpList preWork:{}", SerializationUtils.toJsonString(preWork));
        //生成处理之后——处理列表
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        LOG.info("AppointEditorHelper getResumeExpList handleList:{}", SerializationUtils.toJsonString(handleList));
        //教育经历 重合时间判断以及处理
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        LOG.info("AppointEditorHelper getResumeExpList toRepeatEdu:{}", SerializationUtils.toJsonString(toRepeatEdu));
        //个人简历list
        List<Experience> resumeExpList = new ArrayList<>(10);
        //排序
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        LOG.info("AppointEditorHelper getResumeExpList sortExperienceList:{}", SerializationUtils.toJsonString(sortExperienceList));
        resumeExpList.addAll(sortExperienceList);
        //最终处理——处理列表
        List<Experience> handleExpList = AppointUtils.generateHandleExpList(handleList);
        LOG.info("AppointEditorHelper getResumeExpList handleExpList:{}", SerializationUtils.toJsonString(handleExpList));
        resumeExpList.addAll(handleExpList);
        return resumeExpList;
    }


    /**
     * Returns the person's family rows limited to current-version, valid-status records, with the
     * listed fields only; the three filters are combined with AND.
     */
    public static DynamicObject[] getFamilyMemberInfo(Long personId) {
        HRBaseServiceHelper familyMembHelper = new HRBaseServiceHelper("hrpi_familymemb");
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '1'); // 查询当前版本数据
        QFilter effectiveDataFilter = new QFilter("datastatus", "=", "1");// 筛选数据有效状态
        String selectProperties = "name,familymembship,workunit,job,mobilephone,politicalstatus,birthday,modifytime";
        QFilter personFilter = new QFilter("person", "=", personId);
        return familyMembHelper.query(selectProperties,
                new QFilter[]{personFilter, currentVersionFilter, effectiveDataFilter});
    }

    /**
     * Converts each family row into a FamilyMember; an empty query result gives an empty list, not
     * null.
     */
    public static List<FamilyMember> getFamilyMemberList(Long personId) {
        List<FamilyMember> memberList = new ArrayList<>(10);
        DynamicObject[] familyMemberInfos = getFamilyMemberInfo(personId);
        if (HRObjectUtils.isEmpty(familyMemberInfos)) {
            return memberList;
        }
        for (DynamicObject familyMemberDO : familyMemberInfos) {
            FamilyMember familyMember = new FamilyMember();
            // 称谓
            String familyMemberShip = familyMemberDO.getString("familymembship.name");
            familyMember.setChengWei(familyMemberShip);
            //姓名
            String name = familyMemberDO.getString("name");
            familyMember.setXingMing(name);
            //工作单位 + 职务

            String workUnit = familyMemberDO.get("workunit") == null ? "" : familyMemberDO.getString("workunit");
            String job = familyMemberDO.get("job") == null ? "" : familyMemberDO.getString("job");

            familyMember.setGongZuoDanWeiJiZhiWu(workUnit + job);
            //政治面貌
            String politicalStatus =
                familyMemberDO.get("politicalstatus") == null ? "" : familyMemberDO.getString("politicalstatus.name");
            familyMember.setZhengZhiMianMao(politicalStatus);
            //出生日期
            Date birthdayDate = familyMemberDO.getDate("birthday");
            // Birthdays keep year and month only, e.g. 1965-04-12 becomes "196504".
            String birthday = birthdayDate == null ? "" : HRDateTimeUtils.format(birthdayDate, "yyyyMM");
            familyMember.setChuShengRiQi(birthday);
            // 最后修改时间，为空时取当前时间
            Date date = familyMemberDO.getDate("modifytime");
            // A missing modify time falls back to the current time, so every member carries a full
            // timestamp string.
            String modifytime = HRDateTimeUtils.format(date != null ? date : new Date(), "yyyy-MM-dd HH:mm:ss");
            familyMember.setModifytime(modifytime);
            memberList.add(familyMember);
        }
        return memberList;
    }


    /**
     * 保留 oldExpList 中开始时间或结束时间不早于 newExpList 最大开始时间的经历，并按开始时间排序；
     * newExpList 为空时原样返回 oldExpList
     *
     * @param oldExpList
     * @param newExpList
     */
    public static List<Experience> comResumeExpList(List<Experience> oldExpList, List<Experience> newExpList) {
        // All comparisons are plain string comparisons, so they follow date order only while
        // values share the "yyyy.MM" layout. A blank end made of spaces sorts below any digit, so
        // it never keeps an entry by itself.
        LOG.info("AppointEditorHelper comResumeExpList oldExpList is:{}", SerializationUtils.toJsonString(oldExpList));
        LOG.info("AppointEditorHelper comResumeExpList newExpList is:{}", SerializationUtils.toJsonString(newExpList));
        List<Experience> returnExpList = new ArrayList<>(1);
        // Returns the oldExpList instance itself, neither copied, filtered nor sorted.
        if (newExpList == null || newExpList.isEmpty()) {
            return oldExpList;
        }
        // 取新列表中最大的开始时间
        String maxStartDateTime = newExpList.get(0).getStartDateTime();
        for (Experience newExp : newExpList) {
            //按字符串直接比较
            if (newExp.getStartDateTime().compareTo(maxStartDateTime) > 0) {
                maxStartDateTime = newExp.getStartDateTime();
            }
        }
        LOG.info("AppointEditorHelper comResumeExpList maxStartDateTime is:{}", maxStartDateTime);
        for (Experience oldExp : oldExpList) {
            if (oldExp.getStartDateTime().compareTo(maxStartDateTime) >= 0 || oldExp.getEndDateTime().compareTo(maxStartDateTime) >= 0) {
                returnExpList.add(oldExp);
            }
        }
        LOG.info("AppointEditorHelper comResumeExpList retrunExpList is:{}", SerializationUtils.toJsonString(returnExpList));
        // Sorts by start only. List.sort is stable, so entries with equal starts keep their order
        // from oldExpList.
        returnExpList.sort(Comparator.comparing(Experience::getStartDateTime));
        return returnExpList;
    }


    /**
     * A null date or a formatting failure both give seven spaces, the width of "yyyy.MM", so
     * resume columns stay aligned. The failure is logged at error level.
     */
    public static String getFormatTime(Date date, String curPattern) {
        if ( date== null ) {
            return "       ";
        }
        String format = "       ";
        try {
            format = HRDateTimeUtils.format(date,curPattern);

        } catch (Exception ex) {
            format = "       ";
            LOG.error("getFormatTime error:" ,ex);
        }

        return format;
    }



    /**
     * 学历经历，按开始时间、结束时间升序
     */
    private static List<Experience> getEduInfo(Long personId) {
        List<Experience> eduList = new ArrayList<>(10);
        // Each map is one education record; an empty or null result returns an empty list before
        // any parsing.
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(personId);
        LOG.info("AppointEditorHelper getEduInfo getEducationalInfo:{}", SerializationUtils.toJsonString(eduInfoList));
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduList;
        }
        for (Map<String, Object> resultMap : eduInfoList) {
            String graduateSchool = getValue(resultMap, "graduateschool");//毕业院校
            String schoolRecord = getValue(resultMap, "schoolrecord");//学校记录
            String collegeDepartment = getValue(resultMap, "collegedepartment");//毕业学系

            String major = getValue(resultMap, "major");//所学专业

            // 学历 education_id
            String educationId = getValue(resultMap, "education_id");

            String degree = getValue(resultMap, "degree");//学位

            String eduNature = getValue(resultMap, "edunature");//学习形式

            // A missing school id counts as 0. A value whose text is not a whole number makes
            // Long.parseLong throw NumberFormatException, which ends the whole method.
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0 : Long.parseLong(resultMap.get("graduateschool_id").toString());//毕业院校id

            String resumeSchool = graduateSchool;
            // 该毕业院校id时取学校记录
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }

            Date admissionDate = (Date) resultMap.get("admissiondate");
            // Records without an admission date, or with an education id outside EDUCATION_RANGE,
            // are logged with the person id and skipped.
            if (admissionDate == null || !ArrayUtils.contains(AppointEditorConstants.EDUCATION_RANGE, educationId)) {
                LOG.error("AppointEditorHelper getEduInfo admissionDate personId:{}", personId);
                continue;
            }
            String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");

            Date graduationDate = (Date) resultMap.get("gradutiondate");
            // A missing graduation date, or one formatting to "2999.12", is shown as seven spaces,
            // like getFormatTime's placeholder.
            String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            if (HRStringUtils.equals(endDate, "2999.12")) {
                endDate = "       ";
            }

            // The text is built as school plus department, then major with its suffix if present,
            // then learning form with its suffix, then the degree clause if a degree exists. An
            // empty major or degree leaves its part out entirely.
            String resumeVal = resumeSchool + collegeDepartment;
            if (!HRStringUtils.isBlank(major)) {
                resumeVal = resumeVal + major + ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business");
            }
            resumeVal = resumeVal + eduNature + ResManager.loadKDString("学习", "AppointEditorHelper_12", "sihc-soebs-business");
            if (!HRStringUtils.isBlank(degree)) {//如果有学位则显示
                resumeVal = resumeVal + ResManager.loadKDString("，获", "AppointEditorHelper_18", "sihc-soebs-business")
                    + degree + ResManager.loadKDString("学位", "AppointEditorHelper_13", "sihc-soebs-business");
            }
            // For start "2005.09", end "2009.07" and text T, the line is "2005.09--2009.07  T+T",
            // with the description repeated on both sides of '+'.
            String exp = startDate + "--" + endDate + "  " + resumeVal + '+' + resumeVal;
            // Each education entry is created with category "1030" and conType "0", and it also
            // keeps its learning form.
            Experience experience = new Experience(startDate, endDate, exp, "1030"); //学历经历分类
            experience.setConType("0");
            experience.setEduNature(eduNature);
            eduList.add(experience);
        }
        // Sorted by start string, then end string. A blank end of spaces sorts before any real
        // date when starts are equal.
        eduList = eduList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)
                                        .thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        return eduList;
    }

}
