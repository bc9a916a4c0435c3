/*
 * Checks empPosAndAppRemTimeRule, which adjusts the displayed start and end months of consecutive
 * postings according to the editordaterule in soebs_resumeversionconfig. posting turns an
 * "id:start:end:primary" spec into a posting map with yyyy.MM display months, the full dates, type
 * 1010 and an appEmpMap id. apply stores the rule when one is given, runs the postings in order
 * and renders each result as "start--end". checkSpecialDay classifies a date as the first day of a
 * month, the last day, or neither.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

class AppointEmpsAndAppRemTimeRuleUtilsTest {

    /** A posting "id:start:end:primary" (dates yyyy-MM-dd) as the runner's argument. */
    private static String posting(String spec) {
        String[] p = spec.split(":");
        return "{'startDateTime':'" + p[1].substring(0, 7).replace('-', '.') + "','endDateTime':'"
                + p[2].substring(0, 7).replace('-', '.') + "','startDate':'" + p[1] + "','endDate':'" + p[2]
                + "','expType':'1010','isprimappoint':'" + p[3] + "','appEmpMap':{'id':'" + p[0] + "'}}";
    }

    /** The rule applied to the postings, with the configured rule (null: no configuration), as "start--end" texts. */
    @SuppressWarnings("unchecked")
    private static List<String> apply(String rule, String... postings) {
        // The rule is stored in a config row under a fixed id. A null rule leaves the data empty,
        // which behaves as rule "0".
        String data = rule == null ? "{}"
                : "{'soebs_resumeversionconfig':[{'id':1875413080259702784,'editordaterule':'" + rule + "'}]}";
        String args = Arrays.stream(postings).map(AppointEmpsAndAppRemTimeRuleUtilsTest::posting)
                .collect(Collectors.joining(","));
        List<Map<String, Object>> result = (List<Map<String, Object>>) call(data, AppointEmpsAndAppRemTimeRuleUtils.class.getName(),
                "empPosAndAppRemTimeRule", "[[" + args + "]]").get("result");
        return result.stream().map(e -> e.get("startDateTime") + "--" + e.get("endDateTime")).collect(Collectors.toList());
    }

    @Test
    void ruleZeroMovesTheStartOfAFollowingPostingBackAMonth() {
        // The first posting ends on 2020-02-29 and the primary second posting starts the next day,
        // so the second start moves back from 2020.03 to 2020.02.
        assertEquals("[2019.03--2020.02, 2020.02--2021.05]",
                apply("0", "11:2019-03-01:2020-02-29:1", "12:2020-03-01:2021-05-31:1").toString());
    }

    @Test
    void ruleZeroNeedsAPrimaryPostingStartingTheDayAfterAnEnd() {
        // no configuration means rule "0"
        assertEquals("[2019.03--2020.02, 2020.03--2020.05, 2020.06--2021.05]",
                apply(null, "11:2019-03-01:2020-02-29:1", "12:2020-03-02:2020-05-31:1", "13:2020-06-01:2021-05-31:0")
                        .toString());
    }

    @Test
    void ruleOneMovesMonthEndsForwardExceptOnTheLastPosting() {
        // The first posting ends on a month end (2020-02-29), so its end moves forward to 2020.03.
        // The second ends mid-month and stays 2020.05. The last posting keeps 2021.05 even though
        // it ends on a month end.
        assertEquals("[2019.03--2020.03, 2020.03--2020.05, 2020.05--2021.05]",
                apply("1", "11:2019-03-01:2020-02-29:1", "12:2020-03-01:2020-05-15:1", "13:2020-05-16:2021-05-31:1")
                        .toString());
    }

    @Test
    void monthStartAndEndAreTold() {
        // 2 marks the last day of a month, including the leap day 2020-02-29, 1 marks the first
        // day, and 0 any other day.
        assertEquals(2, AppointEmpsAndAppRemTimeRuleUtils.checkSpecialDay(Store.parseDate("2020-02-29")).intValue());
        assertEquals(1, AppointEmpsAndAppRemTimeRuleUtils.checkSpecialDay(Store.parseDate("2020-03-01")).intValue());
        assertEquals(0, AppointEmpsAndAppRemTimeRuleUtils.checkSpecialDay(Store.parseDate("2020-02-28")).intValue());
    }
}
