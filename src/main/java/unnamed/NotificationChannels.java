/*
 * Registers six notification channels (sync, catalog, order, app updates, licences and other), all
 * at default importance and all sharing one description. Both methods do nothing below Android O,
 * the first release with channels.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static void createChannels(Context context, String business, String user) {
        // create android channels
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // Joins the two names with a separator, e.g. "Shop" and "admin" give "Shop ᛫ admin".
        String description = StringUtils.concat(business, " ᛫ ", user);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        createChannel(context, "SYNC", "Sync process notifications", description, importance);
        createChannel(context, "CATALOG", "Catalog notifications", description, importance);
        createChannel(context, "ORDER", "Order notifications", description, importance);
        createChannel(context, "APP_UPDATES", "App updates notifications", description, importance);
        createChannel(context, "LICENCES", "Licences notifications", description, importance);
        createChannel(context, "OTHER", "Other notifications", description, importance);

    }

    }

    /**
     * The platform accepts a repeated id and updates that channel's name and description instead
     * of adding a second one.
     */
    public static void createChannel(Context context, String id, CharSequence name, String description, int importance) {
        // Checked again here because this public method can also be called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
