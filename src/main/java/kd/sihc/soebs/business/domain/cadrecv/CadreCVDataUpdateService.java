/*
 * Compares a cadre's edited CV data with stored records and reports, per section, whether the
 * stored side holds entries that the edited side lacks or that differ from it. The sections are
 * education (read through CadreFieldExternalService), work experience and family or social
 * relations (read from the soebs_appediform entity). getCadreCVCompareResult runs the education,
 * work and family/social comparisons in turn, and each one writes one Boolean flag into a shared
 * result map. Each comparison turns both sides into string keys, either start months in yyyy.MM
 * form or relation text joined to a name, and checks whether each stored key is present on the
 * edited side. The education key format is built in several places, and the public education
 * helpers rebuild edited education lists by adding the stored records that are missing.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

import org.apache.commons.collections4.CollectionUtils;

public class CadreCVDataUpdateService {

    /**
     * Shared static query helper for the soebs_appediform entity; both the family/social query and
     * the work-experience query read through it.
     */
    private static HRBaseServiceHelper APPEDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    /**
     * 对比干部档案信息与干部档案历史记录
     * @param dataEntity
     * @return
     */
    public static Map<String, Boolean> getCadreCVCompareResult(DynamicObject dataEntity, DynamicObjectCollection workEntry, DynamicObjectCollection educationEntry) {
        // The keys written are eduexpentry, workexpentry, familyentry and socialrelentry. A value
        // of true means the stored data has something the passed-in data lacks or that differs
        // from it.
        Map<String, Boolean> result = new HashMap<>(16);
        // A null entity gives an empty map rather than false flags, so callers must handle missing
        // keys.
        if (dataEntity == null) {
            return result;
        }
        // 教育经历
        compareEducationResult(dataEntity, result, educationEntry);
        // 工作经历
        compareWorkExpResult(dataEntity, result, workEntry);
        // 家庭成员及主要社会关系
        compareFamilyAndSocialRelationResult(dataEntity, result);
        return result;
    }

    /**
     * Sets familyentry and socialrelentry. Family members are matched against the cadre's spouse
     * name (sfullname) plus othmementry. Social relations are matched against the entity's
     * socialrelentry.
     */
    private static void compareFamilyAndSocialRelationResult(DynamicObject dataEntity, Map<String, Boolean> result) {
        long cadreFileId = dataEntity.getLong("cadrefileid");
        Map<String, Object> familyAndSocialResult = getFamilyAndSocialRelationByAppEdiForm(cadreFileId);
        // An empty map means no cadre file id, no matching form, or no form entries. Both flags
        // are then false because there is nothing stored to compare.
        if (familyAndSocialResult.size() == 0) {
            result.put("familyentry", false);
            result.put("socialrelentry", false);
            return;
        }
        //干部任免表家庭成员
        List<DynamicObject> familyResult = (List<DynamicObject>) familyAndSocialResult.get("familyentry");
        String sFullName = dataEntity.getString("sfullname");
        DynamicObjectCollection otherMemEntry = dataEntity.getDynamicObjectCollection("othmementry");
        // With no stored family members there is nothing the edited side can be missing.
        if (familyResult.size() == 0) {
            result.put("familyentry", false);
        } else {
            // Stored members exist but the CV has neither a spouse name nor other members, so the
            // edited side is treated as changed.
            if (HRStringUtils.isEmpty(sFullName) && ((otherMemEntry == null) || (otherMemEntry.size() == 0))) {
                result.put("familyentry",true);
            } else {
                // Keys are relation plus name. For example, a stored entry with relation Father
                // and name Wang gives FatherWang, and the CV must yield the same string for a
                // match.
                List<String> familyWordList = getFamilyOrSocialRelationWordList(familyResult);
                List<String> cadreCVWordList = new ArrayList<>(10);
                if (HRStringUtils.isNotEmpty(sFullName)) {
                    // The spouse name is added under all three spouse labels (spouse, wife,
                    // husband). A stored entry such as wife plus Wang then matches whichever label
                    // the form used.
                    cadreCVWordList.add(ResManager.loadKDString("配偶", "CadreCVDataUpdateService_0", "sihc-soebs-business") + sFullName);
                    cadreCVWordList.add(ResManager.loadKDString("妻子", "CadreCVDataUpdateService_1", "sihc-soebs-business") + sFullName);
                    cadreCVWordList.add(ResManager.loadKDString("丈夫", "CadreCVDataUpdateService_2", "sihc-soebs-business") + sFullName);
                }
                if ((otherMemEntry != null) && otherMemEntry.size() > 0) {
                    cadreCVWordList.addAll(getFamilyWordByCadreCV(otherMemEntry));
                }
                // The first stored key absent from the CV list sets the flag. Extra CV members
                // that are not on the form do not set it.
                for (String relationWord : familyWordList) {
                    if (!cadreCVWordList.contains(relationWord)) {
                        // 干部任免表中存在该家庭成员，但干部姓名及其他成员中没有该家庭成员，修改标志
                        result.put("familyentry", true);
                        break;
                    }
                }
                //循环判断任免表家庭成员政治面貌与任免表新申报工作单位及职务
                Boolean checkFamilyInfoRes =  checkFamilyInfoIsChange(dataEntity,otherMemEntry,familyResult,"1");
                if(checkFamilyInfoRes) {
                    result.put("familyentry", true);
                }
                // Fills in false only when neither the key check nor the attribute check put a
                // value.
                if (!result.containsKey("familyentry")) {
                    result.put("familyentry", false);
                }
            }
        }
        //干部任免表主要社会关系
        List<DynamicObject> socialRelationResult = (List<DynamicObject>) familyAndSocialResult.get("socialrelentry");
        // The social section is evaluated whatever the family outcome was. Its early returns only
        // skip the remaining social steps.
        DynamicObjectCollection socialRelationEntry = dataEntity.getDynamicObjectCollection("socialrelentry");
        if (socialRelationResult.size() == 0) {
            result.put("socialrelentry", false);
            return;
        } else {
            // Stored social relations exist but the entity has none, so the section is flagged.
            if ((socialRelationEntry == null) || (socialRelationEntry.size() == 0)) {
                result.put("socialrelentry",true);
                return;
            }else{
                // The edited side's keys come from srrelationship plus srfullname. The stored side
                // uses the relation's name plus menname, so both must render the relation text
                // identically to match.
                List<String> socialRelationWordList = getSocialRelationWordList(socialRelationEntry);
                List<String> socialWordSource = getFamilyOrSocialRelationWordList(socialRelationResult);
                //从社关中判断干部任免表主要社会关系
                for (String socialWord : socialWordSource) {
                    if (!socialRelationWordList.contains(socialWord)) {
                        // 干部任免表中存在该主要社会关系成员，但干部档案中没有该家庭成员，修改标志
                        result.put("socialrelentry", true);
                        return;
                    }
                }
                //循环判断任免表社会关系成员政治面貌与档案社关工作单位及职务
                Boolean checkSocialRelationRes = checkFamilyInfoIsChange(dataEntity,socialRelationEntry,socialRelationResult,"2");
                if(checkSocialRelationRes) {
                    result.put("socialrelentry", true);
                }
                if (!result.containsKey("socialrelentry")) {
                    result.put("socialrelentry", false);
                }
            }
        }
    }

    /**
     * 判断对应的家庭成员与主要社会关系成员政治面貌与工作单位是否一致，不一致则返回true
     * @param cadreCVEntity
     * @param cadreCVFamilyInfos
     * @param cadreSPBFamilyInfos
     * @param checkType
     * @return Boolean
     */
    private static Boolean checkFamilyInfoIsChange(DynamicObject cadreCVEntity,DynamicObjectCollection cadreCVFamilyInfos,List<DynamicObject> cadreSPBFamilyInfos,String checkType){
        // The flag only ever moves from false to true, so the loop visits every stored member. A
        // single mismatch anywhere makes the result true.
        Boolean isChangeRes = false;
        String sFullName = cadreCVEntity.getString("sfullname");
        String politicalstatus = cadreCVEntity.getString("politicalstatus.name");
        String workUnitPosition = cadreCVEntity.getString("sworkunitposition");
        // Built from the same resource keys as the spouse words in
        // compareFamilyAndSocialRelationResult, so the same labels are recognised in both places.
        List<String> spouseStrs = new ArrayList<>(3);
        spouseStrs.add(ResManager.loadKDString("配偶", "CadreCVDataUpdateService_0", "sihc-soebs-business"));
        spouseStrs.add(ResManager.loadKDString("妻子", "CadreCVDataUpdateService_1", "sihc-soebs-business"));
        spouseStrs.add(ResManager.loadKDString("丈夫", "CadreCVDataUpdateService_2", "sihc-soebs-business"));
        for (DynamicObject spbFamilyInfo : cadreSPBFamilyInfos) {
            String memberrelNameSPB = spbFamilyInfo.getString("memberrel.name");
            String mennameSPB = spbFamilyInfo.getString("menname");
            String mempolstatusSPB = spbFamilyInfo.getString("mempolstatus.name");
            String memunitSPB = spbFamilyInfo.getString("memunit");
            // The check type is 1 for family members and 2 for social relations. Any other value
            // leaves the result false.
            if(checkType.equals("1")){
                // 获取家庭成员SPB相同的成员CV循环对比判断政治面貌和工作单位及职务
                // 如果configeditor任免表家庭成员中关系是配偶且与cadrefile干部基础信息是同一个人比较两边配偶政治面貌和工作单位及职务
                if (spouseStrs.contains(memberrelNameSPB) && sFullName.equals(mennameSPB)) {
                    if (!compareStrAandB(politicalstatus,mempolstatusSPB) || !compareStrAandB(workUnitPosition,memunitSPB)) {
                        // 配偶政治面貌和工作单位及职务
                        isChangeRes = true;
                    } else {
                        continue;
                    }
                } else{
                    // Other stored family members are matched to othmementry rows by exact full
                    // name. Rows with a different name are ignored, and a name with no row in the
                    // CV produces no change here.
                    for (DynamicObject cvdFamilyInfo : cadreCVFamilyInfos) {
                        String omfullnameCV = cvdFamilyInfo.getString("omfullname");
                        String ompoliticalstatusCV = cvdFamilyInfo.getString("ompoliticalstatus.name");
                        String omworkunitpositionCV = cvdFamilyInfo.getString("omworkunitposition");
                        // A change is reported when the names match but either the political
                        // status or the work unit and position differ, with null and empty counted
                        // as equal.
                        if (omfullnameCV.equals(mennameSPB) && !(compareStrAandB(ompoliticalstatusCV,mempolstatusSPB) && compareStrAandB(omworkunitpositionCV,memunitSPB))) {
                            isChangeRes = true;
                        }
                    }
                }
            }else if(checkType.equals("2")){
                for (DynamicObject cvdFamilyInfo : cadreCVFamilyInfos) {
                    String srfullnameCV = cvdFamilyInfo.getString("srfullname");
                    String srpoliticalstatusCV = cvdFamilyInfo.getString("srpoliticalstatus.name");
                    String srworkunitpositionCV = cvdFamilyInfo.getString("srworkunitposition");
                    if (srfullnameCV.equals(mennameSPB) && !(compareStrAandB(srpoliticalstatusCV,mempolstatusSPB) && compareStrAandB(srworkunitpositionCV,memunitSPB))) {
                        isChangeRes = true;
                    }
                }
            }
        }
        return isChangeRes;
    }

    /**
     * 简单比较两个字符串是否相等，包括空值比较，相等则true，否则flase
     * @param strA
     * @param strB
     * @return Boolean
     */
    private static Boolean compareStrAandB(String strA,String strB) {
        // Nulls are turned into empty strings first, so null and "" compare equal. Other values
        // need an exact, case-sensitive match.
        Boolean res = false;
        if(strA == null)
            strA = "";
        if(strB == null)
            strB = "";
        if(strA.equals(strB))
            res = true;
        return res;
    }

    /**
     * 获取主要社会关系集合
     *
     * @param socialRelationEntry 主要社会关系集合
     * @return 主要社会关系集合
     */
    private static List<String> getSocialRelationWordList(DynamicObjectCollection socialRelationEntry) {
        // For each row the key is relation plus name when both are present, or whichever one is
        // present alone. Rows with neither are skipped. For example, relation Uncle with an empty
        // name gives Uncle.
        List<String> wordList = new ArrayList<>(10);
        socialRelationEntry.forEach(family -> {
            String relation = family.getString("srrelationship");
            String memName = family.getString("srfullname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 获取干部信息中其他成员集合
     *
     * @param otherMemEntry 其他成员集合
     * @return 其他成员集合
     */
    private static List<String> getFamilyWordByCadreCV(DynamicObjectCollection otherMemEntry) {
        // Same key rule as the social list, applied to the othmementry fields omrelationship and
        // omfullname.
        List<String> wordList = new ArrayList<>(10);
        otherMemEntry.forEach(family -> {
            String relation = family.getString("omrelationship");
            String memName = family.getString("omfullname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 获取家庭成员或者主要社会关系集合
     *
     * @param result 核心参数
     * @return 家庭成员或者主要社会关系集合
     */
    private static List<String> getFamilyOrSocialRelationWordList(List<DynamicObject> result) {
        // Same key rule applied to stored form entries, using the display name of memberrel and
        // the free-text menname.
        List<String> wordList = new ArrayList<>(10);
        result.forEach(family -> {
            String relation = family.getString("memberrel.name");
            String memName = family.getString("menname");
            if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(relation + memName);
            } else if (HRStringUtils.isNotEmpty(relation) && HRStringUtils.isEmpty(memName)) {
                wordList.add(relation);
            } else if (HRStringUtils.isEmpty(relation) && HRStringUtils.isNotEmpty(memName)) {
                wordList.add(memName);
            }
        });
        return wordList;
    }

    /**
     * 查询家庭成员与主要社会关系
     *
     * @param cadreFileId 干部档案id
     * @return 家庭成员
     */
    public static Map<String, Object> getFamilyAndSocialRelationByAppEdiForm(long cadreFileId) {
        // Returns either an empty map or a map with familyentry, socialrelentry (both lists) and
        // modifytime (a formatted string).
        Map<String, Object> familyAndSocialRelationMap = new HashMap<>(16);
        // An id of 0 means there is no cadre file, so no query is run.
        if (cadreFileId == 0L) {
            return familyAndSocialRelationMap;
        }
        QFilter cadreFileFilter = new QFilter("cadrefileid", "=", cadreFileId);
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "0");
        // Picks the single form for the cadre file whose datavertype is 1 and resource is 0,
        // loading only the member sub-entries.
        DynamicObject appEdiFormDy = APPEDI_FORM_HELPER.queryOne("id,modifytime,entryentity,entryentity.memtype," +
                        "entryentity.memberrel,entryentity.menname,entryentity.membirth,entryentity.mempolstatus," +
                        "entryentity.memunit",
                new QFilter[]{cadreFileFilter, dataVerTypeFilter, resourceFilter});
        if (appEdiFormDy == null) {
            return familyAndSocialRelationMap;
        }
        DynamicObjectCollection entryEntity = appEdiFormDy.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.size() == 0) {
            return familyAndSocialRelationMap;
        }
        List<DynamicObject> familyList = new ArrayList<>(10);
        List<DynamicObject> socialRelationList = new ArrayList<>(10);
        for (DynamicObject entry : entryEntity) {
            String memType = entry.getString("memtype");
            // Entries with neither a relation nor a name are dropped. Entries with a memtype other
            // than 1 or 2 fall through every branch and are dropped as well.
            if (HRObjectUtils.isEmpty(entry.get("memberrel")) && HRObjectUtils.isEmpty(entry.get("menname"))) {
                continue;
            } else if (HRStringUtils.equals("1", memType)) {
                // 当"memtype"="1"时，会添加到familyList集合中
                familyList.add(entry);
            } else if (HRStringUtils.equals("2", memType)) {
                // 当"memtype"="2"时，会添加到socialRelationList集合中
                socialRelationList.add(entry);
            }
        }
        familyAndSocialRelationMap.put("familyentry", familyList);
        familyAndSocialRelationMap.put("socialrelentry", socialRelationList);
        // A missing modify time is replaced by the current time, so the modifytime key is always a
        // formatted string when the map is not empty.
        Date date = appEdiFormDy.getDate("modifytime");
        String modifytime = HRDateTimeUtils.format(date != null ? date : new Date(), "yyyy-MM-dd HH:mm:ss");
        familyAndSocialRelationMap.put("modifytime", modifytime);
        return familyAndSocialRelationMap;
    }


    /**
     * 工作经历比较
     *
     * @param dataEntity
     * @param result
     */
    private static void compareWorkExpResult(DynamicObject dataEntity, Map<String, Boolean> result, DynamicObjectCollection workEntry) {
        // 工作经历
        // 获取干部档案中对应的数据
        long cadreFileId = dataEntity.getLong("cadrefileid");
        // Stored work records come from the form's content entries of type 1 or 2, and each one
        // has a start date.
        List<DynamicObject> workExpList = getWorkExpByAppEdiForm(cadreFileId);
        // 获取干部信息中的数据
        DynamicObjectCollection workExpEntry = workEntry;
        if (workExpList.size() == 0) {
            result.put("workexpentry", false);
        } else {
            // Stored work exists but the edited work entry is empty, so the section counts as
            // changed.
            if ((workExpEntry == null || workExpEntry.size() == 0)) {
                // 如果干部信息中未填写，干部档案中填写了，修改标志
                result.put("workexpentry", true);
            } else {
                // Only the start month of each edited row is used. Content, end date and type play
                // no part in the match.
                List<String> workExpWorkList = getWorkExpWordList(workExpEntry);
                for (DynamicObject workDy : workExpList) {
                    Date startDate = workDy.getDate("constartdate");
                    if (startDate == null) {
                        continue;
                    }
                    // For example, a stored start of 15 March 2015 becomes 2015.03, and any edited
                    // row starting in March 2015 satisfies it. Two stored records in the same
                    // month can both be satisfied by one edited row.
                    String startDateStr = HRDateTimeUtils.format(startDate, "yyyy.MM");
                    if (!workExpWorkList.contains(startDateStr)) {
                        // 干部信息中未填写，干部档案中填写了，修改标志
                        result.put("workexpentry", true);
                        return;
                    }
                }
                // Reached only when every stored start month appears on the edited side.
                result.put("workexpentry", false);
            }
        }
    }

    /**
     * 获取工作经历的开始时间组成的集合
     *
     * @param workExpEntry 工作经历集合
     * @return 工作经历的开始时间组成的集合
     */
    private static List<String> getWorkExpWordList(DynamicObjectCollection workExpEntry) {
        List<String> workExpWordList = new ArrayList<>(10);
        workExpEntry.forEach(workExpDy -> {
            Date startDate = workExpDy.getDate("startdate");
            if (startDate != null) {
                workExpWordList.add(HRDateTimeUtils.format(startDate, "yyyy.MM"));
            }
        });
        return workExpWordList;
    }

    /**
     * 通过干部档案id查询工作经历
     *
     * @param cadreFileId 干部档案id
     * @return 工作经历
     */
    public static List<DynamicObject> getWorkExpByAppEdiForm(long cadreFileId) {
        // Unlike the family query, this one does not filter on resource, only on cadre file and
        // datavertype.
        List<DynamicObject> workExpList = new ArrayList<>(10);
        if (cadreFileId == 0L) {
            return workExpList;
        }
        QFilter cadreFileFilter = new QFilter("cadrefileid", "=", cadreFileId);
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiFormDy = APPEDI_FORM_HELPER.queryOne("id," +
                        "conentryentity,conentryentity.contype,conentryentity.constartdate," +
                        "conentryentity.conenddate,conentryentity.concontent,",
                new QFilter[]{cadreFileFilter, dataVerTypeFilter});
        if (appEdiFormDy == null) {
            return workExpList;
        }
        DynamicObjectCollection contentEntry = appEdiFormDy.getDynamicObjectCollection("conentryentity");
        if (contentEntry == null || contentEntry.size() == 0) {
            return workExpList;
        }
        // Keeps content rows of type 1 or 2 that have a start date, so callers can format
        // constartdate without a null check.
        for (DynamicObject content : contentEntry) {
            String conType = content.getString("contype");
            if ((HRStringUtils.equals("1", conType) || HRStringUtils.equals("2", conType))
                    && content.getDate("constartdate") != null) {
                workExpList.add(content);
            }
        }
        return workExpList;
    }

    /**
     * 对比前端数据与存储的数据
     *
     * @param dataEntity
     * @param result
     */
    private static void compareEducationResult(DynamicObject dataEntity, Map<String, Boolean> result, DynamicObjectCollection educationEntry) {
        // 教育经历
        // 获取干部档案中对应的数据
        Long personId = dataEntity.getLong("person.id");
        // Stored education records are maps keyed by field name, looked up by the person id rather
        // than by the cadre file id.
        List<Map<String, Object>> educationalInfo = CadreFieldExternalService.getEducationalInfo(personId);
        // 获取干部信息中的数据
        DynamicObjectCollection eduEntry = educationEntry;
        if (educationalInfo == null || educationalInfo.size() == 0) {
            result.put("eduexpentry", false);
        } else {
            if (eduEntry == null || eduEntry.size() == 0) {
                // 如果干部信息中未填写，干部档案中填写了，修改标志
                result.put("eduexpentry", true);
            } else {
                // Each edited row becomes admission month followed by graduation month with no
                // separator. For example, September 2008 to July 2012 gives 2008.092012.07, and a
                // row with no graduation date gives only 2008.09.
                List<String> eduEntryKeyList = getEducationWordList(eduEntry);
                for (Map<String, Object> educationMap : educationalInfo) {
                    Date admissionDate = (Date) educationMap.get("admissiondate");
                    if (admissionDate == null) {
                        continue;
                    }
                    // Builds the stored key the same way as getEducationWordList, so the two must
                    // stay in step or every record will look missing.
                    String educationWord = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                    Date graduationDate = (Date) educationMap.get("gradutiondate");
                    if (graduationDate != null) {
                        educationWord += HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                    }
                    if (!eduEntryKeyList.contains(educationWord)) {
                        // 干部信息中未填写，干部档案中填写了，修改标志
                        result.put("eduexpentry", true);
                        return;
                    }
                }
                result.put("eduexpentry", false);
            }

        }
    }

    /**
     * 获取教育经历的关键词集合
     *
     * @param eduEntry 教育经历
     * @return 教育经历关键词集合
     */
    public static List<String> getEducationWordList(DynamicObjectCollection eduEntry) {
        // Rows without an admission date produce no key. A null or empty collection gives an empty
        // list.
        List<String> educationWordList = new ArrayList<>(10);
        if (eduEntry != null && eduEntry.size() != 0) {
            eduEntry.forEach(educationDy -> {
                Date startDate = educationDy.getDate("admissiondate");
                if (startDate != null) {
                    String startDateStr = HRDateTimeUtils.format(startDate, "yyyy.MM");
                    Date endDate = educationDy.getDate("gradutiondate");
                    if (endDate == null) {
                        educationWordList.add(startDateStr);
                    } else {
                        educationWordList.add(startDateStr + HRDateTimeUtils.format(endDate, "yyyy.MM"));
                    }
                }
            });
        }
        return educationWordList;
    }


    /**
     * 进行前端编辑界面集合数据与存库的数据对比，返回补充了缺少记录的集合
     *
     * @param educationEntry
     * @param personId
     * @param educationWordList
     * @return
     */
    public static List<Experience> getEducationInfo(List<Experience> educationEntry, Long personId, List<String> educationWordList) {
        // Callers pass in educationWordList, which is expected to come from getEducationWordList
        // on the same edited data. The keys built below are checked against it.
        List<Map<String, Object>> educationalInfo = CadreFieldExternalService.getEducationalInfo(personId);
        List<Experience> educationResult;
        // With no edited entries, every stored record is converted, and getEducationList skips any
        // without an admission date.
        if (educationEntry == null || educationEntry.size() == 0) {
            educationResult = getEducationList(educationalInfo);
        } else {
            List<Map<String, Object>> addEducationalInfo = new ArrayList<>(10);
            for (Map<String, Object> educationMap : educationalInfo) {
                Date admissionDate = (Date) educationMap.get("admissiondate");
                if (admissionDate == null) {
                    continue;
                }
                String educationWord = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                Date graduationDate = (Date) educationMap.get("gradutiondate");
                if (graduationDate != null) {
                    educationWord += HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                }
                // Collects the stored records whose admission plus graduation key is absent from
                // the edited keys.
                if (!educationWordList.contains(educationWord)) {
                    addEducationalInfo.add(educationMap);
                }
            }
            // The missing records are appended to the caller's own list object, so the list passed
            // in is modified.
            educationResult = educationEntry;
            if (addEducationalInfo.size() > 0) {
                educationResult.addAll(getEducationList(addEducationalInfo));
                // The merged list is re-sorted by start date and returned as a new list. When
                // nothing was added, the caller's list comes back in its original order.
                educationResult = educationResult.stream()
                        .sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
            }
        }
        return educationResult;
    }



    /**
     * 获取教育经历的后台接收参数
     *
     * @param educationEntry 教育经历集合
     * @return 教育经历集合
     */
    public static List<Experience> getEducationEntryExperience(DynamicObjectCollection educationEntry) {
        // Converts edited education rows into Experience objects. Rows without an admission date
        // are skipped.
        List<Experience> eduExpList = new ArrayList<>(10);

        if (educationEntry == null || educationEntry.size() == 0) {
            return eduExpList;
        }
        for (DynamicObject entry : educationEntry) {
            Date admissionDate = entry.getDate("admissiondate");
            if (admissionDate == null) {
                continue;
            }
            String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
            Date graduationDate = entry.getDate("gradutiondate");
            // Seven spaces match the width of a yyyy.MM value. A month of 2999.12 is shown the
            // same way as no graduation date.
            String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            if (HRStringUtils.equals(endDate, "2999.12")) {
                endDate = "       ";
            }
            String resumeVal = entry.getString("collegedeptmajor");
            Experience experience = new Experience(startDate,endDate,resumeVal, "1030");
            experience.setGraduation(entry.getString("gradution"));
            experience.setCertifier(entry.getString("ecertifier"));
            experience.setDataSource(entry.getString("edudatasource"));
            experience.setBoId("1");
            // Up-to-now comes from the entry's ehitherto flag, written as 1 or 0. In
            // getEducationList it is derived from the end date instead.
            experience.setUpToNow(entry.getBoolean("ehitherto") ? "1" : "0");
            eduExpList.add(experience);
        }
        return eduExpList;
    }

    /**
     * Builds Experience objects from stored education maps, using school, department, major and
     * second major as the resume text. The result is sorted by start date.
     */
    private static List<Experience> getEducationList(List<Map<String, Object>> eduInfoList) {
        List<Experience> eduExpList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduExpList;
        }
        for (Map<String, Object> resultMap : eduInfoList) {
            String graduateSchool = CadreFieldService.getValue(resultMap, "graduateschool");
            String schoolRecord = CadreFieldService.getValue(resultMap, "schoolrecord");
            String collegeDepartment = CadreFieldService.getValue(resultMap, "collegedepartment");
            String major = CadreFieldService.getValue(resultMap, "major");
            String secondMajor = CadreFieldService.getValue(resultMap, "secondmajor");
            // A missing school id becomes 0, and any other value is parsed from its string form.
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L : Long.parseLong(resultMap.get("graduateschool_id").toString());
            String resumeSchool = graduateSchool;
            // For this one fixed school id, the resume uses the schoolrecord text instead of the
            // school name.
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }
            Date admissionDate = (Date) resultMap.get("admissiondate");
            if (admissionDate == null) {
                continue;
            }
            String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
            Date graduationDate = (Date) resultMap.get("gradutiondate");
            String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            if (HRStringUtils.equals(endDate, "2999.12")) {
                endDate = "       ";
            }
            // A non-blank second major is joined with an enumeration comma. For example, Math and
            // Physics give Math、Physics.
            if (!HRStringUtils.isBlank(secondMajor)) {
                secondMajor = '、' + secondMajor;
            }
            // The parts are joined with no separator, for example school plus department plus
            // major plus the optional second major.
            String resumeVal = resumeSchool + collegeDepartment + major + secondMajor;
            Experience experience = new Experience(startDate,endDate,resumeVal, "1030");
            experience.setDataSource("1");
            // A blank end date, meaning none or 2999.12, marks the record as up to now (1).
            // Otherwise it is 0.
            experience.setUpToNow(!HRStringUtils.isBlank(endDate) ? "0" : "1");
            eduExpList.add(experience);
        }
        // Sorting here means records built from stored data are ordered by start date even when
        // added to an empty list.
        eduExpList = eduExpList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
        return  eduExpList;
    }
}
