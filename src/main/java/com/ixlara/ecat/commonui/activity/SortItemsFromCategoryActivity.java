/*
 * Shows the entries of one folder in a list so the user can reorder them, then saves that order
 * through a task on the lock manager. The folder comes from saved state first and from the
 * launching intent second. It is reloaded from the repository before its entries are listed into
 * the adapter. The done action starts the save, and the lock callbacks then either confirm with a
 * toast and close the screen or show the error.
 */
package com.ixlara.ecat.commonui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecatmanager.R;

import java.util.List;

import unnamed.AppBootstrap;
import unnamed.AppDialogs;
import unnamed.DrawableUtils;
import unnamed.EntityAdapter;
import unnamed.EntityRepository;
import unnamed.ErrorHandler;
import unnamed.FolderUtils;
import unnamed.MenuItemListHelper;
import unnamed.NavigationHelper;
import unnamed.SortItemsCallable;

/**
 * Sorts the items from a category
 *
 */
public class SortItemsFromCategoryActivity extends BaseWithBannerAdsFromAdmobActivity {

    public final static int DEFAULT_VALUE = 0;
    public List<BaseEntity> entities;
    public EntityAdapter adapter;

    /**
     * Saved under the key CURRENT_CATEGORY in onSaveInstanceState and read back with the same key
     * in onCreate; it stays null if neither source provides it.
     */
    public Folder currentCategory = null;

    public ViewHolder viewHolder = null;

    /**
     * The message argument is ignored: a fixed "saved" text is shown and the screen closes once
     * the locked task reports success.
     */
    @Override
    public void onLockedWithMessage(String message) {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    public void onLockError(Throwable e) {
        ErrorHandler.showError(this, e);
    }

    @Override
    public void onBackPressed() {
        // Back goes through NavigationHelper instead of the default finish, and the toolbar home
        // button reuses this same path.
        NavigationHelper.finishUnlessMain(SortItemsFromCategoryActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that the views created afterwards use
        // it.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sort_items_from_category);

        viewHolder = new ViewHolder();
        viewHolder.listView = (ListView) findViewById(R.id.list_view);
        viewHolder.subtitle = (TextView) findViewById(R.id.subtitle);
        viewHolder.loadingLayout = (View) findViewById(R.id.loading_layout);

        // initialize the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        hideProgress();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        } else {
            extras = null;
        }
        // Saved state takes priority over the intent, so a recreated activity keeps the folder it
        // already had.
        currentCategory = savedInstanceState == null ? null : (Folder) savedInstanceState.getParcelable("CURRENT_CATEGORY");
        if (currentCategory == null) {
            currentCategory = extras == null ? null : (Folder) extras.get("CURRENT_CATEGORY");
        }
        if (currentCategory != null) {
            // The parcelled copy is replaced by the repository's version before its entries are
            // listed.
            currentCategory = EntityRepository.refresh(currentCategory);
        }

        // The adapter is built on this same list object.
        this.entities = MenuItemListHelper.listMenuItems(currentCategory, MenuItemListHelper.MenuItemFilter.ALL, false);
        adapter = new EntityAdapter(this, this.entities, R.id.btn_handler);

        viewHolder.listView.setAdapter(adapter);
        // associate the list view's context menu with activity
        registerForContextMenu(viewHolder.listView);

        viewHolder.loadingLayout.setVisibility(View.GONE);

        // message displayed while the items are being saved
        processingMessage = R.string.saving;
        AppBootstrap.initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds a single save action that is always shown, with the theme's accept icon.
        menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, R.string.save)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item returns true, so each selection is consumed. The done action hands this
        // activity to SortItemsCallable on the shared lock manager, and the result comes back
        // through onLockedWithMessage or onLockError.
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_bar_done) {
            // Save
            BaseAppCompatActivity.getLockManager().submit(new SortItemsCallable(this));
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the category name on the sub-title
        try {
            // Exceptions from building the folder path or updating the views are only printed, so
            // the screen stays as it was.
            viewHolder.subtitle.setText(FolderUtils.buildPath(this.currentCategory));

            // With no entries the list is hidden rather than shown empty.
            if (adapter.getCount() != 0) {
                viewHolder.listView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.listView.setVisibility(View.GONE);
            }

            getSupportActionBar().setTitle(R.string.custom_sorting);

            // force the menu updates
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CURRENT_CATEGORY", this.currentCategory);
        super.onSaveInstanceState(outState);
    }

    public static class ViewHolder {
        public ListView listView;
        public TextView subtitle;
        public View loadingLayout;
    }
}
