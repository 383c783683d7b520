/*
 * Shows the tables as a switchable list or grid, and from them opens, creates or lists orders,
 * while tracking sync state that arrives as broadcasts. Locations are loaded into one list behind
 * a single LocationAdapter and narrowed by the saved filter setting; the adapter's observer calls
 * refresh(false) to update visibility and the filter label. Each sync request sets the static
 * syncAllowed flag. Syncs started from onCreate and onRestart pass true, so their errors are kept
 * in lastSyncError and surfaced through an error menu item. Syncs started from the menu or after
 * sign-in pass false, so their errors show at once and account or business prompts open. The
 * receiver is registered in onResume and removed in onPause, and onResume also replays the
 * synchronizer's current intent to restore the loading state.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Order.OrderStatus;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO.OrderLocationListFilter;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO.OrderLocationViewTypeEnum;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import unnamed.ColorBlender;
import unnamed.DrawableUtils;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.ItemViewHolder;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.LocationAdapter;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderManager;
import unnamed.OrderViewModel;
import unnamed.PermissionsState;
import unnamed.SettingsManager;
import unnamed.SlimToolBar;
import unnamed.SyncManager;
import unnamed.TableLocations;

public class OrderLocationListActivity extends
    BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks {
  /**
   * Shared by all instances. It is true for automatic syncs and after onResume; it is false after
   * a user-started requestSync until a handled error or the completion code resets it.
   */
  public static boolean syncAllowed = true;
  /**
   * Kept only while syncAllowed is true; onPrepareOptionsMenu shows the error item only when this
   * is non-null and nothing is loading.
   */
  public static Exception lastSyncError = null;

  /**
   * Ends the loading state and routes the error by how the sync started. Example: a sync from
   * onCreate fails, so the error is kept and the rebuilt menu shows the error item. A sync from
   * the sync item fails, so the dialog shows now, nothing is kept, and syncAllowed returns to
   * true.
   */
  public static void handleSyncError(OrderLocationListActivity reference, Exception ex) {
    reference.hideLoading();

    if (syncAllowed) {
      lastSyncError = ex;
    }
    else {
      ErrorHandler.showError(reference, ex);
      lastSyncError = null;
      syncAllowed = true;
    }

    // Rebuilding the menu lets onPrepareOptionsMenu re-enable sync and show or hide the error
    // item.
    reference.invalidateOptionsMenu();
  }

  /**
   * Whichever of listView or gridView switchView last returned; filtering, refresh and both
   * context-menu methods read the adapter and items through it.
   */
  public AbsListView currentView;
  public LocationViews viewHolders = null;
  public SlimToolBar slimToolBar = null;
  /**
   * refresh clears and refills this same instance rather than assigning a new list.
   */
  public List<Table> locations;
  public LocationAdapter locationAdapter;
  public AdapterView.OnItemClickListener itemClickListener = new AdapterView
      .OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v,
      int position, long id) {
      // Each row view must carry an ItemViewHolder tag whose entity is the Table of that row.
      Table table = (Table) ((ItemViewHolder) v.getTag()).entity;
      openLocationOrders(table);
    }
  };

  public boolean loading;

  /**
   * Returns the icon for the view a tap would switch to: a grid yields the list icon, and a list
   * yields the grid icon.
   */
  public static Drawable getViewSwitchIcon(AbsListView currentView) {
    return currentView == null || currentView instanceof GridView ?
        DrawableUtils.getThemeDrawable(currentView.getContext(),
          R.attr.mdIcActionList) : DrawableUtils.getThemeDrawable(
        currentView.getContext(),
        R.attr.mdIcActionViewAsGrid);
  }

  @Override
  public void releaseResources() {
    // Dismisses and also clears the static dialog, whereas hideLoading only dismisses it.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    AppDialogs.applyDefaultStyleToActivity(this);
    System.gc();
  }

  public final void applyFilter() {
    OrderLocationListFilter filterValue = SettingsManager.getInstance().getSettings()
      .getTableListFilter();
    // The saved filter is serialized with ColorBlender.serialize, the same form the adapter was
    // constructed with, and passed as the Filter constraint. Android's Filter works
    // asynchronously, so the shown rows change only when its results are published.
    LocationAdapter adapter = (LocationAdapter) currentView.getAdapter();
    Filter filter = adapter.getFilter();
    filter.filter(ColorBlender.serialize(filterValue));
  }

  /**
   * Binds the shared adapter and click listener to the chosen view, flips the switcher to that
   * view's layout, and registers the view for context menus; the caller stores the result as
   * currentView.
   */
  public final AbsListView switchView(LocationViews views,
    OrderLocationViewTypeEnum viewType) {
    AbsListView view = null;
    int displayedChild = 0;

    switch (viewType) {
      case LIST_VIEW:
        view = views.listView;
        // The switcher index is taken from the layout that wraps the view, not from the view
        // itself.
        displayedChild = views.switcher.indexOfChild(views.listLayout);
        views.listView.setAdapter(locationAdapter);
        views.listView.setOnItemClickListener(itemClickListener);
        break;
      case GRID_VIEW:
        view = views.gridView;
        displayedChild = views.switcher.indexOfChild(views.gridLayout);
        views.gridView.setAdapter(locationAdapter);
        views.gridView.setOnItemClickListener(itemClickListener);
        break;
    }

    views.listLayout.setVisibility(View.GONE);
    views.gridLayout.setVisibility(View.GONE);
    views.switcher.setDisplayedChild(displayedChild);
    registerForContextMenu(view);
    return view;
  }

  /**
   * Chooses by the number of active orders on the table: with none it offers to create one, with
   * one it opens it directly, and with more it shows a picker.
   */
  public void openLocationOrders(final Table table) {
    final List<Order> orders = OrderManager.getActiveOrders
      (table);
    // Sorts newest first by the second timestamp. For orders at 1000 ms and 2000 ms, compareTo
    // gives a negative value, and negating it puts the 2000 ms order first.
    Collections.sort(orders, new Comparator<Object>() {
      public int compare(Object entity1, Object entity2) {
        return Long.valueOf(((Order) entity1).getTimeStamp2().getMillis())
          .compareTo(((Order) entity2).getTimeStamp2().getMillis()) * -1;
      }
    });
    if (orders.size() == 0) {
      // Without the ADD_ORDER privilege, a table with no active orders does nothing at all.
      if (PermissionsState.hasPrivilege(UserPrivileges.Privilege.ADD_ORDER)) {
        Callable<Integer> onOkCallback = new Callable<Integer>() {
          @Override
          public Integer call() throws Exception {
            // Passes a null order with the table, the same call the order_add context item makes.
            startActivity(OrderActivity.createIntentWithTable(OrderLocationListActivity.this,
              null, table));
            return null;
          }
        };

        AppDialogs.showConfirm(this, getString(R.string
          .question_create_order_in_available_location), getString(R.string
          .information), onOkCallback, null);
      }
    }
    else if (orders.size() == 1) {
      Order order = orders.get(0);
      startActivity(OrderActivity.createIntentWithTable
        (this, order, table));
    }
    else {
      // Each entry is the order label plus the receipt text, kept in sorted order, so a tapped
      // index maps straight back into orders.
      final CharSequence[] items = new CharSequence[orders.size()];
      int i = 0;

      for (Order order : orders) {
        items[i] = getString(R.string.order) + " " + new OrderViewModel
          (order).getReceiptText(false);
        i++;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(table.getName() + " - " + getString(R.string
        .editable_orders));
      // Index 0, the newest order, starts checked; tapping any entry dismisses the dialog and
      // opens that order.
      builder.setSingleChoiceItems(items, 0, new DialogInterface
        .OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          dialog.dismiss();
          Order order = orders.get(item);
          startActivity(OrderActivity.createIntentWithTable
            (OrderLocationListActivity.this, order, table));
        }
      });
      builder.create().show();
    }
  }

  /**
   * Marks loading, shows the activity's progress indicator, and rebuilds the menu so the sync item
   * is disabled.
   */
  public void showLoading(int messageResourceId) {
    OrderLocationListActivity.this.loading = true;
    OrderLocationListActivity.this.showProgress();
    invalidateOptionsMenu();

    // The extra dialog appears only for user-started syncs in debug mode; any earlier dialog is
    // dismissed first so only one is on screen.
    if (!syncAllowed && ((AppInfo) AppContext.appInfo).isDebugMode()) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      int style = AppDialogs.defaultCode;
      progressDialog = AppDialogs.createProgressDialog(OrderLocationListActivity.this, getString(messageResourceId), true);
      progressDialog.show();
    }

    // The in-layout loading panel is shown only while the device is online.
    if (NetworkState.isOnline()) {
      viewHolders.loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Static, so a single dialog reference is shared by all instances of this activity.
   */
  public static Dialog progressDialog;

  /**
   * Reverses showLoading; it needs viewHolders, so it must not run before onCreate has bound the
   * views.
   */
  public void hideLoading() {
    OrderLocationListActivity.this.loading = false;
    OrderLocationListActivity.this.hideProgress();
    invalidateOptionsMenu();

    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    viewHolders.loadingLayout.setVisibility(View.GONE);
  }

  // dialog to select the location list filter
  public final void showFilterDialog() {
    // TAKEN is left out, so the array has one entry fewer than the enum.
    final CharSequence[] items = new CharSequence[OrderLocationListFilter
        .values().length - 1];
    OrderLocationListFilter[] values = OrderLocationListFilter.values();
    int i = 0;

    for (OrderLocationListFilter value : values) {
      if (value != OrderLocationListFilter.TAKEN) {
        items[i] = AppContext.context.getString(value.getTitleResId());
        i++;
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.filter);
    // The checked entry is the saved filter's ordinal. A tap stores values()[item] as the new
    // filter, persists the settings, and reapplies the filter before closing the dialog.
    builder.setSingleChoiceItems(items, SettingsManager
      .getInstance().getSettings().getTableListFilter().ordinal(),
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          SettingsManager.getInstance().getSettings().setTableListFilter
            (OrderLocationListFilter.values()[item]);
          SettingsManager.getInstance().save();
          applyFilter();
          dialog.dismiss();
        }
      }
    );
    builder.create().show();
  }

  /**
   * Records how the sync was started and then asks EntitySynchronizer to start; the outcome
   * reaches this activity only as broadcasts to syncReceiver.
   */
  public final void requestSync(boolean wasFirstRequest) {
    syncAllowed = wasFirstRequest;
    EntitySynchronizer.getInstance().startSync(true, true, false);
  }

  @Override
  public void refresh(boolean reload) {
    // With reload, the list is refilled with every table (filter ALL) and the saved filter is then
    // applied through the adapter; without reload, only the view state is updated. The observer
    // calls this with false, which neither refills nor refilters, so its notifications do not
    // start another filtering pass.
    if (reload) {
      locations.clear();
      locations.addAll(TableLocations.filterTables(OrderLocationListFilter.ALL,
        null));
      applyFilter();
    }

    setTitle(R.string.order_locations);
    LocationAdapter adapter = (LocationAdapter)
        currentView.getAdapter();

    // An empty filtered adapter hides the list or grid entirely.
    if (adapter.getCount() == 0) {
      currentView.setVisibility(View.GONE);
    }
    else {
      currentView.setVisibility(View.VISIBLE);
    }

    OrderLocationListFilter filter = SettingsManager
      .getInstance().getSettings().getTableListFilter();
    // The slim toolbar label always names the saved filter.
    slimToolBar.filterText.setText(AppContext.context.getString(filter.getTitleResId()));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    boolean dataRefreshed = false;

    // result of the account sign-in screen
    if (requestCode == 10009) {
      // 10009 is the request code syncReceiver passes to openAccountSignIn. On success the sync is
      // retried as user-started, and the reload is left to that sync's broadcasts, so the refresh
      // below is skipped.
      if (resultCode == Activity.RESULT_OK) {
        requestSync(false);
        dataRefreshed = true;
      }
      else {
        hideLoading();
      }
    }

    // Any other outcome, including other request codes and a cancelled sign-in, reloads the
    // locations immediately.
    if (!dataRefreshed) {
      refresh(true);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
        item.getMenuInfo();
    // The long-pressed position is read from the current view, so the action uses the same table
    // the menu was built for.
    Table table = (Table) currentView.getItemAtPosition(info.position);
    int itemId = item.getItemId();

    if (itemId == R.id.order_list_show) {
      startActivity(OrderListActivity.createTableIntent(this, table));
      return true;
    }
    else if (itemId == R.id.order_edit) {
      openLocationOrders(table);
      return true;
    }
    else if (itemId == R.id.order_add) {
      startActivity(OrderActivity.createIntentWithTable(this, null, table));
      return true;
    }
    else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Views are bound first, and the adapter is created before the initial view switch, because
    // switchView attaches the adapter to the chosen view.
    setTheme(AppDialogs.getAppTheme());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_location_list_panel);
    loading = false;
    hideProgress();
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    viewHolders = new LocationViews();
    viewHolders.switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
    viewHolders.listView = findViewById(R.id.list_view);
    viewHolders.gridView = findViewById(R.id.grid_view);
    viewHolders.listLayout = findViewById(R.id.list_view_layout);
    viewHolders.gridLayout = findViewById(R.id.grid_view_layout);
    viewHolders.loadingLayout = findViewById(R.id.loading_layout);
    slimToolBar = new SlimToolBar();
    slimToolBar.slimToolBarLayout = (LinearLayout) findViewById(R.id.slim_tool_bar_layout);
    slimToolBar.filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
    slimToolBar.filterText = (TextView) findViewById(R.id.filter_text);
    slimToolBar.sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
    slimToolBar.filterLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showFilterDialog();
      }
    });
    slimToolBar.sortLayout.setVisibility(View.GONE);
    locations = new ArrayList<>();
    // Built over the still-empty locations list; rows arrive when onResume calls refresh(true).
    locationAdapter = new LocationAdapter(this, locations,
      ColorBlender.serialize(SettingsManager.getInstance().getSettings().getTableListFilter()),
      null, null, null);
    // Any change or invalidation updates visibility, title and filter label without reloading.
    locationAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        refresh(false);
        super.onChanged();
      }

      @Override
      public void onInvalidated() {
        refresh(false);
        super.onInvalidated();
      }
    });

    // Restores the saved layout; any saved value other than GRID_VIEW falls back to the list.
    if (SettingsManager.getInstance().getSettings().getOrderLocationViewType() ==
        OrderLocationViewTypeEnum
          .GRID_VIEW) {
      currentView = switchView(viewHolders, OrderLocationViewTypeEnum
        .GRID_VIEW);
    }
    else {
      currentView = switchView(viewHolders, OrderLocationViewTypeEnum
        .LIST_VIEW);
    }

    // Dispatches on an Integer code carried under the LicenseEvent class name and ignores codes it
    // does not list. The receiver is only created here; registration happens in onResume.
    syncReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        int actionCode = (Integer) intent.getSerializableExtra
          (LicenseEvent.class.getName());

        switch (actionCode) {
          case 14:
          case 15:
          case 20:
          case 26:
            showLoading(R.string.synchronizing);
            break;
          // These codes carry an Exception extra, which is routed through handleSyncError.
          case 17:
          case 22:
          case 28:
            handleSyncError(OrderLocationListActivity.this, (Exception)
              intent.getSerializableExtra(Exception.class.getName()));
            break;
          case 18:
          case 19:

            // For a sync that was not user-started, an error is recorded; a user-started one opens
            // account sign-in with request code 10009, whose result returns to onActivityResult.
            if (syncAllowed) {
              handleSyncError(OrderLocationListActivity.this, new
                Exception(getString(R.string
                .authenticated_account_is_required)));
            }
            else {
              AccountDialogs.openAccountSignIn(OrderLocationListActivity
                .this, 10009);
            }
            break;
          // Clears any stored error, restores syncAllowed to true and reloads the locations.
          case 21:
            hideLoading();
            lastSyncError = null;
            syncAllowed = true;
            refresh(true);
            break;
          case 23:
            hideLoading();
            break;
          case 25:

            // The same split as above, except that the user-started case opens
            // SynchronizationActivity.
            if (syncAllowed) {
              handleSyncError(OrderLocationListActivity.this, new
                Exception(getString(R.string
                .business_selected_is_required)));
            }
            else {
              startActivity(new Intent(OrderLocationListActivity.this,
                SynchronizationActivity.class));
            }
            break;
          default:
            break;
        }
      }
    };
    viewHolders.loadingLayout.setVisibility(View.GONE);

    // The first sync runs only when online. It is posted to the current thread's queue, so it runs
    // after onCreate returns, and it is started with syncAllowed set to true.
    if (NetworkState.isOnline()) {
      final Handler handler = new Handler();
      Runnable syncCommand = new Runnable() {
        @Override
        public void run() {
          requestSync(true);
        }
      };
      handler.post(syncCommand);
    }

    AppBootstrap.initialize();
    AppBootstrap.attach(this);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
    android.view.ContextMenu.ContextMenuInfo menuInfo) {
    // Add is enabled by the ADD_ORDER privilege, Edit only when the table has an OPEN or LOCKED
    // order, and Show list always.
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    Table table = (Table) currentView.getItemAtPosition(info.position);
    MenuItem addOrderMenu;

    menu.setHeaderTitle(table.getName());
    addOrderMenu = menu.add(Menu.NONE, R.id.order_add, Menu.NONE,
      R.string.cmd_order_new);

    addOrderMenu.setEnabled(PermissionsState.hasPrivilege(UserPrivileges
        .Privilege.ADD_ORDER));
    List<Order> openedOrderList = OrderManager.getOrdersForTable
        (table, OrderStatus.OPEN);
    List<Order> lockedOrderList = OrderManager.getOrdersForTable
        (table, OrderStatus.LOCKED);
    boolean showEdit = openedOrderList.size() > 0 || lockedOrderList
        .size() > 0;
    MenuItem menuItemEdit = menu.add(Menu.NONE, R.id.order_edit,
      Menu.NONE, R.string.edit_open_locked_order);
    menuItemEdit.setEnabled(showEdit);
    menu.add(Menu.NONE, R.id.order_list_show, Menu.NONE,
      R.string.show_order_list);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Synch menu
    MenuItem menuItemRefresh = menu.add(Menu.NONE,
      R.id.action_bar_sync, Menu.NONE, R.string.synchronize);
    menuItemRefresh.setIcon(DrawableUtils.getThemeDrawable(this,
      R.attr.mdIcActionRefresh));
    menuItemRefresh.setShowAsAction(4);

    // Synch error menu
    MenuItem menuItemSyncError = menu.add(Menu.NONE,
      R.id.action_bar_sync_error, Menu.NONE, getString(R.string
      .error));
    menuItemSyncError.setIcon(DrawableUtils.getThemeDrawable(this,
      R.attr.mdIcActionError));
    menuItemSyncError.setShowAsAction(4);
    // view menu item
    int menuItemSwapViewStringId =
        currentView == null || currentView instanceof GridView ?
          R.string.list_view : R.string.grid_view;
    MenuItem menuItemSwapView = menu.add(Menu.NONE,
      R.id.action_bar_swap_view, Menu.NONE, menuItemSwapViewStringId);
    menuItemSwapView.setIcon(getViewSwitchIcon(currentView));
    menuItemSwapView.setShowAsAction(6);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    if (itemId == R.id.action_bar_edit) {
      startActivity(GenericListForEditing.createIntent(this, Table.class));
    }
    else if (itemId == android.R.id.home) {
      // app icon in action bar clicked
      NavigationHelper.finishUnlessMain(this);
    }
    else if (itemId == R.id.action_bar_filter) {
      showFilterDialog();
    }
    else if (itemId == R.id.action_bar_swap_view) {
      AbsListView currentView = this.currentView;

      // The new view type is saved before the switch so the next onCreate restores it, and the
      // filter is then reapplied to the newly shown view.
      if (currentView == null || currentView instanceof GridView) {
        SettingsManager.getInstance().getSettings().setOrderLocationViewType
          (OrderLocationViewTypeEnum.LIST_VIEW);
        SettingsManager.getInstance().save();
        this.currentView = switchView(viewHolders,
          OrderLocationViewTypeEnum.LIST_VIEW);
      }
      else {
        SettingsManager.getInstance().getSettings().setOrderLocationViewType
          (OrderLocationViewTypeEnum.GRID_VIEW);
        SettingsManager.getInstance().save();
        this.currentView = switchView(viewHolders,
          OrderLocationViewTypeEnum.GRID_VIEW);
      }

      applyFilter();
      item.setIcon(getViewSwitchIcon(this.currentView));
      // After the switch, the title and icon again name the opposite view; switching to the list
      // leaves R.string.grid_view on the item.
      item.setTitle(this.currentView == null || this
          .currentView instanceof GridView ? R.string.list_view : R
        .string.grid_view);
    }
    else if (itemId == R.id.action_bar_back) {
      NavigationHelper.finishUnlessMain(this);
    }
    else if (itemId == R.id.action_bar_sync) {
      // A menu-started sync passes false, so failures show a dialog at once instead of the error
      // item.
      requestSync(false);
    }
    else if (itemId == R.id.action_bar_sync_error) {
      // Shows the stored error once, clears it, and rebuilds the menu so the error item hides.
      ErrorHandler.showError(this, lastSyncError);
      lastSyncError = null;
      this.invalidateOptionsMenu();
    }

    // Every item is reported as handled, including unmatched ids, so none reach the superclass.
    return true;
  }

  public BroadcastReceiver syncReceiver;

  @Override
  public void onPause() {
    // A failure to unregister is only logged, so the pause still completes; loading is then ended
    // so the progress dialog does not stay up after the activity leaves the foreground.
    try {
      LocalBroadcastManager.getInstance(this)
        .unregisterReceiver(syncReceiver);
    }
    catch (Exception ex) {
      Logger.error("OrderLocationListActivity", ex);
    }

    hideLoading();
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // While loading, sync is disabled and the error item hidden; otherwise sync is enabled, and
    // the error item shows only for a stored error while syncAllowed is true.
    if (loading) {
      menu.findItem(R.id.action_bar_sync).setEnabled(false);
      menu.findItem(R.id.action_bar_sync_error).setVisible(false);
    }
    else {
      if (syncAllowed && lastSyncError != null) {
        menu.findItem(R.id.action_bar_sync).setEnabled(true);
        menu.findItem(R.id.action_bar_sync_error).setVisible(true);
      }
      else {
        menu.findItem(R.id.action_bar_sync).setEnabled(true);
        menu.findItem(R.id.action_bar_sync_error).setVisible(false);
      }
    }

    return true;
  }

  public void onRestart() {
    // When sync is enabled, a sync is attempted 2000 ms later and only if the window has focus at
    // that moment.
    if (SettingsManager.getInstance().getSettings().isSyncEnabled()) {
      final Handler handler = new Handler();
      Runnable syncCommand = new Runnable() {
        @Override
        public void run() {
          if (hasWindowFocus()) {
            requestSync(true);
          }
        }
      };
      handler.postDelayed(syncCommand, 2000);
    }

    super.onRestart();
  }

  @Override
  public void onResume() {
    // Locations reload before the receiver is registered, and the flag is reset so later errors
    // are stored rather than shown.
    refresh(true);
    syncAllowed = true;
    SyncManager.getInstance().sync();
    IntentFilter filter = new IntentFilter();
    filter.addAction(LicenseAction.ACTION);
    LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,
      filter);
    // The synchronizer's current intent is checked for the same codes that start loading in the
    // receiver, so a sync already running while the activity was paused shows its loading state
    // again.
    Intent intent = EntitySynchronizer.getInstance().getIntent();

    if (intent != null) {
      int actionCode = (Integer) intent.getSerializableExtra
        (LicenseEvent.class.getName());

      switch (actionCode) {
        case 14:
        case 15:
        case 20:
        case 26:
          showLoading(R.string.synchronizing);
          break;
      }
    }

    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Holds the views bound in onCreate; switchView looks up listLayout and gridLayout as children
   * of switcher and fills listView or gridView.
   */
  public static class LocationViews {
    public ViewSwitcher switcher;
    public ListView listView;
    public GridView gridView;
    public RelativeLayout listLayout;
    public RelativeLayout gridLayout;
    /**
     * Toggled by showLoading and hideLoading.
     */
    public View loadingLayout;
  }
}
