package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests of accounts, licences, slides, settings and the system parts share: the app
 * pointed at the server stand-in, the billing stand-in registered as the device's Play billing
 * service, waiting for the app's workers, and clicking list rows and dialog buttons.
 */
public final class Screens {

    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private Screens() {
    }

    /** Starts the server stand-in and points the app's settings (server, key, time) at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        startAndPointAppAt(server);
        return server;
    }

    /** Starts the given stand-in with a new key and points the app's settings and trusted time at it. */
    public static void startAndPointAppAt(StubServer server) throws Exception {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        String base64Key = Base64.getEncoder().encodeToString(key);
        server.start(0, 0, base64Key);
        SettingsManager.setSetting(SettingsDTO.SettingType.SERVER_BASE_URI, server.getBaseUri());
        SettingsManager.setSetting(SettingsDTO.SettingType.SERVER_SHARED_KEY, base64Key);
        SettingsManager.setSetting(SettingsDTO.SettingType.TIME_SERVER_HOST, "127.0.0.1:" + server.getSntpPort());
        SettingsManager.getInstance().save();
        assertTrue(TimeKeeper.INSTANCE.sync(RuntimeEnvironment.getApplication()));
    }

    /**
     * Plays the device's Play Store: the billing stand-in (IInAppBillingService.Unpaid) answers the
     * billing intent, so the wallet resolves and binds it.
     */
    public static void registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(BILLING_ACTION).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new IInAppBillingService.Unpaid());
    }

    /** Signs in through NetworkState's queue and waits for it. */
    public static void signIn(String username, String password) throws Exception {
        NetworkState state = NetworkState.getInstance();
        state.signIn(false, username, password);
        state.signInQueue.submit(() -> null).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 30 s");
            }
            Thread.sleep(20);
        }
    }

    /** Clicks the row of the list that shows the text. */
    public static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The message of the latest alert dialog. */
    public static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        // AppDialogs puts the message in a view of its own.
        TextView message = dialog.findViewById(R.id.message);
        return message != null ? message.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Clicks a button (e.g. AlertDialog.BUTTON_POSITIVE) of the latest alert dialog. */
    public static void clickDialogButton(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
