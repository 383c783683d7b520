/*
 * Turns failures into system notifications. buildErrorInfo sorts a throwable into a known error
 * code, an unreachable server or anything else, and fills an ErrorInfo with title, message, type,
 * notification id and payload; showError passes that straight to showNotification.
 * showNotification always posts license, required-parameter, authentication, outdated-version and
 * server-order types, and posts the rest only when the notification setting is on. It then picks
 * icon, priority channel and tap intent and posts under the given id or the type's own code,
 * reading texts and the application from AppContext's static fields.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.MDApplication;

import java.io.Serializable;

public class ErrorNotifier {
    public static int defaultId = 2000;

    /**
     * Cancels every notification of the app. On API 19 and lower, NotificationManagerCompat also
     * queues a cancel-all task for this package to its side channel.
     */
    public static void cancelAll() {
        Context context = AppContext.context;
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Removes the notification posted under id; showNotification posts under the id it is given,
     * or under the type's code when that is null, so pass the same value here.
     */
    public static void cancelNotification(int id) {
        MDApplication app = AppContext.application;
        NotificationManagerCompat.from(app).cancel(id);
    }

    /**
     * Returns null for a null throwable and a filled ErrorInfo otherwise. For a KnownException the
     * error code picks title, default message, type and id; for example code 12 with an empty
     * message yields the insufficient-license title, the catalog-sync license message,
     * INSUFFICIENT_LICENSE and id 1003. A ServerUnreachableException becomes UNREACHABLE_SERVER
     * and any other throwable SIMPLE_DIALOG_MESSAGE; both keep their own message, the caller's id
     * and the throwable itself as payload.
     */
    public static ErrorInfo buildErrorInfo(Throwable throwable, Integer id) {
        ErrorInfo errorInfo = new ErrorInfo();
        String message = null;
        if (throwable == null) {
            return null;
        } else {
            String title;
            if (throwable instanceof MessageDTO.KnownException) {
                MessageDTO.KnownException knownException = (MessageDTO.KnownException)throwable;
                int errorCode = knownException.getErrorCode();
                // Code 11 shares the default branch, so it and any unlisted code get the error
                // title, SIMPLE_DIALOG_MESSAGE and id 1001. Codes 0, 9, 10, 11, 14, 16 and
                // unlisted codes set no default message, leaving only the exception's own text.
                switch(errorCode) {
                    case 0:
                        title = AppContext.context.getString(R.string.information);
                        errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                        errorInfo.code = 1001;
                        break;
                    case 6:
                        title = AppContext.context.getString(R.string.warning);
                        message = AppContext.context.getString(R.string.app_version_too_old);
                        errorInfo.type = NotificationType.APP_VERSION_TOO_OLD;
                        errorInfo.code = 1008;
                        break;
                    case 7:
                        title = AppContext.context.getString(R.string.information);
                        message = AppContext.context.getString(R.string.menu_selected_is_required);
                        errorInfo.type = NotificationType.CATALOG_PARAMETER_IS_REQUIRED;
                        // Codes 7, 8 and 9 take the caller's id, which may be null;
                        // showNotification then posts under the type's code, 1004, 1005 or 1003.
                        errorInfo.code = id;
                        break;
                    case 8:
                        title = AppContext.context.getString(R.string.information);
                        message = AppContext.context.getString(R.string.business_selected_is_required);
                        errorInfo.type = NotificationType.BUSINESS_PARAMETER_IS_REQUIRED;
                        errorInfo.code = id;
                        break;
                    case 9:
                        title = AppContext.context.getString(R.string.insufficient_license);
                        errorInfo.type = NotificationType.INSUFFICIENT_LICENSE;
                        errorInfo.code = id;
                        break;
                    case 10:
                        title = AppContext.context.getString(R.string.authentication_error);
                        errorInfo.type = NotificationType.AUTHENTICATION_ERROR;
                        errorInfo.code = 1006;
                        break;
                    case 11:
                    default:
                        title = AppContext.context.getString(R.string.error);
                        errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                        errorInfo.code = 1001;
                        break;
                    case 12:
                        title = AppContext.context.getString(R.string.insufficient_license);
                        message = AppContext.context.getString(R.string.no_license_to_sync_catalog);
                        errorInfo.type = NotificationType.INSUFFICIENT_LICENSE;
                        errorInfo.code = 1003;
                        break;
                    case 13:
                        title = AppContext.context.getString(R.string.insufficient_license);
                        message = AppContext.context.getString(R.string.no_license_to_sync_business);
                        errorInfo.type = NotificationType.INSUFFICIENT_LICENSE;
                        errorInfo.code = 1003;
                        break;
                    case 14:
                        title = AppContext.context.getString(R.string.error);
                        errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                        // Codes 14, 15 and 16 post under their own code as id, so they do not
                        // replace a notification already shown under 1001.
                        errorInfo.code = 14;
                        break;
                    case 15:
                        title = AppContext.context.getString(R.string.warning);
                        message = AppContext.context.getString(R.string.error_device_clock_misconfigured);
                        errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                        errorInfo.code = 15;
                        break;
                    case 16:
                        title = AppContext.context.getString(R.string.warning);
                        errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                        errorInfo.code = 16;
                }

                // The exception's own message wins when non-empty; otherwise the default chosen
                // above is used, which stays null for codes without one.
                String msg = !TextUtils.isEmpty(knownException.getMessage()) ? knownException.getMessage() : message;
                errorInfo.message = msg;
                // The payload is a new KnownException with the same code and the resolved message,
                // so whatever reads the payload sees the text the notification shows.
                errorInfo.data = new MessageDTO.KnownException(knownException.getErrorCode(), errorInfo.message);
            } else if (throwable instanceof ServerApi.ServerUnreachableException) {
                title = AppContext.context.getString(R.string.error);
                errorInfo.message = throwable.getMessage();
                errorInfo.type = NotificationType.UNREACHABLE_SERVER;
                errorInfo.code = id;
                errorInfo.data = throwable;
            } else {
                // Throwables that are not Exception subclasses get the information title instead
                // of the error title.
                title = throwable instanceof Exception ? AppContext.context.getString(R.string.error) : AppContext.context.getString(R.string.information);
                errorInfo.message = throwable.getMessage();
                errorInfo.type = NotificationType.SIMPLE_DIALOG_MESSAGE;
                errorInfo.code = id;
                errorInfo.data = throwable;
            }

            errorInfo.title = title;
            return errorInfo;
        }
    }

    /**
     * Does nothing for a null throwable, since buildErrorInfo then returns null.
     */
    public static void showError(Throwable throwable, Integer id) {
        ErrorInfo errorInfo = buildErrorInfo(throwable, id);
        if (errorInfo != null) {
            showNotification(errorInfo.type, errorInfo.code, errorInfo.title, errorInfo.message, errorInfo.data);
        }
    }

    /**
     * Posts one notification, or nothing when the type is not always shown and notifications are
     * off in the settings. Exceptions raised while building or posting are caught and logged, so
     * callers cannot tell whether posting worked.
     */
    public static void showNotification(NotificationType type, Integer id, String title, String message, Serializable data) {
        boolean alwaysShow;
        // Stays 1 for the required-parameter, authentication and unreachable-server types, which
        // leave it untouched in the priority switch below.
        int priority = 1;
        switch(type) {
            case LICENSES:
            case INSUFFICIENT_LICENSE:
            case CATALOG_PARAMETER_IS_REQUIRED:
            case BUSINESS_PARAMETER_IS_REQUIRED:
            case AUTHENTICATION_ERROR:
            case APP_VERSION_TOO_OLD:
            case NEW_ORDER_FROM_SERVER:
            case MODIFIED_ORDER_FROM_SERVER:
                alwaysShow = true;
                break;
            default:
                alwaysShow = false;
                break;
        }

        // the remaining types are only shown when notifications are enabled in the settings
        if (alwaysShow || SettingsManager.getInstance().getSettings().isNotifications()) {
            try {
                MDApplication app = AppContext.application;
                NotificationManagerCompat nm = NotificationManagerCompat.from(app);
                int icon;
                switch(type) {
                    case MODIFIED_ORDER_FROM_SERVER:
                        icon = R.drawable.ic_modified_order_from_server;
                        break;
                    case NEW_ORDER_FROM_SERVER:
                        icon = R.drawable.ic_new_order_from_server;
                        break;
                    default:
                        icon = R.drawable.ic_app_notif;
                }

                // SIMPLE gets an empty intent; every other type asks AppContext.appInfo, cast to
                // ItemSettingsProvider, for an intent built from the type, texts and payload. A
                // failed cast lands in the catch below.
                Intent intent = type == NotificationType.SIMPLE ? new Intent() : ((ItemSettingsProvider) AppContext.appInfo).buildNotificationIntent(app, type, title, message, data);
                // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an
                // equal intent has its extras replaced instead of a new one being created.
                // FLAG_IMMUTABLE is required from API 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Maps type to priority: licenses 6, outdated version 4, server orders 3, SIMPLE
                // and SIMPLE_DIALOG_MESSAGE 5, and the remaining types keep 1.
                switch(type) {
                    case LICENSES:
                    case INSUFFICIENT_LICENSE:
                        priority = 6;
                        break;
                    case CATALOG_PARAMETER_IS_REQUIRED:
                    case BUSINESS_PARAMETER_IS_REQUIRED:
                    case AUTHENTICATION_ERROR:
                    case UNREACHABLE_SERVER:
                        break;
                    case APP_VERSION_TOO_OLD:
                        priority = 4;
                        break;
                    case NEW_ORDER_FROM_SERVER:
                    case MODIFIED_ORDER_FROM_SERVER:
                        priority = 3;
                        break;
                    default:
                        priority = 5;
                        break;
                }

                // The channel is chosen from the priority alone.
                String channelId = AmountFormatter.channelId(priority);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId);
                builder.setAutoCancel(false);
                builder.setTicker(title);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSmallIcon(icon);
                builder.setContentIntent(pendingIntent);
                builder.setOngoing(false);
                Notification notification = builder.build();
                // The timestamp comes from TrustedTime and is set after build, so it overrides the
                // value the builder put there.
                notification.when = TrustedTime.now().getMillis();
                notification.flags |= 16;
                // Posting again under an id already shown replaces that notification; a null id
                // falls back to the type's code, for example 1007 for UNREACHABLE_SERVER.
                nm.notify(id != null ? id : type.code, notification);
            } catch (Exception e) {
                // Any exception inside the try, including one from the intent builder, is only
                // logged.
                Logger.error("b30", e.getMessage());
            }

        }
    }

    /**
     * Carries buildErrorInfo's result to showNotification; code is the notification id and may be
     * null.
     */
    public static class ErrorInfo {
        public String title;
        public String message;
        public Serializable data;
        public NotificationType type;
        public Integer code;
    }

    /**
     * Each constant's code, from 1000 to 1010, is its fallback notification id, used when no
     * explicit id is given.
     */
    public enum NotificationType {
        SIMPLE(1000),
        SIMPLE_DIALOG_MESSAGE(1001),
        LICENSES(1002),
        INSUFFICIENT_LICENSE(1003),
        CATALOG_PARAMETER_IS_REQUIRED(1004),
        BUSINESS_PARAMETER_IS_REQUIRED(1005),
        AUTHENTICATION_ERROR(1006),
        UNREACHABLE_SERVER(1007),
        APP_VERSION_TOO_OLD(1008),
        NEW_ORDER_FROM_SERVER(1009),
        MODIFIED_ORDER_FROM_SERVER(1010);

        public int code;

        private NotificationType(int code) {
            this.code = code;
        }
    }
}
