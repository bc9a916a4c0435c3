/*
 * Stand-in for the HR platform's init (import) output parameter: the messages per mid-table row,
 * by row id. Every message is also shown in the runner's output under "initMessages".
 */
package kd.hr.hbp.common.init;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Out;

public class InitOutParam {

    private final Map<Long, InitOutMessage> data = new LinkedHashMap<>();

    public void addErrorMsg(Long id, String message) {
        add(id, message);
    }

    /** A row imported: "success", with the given texts where they are not blank. */
    public void addSuccessMsg(Long id, String key, String message) {
        StringBuilder text = new StringBuilder("success");
        for (String part : new String[]{key, message}) {
            if (part != null && !part.trim().isEmpty()) {
                text.append(": ").append(part);
            }
        }
        add(id, text.toString());
    }

    /** The rows with any message, by row id. */
    public Map<Long, InitOutMessage> getData() {
        return data;
    }

    private void add(Long id, String message) {
        List<String> messages = data.computeIfAbsent(id, k -> new InitOutMessage()).getMessages();
        if (!messages.contains(message)) {
            messages.add(message);
        }
        synchronized (Out.class) {
            List<String> shown = Out.INIT_MESSAGES.computeIfAbsent(String.valueOf(id), k -> new ArrayList<>());
            if (!shown.contains(message)) {
                shown.add(message);
            }
        }
    }
}
