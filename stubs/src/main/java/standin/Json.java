/*
 * Stand-in bookkeeping: turns the runner's JSON into call arguments by their declared types, and
 * results into JSON (a DynamicObject as its fields, a reference as its id, dates as text).
 */
package standin;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Json {

    private Json() {
    }

    // ---- in: JSON value to a declared type

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object in(Object json, Type type) {
        Class<?> raw = raw(type);
        if (json == null) {
            return raw.isPrimitive() ? TypeUtils.cast(0, raw, null) : null;
        }
        if (json instanceof Map && ((Map<?, ?>) json).containsKey("$view")) {
            return View.of((Map<String, Object>) ((Map<?, ?>) json).get("$view"));
        }
        if (raw == DynamicObject.class) {
            Map<String, Object> map = (Map<String, Object>) json;
            if (map.containsKey("$ref")) {
                return Store.get(String.valueOf(map.get("$ref")), map.get("id"));
            }
            return Store.newObject(String.valueOf(map.get("$entity")), map);
        }
        if (raw == QFilter.class && json instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) json;
            return new QFilter((String) map.get("property"), (String) map.get("cp"), map.get("value"));
        }
        if (raw.isArray() && json instanceof List) {
            List<?> list = (List<?>) json;
            Object array = Array.newInstance(raw.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, in(list.get(i), raw.getComponentType()));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(raw) && json instanceof List) {
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : raw == DynamicObjectCollection.class ? DynamicObject.class : Object.class;
            Collection coll = raw == DynamicObjectCollection.class ? new DynamicObjectCollection()
                    : Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
            for (Object item : (List<?>) json) {
                coll.add(in(item, element));
            }
            return coll;
        }
        if (Map.class.isAssignableFrom(raw) && json instanceof Map) {
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()
                    : new Type[]{Object.class, Object.class};
            Map map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                map.put(in(e.getKey(), args[0]), in(e.getValue(), args[1]));
            }
            return map;
        }
        if (Date.class.isAssignableFrom(raw) && json instanceof String) {
            return Store.parseDate((String) json);
        }
        if (raw == Object.class && json instanceof Map
                && (((Map<?, ?>) json).containsKey("$ref") || ((Map<?, ?>) json).containsKey("$entity"))) {
            return in(json, DynamicObject.class);
        }
        if (raw == Object.class) {
            return json instanceof Integer ? Long.valueOf((Integer) json)
                    : json instanceof Map ? in(json, Map.class) : json instanceof List ? in(json, List.class) : json;
        }
        if (json instanceof Map && isBean(raw)) {
            return bean((Map<String, Object>) json, raw);
        }
        return JSON.parseObject(JSON.toJSONString(json), type);
    }

    private static boolean isBean(Class<?> raw) {
        return !raw.getName().startsWith("java.") && !raw.isInterface() && !raw.isEnum()
                && !Modifier.isAbstract(raw.getModifiers());
    }

    private static Object bean(Map<String, Object> json, Class<?> raw) {
        try {
            java.lang.reflect.Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Field field = field(raw, e.getKey());
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, in(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("stand-in: cannot build " + raw.getName(), e);
        }
    }

    private static Field field(Class<?> raw, String name) {
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    // ---- out: a value to plain JSON structures

    public static Object out(Object value) {
        return out(value, 0);
    }

    private static Object out(Object value, int depth) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (depth > 12) {
            return String.valueOf(value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Character || value instanceof Enum || value instanceof Class) {
            return value instanceof Class ? ((Class<?>) value).getName() : String.valueOf(value);
        }
        if (value instanceof Store.Ref) {
            return ((Store.Ref) value).id;
        }
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((DynamicObject) value).rawValues().entrySet()) {
                Object v = e.getValue();
                map.put(e.getKey(), v instanceof DynamicObject ? out(((DynamicObject) v).getPkValue(), depth + 1)
                        : out(v, depth + 1));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), out(e.getValue(), depth + 1));
            }
            return map;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    list.add(out(item, depth + 1));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(out(Array.get(value, i), depth + 1));
                }
            }
            return list;
        }
        if (value.getClass().getName().startsWith("java.")) {
            return String.valueOf(value);
        }
        return beanOut(value, depth);
    }

    private static Object beanOut(Object value, int depth) {
        try {
            BeanInfo info = Introspector.getBeanInfo(value.getClass(), Object.class);
            Map<String, Object> map = new LinkedHashMap<>();
            for (PropertyDescriptor p : info.getPropertyDescriptors()) {
                if (p.getReadMethod() != null && p.getReadMethod().getParameterCount() == 0) {
                    p.getReadMethod().setAccessible(true);
                    map.put(p.getName(), out(p.getReadMethod().invoke(value), depth + 1));
                }
            }
            for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                // "isX()" getters of a Boolean (not boolean) property, which the JDK's introspector skips
                if (m.getName().startsWith("is") && m.getName().length() > 2 && m.getReturnType() == Boolean.class
                        && m.getParameterCount() == 0) {
                    map.putIfAbsent(Introspector.decapitalize(m.getName().substring(2)), out(m.invoke(value), depth + 1));
                }
            }
            return map.isEmpty() ? String.valueOf(value) : map;
        } catch (ReflectiveOperationException | java.beans.IntrospectionException | RuntimeException e) {
            return String.valueOf(value);
        }
    }
}
