/*
 * Tests search and the content providers under Robolectric. @Config installs SystemSearchables so
 * that SearchManager can resolve searchables. The SignedInCatalog rule supplies a signed-in user
 * and, after addBusiness, the products. The helpers form a chain: submit types into the dialog's
 * SearchView and returns the intent it fires, results starts SearchableCatalog and waits for its
 * adapter, and pick taps a product's row. The last test skips the UI. It queries the suggestion,
 * order and order item providers through the resolver and reads a shared receipt through the file
 * provider.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.commonui.activity.SearchableCatalog;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragment;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.commonui.fragment.ItemPagerDialog;
import com.ixlara.ecat.core.data.OrderItemProvider;
import com.ixlara.ecat.core.data.OrderProvider;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.util.UUID;

/**
 * The browser's Search item opens the system search dialog for the app's default
 * searchable (SearchableCatalog); a submitted query lists the CatalogProvider's results and a
 * picked result opens in the browser. The order providers and the file provider answer too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SystemSearchables.class)
public class SearchTest {

    /**
     * Test stand-in for the system's search service, which Robolectric does not have: an
     * activity's searchable is the one its "android.app.default_searchable" meta-data (the
     * activity's, else the application's) names, read from that activity's searchable xml.
     */
    @Implements(SearchManager.class)
    public static class SystemSearchables extends ShadowSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            try {
                return findSearchable(component);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static SearchableInfo findSearchable(ComponentName component) throws PackageManager.NameNotFoundException {
            Context app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            // The activity's own meta-data is tried first. The application's meta-data is used
            // when the activity has none or lacks the default_searchable key.
            Bundle metaData = pm.getActivityInfo(component, PackageManager.GET_META_DATA).metaData;
            if (metaData == null || metaData.getString("android.app.default_searchable") == null) {
                metaData = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            // The application's meta-data can itself be null, which is read here as having no
            // searchable.
            String name = metaData == null ? null : metaData.getString("android.app.default_searchable");
            if (name == null) {
                // A null result means the activity has no searchable, and callers get null.
                return null;
            }
            // The named activity is looked up inside the app's package with its meta-data, because
            // that is where its searchable xml reference lives.
            ActivityInfo searchable = pm.getActivityInfo(new ComponentName(app, name), PackageManager.GET_META_DATA);
            // getActivityMetaData is hidden in SearchableInfo, so it is called by reflection, with
            // the context, the activity's info and an int argument of 0.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, searchable),
                    ClassParameter.from(int.class, 0));
        }
    }

    /**
     * Before each test the rule starts the server and signs in a new user; after the test it stops
     * the server.
     */
    @Rule
    public SignedInCatalog catalog = new SignedInCatalog();

    /** Submits the query in the open search dialog; returns the intent the dialog sends. */
    static Intent submit(String query) {
        // search_view is a framework-internal id, so it is looked up by name in the system
        // resources.
        int searchViewId = Resources.getSystem().getIdentifier("search_view", "id", "android");
        SearchView searchView = ShadowDialog.getLatestDialog().findViewById(searchViewId);
        // Passing true submits the query, as pressing the search key does.
        searchView.setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The search launch is read from the application's shadow rather than from any activity's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Cursor query(String authority, String path, String text) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + authority + "/" + path), null, null, new String[] {text}, null);
    }

    /** Whether the cursor has a row whose _id is the id. */
    static boolean hasId(Cursor cursor, int id) {
        // Walks on from the cursor's current position and leaves the cursor advanced. The _id
        // value is read as a string and parsed, so it must hold a number.
        while (cursor.moveToNext()) {
            if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id"))) == id) {
                return true;
            }
        }
        return false;
    }

    /** The search screen for the dialog's intent, once its loader delivered the results. */
    static SearchableCatalog results(Intent search) throws InterruptedException {
        SearchableCatalog results = CatalogBrowseTest.start(SearchableCatalog.class, search);
        // The cursor loader queries the provider on a background thread.
        for (int i = 0; i < 200 && results.views.listView.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    /** Taps the product's row in the results. */
    static void pick(SearchableCatalog results, Product product) {
        ListView list = results.views.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by item id against the product's id, and every matching row is
            // clicked.
            if (list.getAdapter().getItemId(i) == product.getId()) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, product.getId());
            }
        }
        // The results screen finishing is taken as the sign that the pick went through.
        assertTrue(results.isFinishing());
    }

    @Test
    public void browserSearchListsMatchesOpensThePickedOneAndSaysWhenNothingMatches() throws Exception {
        catalog.addBusiness();
        ActivityController<CatalogBrowserFragmentActivity> controller = Robolectric.buildActivity(CatalogBrowserFragmentActivity.class,
                CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.CATALOG)).setup();
        CatalogBrowserFragmentActivity browser = controller.get();
        // The Search menu item opens the search dialog that submit then types into.
        shadowOf(browser).clickMenuItem(R.id.action_bar_search);
        Intent search = submit("Te");
        // The dialog's intent must be ACTION_SEARCH aimed at SearchableCatalog, the searchable
        // that SystemSearchables found.
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(SearchableCatalog.class.getName(), search.getComponent().getClassName());

        pick(results(search), catalog.tea);
        // Pausing and resuming brings the browser back to the front. After the looper runs, it
        // shows the picked product in an ItemPagerDialog, tagged with that class's name.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ItemPagerDialog details = (ItemPagerDialog) browser.getSupportFragmentManager().findFragmentByTag(ItemPagerDialog.class.getName());
        assertTrue(details.isAdded());

        shadowOf(browser).clickMenuItem(R.id.action_bar_search);
        // A random UUID matches no product name, so the results list is empty.
        String nothing = UUID.randomUUID().toString();
        SearchableCatalog results = results(submit(nothing));
        assertEquals(0, results.views.listView.getAdapter().getCount());
        // The empty view must show the search_results plural for quantity 0, formatted with the
        // count 0 and the query.
        assertEquals(results.getResources().getQuantityString(R.plurals.search_results, 0, 0, nothing),
                results.views.emptyView.getText().toString());
    }

    @Test
    public void customerSearchButtonOpensThePickedProductInTheSlider() throws Exception {
        catalog.addBusiness();
        // The layout parameter is saved before the customer browser is built, so that screen sees
        // it on setup.
        catalog.business.getBusinessParams().setValue(BusinessParamsDTO.ParamType.CATALOG_LAYOUT, 1);
        EntityRepository.saveEntityDefault(catalog.business);
        ActivityController<CatalogBrowserForCustomerFragmentActivity> controller = Robolectric.buildActivity(
                CatalogBrowserForCustomerFragmentActivity.class, CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.CATALOG)).setup();
        CatalogBrowserForCustomerFragmentActivity customer = controller.get();
        ((CatalogBrowserFragment) customer.contentFragment).views.searchButton.performClick();
        pick(results(submit("Te")), catalog.tea);
        controller.pause().resume();
        // After resuming, the customer screen starts the slider with the picked product as a
        // Parcelable extra keyed by Product's class name.
        Intent slider = shadowOf(customer).getNextStartedActivity();
        assertEquals(ItemViewV2SliderFragmentActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(catalog.tea, slider.getParcelableExtra(Product.class.getName()));
    }

    @Test
    public void providersAnswerSuggestionsOrderSearchesAndSharedFiles() throws Exception {
        catalog.addBusiness();
        // The suggestions the search dialog asks the catalog provider for.
        SearchManager searchManager = (SearchManager) RuntimeEnvironment.getApplication().getSystemService(Context.SEARCH_SERVICE);
        // This goes through SystemSearchables, so MainActivity's searchable comes from manifest
        // meta-data.
        SearchableInfo searchable = searchManager.getSearchableInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // getSuggestions is hidden, so it is called by reflection. It queries the suggestion
        // provider that the searchable names, here with "Te".
        Cursor suggestions = ReflectionHelpers.callInstanceMethod(searchManager, "getSuggestions",
                ClassParameter.from(SearchableInfo.class, searchable), ClassParameter.from(String.class, "Te"));
        assertTrue(hasId(suggestions, catalog.tea.getId()));

        // A random client name makes the order search match only this test's order.
        String client = "Client " + UUID.randomUUID();
        Order order = new Order();
        order.setClient(client);
        // The order is saved before the item, so the item refers to a stored order.
        EntityRepository.saveEntityDefault(order);
        OrderItem item = new OrderItem();
        item.setOrder(order);
        item.setProduct(catalog.tea);
        item.setQuantity(1);
        EntityRepository.saveEntityDefault(item);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(hasId(query(OrderProvider.getAuthority(app), "order", client), order.getId()));
        // The order item is found through the client name of its order.
        assertTrue(hasId(query(OrderItemProvider.getAuthority(app), "order_item", client), item.getId()));

        // The order's share intent hands its receipt image out through the file provider (once the
        // user allowed the storage it asks for).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage permissions are granted first, because the share path asks for them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderActions.shareOrder(main, order);
        Intent share = shadowOf(main).getNextStartedActivity();
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared receipt must come out through the file provider's authority.
        assertEquals(FileProviderHelper.getAuthority(app), stream.getAuthority());
        // Reading one byte shows the file can be opened and is not empty; try-with-resources
        // closes the stream.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }
    }
}
