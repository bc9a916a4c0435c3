/*
 * Stand-in for the HR apps the cadre-file consumers call: postings of a depemp and person base info
 * (hrpi), employment files (hspm), the HR business unit of an admin org (hrcs strategy) and person
 * change records (hpfs). All answers are data read from the store:
 *   hrpi_empposorgrel (depemp; the current version), hrpi_person, hspm_ermanfile (depemp; the
 *   current version), standin_hrbu (adminorg, hrbu, optional biztype: the HR business unit that
 *   serves an admin org; an org without a row takes its parent's, by haos_adminorghr.parentorg),
 *   standin_chgrecord (a person change record: each reference on it names a changed row, answered
 *   under that row's entity).
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

final class PersonnelFunctions {

    private PersonnelFunctions() {
    }

    static void register(Map<String, Function<Object[], Object>> functions) {
        functions.put("hrpi/IHRPIDepempService.getEmpOrgrel", a -> {
            DynamicObject[] postings = current("hrpi_empposorgrel", new QFilter("depemp", "=", a[0]));
            return postings.length == 0 ? null : HrFunctions.asMap(postings[0]);
        });
        functions.put("hrpi/IHRPIDepempService.listEmpOrgrels", a -> {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (DynamicObject posting : current("hrpi_empposorgrel", new QFilter("depemp", "in", a[0]))) {
                maps.add(HrFunctions.asMap(posting));
            }
            return maps;
        });
        functions.put("hrpi/IHRPIPersonService.getPersonBaseInfo", a -> {
            DynamicObject person = Store.get("hrpi_person", a[0]);
            return person == null ? null : HrFunctions.asMap(person);
        });
        functions.put("hspm/IHSPMService.getErmanFileByDepempId",
                a -> current("hspm_ermanfile", new QFilter("depemp", "in", a[0])));
        functions.put("hrcs/IHRCSStrategyService.getHrBuByBusinessType", PersonnelFunctions::hrBuByBusinessType);
        functions.put("hpfs/IHPFSPersonChgService.getChgInfoByRecordId", PersonnelFunctions::chgInfo);
    }

    /** Args: {admin org: business types}, business object type. [{"adminOrgId", "hrBuId"}] for each org served. */
    private static Object hrBuByBusinessType(Object[] a) {
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) a[0]).entrySet()) {
            Collection<?> bizTypes = (Collection<?>) entry.getValue();
            Set<Object> seen = new HashSet<>();
            Object org = entry.getKey();
            while (org != null && seen.add(Store.key(org))) {
                Object hrBu = null;
                for (DynamicObject row : Store.rows("standin_hrbu")) {
                    if (QFilter.same(row.getLong("adminorg"), org) && (row.get("biztype") == null
                            || bizTypes.stream().anyMatch(type -> QFilter.same(type, row.get("biztype"))))) {
                        hrBu = row.getLong("hrbu");
                        break;
                    }
                }
                if (hrBu != null) {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("adminOrgId", Store.key(entry.getKey()));
                    answer.put("hrBuId", hrBu);
                    answers.add(answer);
                    break;
                }
                DynamicObject adminOrg = Store.get("haos_adminorghr", org);
                org = adminOrg == null || adminOrg.getLong("parentorg") == 0L ? null : adminOrg.getLong("parentorg");
            }
        }
        return answers;
    }

    /** Args: record id. {"success", "data": {"data": [{entity: changed row}]}} or success false with "errorMsg". */
    private static Object chgInfo(Object[] a) {
        DynamicObject record = Store.get("standin_chgrecord", a[0]);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", record != null);
        if (record == null) {
            answer.put("errorMsg", "no change record " + a[0]);
            return answer;
        }
        Map<String, Object> changed = new LinkedHashMap<>();
        for (Object value : record.rawValues().values()) {
            if (value instanceof Store.Ref) {
                Store.Ref ref = (Store.Ref) value;
                DynamicObject row = Store.get(ref.entity, ref.id);
                Map<String, Object> map = row == null ? new LinkedHashMap<>() : HrFunctions.asMap(row);
                map.put("id", ref.id);
                changed.put(ref.entity, map);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(changed);
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("data", data);
        answer.put("data", inner);
        return answer;
    }

    private static DynamicObject[] current(String entity, QFilter filter) {
        return new HRBaseServiceHelper(entity).query("", new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")});
    }
}
