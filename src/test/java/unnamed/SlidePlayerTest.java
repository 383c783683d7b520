/*
 * Drives the slide player end to end under Robolectric: two products are stored first, then each
 * screen is built from the intent the previous one started, from the home screen through the
 * configuration list to the slide player form. The form is then checked in order, since each step
 * changes its state: the full screen box, an empty delay that must block playing, and a delay of 2
 * that opens the player dialog, whose pager must hold both products and move on by itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.activity.SlidePlayerFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The slide player from the home screen (Configuration, Slide player): the form's own checks,
 * full screen behind licence 73, and two products played in the player dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidePlayerTest {

    @Test
    public void slidePlayerPlaysTwoProductsAfterTheFormsChecks() {
        // Both products are available and in the root folder, and the pager count checked at the
        // end expects exactly these two.
        for (String name : new String[] {"Tea", "Cake"}) {
            Product product = new Product();
            product.setName(name);
            product.setStatus(Product.ProductStatus.AVAILABLE);
            product.setFolder(FolderUtils.getRootFolder());
            EntityRepository.saveEntityDefault(product);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.open(MainActivity.HomeEntry.CONFIGURATION);
        // Robolectric starts no activity by itself, so the next screen is built from the intent
        // read off the previous screen's shadow.
        ActionListActivity configuration = Robolectric.buildActivity(ActionListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.clickRow(configuration.listHolder.listView, configuration.getString(R.string.configure_slides_player));
        Intent intent = shadowOf(configuration).getNextStartedActivity();
        SlidePlayerFragmentActivity activity = Robolectric.buildActivity(SlidePlayerFragmentActivity.class, intent).setup().get();
        PlaySlidesConfigFragment form = activity.contentFragment;

        // Full screen needs licence 73: the box unchecks itself and says so.
        form.views.fullscreenCheck.performClick();
        assertFalse(form.views.fullscreenCheck.isChecked());
        assertEquals(activity.getString(R.string.special_license_required, ((AppInfo) AppContext.appInfo).getProductName()),
                Screens.dialogMessage());

        // An empty slide delay is refused.
        form.views.slideDelayInput.setText("");
        shadowOf(activity).clickMenuItem(R.id.action_bar_play_slides);
        assertEquals(activity.getString(R.string.validation_error_message), Screens.dialogMessage());
        // A refused form adds no player dialog, so the lookup by tag gives null.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SlideAnalytics.TAG));

        form.views.slideDelayInput.setText("2");
        shadowOf(activity).clickMenuItem(R.id.action_bar_play_slides);
        // Idling the main looper commits the pending transaction that adds the player dialog;
        // without it the lookup by tag could still find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment player = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SlideAnalytics.TAG);
        PlaySlidesFragment slides = null;
        // Keeps the dialog's last child fragment; a child that is not a PlaySlidesFragment fails
        // the cast.
        for (Fragment f : player.getChildFragmentManager().getFragments()) {
            slides = (PlaySlidesFragment) f;
        }
        assertEquals(2, slides.pagerAdapter.getCount());
        // With a 2 second delay, five seconds of looper time is expected to leave the pager on
        // index 1, the second product.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, slides.views.pager.getCurrentItem());
    }
}
