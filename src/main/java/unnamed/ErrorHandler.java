package unnamed;

import android.app.Activity;
import android.content.Context;

import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * Shows errors and notification messages to the user.
 */
public final class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    private ErrorHandler() {
    }

    /**
     * Logs the error and shows it (see AppDialogs.handleError: licence errors offer a new
     * licence, an expired sign-in offers signing in again).
     */
    public static void showError(Context context, Throwable error) {
        if (error == null) {
            return;
        }
        Logger.warn(TAG, error);
        AppDialogs.handleError(context, error);
    }

    /**
     * Shows the message of a tapped notification (see ErrorNotifier) over the transparent
     * NotificationReceiverActivity, which is finished when the message is accepted.
     */
    public static void show(final Activity activity, ErrorNotifier.NotificationType type, String title,
            String message, Object data) {
        final Callable<Integer> close = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                activity.finish();
                return null;
            }
        };
        if (type == null) {
            type = ErrorNotifier.NotificationType.SIMPLE_DIALOG_MESSAGE;
        }
        switch (type) {
            case LICENSES:
            case INSUFFICIENT_LICENSE:
                AppDialogs.showLicenseDialog(activity, message, title, close);
                break;
            case AUTHENTICATION_ERROR:
                AppDialogs.showMessageDialog(activity, title, message, R.attr.mdIcActionWarning,
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                AccountDialogs.openAccountSignIn(activity, null);
                                activity.finish();
                                return null;
                            }
                        });
                break;
            case UNREACHABLE_SERVER:
            case APP_VERSION_TOO_OLD:
            case CATALOG_PARAMETER_IS_REQUIRED:
            case BUSINESS_PARAMETER_IS_REQUIRED:
                AppDialogs.showMessageDialog(activity, title, message, R.attr.mdIcActionWarning, close);
                break;
            default:
                AppDialogs.showMessageDialog(activity, title, message, R.attr.mdIcActionInfo, close);
                break;
        }
    }
}
