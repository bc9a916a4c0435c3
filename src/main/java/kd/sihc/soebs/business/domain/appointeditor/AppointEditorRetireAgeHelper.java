/*
 * Works out a retirement month and an age label from a birth date string and an age-limit type,
 * and returns them in a map under "agetime" (as yyyyMM) and "agetimedesc". getRetireAge chooses
 * the path. TYPE_10 gives empty strings, and TYPE_8 and TYPE_9 give the plain limit age. Every
 * other type goes to calculateRetirementAge, which adds a postponement based on the person's age
 * in 2025 and their birth month, capped at three years. formatDate parses the loose input and
 * calculateNewDate adds the offsets; the class holds no state.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;

public class AppointEditorRetireAgeHelper {

    /**
     * An empty map means missing input, while TYPE_10 puts both keys with empty strings, so
     * callers can tell the two cases apart by whether the keys are present.
     */
    public static Map<String, String> getRetireAge(String birthDate, AgeTimeLimitTypeConstants ageTimeLimitTypeConstants) {
        Map<String, String> result = new HashMap<>(16);
        if (HRStringUtils.isEmpty(birthDate) || ageTimeLimitTypeConstants == null) {
            return result;
        }
        if(ageTimeLimitTypeConstants == AgeTimeLimitTypeConstants.TYPE_10){
            result.put("agetime", "");
            result.put("agetimedesc", "");
            return result;
        }
        int ageTimeLimit = ageTimeLimitTypeConstants.getRetireAge();
        if (ageTimeLimitTypeConstants == AgeTimeLimitTypeConstants.TYPE_8 || ageTimeLimitTypeConstants == AgeTimeLimitTypeConstants.TYPE_9) {
            LocalDate formatBirthDate = formatDate(birthDate);
            if (formatBirthDate == null) {
                return result;
            }
            LocalDate calculateDate = calculateNewDate(formatBirthDate, ageTimeLimit, 0);
            String formatTime = calculateDate.format(DateTimeFormatter.BASIC_ISO_DATE);
            // BASIC_ISO_DATE on a LocalDate yields eight digits, so the first six are the year and
            // month, e.g. born 1980-03-15 with limit 55 gives "203503".
            String formatTimeN = formatTime.substring(0, 6);
            result.put("agetime", formatTimeN);
            String ageTimeLimitDesc = String.format(ResManager.loadKDString("（%1$s岁%2$s个月）", "AppointEditorRetireAgeHelper_0", "sihc-soebs-business", new Object[]{}), ageTimeLimit, "0");
            result.put("agetimedesc", ageTimeLimitDesc);
            return result;
        } else {
            return calculateRetirementAge(birthDate, ageTimeLimit);
        }
    }

    /**
     * Only calendar years are subtracted and month and day are ignored, so 1970-12-31 to
     * 2025-01-01 counts as 55; a null on either side gives 0.
     */
    public static int getSimpleYearDifference(LocalDate dateBegin, LocalDate dateEnd) {
        if (dateBegin == null || dateEnd == null) {
            return 0;
        }
        return dateEnd.getYear() - dateBegin.getYear();
    }

    /**
     * Years are added before months and LocalDate clamps to the month end, so 1964-02-29 plus 61
     * years gives 2025-02-28.
     */
    public static LocalDate calculateNewDate(LocalDate date, int plusYear, int plusMonth) {
        if (date == null || (plusYear == 0 && plusMonth == 0)) {
            return date;
        }
        return date.plusYears(plusYear).plusMonths(plusMonth);
    }

    public static int getMonthFromDate(LocalDate date) {
        if (date == null) {
            return 0;
        }
        return date.getMonthValue();
    }

    public static LocalDate formatDate(String date) {
        if (HRStringUtils.isEmpty(date)) {
            return null;
        }

        // Non-digits are dropped, so "1985-07-20" is read as that day and "1985.07" as 1985-07-01.
        // Four digits mean January 1, and any other digit count throws IllegalArgumentException.
        String str = date.replaceAll("\\D", "");
        String formatDate;
        if (str.length() == 8) {
            formatDate = String.format(Locale.ROOT, "%s%s%s", str.substring(0, 4), str.substring(4, 6),
                    str.substring(6, 8));
        } else if (str.length() == 6) {
            formatDate = String.format(Locale.ROOT, "%s%s01", str.substring(0, 4), str.substring(4, 6));
        } else if (str.length() == 4) {
            formatDate = String.format(Locale.ROOT, "%s0101", str);
        } else {
            throw new IllegalArgumentException("illegal date format");
        }

        return LocalDate.parse(formatDate, DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    public static Map<String, String> calculateRetirementAge(String birthDate, int ageTimeLimit) {
        if (ageTimeLimit == 0) {
            ageTimeLimit = 60;
        }
        Map<String, String> result = new HashMap<>(16);
        LocalDate formatBirthDate = formatDate(birthDate);
        if (formatBirthDate == null) {
            return result;
        }
        // 延迟退休政策时间
        LocalDate policyDate = LocalDate.of(2025, 1, 1);
        // This is the age reached in 2025, counted by year alone; for example, a birth year of
        // 1970 gives 55.
        int diffYear = getSimpleYearDifference(formatBirthDate, policyDate);

        // 退休年份 < 延迟退休政策年份，则按现行退休年龄计算
        if (ageTimeLimit < diffYear) {
            // Reached when the limit age falls before the 2025 age, so no postponement applies;
            // e.g. born 1960-04 with limit 60 gives "202004".
            LocalDate retirementDate = calculateNewDate(formatBirthDate, ageTimeLimit, 0);
            String formatTimeN = retirementDate.format(DateTimeFormatter.BASIC_ISO_DATE).substring(0, 6);
            result.put("agetime", formatTimeN);
            String ageTimeLimitDesc = String.format(ResManager.loadKDString("（%1$s岁%2$s个月）", "AppointEditorRetireAgeHelper_0", "sihc-soebs-business", new Object[]{}), ageTimeLimit, "0");
            result.put("agetimedesc", ageTimeLimitDesc);
            return result;
        }

        // 退休年份 >= 延迟退休政策年份：按出生月份顺延，最多延退3年
        // 计算因延迟退休政策又推迟多少个月，
        int postponeTotalMonths = (ageTimeLimit - diffYear) * 3;
        // Three months are counted for each year from the 2025 age up to the limit, plus 1, 2 or 3
        // months for birth months January–April, May–August or September–December. Example: born
        // 1970-06-15 with limit 60 gives (60-55)*3+2 = 17 months, which is 1 year 5 months, giving
        // "203111".
        int birthMonth = getMonthFromDate(formatBirthDate);
        if (birthMonth >= 9) {
            postponeTotalMonths += 3;
        } else if (birthMonth >= 5) {
            postponeTotalMonths += 2;
        } else {
            postponeTotalMonths += 1;
        }
        int postponeYears = postponeTotalMonths / 12;
        int postponeMonths = postponeTotalMonths % 12;
        // 最多延退3年
        if (postponeYears >= 3) {
            // From 36 months on, the result is exactly three years and zero months; e.g. born 1985
            // with limit 60 gives (60-40)*3+1 = 61 months, which is capped.
            postponeYears = 3;
            postponeMonths = 0;
        }
        LocalDate retirementDate = calculateNewDate(formatBirthDate, ageTimeLimit + postponeYears, postponeMonths);
        // The label shows the postponed age, not the base limit.
        String ageTimeLimitDesc = String.format(ResManager.loadKDString("（%1$s岁%2$s个月）", "AppointEditorRetireAgeHelper_0", "sihc-soebs-business", new Object[]{}), ageTimeLimit + postponeYears, postponeMonths);
        String formatTimeN = retirementDate.format(DateTimeFormatter.BASIC_ISO_DATE).substring(0, 6);

        result.put("agetime", formatTimeN);
        result.put("agetimedesc", ageTimeLimitDesc);
        return result;
    }
}
