/*
 * Stand-in for the platform's DynamicObject: a row of an entity, read and written by property
 * name or dotted path. References resolve to the referenced row of the in-memory store.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    /**
     * Any unknown name gives null here instead of the error the platform raises for a property its
     * type lacks; a dotted path walks the references, and a trailing .id on a plain non-collection
     * value gives that value.
     */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest) ? head : null;
        }
        Object value = values.get(name);
        // A reference that set stored as an id is loaded from the in-memory store on first read
        // and then cached in place; a row absent from the store becomes a new row holding only
        // that id.
        if (value instanceof Store.Ref) {
            Store.Ref ref = (Store.Ref) value;
            DynamicObject row = Store.get(ref.entity, ref.id);
            if (row == null) {
                row = new DynamicObject(Store.type(ref.entity));
                row.values.put("id", ref.id);
            }
            values.put(name, row);
            return row;
        }
        if (value == null && !values.containsKey(name)) {
            if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
                Object ref = get(name.substring(0, name.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
            if (type.isEntry(name)) {
                return getDynamicObjectCollection(name);
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject head = getDynamicObject(name.substring(0, dot));
            if (head != null) {
                head.set(name.substring(dot + 1), value);
            }
            return;
        }
        // Any name is accepted and noted on the shared type; an id given to a reference property
        // becomes a store reference, and 0 clears it.
        DynamicProperty property = type.property(name);
        if (property.getRefEntity() != null && value != null && !(value instanceof DynamicObject)) {
            Object id = Store.key(value);
            value = Long.valueOf(0L).equals(id) ? null : new Store.Ref(property.getRefEntity(), id);
        } else if (value instanceof DynamicObject && property.getRefEntity() == null) {
            type.refProperty(name, ((DynamicObject) value).getDynamicObjectType().getName());
        }
        values.put(name, value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.containsKey(name) || name.indexOf('.') > 0 ? get(name) : null;
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(type.entryType(name), this);
        values.put(name, coll);
        return coll;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null || "".equals(String.valueOf(value).trim())) {
            return 0L;
        }
        return new BigDecimal(String.valueOf(value).trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || "".equals(String.valueOf(value).trim())) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(String.valueOf(value).trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0L;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof String) {
            return ((String) value).trim().isEmpty() ? null : Store.parseDate(((String) value).trim());
        }
        return (Date) value;
    }

    /** Stand-in bookkeeping: the raw values, references not resolved. */
    public Map<String, Object> rawValues() {
        return values;
    }

    /** Stand-in bookkeeping: puts a raw value without conversion. */
    public void putRaw(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** A multi-language text field: its stored texts per language, or a plain text in every language. */
    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        LocaleString text = new LocaleString();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((lang, v) -> text.put(String.valueOf(lang), v == null ? null : String.valueOf(v)));
        } else if (value != null) {
            text.put(kd.bos.context.RequestContext.get().getLang().name(), String.valueOf(value));
        }
        return text;
    }

    public Object get(kd.bos.dataentity.metadata.IDataEntityProperty property) {
        return get(property.getName());
    }
}
