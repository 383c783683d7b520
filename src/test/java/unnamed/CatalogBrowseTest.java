/*
 * Tests the catalog browsing screens and supplies static helpers reused elsewhere: openFromHome
 * clicks a home dashboard entry and returns the intent it started, start builds an activity from
 * an intent and drains the main looper, and row, tap and items read or click a list through its
 * adapter. The tests work on the SignedInCatalog rule's folders and products, compared against the
 * browser's entities list. Licence-gated actions are checked by the latest dialog's text and by no
 * activity being started, while startDesigner reaches the designer directly with the intent the
 * gated action would build.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragment;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.commonui.fragment.SubcategoryAdapter;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.widgets.DashboardLayout;
import com.ixlara.ecatmanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalog browser from the home screen's Catalog entry, the customer browser, the
 * designer (behind its licence: started with the intent ActionListActivity builds) and the
 * category picker a folder form opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest {

    @Rule
    public SignedInCatalog catalog = new SignedInCatalog();

    /** Clicks a home screen entry and returns the intent it starts. */
    static Intent openFromHome(MainActivity.HomeEntry entry) {
        // A new MainActivity is built on each call; the dashboard's children follow the HomeEntry
        // order, so an entry's ordinal is its child index.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardLayout dashboard = main.findViewById(R.id.dashboard);
        dashboard.getChildAt(entry.ordinal()).performClick();
        // Idling first lets any work the click posted to the main looper run before
        // getNextStartedActivity is read; that call returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup lets work posted while the activity was created finish before the
        // test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A fresh row view for the entity, as the list's adapter makes it (rows may lie off screen). */
    static View row(AbsListView list, BaseEntity entity) {
        // Searches the adapter rather than the list's children, since children exist only for
        // laid-out rows; entities match by equals and the first matching position wins.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (entity.equals(adapter.getItem(i))) {
                // A null convertView makes the adapter build a new view, so the returned row is
                // not attached to the list.
                return adapter.getView(i, null, list);
            }
        }
        // An entity the adapter does not hold fails the test here instead of returning null.
        throw new AssertionError(entity + " is not listed");
    }

    /** Taps the entity's row. */
    static void tap(AbsListView list, BaseEntity entity) {
        View row = row(list, entity);
        // Position and id are passed as 0 whatever the row's real position, so this reaches the
        // right item only where the click handling identifies it from the row view; the looper is
        // then idled so the click's effects have run.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies every adapter item in order so assertions can use contains on the result.
     */
    static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Fails with a NullPointerException if no alert dialog has been shown or it has no
     * R.id.message view.
     */
    static String latestDialogMessage() {
        // AppDialogs puts the message in a view of its own.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
    }

    /** The designer as ActionListActivity starts it once licence 8 is held. */
    static CatalogBrowserFragmentActivity startDesigner() {
        // Builds the intent for the root folder in DESIGNER style, with null for the other two
        // arguments, so the licence check of the Configuration action is not involved.
        return start(CatalogBrowserFragmentActivity.class, CatalogBrowserFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                FolderUtils.getRootFolder(), null, CatalogBrowserFragmentActivity.BrowserStyle.DESIGNER, null));
    }

    @Test
    public void browserOpensFoldersAndGoesUpAndCustomerBrowserListsRootProductsAsUnclassified() {
        catalog.addBusiness();
        CatalogBrowserFragmentActivity browser = start(CatalogBrowserFragmentActivity.class, openFromHome(MainActivity.HomeEntry.CATALOG));
        assertTrue(browser.entities.containsAll(Arrays.asList(catalog.drinks, catalog.food, catalog.bread)));
        // Entering drinks replaces entities with its contents: the go-up pseudo-folder at index 0
        // and then tea, hence the size of 2.
        tap(browser.currentView, catalog.drinks);
        assertEquals(2, browser.entities.size());
        BaseEntity goUp = browser.entities.get(0);
        assertTrue(CatalogBrowserAdapter.isPseudoFolder(goUp));
        assertEquals(catalog.tea, browser.entities.get(1));
        // Tapping the go-up row returns to the root, where bread is listed again.
        tap(browser.currentView, goUp);
        assertTrue(browser.entities.contains(catalog.bread));

        // Business setting CATALOG_LAYOUT 1: the customer browser; its strip ends with the
        // "Unclassified items" entry, which lists the root's own products.
        catalog.business.getBusinessParams().setValue(BusinessParamsDTO.ParamType.CATALOG_LAYOUT, 1);
        // The business is saved after the parameter change so the next Catalog click reads layout
        // 1 and starts the customer browser instead.
        EntityRepository.saveEntityDefault(catalog.business);
        CatalogBrowserForCustomerFragmentActivity customer =
                start(CatalogBrowserForCustomerFragmentActivity.class, openFromHome(MainActivity.HomeEntry.CATALOG));
        CatalogBrowserFragment fragment = (CatalogBrowserFragment) customer.contentFragment;
        // The subcategory list's first child is the strip; its last child holds, in its view
        // holder tag, the Folder named by R.string.unclassified_items.
        ViewGroup strip = (ViewGroup) fragment.views.subcategoryList.getChildAt(0);
        View unclassified = strip.getChildAt(strip.getChildCount() - 1);
        Folder entry = (Folder) ((SubcategoryAdapter.SubcategoryViewHolder) unclassified.getTag()).entity;
        assertEquals(customer.getString(R.string.unclassified_items), entry.getName());
        // Clicking that entry fills the item list with the root's own products, which is why bread
        // is found there.
        unclassified.performClick();
        assertTrue(items(fragment.views.itemList.getAdapter()).contains(catalog.bread));
    }

    @Test
    public void designerIsRefusedWithoutLicenceAndItsSelectAllLeavesTheGoUpRowOut() {
        catalog.addBusiness();
        ActionListActivity configuration = start(ActionListActivity.class, openFromHome(MainActivity.HomeEntry.CONFIGURATION));
        ListView actions = configuration.listHolder.listView;
        // Each action row is built fresh and its holder's commandIndex read; only the row with
        // command index 2 is clicked, using its list position as both position and id.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            View row = actions.getAdapter().getView(i, null, actions);
            if (((ActionListActivity.ActionAdapter.ViewHolder) row.getTag()).item.commandIndex == 2) {
                actions.performItemClick(row, i, i);
            }
        }
        assertTrue(latestDialogMessage().startsWith(configuration.getString(R.string.no_license_to_realize_this_action)));
        // After the refusal no activity may have been started.
        assertNull(shadowOf(configuration).getNextStartedActivity());

        CatalogBrowserFragmentActivity designer = startDesigner();
        tap(designer.currentView, catalog.drinks);
        // select_all marks every row except the go-up pseudo-folder, as the two assertions after
        // it check.
        shadowOf(designer).clickMenuItem(R.id.select_all);
        BaseEntity goUp = designer.entities.get(0);
        assertFalse("the go-up row stays unselected", goUp.isSelected());
        assertTrue(designer.entities.get(1).isSelected());
        // The looper is idled before the toolbar menu is read so any pending menu update has run.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = designer.findViewById(R.id.toolbar);
        assertFalse("all are selected", toolbar.getMenu().findItem(R.id.select_all).isEnabled());
        // Inverting must skip the go-up row too, so it stays unselected.
        shadowOf(designer).clickMenuItem(R.id.invert_selection);
        assertFalse(goUp.isSelected());

        // Deleting needs licence 8 too, so the catalog stays.
        shadowOf(designer).clickMenuItem(R.id.select_all);
        shadowOf(designer).clickMenuItem(R.id.entity_delete_selected);
        assertTrue(latestDialogMessage().startsWith(designer.getString(R.string.no_license_to_realize_this_action)));
        // refresh rereads tea from the repository, so isDeleted reflects the stored state and not
        // the in-memory object.
        assertFalse(EntityRepository.refresh(catalog.tea).isDeleted());
    }

    @Test
    public void folderFormPathButtonPicksACategory() {
        catalog.addBusiness();
        CatalogBrowserFragmentActivity designer = startDesigner();
        tap(designer.currentView, catalog.drinks);
        // Add opens a chooser dialog; item 0 leads to the form that the designer then starts, read
        // as its next started activity.
        shadowOf(designer).clickMenuItem(R.id.action_bar_add);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        EntityEditActivity form = start(EntityEditActivity.class, shadowOf(designer).getNextStartedActivity());

        form.findViewById(R.id.btn_select_path).performClick();
        // The path button starts the picker for a result; the request intent is kept so the result
        // can be fed back against it.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        CatalogBrowserFragmentActivity picker = start(CatalogBrowserFragmentActivity.class, pick.intent);
        BaseEntity goUp = picker.entities.get(0);
        // Tapping the go-up row moves the picker up a level, where food is listed.
        tap(picker.currentView, goUp);
        // The go-up row has no radio button; a folder's radio button picks it.
        assertEquals(View.GONE, ((ItemViewHolder) row(picker.currentView, goUp).getTag()).selectedRadio.getVisibility());
        RadioButton radio = ((ItemViewHolder) row(picker.currentView, catalog.food).getTag()).selectedRadio;
        assertTrue(radio.isClickable());
        radio.performClick();

        // Clicking the radio ends the picker at once with RESULT_OK and the chosen Folder as a
        // parcelable extra keyed by Folder's class name.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(catalog.food, result.getParcelableExtra(Folder.class.getName()));
        // receiveResult hands the picker's result to the form as a returning activity would; the
        // path text then shows the chosen folder under the root's name.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("/Catalog/Food/", ((TextView) form.findViewById(R.id.txt_path)).getText().toString());
    }
}
