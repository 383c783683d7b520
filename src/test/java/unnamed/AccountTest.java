/*
 * Robolectric tests that drive the account screens through real clicks against a StubServer
 * started for each test, then check the accounts the server stored. setUp clears the shared
 * NetworkState user and token so each test begins signed out, and tearDown stops the server and
 * restores the SUPERUSER role that the guest-role test changes. The home helper opens a screen as
 * a user would, through the MainActivity dashboard, and signIn builds on it. Background work is
 * awaited through Screens.idleUntil with conditions on the lock manager, the sign-in queue or the
 * account queue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.activity.AccountActivationActivity;
import com.ixlara.ecat.commonui.activity.AccountRegistrationActivity;
import com.ixlara.ecat.commonui.activity.AccountSettingsActivity;
import com.ixlara.ecat.commonui.activity.AccountSignActivity;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.widgets.DashboardLayout;
import com.ixlara.ecat.fragment.prefs.Preferences;
import com.ixlara.ecat.fragment.prefs.PrefsGeneral;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * A new user's account from the home screen against the server stand-in: register,
 * activate, sign in and out, edit the profile, change the password, close the account, and the
 * device's role.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String USER = "ana@example.com";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // App singletons outlive a test: each test starts as a new user on a new device.
        NetworkState state = NetworkState.getInstance();
        // User and token are cleared together under the instance's monitor, so code that also
        // locks on it never sees only one of them reset.
        synchronized (state) {
            state.setCurrentUser(null);
            state.setJwt(null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Resetting the role keeps later tests from inheriting the guest role chosen in
        // guestRoleChosenInSettingsHidesTheSlidePlayerSetup.
        PermissionsState.setRoles(Collections.singletonList(UserRoles.Role.SUPERUSER), null);
    }

    /** Taps a home screen entry and returns the screen it starts. */
    private static <T extends Activity> T home(MainActivity.HomeEntry entry, Class<T> screen) {
        // Each call builds a new MainActivity, clicks the dashboard child at the entry's ordinal,
        // asserts the started intent targets the expected class and returns that screen set up
        // from the same intent, so its extras reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardLayout dashboard = main.findViewById(R.id.dashboard);
        dashboard.getChildAt(entry.ordinal()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void clickLink(TextView label) {
        // Fails unless the label's text is Spanned and holds exactly one ClickableSpan, which is
        // then invoked directly with the label.
        ClickableSpan[] links = ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(label);
    }

    /**
     * True when the shared lock manager of the app's base activity reports no work in progress;
     * used as the wait condition after form submissions.
     */
    private static boolean lockIdle() {
        return com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity.getLockManager().isIdle();
    }

    /**
     * Returns the sign-in screen so callers can read the activity it started, such as the
     * activation form.
     */
    private AccountSignActivity signIn(String password) throws Exception {
        AccountSignActivity sign = home(MainActivity.HomeEntry.ACCOUNT, AccountSignActivity.class);
        sign.views.usernameField.setText(USER);
        sign.views.passwordField.setText(password);
        sign.views.signInLayout.performClick();
        // Blocking on a no-op task's future waits for the queue to reach it; idleUntil then waits
        // until the queue no longer reports itself busy.
        NetworkState.getInstance().signInQueue.submit(() -> null).get();
        Screens.idleUntil(() -> !NetworkState.getInstance().signInQueue.isBusy());
        return sign;
    }

    @Test
    public void newUserRegistersFromTheSignInScreenLinkAfterAnInvalidEmailIsRefused() throws Exception {
        AccountSignActivity sign = home(MainActivity.HomeEntry.ACCOUNT, AccountSignActivity.class);
        TextView newUser = sign.findViewById(R.id.lbl_new_user_question);
        assertEquals("New user? Create an account", newUser.getText().toString());
        clickLink(newUser);
        Intent intent = shadowOf(sign).getNextStartedActivity();
        AccountRegistrationActivity form = Robolectric.buildActivity(AccountRegistrationActivity.class, intent).setup().get();

        // An address without '@' in both fields must be refused locally: the field shows an error,
        // the validation dialog appears and the server receives no user.
        form.views.usernameView.setText("ana.example.com");
        form.views.emailConfirmationView.setText("ana.example.com");
        form.views.firstNameView.setText("Ana");
        form.views.lastNameView.setText("Lopez");
        form.views.countryView.setText("Spain");
        form.views.containerView.performClick();
        assertNotNull(form.views.usernameView.getError());
        assertEquals(form.getString(R.string.validation_error_message), Screens.dialogMessage());
        assertTrue(server.getUsers().isEmpty());

        // With a valid, matching address the same click registers; waiting for the lock manager
        // lets the request finish before the server's account is read.
        form.views.usernameView.setText(USER);
        form.views.emailConfirmationView.setText(USER);
        form.views.containerView.performClick();
        Screens.idleUntil(AccountTest::lockIdle);
        StubServer.Account account = server.getUser(USER);
        assertEquals(StubServer.Account.WAITING_ACTIVATION, account.status);
        assertEquals("Ana", account.firstNames);
    }

    @Test
    public void accountWaitingActivationIsActivatedWithMatchingPasswords() throws Exception {
        // The account is added still waiting for activation, so signing in leads to the activation
        // form taken from the sign-in screen's next started intent.
        server.addAccount(USER, "temporary-1", false);
        AccountSignActivity sign = signIn("temporary-1");
        Intent intent = shadowOf(sign).getNextStartedActivity();
        AccountActivationActivity form = Robolectric.buildActivity(AccountActivationActivity.class, intent).setup().get();

        // Mismatched passwords must be refused before any request: the dialog names the mismatch
        // and the server account stays waiting.
        form.views.passwordView.setText("secret-2");
        form.views.repeatPasswordView.setText("secret-3");
        form.views.containerView.performClick();
        assertTrue(Screens.dialogMessage().contains(form.getString(R.string.passwords_do_not_match)));
        assertEquals(StubServer.Account.WAITING_ACTIVATION, server.getUser(USER).status);

        form.views.repeatPasswordView.setText("secret-2");
        form.views.containerView.performClick();
        // Activation counts as finished only once the lock manager is idle and the app reports
        // itself signed in; the server then holds the new password.
        Screens.idleUntil(() -> lockIdle() && NetworkState.isSignedIn());
        assertEquals(StubServer.Account.ACTIVE, server.getUser(USER).status);
        assertEquals("secret-2", server.getUser(USER).password);
    }

    @Test
    public void userSignsInAndSignsOutFromTheHomeScreen() throws Exception {
        server.addAccount(USER, "secret-1", true);
        AccountSignActivity sign = signIn("secret-1");
        assertEquals("Forgot your password? Reset password", sign.views.forgotPasswordLabel.getText().toString());
        assertTrue(NetworkState.isSignedIn());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardLayout dashboard = main.findViewById(R.id.dashboard);
        // Sign-out is a dashboard entry; its first dialog is confirmed with the positive button.
        dashboard.getChildAt(MainActivity.HomeEntry.SIGN_OUT.ordinal()).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Changes not yet synchronized (the app's singletons and database outlive a test) add a
        // second question: sign out without synchronizing.
        if (main.getString(R.string.logout_process_message).equals(Screens.dialogMessage())) {
            Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        }
        // Sign-out runs on accountQueue, so the check waits for that queue to go idle and for
        // isSignedIn to turn false before asserting no active account remains.
        Screens.idleUntil(() -> !NetworkState.getInstance().accountQueue.isBusy() && !NetworkState.isSignedIn());
        assertFalse(NetworkState.hasActiveAccount());
    }

    @Test
    public void profileAndPasswordAreSavedAndTheAccountClosed() throws Exception {
        server.addAccount(USER, "secret-1", true);
        // Once signed in, the same account entry opens the settings screen instead of the sign-in
        // screen, which home asserts.
        signIn("secret-1");
        AccountSettingsActivity settings = home(MainActivity.HomeEntry.ACCOUNT, AccountSettingsActivity.class);

        settings.views.firstNameField.setText("Anna");
        settings.views.lastNameField.setText("Lopez");
        settings.views.countryField.setText("Spain");
        // The new password goes through its own dialog; both it and the profile fields must have
        // reached the server by the time the lock manager is idle after the done action.
        settings.views.changePasswordButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((FormEditText) dialog.findViewById(R.id.txt_password)).setText("secret-2");
        ((FormEditText) dialog.findViewById(R.id.txt_confirm_password)).setText("secret-2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_bar_done);
        Screens.idleUntil(AccountTest::lockIdle);
        assertEquals("Anna", server.getUser(USER).firstNames);
        assertEquals("secret-2", server.getUser(USER).password);

        // A fresh settings screen closes the account; there is no assertion after the wait, so the
        // test passes once idleUntil sees the server mark the account CLOSED.
        settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        settings.views.closeAccountButton.performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> server.getUser(USER).status == StubServer.Account.CLOSED);
    }

    @Test
    public void guestRoleChosenInSettingsHidesTheSlidePlayerSetup() {
        // The slide player setup entry is found by its localized title, and under the default role
        // the configuration list must show it.
        String slides = RuntimeEnvironment.getApplication().getString(R.string.configure_slides_player);
        assertTrue(listShows(home(MainActivity.HomeEntry.CONFIGURATION, ActionListActivity.class), slides));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefsGeneral.class.getName());
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        // The last fragment the manager reports is taken as the general preferences page opened
        // through EXTRA_SHOW_FRAGMENT.
        PreferenceFragment page = null;
        for (Fragment f : preferences.getFragmentManager().getFragments()) {
            page = (PreferenceFragment) f;
        }
        android.preference.Preference role = page.findPreference("user_role");
        // The role preference's click listener is invoked directly to open its dialog; checking
        // the guest option and confirming sets the device role.
        role.getOnPreferenceClickListener().onPreferenceClick(role);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.opt_guest_role)).setChecked(true);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(PermissionsState.hasRole(UserRoles.Role.GUEST));
        // With the guest role, the same configuration list must no longer offer the slide player
        // setup.
        assertFalse(listShows(home(MainActivity.HomeEntry.CONFIGURATION, ActionListActivity.class), slides));
    }

    /**
     * Scans every adapter item and matches only ActionItem entries by exact title; items of any
     * other type are skipped.
     */
    private static boolean listShows(ActionListActivity list, String title) {
        for (int i = 0; i < list.listHolder.listView.getAdapter().getCount(); i++) {
            Object item = list.listHolder.listView.getAdapter().getItem(i);
            if (item instanceof ActionListActivity.ActionItem && title.equals(((ActionListActivity.ActionItem) item).title)) {
                return true;
            }
        }
        return false;
    }
}
