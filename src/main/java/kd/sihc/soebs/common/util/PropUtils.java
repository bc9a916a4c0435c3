/*
 * Joins a property key and a sub-key with a dot; there is no null check, so a null key yields the
 * text null.id.
 */
package kd.sihc.soebs.common.util;

/**
 * 属性路径拼接：getIdDot("employee") 为 "employee.id"，getKeyDot("person", "number") 为 "person.number"
 */
public final class PropUtils {

    private PropUtils() {
    }

    public static String getIdDot(String key) {
        return getKeyDot(key, "id");
    }

    public static String getKeyDot(String key, String subKey) {
        return key + "." + subKey;
    }
}
