/*
 * Stand-in for the platform's thread-pool limit models.
 */
package kd.bos.unifiedthreadpool.tasktype;

public enum ThreadLimitedModel {
    NUMBER, PERCENT
}
