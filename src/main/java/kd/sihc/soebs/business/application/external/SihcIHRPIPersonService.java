/*
 * Queries and saves HR person, employee, cadre and appointment-removal records. It uses two
 * routes: local queries through one HRBaseServiceHelper per entity, and remote calls to hrpi
 * services whose untyped replies are cast to the expected types. The shared field-name constants
 * and getCommonFilter supply the current-version and status conditions that most local queries
 * add. The save paths wrap records as mustAllSuccess plus a data list holding one map under
 * hisDyns, then pass that map to saveBatch. Person ids are mapped to person index ids either from
 * a loaded property or by a query through convertPersonId.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;

public class SihcIHRPIPersonService {
    private static final Log log = LogFactory.getLog(SihcIHRPIPersonService.class);
    /**
     * One helper per entity number, built once and shared by every instance and by the static
     * methods below.
     */
    private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");
    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private static final HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper HRPI_PERSON_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper HRPI_EMPJOBREL = new HRBaseServiceHelper("hrpi_empjobrel");
    private static final HRBaseServiceHelper HSPM_ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");
    private static final HRBaseServiceHelper DEPEMP_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_depemp");
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Field names that recur in the filters here, including the three conditions of
     * getCommonFilter.
     */
    private static String ISCURRENTVERSION = "iscurrentversion";
    private static String DATASTATUS = "datastatus";
    private static String BUSINESSSTATUS = "businessstatus";
    /**
     * The only laborrelstatus.labrelstatusprd ids accepted by getEmployeesForAddOuterByEmpNum.
     */
    private static final List<Long> LABRELSTATUSPRD_ONDUTY_IDS = Lists.newArrayList(1010L, 1020L, 1030L);

    /**
     * Keys of the input are person numbers and values are names. The two in-filters are matched
     * separately, so a person whose name and number each appear in the input under different
     * entries is also returned.
     */
    public Map<String, DynamicObject> listPersonByNameAndNumber(Map<String, String> personNameList) {
        log.info("listPersonByNameAndNumber params personNameList: {}", personNameList);
        QFilter nameFilter = new QFilter("name", "in", personNameList.values());
        QFilter numberFilter = new QFilter("number", "in", personNameList.keySet());
        HRBaseServiceHelper personHelper = HRBaseServiceHelper.create("hrpi_person");
        DynamicObject[] personObjs = personHelper.query("id,name,number,personindexid", new QFilter[]{nameFilter, numberFilter, FilterUtils.CUR_VER_FILTER});
        // Result key is name followed by number, so name A with number 001 is stored under A001.
        // When two rows share a key, the first one is kept.
        return Arrays.stream(personObjs).collect(Collectors.toMap(obj -> obj.getString("name") + obj.getString("number"),
                Function.identity(), (k1, k2) -> k1));
    }

    /**
     * postType and the id list go to the remote service unchanged, and its reply list is cast
     * without a check.
     */
    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds){
        log.info("listPersonByNameAndNumber params postType: {}, personIds: {}", postType, personIds);
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{postType, personIds});
    }

    public List<Map<String, Object>> listEmpposorgrels(List<Long> personIds){
        // Defaults postType to "1".
        return listEmpposorgrels("1",  personIds);
    }

    public List<Map<String, Object>> getListEmpposorgrels(Long personId){
        // Dispatches through the hrmp app with a single person id, unlike the list-based overloads
        // above.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{personId});
    }

    /**
     * Returns null when the person has no relations or no relation with isprimary "1", and returns
     * the single primary relation directly. When there are several, the one with the latest
     * startdate is returned.
     */
    public Map<String, Object> getPrimaryEmpposorgrel(Long personId){
        List<Map<String, Object>> allEmpposorgrels = getListEmpposorgrels(personId);
        if (CollectionUtils.isEmpty(allEmpposorgrels))
            return null;
        List<Map<String, Object>> primaryEmpposorgrel = allEmpposorgrels.stream().filter(empposorgrel -> empposorgrel.get("isprimary").equals("1")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(primaryEmpposorgrel))
            return null;
        if (primaryEmpposorgrel.size() == 1)
            return primaryEmpposorgrel.get(0);
        Optional<Map<String, Object>> latestRecord = primaryEmpposorgrel.stream()
                .max(Comparator.comparing(map -> {
                    if (map.get("startdate") == null) {
                        // A missing startdate compares as the epoch, so any dated record wins over
                        // it. On equal dates, max keeps the earlier record in list order.
                        return new Date(0L);
                    } else {
                        return (Date) map.get("startdate");
                    }
                }));
        return latestRecord.orElse(null);
    }

    /**
     * Combines the current-version effective filters from FilterUtils with the employee id and a
     * primary position relation, and returns the single row that queryOne yields.
     */
    public DynamicObject getPrimaryErmanFileWithOutEnable(long employeeId) {
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        employeeIdFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        curVerEffectFilter.add(employeeIdFilter);
        return HSPM_ERMANFILE.queryOne("id, employee, filetype, businessstatus", curVerEffectFilter.toArray(new QFilter[]{}));
    }

    public Map<String, Object> saveBatch(Map<String, Object> personBatchData) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService", "saveBatch", new Object[]{personBatchData});
    }

    /**
     * Loads full objects for every current-version cadre row of the person, with no status or
     * end-date condition.
     */
    public DynamicObject[] getEmpCadre(Long personId) {
        //人员id
        QFilter idFilter = new QFilter("person", "=", personId);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        QFilter[] filters = {idFilter, currentFilter};

        // 获取已经保存了的任免记录
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Narrows to rows whose businessstatus is "1" and whose enddate equals the fixed date parsed
     * below.
     */
    public DynamicObject[] getEmpCadreWithPersonIds(List<Long> personIds) {
        //人员id
        QFilter idFilter = new QFilter("person", "in", personIds);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        //有效
        QFilter businessstatusFilter = new QFilter(BUSINESSSTATUS, "=", "1");
        //截止日期
        Date endDate = DateUtils.parseDate("2999-12-31");
        // getNotValidEmpCadreWithEmployeeId uses the same date with "!=", so the two methods split
        // rows on this one value.
        QFilter endDateFilter = new QFilter("enddate", "=", endDate);
        QFilter[] filters = {idFilter, currentFilter, businessstatusFilter, endDateFilter};

        // 获取已经保存了的任免记录
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * More than one current-version person can share an index id, so an array is returned.
     */
    public DynamicObject[] getPersonsWithPid(Long pId) {
        //人员id
        QFilter idFilter = new QFilter("personindexid", "=", pId);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        QFilter[] filters = {idFilter, currentFilter};

        return HRPI_PERSON_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public DynamicObject[] getPersonsWithPids(List<Long> pIds) {
        //人员id
        QFilter idFilter = new QFilter("personindexid", "in", pIds);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        QFilter[] filters = {idFilter, currentFilter};

        // Uses query with three fields instead of loading full objects.
        return HRPI_PERSON_SERVICE_HELPER.query("id,name,number", filters);
    }

    /**
     * Same as getEmpCadre, but keyed by employee instead of person.
     */
    public DynamicObject[] getEmpCadreWithEmployeeId(Long employeeId) {
        //雇员id
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        QFilter[] filters = {idFilter, currentFilter};

        // 获取已经保存了的任免记录
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Returns only current, businessstatus "1" rows whose enddate differs from the fixed date.
     */
    public DynamicObject[] getNotValidEmpCadreWithEmployeeId(Long employeeId) {
        //雇员id
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        //有效
        QFilter businessstatusFilter = new QFilter(BUSINESSSTATUS, "=", "1");
        //截止日期
        Date endDate = DateUtils.parseDate("2999-12-31");
        QFilter endDateFilter = new QFilter("enddate", "!=", endDate);
        QFilter[] filters = {idFilter, currentFilter, businessstatusFilter, endDateFilter};

        // 获取已经保存了的任免记录
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public DynamicObject[] getAppointRemoveRels(List<Long> empposrelIds) {
        QFilter empposrelIdFilter = new QFilter("empposrel.id", "in", empposrelIds);
        //当前版本
        QFilter currentFilter = new QFilter(ISCURRENTVERSION, "=", "1");
        //有效
        QFilter datastatusFilter = new QFilter(DATASTATUS, "in", new String[]{"0", "1"});
        QFilter businessstatusFilter = new QFilter(BUSINESSSTATUS, "=", "1");
        QFilter[] filters = {empposrelIdFilter, currentFilter, datastatusFilter, businessstatusFilter};
        // 获取已经保存了的任免记录
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public DynamicObject getAppointRemoveRelDynWithId(Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(new QFilter[]{idFilter});
    }

    public DynamicObject getCadrecategory(Long cadrecategoryId) {
        QFilter cadrecategoryIdFilter = new QFilter("id", "=", cadrecategoryId);
        return CADRECATEGORY_SERVICE_HELPER.loadDynamicObject(cadrecategoryIdFilter);
    }

    /**
     * Wraps one record in the payload shape that saveBatch expects, with mustAllSuccess false. The
     * remote save is skipped when HRObjectUtils reports the record empty, even though the payload
     * is already built.
     */
    public void beginPersonGenericSaveBatch(DynamicObject newDyn) {
        Map<String, Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess", false);
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        dynamicObjects.add(newDyn);

        List dataList = new ArrayList(10);
        Map hisDyns = new HashMap();
        hisDyns.put("hisDyns", dynamicObjects);
        dataList.add(hisDyns);
        personBatchData.put("data", dataList);
        if (!HRObjectUtils.isEmpty(newDyn)) {
            Map<String, Object> objectMap = saveBatch(personBatchData);
            log.info("beginPersonGenericSaveBatch objectMap:{}", objectMap);
        }
    }

    /**
     * Same payload as the single-record overload, plus eventId. The remote call is skipped when
     * the collection is empty.
     */
    public void beginPersonGenericSaveBatch(DynamicObjectCollection hisDyns, Long eventId) {
        Map<String, Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess", false);
        personBatchData.put("eventId", eventId);

        List dataList = new ArrayList(10);
        Map hisDynMap = new HashMap();
        hisDynMap.put("hisDyns", hisDyns);
        dataList.add(hisDynMap);

        personBatchData.put("data", dataList);

        if (!hisDyns.isEmpty()) {
            Map<String, Object> objectMap = saveBatch(personBatchData);
            log.info("SihcIHRPIPersonService beginPersonGenericSaveBatch objectMap:{}", objectMap);
        }
    }

    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {

        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployees",
                new Object[]{employeeIds});
    }

    /**
     * Rows are grouped by id and the first row's personindexid is kept, so each id maps to one
     * index id. Ids with no row are absent from the map. The two log lines bracket the query with
     * timestamps.
     */
    public static Map<Long, Long> convertPersonId(final List<Long> personIds){
        log.info("convertPersonId start:{}", System.currentTimeMillis());
        QFilter qFilter = new QFilter("id", "in", personIds);

        DynamicObject[] hrpiPeople = HRPI_PERSON_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        Map<Long, Long> personIndexIds = Arrays.stream(hrpiPeople).collect(Collectors.groupingBy(dyn -> dyn.getLong("id"),
                Collectors.collectingAndThen(
                        Collectors.toList(),
                        value -> value.get(0).getLong("personindexid"))
        ));
        log.info("convertPersonId after:{}", System.currentTimeMillis());
        return personIndexIds;
    }

    /**
     * Filters by employee plus getCommonFilter, and returns the one row that queryOne yields for
     * the requested fields.
     */
    public static DynamicObject  getEmpJobRelByEmployee(Long employeeId, String fields){
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        qFilter.and(getCommonFilter());
        return HRPI_EMPJOBREL.queryOne(fields, qFilter);
    }

    public static DynamicObject[] getEmpjobrelByEmployeeIds(final List<Object> employeeIdList, String fields) {
        QFilter qFilter = new QFilter("employee", "in", employeeIdList);
        qFilter.and(getCommonFilter());
        return HRPI_EMPJOBREL.query(fields, qFilter.toArray());
    }

    /**
     * Built fresh on each call, so callers can and() it into their own filters without sharing
     * state.
     */
    public static QFilter getCommonFilter(){
        QFilter filter = new QFilter(ISCURRENTVERSION, "=", "1");
        filter.and(new QFilter(DATASTATUS, "=", "1"));
        filter.and(new QFilter(BUSINESSSTATUS, "=", "1"));
        return filter;
    }

    public Map<String, Object> getEmployee(Long employeeId){
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIEmployeeService", "getEmployee", new Object[]{employeeId});
    }

    /**
     * Maps each depemp id to its employee id. An empty input or an empty query result returns an
     * empty mutable map.
     */
    public Map<Long, Long> getEmployeeIdsByDepempIds(List<Long> depempIds){
        Map<Long, Long> depempEmployeeIds = new HashMap<>(16);
        if(CollectionUtils.isEmpty(depempIds)) {
            return depempEmployeeIds;
        }
        QFilter depempIdFilter = new QFilter("id", "in", depempIds);

        DynamicObject[] depempQuerys = DEPEMP_SERVICE_HELPER.query("id,employee", new QFilter[]{depempIdFilter});
        if (ArrayUtils.isEmpty(depempQuerys)) {
            return depempEmployeeIds;
        }

        return  Arrays.stream(depempQuerys).collect(Collectors.toMap(query->query.getLong("id"), query->query.getLong("employee.id")));
    }

    /**
     * 1.基于身份证号校验
     * 2.如果填写了手机号，单独基于姓名和手机号校验
     */
    public static boolean checkPersonInfo(String idNumber, String name, String phone) {
        //参照核心人力云那边校验数据
        if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
            // Returns false at once only when all three inputs are empty.
            return false;
        }
        List<Map<String, Object>> list = new ArrayList<>(2);
        Map<String, Object> map = new HashMap<>(16);
        map.put("cardno", idNumber);
        // The card entry is always sent, even when idNumber is empty. The name and phone entry is
        // added only when phone is set.
        map.put("cardtype", 1010L);
        list.add(map);
        if (HRStringUtils.isNotEmpty(phone)) {
            Map<String, Object> tmpMap = new HashMap<>(16);
            tmpMap.put("name", name);
            tmpMap.put("phone", phone);
            list.add(tmpMap);
        }
        // 通过证件类型,证件号码 校验是否唯一,校验是否在人员库存在
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "checkPersonByOpt",
                new Object[]{list, "2"});
        // A reply entry without result counts as true and is skipped. For an entry with result
        // false, the first checkhr element's repeatnumber is looked up as an employee number, and
        // the first one that resolves returns true. Otherwise the method falls through to false.
        if (dataList != null && dataList.size() > 0) {
            for (Map<String, Object> data : dataList) {
                boolean result = (boolean) data.getOrDefault("result", true);
                if (!result) {
                    Object checkhr = data.get("checkhr");
                    if (checkhr instanceof List) {
                        List<Map<String, Object>> checkHrList = (List<Map<String, Object>>) checkhr;
                        Map<String, Object> checkHrMap = checkHrList.get(0);
                        String empNumber = (String) checkHrMap.get("repeatnumber");
                        DynamicObject[] employeesForAddOuterByEmpNum = SihcIHRPIPersonService.getEmployeesForAddOuterByEmpNum(empNumber);
                        if (HRArrayUtils.isNotEmpty(employeesForAddOuterByEmpNum)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when both inputs are empty. Otherwise it sends one map holding only the
     * non-empty keys.
     */
    public List<Map<String, Object>> checkPersonWithIdCardAndPhone(String number, String phone) {
        List<Map<String, Object>> personInfos = new ArrayList<>(1);
        Map<String, Object> personInfoMap = new HashMap<>(2);
        if (HRStringUtils.isEmpty(number) && HRStringUtils.isEmpty(phone)) {
            return null;
        } else {
            if (!HRStringUtils.isEmpty(number)) {
                personInfoMap.put("number", number);
            }
            if (!HRStringUtils.isEmpty(phone)) {
                personInfoMap.put("phone", phone);
            }
        }
        personInfos.add(personInfoMap);
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService","checkPerson",new Object[]{personInfos});
    }

    /**
     * Sends the filter object and field list to the remote service, which queries hrpi_percontact.
     */
    public DynamicObject[] listPercontactInfo(List<Long> personIds){
        QFilter perFilter = new QFilter("person.id", "in", personIds);
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService",
                "listFieldsFilterInfo", new Object[]{"person,phone,peremail,busemail", perFilter, "hrpi_percontact"});
    }

    /**
     * 获取人员id与人员索引id的映射,人员对象无personindexid时按id查询
     */
    public static Map<Long, Long> insertPersonIndexId(List<DynamicObject> persons){
        Map<Long, Long> idMap = new HashMap<>(persons.size());
        if (!persons.isEmpty()) {
            DynamicObject first = persons.get(0);
            if (!first.containsProperty("personindexid")) {
                log.info("DynamicObject person no have personindexid,so query use fid and set !!");
                List<Long> ids = new ArrayList<>(persons.size());
                persons.forEach(person -> ids.add(person.getLong("id")));
                idMap = SihcIHRPIPersonService.convertPersonId(ids);
            }else{
                for (DynamicObject person : persons) {
                    idMap.put(person.getLong("id"), person.getLong("personindexid"));
                }
            }
        }
        return idMap;
    }

    /**
     * Returns null for an empty employee number. Otherwise it requires the common filter and one
     * of the listed labor-relation status ids.
     */
    public static DynamicObject[] getEmployeesForAddOuterByEmpNum(String empNum) {
        if (HRStringUtils.isEmpty(empNum)) {
            return null;
        }
        //雇员号
        QFilter idFilter = new QFilter("empnumber", "=", empNum);
        //劳动关系状态产品化
        QFilter labrelstatusprdFilter = new QFilter("laborrelstatus.labrelstatusprd.id", "in", SihcIHRPIPersonService.LABRELSTATUSPRD_ONDUTY_IDS);
        QFilter[] filters = {idFilter, getCommonFilter(), labrelstatusprdFilter};
        return HRPI_EMPLOYEE_HELPER.query(filters);
    }
}
