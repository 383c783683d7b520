/*
 * Shows one product in a single ItemDetailFragment under a toolbar and lets the user switch it
 * between an image view and a details view from the action bar. onCreate takes the product and
 * display mode from saved state first and intent extras second, and refreshes the product through
 * EntityRepository. It finishes right away when no product can be found. The display mode lives
 * here and is exposed through getListener; menu actions and setListener change it, rebind the
 * fragment and rebuild the menu. onSaveInstanceState writes the same keys onCreate reads back.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase.DisplayMode;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

import java.io.Serializable;

import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.EntityRepository;
import unnamed.FolderUtils;
import unnamed.DrawableUtils;

public class ItemViewFragmentActivity extends BaseAppCompatActivity implements ItemDialogHost {

    public static final int DEFAULT_VALUE = 0;

    public Product product;
    /**
     * Null means neither mode is active, in which case onPrepareOptionsMenu hides both mode items.
     */
    public DisplayMode displayMode;

    /**
     * Only assigned once onCreate reaches the fragment transaction; the menu handlers and
     * setListener call bindView on it without a null check.
     */
    public ItemDetailFragment fragment;

    @Override
    public DisplayMode getListener() {
        return displayMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the views inflated afterwards pick
        // it up.
        int theme = AppDialogs.getAppTheme();
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = getIntent().getExtras();
        }
        // Saved state takes precedence over intent extras, so after a recreation the saved product
        // wins even if the intent carries another one.
        this.product = savedInstanceState == null ? null : (Product) savedInstanceState.getParcelable("BaseEntity");
        if (null == product) {
            this.product = bundle == null ? null : (Product) bundle.get("BaseEntity");
        }
        if (null != product) {
            // The repository copy replaces the parcelled one; a null result falls through to the
            // finish branch below.
            this.product = EntityRepository.refresh(product);
        }
        // Posting finish defers it until onCreate has returned; the early return skips the
        // remaining setup, so fragment stays null.
        if (null == this.product) {
            // if the data is gone, close the activity
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        // Display mode follows the same order, saved state then extras, under the key
        // "DisplayMode"; when both lack it the mode stays null.
        this.displayMode = null == savedInstanceState ? null : (DisplayMode) savedInstanceState.getSerializable(DisplayMode.class.getSimpleName());
        if (null == this.displayMode) {
            Serializable fallback = bundle == null ? null : bundle.getSerializable(DisplayMode.class.getSimpleName());
            this.displayMode = (null != fallback) ? (DisplayMode) fallback : null;
        }
        // The title is the product name and the subtitle is the path built from its folder.
        String activityTitlePart1 = product == null ? null : product.getName();
        String activityTitlePart2 = product == null ? null : FolderUtils.buildPath(product.getFolder());
        setTitle(activityTitlePart1);
        getSupportActionBar().setSubtitle(activityTitlePart2);
        // After a recreation the fragment manager already holds the fragment under this tag, so
        // reusing it keeps its state instead of building a new instance.
        if (null != savedInstanceState) {
            FragmentManager fm = getSupportFragmentManager();
            fragment = (ItemDetailFragment) fm.findFragmentByTag("ITEM_VIEW_FRAGMENT_TAG");
        }
        if (null == fragment) {
            this.fragment = ItemDetailFragment.newInstance(product);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replacing under the same tag lets the lookup above find the fragment on the next
        // recreation.
        ft.replace(R.id.frg_container, fragment, "ITEM_VIEW_FRAGMENT_TAG");
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both mode items are always added; onPrepareOptionsMenu decides which one is visible.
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
            NavigationHelper.finishUnlessMain(ItemViewFragmentActivity.this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(ItemViewFragmentActivity.this);
        } else if (id == R.id.action_bar_item_image_zoom) {
            // Only acts when the mode actually changes; invalidateOptionsMenu runs
            // onPrepareOptionsMenu again, which swaps the visible item.
            if (displayMode != DisplayMode.ITEM_IMAGE) {
                displayMode = DisplayMode.ITEM_IMAGE;
                fragment.bindView();
                invalidateOptionsMenu();
            }
        } else if (id == R.id.action_bar_item_details) {
            if (displayMode != DisplayMode.ITEM_DETAILS) {
                displayMode = DisplayMode.ITEM_DETAILS;
                fragment.bindView();
                invalidateOptionsMenu();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For example, in ITEM_IMAGE mode only the details item shows, and in ITEM_DETAILS mode
        // only the zoom item shows.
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
        // These keys must match the ones onCreate reads, or the product and mode are lost on
        // recreation.
        outState.putParcelable("BaseEntity", product);
        outState.putSerializable(DisplayMode.class.getSimpleName(), displayMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismissDialog() {
        finish();
    }

    @Override
    public void setListener(DisplayMode displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            fragment.bindView();
            invalidateOptionsMenu();
        }
    }
}
