package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Static logging front for android.util.Log. The tag always comes first. One method per level:
 * error, warn, info, debug; plus dumpToFile for server traffic dumps.
 */
public final class Logger {

    /** Tag that switches on dumpToFile: {@code adb shell setprop log.tag.Logger VERBOSE}. */
    private static final String DUMP_TAG = "Logger";

    private Logger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, Throwable t) {
        Log.d(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Writes content to the named file in the app's cache directory, replacing it. Does nothing
     * unless the "Logger" tag is loggable at VERBOSE, so production runs never write traffic to
     * disk. Failures are only logged.
     */
    public static void dumpToFile(String content, String fileName) {
        if (content == null || !Log.isLoggable(DUMP_TAG, Log.VERBOSE)) {
            return;
        }
        Context context = AppContext.context;
        if (context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), fileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            warn(DUMP_TAG, e);
        }
    }
}
