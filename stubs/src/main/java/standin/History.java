/*
 * Stand-in for the platform's history-model (versioned) save over the in-memory store, shared by
 * the HR apps' stand-ins and the history-model service.
 */
package standin;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class History {

    private History() {
    }

    /**
     * History-model save. The business object's current version is the row whose id is its boid
     * (iscurrentversion "1"): the object's values are written into it (datastatus "1" where it has
     * none). The version also stands as a history row: its own id (a new one where it has none or
     * holds the boid), the same boid, iscurrentversion "0", its bsed and bsled (2999-12-31 where
     * none is given), datastatus "1"; the history row in effect before it is closed (bsled the day
     * before the new bsed, datastatus "2"). An object with no boid becomes a new business object
     * (boid = id). Returns the current row.
     */
    public static DynamicObject saveVersion(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        Object ownId = object.getPkValue();
        Object boid = Store.key(HrFunctions.blank(object.get("boid"))
                ? (HrFunctions.blank(ownId) ? Store.newId() : ownId) : object.get("boid"));
        DynamicObject current = Store.get(entity, boid);
        if (current == null) {
            current = new DynamicObject(Store.type(entity));
        }
        HRDynamicObjectUtils.copy(object, current);
        current.set("id", boid);
        current.set("boid", boid);
        current.set("iscurrentversion", "1");
        if (HrFunctions.blank(current.get("datastatus"))) {
            // the saved version is in effect (the module reads current files with datastatus "1")
            current.set("datastatus", "1");
        }
        Date bsed = current.getDate("bsed");
        for (DynamicObject row : Store.rows(entity)) {
            if (QFilter.same(row.get("boid"), boid) && QFilter.same(row.get("iscurrentversion"), "0")
                    && QFilter.same(row.get("datastatus"), "1")) {
                row.set("datastatus", "2");
                if (bsed != null) {
                    Calendar day = Calendar.getInstance();
                    day.setTime(bsed);
                    day.add(Calendar.DAY_OF_MONTH, -1);
                    row.set("bsled", day.getTime());
                }
                Store.put(row);
            }
        }
        Store.put(current);
        DynamicObject version = new DynamicObject(Store.type(entity));
        HRDynamicObjectUtils.copy(current, version);
        boolean ownIdFree = !HrFunctions.blank(ownId) && !QFilter.same(ownId, boid) && Store.get(entity, ownId) == null;
        version.set("id", ownIdFree ? ownId : Store.newId());
        version.set("iscurrentversion", "0");
        version.set("datastatus", "1");
        if (version.get("bsled") == null) {
            version.set("bsled", Store.parseDate("2999-12-31"));
        }
        Store.put(version);
        return current;
    }
}
