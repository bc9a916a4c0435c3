/*
 * Stand-in for the platform's database: one in-memory store per run, rows by entity number and id.
 * Rows are kept as plain maps; DynamicObject reads and writes copies of them.
 */
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Store {

    /** A reference from a row to a row of another entity. */
    public static final class Ref {
        public final String entity;
        public final Object id;

        public Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static Map<String, LinkedHashMap<Object, Map<String, Object>>> tables = new LinkedHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new LinkedHashMap<>();
    private static final Set<String> WRITTEN = new TreeSet<>();
    private static long nextId = 1_000_000L;

    private Store() {
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
        TYPES.clear();
        WRITTEN.clear();
        nextId = 1_000_000L;
    }

    public static synchronized long newId() {
        return nextId++;
    }

    /** The entity's type: the fields of its rows seen so far plus the schema. */
    public static synchronized DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    /** Loads the input's rows: references as {"$ref","id"}, entry rows as arrays, dates as text. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(String entity, List<Map<String, Object>> rows) {
        LinkedHashMap<Object, Map<String, Object>> table = tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        for (Map<String, Object> row : rows) {
            Map<String, Object> stored = (Map<String, Object>) fromInput(type(entity), row);
            table.put(stored.get("id"), stored);
        }
    }

    /** A new, unsaved object of the entity with the given fields ("$entity" and no id: id 0). */
    @SuppressWarnings("unchecked")
    public static synchronized DynamicObject newObject(String entity, Map<String, Object> fields) {
        Map<String, Object> copy = new LinkedHashMap<>(fields);
        copy.remove("$entity");
        boolean hasId = copy.get("id") != null;
        DynamicObject object = toObject(type(entity), (Map<String, Object>) fromInput(type(entity), copy));
        if (!hasId) {
            object.putRaw("id", 0L);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object fromInput(DynamicObjectType type, Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (map.containsKey("$ref")) {
                Object id = key(map.get("id"));
                noteId(id);
                return new Ref(String.valueOf(map.get("$ref")), id);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Object v = e.getValue();
                if (v instanceof List) {
                    DynamicObjectType entryType = type.entryType(e.getKey());
                    List<Object> entries = new ArrayList<>();
                    for (Object entry : (List<Object>) v) {
                        entries.add(fromInput(entryType, entry));
                    }
                    v = entries;
                } else {
                    v = fromInput(type, v);
                    if (v instanceof Ref) {
                        type.refProperty(e.getKey(), ((Ref) v).entity);
                    }
                }
                type.property(e.getKey());
                row.put(e.getKey(), v);
            }
            Object id = key(row.get("id"));
            if (id == null) {
                id = newId();
            }
            noteId(id);
            row.put("id", id);
            return row;
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            // a stored date reads back as the database gives it: a timestamp
            return new java.sql.Timestamp(parseDate((String) value).getTime());
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
            return ((BigDecimal) value).longValueExact();
        }
        return value;
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private static void noteId(Object id) {
        if (id instanceof Long && (Long) id >= nextId) {
            nextId = (Long) id + 1_000_000L;
        }
    }

    /** Ids are Long where they are numbers, else String. */
    public static Object key(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String text = String.valueOf(id);
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /** A copy of the stored row, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        Map<String, LinkedHashMap<Object, Map<String, Object>>> t = tables;
        LinkedHashMap<Object, Map<String, Object>> table = t.get(entity);
        Map<String, Object> row = table == null || id == null ? null : table.get(key(id));
        return row == null ? null : toObject(type(entity), row);
    }

    /** Copies of all stored rows of the entity, in the order stored. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        LinkedHashMap<Object, Map<String, Object>> table = tables.get(entity);
        if (table != null) {
            for (Map<String, Object> row : table.values()) {
                list.add(toObject(type(entity), row));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                DynamicObjectCollection coll = new DynamicObjectCollection(type.entryType(e.getKey()), object);
                for (Object entry : (List<Object>) v) {
                    coll.add(toObject(coll.getDynamicObjectType(), (Map<String, Object>) entry));
                }
                v = coll;
            }
            object.putRaw(e.getKey(), v);
        }
        return object;
    }

    /** Writes the object (a new id where it has none) and returns it. */
    public static synchronized DynamicObject put(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        Map<String, Object> row = toRow(object);
        tables.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(key(object.getPkValue()), row);
        WRITTEN.add(entity);
        return object;
    }

    public static synchronized boolean remove(String entity, Object id) {
        LinkedHashMap<Object, Map<String, Object>> table = tables.get(entity);
        WRITTEN.add(entity);
        return table != null && table.remove(key(id)) != null;
    }

    private static Map<String, Object> toRow(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || Long.valueOf(0L).equals(key(id)) || "".equals(id)) {
            object.set("id", newId());
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : object.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                List<Object> entries = new ArrayList<>();
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    entries.add(toRow(entry));
                }
                v = entries;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = new Ref(ref.getDynamicObjectType().getName(), key(ref.getPkValue()));
            }
            object.getDynamicObjectType().property(e.getKey());
            row.put(e.getKey(), v);
        }
        return row;
    }

    /** Entities written during the call. */
    public static synchronized Set<String> written() {
        return new TreeSet<>(WRITTEN);
    }

    /** A deep copy of the stored rows, for a transaction to restore. */
    public static synchronized Object snapshot() {
        Map<String, LinkedHashMap<Object, Map<String, Object>>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashMap<Object, Map<String, Object>>> e : tables.entrySet()) {
            LinkedHashMap<Object, Map<String, Object>> table = new LinkedHashMap<>();
            for (Map.Entry<Object, Map<String, Object>> r : e.getValue().entrySet()) {
                table.put(r.getKey(), deepCopy(r.getValue()));
            }
            copy.put(e.getKey(), table);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, LinkedHashMap<Object, Map<String, Object>>>) snapshot;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<Object> entries = new ArrayList<>();
                for (Object entry : (List<Object>) v) {
                    entries.add(deepCopy((Map<String, Object>) entry));
                }
                v = entries;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            copy.put(e.getKey(), v);
        }
        return copy;
    }

    /** Every entity with rows, from the input or written. */
    public static synchronized Set<String> entities() {
        return new TreeSet<>(tables.keySet());
    }
}
