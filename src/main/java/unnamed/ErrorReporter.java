package unnamed;

import android.util.Log;

import com.ixlara.md.core.MDApplication;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;

/**
 * Crash reports through ACRA. The report senders (MyEmailIntentSender) are found by ACRA's
 * service loader.
 */
public class ErrorReporter {

    /**
     * Initializes ACRA for the application. Debuggable builds leave crashes to the system log.
     */
    public static void setup(MDApplication application, ConfigSource source) {
        if (source.isDebug()) {
            Log.i("ErrorReporter", "Debug build: crash reports are not set up");
            return;
        }
        CoreConfigurationBuilder builder = new CoreConfigurationBuilder();
        builder.setReportFormat(StringFormat.KEY_VALUE_LIST);
        ACRA.init(application, builder);
    }
}
