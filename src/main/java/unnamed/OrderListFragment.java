/*
 * Shows the order list with search, sort, filter and per-order context actions, and reflects
 * synchronisation in the UI. onCreateView builds the views, an adapter over the shared orders list
 * and a broadcast receiver. onResume registers that receiver and reloads data through refresh;
 * onPause unregisters it. Sync events reaching the receiver go to showSyncProgress,
 * hideSyncProgress or handleSyncError. These share the static holdErrors, pendingError and
 * progressDialog with the options menu: while holdErrors is true an error is stored and shown from
 * a menu item, otherwise at once. The attaching context must implement OrderListHost, which
 * receives the title and sync start/stop.
 */
package unnamed;

import android.app.Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.fragment.app.Fragment;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.activity.SynchronizationActivity;
import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

/**
 * Through OrderActivityCallbacks, RefreshCallable and the order actions call refresh on this
 * fragment, so any list reload goes through one method.
 */
public class OrderListFragment
        extends Fragment
        implements OrderActivityCallbacks, OrderEditFragment.OrderEditListener
{
    /**
     * Implemented by the context the fragment attaches to; setTitle is called on every refresh,
     * and onSyncStart and onSyncStop bracket each period of sync progress.
     */
    public interface OrderListHost
    {
        void setTitle(String t);
        void onSyncStart();
        void onSyncStop();
    }

    public static final String TAG = OrderListFragment.class.getSimpleName();
    /**
     * Backing list handed to the adapter in onCreateView; refresh clears and refills this same
     * list, so the adapter keeps its reference and needs no new list.
     */
    public List<Order> orders;
    public OrderListHost host;
    public OrderListAdapter adapter;
    public ListViews views = null;
    public BroadcastReceiver syncReceiver;

    /**
     * Static, so the dialog, the error mode and any stored error are shared by every instance of
     * this fragment and outlive any one of them until onDestroy clears the dialog.
     */
    public static Dialog progressDialog = null;
    /**
     * True means sync errors are stored in pendingError instead of shown. requestSync(false) sets
     * it to false for a sync the user asked for, and it returns to true after an error is shown,
     * after a successful sync or on resume.
     */
    public static boolean holdErrors = true;
    public static Exception pendingError = null;
    /**
     * Set only by showSyncProgress and hideSyncProgress; onPrepareOptionsMenu reads it to disable
     * the sync item.
     */
    public boolean syncing;
    public int theme;
    /**
     * Filters the adapter as the search text changes, acting only when the lowercased query
     * differs from the last one handled.
     */
    public TextWatcher searchWatcher = new TextWatcher()
    {
        public String lastQuery = null;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Lowercased in the default locale; surrounding whitespace is kept.
            String trim = editable.toString().toLowerCase(Locale.getDefault());
            boolean flag = true;
            // Both-empty and unchanged queries leave flag false, so nothing runs. Empty and null
            // count as the same, so lastQuery null with text "" does nothing. Traced: lastQuery
            // "ab" with text "abc" filters; text "ab" again does nothing; text "" reloads and
            // stores "" as lastQuery; typing "a" after that filters again.
            if ((!TextUtils.isEmpty(trim) || TextUtils.isEmpty(lastQuery)) && (TextUtils.isEmpty(trim)
                                                                               || !TextUtils
                                                                                       .isEmpty(lastQuery))
                && (TextUtils.isEmpty(trim) || TextUtils.isEmpty(lastQuery) || trim
                                                                                       .equals(lastQuery)))
            {
                flag = false;
            }

            if (flag)
            {
                lastQuery = trim;
                if (TextUtils.isEmpty(trim))
                {
                    // An empty query reloads the full list through refresh, which also reapplies
                    // the saved filter; returning here keeps an empty string from reaching the
                    // adapter filter.
                    refresh(true);
                    return;
                }
                adapter.getFilter().filter(lastQuery);
            }
        }
    };

    /**
     * View holder filled once in onCreateView. searchField is not part of the list layout; it
     * becomes the action view of the search menu item.
     */
    public static class ListViews
    {
        public ListView listView;
        public View loadingView;
        public SlimToolBar toolbar;
        public EditText searchField;
    }

    /**
     * Static with the fragment passed in, so it can be called from the receiver. With holdErrors
     * false the error is shown now and holdErrors goes back to true so later background errors are
     * held; otherwise it overwrites any earlier stored error. The menu refresh then lets
     * onPrepareOptionsMenu show or hide the error item.
     */
    public static void handleSyncError(OrderListFragment fragment, Exception error)
    {
        fragment.hideSyncProgress();
        if (!holdErrors)
        {
            ErrorHandler.showError(fragment.getContext(), error);
            pendingError = null;
            holdErrors = true;
        }
        else
        {
            pendingError = error;
        }
        fragment.refreshOptionsMenu();
    }

    public void refreshOptionsMenu()
    {
        // While a search query is typed the menu is not rebuilt, so a changed error or sync item
        // appears only after the query is cleared; the activity check covers a detached fragment.
        if (views.searchField.getText().toString().equals("") && getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The bundle carries the pick-up-item search mode under the custom action key, and the pending
     * entity is cleared before the system search opens. Always returns true so it can serve as a
     * handled menu result.
     */
    public boolean startItemSearch()
    {
        Bundle bundle = new Bundle();
        bundle.putString(
                CustomAction.customActionName,
                BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        getActivity().startSearch(null, false, bundle, false);
        return true;
    }

    /**
     * The argument is the string resource for the dialog message. A blocking dialog appears only
     * for a sync the user asked for (holdErrors false) while the app is in the foreground; any
     * previous static dialog is dismissed first so only one is ever showing. The loading view is
     * made visible only when online.
     */
    public void showSyncProgress(int i)
    {
        syncing = true;
        host.onSyncStart();
        refreshOptionsMenu();
        if (!holdErrors && ((AppInfo) AppContext.appInfo).isInForeground())
        {
            Dialog dialog = progressDialog;
            if (dialog != null)
            {
                dialog.dismiss();
            }
            progressDialog = AppDialogs.createMessageDialog(getContext(), i);
            progressDialog.show();
        }
        if (NetworkState.isOnline())
        {
            views.loadingView.setVisibility(0);
        }
    }

    public void hideSyncProgress()
    {
        syncing = false;
        host.onSyncStop();
        refreshOptionsMenu();
        // The static dialog is dismissed but its reference is kept; showSyncProgress dismisses it
        // again before replacing it, and onDestroy clears it.
        Dialog dialog = progressDialog;
        if (dialog != null)
        {
            dialog.dismiss();
        }
        // 8 is View.GONE, hiding the loading view whether or not it was shown.
        views.loadingView.setVisibility(8);
    }

    /**
     * holdErrors is set before the sync starts, so every event the receiver gets for this sync
     * sees the chosen mode: true keeps errors for the menu item, false shows them in a dialog.
     */
    public final void requestSync(boolean hold)
    {
        holdErrors = hold;
        EntitySynchronizer.getInstance().startSync(true, true, false);
    }

    @Override
    public void saveOrder(
            ActionBarHost actionBarHost,
            String str,
            String str2,
            int i,
            DateTime dateTime,
            Order order)
    {
        // Saving is delegated with a callable that reloads the list from the database once the
        // order details are saved.
        OrderActions.saveOrderDetails(
                actionBarHost,
                str,
                str2,
                i,
                dateTime,
                order,
                true,
                new Callable()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        refresh(true);
                        return null;
                    }
                }
        );
    }

    /**
     * With refreshData true the orders are reloaded from OrderManager. The adapter's comparator
     * and filter are rebuilt from the current settings, filter(null) reruns the adapter filter
     * with no query, and any text still in the search field is filtered again. With false only the
     * title, list visibility and toolbar labels are updated.
     */
    @Override
    public void refresh(boolean refreshData)
    {
        ListAdapter listAdapter = views.listView.getAdapter();
        if (refreshData)
        {
            orders.clear();
            orders.addAll(OrderManager.getAllOrders());
            // The list's adapter is the OrderListAdapter set in onCreateView, the same object as
            // the adapter field.
            OrderListAdapter orderListAdapter = (OrderListAdapter) listAdapter;
            orderListAdapter.comparator =
                    new OrderManager
                            .OrderSortComparator(
                    SettingsManager.getInstance().getSettings().getOrderListMonitorSort());
            orderListAdapter.listFilter = SettingsManager.getInstance().getSettings().getOrderListMonitorFilter();
            orderListAdapter.getFilter().filter(null);
            if (!TextUtils.isEmpty(views.searchField.getText()))
            {
                adapter.getFilter().filter(views.searchField.getText());
            }
        }
        host.setTitle(getString(R.string.orders));
        // An empty adapter hides the whole list (8 is View.GONE, 0 is View.VISIBLE).
        if (views.listView.getAdapter().getCount() != 0)
        {
            views.listView.setVisibility(0);
        }
        else
        {
            views.listView.setVisibility(8);
        }
        // The filter label is fixed text; the sort label follows the sort stored in settings, so a
        // newly chosen sort shows after the next refresh.
        views.toolbar.filterText.setText(R.string.filter);
        views.toolbar.sortText.setText(
                SettingsManager.getInstance().getSettings().getOrderListMonitorSort().getTitleResId());
    }

    @Override
    public void onOrderShared(Order order)
    {
        OrderActions.showStatusDialog(getContext(), order);
    }

    @Override
    public void onOrderTransferred(Order order)
    {
        // RefreshCallable reloads this list once the extended status dialog finishes.
        OrderActions.showExtendedStatusDialog(getContext(), order, new RefreshCallable(this));
    }

    /**
     * Despite its name this starts a transfer: an order that cannot be transferred gets an error
     * dialog, otherwise the location picker opens with the order's current table and
     * TableSelectionHandler applies the chosen table.
     */
    @Override
    public void onOrderPrinted(final Order order)
    {
        if (!OrderManager.canTransfer(order))
        {
            AppDialogs.handleError(
                    getContext(),
                    new Exception(getString(R.string.order_can_not_be_transferred)));
            return;
        }
        OrderListActivity.showLocationPicker(
                getContext(),
                order.getTable(),
                new TableSelectionHandler(this, order),
                false
        );
    }

    /**
     * 10009 is the request code that the receiver passes to openAccountSignIn. A successful
     * sign-in starts a sync with errors shown, and the list is then reloaded by the sync-success
     * event. A cancelled sign-in hides the progress. Every result except a successful sign-in
     * reloads the list here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean syncRequested = false;
        if (requestCode == 10009)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                syncRequested = true;
                requestSync(false);
            }
            else
            {
                hideSyncProgress();
            }
        }
        if (!syncRequested)
        {
            refresh(true);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host is needed by refresh and by every sync progress call, so a context that
            // does not implement OrderListHost fails at attach time with a message naming the
            // interface.
            host = (OrderListHost) context;
        }
        catch (ClassCastException unused)
        {
            throw new ClassCastException(
                    context.toString() + " must implement " + OrderListHost.class.getName());
        }
    }

    /**
     * The long-pressed row is resolved to an Order whether the adapter holds an OrderListRow
     * wrapper or an Order. Other rows, such as status headers, give null and fall through to
     * super. Any exception while resolving or acting is logged and also falls through to super.
     * Each matched item returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            Object itemAtPosition = views.listView.getItemAtPosition(
                    ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            Order itemOrder;
            if (itemAtPosition instanceof OrderListRow)
            {
                itemOrder = ((OrderListRow) itemAtPosition).order;
            }
            else if (itemAtPosition instanceof Order)
            {
                itemOrder = (Order) itemAtPosition;
            }
            else
            {
                itemOrder = null;
            }
            if (itemOrder != null)
            {
                if (item.getItemId() == R.id.order_details)
                {
                    OrderDetailsDialogFragment
                            .show(getActivity(), AppDialogs.getAppTheme(), itemOrder);
                    return true;
                }
                if (item.getItemId() == R.id.order_print)
                {
                    OrderActions.printOrder(getActivity(), itemOrder);
                    return true;
                }
                if (item.getItemId() == R.id.order_share)
                {
                    OrderActions.shareOrder(getActivity(), itemOrder);

                    return true;
                }
                if (item.getItemId() == R.id.order_status)
                {
                    OrderActions.showStatusDialog(getContext(), itemOrder);
                    return true;
                }
                if (item.getItemId() == R.id.order_extended_status)
                {
                    OrderActions.showExtendedStatusDialog(
                            getContext(),
                            itemOrder,
                            new RefreshCallable(this));
                    return true;
                }
                if (item.getItemId() == R.id.order_edit)
                {
                    startActivity(OrderActivity.createIntent(getContext(), itemOrder));
                    return true;
                }
                if (item.getItemId() == R.id.order_open)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.OPEN);
                    return true;
                }
                if (item.getItemId() == R.id.order_transfer)
                {
                    // The transfer item reuses onOrderPrinted, which checks canTransfer again
                    // before opening the picker.
                    onOrderPrinted(itemOrder);
                    return true;
                }
                if (item.getItemId() == R.id.order_lock)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.LOCKED);
                    return true;
                }
                if (item.getItemId() == R.id.order_close)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.CLOSED);
                    return true;
                }
                if (item.getItemId() == R.id.order_verify)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.VERIFIED);
                    return true;
                }
                if (item.getItemId() == R.id.order_pay)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.PAID);
                    return true;
                }
                if (item.getItemId() == R.id.order_cancel)
                {
                    OrderActions.changeOrderStatus(
                            getContext(),
                            itemOrder,
                            null,
                            Order.OrderStatus.CANCELED);
                    return true;
                }
                if (item.getItemId() == R.id.order_delete)
                {
                    // itemOrder is assigned in several branches, so it is not effectively final;
                    // the anonymous callable needs this final copy to capture it.
                    final Order finalOrder = itemOrder;
                    OrderActions.confirmDeleteOrder(
                            getContext(),
                            itemOrder,
                            new Callable()
                            {
                                @Override
                                public Object call() throws Exception
                                {
                                    Order order = finalOrder;
                                    // The callable persists the order tree with the flag from
                                    // isSyncedOrNull, then reloads the list so the change shows.
                                    OrderManager.persistOrderTree(
                                            order,
                                            EntityRepository.isSyncedOrNull(order));
                                    refresh(true);
                                    return null;
                                }
                            }
                    );
                    return true;
                }
                // The cancel item is consumed without any action.
                if (item.getItemId() == R.id.menu_option_cancel)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, e);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Needed for onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        // Sync is paused while the context menu is open. The host's onContextMenuClosed resumes it.
        SyncManager.getInstance().pause();
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo =
                (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        Object itemAtPosition =
                views.listView.getItemAtPosition(adapterContextMenuInfo.position);
        Order itemOrder;
        if (itemAtPosition instanceof OrderListRow)
        {
            itemOrder = ((OrderListRow) itemAtPosition).order;
        }
        else
        {
            if (itemAtPosition instanceof Order)
            {
                itemOrder = (Order) itemAtPosition;
            }
            else {
                // A long-pressed status header handles the press itself and gets no menu items,
                // since itemOrder stays null.
                if (itemAtPosition instanceof OrderStatusHeader)
                {
                    ((OrderStatusHeader) itemAtPosition).handleLongPress(adapterContextMenuInfo.targetView);
                }
                itemOrder = null;
            }
        }
        if (itemOrder != null)
        {
            // The header names the order by its receipt text from OrderViewModel.
            contextMenu.setHeaderTitle(
                    getString(R.string.order)
                    + " "
                    + new OrderViewModel(itemOrder).getReceiptText(false));
            contextMenu.add(0, R.id.order_details, 0, R.string.properties).setEnabled(true);
            contextMenu.add(0, R.id.order_edit, 0, R.string.order_items).setEnabled(true);
            contextMenu.add(0, R.id.order_print, 0, R.string.print).setEnabled(true);
            contextMenu.add(0, R.id.order_share, 0, R.string.share).setEnabled(true);
            contextMenu.add(0, R.id.order_status, 0, R.string.status).setEnabled(true);
            contextMenu
                    .add(0, R.id.order_extended_status, 0, R.string.extended_status)
                    .setEnabled(true);

            // Transfer and delete are enabled only when OrderManager allows them. They stay
            // visible but disabled unless AmountFormatter.hidesUnavailableActions is true, in
            // which case a disallowed action is removed from view.
            MenuItem findItem = contextMenu.add(0, R.id.order_transfer, 0, R.string.transfer);
            boolean canTransfer = OrderManager.canTransfer(itemOrder);
            findItem.setEnabled(canTransfer);
            findItem.setVisible(canTransfer || !AmountFormatter.hidesUnavailableActions());
            MenuItem findItem2 = contextMenu.add(0, R.id.order_delete, 0, R.string.delete);
            boolean canDelete = OrderManager.canDelete(itemOrder);
            findItem2.setEnabled(canDelete);
            findItem2.setVisible(canDelete || !AmountFormatter.hidesUnavailableActions());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // The search field built in onCreateView becomes the action view, so this must run after
        // onCreateView.
        MenuItem add = menu.add(0, R.id.action_bar_integrated_search, 0, R.string.search).setIcon(
                DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionSearch));
        add.setActionView(views.searchField);
        // 14 combines the always, with-text and collapse-action-view flags; the collapse flag
        // makes the item expandable so the expand listener below is called. The sync and error
        // items use with-text alone (4), which keeps them in the overflow menu, while sort and
        // filter use always plus with-text (6).
        add.setShowAsAction(14);
        // -1 is MATCH_PARENT in both directions, so the field fills the action bar space.
        views.searchField.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        menu.findItem(R.id.action_bar_integrated_search).setOnActionExpandListener(
                new MenuItem.OnActionExpandListener()
                {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem)
                    {
                        // Clearing the text runs the search watcher, which reloads the full list
                        // when a query had been entered.
                        views.searchField.setText("");
                        views.searchField.clearFocus();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getContext().getSystemService("input_method");
                        if (inputMethodManager != null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(
                                    views.searchField.getWindowToken(),
                                    0);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem)
                    {
                        views.searchField.requestFocus();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getContext().getSystemService("input_method");
                        if (inputMethodManager != null)
                        {
                            // Forces the soft keyboard open (first 2 is SHOW_FORCED, second is
                            // HIDE_NOT_ALWAYS) after the field takes focus.
                            inputMethodManager.toggleSoftInput(2, 2);
                        }
                        return true;
                    }
                });
        menu.add(0, R.id.action_bar_sync, 0, R.string.synchronize).setIcon(
                DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionRefresh)).setShowAsAction(4);
        menu.add(0, R.id.action_bar_sync_error, 0, getString(R.string.error)).setIcon(
                DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionError)).setShowAsAction(4);
        menu.add(0, R.id.action_bar_sort, 0, R.string.sort).setIcon(
                ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_sort_list_black, false)).setShowAsAction(6);
        menu.add(0, R.id.action_bar_filter, 0, R.string.filter).setIcon(
                ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_filter_list_black, false)).setShowAsAction(6);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Requires a "THEME" int in the arguments; the layout is inflated through a themed wrapper
        // so the list views use that theme.
        theme = getArguments().getInt("THEME");
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        LayoutInflater cloneInContext = ((LayoutInflater) contextThemeWrapper.getSystemService("layout_inflater")).cloneInContext(contextThemeWrapper);

        View inflate = cloneInContext.inflate(R.layout.order_list, viewGroup, false);

        views = new ListViews();
        views.toolbar = new SlimToolBar();
        views.toolbar.slimToolBarLayout = (LinearLayout) inflate.findViewById(R.id.slim_tool_bar_layout);
        views.toolbar.filterLayout = (LinearLayout) inflate.findViewById(R.id.filter_layout);
        views.toolbar.filterText = (TextView)inflate.findViewById(R.id.filter_text);
        views.toolbar.sortLayout = (LinearLayout)inflate.findViewById(R.id.sort_layout);
        views.toolbar.sortText = (TextView)inflate.findViewById(R.id.sort_text);
        views.listView = (ListView) inflate.findViewById(R.id.list_view);
        views.loadingView = inflate.findViewById(R.id.loading_layout);

        // Starts out not syncing and tells the host so before any sync event arrives.
        syncing = false;
        host.onSyncStop();


        // The search field is inflated with the fragment context, not the themed wrapper, and
        // without a parent, because it is placed in the action bar by onCreateOptionsMenu.
        View view = LayoutInflater.from(
                getContext()).inflate(R.layout.search, null);
        views.searchField = (EditText) view;
        views.searchField.addTextChangedListener(searchWatcher);


        // The slim toolbar is hidden, though refresh still updates its filter and sort labels.
        views.toolbar.slimToolBarLayout.setVisibility(View.GONE);

        SettingsDTO.OrderListSort orderListMonitorSort = SettingsManager.getInstance().getSettings().getOrderListMonitorSort();
        SettingsDTO.OrderListFilter orderListMonitorFilter = SettingsManager.getInstance().getSettings().getOrderListMonitorFilter();
        orders = new ArrayList();
        // The adapter starts over the still-empty orders list with the saved sort and filter; the
        // first refresh, in onResume, fills it.
        adapter =
                new OrderListAdapter(
                        getContext(),
                        orders,
                        orderListMonitorFilter,
                        new OrderManager.OrderSortComparator(orderListMonitorSort));

        adapter.registerDataSetObserver(new OrderListObserver(this));

        views.listView.setAdapter(adapter);
        views.listView.setOnItemClickListener(new OrderListItemClickListener());
        registerForContextMenu(views.listView);
        // Created here but registered only between onResume and onPause. The event code comes from
        // an Integer extra keyed by the LicenseEvent class name. Codes that the switch does not
        // list are ignored.
        syncReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                switch ((Integer) intent
                        .getSerializableExtra(LicenseEvent.class.getName()))
                {
                    // These four codes show sync progress; onResume checks the same set against
                    // EntitySynchronizer's intent.
                    case 14:
                    case 15:
                    case 20:
                    case 26:
                        showSyncProgress(R.string.synchronizing);
                        break;
                    case 17:
                    case 22:
                    case 28:
                        // These codes carry the exception as a serializable extra keyed by the
                        // Exception class name.
                        handleSyncError(
                                OrderListFragment.this,
                                (Exception) intent.getSerializableExtra(
                                        Exception.class.getName()));
                        break;
                    case 18:
                    case 19:
                        // In held mode a sign-in requirement becomes a stored error; otherwise the
                        // sign-in screen opens with request code 10009, whose result comes back
                        // through onActivityResult.
                        if (holdErrors)
                        {
                            handleSyncError(
                                    OrderListFragment.this,
                                    new Exception(getString(R.string.authenticated_account_is_required)));
                            return;
                        }
                        AccountDialogs.openAccountSignIn(getActivity(), 10009);
                        return;
                    case 21:
                        hideSyncProgress();
                        // After success any stored error is dropped and errors are held again, so
                        // the error item hides and later background syncs do not pop dialogs.
                        pendingError = null;
                        holdErrors = true;
                        refresh(true);
                        return;
                    case 23:
                        hideSyncProgress();
                        return;
                    case 25:
                        // Same pattern as the sign-in case: stored as an error in held mode,
                        // otherwise the synchronization screen opens.
                        if (holdErrors)
                        {
                            handleSyncError(
                                    OrderListFragment.this,
                                    new Exception(getString(R.string.business_selected_is_required)));
                            return;
                        }
                        startActivity(new Intent(getContext(), SynchronizationActivity.class));
                        return;
                }
            }
        };
        // The loading view starts hidden; showSyncProgress shows it.
        views.loadingView.setVisibility(View.GONE);
        if (NetworkState.isOnline())
        {
            // Posted to the current thread's looper so the held-error sync starts after
            // onCreateView returns, when the views exist.
            new Handler().post(new Runnable()
                       {
                           @Override
                           public void run()
                           {
                               requestSync(true);
                           }
                       }
            );
        }

        AppBootstrap.initialize();
        AppBootstrap.attach(getActivity());

        return inflate;
    }

    /**
     * The static dialog is dismissed and cleared so no dialog from this instance stays showing
     * after it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        Dialog dialog = progressDialog;
        if (dialog != null)
        {
            dialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true for every item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_bar_back)
        {
            NavigationHelper.finishUnlessMain(getContext());
        }
        else if (itemId == R.id.action_bar_search)
        {
            startItemSearch();
        }
        else if (itemId == R.id.action_bar_sync)
        {
            requestSync(false);
        }
        else if (itemId == android.R.id.home)
        {
            NavigationHelper.finishUnlessMain(getContext());
        }
        else if (itemId == R.id.action_bar_sync_error)
        {
            // Shows the stored error once and clears it; the menu refresh then hides the error
            // item.
            ErrorHandler.showError(getActivity(), pendingError);
            pendingError = null;
            refreshOptionsMenu();
        }
        else if (itemId == R.id.action_bar_sort)
        {
            OrderListActivity.showSortDialog(
                    getContext(),
                    SettingsManager.getInstance().getSettings().getOrderListMonitorSort(),
                    new OrderListActivity.SortSelectionListener()
                    {
                        @Override
                        public void onSortSelected(SettingsDTO.OrderListSort orderListSort)
                        {
                            // The new sort is saved first, because refresh reads the comparator
                            // from settings.
                            SettingsManager.getInstance().getSettings().setOrderListMonitorSort(orderListSort);
                            SettingsManager.getInstance().save();
                            OrderListFragment.this.refresh(true);
                        }
                    });
        }
        else if (itemId == R.id.action_bar_filter)
        {
            OrderListActivity.showFilterDialog(
                    getContext(),
                    SettingsManager.getInstance().getSettings().getOrderListMonitorFilter(),
                    true,
                    new Callable()
                    {
                        @Override
                        public Object call() throws Exception
                        {
                            refresh(true);
                            return null;
                        }
                    }
            );
        }

        return true;
    }

    /**
     * A failed unregister is only logged so the pause continues. Hiding progress leaves no dialog
     * or loading view behind while events are not received.
     */
    @Override
    public void onPause()
    {
        try
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        }
        catch (Exception e)
        {
            Logger.debug(TAG, e);
        }
        hideSyncProgress();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // While syncing the sync item is disabled and the error item hidden. Otherwise the error
        // item is visible only when errors are held and one is stored.
        if (syncing)
        {
            menu.findItem(R.id.action_bar_sync).setEnabled(false);
            menu.findItem(R.id.action_bar_sync_error).setVisible(false);
        }
        else
        {
            if (!holdErrors || pendingError == null)
            {
                menu.findItem(R.id.action_bar_sync).setEnabled(true);
                menu.findItem(R.id.action_bar_sync_error).setVisible(false);
            }
            else
            {
                menu.findItem(R.id.action_bar_sync).setEnabled(true);
                menu.findItem(R.id.action_bar_sync_error).setVisible(true);
            }
        }
        // Menu rebuilds reapply the current search query to the adapter.
        if (!TextUtils.isEmpty(views.searchField.getText()))
        {
            adapter.getFilter().filter(views.searchField.getText());
        }
    }

    @Override
    public void onResume()
    {
        // Refresh runs before the receiver is registered, and holdErrors is reset so a sync
        // already running reports its errors to the menu item.
        refresh(true);
        holdErrors = true;
        // Resumes the sync that onCreateContextMenu paused.
        SyncManager.getInstance().resume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, intentFilter);
        // Events sent while paused were missed, since the receiver was unregistered; if the intent
        // from EntitySynchronizer carries a progress code, progress is shown again.
        Intent intent = EntitySynchronizer.getInstance().getIntent();
        if (intent != null)
        {
            int intValue =
                    (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
            if (intValue == 14 || intValue == 15 || intValue == 20 || intValue == 26)
            {
                showSyncProgress(R.string.synchronizing);
            }
        }
        refreshOptionsMenu();

        AppDialogs.applyImmersiveMode(getActivity());

        super.onResume();
    }

    @Override
    public void onStart()
    {
        // When sync is enabled a held-error sync is requested 2000 ms after start, but only if the
        // activity still exists and has window focus then.
        if (SettingsManager.getInstance().getSettings().isSyncEnabled())
        {
            new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          if ((getActivity() != null) && (getActivity().hasWindowFocus())) {
                                              requestSync(true);
                                          }
                                      }
                                  }
                    , 2000);
        }
        super.onStart();
    }

    /**
     * Moves an order to the table picked in the location picker: the table is saved, then the
     * list reloads, both through a SyncTask.
     */
    public static class TableSelectionHandler implements Callbacks.ResultCallback<Table>
    {
        /**
         * The fragment supplies the context for the task and is the target of the reload
         * afterwards.
         */
        public final OrderListFragment outer;
        public final Order order;

        public TableSelectionHandler(OrderListFragment outer, Order order)
        {
            this.outer = outer;
            this.order = order;
        }

        @Override
        public void onResult(Table table)
        {
            // The order, and this handler with the picked table inside TransferOrderAction, go to
            // a SyncTask that shows the saving and saved messages, with RefreshCallable reloading
            // the list on completion.
            new AppDialogs.SyncTask(
                    outer.getContext(),
                    R.string.saving,
                    R.string.saved,
                    order,
                    new TransferOrderAction(this, table),
                    new RefreshCallable(outer)
            ).execute();
        }
    }
}
