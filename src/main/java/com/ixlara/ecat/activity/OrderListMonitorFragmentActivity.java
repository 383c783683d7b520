/*
 * Hosts a single order-list fragment under a toolbar and acts as the callback target for that
 * fragment and for the order dialogs. Sync start and stop events show and hide the progress
 * indicator. Saves, status changes and table moves each end by asking the fragment to refresh with
 * a data reload. A printed order that can be transferred goes to a location picker, and the chosen
 * table is handled by TableSelectionHandler, which saves it and then refreshes through one
 * SyncTask. After the activity is recreated, the fragment is found again by fragmentTag and
 * reused.
 */
package com.ixlara.ecat.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.ActionBarHost;
import unnamed.AppDialogs;
import unnamed.Callbacks;
import unnamed.NavigationHelper;
import unnamed.OrderActions;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderEditFragment;
import unnamed.OrderListFragment;
import unnamed.OrderManager;
import unnamed.SyncManager;

public class OrderListMonitorFragmentActivity extends BaseWithBannerAdsFromAdmobActivity
    implements OrderActivityCallbacks, OrderListFragment.OrderListHost, OrderEditFragment.OrderEditListener {
  /**
   * The tag the fragment is added and found under; with the class imported from unnamed, it
   * evaluates to "UNNAMED.ORDERLISTFRAGMENT_TAG".
   */
  public static final String fragmentTag = OrderListFragment.class.getName().toUpperCase() + "_TAG";
  /**
   * Assigned in onCreate; the refresh, search and dialog callbacks dereference it without a null
   * check, so they rely on onCreate having run.
   */
  public OrderListFragment monitorFragment;

  @Override
  public void onSyncStart() {
    showProgress();
  }

  @Override
  public void setTitle(String title) {
    super.setTitle(title);
  }

  @Override
  public void onSyncStop() {
    hideProgress();
  }

  @Override
  public void saveOrder(ActionBarHost portable, String name, String key,
    int folioNumber, DateTime timeStamp2, Order order) {
    // The order is saved with the flag set to true, and the callback then reloads the list; its
    // null return carries no result.
    OrderActions.saveOrderDetails(portable, name, key, folioNumber,
      timeStamp2, order, true, new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
          monitorFragment.refresh(true);
          return null;
        }
      });
  }

  @Override
  public void refresh(boolean refreshData) {
    monitorFragment.refresh(refreshData);
  }

  @Override public void onOrderShared(Order order) {
    OrderActions.showStatusDialog(this, order);
  }

  @Override
  public void onOrderTransferred(Order order) {
    // Once the extended status dialog's callback runs, the list is reloaded so the changed status
    // shows.
    OrderActions.showExtendedStatusDialog(this, order, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        monitorFragment.refresh(true);
        return null;
      }
    });
  }

  @Override
  public void onOrderPrinted(final Order order) {
    // Only orders that OrderManager.canTransfer accepts get the picker, which is given the order's
    // current table; any other order gets an error dialog and no picker.
    if (OrderManager.canTransfer(order)) {
      OrderListActivity.showLocationPicker(this, order.getTable(),
        new TableSelectionHandler(this, order), false);
    }
    else {
      AppDialogs.handleError(this,
        new Exception(getString(R.string.order_can_not_be_transferred)));
    }
  }

  @Override
  public void onContextMenuClosed(Menu menu) {
    // The flag is set before syncing, so the sync started here already sees the menu as closed.
    // Sync, paused by the fragment while the menu was open, resumes.
    OrderListFragment.holdErrors = true;
    SyncManager.getInstance().resume();
    SyncManager.getInstance().sync();
  }

  @Override
  public void onCreate(Bundle bundle) {
    setTheme(AppDialogs.getAppTheme());
    super.onCreate(bundle);
    setContentView(R.layout.toolbar_plus_frame);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle(R.string.orders);
    // A non-null bundle means the activity is being recreated, so the fragment the FragmentManager
    // restored is looked up and reused rather than duplicated.
    if (bundle != null) {
      monitorFragment = (OrderListFragment) getSupportFragmentManager()
        .findFragmentByTag(fragmentTag);
    }
    // This is also reached after recreation when nothing was found under the tag; a new fragment
    // receives the current app theme under the "THEME" argument key.
    if (monitorFragment == null) {
      monitorFragment = new OrderListFragment();
      int theme = AppDialogs.getAppTheme();
      Bundle arguments = new Bundle();
      arguments.putInt("THEME", theme);
      monitorFragment.setArguments(arguments);
    }
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction f = manager.beginTransaction();
    // replace leaves exactly one fragment in the container, whether it was reused or newly
    // created.
    f.replace(R.id.frg_container, monitorFragment, fragmentTag);
    f.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The back item is handed to NavigationHelper.finishUnlessMain, and it still falls through to
    // the superclass afterwards.
    if (item.getItemId() == R.id.action_bar_back) {
      NavigationHelper.finishUnlessMain(this);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSearchRequested() {
    // Returning true marks the search request as consumed, so the fragment's item search runs in
    // place of the default search.
    monitorFragment.startItemSearch();
    return true;
  }

  /**
   * Moves an order to the table picked in the location picker: the table is saved, then the
   * monitor fragment reloads, both through a SyncTask owned by the activity.
   */
  public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
    /**
     * The activity whose fragment is refreshed and which owns the SyncTask; it is held for as long
     * as this handler is referenced.
     */
    public final OrderListMonitorFragmentActivity outer;
    public final Order order;

    public TableSelectionHandler(OrderListMonitorFragmentActivity outer, Order order) {
      this.outer = outer;
      this.order = order;
    }

    @Override
    public void onResult(Table table) {
      new AppDialogs.SyncTask(outer, R.string.saving, R.string.saved, order,
        new MonitorFragmentTableSaveTask(this, table),
        new MonitorFragmentRefreshTask(this)).execute();
    }
  }
}
