/*
 * Stand-in for the platform's log factory: writes "{}"-style messages to stderr.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String message, Object... args) {
                write("INFO", name, message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", name, message, args);
            }

            public void error(String message, Object... args) {
                write("ERROR", name, message, args);
            }

            // Debug messages are always dropped here, unlike the platform's logger, which writes
            // them when debug logging is on.
            public void debug(String message, Object... args) {
            }
        };
    }

    private static void write(String level, String name, String message, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
        int arg = 0;
        String text = String.valueOf(message);
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("{}", i) && args != null && arg < args.length) {
                sb.append(args[arg++]);
                i++;
            } else {
                sb.append(text.charAt(i));
            }
        }
        System.err.println(sb);
        if (args != null && args.length > arg && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
