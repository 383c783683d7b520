package com.ixlara.ecat.commonui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.CustomAction;
import unnamed.EntityRepository;
import unnamed.FolderUtils;
import unnamed.NavigationHelper;

/**
 * Customer catalog: one {@link CatalogBrowserFragment} (subcategory strip and item list) for the
 * "CURRENT_CATEGORY" extra, or for the root folder when there is none.
 */
public class CatalogBrowserForCustomerFragmentActivity extends BaseAppCompatActivity {

    public static final String FRAGMENT_TAG = "CATALOG_BROWSER_FRAGMENT_TAG";

    public Folder currentCategory;
    public Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        Parcelable category = extras == null ? null : extras.getParcelable("CURRENT_CATEGORY");
        currentCategory = category instanceof Folder ? EntityRepository.refresh((Folder) category) : null;
        if (currentCategory == null) {
            currentCategory = FolderUtils.getRootFolder();
        }
        setTitle(currentCategory.getName());

        // After recreation the fragment manager has restored the tagged fragment with its own
        // state, so it is reused.
        if (savedInstanceState != null) {
            contentFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
        if (contentFragment == null) {
            contentFragment = CatalogBrowserFragment.newInstance(currentCategory, null);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frg_container, contentFragment, FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A product picked in the search started by the search button opens in the product slider. */
    @Override
    public void onResume() {
        super.onResume();
        BaseEntity picked = BaseSearchableActivity.takePendingEntity();
        if (picked instanceof Product) {
            startActivity(ItemViewV2SliderFragmentActivity.createIntent(this, (Product) picked));
        }
    }

    /**
     * The fragment's search button lands here: the search lets the customer browse all items.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        appData.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_BROWSE_THROUGH_ALL_ITEMS.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, appData, false);
        return true;
    }
}
