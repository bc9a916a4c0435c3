/*
 * Stand-in for the HR platform's DynamicObject copy helper: copies every value of one object onto
 * another (the id too), entry rows as new rows of the target's entry, leaving out ignored names.
 */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreFields) {
        for (Map.Entry<String, Object> e : source.rawValues().entrySet()) {
            String name = e.getKey();
            if (ignoreFields.contains(name)) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(target.getDynamicObjectType().entryType(name), target);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew(), Collections.<String>emptySet());
                }
                value = rows;
            }
            target.getDynamicObjectType().property(name);
            target.putRaw(name, value);
        }
    }

    /** Copies every value; entry rows only when copyEntries is true. */
    public static void copy(DynamicObject source, DynamicObject target, boolean copyEntries) {
        Set<String> ignore = new java.util.HashSet<>();
        if (!copyEntries) {
            source.rawValues().forEach((name, value) -> {
                if (value instanceof DynamicObjectCollection) {
                    ignore.add(name);
                }
            });
        }
        copy(source, target, ignore);
    }
}
