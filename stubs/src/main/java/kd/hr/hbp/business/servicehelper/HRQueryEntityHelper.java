/*
 * Stand-in for the HR platform's query-entity helper: reads the rows of the query entity's main
 * entity from the in-memory store. Each relation-map entry names a reference field of the main
 * entity; its filters must hold on the referenced row.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

public final class HRQueryEntityHelper {

    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    private HRQueryEntityHelper() {
    }

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public List<Object> queryAllPkByKSql(QueryEntityType type, QFilter[] filters, String orderBys,
            Map<String, List<QFilter>> relationMap) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows(type, filters, orderBys, relationMap)) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /** The selected fields of each row, dotted paths as written, references as their ids. */
    public DataSet getQueryDataSet(QueryEntityType type, String fields, QFilter[] filters, String orderBys,
            Map<String, List<QFilter>> relationMap) {
        DataSet dataSet = new DataSet();
        for (DynamicObject row : rows(type, filters, orderBys, relationMap)) {
            Row out = new Row();
            for (String field : fields.split(",")) {
                Object value = row.get(field.trim());
                out.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            dataSet.add(out);
        }
        return dataSet;
    }

    private static List<DynamicObject> rows(QueryEntityType type, QFilter[] filters, String orderBys,
            Map<String, List<QFilter>> relationMap) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(type.getName()).query("", filters, orderBys)) {
            boolean joined = true;
            if (relationMap != null) {
                for (Map.Entry<String, List<QFilter>> e : relationMap.entrySet()) {
                    DynamicObject related = row.getDynamicObject(e.getKey());
                    joined &= related != null && QFilter.testAll(related, e.getValue().toArray(new QFilter[0]));
                }
            }
            if (joined) {
                rows.add(row);
            }
        }
        return rows;
    }
}
