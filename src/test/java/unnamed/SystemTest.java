/*
 * Checks what the app starts by itself: each test builds activities with Robolectric and reads the
 * started service, activity or notification from their shadows. The tests change process-wide
 * state that later tests would see. The kiosk test turns ALWAYS_IN_THE_FOREGROUND back off in a
 * finally block, the deep link test sets the active network to null and back, and the notification
 * test enables notifications and stops the server it started so that sync fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixlara.ecat.KioskService;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.InstallReferrerBroadcastReceiver;
import com.ixlara.ecat.commonui.activity.ParseDeepLinkActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system parts the app starts itself. Kiosk mode and a deep link kept while
 * offline are picked up when the home screen starts; the error notifications have their channels.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    @Test
    public void homeScreenStartsKioskServiceOnlyWhenAlwaysInTheForegroundIsOn() {
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built before the setting is turned on, this home screen is expected to start no service.
        assertNull(shadowOf(off).getNextStartedService());

        SettingsManager.setSetting(SettingsDTO.SettingType.ALWAYS_IN_THE_FOREGROUND, true);
        // The setting is saved before the second home screen is built, which then must start
        // KioskService.
        SettingsManager.getInstance().save();
        try {
            MainActivity on = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent service = shadowOf(on).getNextStartedService();
            assertEquals(KioskService.class.getName(), service.getComponent().getClassName());
        } finally {
            // Settings outlive a test.
            SettingsManager.setSetting(SettingsDTO.SettingType.ALWAYS_IN_THE_FOREGROUND, false);
            SettingsManager.getInstance().save();
        }
    }

    @Test
    public void deepLinkOpenedOfflineIsOpenedWhenTheAppStartsOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the offline part is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Uri link = Uri.parse("ecatmanager://open/catalog");

        // Offline the link is kept and the home screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        ParseDeepLinkActivity offline = Robolectric.buildActivity(ParseDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        // The kept link is stored as the install referrer and compared as a string.
        assertEquals(link.toString(), InstallReferrerBroadcastReceiver.getReferrer());

        // Online again, the home screen hands the kept link to the link screen, which opens it.
        shadowOf(cm).setActiveNetworkInfo(network);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(ParseDeepLinkActivity.class.getName(), reopened.getComponent().getClassName());
        // The link screen is reopened with the same URI as its data.
        assertEquals(link, reopened.getData());
        Robolectric.buildActivity(ParseDeepLinkActivity.class, reopened).setup();
        // Once the link screen has opened the kept link, the referrer is null again.
        assertNull(InstallReferrerBroadcastReceiver.getReferrer());
    }

    @Test
    public void failedSyncNotificationGoesToAChannelThatExists() throws Exception {
        StubServer server = Screens.startServer();
        server.addAccount("ana@example.com", "secret-1", true);
        Screens.signIn("ana@example.com", "secret-1");
        // Notifications are switched on through the settings object, with no save call.
        SettingsManager.getInstance().getSettings().setNotifications(true);
        server.stop();

        assertTrue(!EntitySynchronizer.getInstance().sync(false, true, true));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 1007 is the id the failure notification is expected under; the shadow gives null for an
        // id that was never posted.
        Notification notification = shadowOf(nm).getNotification(1007);
        assertNotNull(notification);
        assertEquals("SYNC", notification.getChannelId());
        // getNotificationChannel gives null for a channel that was never created, so both channels
        // must exist by now.
        assertNotNull(nm.getNotificationChannel("SYNC"));
        assertNotNull(nm.getNotificationChannel("OTHER"));
    }
}
