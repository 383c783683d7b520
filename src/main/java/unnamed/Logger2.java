package unnamed;

import android.util.Log;

/**
 * Class defining the method signatures for the logger.
 */
public abstract class Logger2 {
    public static Logger2 instance;

    /**
     * Created lazily at DEBUG; synchronized so only one default logger is made. The public field
     * can replace it.
     */
    public static synchronized Logger2 getInstance() {
        if (instance == null) {
            instance = new DefaultLogger(Log.DEBUG);
        }

        return instance;
    }
    public abstract void verbose(String tag, String message, Throwable... throwables);

    /**
     * Logs a message at the error {@link Log#e(String, String)} level.
     *
     * @param tag The tag for the log
     * @param message The message being logged
     * @param throwables An array of optional {@link Throwable}
     */
    public abstract void error(String tag, String message, Throwable... throwables);

    /**
     * Logs a message at the info {@link Log#i(String, String)} level.
     *
     * @param tag The tag for the log
     * @param message The message being logged
     * @param throwables An array of optional {@link Throwable}
     */
    public abstract void info(String tag, String message, Throwable... throwables);

    /**
     * Logs a message at the warning {@link Log#w(String, String)} level .
     *
     * @param tag The tag for the log
     * @param message The message being logged
     * @param throwables An array of optional {@link Throwable}
     */
    public abstract void warning(String tag, String message, Throwable... throwables);

    /**
     * Gets a tag which is compatible with the {@link Logger2}.
     *
     * @param tag The tag which would be used for a log
     * @return A tag which is compatible with the {@link android.util.Log} APIs
     */
    public static String createTag(String tag) {
        // Tags are capped at 20 characters after "WM-". A 25-character tag gives "WM-" plus its
        // first 20, 23 characters in all, which fits the 23-character limit of android.util.Log
        // tags.
        final int maxLength = 20;
        int length = tag.length();

        StringBuilder tg = new StringBuilder(23).append("WM-");
        if (length >= maxLength) {
            tg.append(tag.substring(0, maxLength));
        } else {
            tg.append(tag);
        }

        return tg.toString();
    }

    /**
     * Drops messages below its level, using the android.util.Log priority constants. Only the
     * first throwable is logged.
     */
    public static class DefaultLogger extends Logger2 {
        public int level;

        public DefaultLogger(int level) {
            this.level = level;
        }

        @Override
        public void verbose(String tag, String message, Throwable... throwables) {
            if (level <= Log.DEBUG && throwables.length >= 1) {
                Throwable throwable = throwables[0];
            }
        }

        @Override
        public void error(String tag, String message, Throwable... throwables) {
            // At the default DEBUG level, error, info and warning all pass.
            if (level > Log.ERROR) {
                return;
            }
            if (throwables.length < 1) {
                Log.e(tag, message);
            } else {
                Log.e(tag, message, throwables[0]);
            }
        }

        @Override
        public void info(String tag, String message, Throwable... throwables) {
            if (level > Log.INFO) {
                return;

            }
            if (throwables.length < 1) {
                Log.i(tag, message);
            } else {
                Log.i(tag, message, throwables[0]);
            }
        }

        @Override
        public void warning(String tag, String message, Throwable... throwables) {
            if (level > Log.WARN) {
                return;
            }
            if (throwables.length < 1) {
                Log.w(tag, message);
            } else {
                Log.w(tag, message, throwables[0]);
            }
        }
    }
}
