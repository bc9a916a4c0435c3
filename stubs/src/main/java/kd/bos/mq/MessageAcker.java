/*
 * Stand-in for the platform's message acknowledger; the runner lists acked ids.
 */
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);
}
