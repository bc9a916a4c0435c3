/*
 * Keeps one instance per service class, built lazily by reflection and cached in a static map from
 * which entries are never removed. All access is serialised by the class lock.
 */
package kd.sihc.soebs.business.servicehelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one cached instance per service class, made with its no-arg constructor.
 */
public final class ServiceFactory {

    /**
     * A plain HashMap, guarded only by the synchronized getService.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceFactory() {
    }

    /**
     * Services that reach each other from their static initialisers are built while the first is
     * still being made, so the map is read and written without computeIfAbsent.
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            try {
                Constructor<T> constructor = serviceClass.getDeclaredConstructor();
                // Allows a private no-argument constructor to be used as well.
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A failed construction is not cached, so the next call tries again.
                throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
            }
            SERVICES.put(serviceClass, service);
        }
        // The cast checks the stored object against the requested class.
        return serviceClass.cast(service);
    }
}
