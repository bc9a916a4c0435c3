/*
 * Stand-in for the HR platform's init (import) result of one mid-table row: its messages.
 */
package kd.hr.hbp.common.init;

import java.util.ArrayList;
import java.util.List;

public class InitOutMessage {

    private final List<String> messages = new ArrayList<>();

    /** The row's messages in the order given, each once. */
    public List<String> getMessages() {
        return messages;
    }
}
