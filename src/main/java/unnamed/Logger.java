package unnamed;

/**
 * Every method is empty, so logging has no effect. Callers still build their message strings.
 */
public class Logger {
    public static void verbose(final String tag, final String msg) {
    }

    public static void debug(final String tag, final String msg) {
    }

    public static void info(final String tag, final String msg) {
    }

    public static void warn(final String tag, final String msg) {
    }

    public static void error(final String tag, final String msg) {
    }
}
