/*
 * Stand-in for the platform's business-data helper: the cached load reads the store's rows of the
 * entity that pass the filters, keyed by id.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        // selectProperties is ignored, so each row comes with all its properties, while the
        // platform loads only the listed ones.
        for (DynamicObject row : new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
