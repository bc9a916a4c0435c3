/*
 * Stand-in for the HR platform's cross-app dispatcher: hands the call to the stand-in registry of
 * other apps' functions.
 */
package kd.hr.hbp.business.servicehelper;

import standin.Remote;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return Remote.call(app, service, method, args);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        // Ignores cloud, unlike the platform's dispatcher, which routes the call by cloud and app.
        return Remote.call(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return Remote.call(app, service, method, args);
    }
}
