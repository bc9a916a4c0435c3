/*
 * Links a report approval outcome to the task status string written to the research task; only the
 * approved case is defined.
 */
package kd.sihc.soebs.common.enums;

/**
 * 调研报告审批单的状态及其对应的调研任务状态（taskstatus）
 */
public enum ReportAppr2ResearcherStatusEnum {
    /** 报告审批通过：任务已完成 */
    APPROVED("3");

    private final String taskStatus;

    ReportAppr2ResearcherStatusEnum(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatus() {
        return taskStatus;
    }
}
