/*
 * Stand-in for the position app (hbpm): the standard positions of orgs, read from the store
 * (hbpm_stposition: adminorg, boid, number, name, iscurrentversion).
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

final class HbpmFunctions {

    private HbpmFunctions() {
    }

    static void register(Map<String, Function<Object[], Object>> functions) {
        functions.put("hbpm/IStandardPositionQueryService.queryStandardPositionByOrg", HbpmFunctions::standardPositions);
    }

    /**
     * Args: org ids. {"code": 200, "data": [{"orgId": id, "standardPositions": [...]}]}, one entry
     * per org with the current standard positions under it, each carrying its business object id
     * (boid) as "id", and its number and name.
     */
    private static Object standardPositions(Object[] a) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object orgId : (Collection<?>) a[0]) {
            List<DynamicObject> positions = new ArrayList<>();
            for (DynamicObject row : new HRBaseServiceHelper("hbpm_stposition").query("", new QFilter[]{
                    new QFilter("adminorg", "=", orgId), new QFilter("iscurrentversion", "=", "1")})) {
                DynamicObject position = new DynamicObject(Store.type("hbpm_stposition"));
                position.set("id", row.getLong("boid") == 0L ? row.getPkValue() : row.get("boid"));
                position.set("number", row.get("number"));
                position.set("name", row.get("name"));
                positions.add(position);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("orgId", orgId);
            entry.put("standardPositions", positions);
            data.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }
}
