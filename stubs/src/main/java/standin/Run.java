/*
 * Stand-in for the host: plays the platform's part for one call. Reads one JSON file (user, data,
 * schema, call), fills the in-memory store, calls the job's class as the platform would, and
 * prints one JSON object on stdout (see shared/STANDIN.md). Logs go to stderr.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;

public final class Run {

    /** A void call's data-object arguments after the call (others null), printed under "args". */
    private static final List<Object> CHANGED = new ArrayList<>();

    private Run() {
    }

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        Map<String, Object> output = run(JSON.parseObject(text, Feature.OrderedField));
        for (Map.Entry<String, byte[]> file : Out.FILES.entrySet()) {
            // every file held after the call, under target/standin-files/ with the url's path
            Path path = Paths.get("target", "standin-files", file.getKey().replaceAll("^\\w+://[^/]*|\\?.*$", "").replaceFirst("^/+", ""));
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue());
        }
        System.out.println(JSON.toJSONString(output, true));
        System.exit(output.containsKey("error") ? 1 : 0);
    }

    /** Runs one input and returns the output object; used by main and by tests. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> run(JSONObject input) {
        Store.clear();
        Out.clear();
        RequestContext.reset(input.getLong("user"));
        JSONObject data = input.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                Store.load(entity, (List<Map<String, Object>>) (List<?>) data.getJSONArray(entity));
            }
        }
        JSONObject schema = input.getJSONObject("schema");
        if (schema != null) {
            for (String entity : schema.keySet()) {
                for (Object property : schema.getJSONArray(entity)) {
                    if (property instanceof Map) {
                        // entries: {"entry": [its fields]}; references: {"field": "entity"}
                        for (Map.Entry<String, Object> entry : ((Map<String, Object>) property).entrySet()) {
                            if (entry.getValue() instanceof String) {
                                Store.type(entity).refProperty(entry.getKey(), (String) entry.getValue());
                                continue;
                            }
                            for (Object field : (List<Object>) entry.getValue()) {
                                Store.type(entity).entryType(entry.getKey()).property(String.valueOf(field));
                            }
                            Store.type(entity).entryType(entry.getKey());
                        }
                        continue;
                    }
                    Store.type(entity).property(String.valueOf(property));
                }
            }
        }
        Map<String, Object> output = new LinkedHashMap<>();
        CHANGED.clear();
        try {
            Object result = call(input.getJSONObject("call"));
            if (result != null) {
                output.put("result", Json.out(result));
            }
            if (CHANGED.stream().anyMatch(java.util.Objects::nonNull)) {
                output.put("args", Json.out(CHANGED));
            }
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            e.printStackTrace();
            output.put("error", cause.getClass().getName() + ": " + cause.getMessage());
        }
        put(output, "acked", Out.ACKED);
        put(output, "initMessages", Out.INIT_MESSAGES);
        put(output, "shown", Out.SHOWN);
        put(output, "tips", Out.TIPS);
        put(output, "view", Out.VIEW == null ? new LinkedHashMap<>() : Out.VIEW.out());
        put(output, "remote", Out.REMOTE);
        put(output, "mq", Out.MQ);
        Map<String, Object> files = new LinkedHashMap<>();
        Out.FILES.forEach((url, bytes) -> files.put(url, bytes.length));
        put(output, "files", files);
        Map<String, Object> store = new LinkedHashMap<>();
        for (String entity : Store.written()) {
            store.put(entity, Json.out(Store.rows(entity)));
        }
        put(output, "store", store);
        return output;
    }

    private static void put(Map<String, Object> output, String key, Object value) {
        if (value instanceof Map ? !((Map<?, ?>) value).isEmpty() : !((List<?>) value).isEmpty()) {
            output.put(key, Json.out(value));
        }
    }

    private static Object call(JSONObject call) throws Exception {
        Class<?> type = Class.forName(call.getString("class"));
        if (MessageConsumer.class.isAssignableFrom(type)) {
            // The message id is always "1" and resend is always false here, whereas the platform
            // passes the delivered message's own id and whether it is a redelivery.
            MessageAcker acker = Out.ACKED::add;
            ((MessageConsumer) newInstance(type)).onMessage(JSON.toJSONString(call.get("message")), "1", false, acker);
            return null;
        }
        if (AbstractTask.class.isAssignableFrom(type)) {
            Map<String, Object> params = call.getJSONObject("params") == null ? new HashMap<>()
                    : new HashMap<>(call.getJSONObject("params"));
            ((AbstractTask) newInstance(type)).execute(RequestContext.get(), params);
            return null;
        }
        if (AbstractInitDomainDataService.class.isAssignableFrom(type)) {
            AbstractInitDomainDataService service = (AbstractInitDomainDataService) newInstance(type);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; call.getJSONArray("rows") != null && i < call.getJSONArray("rows").size(); i++) {
                rows.add(call.getJSONArray("rows").getJSONObject(i));
            }
            service.load(rows, call.getLong("batch"));
            if (call.getString("method") != null) {
                return invoke(type, service, call);
            }
            service.validate();
            service.save();
            try {
                type.getMethod("changeSuccessStatus").invoke(service);
            } catch (NoSuchMethodException e) {
                // no status change step in this service
            }
            return null;
        }
        return invoke(type, null, call);
    }

    private static Method find(Class<?> type, String name, int count, List<Object> types) {
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count && !m.isBridge()) {
                    found.add(m);
                }
            }
        }
        for (Method m : found) {
            if (types == null || matches(m, types)) {
                return m;
            }
        }
        throw new IllegalArgumentException("stand-in: no method " + type.getName() + "." + name + " with " + count
                + " arguments" + (types == null ? "" : " of types " + types));
    }

    private static boolean matches(Method m, List<Object> types) {
        for (int i = 0; i < types.size(); i++) {
            String want = String.valueOf(types.get(i));
            Class<?> have = m.getParameterTypes()[i];
            if (!want.equals(have.getName()) && !want.equals(have.getSimpleName()) && !want.equals(have.getTypeName())) {
                return false;
            }
        }
        return true;
    }

    private static Object instance(Class<?> type) throws Exception {
        try {
            Method getInstance = type.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers()) && getInstance.getParameterCount() == 0) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor: a new instance below
        }
        return newInstance(type);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * "method" with "args": an init service's own method on the batch handed over (instead of the import steps),
     * or, with no service, a static method or one on an instance of the class.
     */
    private static Object invoke(Class<?> type, Object service, JSONObject call) throws Exception {
        List<Object> args = call.getJSONArray("args") == null ? new ArrayList<>() : call.getJSONArray("args");
        Method method = find(type, call.getString("method"), args.size(), call.getJSONArray("types"));
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Json.in(args.get(i), method.getGenericParameterTypes()[i]);
        }
        method.setAccessible(true);
        Object target = service != null || Modifier.isStatic(method.getModifiers()) ? service : instance(type);
        Object result = method.invoke(target, values);
        if (method.getReturnType() == void.class) {
            // a void method's arguments after the call, printed under "args": all of them for an init service
            // (such as the rows it fills), otherwise the data objects (others null)
            for (Object value : values) {
                CHANGED.add(service != null || value instanceof DynamicObject || value instanceof DynamicObject[]
                        || value instanceof DynamicObjectCollection ? value : null);
            }
        }
        return result;
    }
}
