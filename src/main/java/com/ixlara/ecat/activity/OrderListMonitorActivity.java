/*
 * Shows the orders from OrderManager in a list that can be sorted, filtered and searched, and
 * keeps it in step with background synchronization. onCreate builds the Views holder, the
 * OrderListAdapter over the shared orders list, and a broadcast receiver. onResume registers that
 * receiver and reloads through refresh; onPause unregisters it. Sync events drive showSyncStarted,
 * onSyncFinished and handleSyncError, which set the syncing flag and the static
 * syncError/showErrors pair; onPrepareOptionsMenu reads these to enable the sync item or show the
 * error item. A long press pauses SyncManager and builds a per-order context menu whose choices go
 * to OrderActions, and closing the menu resumes it.
 */
package com.ixlara.ecat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.ActionBarHost;
import unnamed.AccountDialogs;
import unnamed.AmountFormatter;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppBootstrap;
import unnamed.AppInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OrderActions;
import unnamed.OrderDetailsDialogFragment;
import unnamed.OrderEditFragment;
import unnamed.OrderListItemClickListener;
import unnamed.OrderListObserver;
import unnamed.OrderListRow;
import unnamed.OrderManager;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderListAdapter;
import unnamed.OrderStatusHeader;
import unnamed.OrderViewModel;
import unnamed.SettingsManager;
import unnamed.SlimToolBar;
import unnamed.SyncManager;
import unnamed.Callbacks;

public class OrderListMonitorActivity extends BaseWithBannerAdsFromAdmobActivity implements
        OrderActivityCallbacks, OrderEditFragment.OrderEditListener {

    private static final String LOG_TAG = "OrderListMonitorActivity";
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so sync events only
     * reach a visible screen.
     */
    public BroadcastReceiver syncReceiver;
    public Views views = null;
    public OrderListAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so refresh refills it in place
     * with clear/addAll instead of replacing it.
     */
    public List<Order> orders;
    /**
     * Static, so the dialog, the last sync error and the showErrors mode are shared by every
     * instance of this screen.
     */
    public static Dialog progressDialog = null;
    public boolean syncing;
    public static Exception syncError;
    /**
     * True means sync errors are kept in syncError and shown through the error menu item; false
     * means the next error is shown at once in a dialog, after which this flips back to true.
     */
    public static boolean showErrors = true;
    public TextWatcher filterWatcher = new TextWatcher() {
        // Starts as null, which TextUtils.isEmpty treats like an empty string.
        String lastText = null;

        @Override
        public void afterTextChanged(Editable editable) {
            // A new query counts as changed when it goes from empty to text, from text to empty,
            // or from one text to another. Typing "AB" after "ab" lowercases to the same value and
            // does not filter again.
            boolean hasChanged = false;
            String value = editable.toString().toLowerCase(Locale.getDefault());
            if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(lastText)) {
                hasChanged = true;
            } else if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(lastText)) {
                hasChanged = true;
            } else if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(lastText)
                    && !value.equals(lastText)) {
                hasChanged = true;
            }
            if (hasChanged) {
                lastText = value;
                // Clearing the query reloads the whole list through refresh(true) rather than
                // filtering with an empty string.
                if (TextUtils.isEmpty(value)) {
                    refresh(true);
                } else {
                    adapter.getFilter().filter(value);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    };

    public static void handleSyncError(OrderListMonitorActivity context, Exception ex) {
        // The sync UI is torn down before the error is routed, so the progress indicators go away
        // in both branches.
        context.onSyncFinished();
        // Example: the sync button calls startSync(false), so a failure shows a dialog right away
        // and resets the mode. An automatic startSync(true) only stores the error for the error
        // menu item.
        if (showErrors) {
            syncError = ex;
        } else {
            ErrorHandler.showError(context, ex);
            syncError = null;
            showErrors = true;
        }
        // Rebuilds the menu so onPrepareOptionsMenu can show or hide the error item for the new
        // syncError.
        context.invalidateOptionsMenu();
    }

    public void releaseResources() {
        if (progressDialog != null) {
            // The dialog is static and would otherwise outlive this activity.
            progressDialog.dismiss();
            progressDialog = null;
        }
        AppDialogs.applyDefaultStyleToActivity(this);
        System.gc();
    }

    public void showSyncStarted(int resId) {
        // The flag disables the sync menu item in onPrepareOptionsMenu until onSyncFinished clears
        // it.
        syncing = true;
        showProgress();
        invalidateOptionsMenu();
        // A blocking progress dialog appears only for a sync started with showErrors false, and
        // only in a debug build. Any earlier dialog is dismissed first so two are never stacked.
        if (!showErrors && ((AppInfo) AppContext.appInfo).isDebug()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = AppDialogs.createProgressDialog(
                    this, getString(resId), true);
            progressDialog.show();
        }

        // The loading layout is shown only when the device is online; onSyncFinished hides it
        // again.
        if (NetworkState.isOnline()) {
            views.loadingView.setVisibility(View.VISIBLE);
        }

    }

    public void onSyncFinished() {
        syncing = false;
        hideProgress();
        invalidateOptionsMenu();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        views.loadingView.setVisibility(View.GONE);
    }

    public final void startSync(boolean showErrorsInDialog) {
        // Sets the error mode before starting, so every event for this run is routed by it; see
        // handleSyncError.
        showErrors = showErrorsInDialog;
        EntitySynchronizer.getInstance().startSync(true, true, false);
    }

    @Override
    public void saveOrder(ActionBarHost host, String previousStatusName, String newStatusName,
            int printCount, DateTime transferDate, final Order order) {
        OrderActions.saveOrderDetails(host, previousStatusName, newStatusName, printCount,
                transferDate, order, true, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        refresh(true);
                        return null;
                    }
                });
    }

    @Override
    public void refresh(boolean resetAdapter) {
        // This is the adapter set in onCreate, read from the list view; the local name hides the
        // field of the same name.
        ListAdapter adapter = views.listView.getAdapter();
        if (resetAdapter) {
            // Reloads all orders, then takes the current sort and filter from settings, so a
            // change saved by the sort or filter dialog applies here.
            orders.clear();
            orders.addAll(OrderManager.getAllOrders());
            ((OrderListAdapter) adapter).comparator = new OrderManager.OrderSortComparator(
                    SettingsManager.getInstance().getSettings().getOrderListMonitorSort());
            ((OrderListAdapter) adapter).listFilter = SettingsManager.getInstance().getSettings()
                    .getOrderListMonitorFilter();
            ((OrderListAdapter) adapter).getFilter().filter(null);
            if (!TextUtils.isEmpty(views.searchField.getText())) {
                this.adapter.getFilter().filter(views.searchField.getText());
            }
        }
        setTitle(R.string.orders);
        // Set visibility to list view based on if there are any orders present.
        if (views.listView.getAdapter().getCount() != 0) {
            views.listView.setVisibility(View.VISIBLE);
        } else {
            views.listView.setVisibility(View.GONE);

        }

        views.toolbar.filterText.setText(R.string.filter);
        views.toolbar.sortText.setText(
                SettingsManager.getInstance().getSettings().getOrderListMonitorSort().getTitleResId());
    }

    @Override
    public void invalidateOptionsMenu() {
        // Menu rebuilds are skipped while a query is typed. A rebuild runs onCreateOptionsMenu
        // again, which recreates the search item that holds searchField as its action view.
        if (views.searchField.getText().toString().equals("")) {
            super.invalidateOptionsMenu();
        }
    }

    @Override
    public void onOrderShared(Order order) {
        OrderActions.showStatusDialog(this, order);
    }

    @Override
    public void onOrderTransferred(Order order) {
        // RefreshCallable reloads this screen after the status dialog finishes.
        OrderActions.showExtendedStatusDialog(this, order, new RefreshCallable(this));
    }

    @Override
    public void onOrderPrinted(final Order order) {
        // Transfer is offered only when OrderManager allows it. The picker opens on the order's
        // current table, and the chosen table goes to TableSelectionHandler.
        if (OrderManager.canTransfer(order)) {
            OrderListActivity.showLocationPicker(OrderListMonitorActivity.this, order.getTable(),
                    new TableSelectionHandler(this, order), false);
        } else {
            AppDialogs.handleError(OrderListMonitorActivity.this, new Exception(
                    getString(R.string.order_can_not_be_transferred)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code matches the request passed to AccountDialogs.openAccountSignIn by the sync
        // receiver.
        if (requestCode == 10009) {
            if (resultCode == RESULT_OK) {
                // After a successful sign-in the sync is retried with errors shown in dialogs. The
                // method returns early because the finish event of that sync calls refresh.
                startSync(false);
                return;
            } else {
                onSyncFinished();
            }

        }
        refresh(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Resolves the long-pressed row to an order the same way onCreateContextMenu does;
            // header rows give null and fall through to super.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            Object targetObject = views.listView.getItemAtPosition(info.position);

            final Order order;
            if (targetObject instanceof OrderListRow) {
                order = ((OrderListRow) targetObject).order;
            } else if (targetObject instanceof Order) {
                order = (Order) targetObject;
            } else {
                order = null;
            }

            if (order != null) {
                final int id = item.getItemId();
                if (id == R.id.order_details) {
                    OrderDetailsDialogFragment.show(this, AppDialogs.getAppTheme(), order);
                    return true;
                } else if (id == R.id.order_print) {
                    OrderActions.printOrder(this, order);
                    return true;
                } else if (id == R.id.order_share) {
                    OrderActions.shareOrder(this, order);
                    return true;
                } else if (id == R.id.order_status) {
                    OrderActions.showStatusDialog(this, order);
                    return true;
                } else if (id == R.id.order_extended_status) {
                    OrderActions.showExtendedStatusDialog(this, order, new RefreshCallable(this));
                    return true;
                } else if (id == R.id.order_edit) {
                    Intent intent = OrderActivity.createIntent(this, order);
                    startActivity(intent);
                    return true;
                } else if (id == R.id.order_open) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.OPEN);
                    return true;
                } else if (id == R.id.order_transfer) {
                    // Transfer reuses the same check and table picker as a printed order.
                    onOrderPrinted(order);
                    return true;
                } else if (id == R.id.order_lock) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.LOCKED);
                    return true;
                } else if (id == R.id.order_close) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.CLOSED);
                    return true;
                } else if (id == R.id.order_verify) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.VERIFIED);
                    return true;
                } else if (id == R.id.order_pay) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.PAID);
                    return true;
                } else if (id == R.id.order_cancel) {
                    OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.CANCELED);
                    return true;
                } else if (id == R.id.order_delete) {
                    //Preserve reference in final variable
                    final Order target = order;
                    OrderActions.confirmDeleteOrder(this, order, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // The second argument comes from EntityRepository.isSyncedOrNull for
                            // the order, and the list is reloaded after persisting.
                            OrderManager.persistOrderTree(target, EntityRepository.isSyncedOrNull(target));
                            refresh(true);
                            return null;
                        }
                    });
                    return true;
                } else if (id == R.id.menu_option_cancel) {
                    // The cancel entry is consumed without any action.
                    return true;
                }
            }
        } catch (final Exception ex) {
            Logger.error(LOG_TAG, ex);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // Undoes the SyncManager.pause from onCreateContextMenu and returns errors to the
        // menu-icon mode.
        showErrors = true;
        SyncManager.getInstance().resume();
        super.onContextMenuClosed(menu);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the views to pick it
        // up.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_with_toolbar);

        // The holder must be filled before anything that calls refresh or invalidateOptionsMenu,
        // since both dereference views.
        views = new Views();
        views.toolbar = new SlimToolBar();
        views.toolbar.slimToolBarLayout = (LinearLayout)
                findViewById(R.id.slim_tool_bar_layout);
        views.toolbar.filterLayout = (LinearLayout)
                findViewById(R.id.filter_layout);
        views.toolbar.filterText = (TextView)
                findViewById(R.id.filter_text);
        views.toolbar.sortLayout = (LinearLayout)
                findViewById(R.id.sort_layout);
        views.toolbar.sortText = (TextView)
                findViewById(R.id.sort_text);
        views.listView = (ListView) findViewById(R.id.list_view);
        views.loadingView = findViewById(R.id.loading_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        syncing = false;
        // Starts with no progress shown; the receiver turns it on when a sync starts.
        hideProgress();

        LayoutInflater mInflater= LayoutInflater.from(this);
        // Inflated without a parent, because onCreateOptionsMenu attaches it as the search item's
        // action view.
        views.searchField =(EditText) mInflater.inflate(R.layout.search, null);
        views.searchField.addTextChangedListener(filterWatcher);

        // The slim toolbar stays hidden on this screen. refresh still sets its filter and sort
        // labels.
        views.toolbar.slimToolBarLayout.setVisibility(View.GONE);

        SettingsDTO.OrderListSort sort = SettingsManager.getInstance().getSettings().getOrderListMonitorSort();
        SettingsDTO.OrderListFilter filter = SettingsManager.getInstance().getSettings().getOrderListMonitorFilter();
        // The list starts empty; onResume fills it through refresh(true).
        orders = new ArrayList<>();
        adapter = new OrderListAdapter(this, orders, filter, new OrderManager.OrderSortComparator(sort));
        adapter.registerDataSetObserver(new OrderListObserver(this));
        views.listView.setAdapter(adapter);
        views.listView.setOnItemClickListener(new OrderListItemClickListener());

        // Long presses on rows then go to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(views.listView);

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event code travels as a serializable extra keyed by the LicenseEvent class
                // name. These cases map each code to a start, an error, a finish, or a prompt that
                // needs the user.
                switch ((Integer) intent.getSerializableExtra(LicenseEvent.class.getName())) {
                    case 14:
                    case 15:
                    case 20:
                    case 26:
                        showSyncStarted(R.string.synchronizing);
                        break;
                    case 17:
                    case 22:
                    case 28:
                        // The exception itself is carried in an extra keyed by the Exception class
                        // name.
                        handleSyncError(OrderListMonitorActivity.this, (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;
                    case 21:
                        // Finishing clears any stored error and resets the error mode before
                        // reloading the list.
                        onSyncFinished();
                        syncError = null;
                        showErrors = true;
                        refresh(true);
                        break;
                    case 18:
                    case 19:
                        // When errors go to the menu icon, a missing account is only recorded.
                        // After a user-started sync the sign-in screen opens, and its result comes
                        // back to onActivityResult.
                        if (showErrors) {
                            handleSyncError(OrderListMonitorActivity.this,
                                    new Exception(getString(R.string.authenticated_account_is_required)));
                        } else {
                            AccountDialogs.openAccountSignIn(OrderListMonitorActivity.this, 10009);
                        }
                        break;
                    case 23:
                        onSyncFinished();
                        break;
                    case 25:
                        // A missing business selection opens SynchronizationActivity for a
                        // user-started sync; otherwise it is only recorded as an error.
                        if (!showErrors) {
                            Intent businessRequiredIntent = new Intent(OrderListMonitorActivity.this, SynchronizationActivity.class);
                            startActivity(businessRequiredIntent);
                        } else {
                            handleSyncError(OrderListMonitorActivity.this,
                                    new Exception(getString(R.string.business_selected_is_required)));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Posted so the first sync starts after onCreate returns and the screen is set up. Passing
        // true stores any error for the menu icon instead of showing a dialog.
        views.loadingView.setVisibility(View.GONE);
        if (NetworkState.isOnline()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startSync(true);
                }
            });
        }

        AppBootstrap.initialize();
        AppBootstrap.attach(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Sync stays paused while the menu is open. onContextMenuClosed resumes it, and the header
        // branch below resumes it directly.
        SyncManager.getInstance().pause();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        Object targetObject = views.listView.getItemAtPosition(info.position);

        final Order order;
        if (targetObject instanceof OrderListRow) {
            order = ((OrderListRow) targetObject).order;
        } else if (targetObject instanceof Order) {
            order = (Order) targetObject;
        } else {
            if (targetObject instanceof OrderStatusHeader) {
                ((OrderStatusHeader) targetObject).handleLongPress(info.targetView);
            }
            // No menu appears for these rows, so onContextMenuClosed will not run to resume.
            SyncManager.getInstance().resume();
            order = null;
        }

        if (order != null) {

            // The header shows the order's receipt text from OrderViewModel.
            menu.setHeaderTitle(getString(R.string.order) + " " + new OrderViewModel(order).getReceiptText(false));
            menu.add(Menu.NONE, R.id.order_details, 0, R.string.properties).setEnabled(true);
            menu.add(Menu.NONE, R.id.order_edit, 0, R.string.order_items).setEnabled(true);
            menu.add(Menu.NONE, R.id.order_print, 0, R.string.print).setEnabled(true);
            menu.add(Menu.NONE, R.id.order_share, 0, R.string.share).setEnabled(true);
            menu.add(Menu.NONE, R.id.order_status, 0, R.string.status).setEnabled(true);
            menu.add(Menu.NONE, R.id.order_extended_status, 0, R.string.extended_status).setEnabled(true);
            MenuItem transferMenuItem = menu.add(Menu.NONE, R.id.order_transfer, 0, R.string.transfer);
            // Transfer and delete are enabled only when OrderManager allows them. A disabled item
            // stays visible unless AmountFormatter.hidesUnavailableActions() is true, and then it
            // is hidden.
            boolean canTransfer = OrderManager.canTransfer(order);
            transferMenuItem.setEnabled(canTransfer);
            transferMenuItem.setVisible(canTransfer || !AmountFormatter.hidesUnavailableActions());
            MenuItem deleteMenuItem = menu.add(Menu.NONE, R.id.order_delete, 0, R.string.delete);
            boolean canDelete = OrderManager.canDelete(order);
            deleteMenuItem.setEnabled(canDelete);
            deleteMenuItem.setVisible(canDelete || !AmountFormatter.hidesUnavailableActions());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(Menu.NONE, R.id.action_bar_integrated_search, 0, R.string.search)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch));
        // The search field is the expandable action view. Collapsing the item clears the text,
        // which through filterWatcher reloads the full list.
        searchItem.setActionView(views.searchField);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        views.searchField.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        menu.findItem(R.id.action_bar_integrated_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                views.searchField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Focus alone does not bring up the keyboard, so it is forced open when search
                    // expands.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                views.searchField.setText("");
                views.searchField.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(views.searchField.getWindowToken(), 0);
                }

                return true;
            }
        });

        // The sync and error items are both added here; onPrepareOptionsMenu decides which is
        // enabled or visible.
        menu.add(Menu.NONE, R.id.action_bar_sync, 0, R.string.synchronize)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, R.id.action_bar_sync_error, 0, getString(R.string.error))
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionError))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, R.id.action_bar_sort, 0, R.string.sort)
                .setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_sort_list_black, false))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(Menu.NONE, R.id.action_bar_filter, 0, R.string.filter)
                .setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_filter_list_black, false))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_search) {
            onSearchRequested();
        } else if (id == R.id.action_bar_sync) {
            // A sync started by hand shows its errors in a dialog; see handleSyncError.
            startSync(false);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_sync_error) {
            // Shows the stored error once, then clears it and rebuilds the menu so the error item
            // disappears.
            ErrorHandler.showError(this, syncError);
            syncError = null;
            invalidateOptionsMenu();
        } else if (id == R.id.action_bar_sort) {
            OrderListActivity.showSortDialog(OrderListMonitorActivity.this,
                    SettingsManager.getInstance().getSettings().getOrderListMonitorSort(), new OrderListActivity.SortSelectionListener() {
                        @Override
                        public void onSortSelected(SettingsDTO.OrderListSort selection) {
                            // The choice is saved to settings and persisted before refresh, which
                            // reads the sort back from settings.
                            SettingsManager.getInstance().getSettings().setOrderListMonitorSort(selection);
                            SettingsManager.getInstance().save();
                            refresh(true);
                        }
                    });
        } else if (id == R.id.action_bar_filter) {
            OrderListActivity.showFilterDialog(this, SettingsManager.getInstance().getSettings()
                    .getOrderListMonitorFilter(), true, new Callable() {
                @Override
                public Object call() throws Exception {
                    refresh(true);
                    return null;
                }
            });
        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }


    @Override
    public void onPause() {
        // Unregister our broadcast listener for sync broadcasts.
        try {
            // A failure to unregister is logged and does not stop the pause.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (final Exception ex) {
            Logger.error(LOG_TAG, ex);
        }

        // While paused no sync events arrive, so the progress UI is cleared here rather than left
        // running.
        onSyncFinished();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Three menu states: while syncing, the sync item is disabled and no error shows. With
        // errors in icon mode and a stored error, the error item is visible. Otherwise only the
        // enabled sync item shows.
        if (syncing) {
            menu.findItem(R.id.action_bar_sync).setEnabled(false);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        } else if (showErrors && (syncError != null)) {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(true);
        } else {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        }

        // An active query is reapplied whenever the menu is prepared.
        if (!TextUtils.isEmpty(views.searchField.getText())) {
            adapter.getFilter().filter(views.searchField.getText());
        }
        return true;
    }

    @Override
    public void onRestart() {
        // When sync is enabled in settings, a sync starts 2000 ms after the screen restarts. It
        // runs only if the window has focus by then, and it reports errors through the menu icon.
        if (SettingsManager.getInstance().getSettings().isSyncEnabled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasWindowFocus()) {
                        startSync(true);
                    }
                }
            }, 2000L);
        }

        super.onRestart();
    }

    @Override
    public void onResume() {
        // Reloads before the receiver is registered; events from here on update the list.
        refresh(true);
        showErrors = true;
        SyncManager.getInstance().resume();

        // Register the broadcast receiver for sync broadcasts.

        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);

        // The synchronizer's stored intent is checked for one of the same start codes the receiver
        // handles, so a sync already running is shown even though its start broadcast arrived
        // while paused.
        Intent intent = EntitySynchronizer.getInstance().getIntent();
        if (intent != null) {
            final int action = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
            if (action == 14 ||
                    action == 15 ||
                    action == 20 ||
                    action == 26) {
                showSyncStarted(R.string.synchronizing);
            }
        }

        invalidateOptionsMenu();
        AppDialogs.applyImmersiveMode(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        // Search runs in the mode keyed by TO_PICK_UP_ITEM_DIRECTLY, and any pendingEntity from an
        // earlier search is cleared first.
        appDataBundle.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    /**
     * Holds the views looked up or inflated in onCreate, so the other methods reach them without
     * repeated findViewById calls.
     */
    public static class Views {
        public ListView listView;
        public SlimToolBar toolbar;
        public EditText searchField;
        public View loadingView;
    }

    /**
     * Moves an order to the table picked in the location picker: the table is saved first and
     * then the list is refreshed, both inside one SyncTask.
     */
    public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
        /**
         * The activity used as host for the SyncTask; both fields are fixed when the table picker
         * is opened.
         */
        public final OrderListMonitorActivity outer;
        public final Order order;

        public TableSelectionHandler(OrderListMonitorActivity outer, Order order) {
            this.outer = outer;
            this.order = order;
        }

        @Override
        public void onResult(Table table) {
            // The saving and saved strings label the task's progress, and this handler is passed
            // to both the save task and the refresh task.
            new AppDialogs.SyncTask(outer, R.string.saving, R.string.saved, order,
                    new MonitorOrderListTableSaveTask(this, table),
                    new MonitorOrderListRefreshTask(this)).execute();
        }
    }
}
