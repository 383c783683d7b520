/*
 * Drives the settings activity under Robolectric. openSettings reaches Preferences through
 * MainActivity's SETTINGS entry, page rebuilds Preferences from the intent Preferences itself
 * builds for one fragment class, and fragmentOf pulls the shown PreferenceFragment out of the
 * result. The first test checks that each listed page holds preferences, then flips "sounds" and
 * pauses. The second test runs the StubServer, signs in, and opens FeedbackActivity from the
 * feedback preference. It then submits the form twice, first without a subject and then with one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.activity.FeedbackActivity;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.fragment.prefs.Preferences;
import com.ixlara.ecat.fragment.prefs.PrefsCredits;
import com.ixlara.ecat.fragment.prefs.PrefsErrorsTreatment;
import com.ixlara.ecat.fragment.prefs.PrefsFeedback;
import com.ixlara.ecat.fragment.prefs.PrefsGeneral;
import com.ixlara.ecat.fragment.prefs.PrefsInfo;
import com.ixlara.ecat.fragment.prefs.PrefsOrderManagement;
import com.ixlara.ecat.fragment.prefs.PrefsSyncBehavior;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen from the home screen, each of its pages, a setting saved when
 * its page is left, and feedback sent to the server stand-in from the feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens a settings page as tapping its header does. */
    private static ActivityController<Preferences> page(Preferences preferences, Class<?> fragment) {
        // This is PreferenceActivity's own intent builder, called with no arguments bundle and 0
        // for both title resources, so no title is set.
        Intent intent = preferences.onBuildStartFragmentIntent(fragment.getName(), null, 0, 0);
        // setup() runs create, start and resume, so the fragment is attached before fragmentOf
        // looks for it.
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    /**
     * Keeps the last fragment the manager lists, casting each one on the way, and returns null
     * when the manager lists none.
     */
    private static PreferenceFragment fragmentOf(Preferences page) {
        PreferenceFragment found = null;
        for (Fragment f : page.getFragmentManager().getFragments()) {
            found = (PreferenceFragment) f;
        }
        return found;
    }

    private static Preferences openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // open only records the started intent, which getNextStartedActivity takes from the
        // shadow.
        main.open(MainActivity.HomeEntry.SETTINGS);
        return Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void everySettingsPageOpensAndAGeneralSettingIsSavedWhenItsPageIsLeft() {
        Preferences preferences = openSettings();
        // Seven pages in all; each one is opened as a separate Preferences activity.
        for (Class<?> fragment : new Class<?>[] {PrefsGeneral.class, PrefsOrderManagement.class, PrefsErrorsTreatment.class,
                PrefsInfo.class, PrefsCredits.class, PrefsSyncBehavior.class, PrefsFeedback.class}) {
            Preferences page = page(preferences, fragment).get();
            // The page's simple name is the assertion message, so a failure names the page that
            // came up empty.
            assertTrue(fragment.getSimpleName(), fragmentOf(page).getPreferenceScreen().getPreferenceCount() > 0);
        }

        ActivityController<Preferences> general = page(preferences, PrefsGeneral.class);
        CheckBoxPreference sounds = (CheckBoxPreference) fragmentOf(general.get()).findPreference("sounds");
        // Flipping the current value, rather than setting a fixed one, makes the check fail if
        // nothing is saved, whatever value an earlier test left behind.
        boolean before = SettingsManager.getInstance().getSettings().isSounds();
        sounds.setChecked(!before);
        // Only onPause runs between the change and the check, so the test ties the save to leaving
        // the page.
        general.pause();
        assertEquals(!before, SettingsManager.getInstance().getSettings().isSounds());
    }

    @Test
    public void feedbackIsSentFromTheFeedbackPageAfterAnEmptySubjectIsRefused() throws Exception {
        // startServer also points the app's settings at the server and syncs the app's time with
        // it.
        StubServer server = Screens.startServer();
        try {
            server.addAccount("ana@example.com", "secret-1", true);
            Screens.signIn("ana@example.com", "secret-1");
            Preferences feedbackPage = page(openSettings(), PrefsFeedback.class).get();
            Preference feedback = fragmentOf(feedbackPage).findPreference("feedback");
            // Calls the click listener directly; the intent it starts is then read from the page's
            // shadow.
            feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
            Intent intent = shadowOf(feedbackPage).getNextStartedActivity();
            FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

            // The message is filled and the subject left empty, so Done must set an error on the
            // subject and send nothing.
            form.holder.message.setText("The catalog is great");
            shadowOf(form).clickMenuItem(R.id.action_bar_done);
            assertNotNull(form.holder.subject.getError());
            assertTrue(server.getFeedback().isEmpty());

            form.holder.subject.setText("Thanks");
            shadowOf(form).clickMenuItem(R.id.action_bar_done);
            // The send runs behind the lock manager; idleUntil spins the main looper until it is
            // idle, for at most 30 s.
            Screens.idleUntil(() -> BaseAppCompatActivity.getLockManager().isIdle());
            assertEquals(1, server.getFeedback().size());
            assertEquals("Thanks", server.getFeedback().get(0).subject);
            assertEquals("ana@example.com", server.getFeedback().get(0).email);
        } finally {
            // Runs in finally, so the server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
