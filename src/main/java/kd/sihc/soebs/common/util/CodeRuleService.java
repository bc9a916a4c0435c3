/*
 * Issues document numbers per entity from a counter row in soebs_coderule. Each call reads the
 * row, creating it if absent, increments lastserial, saves the row, and then formats the prefix
 * followed by the zero-padded serial. The method is synchronized, so calls within one JVM run one
 * at a time.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编码规则：按实体编码生成下一个单据编号。
 * 每个实体的规则是 soebs_coderule 的一行（entity、prefix、seriallength、lastserial）；编号为前缀加下一个流水号，
 * 流水号按 seriallength 位补零。没有规则的实体在取第一个编号时建立规则：无前缀，六位流水。
 */
public final class CodeRuleService {

    private static final HRBaseServiceHelper CODE_RULE_HELPER = HRBaseServiceHelper.create("soebs_coderule");
    private static final int DEFAULT_SERIAL_LENGTH = 6;

    private CodeRuleService() {
    }

    /**
     * 生成实体的下一个编号，并记下已用的流水号
     *
     * @param entityNumber 实体编码
     * @return 编号，例如前缀 "BB" 六位流水的第 12 号为 "BB000012"
     */
    public static synchronized String generateNumber(String entityNumber) {
        DynamicObject rule = CODE_RULE_HELPER.loadDynamicObject(new QFilter("entity", QCP.equals, entityNumber));
        // A new rule gets an empty prefix and the default length, and it is stored only by the
        // save below, together with its first serial.
        if (rule == null) {
            rule = CODE_RULE_HELPER.generateEmptyDynamicObject();
            rule.set("entity", entityNumber);
            rule.set("prefix", "");
            rule.set("seriallength", DEFAULT_SERIAL_LENGTH);
        }
        long serial = rule.getLong("lastserial") + 1;
        rule.set("lastserial", serial);
        // The counter is saved before the number is formatted and returned, so a failure later in
        // the caller still uses up that serial.
        CODE_RULE_HELPER.saveOne(rule);
        // Falls back to six digits when the stored length is 0 or negative. A serial wider than
        // the length is printed in full rather than cut: with length 2, serial 123 gives 123.
        int length = rule.getInt("seriallength") > 0 ? rule.getInt("seriallength") : DEFAULT_SERIAL_LENGTH;
        String prefix = HRStringUtils.isEmpty(rule.getString("prefix")) ? "" : rule.getString("prefix");
        // With an empty prefix and length 4, serial 7 is formatted with %04d, giving 0007.
        return prefix + String.format("%0" + length + "d", serial);
    }
}
