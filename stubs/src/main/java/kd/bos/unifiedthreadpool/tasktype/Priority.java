/*
 * Stand-in for the platform's thread-pool task priorities.
 */
package kd.bos.unifiedthreadpool.tasktype;

public enum Priority {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN
}
