/*
 * Stand-in for the HR platform's string helpers (hands on to commons-lang3).
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static String substringBeforeLast(String text, String separator) {
        return StringUtils.substringBeforeLast(text, separator);
    }
}
