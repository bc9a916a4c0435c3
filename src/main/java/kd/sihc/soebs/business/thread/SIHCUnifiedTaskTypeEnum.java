/*
 * Lists the task types for pooled work, each with a name and pool settings that
 * SIHCUnifiedTaskType passes on to the HR thread executor service.
 */
package kd.sihc.soebs.business.thread;

import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

public enum SIHCUnifiedTaskTypeEnum {
    SOEBS_STOP_TASK("soebs.stoptaskworkflow"),
    SOEHRR_FASK_FILL("soehrr.fastfill", 5, 200),//快速填充
    SOEHRR_UPDATE_FILL_TASK("soehrr.updatefilltask", 5, 200),
    SOEHRR_GENERATE_REPORT("soehrr.generateReport", 5, 200),//报表生成
    SOEFAM_DATA_RULE_CHECK("soefam.datarulecheck", 5, 200),
    SOEFAM_MENU_LOAD("soefam.menuload", 5, 200),
    SOEFAM_CERT_LOAD("soefam.certload", 5, 200),
    SOECADM_ATTACHMENT_MOTION("soecadm.attachmentmotion"),
    SOECADM_ATTACHMENT_DEMREC("soecadm.attachmentdemrec"),
    SOECADM_COORDINATE_MSG("soebs.coordinatemsg"),
    SOECADM_LICENSE_UPDATE("soebs.licenseupdate"),
    SOEBS_APPOINTEDITOR_GETBATCHPERSONOBJ("soebs.getAppointEditorPersonObj"),
    SOEBS_BATCHCREATE_BAKCADRE("soebs.batchCreateBakCadreByReport"),
    SOEBS_ATTACHMENT_TRANS("attachmentTransfer4ToInPool"),
    SOEBS_BATCHHANDLE_ATTACH("batchCreateBakCadreByPoolingPeople"),
    STOP_TASKWORKFLOW("stopTaskWorkFlow"),
    HANDLE_BAKCADREFILE_RECORD("handleBakCadreFileWhenCreateOrUpdateConfig.saveBakCadreRecord");
    private String name;

    /**
     * Constants built with the name alone keep threadLimitedValue and taskQueueMaxSize at the int
     * default of 0, so SOEBS_STOP_TASK, for example, reports 0 and 0.
     */
    SIHCUnifiedTaskTypeEnum(String name){
        this.name = name;
    }
    /**
     * Sets the limit and queue size explicitly, so SOEHRR_FASK_FILL, for example, reports a thread
     * limit of 5 and at most 200 waiting tasks.
     */
    SIHCUnifiedTaskTypeEnum(String name, int threadLimitedValue, int taskQueueMaxSize){
        this.name = name;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }
    /**
     * Field initializers run before either constructor body, so every constant gets priority FIVE
     * and the NUMBER limit model, whichever constructor built it.
     */
    private Priority priority = Priority.FIVE;
    private ThreadLimitedModel threadLimitedModel = ThreadLimitedModel.NUMBER;    // 限制模式 数值

    private int threadLimitedValue;	// 限制值
    private int taskQueueMaxSize;		// 队列最大等待数量

    public String getName() {
        return name;
    }

    public Priority getPriority() {
        return priority;
    }

    public ThreadLimitedModel getThreadLimitedModel() {
        return threadLimitedModel;
    }

    public int getThreadLimitedValue() {
        return threadLimitedValue;
    }

    public int getTaskQueueMaxSize() {
        return taskQueueMaxSize;
    }
}
