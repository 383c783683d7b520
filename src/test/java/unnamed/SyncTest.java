/*
 * Tests synchronization against a StubServer that each test gets fresh: setUp starts it, points
 * the app at it and adds one account, and tearDown stops it. Every test signs in through
 * Screens.signIn before anything else. The first test goes through the sync screen and waits on
 * the synchronizer's executor. The others call sync directly and read the failure either from the
 * synchronizer's last status intent through lastSyncError or from the local broadcasts of
 * LicenseAction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.ixlara.ecat.activity.SynchronizationActivity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The app signs in (NetworkState) to the local server stand-in and synchronizes: from the
 * sync screen (SynchronizationActivity, choose a business, Accept) and, for the error paths, as
 * ActionListActivity runs it (EntitySynchronizer.sync(false, true, true)). The stand-in grants no
 * licence. App singletons outlive a test under Robolectric, so each test signs in itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String USER = "ana@example.com";
    private static final String PASSWORD = "secret-1";

    /**
     * JUnit builds a new test instance for each test method, so each test has its own server.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        Screens.startAndPointAppAt(server);
        server.addAccount(USER, PASSWORD, true);
    }

    @After
    public void tearDown() {
        // The unreachable-server test has already stopped it, so stop runs twice there.
        server.stop();
    }

    /** The exception of the synchronizer's last status. */
    private static Exception lastSyncError() {
        // Reads the extra keyed by Exception's class name; when the status holds no such extra,
        // getSerializableExtra gives null and so does this method.
        Intent status = EntitySynchronizer.getInstance().getIntent();
        return (Exception) status.getSerializableExtra(Exception.class.getName());
    }

    @Test
    public void chosenBusinessSyncsUsersAreaBothWaysWhileCatalogAndBusinessAreasAreRefused() throws Exception {
        Screens.signIn(USER, PASSWORD);
        Menu menu = new Menu();
        menu.setName("Lunch");
        EntityRepository.saveEntityDefault(menu);
        Business business = new Business();
        business.setName("Cafe Ana");
        business.setMenu(menu);
        EntityRepository.saveEntityDefault(business);
        // This menu exists only on the server, under the user's account and a fresh guid, so
        // finding that guid locally afterwards shows the download.
        JsonObject remoteMenu = new JsonObject();
        String remoteGuid = UUID.randomUUID().toString();
        remoteMenu.addProperty("guid", remoteGuid);
        remoteMenu.addProperty("name", "Dinner");
        server.putEntity(USER, "MenuDTO", remoteMenu);

        // The sync screen: choose the business, Accept.
        SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class).setup().get();
        Spinner spinner = activity.views.businessSpinner;
        // The business is picked by guid, not by position, since the spinner may list others; if
        // none matched, the selection would stay as the screen set it.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (business.getGuid().equals(((Business) spinner.getItemAtPosition(i)).getGuid())) {
                spinner.setSelection(i);
            }
        }
        shadowOf(activity).clickMenuItem(R.id.action_bar_sync);
        // The test waits, up to 60 seconds, for an empty task queued on the synchronizer's
        // executor after the click, then idles the main looper so the result toast is shown before
        // it is read.
        EntitySynchronizer.getInstance().getExecutor().submit(() -> null).get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.successful_synchronization_process), ShadowToast.getTextOfLatestToast());

        boolean sent = false;
        for (JsonObject b : server.getEntities("BusinessDTO")) {
            // The flag is OR-ed over every business the server holds, so other businesses on the
            // server do not hide a match.
            sent |= business.getGuid().equals(b.get("guid").getAsString());
        }
        assertTrue("the local business reached the server", sent);
        Menu arrived = EntityRepository.findByGuid(Menu.class, remoteGuid);
        assertNotNull("the server's menu reached the device", arrived);
        assertEquals("Dinner", arrived.getName());

        // No licence: the server refuses the catalog and business areas, so their last-sync
        // times stay unset while the users area's moves on.
        DeviceDTO device = SessionManager.getInstance().getDevice();
        assertTrue(device.getUserLastSyncTs() > 0);
        assertEquals(0, device.getMenuLastSyncTs());
        assertEquals(0, device.getBusinessLastSyncTs());
    }

    @Test
    public void wrongPasswordIsRefusedWithAuthenticationFailed() throws Exception {
        List<Intent> events = new ArrayList<>();
        // The receiver is registered before signing in so no event is missed; every event is kept
        // and only the last is checked.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(LicenseAction.ACTION));

        Screens.signIn(USER, "wrong");
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver
        // for events sent during sign-in.
        shadowOf(Looper.getMainLooper()).idle();

        Intent failed = events.get(events.size() - 1);
        // The literal 4 is boxed to an Integer, so this passes only when the extra is an Integer
        // equal to 4.
        assertEquals(4, failed.getSerializableExtra(LicenseEvent.class.getName()));
        Exception error = (Exception) failed.getSerializableExtra(Exception.class.getName());
        // The exception's text is the assertion message, so a failure shows which exception, or
        // null, arrived.
        assertTrue(String.valueOf(error), error instanceof MessageDTO.KnownException);
        assertEquals(10, ((MessageDTO.KnownException) error).getErrorCode());
    }

    @Test
    public void syncWithTokenTheServerDoesNotKnowFailsWithKnownException() throws Exception {
        Screens.signIn(USER, PASSWORD);
        // Only the token string is replaced after a good sign-in, so the next sync sends a token
        // the server never issued.
        NetworkState.getInstance().getJwt().setJwtString("not-a-token");

        assertFalse(EntitySynchronizer.getInstance().sync(false, true, true));
        Exception error = lastSyncError();
        assertTrue(String.valueOf(error), error instanceof MessageDTO.KnownException);
        assertEquals(10, ((MessageDTO.KnownException) error).getErrorCode());
    }

    @Test
    public void syncWithServerStoppedFailsAsUnreachable() throws Exception {
        Screens.signIn(USER, PASSWORD);
        server.stop();

        assertFalse(EntitySynchronizer.getInstance().sync(false, true, true));
        assertTrue(String.valueOf(lastSyncError()), lastSyncError() instanceof ServerApi.ServerUnreachableException);
    }
}
