/*
 * Stand-in for the platform's configuration reader: settings come from the JVM's system properties.
 */
package kd.bos.util;

public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    public static String getString(String key) {
        return System.getProperty(key);
    }
}
