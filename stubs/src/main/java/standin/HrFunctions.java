/*
 * Stand-in for the HR apps the module calls: persons and employees (hrpi), data permissions and
 * roles (hrcs), the org structure (haos), workflow and flow tasks (hrcs), the rule engine (brm).
 *
 * Answers that are data are read from the store:
 *   hrpi_person (user: the user bound to the person), hrpi_employee (person, empnumber),
 *   hrpi_empposorgrel (person, postype), hrpi_percontact (person, phone),
 *   hrpi_percre (person, number, credentialstype), haos_adminorghr (parentorg; bsed/bsled),
 *   standin_perm (user, app, entity, permitem, org; a row with a role says the user holds that
 *   role for that org). A grant with no org covers every row; one with an org covers the rows
 *   whose org is that org.
 * Workflow lookups, flow-task actions and the rule engine are those apps' own processing: the call
 * is recorded (as every call is) and answered plainly: no flow nodes, runtime node or scheme; a
 * task action succeeds; each rule request runs with no rule hit.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchRespCodeEnum;

public final class HrFunctions {

    private HrFunctions() {
    }

    static void register(Map<String, Function<Object[], Object>> functions) {
        functions.put("hrcs/IHRCSBizDataPermissionService.getUserListByAdminOrg", HrFunctions::usersByRole);
        functions.put("hrcs/IHRCSDataPermissionService.matchDataRule", HrFunctions::matchDataRule);
        functions.put("hrcs/IHRCSDataPermissionService.getDataRule", HrFunctions::dataRule);
        functions.put("hrpi/IHRPIPersonService.queryPersonInfoByUserIds", HrFunctions::personInfoByUsers);
        functions.put("hrpi/IHRPIPersonService.listEmpposorgrels", HrFunctions::empposorgrels);
        functions.put("hrpi/IHRPIPersonService.checkPersonByOpt", a -> checkPersons(a[0]));
        functions.put("hrpi/IHRPIPersonService.checkPerson", a -> checkPersons(a[0]));
        functions.put("hrpi/IHRPIPersonGenericService.saveBatch", HrFunctions::saveBatch);
        functions.put("hrpi/IHRPIPersonSyncService.listFieldsFilterInfo",
                a -> new HRBaseServiceHelper(String.valueOf(a[2])).query(String.valueOf(a[0]), filters(a[1])));
        functions.put("hrpi/IHRPIEmployeeService.getEmployee", a -> {
            DynamicObject employee = Store.get("hrpi_employee", a[0]);
            return employee == null ? null : asMap(employee);
        });
        functions.put("hrpi/IHRPIEmployeeService.listEmployees",
                a -> maps(rows("hrpi_employee", new QFilter("id", "in", list(a[0])))));
        functions.put("haos/IHAOSBatchAdminOrgInfoQueryService.batchQuerySubOrg", HrFunctions::subOrgs);
        functions.put("brm/IBRMRuleService.batchCallRuleEngineForOriginal", HrFunctions::ruleEngine);
        functions.put("hrcs/IHRCSActivityWfQueryService.queryWFFlowNodes", a -> new ArrayList<>());
        functions.put("hrcs/IHRCSActivityWfQueryService.queryRuntimeActivityNode", a -> new HashMap<>());
        functions.put("hrcs/IHRCSActivityService.getActivitySchemeFromWorkflow", a -> new HashMap<>());
        for (String action : new String[]{"consentTask", "batchConsentTask", "batchTerminateTask", "batchRejectTask"}) {
            functions.put("hrcs/IHRCSActivityService." + action, a -> {
                OperationResult result = new OperationResult();
                result.setSuccess(true);
                return result;
            });
        }
    }

    // ---- hrcs: roles and data permissions

    /** Args: app id, entity, role, admin org. The users holding the role for that org. */
    private static Object usersByRole(Object[] a) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject grant : Store.rows("standin_perm")) {
            if (!blank(grant.get("role")) && QFilter.same(grant.get("role"), a[2]) && appIs(grant.get("app"), a[0])
                    && QFilter.same(grant.get("org"), a[3])
                    && (blank(grant.get("entity")) || QFilter.same(grant.get("entity"), a[1]))
                    && !users.contains(grant.getLong("user"))) {
                users.add(grant.getLong("user"));
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userIds", users);
        return new HrApiResponse<>(SearchRespCodeEnum.SUCCESS.getCode(), null, data);
    }

    /** Args: user, app id, entity, permission item, filters, options. Row id to whether the rule covers it. */
    private static Object matchDataRule(Object[] a) {
        QFilter rule = (QFilter) dataRule(a);
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(String.valueOf(a[2])).query("", filters(a[4]))) {
            result.put(row.getLong("id"), rule == null || rule.test(row));
        }
        return result;
    }

    /** Args: user, app id, entity, permission item (, ...). The user's data rule: null where it covers all rows. */
    private static Object dataRule(Object[] a) {
        List<Object> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.rows("standin_perm")) {
            if (QFilter.same(grant.get("user"), a[0]) && appIs(grant.get("app"), a[1])
                    && QFilter.same(grant.get("entity"), a[2]) && QFilter.same(grant.get("permitem"), a[3])) {
                if (blank(grant.get("org"))) {
                    return null;
                }
                orgs.add(grant.get("org"));
            }
        }
        return new QFilter("org", "in", orgs);
    }

    /** A grant's app matches an app id given as the id or as the app's number. */
    private static boolean appIs(Object grantApp, Object appId) {
        return QFilter.same(grantApp, appId)
                || grantApp != null && QFilter.same(AppMetadataCache.getAppInfo(String.valueOf(grantApp)).getId(), appId);
    }

    // ---- hrpi: persons, employees, postings

    /** Args: user ids. {"data": {user: {"employee": id, "person": id}}} for users bound to a person with an employee. */
    private static Object personInfoByUsers(Object[] a) {
        Map<Object, Object> data = new LinkedHashMap<>();
        for (Object user : list(a[0])) {
            for (DynamicObject person : rows("hrpi_person", new QFilter("user", "=", user), current())) {
                DynamicObject[] employees = rows("hrpi_employee", new QFilter("person", "=", person.getPkValue()), current());
                if (employees.length > 0 && !data.containsKey(user)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("employee", employees[0].getPkValue());
                    info.put("person", person.getPkValue());
                    data.put(user, info);
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("data", data);
        return answer;
    }

    /** Args: post type and person ids, or one person id. The persons' current postings. */
    private static Object empposorgrels(Object[] a) {
        QFilter filter = new QFilter("person", "in", list(a[a.length - 1])).and(current());
        if (a.length > 1 && a[0] != null) {
            filter.and(new QFilter("postype", "=", a[0]));
        }
        return maps(rows("hrpi_empposorgrel", filter));
    }

    /**
     * Args: the checks (cardno with cardtype, or number: a card; name; phone) (, option). Each check
     * answers {"result": true} when no person has all its values, else result false and "checkhr"
     * with each such person and the employee number of its current employee ("repeatnumber").
     */
    private static Object checkPersons(Object checks) {
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Object item : list(checks)) {
            Map<?, ?> check = (Map<?, ?>) item;
            Set<Object> persons = null;
            Object card = check.containsKey("cardno") ? check.get("cardno") : check.get("number");
            if (!blank(card)) {
                QFilter filter = new QFilter("number", "=", card);
                if (!blank(check.get("cardtype"))) {
                    filter.and(new QFilter("credentialstype", "=", check.get("cardtype")));
                }
                persons = keep(persons, "hrpi_percre", "person", filter);
            }
            if (!blank(check.get("phone"))) {
                persons = keep(persons, "hrpi_percontact", "person", new QFilter("phone", "=", check.get("phone")));
            }
            if (!blank(check.get("name"))) {
                persons = keep(persons, "hrpi_person", "id", new QFilter("name", "=", check.get("name")));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", persons == null || persons.isEmpty());
            if (persons != null && !persons.isEmpty()) {
                List<Map<String, Object>> checkhr = new ArrayList<>();
                for (Object person : persons) {
                    DynamicObject[] employees = rows("hrpi_employee", new QFilter("person", "=", person), current());
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("person", person);
                    hit.put("repeatnumber", employees.length == 0 ? null : employees[0].getString("empnumber"));
                    checkhr.add(hit);
                }
                answer.put("checkhr", checkhr);
            }
            answers.add(answer);
        }
        return answers;
    }

    private static Set<Object> keep(Set<Object> persons, String entity, String personField, QFilter filter) {
        Set<Object> found = new LinkedHashSet<>();
        for (DynamicObject row : rows(entity, filter)) {
            found.add(row.getLong(personField));
        }
        if (persons != null) {
            found.retainAll(persons);
        }
        return found;
    }

    /** Args: {"data": [{"hisDyns": objects}, ...]}. Saves each object as a new version; returns them. */
    private static Object saveBatch(Object[] a) {
        List<DynamicObject> saved = new ArrayList<>();
        for (Object item : list(((Map<?, ?>) a[0]).get("data"))) {
            for (Object object : list(((Map<?, ?>) item).get("hisDyns"))) {
                saved.add(History.saveVersion((DynamicObject) object));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", saved);
        return answer;
    }

    // ---- haos: org structure

    /**
     * Args: org ids, date, depth (null: all). The orgs under the given ones (by parentorg) to that
     * depth, each with its "level" below them; an org counts when valid on the date (bsed/bsled),
     * or, with no date, when it is not an old version.
     */
    private static Object subOrgs(Object[] a) {
        Date date = (Date) a[1];
        Integer depth = (Integer) a[2];
        List<DynamicObject> orgs = new ArrayList<>();
        for (DynamicObject org : Store.rows("haos_adminorghr")) {
            Date start = org.getDate("bsed");
            Date end = org.getDate("bsled");
            boolean valid = date == null ? !QFilter.same(org.get("iscurrentversion"), "0")
                    : (start == null || !start.after(date)) && (end == null || !end.before(date));
            if (valid) {
                orgs.add(org);
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        List<Object> parents = list(a[0]);
        for (int level = 1; !parents.isEmpty() && (depth == null || level <= depth); level++) {
            List<Object> next = new ArrayList<>();
            for (DynamicObject org : orgs) {
                Object id = blank(org.get("boid")) ? org.getPkValue() : org.get("boid");
                if (anySame(parents, org.get("parentorg")) && seen.add(id)) {
                    Map<String, Object> map = asMap(org);
                    map.put("level", level);
                    found.add(map);
                    next.add(id);
                }
            }
            parents = next;
        }
        return found;
    }

    // ---- brm: rule engine

    private static Object ruleEngine(Object[] a) {
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Object ignored : list(a[0])) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", true);
            answer.put("hit", false);
            answers.add(answer);
        }
        return answers;
    }

    // ---- helpers

    private static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    private static DynamicObject[] rows(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query("", filters);
    }

    /** Filters as handed on: a QFilter, an array of them, or (from the runner's raw arguments) their JSON. */
    private static QFilter[] filters(Object filters) {
        if (filters instanceof QFilter) {
            return new QFilter[]{(QFilter) filters};
        }
        if (filters instanceof Map) {
            return new QFilter[]{(QFilter) Json.in(filters, QFilter.class)};
        }
        return filters instanceof QFilter[] ? (QFilter[]) filters : (QFilter[]) Json.in(filters, QFilter[].class);
    }

    private static List<Object> list(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        return value == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(value));
    }

    private static boolean anySame(List<Object> values, Object value) {
        for (Object candidate : values) {
            if (QFilter.same(candidate, value)) {
                return true;
            }
        }
        return false;
    }

    static boolean blank(Object value) {
        return value == null || "".equals(String.valueOf(value).trim()) || QFilter.same(value, 0L);
    }

    private static List<Map<String, Object>> maps(DynamicObject[] rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            maps.add(asMap(row));
        }
        return maps;
    }

    /** A row as the person service answers it: each reference as its id, under its name and name_id. */
    static Map<String, Object> asMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof Store.Ref || value instanceof DynamicObject) {
                Object id = value instanceof Store.Ref ? ((Store.Ref) value).id : ((DynamicObject) value).getPkValue();
                map.put(e.getKey(), id);
                map.put(e.getKey() + "_id", id);
            } else if (!(value instanceof DynamicObjectCollection)) {
                map.put(e.getKey(), value);
            }
        }
        return map;
    }

    /**
     * The orgs that the user's grants of the item cover (the data rule's orgs), or null where a grant
     * covers every org; used by the platform's permission stand-ins.
     */
    public static List<Object> grantedOrgs(Object user, Object app, String entity, String permItem) {
        QFilter rule = (QFilter) dataRule(new Object[]{user, app, entity, permItem});
        return rule == null ? null : list(rule.getValue());
    }

    /** The ids of the orgs that grantedOrgs gives; none where it gives null (every org). */
    public static List<Long> grantedOrgIds(List<Object> orgs) {
        List<Long> ids = new ArrayList<>();
        if (orgs != null) {
            orgs.forEach(org -> ids.add(((Number) Store.key(org)).longValue()));
        }
        return ids;
    }
}
