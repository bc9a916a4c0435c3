/*
 * Stand-in for the platform's cross-app dispatcher: hands the call to the stand-in registry of
 * other apps' functions.
 */
package kd.bos.servicehelper;

import standin.Remote;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        // Ignores cloud, unlike the platform's dispatcher, which routes the call by cloud and app.
        return Remote.call(app, service, method, args);
    }
}
