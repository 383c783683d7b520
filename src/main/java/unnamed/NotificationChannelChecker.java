/*
 * Reports a notification channel as enabled unless it exists with importance IMPORTANCE_NONE. A
 * null channel counts as enabled.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelChecker {

    public static boolean isEnabled(NotificationManager managerCompat, String channelId) {
        NotificationChannel channel = managerCompat.getNotificationChannel(channelId);

        return (null == channel || NotificationManager.IMPORTANCE_NONE != channel.getImportance());
    }
}
