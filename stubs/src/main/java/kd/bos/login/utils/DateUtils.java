/*
 * Stand-in for the platform's login date helper: "yyyy-MM-dd" text to a date.
 */
package kd.bos.login.utils;

import java.util.Date;

import standin.Store;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date parseDate(String text) {
        return Store.parseDate(text);
    }
}
