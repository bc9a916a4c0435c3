/*
 * Stand-in for the platform's history-model (versioned) save over the in-memory store, shared by
 * the HR apps' stand-ins and the history-model service.
 */
package standin;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class History {

    private History() {
    }

    /**
     * History-model save: an object whose boid has stored rows closes their current version
     * (iscurrentversion "0", bsled the day before the new bsed) and is stored as the new current
     * one, in effect (datastatus "1" where it has none); an object with no boid becomes a new
     * business object (boid = id).
     */
    public static DynamicObject saveVersion(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        Object boid = object.get("boid");
        Date bsed = object.getDate("bsed");
        if (!blank(boid)) {
            for (DynamicObject row : Store.rows(entity)) {
                if (QFilter.same(row.get("boid"), boid) && QFilter.same(row.get("iscurrentversion"), "1")) {
                    row.set("iscurrentversion", "0");
                    if (bsed != null) {
                        Calendar day = Calendar.getInstance();
                        day.setTime(bsed);
                        day.add(Calendar.DAY_OF_MONTH, -1);
                        row.set("bsled", day.getTime());
                    }
                    Store.put(row);
                    if (QFilter.same(row.getPkValue(), object.getPkValue())) {
                        object.set("id", 0L);
                    }
                }
            }
        }
        object.set("iscurrentversion", "1");
        if (object.get("datastatus") == null || "".equals(object.get("datastatus"))) {
            // the saved version is in effect (the module reads current files with datastatus "1")
            object.set("datastatus", "1");
        }
        Store.put(object);
        if (blank(boid)) {
            object.set("boid", object.getPkValue());
            Store.put(object);
        }
        return object;
    }

    private static boolean blank(Object value) {
        return value == null || "".equals(String.valueOf(value).trim()) || QFilter.same(value, 0L);
    }
}
