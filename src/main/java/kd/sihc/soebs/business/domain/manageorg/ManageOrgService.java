/*
 * Finds the managing organization for a cadre. It loads the administrative organization's long
 * number and every enabled rule, keeps the rules that cover the organization and the three given
 * ids, and takes the best one by a comparator. coversOrg, covers, longNumber and namedCount are
 * the per-rule tests and ranking keys the stream uses. Nothing is cached, so each call reads both
 * tables again.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部管理权组织：按干部管理范围规则（soebs_manageorgrule）匹配行政组织、干部类别、职级、职等所属的管理权组织
 */
public class ManageOrgService {

    private static final HRBaseServiceHelper RULE_HELPER = HRBaseServiceHelper.create("soebs_manageorgrule");

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = HRBaseServiceHelper.create("haos_adminorghr");

    /**
     * 规则指定的就是该行政组织，或勾选包含下级（includesub）时指定了其上级组织（长编码是该行政组织长编码的前缀），
     * 规则即覆盖该行政组织。规则的干部类别、职级、职等为空时覆盖任何值，有值时只覆盖相同的id（未知的值为0，只被空值覆盖）。
     * 在覆盖的已启用规则中，组织最近（长编码最长）的优先，其次是指定了干部类别、职级、职等较多的；完全相同时取先读到的规则。
     *
     * @return 管理权组织id，没有规则覆盖时为null
     */
    public Long matchManageOrg(Long adminOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        // Without an organization no rule can match, so no table is read; this also keeps
        // adminOrgId from being unboxed as null in coversOrg.
        if (adminOrgId == null) {
            return null;
        }
        DynamicObject adminOrg = ADMIN_ORG_HELPER.queryOne("id,structlongnumber", adminOrgId);
        // An organization that is not found leaves the long number null, so only rules that name
        // its id directly can still match.
        String adminOrgLongNumber = adminOrg == null ? null : adminOrg.getString("structlongnumber");
        DynamicObject[] rules = RULE_HELPER.query(
                "manageorg,adminorg,adminorg.structlongnumber,includesub,cadrecategory,joblevel,jobgrade",
                new QFilter[] {new QFilter("enable", "=", "1")});
        // Ranking example: for an organization whose long number has length 9, a rule set on it
        // directly (length 9) beats a rule on a parent with includesub (length 5), even when the
        // parent rule names all three ids; between two rules on the same organization, one naming
        // two ids beats one naming none.
        Optional<DynamicObject> matched = Stream.of(rules)
                .filter(rule -> coversOrg(rule, adminOrgId, adminOrgLongNumber)
                        && covers(rule, "cadrecategory", cadreCategoryId)
                        && covers(rule, "joblevel", jobLevelId)
                        && covers(rule, "jobgrade", jobGradeId))
                .max(Comparator.comparingInt((DynamicObject rule) -> longNumber(rule).length())
                        .thenComparingLong(ManageOrgService::namedCount));
        return matched.map(rule -> rule.getLong("manageorg.id")).orElse(null);
    }

    private static boolean coversOrg(DynamicObject rule, Long adminOrgId, String adminOrgLongNumber) {
        // A rule on the organization itself matches whether or not includesub is set.
        if (rule.getLong("adminorg.id") == adminOrgId) {
            return true;
        }
        String ruleLongNumber = longNumber(rule);
        // A rule without a long number never covers other organizations, because an empty prefix
        // would match every one.
        return rule.getBoolean("includesub") && adminOrgLongNumber != null && !ruleLongNumber.isEmpty()
                && adminOrgLongNumber.startsWith(ruleLongNumber);
    }

    private static boolean covers(DynamicObject rule, String field, Long id) {
        long ruleId = rule.getLong(field + ".id");
        // ruleId is boxed before the comparison, so a null id matches only rules that leave the
        // field empty.
        return ruleId == 0L || Objects.equals(ruleId, id);
    }

    private static String longNumber(DynamicObject rule) {
        String longNumber = rule.getString("adminorg.structlongnumber");
        // A missing long number counts as length 0, so such a rule ranks lowest on closeness and
        // never covers by prefix.
        return longNumber == null ? "" : longNumber;
    }

    private static long namedCount(DynamicObject rule) {
        // The number of the three fields the rule fills in, from 0 to 3, used as the second
        // ranking key.
        return Stream.of("cadrecategory", "joblevel", "jobgrade").filter(field -> rule.getLong(field + ".id") != 0L)
                .count();
    }
}
