/*
 * Opens the item screens and checks which product each shows. The first test sets the business's
 * catalog layout to 1 and starts the customer browser the way the home screen's catalog entry
 * does. It then taps the drinks subcategory and the first item, and follows the started intents
 * into the product slider and, through its zoom button, into the full-screen slider. The second
 * test starts the product screen and the item slider with explicit intents that carry the product
 * as a Parcelable extra. It also checks that the product screen finishes when that extra is
 * absent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV2FragmentActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV4SliderFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragment;
import com.ixlara.ecat.commonui.fragment.ItemViewSliderFragmentActivity;
import com.ixlara.ecat.commonui.fragment.SubcategoryAdapter;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The item screens. A customer's tap in the customer browser opens the product slider, whose
 * zoom opens the full-screen slider; the product screen and the item slider, which nothing in
 * the app starts yet, open with the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    /**
     * The rule's business, drinks folder and tea product are the data each test drives and checks
     * against.
     */
    @Rule
    public SignedInCatalog catalog = new SignedInCatalog();

    @Test
    public void customerTapOpensProductSliderWhoseZoomOpensFullScreenSlider() {
        catalog.addBusiness();
        // Saved before the browser starts, so the browser opens with this layout.
        catalog.business.getBusinessParams().setValue(BusinessParamsDTO.ParamType.CATALOG_LAYOUT, 1);
        EntityRepository.saveEntityDefault(catalog.business);
        CatalogBrowserForCustomerFragmentActivity customer = CatalogBrowseTest.start(CatalogBrowserForCustomerFragmentActivity.class,
                CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.CATALOG));
        CatalogBrowserFragment fragment = (CatalogBrowserFragment) customer.contentFragment;
        // The subcategory list's first child is the strip of subcategory buttons, and each
        // button's tag holds its view holder.
        ViewGroup strip = (ViewGroup) fragment.views.subcategoryList.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Children without a holder tag are skipped; the one whose entity equals the drinks
            // folder is clicked.
            Object holder = strip.getChildAt(i).getTag();
            if (holder != null && catalog.drinks.equals(((SubcategoryAdapter.SubcategoryViewHolder) holder).entity)) {
                strip.getChildAt(i).performClick();
            }
        }
        ListView items = fragment.views.itemList;
        // A row view is built straight from the adapter for position 0 because performItemClick
        // needs a view, and the list has laid out no rows here.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        ItemViewV2SliderFragmentActivity slider = CatalogBrowseTest.start(ItemViewV2SliderFragmentActivity.class,
                shadowOf(customer).getNextStartedActivity());
        assertEquals(catalog.tea, slider.product);
        assertEquals("Tea", ((TextView) slider.findViewById(R.id.txt_name)).getText().toString());
        slider.findViewById(R.id.btn_zoom).performClick();
        // The zoom button's intent is checked by class name and then started in the same way.
        Intent zoom = shadowOf(slider).getNextStartedActivity();
        assertEquals(ItemViewV4SliderFragmentActivity.class.getName(), zoom.getComponent().getClassName());
        ItemViewV4SliderFragmentActivity fullScreen = CatalogBrowseTest.start(ItemViewV4SliderFragmentActivity.class, zoom);
        assertEquals(catalog.tea, fullScreen.product);
    }

    @Test
    public void productScreenAndItemSliderOpenWithTheirProduct() {
        catalog.addBusiness();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemViewV2FragmentActivity.class)
                .putExtra(Product.class.getName(), (android.os.Parcelable) catalog.tea);
        ItemViewV2FragmentActivity product = CatalogBrowseTest.start(ItemViewV2FragmentActivity.class, intent);
        assertEquals("Tea", product.getTitle().toString());
        assertEquals(View.VISIBLE, product.findViewById(R.id.img_item_normal).getVisibility());
        // Without a product it closes (on a device, a screen finished in onCreate is not resumed).
        assertTrue(Robolectric.buildActivity(ItemViewV2FragmentActivity.class).create().get().isFinishing());

        intent = new Intent(RuntimeEnvironment.getApplication(), ItemViewSliderFragmentActivity.class)
                .putExtra("ENTITY", (android.os.Parcelable) catalog.tea);
        ItemViewSliderFragmentActivity slider = CatalogBrowseTest.start(ItemViewSliderFragmentActivity.class, intent);
        assertNotNull(slider.getSupportActionBar());
        assertEquals(catalog.tea, slider.entity);
    }
}
