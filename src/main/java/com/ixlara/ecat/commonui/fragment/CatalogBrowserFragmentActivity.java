/*
 * Lists the folders and products of a catalog one folder at a time, in a list or a grid. Users can
 * open folders and move up, open products, and, in selector mode, hand a folder or product back to
 * the caller; editors can also add, edit, delete, sort and bulk-select entries. Navigation state
 * (current, selected and root folder, content filter, browser style) is read from saved state,
 * then intent extras, then defaults. Every change goes through refresh, which refills the entities
 * list shared with CatalogBrowserAdapter and then reruns the adapter's content filter. Sync runs
 * in EntitySynchronizer, and its local broadcasts, received only between onResume and onPause,
 * drive the progress dialogs, the loading overlay and which sync menu item is shown. Static fields
 * carry sync UI state across instances; dialogsSuppressed decides whether errors pop up at once or
 * wait behind the sync-error menu item.
 */
package com.ixlara.ecat.commonui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.commonui.adapter.EnhancedListAdapter;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.AccountDialogs;
import unnamed.ActivityRouter;
import unnamed.AppBootstrap;
import unnamed.AppDialogs;
import unnamed.AppLifecycle;
import unnamed.AppServiceProvider;
import unnamed.BaseActivityRouter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessUtils;
import unnamed.CatalogBrowserAdapter;
import unnamed.ColorBlender;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DeleteCallback;
import unnamed.Callbacks;
import unnamed.DialogHelper;
import unnamed.DialogItemClickListener;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.EntitySynchronizer;
import unnamed.FolderUtils;
import unnamed.ForegroundTracker;
import unnamed.ItemViewHolder;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.ListScroller;
import unnamed.Logger;
import unnamed.MenuItemListHelper;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OrderActivityCallbacks;
import unnamed.PermissionsState;
import unnamed.ResourceUtils;
import unnamed.SessionManager;
import unnamed.SettingsManager;
import unnamed.SortSelectionListener;
import unnamed.TrustedTime;

/**
 * Besides the interface methods, this class overrides refresh(boolean) and releaseResources from
 * its base. Nearly every state change in the screen ends in refresh.
 */
public class CatalogBrowserFragmentActivity extends BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks {
    private static final String TAG = "CatalogBrowserFragmentActivity";

    /**
     * Shared by every instance of the screen: whichever of showSyncProgress or showSyncMessage ran
     * last owns it, and hideLoading and releaseResources dismiss it and set it back to null.
     */
    public static Dialog progressDialog;

    // When true, sync progress and errors are not shown in dialogs
    public static boolean dialogsSuppressed = true;

    /**
     * Holds the error of a sync whose dialogs were suppressed. While it is non-null and dialogs
     * stay suppressed, onPrepareOptionsMenu shows the sync-error item, and choosing that item
     * displays the error and clears it.
     */
    public static Exception lastSyncError;

    /**
     * Time of the last automatic sync check made in onResume. It is static so the interval
     * survives recreating the screen, and it stays null until the first resume with sync enabled.
     */
    public static DateTime lastAutoSyncCheck;
    /**
     * False only for a selector of categories; in that case onCreate forces the list view and
     * onPrepareOptionsMenu hides the view-type item.
     */
    public boolean viewTypeSwitchable;
    /**
     * Created in onCreate, registered for LicenseAction.ACTION in onResume and unregistered in
     * onPause, so sync events only reach a resumed screen.
     */
    public BroadcastReceiver syncReceiver;
    /**
     * onCreate hands this same list instance to CatalogBrowserAdapter, and refresh clears and
     * refills it in place, so assigning a new list would leave the adapter on the old one.
     * Whenever the screen is not at root, index 0 holds the go-up pseudo-folder.
     */
    public List<BaseEntity> entities;
    public BrowserStyle browserStyle;
    /**
     * Bound to whichever of the list or grid view applyViewType picks. It is created once, as a
     * CatalogBrowserAdapter, which the cast in applyFilter relies on.
     */
    public BaseAdapter adapter;
    /**
     * The view currently on screen, as returned by applyViewType; it is used for filtering, for
     * context-menu lookups and for the empty-listing check in refresh.
     */
    public AbsListView currentView;
    /**
     * True while a sync reports activity; onPrepareOptionsMenu then swaps the sync item for the
     * sync-status item.
     */
    public boolean loading;

    /**
     * Top of navigation for isAtRoot's GUID comparison: null for a category selector, otherwise
     * FolderUtils.getRootFolder().
     */
    public Folder rootFolder = null;
    /**
     * Folder whose contents are listed. It may be null, which isAtRoot counts as root only when
     * rootFolder is null as well.
     */
    public Folder currentFolder = null;
    /**
     * In a category selector, tapping this folder does nothing instead of opening it.
     */
    public Folder selectedFolder = null;
    /**
     * Content filter passed to the adapter's filter by applyFilter; onCreate defaults it to ALL.
     */
    public MenuItemListHelper.MenuItemFilter contentType = null;

    /**
     * View holder filled in onCreate; applyViewType swaps its gridView for a freshly inflated one.
     */
    public CatalogViews views = null;

    /**
     * applyViewType sets this listener on both the list and the grid, and the tapped entity is
     * read from the row's ItemViewHolder tag. The go-up row calls goUp, a folder is opened, and a
     * product is returned or shown depending on browser style and role.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Handles the go-up row before anything else, because that row is a Folder too and
            // would otherwise be opened.
            BaseEntity entity = ((ItemViewHolder) view.getTag()).entity;
            if (CatalogBrowserAdapter.isPseudoFolder(entity)) {
                CatalogBrowserFragmentActivity.this.goUp();
            } else {
                CatalogBrowserFragmentActivity activity = CatalogBrowserFragmentActivity.this;
                if (entity instanceof Folder) {
                    BaseEntity selected;
                    int entityType;
                    // entityType 0 means the tapped folder is the one already selected in a
                    // category selector, so nothing happens; in every other case the folder
                    // becomes current.
                    if (activity.browserStyle == BrowserStyle.SELECTOR && activity.contentType == MenuItemListHelper.MenuItemFilter.CATEGORIES
                            && (selected = activity.selectedFolder) != null && selected.equals(entity)) {
                        entityType = 0;
                    } else {
                        entityType = 1;
                    }
                    if (entityType != 0) {
                        activity.currentFolder = (Folder) entity;
                        // Clears the selection marks on the old listing before refresh(true)
                        // replaces its contents with the new folder's entries.
                        EntityRepository.setSelectedAll(activity.entities, false);
                        activity.refresh(true);
                    }
                } else if (entity instanceof Product) {
                    // A selector hands the product back to the caller. Guests and anonymous users
                    // get the slider activity, and everyone else gets the pager dialog.
                    if (activity.browserStyle == BrowserStyle.SELECTOR) {
                        activity.returnResult(entity);
                    } else if (!PermissionsState.hasRole(UserRoles.Role.GUEST) && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                        ItemPagerDialog.show(activity, entity, ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
                    } else {
                        activity.startActivity(ItemViewV2SliderFragmentActivity.createIntent(activity, (Product) entity));
                    }
                }
            }
        }
    };

    /**
     * SELECTOR picks a folder or product and returns it through setResult, and it turns off
     * editing and sync items. Within this class, DESIGNER and BROWSER differ only in which
     * view-type setting the chooser saves to.
     */
    public enum BrowserStyle {
        SELECTOR,
        DESIGNER,
        BROWSER
    }

    /**
     * With dialogs suppressed, the error is parked in lastSyncError for the sync-error menu item.
     * Otherwise it is shown at once and cleared, and suppression is switched back on so that later
     * errors wait. The menu is invalidated in both cases so the sync items follow the new state.
     */
    public static void onSyncError(CatalogBrowserFragmentActivity catalogBrowserActivity, Exception exc) {
        catalogBrowserActivity.hideLoading();
        if (dialogsSuppressed) {
            lastSyncError = exc;
        } else {
            AppDialogs.handleError(catalogBrowserActivity, exc);
            lastSyncError = null;
            dialogsSuppressed = true;
        }
        catalogBrowserActivity.invalidateOptionsMenu();
    }

    public interface EntityListCallback {
        void onEntitiesLoaded(List<BaseEntity> list);
    }

    /**
     * Builds the launch intent under the keys that onCreate reads and onSaveInstanceState writes:
     * folder is the starting current folder and folder2 the selected folder, and the filter is
     * stored under its class name. A null style or filter falls back to the defaults in onCreate.
     */
    public static Intent createIntent(Context context, Folder folder, Folder folder2, BrowserStyle browserStyle, MenuItemListHelper.MenuItemFilter menuItemFilter) {
        Intent searchIntent = new Intent(context, CatalogBrowserFragmentActivity.class);
        searchIntent.putExtra("CURRENT_CATEGORY", (Parcelable) folder);
        searchIntent.putExtra("SELECTED_CATEGORY", (Parcelable) folder2);
        searchIntent.putExtra("CATALOG_BROWSER_STYLE", browserStyle);
        searchIntent.putExtra(MenuItemListHelper.MenuItemFilter.class.getName(), menuItemFilter);
        return searchIntent;
    }

    /**
     * Dismisses the shared progress dialog and drops the static reference so it does not outlive
     * this screen, then reapplies the default activity style through AppDialogs.
     */
    @Override
    public void releaseResources() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        AppDialogs.applyDefaultStyleToActivity(this);
        System.gc();
    }

    /**
     * Marks the screen as loading and refreshes the menu. Only when dialogs are not suppressed
     * does it update or create the shared dialog through AppDialogs.updateProgressDialog.
     * Cancelling that dialog turns suppression back on, so later events stay out of dialogs until
     * the user asks for sync status again.
     */
    public final void showSyncProgress(int progress) {
        loading = true;
        showProgress();
        invalidateOptionsMenu();
        if (!dialogsSuppressed) {
            progressDialog = AppDialogs.updateProgressDialog(this, progressDialog, progress);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CatalogBrowserFragmentActivity.dialogsSuppressed = true;
                }
            });
            progressDialog.show();
        }
        // The full-screen loading overlay (setVisibility(0) is View.VISIBLE) appears only while
        // needsInitialSync holds, that is, while no first sync has completed yet.
        if (needsInitialSync()) {
            this.views.loading.setVisibility(0);
        }
    }

    /**
     * Undoes both show methods: it clears loading, dismisses and drops the shared dialog and hides
     * the overlay (8 is View.GONE). It runs when a sync ends or fails, on pause and after a
     * cancelled sign-in.
     */
    public void hideLoading() {
        loading = false;
        hideProgress();
        invalidateOptionsMenu();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        views.loading.setVisibility(8);
    }

    /**
     * Works like showSyncProgress but uses a text-only dialog. Because a new dialog is always
     * created here, any existing one is dismissed first, whereas the progress path updates the
     * dialog it already has.
     */
    public void showSyncMessage(int messageRes) {
        loading = true;
        showProgress();
        invalidateOptionsMenu();
        if (!dialogsSuppressed) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = AppDialogs.createProgressDialog(this, getString(messageRes), true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CatalogBrowserFragmentActivity.dialogsSuppressed = true;
                }
            });
            progressDialog.show();
        }
        if (needsInitialSync()) {
            this.views.loading.setVisibility(0);
        }
    }

    /**
     * Replays the last sync event that EntitySynchronizer kept, so a resumed screen, or one asked
     * for status, reflects the current state. Event 15 shows progress from its PROGRESS extra; 14,
     * 20 and 26 show the synchronizing message; any other event, or no intent, changes nothing.
     * For example, event 15 with PROGRESS 40 calls showSyncProgress(40).
     */
    public void checkSyncStatus() {
        Intent syncIntent = EntitySynchronizer.getInstance().getIntent();
        if (syncIntent != null) {
            // The event code arrives as a boxed Integer under the LicenseEvent class name and is
            // unboxed here.
            int pendingAction = (Integer) syncIntent.getSerializableExtra(LicenseEvent.class.getName());
            if (pendingAction != 14) {
                if (pendingAction == 15) {
                    showSyncProgress(syncIntent.getIntExtra("PROGRESS", 0));
                    return;
                } else if (pendingAction != 20 && pendingAction != 26) {
                    return;
                }
            }
            showSyncMessage(R.string.synchronizing);
        }
    }

    /**
     * True only when the device is online and either it has never synced (latest sync timestamp
     * 0), or a current menu exists whose menu sync timestamp is still 0.
     * BusinessUtils.restoreSingleBusiness runs first on every call.
     */
    public final boolean needsInitialSync() {
        BusinessUtils.restoreSingleBusiness();
        return NetworkState.isOnline() && (SessionManager.getInstance().getDevice().getLatestSyncTs() == 0L
                || (MenuItemListHelper.loadCurrentMenu() != null && SessionManager.getInstance().getDevice().getMenuLastSyncTs() == 0L));
    }

    /**
     * Runs the adapter's filter with the serialized contentType. The cast needs the current view's
     * adapter to be the CatalogBrowserAdapter that applyViewType binds, so this is only valid
     * after a view type has been applied.
     */
    public final void applyFilter() {
        ((CatalogBrowserAdapter) this.currentView.getAdapter()).getFilter().filter(ColorBlender.serialize(this.contentType));
    }

    /**
     * Counts as root when neither a root nor a current folder exists, or when the current folder
     * is a stored one (id > 0) carrying the root's GUID. Examples: root null and current null
     * gives true; a current folder with id 0 gives false; current null with a non-null root gives
     * false.
     */
    public boolean isAtRoot() {
        if (this.rootFolder == null && this.currentFolder == null) {
            return true;
        }
        if (!(this.currentFolder == null || this.currentFolder.getId() <= 0 || this.rootFolder == null || !this.currentFolder.getGuid().equals(this.rootFolder.getGuid()))) {
            return true;
        }
        return false;
    }

    /**
     * Finishes with RESULT_OK (-1) and puts the entity in the intent under its class name; an
     * entity that is neither Folder nor Product comes back as an empty intent.
     */
    public void returnResult(BaseEntity entity) {
        Intent searchIntent = new Intent();
        if (entity instanceof Folder) {
            searchIntent.putExtra(Folder.class.getName(), (Parcelable) entity);
        } else if (entity instanceof Product) {
            searchIntent.putExtra(Product.class.getName(), (Parcelable) entity);
        }
        setResult(-1, searchIntent);
        finish();
    }

    /**
     * The listed entities without the pseudo-folders (the go-up row), which are never selected or
     * deleted: FolderUtils.markFolderTree takes their id -1 for the root.
     */
    public List<BaseEntity> selectableEntities() {
        List<BaseEntity> selectable = new ArrayList<>();
        for (BaseEntity entity : this.entities) {
            if (!CatalogBrowserAdapter.isPseudoFolder(entity)) {
                selectable.add(entity);
            }
        }
        return selectable;
    }

    /**
     * Editing needs the EDIT_CATALOG privilege and a style other than SELECTOR. This check gates
     * the CRUD menu, the add item and the context menu.
     */
    public boolean canEdit() {
        if (!PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_CATALOG) || this.browserStyle == BrowserStyle.SELECTOR) {
            return false;
        }
        return true;
    }

    /**
     * First detaches the adapter and click listener from both views, so only the chosen one stays
     * bound. The list view is reused, while a grid is inflated fresh from the layout for its icon
     * size (small icons for any other value). The new grid replaces the grid layout's contents and
     * cmdArema.gridView. The chosen layout's ViewSwitcher index is then displayed, and the view is
     * registered for the context menu.
     */
    public final AbsListView applyViewType(CatalogViews cmdArema, SettingsDTO.CatalogBrowserViewTypeEnum catalogBrowserViewType) {
        int notDesiredEventId;
        AbsListView newListHeader;
        cmdArema.gridView.setAdapter(null);
        cmdArema.gridView.setOnItemClickListener(null);
        cmdArema.listView.setAdapter(null);
        cmdArema.listView.setOnItemClickListener(null);
        if (catalogBrowserViewType == SettingsDTO.CatalogBrowserViewTypeEnum.LIST_VIEW) {
            newListHeader = cmdArema.listView;
            notDesiredEventId = cmdArema.viewSwitcher.indexOfChild(cmdArema.listLayout);
            cmdArema.listView.setAdapter(this.adapter);
            cmdArema.listView.setOnItemClickListener(this.itemClickListener);
        } else {
            int gridViewItem = R.layout.gridview_icon_small;
            switch (catalogBrowserViewType) {
                case GRID_VIEW_MEDIUM_ICONS:
                    gridViewItem = R.layout.gridview_icon_normal;
                    break;
                case GRID_VIEW_BIG_ICONS:
                    gridViewItem = R.layout.gridview_icon_big;
                    break;
                case GRID_VIEW_BIGGER_ICONS:
                    gridViewItem = R.layout.gridview_icon_bigger;
                    break;
                default:
                    break;
            }
            GridView gridView = (GridView) getLayoutInflater().inflate(gridViewItem, null);
            newListHeader = gridView;
            cmdArema.gridLayout.removeAllViews();
            cmdArema.gridLayout.addView(newListHeader);
            cmdArema.gridView = gridView;
            notDesiredEventId = cmdArema.viewSwitcher.indexOfChild(cmdArema.gridLayout);
            cmdArema.gridView.setAdapter(this.adapter);
            cmdArema.gridView.setOnItemClickListener(this.itemClickListener);
        }
        // Both layouts are hidden first; setDisplayedChild then makes only the chosen child
        // visible.
        cmdArema.listLayout.setVisibility(8);
        cmdArema.gridLayout.setVisibility(8);
        cmdArema.viewSwitcher.setDisplayedChild(notDesiredEventId);
        registerForContextMenu(newListHeader);
        return newListHeader;
    }

    /**
     * Returns false and leaves state untouched when there is no current folder, the folder's id is
     * 0 or below, or the screen is at root; onBackPressed then finishes the screen. Otherwise it
     * moves to the parent folder, clears the selection marks and reloads.
     */
    public boolean goUp() {
        if (this.currentFolder == null || this.currentFolder.getId() <= 0 || isAtRoot()) {
            return false;
        }
        this.currentFolder = this.currentFolder.getFolder();
        // A parent that exists but has a null GUID is replaced by null, so the listing falls back
        // to the top level.
        if (!(this.currentFolder == null || this.currentFolder.getGuid() != null || this.currentFolder == null)) {
            this.currentFolder = null;
        }
        EntityRepository.setSelectedAll(this.entities, false);
        refresh(true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MenuItemListHelper.MenuItemFilter categories = MenuItemListHelper.MenuItemFilter.CATEGORIES;
        // The theme is set before super.onCreate and setContentView so that it applies to this
        // activity's views.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_browser);
        // Looks up the views once; all later code reaches them through this holder.
        this.views = new CatalogViews();
        this.views.viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        this.views.listLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        this.views.gridLayout = (RelativeLayout) findViewById(R.id.grid_view_layout);
        this.views.listView = (ListView) findViewById(R.id.list_view);
        this.views.gridView = (GridView) findViewById(R.id.grid_view);
        this.views.subtitle = (TextView) findViewById(R.id.subtitle);
        this.views.loading = findViewById(R.id.loading_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starts out idle; only a broadcast or checkSyncStatus later marks a sync as running.
        this.loading = false;
        hideProgress();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Each value is read from saved state first, then from the launch extras, then given a
        // default, so a recreated screen keeps the navigation the user did after launch.
        Bundle savedInstanceState2 = getIntent() != null ? getIntent().getExtras() : null;
        this.currentFolder = savedInstanceState == null ? null : (Folder) savedInstanceState.getParcelable("CURRENT_CATEGORY");
        if (this.currentFolder == null) {
            this.currentFolder = savedInstanceState2 != null ? (Folder) savedInstanceState2.get("CURRENT_CATEGORY") : null;
        }
        if (this.currentFolder != null) {
            // Reloads the parcelled folders through EntityRepository so the screen works on
            // current stored data rather than on the copy carried in the bundle.
            this.currentFolder = EntityRepository.refresh(this.currentFolder);
        }
        this.selectedFolder = savedInstanceState == null ? null : (Folder) savedInstanceState.getParcelable("SELECTED_CATEGORY");
        if (this.selectedFolder == null) {
            this.selectedFolder = savedInstanceState2 != null ? (Folder) savedInstanceState2.get("SELECTED_CATEGORY") : null;
        }
        if (this.selectedFolder != null) {
            this.selectedFolder = EntityRepository.refresh(this.selectedFolder);
        }
        this.contentType = savedInstanceState == null ? null : (MenuItemListHelper.MenuItemFilter) savedInstanceState.getSerializable(MenuItemListHelper.MenuItemFilter.class.getName());
        if (this.contentType == null) {
            this.contentType = savedInstanceState2 != null ? (MenuItemListHelper.MenuItemFilter) savedInstanceState2.get(MenuItemListHelper.MenuItemFilter.class.getName()) : null;
        }
        if (this.contentType == null) {
            this.contentType = MenuItemListHelper.MenuItemFilter.ALL;
        }
        this.browserStyle = savedInstanceState == null ? null : (BrowserStyle) savedInstanceState.getSerializable("CATALOG_BROWSER_STYLE");
        if (this.browserStyle == null) {
            this.browserStyle = savedInstanceState2 != null ? (BrowserStyle) savedInstanceState2.get("CATALOG_BROWSER_STYLE") : null;
        }
        if (this.browserStyle == null) {
            this.browserStyle = BrowserStyle.BROWSER;
        }
        // A category selector has no root, so isAtRoot holds only when the current folder is null,
        // and navigation can go all the way to the top level.
        if (this.browserStyle == BrowserStyle.SELECTOR && this.contentType == categories) {
            this.rootFolder = null;
        } else {
            this.rootFolder = FolderUtils.getRootFolder();
        }
        this.viewTypeSwitchable = this.browserStyle != BrowserStyle.SELECTOR || this.contentType != categories;
        this.entities = new ArrayList<>();
        // The adapter gets the same entities list that refresh refills, along with the initial
        // content filter.
        this.adapter = new CatalogBrowserAdapter(this, this.entities, ColorBlender.serialize(this.contentType));
        // When the adapter reports a change, refresh(false) only updates the titles, subtitle and
        // visibility and never calls applyFilter, so an adapter change cannot start another
        // reload.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                CatalogBrowserFragmentActivity.this.refresh(false);
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                CatalogBrowserFragmentActivity.this.refresh(false);
                super.onInvalidated();
            }
        });
        // A category selector is forced to the list view; other styles use the view type that
        // CatalogBrowserAdapter resolves for them.
        if (!this.viewTypeSwitchable) {
            this.currentView = applyViewType(this.views, SettingsDTO.CatalogBrowserViewTypeEnum.LIST_VIEW);
        } else {
            this.currentView = applyViewType(this.views, CatalogBrowserAdapter.resolveViewType(this.browserStyle));
        }
        // Dispatches sync events on their integer LicenseEvent extra. 14 and 20 show the
        // synchronizing message and 15 shows progress; 17, 22 and 28 report the exception carried
        // in the intent. 18 and 19 need a signed-in account, 21 ends a sync successfully, 23 only
        // hides loading and 25 needs a business; any other code is ignored.
        this.syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch ((Integer) intent.getSerializableExtra(LicenseEvent.class.getName())) {
                    case 14:
                    case 20:
                        CatalogBrowserFragmentActivity.this.showSyncMessage(R.string.synchronizing);
                        break;
                    case 15:
                        CatalogBrowserFragmentActivity.this.showSyncProgress(intent.getIntExtra("PROGRESS", 0));
                        break;
                    case 17:
                    case 22:
                    case 28:
                        CatalogBrowserFragmentActivity.onSyncError(CatalogBrowserFragmentActivity.this,
                                (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;
                    case 18:
                    case 19:
                        // With dialogs suppressed, the missing account becomes a parked error.
                        // Otherwise sign-in opens with request code 10009, and onActivityResult
                        // turns its result into a new sync or into hideLoading.
                        if (CatalogBrowserFragmentActivity.dialogsSuppressed) {
                            CatalogBrowserFragmentActivity.onSyncError(CatalogBrowserFragmentActivity.this,
                                    new Exception(CatalogBrowserFragmentActivity.this.getString(R.string.authenticated_account_is_required)));
                            break;
                        }
                        ((BaseActivityRouter) ResourceUtils.appConfig).getClass();
                        AccountDialogs.openAccountSignIn(CatalogBrowserFragmentActivity.this, 10009);
                        break;
                    case 21: {
                        // The information dialog appears only while the app is in the foreground
                        // and information dialogs are enabled in settings; an empty
                        // INFORMATION_MESSAGE is replaced by the generic success text.
                        if (((ForegroundTracker) AppLifecycle.tracker).isInForeground()
                                && SettingsManager.getInstance().getSettings().isShowInformationDialogs()) {
                            String message = intent.getStringExtra("INFORMATION_MESSAGE");
                            Activity activity = CatalogBrowserFragmentActivity.this;
                            AppDialogs.showInfo(activity, activity.getString(R.string.synchronization),
                                    TextUtils.isEmpty(message)
                                            ? CatalogBrowserFragmentActivity.this.getString(R.string.successful_synchronization_process)
                                            : message);
                        }
                        // Success resets all sync state: loading ends, any parked error is
                        // dropped, suppression is restored and the listing reloads with the synced
                        // data.
                        CatalogBrowserFragmentActivity.this.hideLoading();
                        CatalogBrowserFragmentActivity.lastSyncError = null;
                        CatalogBrowserFragmentActivity.dialogsSuppressed = true;
                        CatalogBrowserFragmentActivity.this.refresh(true);
                        break;
                    }
                    case 23:
                        CatalogBrowserFragmentActivity.this.hideLoading();
                        break;
                    case 25: {
                        AppServiceProvider appConfig = ResourceUtils.appConfig;
                        Intent selectionIntent = ((ActivityRouter) appConfig).createBusinessSelectionIntent(CatalogBrowserFragmentActivity.this);
                        // Follows the account case: business selection opens only when dialogs are
                        // allowed, and otherwise an error is parked for the sync-error item.
                        if (!CatalogBrowserFragmentActivity.dialogsSuppressed) {
                            CatalogBrowserFragmentActivity.this.startActivity(selectionIntent);
                            break;
                        }
                        CatalogBrowserFragmentActivity.onSyncError(CatalogBrowserFragmentActivity.this,
                                new Exception(CatalogBrowserFragmentActivity.this.getString(R.string.business_selected_is_required)));
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Hides the overlay by default; the sync posted below, or a later event, may show it
        // again.
        this.views.loading.setVisibility(8);
        if (needsInitialSync()) {
            // Posted so the sync starts after onCreate has returned; passing true keeps that
            // sync's dialogs suppressed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    CatalogBrowserFragmentActivity.this.startSync(true);
                }
            });
        }
        AppBootstrap.initialize();
        if (PermissionsState.hasRole(UserRoles.Role.GUEST) || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            AppDialogs.fadeIn(findViewById(android.R.id.content));
        }
    }

    /**
     * Dispatches every toolbar and CRUD-menu action and always reports the item as handled,
     * including ids it does not recognise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CharSequence[] showChanges;
        AlertDialog.Builder builder;
        if (item.getItemId() == R.id.action_bar_go_up) {
            goUp();
        } else if (item.getItemId() == R.id.action_bar_view_type) {
            // Each row's id is a view type's ordinal, so the callback maps the chosen id back with
            // values()[id], saves it to the setting for this browser style, then rebuilds the view
            // and reruns the filter. For example, the row with id GRID_VIEW_BIG_ICONS.ordinal()
            // saves and applies the big-icon grid.
            SettingsDTO.CatalogBrowserViewTypeEnum chosenViewType = CatalogBrowserAdapter.resolveViewType(this.browserStyle);
            Callbacks.ResultCallback<Object> resultCallback = new Callbacks.ResultCallback<Object>() {
                @Override
                public void onResult(Object result) {
                    EnhancedListAdapter.Item selectedItem = (EnhancedListAdapter.Item) result;
                    SettingsDTO.CatalogBrowserViewTypeEnum viewType = SettingsDTO.CatalogBrowserViewTypeEnum.values()[selectedItem.getId()];
                    BrowserStyle style = CatalogBrowserFragmentActivity.this.browserStyle;
                    if (style == BrowserStyle.SELECTOR) {
                        SettingsManager.getInstance().getSettings().setCatalogBrowserForSelectViewType(viewType);
                    } else if (style == BrowserStyle.DESIGNER) {
                        SettingsManager.getInstance().getSettings().setCatalogBrowserForDesignerViewType(viewType);
                    } else if (style == BrowserStyle.BROWSER) {
                        SettingsManager.getInstance().getSettings().setCatalogBrowserViewType(viewType);
                    }
                    SettingsManager.getInstance().save();
                    CatalogBrowserFragmentActivity activity = CatalogBrowserFragmentActivity.this;
                    activity.currentView = activity.applyViewType(activity.views, viewType);
                    CatalogBrowserFragmentActivity.this.applyFilter();
                }
            };
            Context dialogContext = AppDialogs.wrapWithDialogTheme(this);
            builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle(R.string.choose_view_type);
            View dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.list_dialog, null);
            builder.setView(dialogView);
            ListView listSelection = (ListView) dialogView.findViewById(R.id.list);
            ArrayList<EnhancedListAdapter.Item> items = new ArrayList<>();
            items.add(new EnhancedListAdapter.Item(SettingsDTO.CatalogBrowserViewTypeEnum.LIST_VIEW.ordinal(),
                    R.string.list_view, null, Integer.valueOf(R.drawable.ic_launcher_list_view_icons_black)));
            items.add(new EnhancedListAdapter.Item(SettingsDTO.CatalogBrowserViewTypeEnum.GRID_VIEW_SMALL_ICONS.ordinal(),
                    R.string.small_icons, null, Integer.valueOf(R.drawable.ic_launcher_grid_view_small_icons_black)));
            items.add(new EnhancedListAdapter.Item(SettingsDTO.CatalogBrowserViewTypeEnum.GRID_VIEW_MEDIUM_ICONS.ordinal(),
                    R.string.medium_icons, null, Integer.valueOf(R.drawable.ic_launcher_grid_view_medium_icons_black)));
            items.add(new EnhancedListAdapter.Item(SettingsDTO.CatalogBrowserViewTypeEnum.GRID_VIEW_BIG_ICONS.ordinal(),
                    R.string.big_icons, null, Integer.valueOf(R.drawable.ic_launcher_grid_view_big_icons_black)));
            items.add(new EnhancedListAdapter.Item(SettingsDTO.CatalogBrowserViewTypeEnum.GRID_VIEW_BIGGER_ICONS.ordinal(),
                    R.string.bigger_icons, null, Integer.valueOf(R.drawable.ic_launcher_grid_view_bigger_icons_black)));
            // When no type is resolved for this style, the list view row is preselected.
            SettingsDTO.CatalogBrowserViewTypeEnum selectedViewType = chosenViewType == null
                    ? SettingsDTO.CatalogBrowserViewTypeEnum.LIST_VIEW : chosenViewType;
            listSelection.setAdapter(new EnhancedListAdapter(this, items, Integer.valueOf(R.layout.item_selectable_row),
                    selectedViewType.ordinal()));
            // DialogItemClickListener receives the created dialog together with the result
            // callback. ListScroller is posted to the list so that it runs on a later main-thread
            // pass, after the list has been attached.
            AlertDialog alert = builder.create();
            alert.show();
            listSelection.setOnItemClickListener(new DialogItemClickListener(alert, resultCallback));
            DialogHelper.styleList(listSelection);
            listSelection.post(new ListScroller(listSelection));
        } else if (item.getItemId() == R.id.action_bar_search) {
            onSearchRequested();
        } else if (item.getItemId() == R.id.action_bar_sync) {
            startSync(false);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_bar_sync_status) {
            // Asking for status turns dialogs back on, so checkSyncStatus and any following events
            // show them.
            dialogsSuppressed = false;
            checkSyncStatus();
        } else if (item.getItemId() == R.id.action_bar_sync_error) {
            // Shows the parked error, clears it and invalidates the menu so the sync item takes
            // the error item's place.
            AppDialogs.handleError(this, lastSyncError);
            lastSyncError = null;
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_bar_add) {
            // Row 0 adds a Folder and row 1 a Product, each inside the current folder;
            // onPrepareOptionsMenu only enables this item when a current folder exists.
            showChanges = new CharSequence[]{getString(R.string.category), getString(R.string.item)};
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.add);
            builder.setItems(showChanges, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityRouter activityRouter;
                    Class activityClass;
                    switch (which) {
                        case 0:
                            activityRouter = (ActivityRouter) ResourceUtils.appConfig;
                            activityRouter.getClass();
                            activityClass = Folder.class;
                            EntityEditActivity.startAdd(CatalogBrowserFragmentActivity.this, activityClass, CatalogBrowserFragmentActivity.this.currentFolder);
                            return;
                        case 1:
                            activityRouter = (ActivityRouter) ResourceUtils.appConfig;
                            activityRouter.getClass();
                            activityClass = Product.class;
                            EntityEditActivity.startAdd(CatalogBrowserFragmentActivity.this, activityClass, CatalogBrowserFragmentActivity.this.currentFolder);
                            return;
                        default:
                            return;
                    }
                }
            });
            builder.create().show();
        } else if (item.getItemId() == R.id.select_all) {
            // Select all and invert work on selectableEntities, so the go-up row never gets
            // marked, while deselect clears the full list including that row. Each change is
            // followed by applyFilter, which reruns the adapter's filter over the updated marks.
            EntityRepository.setSelectedAll(selectableEntities(), true);
            applyFilter();
        } else if (item.getItemId() == R.id.deselect_all) {
            EntityRepository.setSelectedAll(this.entities, false);
            applyFilter();
        } else if (item.getItemId() == R.id.invert_selection) {
            EntityRepository.toggleSelectedAll(selectableEntities());
            applyFilter();
        } else if (item.getItemId() == R.id.entity_delete_selected) {
            // Hands the listing without the go-up row to confirmDeleteEntities with the flag true;
            // the callable reloads the folder once the deletion callback runs.
            List<BaseEntity> selectedEntities = selectableEntities();
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CatalogBrowserFragmentActivity.this.refresh(true);
                    return null;
                }
            };
            AppDialogs.confirmDeleteEntities(this, selectedEntities, true, new DeleteCallback(this, selectedEntities, callable));
        } else if (item.getItemId() == R.id.action_bar_edit) {
            ((ActivityRouter) ResourceUtils.appConfig).getClass();
            EntityEditActivity.openEntity(this, this.currentFolder);
        } else if (item.getItemId() == R.id.action_bar_sort) {
            // Offers four orderings held in parallel orderings and labels lists, so the chosen
            // index maps straight back in SortSelectionListener. currentIndex marks the folder's
            // stored ORDERING and stays -1, checking no row, when the stored code matches none of
            // the four. For example, NAME_ASC is the third entry, so currentIndex becomes 2.
            Folder f = this.currentFolder;
            CategoryParamsDTO.Ordering ordering = CategoryParamsDTO.Ordering.fromCodeValue((int) f.getParams()
                    .getValue(CategoryParamsDTO.ParamType.ORDERING));
            List<CategoryParamsDTO.Ordering> orderings = new ArrayList<>();
            List<CharSequence> labels = new ArrayList<>();
            orderings.add(CategoryParamsDTO.Ordering.DEFAULT);
            labels.add(getString(R.string.sorting_default));
            int currentIndex = ordering == CategoryParamsDTO.Ordering.DEFAULT ? labels.size() - 1 : -1;
            orderings.add(CategoryParamsDTO.Ordering.CUSTOM);
            labels.add(getString(R.string.sorting_custom));
            if (ordering == CategoryParamsDTO.Ordering.CUSTOM) {
                currentIndex = labels.size() - 1;
            }
            orderings.add(CategoryParamsDTO.Ordering.NAME_ASC);
            labels.add(getString(R.string.sorting_name_asc));
            if (ordering == CategoryParamsDTO.Ordering.NAME_ASC) {
                currentIndex = labels.size() - 1;
            }
            orderings.add(CategoryParamsDTO.Ordering.NAME_DESC);
            labels.add(getString(R.string.sorting_name_desc));
            if (ordering == CategoryParamsDTO.Ordering.NAME_DESC) {
                currentIndex = labels.size() - 1;
            }
            showChanges = (CharSequence[]) labels.toArray(new CharSequence[0]);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sorting);
            builder.setSingleChoiceItems(showChanges, currentIndex, new SortSelectionListener(this, orderings));
            builder.create().show();
        }
        return true;
    }

    @Override
    public void onResume() {
        ItemPagerAdapterBase.DisplayMode displayMode = ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS;
        super.onResume();
        // A search result is taken once. Ordinal 3 returns it as this screen's result, ordinal 0
        // shows it in ItemViewDialogFragment and any other ordinal shows it in ItemPagerDialog; in
        // both display cases guests and anonymous users go to the slider activity instead.
        if (BaseSearchableActivity.pendingEntity != null) {
            BaseEntity entity = BaseSearchableActivity.takePendingEntity();
            // Branches on the ordinal of the search mode that produced the entity
            int ordinal = BaseSearchableActivity.searchMode.ordinal();
            if (ordinal != 0) {
                if (ordinal != 3) {
                    if (!PermissionsState.hasRole(UserRoles.Role.GUEST) && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                        ItemPagerDialog.show(this, entity, displayMode);
                    } else {
                        startActivity(ItemViewV2SliderFragmentActivity.createIntent(this, (Product) entity));
                    }
                } else {
                    returnResult(entity);
                }
            } else if (!PermissionsState.hasRole(UserRoles.Role.GUEST) && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                ItemViewDialogFragment.show2(this, entity, displayMode);
            } else {
                startActivity(ItemViewV2SliderFragmentActivity.createIntent(this, (Product) entity));
            }
        }
        // Every resume reloads the listing and resets suppression, so a sync started elsewhere
        // does not open dialogs here until the user asks for status.
        refresh(true);
        dialogsSuppressed = true;
        EntityRepository.setSelectedAll(this.entities, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.syncReceiver, filter);
        // Posted so that the replay of the current sync state runs after onResume has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CatalogBrowserFragmentActivity.this.checkSyncStatus();
            }
        });
        // The first resume with sync enabled only records the time. A later resume starts a
        // suppressed sync when more than getSyncInterval has passed, compared against the
        // millisecond difference, and EntitySynchronizer reports pending changes. For example,
        // with an interval of 600000, 700000 ms elapsed resets the mark, and a sync starts only if
        // changes are pending; the mark is reset either way.
        if (SettingsManager.getInstance().getSettings().isSyncEnabled()) {
            if (lastAutoSyncCheck == null) {
                lastAutoSyncCheck = TrustedTime.now();
            }

            if (TrustedTime.now().getMillis() - lastAutoSyncCheck.getMillis() > SettingsManager.getInstance().getSettings().getSyncInterval()) {
                lastAutoSyncCheck = TrustedTime.now();
                if (EntitySynchronizer.hasPendingChanges()) {
                    startSync(true);
                }
            }
        }
    }

    /**
     * A failure to unregister is logged rather than thrown, so pausing always reaches hideLoading,
     * which dismisses the shared dialog before the screen leaves.
     */
    @Override
    public void onPause() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.syncReceiver);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        hideLoading();
        super.onPause();
    }

    /**
     * The CRUD menu is inflated only for editors, so its add, selection and delete items exist
     * only then. Every other item is added in code here, and onPrepareOptionsMenu decides its
     * visibility. Action flag 4 is SHOW_AS_ACTION_WITH_TEXT alone, and 6 adds
     * SHOW_AS_ACTION_ALWAYS to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canEdit()) {
            getMenuInflater().inflate(R.menu.generic_crud_menu, menu);
        }
        MenuItem sync = menu.add(0, R.id.action_bar_sync, 0, R.string.synchronize);
        sync.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh));
        sync.setShowAsAction(4);
        MenuItem sync_status = menu.add(0, R.id.action_bar_sync_status, 0, R.string.sync_status);
        sync_status.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionInfo));
        sync_status.setShowAsAction(4);
        MenuItem sync_error = menu.add(0, R.id.action_bar_sync_error, 0, R.string.sync_error);
        sync_error.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionError));
        sync_error.setShowAsAction(4);
        MenuItem view_type = menu.add(0, R.id.action_bar_view_type, 0, R.string.view);
        view_type.setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_view_type_black, false));
        view_type.setShowAsAction(4);
        MenuItem search = menu.add(0, R.id.action_bar_search, 0, R.string.search);
        search.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch));
        search.setShowAsAction(6);
        MenuItem add = menu.add(0, R.id.action_bar_add, 0, R.string.add);
        add.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew));
        add.setShowAsAction(6);
        MenuItem sort = menu.add(0, R.id.action_bar_sort, 0, R.string.sort);
        sort.setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_sort_list_black, false));
        sort.setShowAsAction(6);
        MenuItem edit = menu.add(0, R.id.action_bar_edit, 0, R.string.edit);
        edit.setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_edit_black, false));
        edit.setShowAsAction(6);
        MenuItem go_up = menu.add(0, R.id.action_bar_go_up, 0, R.string.go_up);
        go_up.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionUp));
        go_up.setShowAsAction(6);
        return true;
    }

    /**
     * Shows at most one of the three sync items. Selectors, guests and anonymous users get none; a
     * loading screen gets the status item. The plain sync item shows when dialogs are on or no
     * error is parked, and the error item shows otherwise. For example, an idle screen with
     * suppression on and lastSyncError set shows only the error item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem sync = menu.findItem(R.id.action_bar_sync);
        MenuItem syncStatus = menu.findItem(R.id.action_bar_sync_status);
        MenuItem syncError = menu.findItem(R.id.action_bar_sync_error);
        if (BrowserStyle.SELECTOR == this.browserStyle || PermissionsState.hasRole(UserRoles.Role.GUEST) || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            sync.setVisible(false);
            syncStatus.setVisible(false);
            syncError.setVisible(false);
        } else if (this.loading) {
            sync.setVisible(false);
            syncStatus.setVisible(true);
            syncError.setVisible(false);
        } else if (!dialogsSuppressed || lastSyncError == null) {
            sync.setVisible(true);
            syncStatus.setVisible(false);
            syncError.setVisible(false);
        } else {
            sync.setVisible(false);
            syncStatus.setVisible(false);
            syncError.setVisible(true);
        }
        MenuItem viewType = menu.findItem(R.id.action_bar_view_type);
        viewType.setVisible(this.viewTypeSwitchable);
        if (canEdit()) {
            MenuItem add = menu.findItem(R.id.action_bar_add);
            MenuItem selectAll = menu.findItem(R.id.select_all);
            MenuItem deselectAll = menu.findItem(R.id.deselect_all);
            MenuItem invertSelection = menu.findItem(R.id.invert_selection);
            MenuItem deleteSelected = menu.findItem(R.id.entity_delete_selected);
            // Every CRUD action starts disabled, and the checks below enable only those that fit
            // the current folder and selection.
            add.setEnabled(false);
            selectAll.setEnabled(false);
            deselectAll.setEnabled(false);
            invertSelection.setEnabled(false);
            deleteSelected.setEnabled(false);
            // Adding needs a current folder to add into.
            if (this.currentFolder != null) {
                add.setEnabled(true);
            }
            // Selection actions stay disabled in grid views. Counts leave out the go-up row.
            if (this.currentView instanceof ListView) {
                // selectedCount walks the full list. For example, with 5 selectable rows and 2 of
                // them marked, all four actions are enabled; with none marked, only select all and
                // invert are.
                int totalCount = selectableEntities().size();
                int selectedCount = 0;
                for (BaseEntity selected : this.entities) {
                    if (selected.isSelected()) {
                        selectedCount++;
                    }
                }
                if (totalCount == 0) {
                    selectAll.setEnabled(false);
                    deselectAll.setEnabled(false);
                    invertSelection.setEnabled(false);
                    deleteSelected.setEnabled(false);
                } else if (selectedCount == 0) {
                    selectAll.setEnabled(true);
                    deselectAll.setEnabled(false);
                    invertSelection.setEnabled(true);
                    deleteSelected.setEnabled(false);
                } else if (selectedCount == totalCount) {
                    selectAll.setEnabled(false);
                    deselectAll.setEnabled(true);
                    invertSelection.setEnabled(true);
                    deleteSelected.setEnabled(true);
                } else {
                    selectAll.setEnabled(true);
                    deselectAll.setEnabled(true);
                    invertSelection.setEnabled(true);
                    deleteSelected.setEnabled(true);
                }
            }
        }
        // Search is hidden only for a category selector, which matches the early return in
        // onSearchRequested.
        menu.findItem(R.id.action_bar_search).setVisible(this.browserStyle != BrowserStyle.SELECTOR || this.contentType != MenuItemListHelper.MenuItemFilter.CATEGORIES);
        menu.findItem(R.id.action_bar_add).setVisible(canEdit());
        menu.findItem(R.id.action_bar_edit).setVisible(PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_CATALOG) && this.browserStyle != BrowserStyle.SELECTOR);
        // The go-up toolbar item is always hidden; moving up goes through the go-up row and the
        // back button.
        menu.findItem(R.id.action_bar_go_up).setVisible(false);
        MenuItem sortListBy = menu.findItem(R.id.action_bar_sort);
        sortListBy.setVisible(PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_CATALOG) && this.browserStyle != BrowserStyle.SELECTOR);
        return true;
    }

    /**
     * Saves the four values under the keys that onCreate reads before it falls back to the intent
     * extras.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putParcelable("CURRENT_CATEGORY", this.currentFolder);
        state.putParcelable("SELECTED_CATEGORY", this.selectedFolder);
        state.putSerializable(MenuItemListHelper.MenuItemFilter.class.getName(), this.contentType);
        state.putSerializable("CATALOG_BROWSER_STYLE", this.browserStyle);
        super.onSaveInstanceState(state);
    }

    /**
     * The parameter sets the shared static flag before EntitySynchronizer starts, so every event
     * of this sync follows it. Automatic starts pass true, while the sync menu item and a
     * successful sign-in pass false.
     */
    public final void startSync(boolean dialogsSuppressed) {
        CatalogBrowserFragmentActivity.dialogsSuppressed = dialogsSuppressed;
        EntitySynchronizer.getInstance().startSync(false, false, true);
    }

    /**
     * A category selector cannot search and simply reports the request as handled. Otherwise the
     * search mode key tells BaseSearchableActivity whether a pick returns directly or only
     * browses. pendingEntity is cleared first, so onResume reacts only to this search's result.
     */
    @Override
    public boolean onSearchRequested() {
        if (this.browserStyle == BrowserStyle.SELECTOR && this.contentType == MenuItemListHelper.MenuItemFilter.CATEGORIES) {
            return true;
        }
        Bundle appData = new Bundle();
        if (this.browserStyle == BrowserStyle.SELECTOR) {
            appData.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        } else {
            appData.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_BROWSE_THROUGH_ALL_ITEMS.getSearchModeKey());
        }
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, appData, false);
        return true;
    }

    /**
     * Request 10005 with RESULT_OK passes its data on as this screen's result and finishes. 10009
     * is the sign-in opened by the sync receiver: success starts a visible sync and skips the
     * reload, while failure only hides loading. Every other outcome reloads the listing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean suppressRefresh = false;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10005:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(-1, data);
                    finish();
                }
                break;
            case 10009:
                if (resultCode == Activity.RESULT_OK) {
                    startSync(false);
                    suppressRefresh = true;
                    break;
                } else {
                    hideLoading();
                    break;
                }
            default:
                break;
        }
        if (!suppressRefresh) {
            refresh(true);
        }
    }

    /**
     * Back first moves up one folder; only when goUp refuses does the screen finish, through
     * NavigationHelper.finishUnlessMain.
     */
    @Override
    public void onBackPressed() {
        if (!goUp()) {
            ((ActivityRouter) ResourceUtils.appConfig).getClass();
            NavigationHelper.finishUnlessMain(this);
        }
    }

    /**
     * Editors get edit and delete items for a long-pressed folder or product, and the go-up row
     * gets no menu. The header reads the entity type, a colon and the name.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (canEdit()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            BaseEntity entity = (BaseEntity) this.currentView.getItemAtPosition(info.position);
            if (!CatalogBrowserAdapter.isPseudoFolder(entity)) {
                String name = null;
                String type = null;
                if (entity instanceof Product) {
                    type = getString(R.string.item);
                    Product product = (Product) entity;
                    name = product.getName();
                } else if (entity instanceof Folder) {
                    type = getString(R.string.category);
                    Folder folder = (Folder) entity;
                    name = folder.getName();
                }
                menu.setHeaderTitle(String.valueOf(type) + ": " + name);
                menu.add(0, R.id.menu_option_edit, 0, R.string.edit);
                menu.add(0, R.id.menu_option_delete, 0, R.string.delete);
            }
        }
    }

    /**
     * Looks the entity up again from the current view at the menu info position. Delete wraps it
     * in a one-element list with the flag false and reloads once the deletion callback runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BaseEntity entity = (BaseEntity) this.currentView.getItemAtPosition(info.position);
        int itemId = item.getItemId();
        if (itemId == R.id.menu_option_edit) {
            ((ActivityRouter) ResourceUtils.appConfig).getClass();
            EntityEditActivity.openEntity(this, entity);
        } else if (itemId == R.id.menu_option_delete) {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CatalogBrowserFragmentActivity.this.refresh(true);
                    return null;
                }
            };
            List<BaseEntity> entities = new ArrayList<>();
            entities.add(entity);
            AppDialogs.confirmDeleteEntities(this, entities, false, new DeleteCallback(this, entities, callable));
        }
        return super.onContextItemSelected(item);
    }

    /**
     * With reload true the listing is rebuilt: the go-up row comes first when the screen is not at
     * root, then every menu item of the current folder unfiltered (ALL), and applyFilter then
     * narrows the result to contentType. Both modes then update the path subtitle, hide the view
     * when the adapter is empty, and set the action bar title and subtitle. Any exception is
     * printed and swallowed.
     */
    @Override
    public void refresh(boolean reload) {
        try {
            if (reload) {
                Folder folder;
                // A folder with the empty GUID is a placeholder that has to be resolved first
                if (this.currentFolder != null && this.currentFolder.getGuid().equals("00000000-0000-0000-0000-000000000000")
                        && (this.currentFolder = FolderUtils.resolveFolder(this.currentFolder)) == null) {
                    // When that resolution finds nothing, both the current and root folder fall
                    // back to FolderUtils.getRootFolder(), so the screen lands at root.
                    this.currentFolder = this.rootFolder = FolderUtils.getRootFolder();
                }
                // A null list cannot be refilled, so the screen closes itself on the next
                // main-thread pass.
                if (this.entities == null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    this.entities.clear();
                    if (!isAtRoot()) {
                        // The go-up row is a Folder with id -1, named from the go_up string;
                        // clicks, context menus and selection all treat it as the pseudo-folder.
                        folder = new Folder(-1);
                        folder.setName(getString(R.string.go_up));
                        this.entities.add(folder);
                    }
                    this.entities.addAll(MenuItemListHelper.listMenuItems(this.currentFolder, MenuItemListHelper.MenuItemFilter.ALL, true));
                    applyFilter();
                }
            }
            this.views.subtitle.setText(FolderUtils.buildPath(this.currentFolder));
            // The adapter count is taken after filtering, so a folder whose entries are all
            // filtered out hides the view (8 is View.GONE).
            if (this.currentView.getAdapter().getCount() != 0) {
                this.currentView.setVisibility(0);
            } else {
                this.currentView.setVisibility(8);
            }
            String message = null;
            // For a category selector the action bar subtitle becomes the select string, a space
            // and the category string; a selector prompt takes precedence over the folder
            // description.
            if (this.browserStyle == BrowserStyle.SELECTOR) {
                if (this.contentType == MenuItemListHelper.MenuItemFilter.CATEGORIES) {
                    message = String.valueOf(getString(R.string.select)) + " " + getString(R.string.category);
                } else {
                    message = String.valueOf(getString(R.string.select)) + " " + getString(R.string.item);
                }
            }
            // The title is the current folder's name, or null when there is no current folder.
            String showMessage = this.currentFolder != null ? this.currentFolder.getName() : null;
            String subTitle = null;
            if (message != null) {
                subTitle = message;
            } else if (this.currentFolder != null && !TextUtils.isEmpty(this.currentFolder.getDescription())) {
                subTitle = this.currentFolder.getDescription();
            }
            getSupportActionBar().setTitle(showMessage);
            getSupportActionBar().setSubtitle(subTitle);
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views found in onCreate. gridView is replaced each time applyViewType inflates a
     * new grid, so always read it through this holder rather than keeping a separate reference.
     */
    public static class CatalogViews {
        public ViewSwitcher viewSwitcher;
        public ListView listView;
        public GridView gridView;
        public RelativeLayout listLayout;
        public RelativeLayout gridLayout;
        public TextView subtitle;
        public View loading;
    }
}
