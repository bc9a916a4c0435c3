/*
 * Stand-in for the personnel app's save and delete service for a person's info rows: writes the
 * rows it is given to the store (a row whose id is stored is updated field by field, any other is
 * added) and answers with their ids; deletes rows by id. Each call is listed under "remote".
 */
package kd.sdk.hr.hspm.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import standin.Out;
import standin.Store;

public class AttacheHandlerService {

    private static final Log LOGGER = LogFactory.getLog(AttacheHandlerService.class);

    /** Rows by entity number; the ids answer in the map's order, rows in their order. */
    public Map<String, Object> invokeSaveOrUpdate(Map<String, DynamicObjectCollection> rowsByEntity) {
        Out.remote("hrpi/AttacheHandlerService.invokeSaveOrUpdate", new Object[]{rowsByEntity});
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, DynamicObjectCollection> entry : rowsByEntity.entrySet()) {
            for (DynamicObject row : entry.getValue()) {
                DynamicObject target = Store.get(entry.getKey(), row.getPkValue());
                if (target == null) {
                    target = new DynamicObject(Store.type(entry.getKey()));
                }
                for (Map.Entry<String, Object> field : row.rawValues().entrySet()) {
                    target.putRaw(field.getKey(), field.getValue());
                }
                ids.add((Long) Store.key(Store.put(target).getPkValue()));
            }
        }
        return answer(true, ids);
    }

    /** Deletes the rows; it fails, deleting none, where an id is not stored. */
    public Map<String, Object> invokeDel(List<Long> ids, String entityNumber, boolean flag) {
        Out.remote("hrpi/AttacheHandlerService.invokeDel", new Object[]{ids, entityNumber, flag});
        for (Long id : ids) {
            if (Store.get(entityNumber, id) == null) {
                LOGGER.warn("stand-in: no " + entityNumber + " row " + id + " to delete");
                return answer(false, new ArrayList<>());
            }
        }
        for (Long id : ids) {
            Store.remove(entityNumber, id);
        }
        return answer(true, new ArrayList<>(ids));
    }

    private static Map<String, Object> answer(boolean success, List<Long> ids) {
        Map<String, Object> data = new HashMap<>(2);
        data.put("ids", ids);
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("data", data);
        return result;
    }
}
