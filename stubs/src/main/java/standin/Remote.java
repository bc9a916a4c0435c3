/*
 * Stand-in for the platform's other apps: one registry from "app/Service.method" to a small
 * function. Every call is recorded; an unregistered name throws, naming it.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public final class Remote {

    private static final Map<String, Function<Object[], Object>> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("soeeopt/IActivityService.generateActivityBill", Remote::generateActivityBill);
        HrFunctions.register(FUNCTIONS);
        LicenceFunctions.register(FUNCTIONS);
        HbpmFunctions.register(FUNCTIONS);
        PersonnelFunctions.register(FUNCTIONS);
        PermFunctions.register(FUNCTIONS);
    }

    private Remote() {
    }

    public static Object call(String app, String service, String method, Object[] args) {
        String name = app + "/" + service + "." + method;
        Out.remote(name, args);
        Function<Object[], Object> function = FUNCTIONS.get(name);
        if (function == null) {
            throw new IllegalStateException("stand-in: no remote function " + name);
        }
        return function.apply(args == null ? new Object[0] : args);
    }

    /**
     * The flow app's own processing: records the activity bill it was asked for, under the bind
     * key's entity, and returns it. Args: bind key, business bill id, instance id, activity id.
     */
    private static Object generateActivityBill(Object[] args) {
        DynamicObject bill = new DynamicObject(Store.type(String.valueOf(args[0])));
        bill.set("bizbillid", args[1]);
        bill.set("instanceid", args[2]);
        bill.set("activityid", args[3]);
        return Store.put(bill);
    }
}
