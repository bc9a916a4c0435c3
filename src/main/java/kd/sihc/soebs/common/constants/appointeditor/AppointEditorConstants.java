/*
 * Holds constants for the approval form; the class cannot be instantiated.
 */
package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 任免审批表常量。
 */
public final class AppointEditorConstants {

    /**
     * 写入简历的学历（hbss_diploma 的 id）：博士研究生、硕士研究生、大学本科、大学专科、中等专科。
     * 其他学历（高中及以下）的教育经历不进简历。
     */
    public static final String[] EDUCATION_RANGE = {"1010", "1020", "1030", "1040", "1050"};

    private AppointEditorConstants() {
    }
}
