/*
 * Stand-in for the platform's message-queue publisher: each message is recorded with its queue in
 * standin.Out.MQ (shown under "mq"); a message that is not text is recorded as its JSON.
 */
package kd.bos.mq;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import standin.Out;

public class MessagePublisher {

    private final String queue;

    MessagePublisher(String queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("queue", queue);
        sent.put("body", message instanceof String ? message : JSON.toJSONString(message));
        Out.MQ.add(sent);
    }

    /**
     * Does nothing here; the platform's publisher releases its connection.
     */
    public void close() {
    }
}
