/*
 * Stand-in for the HR platform's object helpers.
 */
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** Null, a blank string, an empty collection, map or array, a generated empty object. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof DynamicObject) {
            // a generated empty object: no values but an id of 0
            Map<String, Object> values = ((DynamicObject) value).rawValues();
            return QFilter.same(((DynamicObject) value).getPkValue(), 0L)
                    && values.entrySet().stream().allMatch(e -> "id".equals(e.getKey()) || e.getValue() == null);
        }
        return value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0;
    }

    /** An independent copy of lists and maps (to any depth); other values are shared. */
    @SuppressWarnings("unchecked")
    public static Object clone(Object value) {
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(clone(item));
            }
            return copy;
        }
        if (value instanceof Map && !(value instanceof kd.bos.dataentity.entity.LocaleString)) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> copy.put(k, clone(v)));
            return copy;
        }
        return value;
    }
}
