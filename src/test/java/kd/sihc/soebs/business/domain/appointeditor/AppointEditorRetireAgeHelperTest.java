/*
 * Checks AppointEditorRetireAgeHelper's retirement-month arithmetic. calculateRetirementAge takes
 * a yyyy-MM birth month and a base age, and getRetireAge takes a birth date and an age-limit type.
 * month joins agetime (yyyyMM) with agetimedesc so each result is compared as one string.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper.calculateRetirementAge;
import static kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper.getRetireAge;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;

class AppointEditorRetireAgeHelperTest {

    private static String month(Map<String, String> age) {
        return age.get("agetime") + age.get("agetimedesc");
    }

    @Test
    void postponementGrowsByBirthMonthAndYearAndStopsAtThreeYears() {
        // 1966-02 reaches 60 in 2026-02 and is postponed 4 months to 202606. 1966-10 reaches 60 in
        // 2026-10 and is postponed 6 months to 202704, so later birth years and months give longer
        // postponements.
        assertEquals("202606（60岁4个月）", month(calculateRetirementAge("1966-02", 60)));
        assertEquals("202704（60岁6个月）", month(calculateRetirementAge("1966-10", 60)));
        // reaching the limit in 2025 itself is still postponed; before it, not
        assertEquals("202504（60岁1个月）", month(calculateRetirementAge("1965-03", 60)));
        // 1960-05 reaches 60 in 2020-05, before postponement applies, so the result is 0 months.
        assertEquals("202005（60岁0个月）", month(calculateRetirementAge("1960-05", 60)));
        // 1980-10 would be postponed past three years, so the postponement is capped at 36 months:
        // 2040-10 becomes 204310, age 63 and 0 months.
        assertEquals("204310（63岁0个月）", month(calculateRetirementAge("1980-10", 60)));
    }

    @Test
    void fixedTypesAndBadInput() {
        // Type 7 is a fixed 63 years: 1970-08 plus 63 gives 203308.
        assertEquals("203308（63岁0个月）", month(getRetireAge("1970-08-15", AgeTimeLimitTypeConstants.getByCode("7"))));
        // TYPE_10 yields both keys as empty strings rather than leaving them out.
        assertEquals("", month(getRetireAge("1970-08", AgeTimeLimitTypeConstants.TYPE_10)));
        // An empty birth date or an unknown type code gives an empty map.
        assertTrue(getRetireAge("", AgeTimeLimitTypeConstants.TYPE_1).isEmpty());
        assertTrue(getRetireAge("1970-08", AgeTimeLimitTypeConstants.getByCode("x")).isEmpty());
        // A month not in yyyy-MM form, such as "70-8", throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> calculateRetirementAge("70-8", 60));
    }
}
