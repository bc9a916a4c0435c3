/*
 * Stand-in for the licence (certificate quota) service, "hbss/ICertQuotaService". It always
 * refuses: every question, whatever its app, object, count, persons or operation, is answered
 * FORBIDDEN with a message naming what was asked; a per-person check names every person it was
 * given as not validated. No input, setting or key changes that.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class LicenceFunctions {

    private LicenceFunctions() {
    }

    static void register(Map<String, Function<Object[], Object>> functions) {
        for (String method : new String[]{"verifyCertCount", "updateUsedCertCount", "releaseCertByPid",
                "updateCertDetailShaStr"}) {
            functions.put("hbss/ICertQuotaService." + method, a -> refuse(method, a));
        }
        functions.put("hbss/ICertQuotaService.verifyCertByPid", a -> {
            Map<String, Object> answer = refuse("verifyCertByPid", a);
            answer.put("notValidatePid", a[2] == null ? new ArrayList<>() : new ArrayList<>((List<?>) a[2]));
            return answer;
        });
    }

    private static Map<String, Object> refuse(String method, Object[] args) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("infoType", "forbidden");
        answer.put("message", "Licence refused: no licence quota is available"
                + (args.length > 1 ? " for app " + args[0] + ", object " + args[1] : "") + ".");
        answer.put("certDetailMessage", method + Arrays.toString(args));
        return answer;
    }
}
