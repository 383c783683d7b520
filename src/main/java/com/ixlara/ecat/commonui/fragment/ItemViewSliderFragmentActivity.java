/*
 * Shows the items of a folder in a ViewPager with an underline indicator, one page per item,
 * opening on the entity passed in. onCreate restores that entity and the display mode from saved
 * state or intent extras and refreshes the entity and its folder through EntityRepository. It then
 * lists the folder's items with MenuItemListHelper and builds an ItemPagerAdapter over that list.
 * The display mode is shared by all pages. setListener stores it, tells the adapter, and
 * re-attaches the adapter when the current page has no registered fragment. releaseResources
 * detaches the pager and indicator from the adapter.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase.DisplayMode;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecatmanager.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.Serializable;
import java.util.List;

import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.MenuItemListHelper;
import unnamed.ViewPagerHost;
import unnamed.ItemPagerAdapter;
import unnamed.SliderPageListener;
import unnamed.EntityRepository;
import unnamed.FolderUtils;
import unnamed.DrawableUtils;

public class ItemViewSliderFragmentActivity extends BaseAppCompatActivity implements ItemDialogHost {

    /**
     * Its registeredFragments, looked up by page position, tell setListener whether the current
     * page's fragment exists.
     */
    public ItemPagerAdapterBase<?, ?> pagerAdapter;
    public ViewPager viewPager;
    /**
     * Typed as ViewPagerHost but filled with the UnderlinePageIndicator from the layout.
     */
    public ViewPagerHost indicator;
    public Folder folder;
    /**
     * Items of the entity's folder; the entity's index in this list selects the page.
     */
    public List<BaseEntity> entities;
    /**
     * The item the activity opened on, saved under "ENTITY" and used by setListener to find the
     * current position.
     */
    public BaseEntity entity;
    public DisplayMode displayMode;

    @Override
    public DisplayMode getListener() {
        return displayMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = AppDialogs.getAppTheme();
        setTheme(theme);
        // Passing true makes the action bar overlay override attributes of the theme set just
        // before, and it must happen before super.onCreate inflates anything.
        getTheme().applyStyle(R.style.ThemeOverlay_MenuDroid_ActionBar, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_simple_underline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = getIntent().getExtras();
        }
        // Saved state first, then intent extras, as with the display mode below.
        this.entity = savedInstanceState == null ? null : (BaseEntity) savedInstanceState.getParcelable("ENTITY");
        if (null == entity) {
            this.entity = bundle == null ? null : (BaseEntity) bundle.get("ENTITY");
        }
        if (null != entity) {
            this.entity = EntityRepository.refresh(entity);
        }
        if (null != entity) {
            // The entity is cast to ICatalogItem to reach its folder, and the folder is refreshed
            // separately when present.
            this.folder = ((ICatalogItem)entity).getFolder();
            if (null != folder) {
                this.folder = EntityRepository.refresh(folder);
            }
        }
        this.displayMode = null == savedInstanceState ? null : (DisplayMode) savedInstanceState.getSerializable(DisplayMode.class.getSimpleName());
        if (null == this.displayMode) {
            Serializable fallback = bundle == null ? null : bundle.getSerializable(DisplayMode.class.getSimpleName());
            this.displayMode = (null != fallback) ? (DisplayMode) fallback : null;
        }
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        // The ITEMS filter limits the pages to items of the folder; this list backs both the
        // adapter and the index lookup.
        this.entities = MenuItemListHelper.listMenuItems(folder, MenuItemListHelper.MenuItemFilter.ITEMS, true);
        this.pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), entities);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound to the pager and page-change callbacks are registered on the
        // indicator, which passes them on.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new SliderPageListener(this));
        // indexOf relies on equals; when the entity is not in the list it yields -1, and ViewPager
        // clamps that to the first page.
        int index = entities.indexOf(entity);
        viewPager.setCurrentItem(index);
        // The entity is treated as a Product here; showProduct finishes the activity when it is
        // null.
        showProduct((Product) entity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.id.action_bar_item_image_zoom, 0, R.string.zoom);
        Drawable drawable = DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionFullScreen);
        item.setIcon(drawable);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item = menu.add(0, R.id.action_bar_item_details, 0, R.string.details);
        drawable = DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionReturnFromFullScreen);
        item.setIcon(drawable);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(ItemViewSliderFragmentActivity.this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(ItemViewSliderFragmentActivity.this);
        } else if (id == R.id.action_bar_item_image_zoom) {
            // Both mode actions go through setListener, which also runs when the chosen mode is
            // already active.
            setListener(DisplayMode.ITEM_IMAGE);
        } else if (id == R.id.action_bar_item_details) {
            setListener(DisplayMode.ITEM_DETAILS);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same visibility rule as the single-item view: only the item for the other mode is shown,
        // and neither when the mode is null.
        if (displayMode == DisplayMode.ITEM_IMAGE) {
            menu.findItem(R.id.action_bar_item_image_zoom).setVisible(false);
            menu.findItem(R.id.action_bar_item_details).setVisible(true);
        } else if (displayMode == DisplayMode.ITEM_DETAILS) {
            menu.findItem(R.id.action_bar_item_image_zoom).setVisible(true);
            menu.findItem(R.id.action_bar_item_details).setVisible(false);
        } else {
            menu.findItem(R.id.action_bar_item_image_zoom).setVisible(false);
            menu.findItem(R.id.action_bar_item_details).setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the entity and the mode are saved; the folder and item list are rebuilt from the
        // entity in onCreate.
        outState.putParcelable("ENTITY", entity);
        outState.putSerializable(DisplayMode.class.getSimpleName(), displayMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void releaseResources() {
        this.pagerAdapter.releaseFragments();
        this.viewPager.setAdapter(null);
        this.indicator.setViewPager(null);
        AppDialogs.applyDefaultStyleToActivity(ItemViewSliderFragmentActivity.this);
        System.gc();
    }

    @Override
    public void dismissDialog() {
        finish();
    }

    /**
     * Sets the title to the product name and the subtitle to its folder path; a null product
     * finishes the activity instead.
     */
    public final void showProduct(Product product) {
        String activityTitlePart1;
        String activityTitlePart2;
        if (null != product) {
            activityTitlePart1 = product.getName();
            activityTitlePart2 = FolderUtils.buildPath(product.getFolder());
            setTitle(activityTitlePart1);
            getSupportActionBar().setSubtitle(activityTitlePart2);
            return;
        }
        finish();
    }

    @Override
    public void setListener(final DisplayMode displayMode) {
        // The mode is stored before the adapter is notified, so anything reading getListener
        // during the notification sees the new value.
        this.displayMode = displayMode;
        pagerAdapter.notifyDisplayModeChanged();
        final int position = entities.indexOf(entity);
        Handler handler = new Handler();
        boolean isEntityDetailsFragmentShown;
        // When the fragment for the current position is registered, nothing is rebuilt here;
        // otherwise the adapter is re-attached on the next pass of the main loop and the page
        // restored, which recreates the pages.
        isEntityDetailsFragmentShown = pagerAdapter.registeredFragments.get(position) != null;
        if (!isEntityDetailsFragmentShown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Rebuilds the menu so onPrepareOptionsMenu shows the item for the other mode.
        invalidateOptionsMenu();
    }
}
