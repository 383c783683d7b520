/*
 * onCreate picks the product from the saved state first and then from the intent, refreshes it
 * through EntityRepository, and finishes if there is none. It then lists the items of the
 * product's folder, hands them to a pager adapter that makes one ProductDetailFragment per entity,
 * and moves the pager to the product's index. Each page change updates product and the title, and
 * onSaveInstanceState stores product, so recreation reopens the page being viewed.
 * releaseResources detaches the adapter and releases its fragments.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

import unnamed.AppDialogs;
import unnamed.EntityRepository;
import unnamed.MenuItemListHelper;
import unnamed.ProductDetailFragment;
import unnamed.ProductPagerAdapter;
import unnamed.ViewPagerHost;

/**
 * Swipes through the products of one folder, one {@link ProductDetailFragment} page each,
 * starting at the product it was opened for. The product travels under
 * {@code Product.class.getName()}.
 */
public class ItemViewV2SliderFragmentActivity extends BaseAppCompatActivity {

    public ViewPager pager;
    public ViewPagerHost indicator;
    public ProductPagerAdapter adapter;
    public List<BaseEntity> entities;
    /**
     * Starts as the product the screen was opened for, then follows the selected page.
     */
    public Product product;

    public static Intent createIntent(final Context context, final Product product) {
        final Intent intent = new Intent(context, ItemViewV2SliderFragmentActivity.class);
        // The cast means a Product that is not Parcelable fails here with a ClassCastException.
        intent.putExtra(Product.class.getName(), (android.os.Parcelable) product);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final int theme = AppDialogs.getAppTheme();
        setTheme(theme);
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so after recreation the pager returns to the product
        // swiped to, not the one it was opened with.
        product = savedInstanceState == null ? null : (Product) savedInstanceState.getParcelable(Product.class.getName());
        if (product == null && getIntent() != null) {
            product = getIntent().getParcelableExtra(Product.class.getName());
        }
        if (product != null) {
            // The null check below covers both a missing extra and a null returned by refresh.
            product = EntityRepository.refresh(product);
        }
        if (product == null) {
            finish();
            return;
        }
        // The layout is only set once a product exists, so a finishing screen builds no views.
        setContentView(R.layout.view_pager_simple_underline);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(product.getName());
        }
        Folder folder = product.getFolder();
        if (folder != null) {
            folder = EntityRepository.refresh(folder);
        }
        // The folder is passed as it is, even when it is null.
        entities = MenuItemListHelper.listMenuItems(folder, MenuItemListHelper.MenuItemFilter.ITEMS, true);
        adapter = new ProductPagerAdapter(getSupportFragmentManager(), entities, theme) {
            @Override
            public Fragment createPage(final BaseEntity entity, final int position) {
                final ProductDetailFragment fragment = new ProductDetailFragment();
                fragment.setArguments(createArguments(entity));
                return fragment;
            }
        };
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // The listener is set on the indicator after setViewPager, and page changes are reported
        // through it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                final Product selected = adapter.getProduct(position);
                // When a page yields no product, both product and the title keep their previous
                // values.
                if (selected != null) {
                    product = selected;
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(selected.getName());
                    }
                }
            }
        });
        // For example, a product third in the list gives index 2 and the pager opens on it; if the
        // product is not in the list, indexOf gives -1 and the pager stays on page 0.
        final int index = adapter.indexOf(product);
        if (index >= 0) {
            pager.setCurrentItem(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the last selected product, which onCreate reads back first on recreation.
        outState.putParcelable(Product.class.getName(), product);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void releaseResources() {
        // Both fields are null-checked because onCreate can finish before it builds them; the
        // pager drops its adapter before the adapter releases its fragments.
        if (pager != null) {
            pager.setAdapter(null);
        }
        if (adapter != null) {
            adapter.releaseFragments();
        }
    }
}
