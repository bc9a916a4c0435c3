/*
 * Stand-in for the HR platform's entity repository: queries, loads and saves rows of one entity
 * in the in-memory store. Reads return copies; a save writes them back.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** Rows that meet every filter, in the order given ("field [asc|desc], ..."). */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        // Ignores fields, so whole rows come back, unlike the platform, which loads only the
        // listed fields.
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.rows(entityName)) {
            if (QFilter.testAll(row, filters)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        // Ignores fields here too and returns the whole row.
        return Store.get(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = Store.get(entityName, pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters, null).length > 0;
    }

    /** Rows with the selected fields only, references as raw ids, dotted paths flattened. */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(fields, filters, orderBy);
        DynamicObject[] flat = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            flat[i] = new DynamicObject(Store.type(entityName + ".original"));
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty()) {
                    Object value = rows[i].get(name);
                    flat[i].putRaw(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return flat;
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        coll.addAll(Arrays.asList(queryOriginalArray(fields, filters)));
        return coll;
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = queryOriginalArray(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String fields, QFilter filter) {
        return queryOriginalOne(fields, new QFilter[]{filter});
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject object = new DynamicObject(Store.type(entityName));
        object.putRaw("id", 0L);
        return object;
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.put(object);
        }
        return objects;
    }

    public Object saveOne(DynamicObject object) {
        return Store.put(object).getPkValue();
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        Store.put(object);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            Store.remove(entityName, pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> next = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            comparator = comparator.thenComparing(desc ? next.reversed() : next);
        }
        return comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
                : String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** An empty collection of the entry's rows, for the given object of this entity. */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return new DynamicObjectCollection(Store.type(entityName).entryType(entryName), parent);
    }

    /** A new, empty row of the entry. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(Store.type(entityName).entryType(entryName));
    }
}
