/*
 * Stand-in for the platform's string helpers: blank checks over any value (hands on to commons-lang3).
 */
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null, or a value whose text is blank. */
    public static boolean isBlank(Object value) {
        return value == null || org.apache.commons.lang3.StringUtils.isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
