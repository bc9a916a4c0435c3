/*
 * Reads one person's HR data from fifteen entities and turns each row into a map keyed the way the
 * appointment-form callers expect, or returns the raw rows. Almost every query goes through
 * byPerson, which pairs the person filter with the current-version filter. Family members use the
 * current-version-effect filter list instead, and appointment and removal records add a
 * data-status filter. Fields that may hold either a reference or plain text pass through name and
 * refId. Posting rows and appointment rows share postingRow, so both lists carry the same keys. No
 * state is kept apart from the final helpers, and every call queries again.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 任免审批表读取的人员数据：人员、证件、职称、籍贯与政治面貌、教育、任职、任免、前职、奖惩、考核和家庭成员，
 * 读人员信息（hrpi）和干部档案的当前版本。名称类字段是基础资料时取其名称，也可以直接是文本。
 * 任职和任免记录的日期以 Timestamp 返回（转成文本为 "yyyy-MM-dd HH:mm:ss.S"）。
 */
public final class AppointExternalService {

    /**
     * Each helper is built once when the class loads, bound to one entity number, and shared by
     * all calls.
     */
    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper PERNONTSPROP_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    private static final HRBaseServiceHelper CAFILENONTSPROP_HELPER = new HRBaseServiceHelper("soecs_cafilenontsprop");
    private static final HRBaseServiceHelper PERCRE_HELPER = new HRBaseServiceHelper("hrpi_percre");
    private static final HRBaseServiceHelper PERPROTITLE_HELPER = new HRBaseServiceHelper("hrpi_perprotitle");
    private static final HRBaseServiceHelper PERREGION_HELPER = new HRBaseServiceHelper("hrpi_perregion");
    private static final HRBaseServiceHelper PERPOLSTATUS_HELPER = new HRBaseServiceHelper("hrpi_perpolstatus");
    private static final HRBaseServiceHelper PEREDUEXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    private static final HRBaseServiceHelper PERRPRECORD_HELPER = new HRBaseServiceHelper("hrpi_perrprecord");
    private static final HRBaseServiceHelper PERFRESULT_HELPER = new HRBaseServiceHelper("hrpi_perfresult");
    private static final HRBaseServiceHelper FAMILYMEMB_HELPER = new HRBaseServiceHelper("hrpi_familymemb");
    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper APPREMREL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private static final HRBaseServiceHelper PREWORKEXP_HELPER = new HRBaseServiceHelper("hrpi_preworkexp");
    private static final HRBaseServiceHelper CADREFILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    private AppointExternalService() {
    }

    /**
     * 人员基本信息：name、number、personindexid 取自人员，gender、birthday、folk、beginservicedate、
     * healthstatus 取自人员非时序信息。人员不存在时返回 null。
     */
    public static Map<String, Object> getPersonInfo(Long personId) {
        // The query filters on the primary key, so at most one person matches. personindexid is
        // stored as the raw value, with no conversion.
        DynamicObject person = PERSON_HELPER.queryOne("id,name,number,personindexid",
                new QFilter[]{new QFilter("id", "=", personId)});
        if (person == null) {
            return null;
        }
        // The person's own fields always go in. The five property keys are added only when a
        // current property row exists, so for a person without one those keys are missing, not
        // mapped to null.
        Map<String, Object> info = new HashMap<>(16);
        info.put("name", person.getString("name"));
        info.put("number", person.getString("number"));
        info.put("personindexid", person.get("personindexid"));
        // byPerson limits this to the current version, so only the current property row is read.
        DynamicObject prop = PERNONTSPROP_HELPER.queryOne("gender,birthday,folk,beginservicedate,healthstatus",
                byPerson(personId));
        if (prop != null) {
            info.put("gender", name(prop, "gender"));
            info.put("birthday", prop.getDate("birthday"));
            info.put("folk", name(prop, "folk"));
            info.put("beginservicedate", prop.getDate("beginservicedate"));
            info.put("healthstatus", name(prop, "healthstatus"));
        }
        return info;
    }

    /**
     * 干部档案概况（birthday、speciality），无则 null。
     */
    public static DynamicObject getCafile(Long personId) {
        // The raw row is returned, not a map, so callers read birthday and speciality with their
        // own typed getters.
        return CAFILENONTSPROP_HELPER.queryOne("person,birthday,speciality", byPerson(personId));
    }

    /**
     * Gives one map per current credential row, holding the credential type's id and the number as
     * text. A person with no credentials gets an empty list.
     */
    public static List<Map<String, Object>> getPerCre(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        for (DynamicObject row : PERCRE_HELPER.query("credentialstype,number", byPerson(personId))) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("credentialstype_id", row.get("credentialstype.id"));
            map.put("number", row.getString("number"));
            list.add(map);
        }
        return list;
    }

    /**
     * Gives one map per current professional title. The title is the reference's name or the
     * stored text, and ishigh stays a Boolean.
     */
    public static List<Map<String, Object>> getPerProTitle(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        for (DynamicObject row : PERPROTITLE_HELPER.query("professional,ishigh", byPerson(personId))) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("professional", name(row, "professional"));
            map.put("ishigh", row.getBoolean("ishigh"));
            list.add(map);
        }
        return list;
    }

    /**
     * 一行：籍贯、出生地，和政治面貌（party、party_id）及入党时间。两者都没有时为空列表。
     */
    public static List<Map<String, Object>> getPerRegionList(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(1);
        // Both lookups run before the emptiness check, so the single row merges two independent
        // records. If only one of them exists, the other's keys are missing from the map.
        DynamicObject region = PERREGION_HELPER.queryOne("nativeplace,birthplace", byPerson(personId));
        DynamicObject polStatus = PERPOLSTATUS_HELPER.queryOne("politicalstatus,joinpartydate", byPerson(personId));
        if (region == null && polStatus == null) {
            return list;
        }
        Map<String, Object> map = new HashMap<>(8);
        if (region != null) {
            map.put("nativeplace", name(region, "nativeplace"));
            map.put("birthplace", name(region, "birthplace"));
        }
        if (polStatus != null) {
            map.put("party", name(polStatus, "politicalstatus"));
            // party_id reads the dotted id path directly instead of going through refId.
            map.put("party_id", polStatus.get("politicalstatus.id"));
            map.put("joinpartydate", polStatus.getDate("joinpartydate"));
        }
        list.add(map);
        return list;
    }

    /**
     * 教育经历。edunature_id 为 Long；ishighestdegree、iscadrehighestdegree 为 "1" 或 "0"。
     */
    public static List<Map<String, Object>> getEducationalInfo(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        for (DynamicObject row : PEREDUEXP_HELPER.query("graduateschool,schoolrecord,collegedepartment,major,secondmajor,"
                + "education,degree,edunature,ishighestdegree,iscadrehighestdegree,admissiondate,gradutiondate", byPerson(personId))) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("graduateschool", name(row, "graduateschool"));
            // refId gives a null id when the school was entered as text, while its text still
            // appears under graduateschool. education_id, by contrast, reads education.id
            // directly.
            map.put("graduateschool_id", refId(row, "graduateschool"));
            map.put("schoolrecord", row.getString("schoolrecord"));
            map.put("collegedepartment", row.getString("collegedepartment"));
            map.put("major", name(row, "major"));
            map.put("secondmajor", name(row, "secondmajor"));
            map.put("education", name(row, "education"));
            map.put("education_id", row.get("education.id"));
            map.put("degree", name(row, "degree"));
            map.put("edunature", name(row, "edunature"));
            map.put("edunature_id", refId(row, "edunature"));
            // These flags become the strings "1" and "0" here, whereas ishigh in getPerProTitle
            // stays a Boolean.
            map.put("ishighestdegree", row.getBoolean("ishighestdegree") ? "1" : "0");
            map.put("iscadrehighestdegree", row.getBoolean("iscadrehighestdegree") ? "1" : "0");
            map.put("admissiondate", row.getDate("admissiondate"));
            map.put("gradutiondate", row.getDate("gradutiondate"));
            list.add(map);
        }
        return list;
    }

    /**
     * 奖惩记录，没有时为空列表。
     */
    public static List<Map<String, Object>> getPerRecord(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        for (DynamicObject row : PERRPRECORD_HELPER.query("rewarddate,type,content,unit", byPerson(personId))) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("rewarddate", row.getDate("rewarddate"));
            map.put("type", name(row, "type"));
            map.put("content", row.getString("content"));
            map.put("unit", name(row, "unit"));
            list.add(map);
        }
        return list;
    }

    /**
     * 员工的绩效结果（rangetype、check_startdate、score、level）。
     */
    public static DynamicObject[] getPerformance(Long employeeId) {
        // Filters by employee, not person, plus the current-version filter, and returns the rows
        // unchanged.
        return PERFRESULT_HELPER.query("rangetype,check_startdate,score,level",
                new QFilter[]{new QFilter("employee", "=", employeeId), FilterUtils.CUR_VER_FILTER});
    }

    public static List<Map<String, Object>> getFamilyMember(Long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        // The person filter is appended to the list this call returns, so it joins the
        // current-version-effect conditions instead of the plain current-version filter that
        // byPerson uses.
        List<QFilter> filters = FilterUtils.getCurVerEffectFilter();
        filters.add(new QFilter("person", "=", personId));
        for (DynamicObject row : FAMILYMEMB_HELPER.query("familymembship,name,workunit,job,politicalstatus,birthday",
                filters.toArray(new QFilter[0]))) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("familymembship", name(row, "familymembship"));
            map.put("name", row.getString("name"));
            map.put("workunit", row.getString("workunit"));
            map.put("job", row.getString("job"));
            map.put("politicalstatus", name(row, "politicalstatus"));
            map.put("birthday", row.getDate("birthday"));
            list.add(map);
        }
        return list;
    }

    /**
     * 任职记录，任职类型在 "postype.id" 下。
     */
    public static List<Map<String, Object>> getEmpPosOrgInfo(long personId) {
        // The rows are the same as listEmpPosOrgRel's. Only the key that carries the position type
        // id differs.
        return empPosOrgRels(personId, "postype.id");
    }

    /**
     * 任职记录，任职类型在 "postype_id" 下。
     */
    public static List<Map<String, Object>> listEmpPosOrgRel(long personId) {
        // Same rows as getEmpPosOrgInfo, with the position type id stored under postype_id.
        return empPosOrgRels(personId, "postype_id");
    }

    /**
     * 任免记录：与任职记录同样的键，另有对应任职记录 empposrel_id 和是否主要任免 isprimappoint（Boolean）。
     */
    public static List<Map<String, Object>> getAppointRemoveRelDyn(long personId) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        // Records must be current-version and have data status "0" or "1". Posting records use
        // only byPerson.
        QFilter[] filters = {new QFilter("person", "=", personId), FilterUtils.CUR_VER_FILTER,
                new QFilter("datastatus", "in", new String[]{"0", "1"})};
        for (DynamicObject row : APPREMREL_HELPER.query("company,adminorgvid,positionvid,jobvid,stdpositionvid,apositiontype,"
                + "postype,empposrel,isprimappoint,startdate,enddate", filters)) {
            // The "vid" suffix makes postingRow read adminorgvid, positionvid, jobvid and
            // stdpositionvid. company is read without a suffix, which matches the select list.
            Map<String, Object> map = postingRow(row, "vid", "postype.id");
            map.put("empposrel_id", row.get("empposrel.id"));
            map.put("isprimappoint", row.getBoolean("isprimappoint"));
            // id is this record's own primary key. empposrel_id points to the related posting
            // record.
            map.put("id", row.getPkValue());
            list.add(map);
        }
        return list;
    }

    /**
     * 前职工作经历（startdate、enddate、unitname、department、position）。
     */
    public static DynamicObject[] listPreWorkExp(long personId) {
        // Returns the current-version rows unchanged, selecting only the five listed fields.
        return PREWORKEXP_HELPER.query("startdate,enddate,unitname,department,position", byPerson(personId));
    }

    /**
     * 该人员（按人员索引 id）和员工是否有生效的干部档案。
     */
    public static boolean isHaveCadreFile(long personIndexId, Long employeeId) {
        // All four conditions must match the same row. isExists returns true when at least one row
        // does.
        return CADREFILE_HELPER.isExists(new QFilter[]{new QFilter("person.personindexid", "=", personIndexId),
                new QFilter("employee", "=", employeeId), new QFilter("businessstatus", "=", "1"), FilterUtils.CUR_VER_FILTER});
    }

    private static List<Map<String, Object>> empPosOrgRels(long personId, String posTypeKey) {
        List<Map<String, Object>> list = new ArrayList<>(4);
        for (DynamicObject row : EMPPOSORGREL_HELPER.query("company,adminorg,position,job,stdposition,apositiontype,postype,"
                + "isprimary,startdate,enddate", byPerson(personId))) {
            // An empty suffix is passed because the posting entity names its fields adminorg,
            // position, job and stdposition without "vid".
            Map<String, Object> map = postingRow(row, "", posTypeKey);
            // isprimary is the string "1" or "0" here, while isprimappoint in appointment rows
            // stays a Boolean.
            map.put("isprimary", row.getBoolean("isprimary") ? "1" : "0");
            map.put("id", row.getPkValue());
            list.add(map);
        }
        return list;
    }

    /**
     * 任职和任免记录共同的键：日期、公司、组织、岗位、职位、标准岗位（任免记录读其 vid 字段）和任职类型（键为 posTypeKey）。
     */
    private static Map<String, Object> postingRow(DynamicObject row, String vidSuffix, String posTypeKey) {
        Map<String, Object> map = new HashMap<>(16);
        // A null date stays null, so open-ended postings have a null enddate.
        map.put("startdate", timestamp(row.getDate("startdate")));
        map.put("enddate", timestamp(row.getDate("enddate")));
        map.put("company", name(row, "company"));
        map.put("adminorg", name(row, "adminorg" + vidSuffix));
        map.put("position", name(row, "position" + vidSuffix));
        map.put("job", name(row, "job" + vidSuffix));
        map.put("stdposition", name(row, "stdposition" + vidSuffix));
        map.put("apositiontype", row.getString("apositiontype"));
        // posTypeKey chooses only the key. The value is always read from postype.id.
        map.put(posTypeKey, row.get("postype.id"));
        return map;
    }

    private static QFilter[] byPerson(Long personId) {
        // Builds a fresh two-filter array on each call, so callers can change it without affecting
        // others.
        return new QFilter[]{new QFilter("person", "=", personId), FilterUtils.CUR_VER_FILTER};
    }

    /**
     * 基础资料取名称，文本原样，空为 null。
     */
    private static String name(DynamicObject row, String field) {
        // A reference gives its name property. Any other non-null value gives String.valueOf; for
        // example, a Long 5 gives "5".
        Object value = row.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 基础资料的 id，文本或空为 null。
     */
    private static Long refId(DynamicObject row, String field) {
        // The dotted id is read only when the field holds a reference object, so text or empty
        // fields give null and never an id.
        return row.get(field) instanceof DynamicObject ? row.getLong(field + ".id") : null;
    }

    private static Timestamp timestamp(Date date) {
        // Copies the millisecond value so callers always get a Timestamp, even when the row
        // returns a plain Date.
        return date == null ? null : new Timestamp(date.getTime());
    }
}
