/*
 * Stand-in bookkeeping: what the host saw during one call (acks, remote calls, queue sends, files,
 * shown forms, tips, import messages), printed by the runner.
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class Out {

    public static final List<Object> ACKED = new ArrayList<>();
    public static final List<Object> REMOTE = new ArrayList<>();
    public static final List<Object> MQ = new ArrayList<>();
    public static final List<Object> SHOWN = new ArrayList<>();
    public static final List<Object> TIPS = new ArrayList<>();
    public static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    public static final Map<String, List<String>> INIT_MESSAGES = new LinkedHashMap<>();
    /** The call's form view (from a "$view" argument), printed under "view". */
    public static View VIEW;

    private Out() {
    }

    public static synchronized void clear() {
        ACKED.clear();
        REMOTE.clear();
        MQ.clear();
        SHOWN.clear();
        TIPS.clear();
        FILES.clear();
        INIT_MESSAGES.clear();
        VIEW = null;
    }

    /** A file held during the call (uploaded, saved or printed), else null. */
    public static synchronized byte[] held(String path) {
        return FILES.get(path);
    }

    /** A file held during the call, else one given in the input as a row of standin_file (path, base64 content), else null. */
    public static byte[] file(String path) {
        byte[] bytes = held(path);
        if (bytes != null) {
            return bytes;
        }
        for (DynamicObject file : Store.rows("standin_file")) {
            if (path.equals(file.getString("path"))) {
                return Base64.getMimeDecoder().decode(file.getString("content"));
            }
        }
        return null;
    }

    public static synchronized void remote(String call, Object[] args) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("call", call);
        entry.put("args", Json.out(args));
        REMOTE.add(entry);
    }
}
