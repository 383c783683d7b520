/*
 * Shows a list of order items, either for one order restored from saved state or intent extras or
 * for all orders when none is given, and lets the user search, sort, filter and change each item's
 * status from a context menu. The static fields deferErrors, pendingError and progressDialog are
 * shared by every instance and decide how sync errors reach the user. While deferErrors is true,
 * an error is kept in pendingError and shown as a toolbar error action; otherwise it is shown at
 * once. Sync events arrive through a local broadcast receiver that is registered in onResume and
 * unregistered in onPause, and a completed sync triggers refresh(true) to reload the list. Status
 * changes, deletions and detail edits each run through AppDialogs.SyncTask as a work callable
 * followed by a menu and list refresh.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.AmountFormatter;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ColorBlender;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DrawableUtils;
import unnamed.DrawerItem;
import unnamed.EntityRepository;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.ModifierAdapter;
import unnamed.ListRefreshObserver;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OrderItemListItemClickListener;
import unnamed.OrderItemSortClickListener;
import unnamed.OrderItemAdapter;
import unnamed.OrderItemUtils;
import unnamed.OrderManager;
import unnamed.OrderViewModel;
import unnamed.OrderActivityCallbacks;
import unnamed.SettingsManager;
import unnamed.SyncManager;
import unnamed.SlimToolBar;

/**
 * Activity that also serves as the OrderActivityCallbacks target, so callers holding that
 * interface can call refresh and releaseResources on it.
 */
public class OrderItemListActivity extends BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks {

    /**
     * Backing list handed to the adapter in onCreate; refresh(true) clears and refills this same
     * instance, so the adapter keeps working on it and is never replaced.
     */
    public List<OrderItem> orderItems;

    /**
     * The same object that views.list uses as its adapter; filter2 applies the search text on top
     * of the stored status filter.
     */
    public OrderItemAdapter adapter;

    /**
     * True between showSyncProgress and hideSyncProgress; onPrepareOptionsMenu disables the sync
     * action and hides the error action while it is set.
     */
    public boolean loading;

    public Order order;

    /**
     * Static, so its value carries across instances. When true, sync errors are stored in
     * pendingError instead of shown; requestSync sets it from its argument, and onResume,
     * onContextMenuClosed, the sync-finished event and an immediately shown error all set it back
     * to true.
     */
    public static boolean deferErrors = true;

    /**
     * Last deferred sync error. While it is non-null and deferErrors is true, the error action is
     * visible; tapping that action shows the error and clears this field.
     */
    public static Exception pendingError;

    /**
     * Filled in onCreate; every method that touches views relies on onCreate having run first.
     */
    public ActivityViews views = null;

    /**
     * Static modal progress dialog, created only for syncs the user asked for. A new one replaces
     * the old after dismissing it, and releaseResources clears the reference.
     */
    public static Dialog progressDialog;

    /**
     * Created in onCreate, registered for LicenseAction.ACTION in onResume and unregistered in
     * onPause, so sync events reach it only while the activity is resumed.
     */
    public BroadcastReceiver syncReceiver;

    /**
     * Enters the loading state: sets the flag, shows the base progress indicator and rebuilds the
     * menu so the sync action is disabled. The modal dialog appears only for a non-deferred sync
     * while the app is in the foreground, and the inline loading strip only when the device is
     * online.
     */
    public void showSyncProgress(int messageId) {

        loading = true;
        showProgress();
        invalidateOptionsMenu();

        if(!deferErrors && ((AppInfo) AppContext.appInfo).isInForeground()) {

            // Dismisses any earlier dialog before the static reference is overwritten; otherwise
            // that dialog would stay on screen with nothing left to close it.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = AppDialogs.createProgressDialog(
                    OrderItemListActivity.this,
                    this.getString(messageId),
                    true
            );

            progressDialog.show();
        }

        if(NetworkState.isOnline()) {
            views.loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showSyncProgress. It also works when nothing is showing, because a null dialog is
     * skipped and hiding the loading strip twice has no further effect.
     */
    public void hideSyncProgress() {

        loading = false;
        hideProgress();
        invalidateOptionsMenu();

        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        views.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Static entry point for sync failures. It ends the loading state, then either keeps the error
     * for the toolbar error action (deferred mode) or shows it immediately. After showing it, it
     * clears pendingError and restores deferred mode, so later background syncs fail quietly
     * again.
     */
    public static void handleSyncError(final OrderItemListActivity activity, Exception error) {

        activity.hideSyncProgress();

        if(deferErrors) {
            pendingError = error;
        }
        else {
            ErrorHandler.showError(activity, error);
            pendingError = null;
            deferErrors = true;
        }

        // Rebuilds the menu again now that pendingError is set or cleared, so the error action's
        // visibility matches it.
        activity.invalidateOptionsMenu();
    }

    /**
     * The parameter shadows the static field. It is copied before the sync starts so that error
     * events from this sync are handled in the chosen mode: false from the sync action and after
     * sign-in, true from the automatic syncs started in onCreate and onRestart.
     */
    public final void requestSync(boolean deferErrors) {

        OrderItemListActivity.deferErrors = deferErrors;

        EntitySynchronizer
                .getInstance()
                .startSync(
                        true,
                        true,
                        false
                );
    }

    /**
     * Closes the static progress dialog and drops the reference so it does not outlive this
     * activity, applies the default dialog style, then asks the runtime for a garbage collection.
     */
    @Override
    public void releaseResources() {

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AppDialogs.applyDefaultStyleToActivity(this);
        System.gc();
    }

    /**
     * With resetList true, reloads orderItems through OrderItemUtils.findItemsForOrder (null lists
     * items of all orders), resets the adapter's comparator and status filter from the stored
     * settings, and reapplies any search text. Both modes then update the title, the subtitle, the
     * list's visibility and the sort and filter labels.
     */
    @Override
    public void refresh(final boolean resetList) {

        ListAdapter listAdapter = views.list.getAdapter();

        if (resetList) {

            orderItems.clear();

            if(order == null) {
                orderItems.addAll(OrderItemUtils.findItemsForOrder(null, null));
            }
            else {
                orderItems.addAll(OrderItemUtils.findItemsForOrder(order, null));
            }

            ((OrderItemAdapter) listAdapter).comparator = new OrderItemUtils.OrderItemComparator(SettingsManager.getInstance().getSettings().getOrderItemListSort());
            ((OrderItemAdapter) listAdapter).getFilter().filter(ColorBlender.serialize(SettingsManager.getInstance().getSettings().getOrderItemListFilter()));

            // needs to be re-filtered
            if(!TextUtils.isEmpty(views.searchInput.getText())) {
                adapter.filter2(views.searchInput.getText());
            }
        }

        setTitle(R.string.order_item_list);

        // The subtitle is cleared when no order is set; otherwise it is the order label followed
        // by the order's receipt text.
        getSupportActionBar().setSubtitle(order == null ? null : getString(R.string.order) + " " + new OrderViewModel(order).getReceiptText(false));

        // Visibility follows the adapter's count rather than orderItems.size(), so the list is
        // hidden when nothing is left to show.
        if(((OrderItemAdapter)views.list.getAdapter()).getCount() == 0) {
            views.list.setVisibility(View.GONE);
        }
        else {
            views.list.setVisibility(View.VISIBLE);
        }

        // The filter label is always the fixed word, while the sort label shows the title of the
        // stored sort.
        views.toolBar.filterText.setText(R.string.filter);
        views.toolBar.sortText.setText(SettingsManager.getInstance().getSettings().getOrderItemListSort().getTitle());
    }

    /**
     * Rebuilds the menu only while the search box is empty, which leaves the expanded search field
     * and its text in place during a query. Menu state changes requested meanwhile are not applied
     * until a later call finds the box empty.
     */
    @Override
    public void invalidateOptionsMenu() {

        if(views.searchInput.getText().toString().equals("")) {
            super.invalidateOptionsMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the sign-in request gets special handling; every other result falls through to a
        // full refresh.
        super.onActivityResult(requestCode, resultCode, data);

        boolean suspended = false;

        // account sign-in request
        if(requestCode == 10009) {

            // A successful sign-in starts a sync whose errors are shown directly, and the refresh
            // is skipped because the sync-finished event reloads the list itself. A failed sign-in
            // only ends the loading state, and the refresh still runs.
            if(resultCode == Activity.RESULT_OK) {
                requestSync(false);
                suspended = true;
            }
            else {
                hideSyncProgress();
            }
        }

        if(!suspended) {
            refresh(true);
        }
    }

    /**
     * Maps a context-menu choice back to the long-pressed row by its adapter position. Edit
     * selects the item and opens OrderActivity for its order, details opens the modifier dialog,
     * each status entry goes to changeItemStatus, and the cancel entry is consumed without action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        OrderItem orderItem = null;

        // An exception from the lookup is logged and leaves orderItem null, so the choice falls
        // through to the superclass.
        try {
            orderItem = (OrderItem) views.list.getItemAtPosition(menuInfo.position);
        } catch (Exception ex) {
            Logger.error("OrderItemListActivity", ex);
        }

        if (orderItem != null) {

            int id = item.getItemId();

            if (id == R.id.order_edit) {
                OrderItemUtils.selectItem(orderItem);
                startActivity(OrderActivity.createIntent(this, orderItem.getOrder()));
                return true;
            }
            else if (id == R.id.order_item_details) {
                showItemDetails(this, orderItem, new ItemActionCallback());
                return true;
            }
            else if (id == R.id.order_item_open) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.OPEN);
                return true;
            }
            else if (id == R.id.order_item_request) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED);
                return true;
            }
            else if (id == R.id.order_item_preparation_begin) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.PROCESSING);
                return true;
            }
            else if (id == R.id.order_item_preparation_end) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.READY);
                return true;
            }
            else if (id == R.id.order_item_send) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.SENDING);
                return true;
            }
            else if (id == R.id.order_item_deliver) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.DELIVERED);
                return true;
            }
            else if (id == R.id.order_item_cancel) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.CANCELED);
                return true;
            }
            else if (id == R.id.order_item_remove) {
                removeItem(orderItem);
                return true;
            }
            else if (id == R.id.menu_option_cancel) {
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Counterpart of onCreateContextMenu: resumes the SyncManager paused there, whichever way the
     * menu closed, and returns error handling to deferred mode.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {

        deferErrors = true;

        SyncManager.getInstance().resume();

        super.onContextMenuClosed(menu);
    }

    /**
     * Builds the view holder, resolves the order, wires the adapter, search box and context menu,
     * creates the sync receiver, and posts an initial deferred sync when online. The receiver is
     * only created here and registered later in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the layout is
        // inflated with the default theme.
        setTheme(AppDialogs.getAppTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_item_list);

        views = new ActivityViews();
        views.toolBar = new SlimToolBar();

        views.toolBar.slimToolBarLayout = (LinearLayout)findViewById(R.id.slim_tool_bar_layout);
        views.toolBar.filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
        views.toolBar.filterText = (TextView)findViewById(R.id.filter_text);
        views.toolBar.sortLayout = (LinearLayout)findViewById(R.id.sort_layout);
        views.toolBar.sortText = (TextView)findViewById(R.id.sort_text);

        views.list = (ListView) findViewById(R.id.list_view);

        views.loadingLayout = (View)findViewById(R.id.loading_layout);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loading = false;
        hideProgress();

        // Saved state is checked first and intent extras second, both keyed by the Order class
        // name; when neither has an order, the list covers items of all orders.
        order = (savedInstanceState == null) ? null : savedInstanceState.<Order>getParcelable(Order.class.getName());

        if(order == null) {
            Bundle extras = (getIntent() != null) ? getIntent().getExtras() : null;
            order = (extras != null) ? (Order)extras.get(Order.class.getName()) : null;
        }

        if(order != null) {
            // Replaces the parceled copy with the object returned by EntityRepository.refresh, so
            // later reads such as the receipt subtitle use that object.
            order = EntityRepository.refresh(order);
        }

        // Inflated without a parent because it becomes the action view of the search menu item in
        // onCreateOptionsMenu; its watcher drives filtering as the user types.
        views.searchInput = (EditText) LayoutInflater.from(this).inflate(R.layout.search, null);
        views.searchInput.addTextChangedListener(searchWatcher);

        // The slim toolbar starts hidden, but refresh still keeps its filter and sort labels up to
        // date.
        views.toolBar.slimToolBarLayout.setVisibility(View.GONE);

        orderItems = new ArrayList<>();
        // The adapter gets the same orderItems list, the serialized stored filter, a comparator
        // for the stored sort, and an ItemActionCallback for edits started from its rows.
        adapter = new OrderItemAdapter(this, orderItems, ColorBlender.serialize(SettingsManager.getInstance().getSettings().getOrderItemListFilter()), new OrderItemUtils.OrderItemComparator(SettingsManager.getInstance().getSettings().getOrderItemListSort()), new ItemActionCallback());
        adapter.registerDataSetObserver(new ListRefreshObserver(this));

        views.list.setAdapter(adapter);
        views.list.setOnItemClickListener(new OrderItemListItemClickListener(this));

        // Lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(views.list);

        syncReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Each broadcast carries a LicenseEvent value as a Serializable extra that is
                // unboxed to int, so the extra must be present; a null value would throw when
                // unboxed.
                switch ((int)intent.getSerializableExtra(LicenseEvent.class.getName())) {

                    // In deferred mode this becomes a stored account-required error. Otherwise
                    // account sign-in opens with request code 10009, whose result onActivityResult
                    // turns into a non-deferred sync.
                    case 18:
                    case 19:
                        if(deferErrors) {
                            handleSyncError(
                                    OrderItemListActivity.this,
                                    new Exception(OrderItemListActivity.this.getString(R.string.authenticated_account_is_required))
                            );
                        }
                        else {
                            AccountDialogs.openAccountSignIn(
                                    OrderItemListActivity.this,
                                    10009
                            );
                        }
                        break;

                    // In deferred mode this becomes a stored business-selection error. Otherwise
                    // SynchronizationActivity opens so the user can act on it.
                    case 25:
                        if(deferErrors) {
                            handleSyncError(
                                    OrderItemListActivity.this,
                                    new Exception(OrderItemListActivity.this.getString(R.string.business_selected_is_required))
                            );
                        }
                        else {
                            OrderItemListActivity.this.startActivity(
                                    new Intent(
                                            OrderItemListActivity.this,
                                            SynchronizationActivity.class
                                    )
                            );
                        }
                        break;

                    // These values put the activity into the loading state. onResume checks the
                    // same set against the synchronizer's current intent.
                    case 14:
                    case 15:
                    case 20:
                    case 26:
                        showSyncProgress(R.string.synchronizing);
                        break;

                    // Ends the loading state only; pendingError, the error mode and the list are
                    // left as they are.
                    case 23:
                        hideSyncProgress();
                        break;

                    // The only event that reloads the list: it clears any stored error, restores
                    // deferred mode and calls refresh(true).
                    case 21:
                        hideSyncProgress();
                        pendingError = null;
                        deferErrors = true;
                        OrderItemListActivity.this.refresh(true);
                        break;

                    // These events carry an Exception extra that is passed straight to
                    // handleSyncError; when the extra is absent, null is passed.
                    case 17:
                    case 22:
                    case 28:
                        handleSyncError(
                                OrderItemListActivity.this,
                                (Exception)intent.getSerializableExtra(Exception.class.getName())
                        );
                        break;
                }
            }
        };

        // The loading strip starts hidden. The initial sync is posted to this thread's Handler, so
        // it runs after onCreate returns, with its errors deferred.
        views.loadingLayout.setVisibility(View.GONE);
        if(NetworkState.isOnline()) {
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            requestSync(true);
                        }
                    }
            );
        }

        AppBootstrap.initialize();
        AppBootstrap.attach(this);
    }

    /**
     * Pauses the SyncManager until onContextMenuClosed resumes it. Each status entry is enabled
     * only when OrderActivity.canChangeStatus allows that target status. When
     * AmountFormatter.hidesUnavailableActions() is true, disabled entries are hidden instead of
     * greyed out.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        SyncManager.getInstance().pause();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        OrderItem orderItem = (OrderItem)views.list.getItemAtPosition(info.position);

        if (orderItem != null) {

            // The menu is built only for a non-null item; its header relies on the item having a
            // product.
            menu.setHeaderTitle(orderItem.getProduct().getName());

            final MenuItem editItem = menu.add(Menu.NONE, R.id.order_edit, 0, R.string.cmd_order_edit);
            editItem.setEnabled(true);

            menu.add(Menu.NONE, R.id.order_item_details, 0, R.string.order_item_details);

            boolean useAction = false;

            final MenuItem openItem = menu.add(Menu.NONE, R.id.order_item_open, 0, R.string.cmd_order_item_open);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.OPEN, false);
            openItem.setEnabled(useAction);
            openItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem requestItem = menu.add(Menu.NONE, R.id.order_item_request, 0, R.string.cmd_order_item_request);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED, false);
            requestItem.setEnabled(useAction);
            requestItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem prepareItem = menu.add(Menu.NONE, R.id.order_item_preparation_begin, 0, R.string.cmd_order_item_begin_preparation);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.PROCESSING, false);
            prepareItem.setEnabled(useAction);
            prepareItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem readyItem = menu.add(Menu.NONE, R.id.order_item_preparation_end, 0, R.string.cmd_order_item_end_preparation);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.READY, false);
            readyItem.setEnabled(useAction);
            readyItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem sendItem = menu.add(Menu.NONE, R.id.order_item_send, 0, R.string.cmd_order_item_send);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.SENDING, false);
            sendItem.setEnabled(useAction);
            sendItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem deliverItem = menu.add(Menu.NONE, R.id.order_item_deliver, 0, R.string.cmd_order_item_deliver);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.DELIVERED, false);
            deliverItem.setEnabled(useAction);
            deliverItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem cancelItem = menu.add(Menu.NONE, R.id.order_item_cancel, 0, R.string.cmd_order_item_cancel);
            useAction = OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.CANCELED, false);
            cancelItem.setEnabled(useAction);
            cancelItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            final MenuItem deleteItem = menu.add(Menu.NONE, R.id.order_item_remove, 0, R.string.cmd_order_item_delete);
            // Deleting needs both OrderManager.canDelete and an OPEN order. For example, a
            // deletable order in another status gets a disabled entry that is shown only when
            // unavailable actions are not hidden.
            useAction = OrderManager.canDelete(orderItem.getOrder()) && (orderItem.getOrder().getStatus() == Order.OrderStatus.OPEN);
            deleteItem.setEnabled(useAction);
            deleteItem.setVisible(useAction || (!AmountFormatter.hidesUnavailableActions()));

            menu.add(Menu.NONE, R.id.menu_option_cancel, 0, R.string.cancel);
        }
    }

    /**
     * Adds search, sync, error, sort and filter actions. The sync and error actions are always
     * added; onPrepareOptionsMenu then enables or hides them according to the loading and error
     * state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem integratedSearchItem = menu.add(Menu.NONE, R.id.action_bar_integrated_search, 0, R.string.search);

        integratedSearchItem
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch))
                .setActionView(views.searchInput);

        // The search item collapses its action view, so onMenuItemActionCollapse and
        // onMenuItemActionExpand below run as it closes and opens.
        integratedSearchItem
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                );

        // Makes the search box fill the space the action bar gives the expanded item.
        views.searchInput.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        menu.findItem(R.id.action_bar_integrated_search).setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                        // Clearing the text goes through searchWatcher, which reloads the full
                        // list when the previous query was not empty; the keyboard is then hidden.
                        OrderItemListActivity.this.views.searchInput.setText("");
                        OrderItemListActivity.this.views.searchInput.clearFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager) OrderItemListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if(inputMethodManager != null) {

                            inputMethodManager.hideSoftInputFromWindow(
                                    OrderItemListActivity.this.views.searchInput.getWindowToken(),
                                    0
                            );
                        }

                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {

                        // Focuses the search box and forces the keyboard open, so the user can
                        // type right after expanding.
                        OrderItemListActivity.this.views.searchInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) OrderItemListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if(imm != null) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        return true;
                    }
                }
        );

        menu.add(Menu.NONE, R.id.action_bar_sync, Menu.NONE, R.string.synchronize)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, R.id.action_bar_sync_error, Menu.NONE, getString(R.string.error))
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionError))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem item = menu.add(Menu.NONE, R.id.action_bar_sort, Menu.NONE, R.string.sort);

        item.setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_sort_list_black, false));
        item.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );

        item = menu.add(Menu.NONE, R.id.action_bar_filter, Menu.NONE, R.string.filter);

        item.setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_filter_list_black, false));
        item.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );

        return true;
    }

    /**
     * Returns true for every item, including unrecognized ones, so no selection reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        }
        else if (id == R.id.action_bar_search) {
            onSearchRequested();
        }
        else if (id == R.id.action_bar_sync) {
            requestSync(false);
        }
        else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        }
        else if (id == R.id.action_bar_sync_error) {
            // Shows the stored error once, clears it, and rebuilds the menu so the error action
            // disappears.
            ErrorHandler.showError(this, pendingError);
            pendingError = null;
            invalidateOptionsMenu();
        }
        else if (id == R.id.action_bar_sort) {

            // Both arrays are two shorter than the enum because TAGS_ASC and TAGS_DESC are
            // skipped. items keeps each remaining value's ordinal in declaration order, and
            // current is the stored sort's index among those values. For example, with an enum A,
            // TAGS_ASC, TAGS_DESC, B and stored sort B, items becomes [0, 3] and current becomes
            // 1.
            int k = 0;
            int[] items = new int[SettingsDTO.OrderItemListSort.values().length - 2];
            CharSequence[] names = new CharSequence[items.length];
            int current = 0;

            for(SettingsDTO.OrderItemListSort value : SettingsDTO.OrderItemListSort.values()) {

                if((value == SettingsDTO.OrderItemListSort.TAGS_ASC) || (value == SettingsDTO.OrderItemListSort.TAGS_DESC)) {
                    continue;
                }

                items[k] = value.ordinal();
                names[k] = value.getTitle();

                // When the stored sort is one of the skipped tag values, no match is found,
                // current stays 0, and the first entry is preselected.
                if(value.ordinal() == SettingsManager.getInstance().getSettings().getOrderItemListSort().ordinal()) {
                    current = k;
                }

                ++k;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.sort);
            // The click listener receives the ordinal array, indexed the same way as names.
            builder.setSingleChoiceItems(names, current, new OrderItemSortClickListener(this, items));

            builder.create().show();
        }
        else if (id == R.id.action_bar_filter) {

             // Opens the filter dialog with the order-status section shown; after the user
             // confirms and the settings are saved, the list is rebuilt.
             showFilterDialog(
                     this,
                     SettingsManager.getInstance().getSettings().getOrderItemListFilter(),
                     true,
                     new Callable() {
                         @Override
                         public Object call() throws Exception {

                             refresh(true);
                             return null;
                         }
                     }
             );
        }

        return true;
    }

    /**
     * Unregisters the receiver so sync events stop arriving while paused; a failure is logged and
     * the pause continues. Hiding progress also dismisses any modal dialog left over from this
     * activity.
     */
    @Override
    public void onPause() {

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (Exception ex) {
            Logger.error("OrderItemListActivity", ex);
        }

        hideSyncProgress();

        super.onPause();
    }

    /**
     * Three states: while loading, sync is disabled and the error action hidden even if an error
     * is stored; in deferred mode with a stored error, sync is enabled and the error action shown;
     * otherwise sync is enabled and the error action hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(loading) {
            menu.findItem(R.id.action_bar_sync).setEnabled(false);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        } else if(deferErrors && (pendingError != null)) {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(true);
        } else {
            menu.findItem(R.id.action_bar_sync).setEnabled(true);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        }

        // needs to be re-filtered
        if(!TextUtils.isEmpty(views.searchInput.getText())) {
            adapter.filter2(views.searchInput.getText());
        }

        return true;
    }

    /**
     * When sync is enabled in settings, starts a deferred sync two seconds after the restart, but
     * only if the window has focus then. It is skipped, for example, while a dialog or another
     * activity holds focus.
     */
    @Override
    public void onRestart() {

        if(SettingsManager.getInstance().getSettings().isSyncEnabled()) {

            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(OrderItemListActivity.this.hasWindowFocus()) {
                                requestSync(true);
                            }
                        }
                    },
                    2000
            );
        }

        super.onRestart();
    }

    /**
     * Reloads the list first, returns to deferred mode and resumes the SyncManager, then registers
     * the receiver. Because the receiver was unregistered while paused, the synchronizer's current
     * intent is checked so a loading state it reports is shown now.
     */
    @Override
    public void onResume() {

        refresh(true);

        deferErrors = true;

        SyncManager.getInstance().resume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LicenseAction.ACTION);

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);

        Intent intent = EntitySynchronizer.getInstance().getIntent();

        if(intent != null) {
            // Like the receiver, this unboxes the LicenseEvent extra, so the intent must carry it;
            // other values leave the loading state unchanged.
            switch ((int)intent.getSerializableExtra(LicenseEvent.class.getName())) {
                case 14:
                case 15:
                case 20:
                case 26:
                    showSyncProgress(R.string.synchronizing);
                    break;
            }
        }

        // Rebuilds the menu so the sync and error actions reflect the loading and error state set
        // above.
        invalidateOptionsMenu();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the platform search with the TO_PICK_UP_ITEM_DIRECTLY mode key in the app data
     * bundle, after clearing any entity left over in BaseSearchableActivity.pendingEntity from an
     * earlier search.
     */
    @Override
    public boolean onSearchRequested() {

        final Bundle searchBundle = new Bundle();

        searchBundle.putString(
                CustomAction.customActionName,
                BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey()
        );

        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, searchBundle, false);

        return true;
    }

    /**
     * Static so OrderActivity can reuse it. When called from there, the item is refreshed first.
     * Lists the item's modifiers and text rows in a dialog. When the amount or details are
     * editable, OK validates the tags and note and then hands the edited values to
     * callback.onMarked.
     */
    public static void showItemDetails(final Context context, final OrderItem orderItem, final OrderItemUtils.Marker callback) {

        if(context instanceof  OrderActivity) {
            ((OrderActivity)context).refreshItem(orderItem);
        }

        final Context themedContext = AppDialogs.wrapWithDialogTheme(context);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

        alertDialogBuilder.setTitle(orderItem.getProduct().getName());

        LayoutInflater inflater = LayoutInflater.from(themedContext);
        View view = inflater.inflate(R.layout.list_dialog, null);

        alertDialogBuilder.setView(view);

        ListView list = (ListView)view.findViewById(R.id.list);

        final ModifierAdapter modifierAdapter = new ModifierAdapter(themedContext, AppDialogs.getAppTheme(), orderItem, true, true);
        list.setAdapter(modifierAdapter);

        list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ModifierAdapter from = (ModifierAdapter) parent.getAdapter();
                        DrawerItem drawerItem = (DrawerItem)from.getItem(position);

                        // 0: modifier row, 2 and 3: text input rows
                        switch(drawerItem.viewType) {
                            case 0: {

                                // Taps on modifier rows are ignored when the adapter was built
                                // with modifiers read-only.
                                if(!from.modifiersEditable) {
                                    break;
                                }

                                CheckBox staticCheckBox = (CheckBox) view.findViewById(R.id.chk_selected);
                                // Flips the row's checkbox, so tapping anywhere on the row toggles
                                // it.
                                staticCheckBox.setChecked(!staticCheckBox.isChecked());
                                break;
                            }

                            case 2:
                            case 3:
                                ((EditText) view.findViewById(R.id.text)).requestFocus();
                                break;
                        }
                    }
                }
        );

        // OK exists only for editable items; read-only items get just the cancel button.
        if(OrderItemUtils.isAmountEditable(orderItem) || OrderItemUtils.isDetailsEditable(orderItem)) {
            alertDialogBuilder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
        }

        alertDialogBuilder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Cleared after show so the text rows in the dialog can take focus and bring up the soft
        // keyboard.
        alertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );

        // Gives the adapter a way to close this dialog; it is assigned after the dialog is created
        // because it refers to alertDialog.
        modifierAdapter.licenseAction = new Callable() {
            @Override
            public Object call() throws Exception {

                alertDialog.dismiss();
                return null;
            }
        };

        if(OrderItemUtils.isAmountEditable(orderItem) || OrderItemUtils.isDetailsEditable(orderItem)) {

            // Replacing the positive button's listener after show skips the default behavior of
            // closing on every click, so the dialog stays open when validation fails.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Throwaway FormEditText fields exist only to run the item validators
                            // on the adapter's tags and note text; they are never shown.
                            FormEditText tags = new FormEditText(modifierAdapter.context, null);
                            FormEditText note = new FormEditText(modifierAdapter.context, null);

                            tags.addValidators(OrderItem.Validators.tagsValidators);
                            tags.setText((modifierAdapter.tagsHolder == null) ? null : modifierAdapter.tagsHolder.text);

                            note.addValidators(OrderItem.Validators.noteValidators);
                            note.setText((modifierAdapter.notesHolder == null) ? null : modifierAdapter.notesHolder.text);

                            // Uses & rather than &&, so the note is validated even when the tags
                            // fail.
                            boolean validated = (tags.testValidity() & note.testValidity());

                            if(validated) {

                                // The dialog closes before the callback runs; an exception from
                                // onMarked is only logged, and the dialog stays closed.
                                alertDialog.dismiss();
                                try {
                                    callback.onMarked(
                                            orderItem,
                                            modifierAdapter.getSelectedModifiers(),
                                            (modifierAdapter.tagsHolder == null) ? null : modifierAdapter.tagsHolder.text,
                                            (modifierAdapter.notesHolder == null) ? null : modifierAdapter.notesHolder.text
                                    );
                                }
                                catch(Exception ex) {
                                    Logger.error("OrderItemListActivity", ex);
                                }
                            }
                            else {
                                // On failed validation a toast appears and the dialog stays open
                                // for correction.
                                Toast.makeText(
                                        themedContext,
                                        themedContext.getString(R.string.validation_error_message),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Runs through SyncTask with saving and saved messages. The first callable changes the status
     * through OrderItemUtils.changeStatus and stores the item; the second rebuilds the menu and
     * reloads the list.
     */
    public final void changeItemStatus(final OrderItem item, final OrderItem.OrderItemStatus status) {

        new AppDialogs.SyncTask(
                this,
                R.string.saving,
                R.string.saved,
                item,
                new Callable() {

                    @Override
                    public Object call() throws Exception {

                        OrderItemUtils.changeStatus(
                                item,
                                status,
                                false
                        );

                        EntityRepository.saveEntityDefault(item);
                        return null;
                    }
                },
                new Callable() {

                    @Override
                    public Object call() throws Exception {

                        OrderItemListActivity.this.invalidateOptionsMenu();
                        OrderItemListActivity.this.refresh(true);
                        return null;
                    }
                }
        )
        .execute();
    }

    /**
     * Deletes the item in the SyncTask's first callable, flagged for the next sync when it was
     * synchronized, then rebuilds the menu and reloads the list.
     */
    public final void removeItem(final OrderItem item) {

        new AppDialogs.SyncTask(
                this,
                R.string.deleting,
                R.string.deleted,
                item,
                new Callable() {

                    @Override
                    public Object call() throws Exception {

                        EntityRepository.deleteEntity(item, EntityRepository.isSyncedOrNull(item));
                        return null;
                    }
                },
                new OrderItemListRefreshTask(new ItemActionCallback())
        )
        .execute();
    }

    /**
     * Static and reusable. It binds the order-status checkboxes (only when ordered is true) and
     * the item-status checkboxes to the given filter. Values are written back only on OK, then all
     * settings are saved and acted is called. Cancel leaves the filter as it was.
     */
    public static void showFilterDialog(final Context context, SettingsDTO.OrderItemListFilter filter, boolean ordered, final Callable<Integer> acted) {

        Context themedContext = AppDialogs.wrapWithDialogTheme(context);

        LayoutInflater inflater = LayoutInflater.from(themedContext);
        View view = inflater.inflate(R.layout.order_item_filter_selection, null);

        View forOrders = view.findViewById(R.id.lyt_order_statuses);
        final CheckBox allOrders = (CheckBox)view.findViewById(R.id.chk_all_order_statuses);
        final CheckBox openOrders = (CheckBox)view.findViewById(R.id.chk_open_orders);
        final CheckBox lockedOrders = (CheckBox)view.findViewById(R.id.chk_locked_orders);
        final CheckBox checkedOrders = (CheckBox)view.findViewById(R.id.chk_closed_orders);
        final CheckBox verifiedOrders = (CheckBox)view.findViewById(R.id.chk_verified_orders);
        final CheckBox paidOrders = (CheckBox)view.findViewById(R.id.chk_paid_orders);
        final CheckBox canceledOrders = (CheckBox)view.findViewById(R.id.chk_canceled_orders);

        view.findViewById(R.id.lyt_order_item_statuses);
        final CheckBox allOrderItems = (CheckBox)view.findViewById(R.id.chk_all_order_item_statuses);
        final CheckBox openOrderItems = (CheckBox)view.findViewById(R.id.chk_open_order_items);
        final CheckBox requestedOrderItems = (CheckBox)view.findViewById(R.id.chk_requested_order_items);
        final CheckBox preparingOrderItems = (CheckBox)view.findViewById(R.id.chk_preparing_order_items);
        final CheckBox preparedOrderItems = (CheckBox)view.findViewById(R.id.chk_prepared_order_items);
        final CheckBox sendingOrderItems = (CheckBox)view.findViewById(R.id.chk_sending_order_items);
        final CheckBox deliveredOrderItems = (CheckBox)view.findViewById(R.id.chk_delivered_order_items);
        final CheckBox canceledOrderItems = (CheckBox)view.findViewById(R.id.chk_canceled_order_items);

        // The open and canceled boxes appear only when the matching filter allows non-countable
        // statuses; their checked state is still loaded and saved back either way.
        openOrders.setVisibility(filter.getOrderListFilter().isUseNonCountableStatuses() ? View.VISIBLE : View.GONE);
        canceledOrders.setVisibility(filter.getOrderListFilter().isUseNonCountableStatuses() ? View.VISIBLE : View.GONE);

        openOrderItems.setVisibility(filter.isUseNonCountableStatuses() ? View.VISIBLE : View.GONE);
        canceledOrderItems.setVisibility(filter.isUseNonCountableStatuses() ? View.VISIBLE : View.GONE);

        final SettingsDTO.OrderListFilter orderFilter = filter.getOrderListFilter();

        if(ordered) {

            forOrders.setVisibility(View.VISIBLE);

            // In order mode the locked-orders box is always hidden, but its stored value is loaded
            // and written back on OK.
            lockedOrders.setVisibility(View.GONE);

            allOrders.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            openOrders.setEnabled(!isChecked);
                            lockedOrders.setEnabled(!isChecked);
                            checkedOrders.setEnabled(!isChecked);
                            verifiedOrders.setEnabled(!isChecked);
                            paidOrders.setEnabled(!isChecked);
                            canceledOrders.setEnabled(!isChecked);
                        }
                    }
            );

            // The listener is attached before "all" is checked, and "all" is set last. A stored
            // true therefore fires the listener and disables the individual boxes; a stored false
            // leaves them enabled.
            openOrders.setChecked(orderFilter.isOpenOrders());
            lockedOrders.setChecked(orderFilter.isLockedOrders());
            checkedOrders.setChecked(orderFilter.isClosedOrders());
            verifiedOrders.setChecked(orderFilter.isVerifiedOrders());
            paidOrders.setChecked(orderFilter.isPaidOrders());
            canceledOrders.setChecked(orderFilter.isCanceledOrders());
            allOrders.setChecked(orderFilter.isAllOrders());
        }
        else {
            forOrders.setVisibility(View.GONE);
        }

        allOrderItems.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        openOrderItems.setEnabled(!isChecked);
                        requestedOrderItems.setEnabled(!isChecked);
                        preparingOrderItems.setEnabled(!isChecked);
                        preparedOrderItems.setEnabled(!isChecked);
                        sendingOrderItems.setEnabled(!isChecked);
                        deliveredOrderItems.setEnabled(!isChecked);
                        canceledOrderItems.setEnabled(!isChecked);
                    }
                }
        );

        // Same ordering as the order section: the individual item boxes are set first, then "all",
        // whose listener disables them when it becomes checked.
        openOrderItems.setChecked(filter.isOpenOrderItems());
        requestedOrderItems.setChecked(filter.isRequestedOrderItems());
        preparingOrderItems.setChecked(filter.isPreparingOrderItems());
        preparedOrderItems.setChecked(filter.isPreparedOrderItems());
        sendingOrderItems.setChecked(filter.isSendingOrderItems());
        deliveredOrderItems.setChecked(filter.isDeliveredOrderItems());
        canceledOrderItems.setChecked(filter.isCanceledOrderItems());
        allOrderItems.setChecked(filter.isAllOrderItems());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

        alertDialogBuilder.setTitle(R.string.filter);
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Order-status values are written only when that section was shown, so an
                        // item-only dialog leaves the order filter untouched.
                        if(ordered) {
                            orderFilter.setAllOrders(allOrders.isChecked());
                            orderFilter.setOpenOrders(openOrders.isChecked());
                            orderFilter.setLockedOrders(lockedOrders.isChecked());
                            orderFilter.setClosedOrders(checkedOrders.isChecked());
                            orderFilter.setVerifiedOrders(verifiedOrders.isChecked());
                            orderFilter.setPaidOrders(paidOrders.isChecked());
                            orderFilter.setCanceledOrders(canceledOrders.isChecked());
                        }

                        filter.setAllOrderItems(allOrderItems.isChecked());
                        filter.setOpenOrderItems(openOrderItems.isChecked());
                        filter.setRequestedOrderItems(requestedOrderItems.isChecked());
                        filter.setPreparingOrderItems(preparingOrderItems.isChecked());
                        filter.setPreparedOrderItems(preparedOrderItems.isChecked());
                        filter.setSendingOrderItems(sendingOrderItems.isChecked());
                        filter.setDeliveredOrderItems(deliveredOrderItems.isChecked());
                        filter.setCanceledOrderItems(canceledOrderItems.isChecked());

                        // Persists the settings that the filter object is read from, so the next
                        // refresh and later sessions use the new values.
                        SettingsManager.getInstance().save();

                        // An exception from acted is logged, and the dialog still closes below.
                        if(acted != null) {
                            try {
                                acted.call();
                            }
                            catch(Exception ex) {
                                Logger.error("OrderItemListActivity", ex);
                            }
                        }

                        dialog.dismiss();
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Receives edits from the details dialog and the adapter rows, and saves them through a
     * SyncTask bound to this activity.
     */
    public class ItemActionCallback implements OrderItemUtils.Marker {

        /** The activity this callback belongs to, used by the tasks it starts. */
        public final OrderItemListActivity outer = OrderItemListActivity.this;

        /**
         * Saves the selected modifiers, tags and note through OrderItemSaveTask, then rebuilds the
         * list through OrderItemListRefreshTask; both tasks receive this callback.
         */
        public void onMarked(final OrderItem orderItem, List<ItemModifier> selectedModifiers, final String tags, final String note) {

            new AppDialogs.SyncTask(
                    OrderItemListActivity.this,
                    R.string.saving,
                    R.string.saved,
                    orderItem,
                    new OrderItemSaveTask(
                            this,
                            orderItem,
                            selectedModifiers,
                            tags,
                            note
                    ),
                    new OrderItemListRefreshTask(this)
            )
            .execute();
        }
    }

    /**
     * Filters the list as the user types, working on the lowercased text and acting only when it
     * differs from the last query handled.
     */
    public TextWatcher searchWatcher = new TextWatcher() {

        // Null at the start, and treated the same as an empty string by the comparison below.
        private String lastQuery = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Lowercased with the default locale, so "Ab" followed by "ab" counts as the same
            // query and the second change is ignored.
            String query = s.toString().toLowerCase(Locale.getDefault());

            // Taken together, the three cases mean the query changed, with null and empty counting
            // as equal. For example, going from "" to "a", from "a" to "ab" or from "ab" to ""
            // passes, while retyping the same text does not.
            if(
                    (TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery))
                            ||
                    (!TextUtils.isEmpty(query) && TextUtils.isEmpty(lastQuery))
                            ||
                    (
                            (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery)) && !query.equals(lastQuery)
                    )
            ) {

                lastQuery = query;

                // An emptied query reloads the full list through refresh(true); any other query
                // narrows the current list with filter2.
                if(TextUtils.isEmpty(query)) {
                    refresh(true);
                }
                else {
                    adapter.filter2(query);
                }
            }
        }
    };

    /**
     * Holder for the views found or inflated in onCreate; searchInput is not part of the layout
     * and is attached as the search action view.
     */
    public static class ActivityViews {
        public SlimToolBar toolBar;
        public EditText searchInput;
        public ListView list;
        public View loadingLayout;
    }
}
