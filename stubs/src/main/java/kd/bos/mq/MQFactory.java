/*
 * Stand-in for the platform's message-queue factory: publishers that send to the in-memory queue
 * record (standin.Out.MQ, shown under "mq").
 */
package kd.bos.mq;

public final class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private MQFactory() {
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(queue);
    }
}
