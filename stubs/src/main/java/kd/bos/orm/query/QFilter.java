/*
 * Stand-in for the platform's query filter: a condition on a property path, joined with others by
 * and/or in the order given, evaluated against rows of the in-memory store.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class QFilter {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in: whether the row meets this filter and the ones joined to it, left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** Stand-in: whether the row meets every filter of the array (null elements are skipped). */
    public static boolean testAll(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        if (property == null || "1".equals(property)) {
            return true;
        }
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp);
        for (Object actual : found) {
            if (compare(actual)) {
                return !negative;
            }
        }
        return negative;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        String head = dot > 0 ? path.substring(0, dot) : path;
        Object value = row.get(named(row, head));
        if (dot > 0 && (value instanceof DynamicObject || value instanceof DynamicObjectCollection)) {
            collect(value, path.substring(dot + 1), out);
        } else if (dot > 0) {
            out.add("id".equals(path.substring(dot + 1)) ? value : null);
        } else if (value instanceof DynamicObject) {
            out.add(((DynamicObject) value).getPkValue());
        } else {
            out.add(value);
        }
    }

    /** The positive form of the operator: "!=" compares as "=", "not in" as "in". */
    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return same(actual, value);
            case "in":
            case "not in":
                for (Object candidate : values(value)) {
                    if (same(actual, candidate)) {
                        return true;
                    }
                }
                return false;
            case "is null":
            case "is not null":
                return actual == null;
            case "like":
                return actual != null && like(String.valueOf(actual), String.valueOf(value));
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "<":
                return actual != null && order(actual, value) < 0;
            case "<=":
                return actual != null && order(actual, value) <= 0;
            default:
                throw new UnsupportedOperationException("stand-in QFilter operator: " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Loose equality: '1', "1", 1 and true match; dates compare by time. */
    public static boolean same(Object a, Object b) {
        Object x = normal(a);
        Object y = normal(b);
        return x == null ? y == null : x.equals(y);
    }

    private static Object normal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return "d" + ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            return "d" + Store.parseDate((String) v).getTime();
        }
        return v == null ? null : v.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(time(a), time(b));
        }
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a.toString()).compareTo(b.toString());
    }

    private static long time(Object v) {
        return v instanceof Date ? ((Date) v).getTime() : Store.parseDate(v.toString()).getTime();
    }

    /** Property names in filters match whatever their case (the module filters on "dataStatus"). */
    private static String named(DynamicObject row, String name) {
        if (!row.containsProperty(name)) {
            for (String key : row.rawValues().keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    return key;
                }
            }
        }
        return name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
