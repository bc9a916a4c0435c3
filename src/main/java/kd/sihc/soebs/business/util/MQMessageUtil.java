/*
 * Sends a single text message to a named queue in the sihc region, opening and closing a publisher
 * for each call.
 */
package kd.sihc.soebs.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 发送消息队列消息
 */
public final class MQMessageUtil {

    private static final Log LOG = LogFactory.getLog(MQMessageUtil.class);

    private static final String REGION = "sihc";

    private MQMessageUtil() {
    }

    /**
     * Publishes one message on the queue; the publisher is closed after the send.
     */
    public static void sendMQMessage(String queue, String message) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher(REGION, queue);
        try {
            publisher.publish(message);
            // Logs only after publish returns; a failed publish propagates to the caller.
            LOG.info("MQMessageUtil.sendMQMessage queue:{}", queue);
        } finally {
            // Runs even when publish throws, so the publisher is always released.
            publisher.close();
        }
    }
}
