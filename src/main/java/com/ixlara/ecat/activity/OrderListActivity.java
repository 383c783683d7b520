/*
 * Shows the orders of one table, or of all tables, in a list that can be searched, sorted,
 * filtered and shown plain or grouped, and reloads it from the database on resume and after each
 * change to an order. Each row opens a context menu of order actions, and the action bar offers
 * add, sort, filter, view type and sync. Sync progress and errors arrive as local broadcasts that
 * are received only while the activity is resumed. The static progressDialog, deferErrors and
 * pendingError are shared by every instance: deferErrors decides whether a sync error is shown at
 * once or kept in pendingError behind an error action. onCreate must fill views before
 * applyViewType, because nearly every method reads views.
 */
package com.ixlara.ecat.activity;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.AccountDialogs;
import unnamed.ActivityNavigator;
import unnamed.AmountFormatter;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Callbacks;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DialogHelper;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.LicenseManager;
import unnamed.LocationAdapter;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OrderActions;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderDetailsDialogFragment;
import unnamed.OrderEditFragment;
import unnamed.ActionBarHost;
import unnamed.OrderListAdapter;
import unnamed.OrderListAdapter3;
import unnamed.OrderListRow;
import unnamed.OrderManager;
import unnamed.OrderStatusHeader;
import unnamed.OrderViewModel;
import unnamed.PermissionsState;
import unnamed.SettingsManager;
import unnamed.SlimToolBar;
import unnamed.LicenseAction;
import unnamed.ListEntry;
import unnamed.SyncManager;
import unnamed.LicenseEvent;
import unnamed.TableLocations;
import unnamed.ViewTypeClickListener;

/**
 * refresh(boolean) is the one path that reloads and redraws the list; dialogs, fragments and the
 * sync receiver all end by calling it.
 */
public class OrderListActivity extends BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks, OrderEditFragment.OrderEditListener {

    /**
     * Receives the sort picked in showSortDialog, just before that dialog is dismissed.
     */
    public interface SortSelectionListener {
        public void onSortSelected(SettingsDTO.OrderListSort sort);
    }

    /**
     * Static, so it is shared across instances; hideSyncProgress dismisses it but keeps the
     * reference, and only onReset sets it back to null.
     */
    public static Dialog progressDialog;
    /**
     * When true, sync errors are stored in pendingError instead of being shown. requestSync sets
     * it for the coming sync. onResume, onContextMenuClosed, a successful sync and each error
     * shown at once set it back to true.
     */
    public static boolean deferErrors = true;
    /**
     * Filled in onCreate; the progress methods, refresh and the overridden invalidateOptionsMenu
     * all dereference it.
     */
    public OrderListViews views = null;

    /**
     * True between showSyncProgress and hideSyncProgress; onPrepareOptionsMenu disables the sync
     * action while it is set.
     */
    public boolean syncing;
    /**
     * The last deferred sync error. While it is non-null and deferErrors is true, the error action
     * is visible; choosing that action or a successful sync clears it.
     */
    public static Exception pendingError;

    /**
     * Marks a sync as running and rebuilds the menu so the sync action is disabled. A modal dialog
     * is added only when errors are not deferred and the build is a debug build, and any earlier
     * dialog is dismissed first so at most one is showing. The loading row is shown only while
     * online.
     */
    public void showSyncProgress(int message) {
        syncing = true;
        showProgress();
        invalidateOptionsMenu();
        if (!deferErrors && ((AppInfo) AppContext.appInfo).isDebug()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = AppDialogs.createProgressDialog(this, getString(message), true);
            progressDialog.show();
        }
        if (NetworkState.isOnline()) {
            views.loadingView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Undoes showSyncProgress. It is also called on pause and whenever an error arrives, so the
     * loading row never outlives the activity's foreground time.
     */
    public void hideSyncProgress() {
        syncing = false;
        hideProgress();
        invalidateOptionsMenu();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        views.loadingView.setVisibility(android.view.View.GONE);
    }

    /**
     * Static so the receiver can pass the activity explicitly. A deferred error is only stored. An
     * immediate error is shown and cleared, and deferral is switched back on so the next
     * background failure is stored again. The menu is rebuilt so the error action appears or
     * disappears.
     */
    public static void showError(OrderListActivity activity, Exception ex) {
        activity.hideSyncProgress();
        if (deferErrors) {
            pendingError = ex;
        } else {
            ErrorHandler.showError(activity, ex);
            pendingError = null;
            deferErrors = true;
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Holds the views that onCreate looks up once.
     */
    public static class OrderListViews {
        public SlimToolBar filterSortBar;
        public EditText searchView;
        public ListView listView;
        public View loadingView;
    }


    /**
     * Backing list of the plain-list adapter. refresh(true) clears and refills this same list in
     * place; a new list is made only when applyViewType switches to PLAIN_LIST.
     */
    public List<Order> orders;
    public SettingsDTO.OrderListViewType viewType;
    /**
     * Set only by the PLAIN_LIST branch of applyViewType. In the grouped types a local
     * OrderListAdapter3 is installed instead, and this field keeps whatever it held before,
     * possibly null. The search watcher filters through this field.
     */
    public OrderListAdapter adapter;
    /**
     * The table whose orders are listed; null lists every order. It also gives the action bar
     * subtitle.
     */
    public Table location;

    /**
     * Rebuilds the list's adapter for the given view type, taking sort and filter from the saved
     * settings. PLAIN_LIST gets an OrderListAdapter over a fresh orders list. Every other type
     * gets an OrderListAdapter3, which groups by status and location only for
     * GROUPED_BY_STATUS_AND_ORDER_LOCATION. The search watcher can call it with PLAIN_LIST without
     * changing the saved setting.
     */
    public final void applyViewType(final SettingsDTO.OrderListViewType viewType) {
        this.viewType = viewType;

        final SettingsDTO.OrderListSort orderListSort = SettingsManager.getInstance().getSettings().getOrderListSort();
        final SettingsDTO.OrderListFilter orderListFilter = SettingsManager.getInstance().getSettings().getOrderListFilter();

        if (viewType == SettingsDTO.OrderListViewType.PLAIN_LIST) {

            orders = new ArrayList<Order>();

            adapter = new OrderListAdapter(
                    this,
                    orders,
                    orderListFilter,
                    new OrderManager.OrderSortComparator(orderListSort));

            // refresh(false) only updates the title, menu, list visibility and bar texts after the
            // adapter's data changes, for example after a filter pass; it does not load from the
            // database again.
            adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    OrderListActivity.this.refresh(false);
                    super.onChanged();
                }

                @Override
                public void onInvalidated() {
                    OrderListActivity.this.refresh(false);
                    super.onInvalidated();
                }

            });

            this.views.listView.setAdapter(adapter);

        }
        else {

            OrderListAdapter3 adapter = new OrderListAdapter3(
                    this,
                    LayoutInflater.from(this),
                    new ArrayList<ListEntry>(),
                    orderListSort,
                    orderListFilter,
                    (viewType == SettingsDTO.OrderListViewType.GROUPED_BY_STATUS_AND_ORDER_LOCATION));

            // The grouped adapter fills its entries before it is set on the list.
            adapter.populate(this.views.listView);

            this.views.listView.setAdapter(adapter);
        }

        // A plain tap opens the same context menu as a long press, so both paths go through
        // onCreateContextMenu.
        this.views.listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        parent.showContextMenuForChild(view);
                    }

                });

    }

    /**
     * Lists one title per OrderListSort constant in declaration order, so the tapped index maps
     * straight back through values(). For example, tapping the third row gives which = 2 and
     * values()[2]. The current sort is preselected by its ordinal. Titles come from the
     * application context; the dialog uses the given context. A null listener just dismisses.
     */
    public static void showSortDialog(Context context,
                                      SettingsDTO.OrderListSort selectedSort,
                                      final SortSelectionListener listener) {

        CharSequence[] sortNames = new CharSequence[SettingsDTO.OrderListSort.values().length];

        int i = 0;

        for (SettingsDTO.OrderListSort sort : SettingsDTO.OrderListSort.values()) {
            sortNames[i++] = AppContext.context.getString(sort.getTitleResId());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.sort);
        builder.setSingleChoiceItems(sortNames, selectedSort.ordinal(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSortSelected(SettingsDTO.OrderListSort.values()[which]);
                }
                dialog.dismiss();
            }

        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Drives searching. Any non-empty query forces the plain list, because only OrderListAdapter
     * filters by text.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        // The lowercased query last acted on; null before the first change.
        public String lastQuery = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Lowercased with the default locale, so changing only case, such as "A" to "a", gives
            // the same query and is ignored.
            final String query = s.toString().toLowerCase(Locale.getDefault());

            // True only when the query really changed: empty to text, text to empty, or one text
            // to a different text. Two empty values, or null and "", give false, so nothing runs.
            boolean triggeredWatcher = (TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(query) && TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery)
                    && !query.equals(lastQuery));

            if (triggeredWatcher) {

                lastQuery = query;

                // A cleared search restores the saved view type if the search had switched it to
                // the plain list, then reloads.
                if (TextUtils.isEmpty(query)) {
                    if (viewType != SettingsManager.getInstance().getSettings().getOrderListViewType()) {
                        applyViewType(SettingsManager.getInstance().getSettings().getOrderListViewType());
                    }
                    refresh(true);
                    return;
                }

                // Switching type creates a new adapter and a new orders list, so it is reloaded
                // before the query is applied.
                if (viewType != SettingsDTO.OrderListViewType.PLAIN_LIST) {
                    applyViewType(SettingsDTO.OrderListViewType.PLAIN_LIST);
                    refresh(true);
                }

                // Runs on the adapter field, which applyViewType has just set to the plain-list
                // adapter when a switch happened.
                adapter.getFilter().filter(query);

            }

        }
    };

    //region Static Helper Methods

    public static Intent createTableIntent(Context context, Table selectedTable) {
        // The table travels under its class name, the key onCreate reads back.
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(Table.class.getName(), (Parcelable) selectedTable);
        return intent;
    }

    /**
     * Lets the user pick a table, with a synthetic unassigned entry first. If that entry is the
     * only one and autoSelectOnOneLocation is true, the callback gets it at once and no dialog is
     * built. Otherwise, a tap dismisses the dialog before the callback runs; a null callback then
     * only dismisses.
     */
    public static void showLocationPicker(Context context,
                                          Table selectedLocation,
                                          final Callbacks.ResultCallback<Table> callback,
                                          boolean autoSelectOnOneLocation) {

        final Context dialogContext = AppDialogs.wrapWithDialogTheme(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(R.string.order_locations);

        View view = LayoutInflater.from(dialogContext).inflate(R.layout.list_dialog, null);

        builder.setView(view);

        final ListView listView = (ListView) view.findViewById(R.id.list);

        List<Table> locations = TableLocations.filterTables(SettingsDTO.OrderLocationListFilter.ALL, null);

        Table unassignedTable = TableLocations.createUnassignedTable();

        // Inserting at index 0 means the size is at least 1, so a size of 1 means the filter
        // returned no real tables.
        locations.add(0, unassignedTable);

        if (locations.size() == 1 && autoSelectOnOneLocation) {
            callback.onResult(locations.get(0));
        } else {

            // With no current table, the unassigned entry is the one preselected.
            Table defaultLocation = (selectedLocation == null)
                    ? unassignedTable
                    : selectedLocation;

            listView.setAdapter(new LocationAdapter(context, locations, null, null, R.layout.item_selectable_row, defaultLocation));

            final AlertDialog dialog = builder.create();

            dialog.show();

            // The listener is attached after show() and closes over the created dialog so that it
            // can dismiss it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    Table location = (Table) parent.getAdapter().getItem(position);
                    if (callback != null) {
                        callback.onResult(location);
                    }
                }
            });

            // Sized now, and again in a posted runnable that runs after the current layout pass,
            // once the rows have been laid out.
            DialogHelper.fitToContent(listView);

            listView.post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.fitToContent(listView);
                }
            });
        }
    }

    /**
     * Copies the filter into check boxes and writes them back only on OK, then saves the settings
     * and runs onApplied. Cancel leaves the filter untouched. The filter object is changed in
     * place, so the caller must pass the instance held by SettingsManager for save() to persist
     * it.
     */
    public static void showFilterDialog(Context context, final SettingsDTO.OrderListFilter filter, final boolean extendedStatusFilterEnabled, final Callable<Integer> onApplied) {

        Context dialogContext = AppDialogs.wrapWithDialogTheme(context);

        View view = LayoutInflater.from(dialogContext).inflate(R.layout.order_filter_selection, null);

        view.findViewById(R.id.lyt_order_statuses);
        final CheckBox chkAllOrderStatuses = (CheckBox) view.findViewById(R.id.chk_all_order_statuses);
        final CheckBox chkOpenOrders = (CheckBox) view.findViewById(R.id.chk_open_orders);
        final CheckBox chkLockedOrders = (CheckBox) view.findViewById(R.id.chk_locked_orders);
        final CheckBox chkClosedOrders = (CheckBox) view.findViewById(R.id.chk_closed_orders);
        final CheckBox chkVerifiedOrders = (CheckBox) view.findViewById(R.id.chk_verified_orders);
        final CheckBox chkPaidOrders = (CheckBox) view.findViewById(R.id.chk_paid_orders);
        final CheckBox chkCanceledOrders = (CheckBox) view.findViewById(R.id.chk_canceled_orders);

        final View lytExtendedOrderStatuses = view.findViewById(R.id.lyt_order_extended_statuses);
        final CheckBox chkAllExtendedOrderStatuses = (CheckBox) view.findViewById(R.id.chk_all_order_extended_statuses);
        final CheckBox chkPendingOrders = (CheckBox) view.findViewById(R.id.chk_pending_orders);
        final CheckBox chkProcessingOrders = (CheckBox) view.findViewById(R.id.chk_processing_orders);
        final CheckBox chkReadyOrders = (CheckBox) view.findViewById(R.id.chk_ready_orders);
        final CheckBox chkSendingOrders = (CheckBox) view.findViewById(R.id.chk_sending_orders);
        final CheckBox chkDeliveredOrders = (CheckBox) view.findViewById(R.id.chk_delivered_orders);
        final CheckBox chkUndefinedOrders = (CheckBox) view.findViewById(R.id.chk_undefined_orders);

        // Hidden, but still loaded from the filter and written back on OK, so the stored locked
        // flag keeps its value.
        chkLockedOrders.setVisibility(View.GONE);

        // Checking "all" disables the single-status boxes without clearing them; their checked
        // states are still saved on OK.
        chkAllOrderStatuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chkOpenOrders.setEnabled(!isChecked);
                chkLockedOrders.setEnabled(!isChecked);
                chkClosedOrders.setEnabled(!isChecked);
                chkVerifiedOrders.setEnabled(!isChecked);
                chkPaidOrders.setEnabled(!isChecked);
                chkCanceledOrders.setEnabled(!isChecked);
            }
        });

        chkOpenOrders.setChecked(filter.isOpenOrders());
        chkLockedOrders.setChecked(filter.isLockedOrders());
        chkClosedOrders.setChecked(filter.isClosedOrders());
        chkVerifiedOrders.setChecked(filter.isVerifiedOrders());
        chkPaidOrders.setChecked(filter.isPaidOrders());
        chkCanceledOrders.setChecked(filter.isCanceledOrders());

        // Set after the listener is attached so the enabled state matches. Setting an already
        // unchecked box to false fires nothing, and the boxes stay enabled.
        chkAllOrderStatuses.setChecked(filter.isAllOrders());

        // When the extended section is off, the extended flags are neither shown nor written, so
        // they keep their stored values.
        if (extendedStatusFilterEnabled) {

            lytExtendedOrderStatuses.setVisibility(View.VISIBLE);

            chkAllExtendedOrderStatuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chkPendingOrders.setEnabled(!isChecked);
                    chkProcessingOrders.setEnabled(!isChecked);
                    chkReadyOrders.setEnabled(!isChecked);
                    chkSendingOrders.setEnabled(!isChecked);
                    chkDeliveredOrders.setEnabled(!isChecked);
                    chkUndefinedOrders.setEnabled(!isChecked);
                }
            });


            chkPendingOrders.setChecked(filter.isPendingOrders());
            chkProcessingOrders.setChecked(filter.isProcessingOrders());
            chkReadyOrders.setChecked(filter.isReadyOrders());
            chkSendingOrders.setChecked(filter.isSendingOrders());
            chkDeliveredOrders.setChecked(filter.isDeliveredOrders());
            chkUndefinedOrders.setChecked(filter.isUndefinedOrders());
            chkAllExtendedOrderStatuses.setChecked(filter.isAllOrderExtendedStatuses());

        }
        else {
            lytExtendedOrderStatuses.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(R.string.filter);
        builder.setView(view);
        // The plain status flags are written first, then the extended ones only when that section
        // was shown.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                filter.setAllOrders(chkAllOrderStatuses.isChecked());
                filter.setOpenOrders(chkOpenOrders.isChecked());
                filter.setLockedOrders(chkLockedOrders.isChecked());
                filter.setClosedOrders(chkClosedOrders.isChecked());
                filter.setVerifiedOrders(chkVerifiedOrders.isChecked());
                filter.setPaidOrders(chkPaidOrders.isChecked());
                filter.setCanceledOrders(chkCanceledOrders.isChecked());

                if (extendedStatusFilterEnabled) {
                    filter.setAllOrderExtendedStatuses(chkAllExtendedOrderStatuses.isChecked());
                    filter.setPendingOrders(chkPendingOrders.isChecked());
                    filter.setProcessingOrders(chkProcessingOrders.isChecked());
                    filter.setReadyOrders(chkReadyOrders.isChecked());
                    filter.setSendingOrders(chkSendingOrders.isChecked());
                    filter.setDeliveredOrders(chkDeliveredOrders.isChecked());
                    filter.setUndefinedOrders(chkUndefinedOrders.isChecked());
                }

                SettingsManager.getInstance().save();

                // A failing onApplied is logged; the dialog is still dismissed and the saved
                // filter stays saved.
                if (onApplied != null) {
                    try {
                        onApplied.call();
                    } catch (Exception ex) {
                        Logger.error("OrderListActivity", ex);
                    }
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    //endregion

    public void onReset() {
        // Clears the shared progress dialog so a later sync does not dismiss a dialog that belongs
        // to an old window.
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        AppDialogs.applyDefaultStyleToActivity(this);
        System.gc();
    }

    /**
     * The flag is static and is set before the sync starts, so every broadcast of this sync is
     * handled with the chosen error mode.
     */
    public final void requestSync(boolean deferErrors) {
        OrderListActivity.deferErrors = deferErrors;
        EntitySynchronizer.getInstance().startSync(true, true, false);
    }

    /**
     * Saves the edited details through OrderActions, which calls back to reload the list from the
     * database once it is done.
     */
    @Override
    public void saveOrder(ActionBarHost host, String client, String note, int guests, DateTime deliveryDate, Order order) {

        OrderActions.saveOrderDetails(
                host,
                client,
                note,
                guests,
                deliveryDate,
                order,
                true,
                new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {
                        refresh(true);
                        return null;
                    }

                });

    }

    /**
     * With refreshFromDatabase, the plain list reloads the location's orders, or all orders, into
     * the existing list. It then takes sort and filter from the settings, and runs an empty filter
     * pass and, when the search field has text, a second pass on that text. The grouped adapter
     * takes the new sort and filter, repopulates and notifies. Both cases then update the title,
     * the location subtitle, the menu, the list visibility and the bar texts.
     */
    @Override
    public void refresh(boolean refreshFromDatabase) {

        ListAdapter adapter = views.listView.getAdapter();

        if (refreshFromDatabase) {
            if (adapter instanceof OrderListAdapter) {

                orders.clear();

                if (location == null) {
                    orders.addAll(OrderManager.getAllOrders());
                } else {
                    orders.addAll(OrderManager.loadOrders(null, location, null, null));
                }

                ((OrderListAdapter)adapter).comparator = new OrderManager.OrderSortComparator(SettingsManager.getInstance().getSettings().getOrderListSort());
                ((OrderListAdapter)adapter).listFilter = SettingsManager.getInstance().getSettings().getOrderListFilter();

                ((OrderListAdapter)adapter).getFilter().filter(null);

                // Goes through the adapter field, which is the same object as the local adapter in
                // this branch.
                if (!TextUtils.isEmpty(views.searchView.getText())) {
                    this.adapter.getFilter().filter(views.searchView.getText());
                }
            }
            else if (adapter instanceof OrderListAdapter3) {
                ((OrderListAdapter3)adapter).sort = SettingsManager.getInstance().getSettings().getOrderListSort();
                ((OrderListAdapter3)adapter).filter = SettingsManager.getInstance().getSettings().getOrderListFilter();
                ((OrderListAdapter3)adapter).populate(views.listView);
                ((OrderListAdapter3)adapter).notifyDataSetChanged();
            }
        }

        setTitle(R.string.orders);

        getSupportActionBar().setSubtitle(location == null ? null : location.getName());

        invalidateOptionsMenu();

        // An empty result hides the list view. For the plain list, the data-set observer's
        // refresh(false) runs this check again when the adapter reports a change.
        if (views.listView.getAdapter().getCount() != 0) {
            views.listView.setVisibility(View.VISIBLE);
        } else {
            views.listView.setVisibility(ListView.GONE);
        }

        views.filterSortBar.filterText.setText(R.string.filter);

        views.filterSortBar.sortText.setText(AppContext.context.getString(SettingsManager.getInstance().getSettings().getOrderListSort().getTitleResId()));

    }

    /**
     * While the search field holds text, menu rebuild requests are dropped, so the calls in the
     * progress methods, showError and refresh change nothing until the search is cleared.
     */
    @Override
    public void invalidateOptionsMenu() {
        String query = views.searchView.getText().toString();
        if (query.equals("")) {
            super.invalidateOptionsMenu();
        }
    }

    /**
     * Opens the status dialog for the order.
     */
    @Override
    public void onOrderShared(Order order) {

        OrderActions.showStatusDialog(this, order);

    }

    /**
     * Opens the extended status dialog; RefreshCallable reloads the list when it completes.
     */
    @Override
    public void onOrderTransferred(Order order) {

        OrderActions.showExtendedStatusDialog(this, order,new RefreshCallable(OrderListActivity.this));

    }

    /**
     * Transfer flow, also used by the context menu's transfer item. The picker preselects the
     * order's table and never auto-selects, and TableSelectionHandler saves the chosen table. An
     * order that cannot be transferred only shows an error.
     */
    @Override
    public void onOrderPrinted(final Order order) {
        if (OrderManager.canTransfer(order)) {
            showLocationPicker(this, order.getTable(), new TableSelectionHandler(this, order), false);
        } else {
            AppDialogs.handleError(this, new Exception(getString(R.string.order_can_not_be_transferred)));
        }
    }

    /**
     * Every result reloads the list except a successful sign-in, which starts a sync with errors
     * shown at once. That sync's broadcasts end with a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean handled = false;
        // 10009: account sign-in request
        if (requestCode == 10009) {
            if (resultCode == RESULT_OK) {
                requestSync(false);
                handled = true;
            } else {
                hideSyncProgress();
            }
        }
        if (!handled) {
            refresh(true);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        try {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Grouped lists hold OrderListRow wrappers and the plain list holds Order objects; any
            // other row, such as a header, gives null.
            final Order order = views.listView.getItemAtPosition(info.position) instanceof OrderListRow ? ((OrderListRow)views.listView.getItemAtPosition(info.position)).order : (views.listView.getItemAtPosition(info.position) instanceof Order ? (Order) views.listView.getItemAtPosition(info.position) : null);

            // Items on non-order rows fall through to the superclass.
            if (order == null) {
                return super.onContextItemSelected(item);
            }

            int itemId = item.getItemId();

            if (itemId == R.id.order_details) {
                OrderDetailsDialogFragment.show(this, AppDialogs.getAppTheme(), order);
                return true;
            } else if (itemId == R.id.order_print) {
                OrderActions.printOrder(this, order);
                return true;
            } else if (itemId == R.id.order_share) {
                OrderActions.shareOrder(this, order);
                return true;
            } else if (itemId == R.id.order_status) {
                OrderActions.showStatusDialog(this, order);
                return true;
            } else if (itemId == R.id.order_extended_status) {
                OrderActions.showExtendedStatusDialog(this, order, new RefreshCallable(this));
                return true;
            } else if (itemId == R.id.order_edit) {
                startActivity(OrderActivity.createIntent(this, order));
                return true;
            } else if (itemId == R.id.order_open) {
                // The status changes all pass null as the third argument and differ only in the
                // target status.
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.OPEN);
                return true;
            } else if (itemId == R.id.order_transfer) {
                onOrderPrinted(order);
                return true;
            } else if (itemId == R.id.order_lock) {
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.LOCKED);
                return true;
            } else if (itemId == R.id.order_close) {
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.CLOSED);
                return true;
            } else if (itemId == R.id.order_verify) {
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.VERIFIED);
                return true;
            } else if (itemId == R.id.order_pay) {
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.PAID);
                return true;
            } else if (itemId == R.id.order_cancel) {
                OrderActions.changeOrderStatus(this, order, null, Order.OrderStatus.CANCELED);
                return true;
            } else if (itemId == R.id.order_delete) {

                final Order deleteOrder = order;

                // After the user confirms, the order tree is persisted with a flag from
                // EntityRepository.isSyncedOrNull, and the list is reloaded from the database.
                OrderActions.confirmDeleteOrder(this, order, new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {

                        OrderManager.persistOrderTree(deleteOrder, EntityRepository.isSyncedOrNull(deleteOrder));
                        refresh(true);

                        return null;

                    }

                });

                return true;
            } else if (itemId == R.id.menu_option_cancel) {
                // Consumes the menu's cancel item without doing anything.
                return true;
            }
        } catch (Exception ex) {
            // A failing action is logged, and the item then goes to the superclass instead of
            // crashing.
            Logger.error("OrderListActivity", ex);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Matches the pause in onCreateContextMenu, and restores deferred errors in case a sync was
     * requested while the menu was open.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        deferErrors = true;
        SyncManager.getInstance().resume();
        super.onContextMenuClosed(menu);
    }

    /**
     * The theme must be set before super.onCreate. The views must be looked up before the
     * location, search field and applyViewType use them. The receiver is built here but only
     * registered in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_with_toolbar);

        views = new OrderListViews();

        views.filterSortBar = new SlimToolBar();
        views.filterSortBar.slimToolBarLayout = (LinearLayout) findViewById(R.id.slim_tool_bar_layout);
        views.filterSortBar.filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        views.filterSortBar.filterText = (TextView) findViewById(R.id.filter_text);
        views.filterSortBar.sortLayout = (LinearLayout)findViewById(R.id.sort_layout);
        views.filterSortBar.sortText = (TextView)findViewById(R.id.sort_text);

        views.listView = (ListView) findViewById(R.id.list_view);

        views.loadingView = (View) findViewById(R.id.loading_layout);

        findViewById(R.id.txt_left_place);

        findViewById(R.id.txt_right_place);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        syncing = false;

        hideProgress();

        // Saved state is checked first, then the intent extra that createTableIntent writes.
        location = savedInstanceState == null ? null : (Table) savedInstanceState.getParcelable(Table.class.getName());
        if (location == null) {
            Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
            location = extras != null ? (Table) extras.get(Table.class.getName()) : null;
        }

        if (location != null) {
            // The table is replaced by what EntityRepository.refresh returns for it.
            location = EntityRepository.refresh(location);
        }

        // Inflated on its own; onCreateOptionsMenu later installs it as the search item's action
        // view.
        views.searchView = (EditText) LayoutInflater.from(this).inflate(R.layout.search, null);
        views.searchView.addTextChangedListener(searchWatcher);

        // The bar stays hidden, though refresh still sets its texts.
        views.filterSortBar.slimToolBarLayout.setVisibility(View.GONE);

        applyViewType(SettingsManager.getInstance().getSettings().getOrderListViewType());

        registerForContextMenu(views.listView);

        // State codes arrive as an Integer extra. Four codes show progress, the same set onResume
        // checks. Three carry an Exception. Two and one code need sign-in or a business: when
        // deferred they become stored errors, otherwise they open sign-in or the synchronization
        // screen. One code clears the error state and reloads. One only hides progress.
        syncReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Sync state codes broadcast by the synchronizer
                switch ((Integer) intent.getSerializableExtra(LicenseEvent.class.getName())) {

                    case 14:
                    case 15:
                    case 20:
                    case 26:
                        showSyncProgress(R.string.synchronizing);
                        break;

                    case 17:
                    case 22:
                    case 28:
                        showError(OrderListActivity.this, (Exception) intent.getSerializableExtra(Exception.class.getName()));
                        break;

                    case 18:
                    case 19:
                        if (deferErrors) {
                            showError(OrderListActivity.this, new Exception(getString(R.string.authenticated_account_is_required)));
                        } else {
                            AccountDialogs.openAccountSignIn(OrderListActivity.this, 10009);
                        }
                        break;

                    case 21:
                        hideSyncProgress();
                        pendingError = null;
                        deferErrors = true;
                        refresh(true);
                        break;

                    case 23:
                        hideSyncProgress();
                        break;

                    case 25:
                        if (deferErrors) {
                            showError(OrderListActivity.this, new Exception(getString(R.string.business_selected_is_required)));
                        } else {
                            startActivity(new Intent(OrderListActivity.this, SynchronizationActivity.class));
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Hidden until showSyncProgress runs while online.
        views.loadingView.setVisibility(View.GONE);

        if (NetworkState.isOnline()) {
            // Posted, so the sync starts after onCreate returns, with errors deferred so that a
            // failure only shows the error action.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    requestSync(true);
                }
            });
        }

        AppBootstrap.initialize();
        AppBootstrap.attach(this);

    }

    /**
     * Sync is paused while a menu is open; onContextMenuClosed resumes it. Header rows handle the
     * long press themselves and get no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        SyncManager.getInstance().pause();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        Order order;

        if (views.listView.getItemAtPosition(info.position) instanceof OrderListRow) {
            order = ((OrderListRow)views.listView.getItemAtPosition(info.position)).order;
        } else if (views.listView.getItemAtPosition(info.position) instanceof Order) {
            order = (Order) views.listView.getItemAtPosition(info.position);
        } else if (views.listView.getItemAtPosition(info.position) instanceof OrderStatusHeader) {
            ((OrderStatusHeader)views.listView.getItemAtPosition(info.position)).handleLongPress(info.targetView);
            // No menu appears for these rows, so onContextMenuClosed will not run to resume.
            SyncManager.getInstance().resume();
            order = null;
        } else {
            order = null;
        }

        if (order != null) {

            // The header shows the order's receipt text, as built by OrderViewModel.
            String title = getString(R.string.order) + " " + new OrderViewModel(order).getReceiptText(false);

            menu.setHeaderTitle(title);

            menu.add(0, R.id.order_details, 0, R.string.properties).setEnabled(true);

            menu.add(0, R.id.order_edit, 0, R.string.order_items).setEnabled(true);
            menu.add(0, R.id.order_print, 0, R.string.print).setEnabled(true);

            menu.add(0, R.id.order_share, 0, R.string.share).setEnabled(true);

            menu.add(0, R.id.order_status, 0, R.string.status).setEnabled(true);
            menu.add(0, R.id.order_extended_status, 0, R.string.extended_status).setEnabled(true);

            MenuItem mi = menu.add(0, R.id.order_transfer, 0, R.string.transfer);
            mi.setEnabled(OrderManager.canTransfer(order));
            // Shown when allowed, or shown disabled when hidesUnavailableActions() is false. For
            // example, when canTransfer is false and that call is true, the item is hidden.
            mi.setVisible(mi.isEnabled() || !AmountFormatter.hidesUnavailableActions());

            mi = menu.add(0, R.id.order_delete, 0, R.string.delete);
            mi.setEnabled(OrderManager.canDelete(order));
            mi.setVisible(mi.isEnabled() || !AmountFormatter.hidesUnavailableActions());
        }
    }

    /**
     * The search item hosts the shared search field. Collapsing it clears the text, which sends
     * the watcher down its empty-query path, and hides the keyboard; expanding it focuses the
     * field and forces the keyboard up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(0, R.id.action_bar_integrated_search, 0, R.string.search).setIcon(DrawableUtils.getThemeDrawable(OrderListActivity.this, R.attr.mdIcActionSearch));
        searchItem.setActionView(views.searchView);

        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        views.searchView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        MenuItem mi = menu.findItem(R.id.action_bar_integrated_search);

        mi.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the text fires searchWatcher, which restores the saved view type and
                // reloads whenever a query had been active.
                views.searchView.setText("");
                views.searchView.clearFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(views.searchView.getWindowToken(), 0);
                }

                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                views.searchView.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return true;  // Return true to expand action view
            }
        });

        menu.add(0, R.id.action_bar_sort, 0, R.string.sort).setIcon(ColorUtils.getTintedDrawable(OrderListActivity.this, R.drawable.ic_action_sort_list_black, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.action_bar_filter, 0, R.string.filter).setIcon(ColorUtils.getTintedDrawable(OrderListActivity.this, R.drawable.ic_action_filter_list_black, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.action_bar_sync, 0, R.string.synchronize).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Always added; onPrepareOptionsMenu decides whether it is visible.
        menu.add(0, R.id.action_bar_sync_error, 0, getString(R.string.error)).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionError)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.action_bar_add, 0, R.string.cmd_order_add).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.action_bar_view_type, 0, R.string.view).setIcon(ColorUtils.getTintedDrawable(OrderListActivity.this, R.drawable.ic_action_view_type_black, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    /**
     * Returns true for every item, including ids this method does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        }
        else if (itemId == R.id.action_bar_search) {
            onSearchRequested();
        }
        else if (itemId == R.id.action_bar_sync) {
            requestSync(false);
        }
        else if (itemId == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        }
        else if (itemId == R.id.action_bar_sync_error) {
            // Shows the stored error once; clearing it and rebuilding the menu hides the error
            // action again.
            ErrorHandler.showError(this, pendingError);
            pendingError = null;
            invalidateOptionsMenu();
        }
        else if (itemId == R.id.action_bar_add) {
            // Auto-selects when only the unassigned entry exists, so a new order opens straight
            // away with no dialog.
            showLocationPicker(OrderListActivity.this, null, new Callbacks.ResultCallback() {

                @Override
                public void onResult(Object result) {
                    Table location = (Table) result;
                    startActivity(OrderActivity.createIntentWithTable(OrderListActivity.this, null, location));
                }
            }, true);
        }
        else if (itemId == R.id.action_bar_view_type) {

            // Titles in enum order; the saved type is preselected by its ordinal, and
            // ViewTypeClickListener handles the choice.
            List<String> viewTypeNames = new ArrayList<String>();

            for (SettingsDTO.OrderListViewType viewType : SettingsDTO.OrderListViewType.values()) {
                viewTypeNames.add(AppContext.context.getString(viewType.getTitleResId()));
            }

            CharSequence[] sequence = viewTypeNames.toArray(new CharSequence[0]);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.choose_view_type);
            builder.setSingleChoiceItems(sequence, SettingsManager.getInstance().getSettings().getOrderListViewType().ordinal(), new ViewTypeClickListener(this));

            android.app.AlertDialog alert = builder.create();
            alert.show();

        }
        else if (itemId == R.id.action_bar_sort) {
            showSortDialog(this, SettingsManager.getInstance().getSettings().getOrderListSort(), new SortSelectionListener() {
                @Override
                public void onSortSelected(SettingsDTO.OrderListSort sort) {
                    // Saved before refresh(true), which reads the sort back from the settings.
                    SettingsManager.getInstance().getSettings().setOrderListSort(sort);
                    SettingsManager.getInstance().save();
                    refresh(true);
                }
            });
        }
        else if (itemId == R.id.action_bar_filter) {
            // Passes the settings' own filter object and always enables the extended section; the
            // callback reloads after the dialog has saved.
            showFilterDialog(this, SettingsManager.getInstance().getSettings().getOrderListFilter(), true, new Callable() {
                @Override
                public Object call() throws Exception {
                    refresh(true);
                    return null;
                }
            });
        }

        else if (itemId == R.id.action_bar_monitor) {
            // Opens the monitor screen only when LicenseManager reports the feature licensed;
            // otherwise it shows the license dialog.
            if (LicenseManager.isFeatureLicensed(52)) {
                startActivity(new Intent(this, OrderListMonitorFragmentActivity.class));
            } else {
                AppDialogs.showLicenseDialog(this, getString(R.string.no_license_to_realize_this_action), getString(R.string.warning),null);
            }
        }

        else if (itemId == R.id.action_bar_order_list_guest) {
            startActivity(OrderListGuestFragmentActivity.createIntent(this));
        }
        return true;
    }

    @Override
    public void onPause() {
        // A failed unregister is logged so the rest of the pause still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (Exception ex) {
            Logger.error("OrderListActivity", ex);
        }
        hideSyncProgress();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(views.searchView.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * Three sync states: during a sync, the sync action is disabled and the error action hidden.
     * When idle with a deferred error, both are available. Otherwise, only sync is shown. The add
     * action follows the ADD_ORDER privilege, with an icon drawn to match its state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (syncing) {
            menu.findItem(R.id.action_bar_sync).setEnabled(false);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        } else if (deferErrors && pendingError != null) {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(true);
        } else {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        }

        MenuItem mi = menu.findItem(R.id.action_bar_add);

        boolean enabled = PermissionsState.hasPrivilege(UserPrivileges.Privilege.ADD_ORDER);

        mi.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew, enabled));

        mi.setEnabled(enabled);

        mi.setVisible(enabled || !AmountFormatter.hidesUnavailableActions());

        return true;

    }

    @Override
    public void onRestart() {
        // Waits 2000 ms and syncs only if the window has focus by then, with errors deferred.
        if (SettingsManager.getInstance().getSettings().isSyncEnabled()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hasWindowFocus()) {
                        requestSync(true);
                    }
                }
            }, 2000);
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Reloads before registering, so changes made on other screens show on return.
        refresh(true);

        OrderListActivity.deferErrors = true;
        SyncManager.getInstance().resume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                syncReceiver,
                filter);

        // Broadcasts sent while paused were not received, so the synchronizer's last intent is
        // checked, and progress is shown when it holds one of the in-progress codes.
        Intent intent = EntitySynchronizer.getInstance().getIntent();

        if (intent != null) {
            int state = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
            if (state == 14 || state == 15 || state == 20 || state == 26) {
                showSyncProgress(R.string.synchronizing);
            }
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted so the checks run after resume completes; the callback finishes the
                // activity.
                ActivityNavigator.runWithChecks(OrderListActivity.this, null, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        finish();
                        return null;
                    }
                });
            }
        });

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    public BroadcastReceiver syncReceiver;

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // Starts the platform search with a search mode in the app data, and clears
        // BaseSearchableActivity's pending entity first.
        appData.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, appData, false);
        return true;
    }

    /**
     * Moves an order to the table picked in the location picker: the table is saved and the list
     * reloaded, both through a SyncTask.
     */
    public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
        public final OrderListActivity outer;
        public final Order order;

        /**
         * outer is the activity whose list is reloaded; order is the order being moved.
         */
        public TableSelectionHandler(OrderListActivity outer, Order order) {
            this.outer = outer;
            this.order = order;
        }

        @Override
        public void onResult(Table table) {
            // Runs the two tasks under the saving and saved messages; each task gets this handler,
            // which gives it the activity and the order.
            new AppDialogs.SyncTask(outer, R.string.saving, R.string.saved, order,
                    new OrderListTableSaveTask(this, table),
                    new OrderListRefreshTask(this)).execute();
        }
    }
}
