/*
 * Shows every catalog item, flattened from the root folder, in a swiping pager with an underline
 * indicator, and opens it on the product given by saved state or the intent. onCreate reloads the
 * product, builds the pager, adapter, listener and transformer, and swaps the pager's scroller so
 * page changes take 700 ms. onResume moves the pager to the product's page and later fades the
 * side arrow buttons. onSaveInstanceState stores the product so that recreation reopens the same
 * page. Pressing back starts the V2 item slider for the current product.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.AppDialogs;
import unnamed.EntityRepository;
import unnamed.FolderUtils;
import unnamed.ItemViewPagerAdapter;
import unnamed.ItemViewPagerListener;
import unnamed.MenuItemListHelper;
import unnamed.ProductPagerAdapter;
import unnamed.Refreshable;
import unnamed.StyledPageTransformer;
import unnamed.ViewAnimations;
import unnamed.ViewPagerHost;

@SuppressWarnings({"unused", "DefaultFileTemplate"})
public class ItemViewV4SliderFragmentActivity extends BaseAppCompatActivity implements Refreshable {

    /**
     * Scroller that always scrolls with its own fixed duration.
     */
    @SuppressWarnings("unused")
    public static class FixedDurationScroller extends Scroller {

        /**
         * Default of 5000 ms; setViewPagerScrollTime lowers it to 700 ms before installing the
         * scroller.
         */
        public int duration = 5000;

        public FixedDurationScroller(final Context context) {
            super(context);
        }

        public FixedDurationScroller(final Context context, final Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
            // The caller's duration argument is ignored, so every scroll, whatever length the
            // pager asks for, lasts this.duration milliseconds.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(final int startX, final int startY, final int dx, final int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    // Holds the views looked up in onCreate; they stay null if onCreate finished early for lack of
    // extras.
    public static class PagerViews {
        public ViewPager pager;
        public ViewPagerHost indicator;
        public View leftButton;
        public View rightButton;
    }

    public List<BaseEntity> entities;
    public Product product;
    public PagerViews views;
    public ProductPagerAdapter adapter;

    @Override
    public void releaseResources() {

        // Detaching the adapter and the indicator drops the pager's hold on its pages and
        // fragments.
        views.pager.setAdapter(null);
        views.indicator.setViewPager(null);

        AppDialogs.applyDefaultStyleToActivity(this);

        AppDialogs.applyDefaultStyleToActivity(this);

        System.gc();
    }

    @Override
    public void refresh() {
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it starts the V2 slider for
        // the current product on top of it.
        final Intent intent = ItemViewV2SliderFragmentActivity.createIntent(this, product);

        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme (R.style.Theme_MenuDroid);
        super.onCreate(savedInstanceState);
        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        final Bundle bundle = extras;

        if (bundle == null) {
            finish();
        }
        else {
            AppDialogs.applyImmersiveMode(this);

            setContentView(R.layout.item_view_with_pager_and_indicator_v4);

            // A product saved in instance state takes priority over the one in the intent extras.
            product = savedInstanceState == null ? null : (Product)savedInstanceState.getParcelable(Product.class.getName());

            if (product == null) {
                product = bundle.getParcelable(Product.class.getName());
            }

            if (product != null) {
                // The product is re-read through the repository and is checked again below before
                // its folder is used.
                product = EntityRepository.refresh(product);
            }

            if (product != null) {
                //noinspection unused
                final Folder folder = product.getFolder();
                if (folder != null) {
                    //noinspection unused
                    final Folder ignored = EntityRepository.refresh(folder);
                }
            }

            views = new PagerViews();

            views.pager = (ViewPager)findViewById(R.id.pager);

            // The view is cast to UnderlinePageIndicator and kept through its ViewPagerHost type.
            views.indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);

            views.leftButton = findViewById(R.id.btn_go_left);

            views.rightButton = findViewById(R.id.btn_go_right);

            // The adapter pages over this flattened list, so a page index equals a position in
            // entities.
            this.entities = MenuItemListHelper.flattenMenuItems(FolderUtils.getRootFolder(), MenuItemListHelper.MenuItemFilter.ITEMS, false);

            adapter = new ItemViewPagerAdapter(getSupportFragmentManager(), entities, R.style.Theme_MenuDroid, new SlideHelper.PlaySlidesParams());

            views.pager.setAdapter(adapter);

            views.pager.addOnPageChangeListener(new ItemViewPagerListener(this));

            // The true argument draws pages in reverse order while the transformer animates them.
            views.pager.setPageTransformer(true, new StyledPageTransformer(3));

            setViewPagerScrollTime(views.pager);

            views.indicator.setViewPager(views.pager);
        }
    }

    // Reaches the private ViewPager fields mScroller and sInterpolator by reflection and installs
    // a FixedDurationScroller that reuses the pager's own interpolator. If a field is missing or
    // cannot be accessed, the exception is caught and the pager keeps its default scroller.
    private void setViewPagerScrollTime (final ViewPager pager) {
        try {
            final Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            final Field f = ViewPager.class.getDeclaredField("sInterpolator");
            f.setAccessible(true);

            // Replace the pager's scroller with one of fixed duration, keeping its interpolator
            final FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(), (Interpolator) f.get(null));
            scroller.duration = 700;
            mScroller.set(pager, scroller);
        } catch (final NoSuchFieldException e) {

        } catch (final IllegalArgumentException | IllegalAccessException ignored) {

        }
    }


    @SuppressWarnings("AnonymousInnerClassMayBeStatic")
    @Override
    public void onResume() {
        super.onResume();

        // The pager is positioned on the product's index among the flattened items each time the
        // activity resumes.
        final int index = adapter.indexOf(product);

        views.pager.setCurrentItem(index);

        // The Handler posts to the main thread. After 1000 ms each arrow button fades from alpha 1
        // to 0.2 over 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fade(views.leftButton, 1f, 0.2f, 1500l, true);
                ViewAnimations.fade(views.rightButton, 1f, 0.2f, 1500l, true);
            }
        }, 1000l);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The current product is stored under its class name, the same key onCreate reads back.
        outState.putParcelable(Product.class.getName(), product);

        super.onSaveInstanceState(outState);
    }
}
