/*
 * Parses and formats dates for the approval form, and derives an age in years and months between
 * two yyyyMM values. calculate builds on parseDate and monthIndex. Every method is static and
 * creates its own SimpleDateFormat per call, so no formatter state is shared between threads.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 审批表日期工具：按格式解析与格式化日期，计算到龄年月对应的年龄。
 */
public final class DateUtils {

    private static final Log LOG = LogFactory.getLog(DateUtils.class);

    private DateUtils() {
    }

    /**
     * 按格式解析日期；为空或无法解析时返回 null。
     */
    public static Date parseDate(String dateStr, String pattern) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return null;
        }
        try {
            // The text is trimmed before parsing; the default lenient parser may still accept
            // out-of-range fields such as month 13 by rolling them into the next year.
            return new SimpleDateFormat(pattern).parse(dateStr.trim());
        } catch (ParseException e) {
            LOG.error("DateUtils.parseDate error: {} {}", dateStr, pattern);
            return null;
        }
    }

    /**
     * 按格式输出日期；日期为空时返回空串。
     */
    public static String getLocalDateStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 出生年月（yyyyMM，可带日）到到龄年月（yyyyMM）之间的年龄，如“（60岁5个月）”；任一无法识别时为“（ 岁 个月）”。
     */
    public static String calculate(String birthday, String ageTime) {
        // Only the first six characters are used, so any day part is dropped and both values are
        // compared at month precision; input shorter than six characters counts as unrecognised.
        Date birth = birthday == null || birthday.length() < 6 ? null : parseDate(birthday.substring(0, 6), "yyyyMM");
        Date age = ageTime == null || ageTime.length() < 6 ? null : parseDate(ageTime.substring(0, 6), "yyyyMM");
        if (birth == null || age == null) {
            return ResManager.loadKDString("（ 岁 个月）", "DateUtils_1", "sihc-soebs-business");
        }
        // monthIndex turns a date into year*12 plus the zero-based month, so the difference is in
        // whole months; for example, 725 months gives 725/12 = 60 and 725%12 = 5, printed as
        // （60岁5个月）.
        int months = monthIndex(age) - monthIndex(birth);
        return String.format(ResManager.loadKDString("（%1$s岁%2$s个月）", "DateUtils_0", "sihc-soebs-business"),
                months / 12, months % 12);
    }

    private static int monthIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }
}
