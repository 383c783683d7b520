/*
 * Checks the home screen's business card, map and About entries on the SignedInCatalog rule's
 * signed-in data, reusing CatalogBrowseTest's helpers that click a home entry and start the
 * activity its intent names. The test stores a description on the business first so the card has
 * it, then inspects the map intent's URL and the About screen's tabs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.activity.BusinessInfoFragmentActivity;
import com.ixlara.ecat.commonui.fragment.InfoFragmentActivity;
import com.ixlara.ecat.commonui.fragment.MapFragmentActivity;
import com.ixlara.ecatmanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's business card, map ("Where are we") and About entries.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessInfoTest {

    @Rule
    public SignedInCatalog catalog = new SignedInCatalog();

    @Test
    public void homeOpensBusinessCardMapAndInfoTabs() {
        // addBusiness creates catalog.business; its description is saved through EntityRepository
        // before any screen is opened.
        catalog.addBusiness();
        catalog.business.setDescription("Coffee and cake");
        EntityRepository.saveEntityDefault(catalog.business);
        BusinessInfoFragmentActivity card = CatalogBrowseTest.start(BusinessInfoFragmentActivity.class,
                CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.BUSINESS_INFO));
        assertEquals("Coffee and cake", ((TextView) card.findViewById(R.id.txt_business_description)).getText().toString());
        // A contact row without a value is left out.
        assertEquals(View.GONE, card.findViewById(R.id.lyt_main_phone).getVisibility());

        Intent map = CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.MAP);
        // The map URL is the server's base URI plus pages/map.php with the business guid as a
        // query parameter; only that prefix and that parameter are checked.
        assertTrue(map.getStringExtra("CONTENT_URL").startsWith(catalog.server.getBaseUri() + "pages/map.php?"));
        assertTrue(map.getStringExtra("CONTENT_URL").contains("bguid=" + catalog.business.getGuid()));
        MapFragmentActivity mapScreen = CatalogBrowseTest.start(MapFragmentActivity.class, map);
        assertEquals(mapScreen.getString(R.string.where_are_we), mapScreen.getTitle().toString());

        InfoFragmentActivity info = CatalogBrowseTest.start(InfoFragmentActivity.class,
                CatalogBrowseTest.openFromHome(MainActivity.HomeEntry.ABOUT));
        ActionBar bar = info.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(0, bar.getSelectedNavigationIndex());
        // The tab change is applied through the main looper, so it is idled before helpFragment's
        // CONTENT_URL argument is read.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(catalog.server.getBaseUri() + "pages/help.php", info.helpFragment.getArguments().getString("CONTENT_URL"));
    }
}
