/*
 * Stand-in for the platform's resource manager: the given text, with {0}-style args filled in
 * (and %s-style ones, where args are given).
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /**
     * Key and project are ignored; the platform looks text up by key.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        String result = text;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
            // texts that take their args printf-style ("%s")
            if (args.length > 0 && result.contains("%s")) {
                result = String.format(result, args);
            }
        }
        return result;
    }
}
