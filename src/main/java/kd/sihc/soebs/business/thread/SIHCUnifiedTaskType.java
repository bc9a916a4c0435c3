/*
 * Adapts an SIHCUnifiedTaskTypeEnum constant to the IHRUnifiedTaskType interface that the HR
 * thread executor service takes, forwarding the name, priority, thread-limit model, limit value
 * and queue size straight from the constant.
 */
package kd.sihc.soebs.business.thread;

import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

public final class SIHCUnifiedTaskType implements IHRUnifiedTaskType {

    /**
     * The constant is not checked for null, and every getter dereferences it, so the constructor
     * needs a non-null value.
     */
    private SIHCUnifiedTaskTypeEnum taskType;

    public SIHCUnifiedTaskType(SIHCUnifiedTaskTypeEnum taskType) {
        this.taskType = taskType;
    }

    @Override
    public String getName() {
        return taskType.getName();
    }

    @Override
    public Priority getPriority() {
        return taskType.getPriority();
    }

    @Override
    public ThreadLimitedModel getThreadLimitedModel() {
        return taskType.getThreadLimitedModel();
    }

    @Override
    public int getThreadLimitedValue() {
        return taskType.getThreadLimitedValue();
    }

    @Override
    public int getTaskQueueMaxSize() {
        return taskType.getTaskQueueMaxSize();
    }

}
