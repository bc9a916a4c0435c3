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
     * A rule covers the admin org when it names that org, or, with includesub, an org above it in
     * the org structure (its long number a prefix of the admin org's). An empty cadre category, job
     * level or job grade on a rule covers any value; a filled one only the same id (unknown values
     * come as 0 and are covered only by empty ones). Of the covering enabled rules, the one on the
     * nearest org (longest long number) wins, then the one naming more of category, level and
     * grade; on a full tie the first rule read.
     *
     * @return the manage org id, or null when no rule covers
     */
    public Long matchManageOrg(Long adminOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        if (adminOrgId == null) {
            return null;
        }
        DynamicObject adminOrg = ADMIN_ORG_HELPER.queryOne("id,structlongnumber", adminOrgId);
        String adminOrgLongNumber = adminOrg == null ? null : adminOrg.getString("structlongnumber");
        DynamicObject[] rules = RULE_HELPER.query(
                "manageorg,adminorg,adminorg.structlongnumber,includesub,cadrecategory,joblevel,jobgrade",
                new QFilter[] {new QFilter("enable", "=", "1")});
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
        if (rule.getLong("adminorg.id") == adminOrgId) {
            return true;
        }
        String ruleLongNumber = longNumber(rule);
        return rule.getBoolean("includesub") && adminOrgLongNumber != null && !ruleLongNumber.isEmpty()
                && adminOrgLongNumber.startsWith(ruleLongNumber);
    }

    private static boolean covers(DynamicObject rule, String field, Long id) {
        long ruleId = rule.getLong(field + ".id");
        return ruleId == 0L || Objects.equals(ruleId, id);
    }

    private static String longNumber(DynamicObject rule) {
        String longNumber = rule.getString("adminorg.structlongnumber");
        return longNumber == null ? "" : longNumber;
    }

    private static long namedCount(DynamicObject rule) {
        return Stream.of("cadrecategory", "joblevel", "jobgrade").filter(field -> rule.getLong(field + ".id") != 0L)
                .count();
    }
}
