/*
 * Shows the session user's orders in a filterable, sortable list and ties that list to background
 * synchronization. Sync events arrive as local broadcasts on syncReceiver, which drives
 * showSyncProgress, hideSyncProgress and handleError. The static deferErrors flag decides whether
 * a sync error is shown at once or parked in pendingError behind an error action in the options
 * menu. refresh reloads orders from OrderManager into the list shared with OrderListAdapter2 and
 * reapplies sort, filter and any search text. Context-menu and callback methods route per-order
 * actions to OrderActions, and the host activity must implement OrderListHost for progress and
 * title.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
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
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class OrderListFragment2
        extends Fragment
        implements OrderActivityCallbacks, OrderEditFragment.OrderEditListener {
    public static final String LOG_TAG = OrderListFragment2.class.getSimpleName();
    /**
     * Created in onCreateView; every method that touches views assumes that has already run.
     */
    public OrderListViews views = null;
    public BroadcastReceiver syncReceiver;
    public OrderListAdapter2 adapter;
    /**
     * The same list object is passed to the adapter in onCreateView; refresh clears and refills it
     * in place.
     */
    public List<Order> orders;
    /**
     * progressDialog, deferErrors and pendingError are static, so every instance of this fragment
     * shares them and they outlive a single instance.
     */
    public static Dialog progressDialog = null;
    /**
     * True parks sync errors in pendingError for the error menu item. False shows the next error
     * in a dialog, after which handleError sets the flag back to true.
     */
    public static boolean deferErrors = true;
    public static Exception pendingError = null;
    public OrderListHost host;
    /**
     * Set by showSyncProgress and cleared by hideSyncProgress; onPrepareOptionsMenu reads it to
     * disable the sync action.
     */
    public boolean syncing;
    public int theme;
    /**
     * Filters the list as the user types in the action-bar search field.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        // Last query acted on, lower-cased with the default locale.
        public String lastQuery = null;

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override public void afterTextChanged(Editable s) {
            String query = s.toString().toLowerCase(Locale.getDefault());
            // null and empty queries count as the same query
            boolean changed = (TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(query) && TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(lastQuery) && !query.equals(lastQuery));
            // Example: typing a and then clearing the field gives a filter call for a and then
            // refresh(true); further edits that leave the field empty do nothing.
            if (!changed) return;
            lastQuery = query;
            if (TextUtils.isEmpty(query)) {
                // Clearing the search reloads the full list from storage instead of applying an
                // empty filter.
                refresh(true);
            } else {
                adapter.applyFilter(query);
            }
        }
    };

    /**
     * Holds the view references looked up in onCreateView.
     */
    public static class OrderListViews {
        public SlimToolBar toolbar;
        public ListView listView;
        public View loadingView;
        public EditText searchField;
    }

    /**
     * The hosting activity must implement this; onAttach enforces it with a ClassCastException.
     */
    public interface OrderListHost {
        void showProgress();
        void hideProgress();
        void setTitle(String title);
    }

    public static void handleError(OrderListFragment2 view, Exception e) {
        view.hideSyncProgress();
        if (deferErrors) {
            // In deferred mode the error is only stored here; in the other branch it is shown and
            // deferErrors is reset, so later errors in the same run are parked again.
            pendingError = e;
        } else {
            ErrorHandler.showError(view.getContext(), e);
            pendingError = null;
            deferErrors = true;
        }
        // Rebuilding the menu lets onPrepareOptionsMenu show the error item once an error has been
        // parked.
        view.refreshOptionsMenu();
    }

    public void refreshOptionsMenu() {
        // While the search field holds text the menu is not rebuilt, because invalidation reruns
        // onCreateOptionsMenu, which adds the search item again.
        if (!views.searchField.getText().toString().equals("")) {
            return;
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public boolean startItemSearch() {
        Bundle appData = new Bundle();
        // appData carries the search mode key for the search activity, and pendingEntity is
        // cleared first so that no earlier selection is carried into the new search.
        appData.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        getActivity().startSearch(null, false, appData, false);
        return true;
    }

    public void showSyncProgress(int textId) {
        syncing = true;
        host.showProgress();
        refreshOptionsMenu();
        // The blocking message dialog appears only for user-started syncs (deferErrors false)
        // while the app is in the foreground. Any earlier dialog is dismissed first because the
        // static field holds just one dialog.
        if (!deferErrors && ((AppInfo) AppContext.appInfo).isInForeground()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = AppDialogs.createMessageDialog(getContext(), textId);
            progressDialog.show();
        }
        // The inline loading view appears only while online.
        if (NetworkState.isOnline()) {
            views.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSyncProgress() {
        syncing = false;
        host.hideProgress();
        refreshOptionsMenu();
        // The dialog reference is kept after dismiss; onDestroy is where it is cleared.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        views.loadingView.setVisibility(View.GONE);
    }

    public final void startSync(boolean deferErrors) {
        // The flag is set before the sync starts so the broadcasts that the sync triggers are
        // reported in the chosen mode.
        OrderListFragment2.deferErrors = deferErrors;
        EntitySynchronizer.getInstance().startSync(true, true, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OrderListHost fails here, with a message naming the
            // required interface.
            host = (OrderListHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OrderListHost.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            Order order = null;
            // List positions hold either OrderListRow wrappers or bare Order objects; anything
            // else leaves order null, and the selection falls through to the superclass.
            Object o = views.listView.getItemAtPosition(info.position);
            if (o instanceof OrderListRow) {
                order = ((OrderListRow)o).order;
            } else if (o instanceof Order) {
                order = (Order)o;
            }
            if (order != null) {
                if (item.getItemId() == R.id.order_details) {
                    OrderDetailsDialogFragment.show(getActivity(), AppDialogs.getAppTheme(), order);
                    return true;
                } else if (item.getItemId() == R.id.order_print) {
                    OrderActions.printOrder(getActivity(), order);
                    return true;
                } else if (item.getItemId() == R.id.order_share) {
                    OrderActions.shareOrder(getActivity(), order);
                    return true;
                } else if (item.getItemId() == R.id.order_status) {
                    OrderActions.showStatusDialog(getContext(), order);
                    return true;
                } else if (item.getItemId() == R.id.order_extended_status) {
                    OrderActions.showExtendedStatusDialog(getContext(), order, new RefreshCallable(this));
                    return true;
                } else if (item.getItemId() == R.id.order_edit) {
                    Intent intent = OrderActivity.createIntent(getContext(), order);
                    startActivity(intent);
                    return true;
                } else if (item.getItemId() == R.id.order_open) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.OPEN);
                    return true;
                } else if (item.getItemId() == R.id.order_transfer) {
                    // Transfer reuses onOrderPrinted, which checks OrderManager.canTransfer and
                    // then opens the location picker.
                    onOrderPrinted(order);
                    return true;
                } else if (item.getItemId() == R.id.order_lock) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.LOCKED);
                    return true;
                } else if (item.getItemId() == R.id.order_close) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.CLOSED);
                    return true;
                } else if (item.getItemId() == R.id.order_verify) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.VERIFIED);
                    return true;
                } else if (item.getItemId() == R.id.order_pay) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.PAID);
                    return true;
                } else if (item.getItemId() == R.id.order_cancel) {
                    OrderActions.changeOrderStatus(getContext(), order, null, Order.OrderStatus.CANCELED);
                    return true;
                } else if (item.getItemId() == R.id.order_delete) {
                    Order toDelete = order;
                    // confirmDeleteOrder is given a callback that persists the order tree with the
                    // result of EntityRepository.isSyncedOrNull and then reloads the list.
                    OrderActions.confirmDeleteOrder(getContext(), order, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            OrderManager.persistOrderTree(toDelete, EntityRepository.isSyncedOrNull(toDelete));
                            refresh(true);
                            return null;
                        }
                    });
                    return true;
                } else if (item.getItemId() == R.id.menu_option_cancel) {
                    // The cancel entry only closes the menu by consuming the selection.
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the selection then passes to the superclass instead of
            // propagating.
            Logger.error(LOG_TAG, e);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void saveOrder(ActionBarHost actionBarHost,
                          String receiptText,
                          String notes,
                          int people,
                          DateTime datePaid,
                          Order order) {
        // The callback reloads the list after OrderActions has saved the details.
        OrderActions.saveOrderDetails(actionBarHost, receiptText, notes, people, datePaid, order, true, new Callable() {
            @Override
            public Object call() throws Exception {
                refresh(true);
                return null;
            }
        });
    }

    @Override
    public void onOrderShared(Order order) {
        OrderActions.showStatusDialog(getContext(), order);
    }

    @Override
    public void onOrderPrinted(final Order order) {
        // Orders that cannot be transferred get an error dialog instead of the picker.
        if (!OrderManager.canTransfer(order)) {
            AppDialogs.handleError(getContext(), new Exception(getString(R.string.order_can_not_be_transferred)));
            return;
        }
        // TableSelectionHandler receives the chosen table and carries this fragment and the order
        // into the transfer task.
        OrderListActivity.showLocationPicker(getContext(), order.getTable(), new TableSelectionHandler(this, order), false);
    }

    @Override
    public void onOrderTransferred(Order order) {
        OrderActions.showExtendedStatusDialog(getContext(), order, new RefreshCallable(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records whether a sync was started; in that case the immediate reload at the end is
        // skipped.
        boolean refreshed = false;
        // result of the account sign-in screen
        if (requestCode == 10009) {
            // The receiver passes this request code to AccountDialogs.openAccountSignIn. A
            // successful sign-in restarts sync with errors shown directly, and any other result
            // just clears the progress.
            if (resultCode == Activity.RESULT_OK) {
                startSync(false);
                refreshed = true;
            } else {
                hideSyncProgress();
            }
        }
        if (!refreshed) {
            refresh(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required: THEME selects the style used for inflation, and ORDER_GUID_KEY
        // is read further down.
        Bundle b = getArguments();
        theme = b.getInt("THEME");
        Context context = new ContextThemeWrapper(getActivity(), theme);
        // Cloning the inflater into the themed context makes the layout use theme rather than the
        // activity's own theme.
        LayoutInflater localInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(context);
        final int layoutId = R.layout.order_list;
        View v = localInflater.inflate(layoutId, container, false);
        views = new OrderListViews();
        views.toolbar = new SlimToolBar();
        views.toolbar.slimToolBarLayout = (LinearLayout) v.findViewById(R.id.slim_tool_bar_layout);
        views.toolbar.filterLayout = (LinearLayout) v.findViewById(R.id.filter_layout);
        views.toolbar.filterText = (TextView) v.findViewById(R.id.filter_text);
        views.toolbar.sortLayout = (LinearLayout) v.findViewById(R.id.sort_layout);
        views.toolbar.sortText = (TextView) v.findViewById(R.id.sort_text);
        views.listView = (ListView) v.findViewById(R.id.list_view);
        views.loadingView = v.findViewById(R.id.loading_layout);
        // A fresh view starts with no progress showing.
        syncing = false;
        host.hideProgress();
        // The search field is inflated on its own, without a parent, because onCreateOptionsMenu
        // installs it as the search item's action view.
        views.searchField = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.search, null);
        views.searchField.addTextChangedListener(searchWatcher);
        views.toolbar.slimToolBarLayout.setVisibility(View.GONE);
        // Initial sort and filter come from the saved guest order-list settings; refresh rereads
        // them, so later changes apply.
        SettingsDTO.OrderListSort sort = SettingsManager.getInstance().getSettings().getOrderListGuestSort();
        SettingsDTO.OrderListFilter filter = SettingsManager.getInstance().getSettings().getOrderListGuestFilter();
        orders = new ArrayList<>();
        // The adapter starts on the empty orders list; the refresh in onResume fills it.
        adapter = new OrderListAdapter2(getContext(), orders, filter, new OrderManager.OrderSortComparator(sort));
        adapter.registerDataSetObserver(new OrderListObserver(this));
        views.listView.setAdapter(adapter);
        views.listView.setOnItemClickListener(new OrderListItemClickListener());
        registerForContextMenu(views.listView);
        // The receiver is created here but registered only in onResume and unregistered in
        // onPause, so sync events are handled while the fragment is resumed.
        this.syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event code arrives as a serializable Integer stored under the LicenseEvent
                // class name; the codes below are grouped by the reaction they get.
                Integer action = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                switch (action) {
                    // These codes show sync progress.
                    case 14:
                    case 15:
                    case 20:
                    case 26: {
                        showSyncProgress(R.string.synchronizing);
                    } break;
                    // These codes carry an Exception extra, which goes through handleError.
                    case 17:
                    case 22:
                    case 28: {
                        Exception e = (Exception)intent.getSerializableExtra(Exception.class.getName());
                        OrderListFragment2.handleError(OrderListFragment2.this, e);
                    } break;
                    // For these codes, a background sync parks an account-required error, while a
                    // user-started sync opens sign-in with request code 10009, handled in
                    // onActivityResult.
                    case 18:
                    case 19: {
                        if (deferErrors) {
                            Exception e = new Exception(getString(R.string.authenticated_account_is_required));
                            handleError(OrderListFragment2.this, e);
                        } else {
                            AccountDialogs.openAccountSignIn(getContext(), 10009);
                        }
                    } break;
                    // Same split for this code: a parked error in deferred mode, otherwise the
                    // synchronization screen opens.
                    case 25: {
                        if (deferErrors) {
                            Exception e = new Exception(getString(R.string.business_selected_is_required));
                            OrderListFragment2.handleError(OrderListFragment2.this, e);
                        } else {
                            Intent i = new Intent(getContext(), SynchronizationActivity.class);
                            OrderListFragment2.this.startActivity(i);
                        }
                    } break;
                    // This code clears any parked error, restores deferred mode and reloads the
                    // list.
                    case 21: {
                        hideSyncProgress();
                        pendingError = null;
                        deferErrors = true;
                        refresh(true);
                    } break;
                    // This code only removes the progress.
                    case 23: {
                        hideSyncProgress();
                    } break;
                    default:
                        break;
                }
            }
        };
        views.loadingView.setVisibility(View.GONE);
        if (NetworkState.isOnline()) {
            // Posting delays the first background sync until after onCreateView has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startSync(true);
                }
            });
        }
        AppBootstrap.initialize();
        AppBootstrap.attach(getActivity());
        Bundle args = getArguments();
        final String orderGuid = args.getString("ORDER_GUID_KEY");
        // When the fragment is opened for a specific order, the checkout dialog opens after 300 ms
        // with the same theme.
        if (!TextUtils.isEmpty(orderGuid)) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderCheckoutDialog.show(getActivity(), theme, orderGuid);
                }
            }, 300);
        }
        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Sync stays suspended while the menu is open; the host's onContextMenuClosed resumes it.
        SyncManager.getInstance().pause();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Order order = null;
        // Header rows run their own long-press handling and get no order menu items.
        Object o = views.listView.getItemAtPosition(info.position);
        if (o instanceof OrderListRow) {
            order = ((OrderListRow)o).order;
        } else if (o instanceof Order) {
            order = (Order)o;
        } else if (o instanceof OrderStatusHeader) {
            ((OrderStatusHeader) o).handleLongPress(info.targetView);
        }
        if (order != null) {
            // The header title joins the localized word for order with the receipt text from
            // OrderViewModel.
            String headerTitle = String.format("%s %s",
                                               getString(R.string.order),
                                               new OrderViewModel(order).getReceiptText(false));
            menu.setHeaderTitle(headerTitle);
            MenuItem i;
            // Each id added here is handled in onContextItemSelected; only the transfer and delete
            // items depend on the order's state.
            i = menu.add(0, R.id.order_details, 0, R.string.properties);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_edit, 0, R.string.order_items);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_print, 0, R.string.print);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_share, 0, R.string.share);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_status, 0, R.string.status);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_extended_status, 0, R.string.extended_status);
            i.setEnabled(true);
            i = menu.add(0, R.id.order_transfer, 0, R.string.transfer);
            i.setEnabled(OrderManager.canTransfer(order));
            // Disabled transfer and delete items are hidden when AmountFormatter.hidesUnavailableActions() is
            // true; otherwise they show greyed out.
            i.setVisible(i.isEnabled() || !AmountFormatter.hidesUnavailableActions());
            i = menu.add(0, R.id.order_delete, 0, R.string.delete);
            i.setEnabled(OrderManager.canDelete(order));
            i.setVisible(i.isEnabled() || !AmountFormatter.hidesUnavailableActions());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item expands into searchField. Collapsing it clears the text, which through
        // searchWatcher reloads the full list.
        MenuItem menuitem = menu.add(0, R.id.action_bar_integrated_search, 0, R.string.search)
                .setIcon(DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionSearch));
        menuitem.setActionView(views.searchField);
        menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
        views.searchField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        menu.findItem(R.id.action_bar_integrated_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Expanding focuses the field and forces the soft keyboard open; collapsing hides
                // it again.
                views.searchField.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                views.searchField.setText("");
                views.searchField.clearFocus();
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(views.searchField.getWindowToken(), 0);
                }
                return true;
            }
        });

        // Sync and error items are added on every build; onPrepareOptionsMenu then enables or
        // hides them according to syncing and pendingError.
        MenuItem sync = menu.add(0, R.id.action_bar_sync, 0, R.string.synchronize);
        sync.setIcon(DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionRefresh));
        sync.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem syncErr = menu.add(0, R.id.action_bar_sync_error, 0, getString(R.string.error));
        syncErr.setIcon(DrawableUtils.getThemeDrawable(getContext(), R.attr.mdIcActionError));
        syncErr.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Sort and filter are always added to the action bar, but onPrepareOptionsMenu hides them
        // from users without the superuser or manager role.
        MenuItem sort = menu.add(0, R.id.action_bar_sort, 0, R.string.sort);
        sort.setIcon(ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_sort_list_black, false));
        sort.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem filter = menu.add(0, R.id.action_bar_filter, 0, R.string.filter);
        filter.setIcon(ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_filter_list_black, false));
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onDestroy() {
        // The dialog field is static and shared, so it is both dismissed and cleared when this
        // fragment is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Back and home both go through NavigationHelper.finishUnlessMain.
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(getContext());
        } else if (id == R.id.action_bar_search) {
            startItemSearch();
        } else if (id == R.id.action_bar_sync) {
            // A manual sync turns deferral off, so its first error appears in a dialog.
            startSync(false);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(getContext());
        }
        else if (id == R.id.action_bar_sync_error) {
            // Showing the parked error consumes it, and the rebuilt menu then hides the error
            // item.
            ErrorHandler.showError(getActivity(), pendingError);
            pendingError = null;
            refreshOptionsMenu();
        } else if (id == R.id.action_bar_sort) {
            // The chosen sort is saved before the reload because refresh reads the sort from
            // settings.
            OrderListActivity.showSortDialog(getContext(), SettingsManager.getInstance().getSettings().getOrderListGuestSort(), new OrderListActivity.SortSelectionListener() {
                @Override
                public void onSortSelected(SettingsDTO.OrderListSort which) {
                    SettingsManager.getInstance().getSettings().setOrderListGuestSort(which);
                    SettingsManager.getInstance().save();
                    refresh(true);
                }
            });
        } else if (id == R.id.action_bar_filter) {
            // The filter dialog receives the current filter, and refresh then rereads the filter
            // from settings.
            OrderListActivity.showFilterDialog(getContext(), SettingsManager.getInstance().getSettings().getOrderListGuestFilter(), true, new Callable() {
                @Override
                public Object call() throws Exception {
                    refresh(true);
                    return null;
                }
            });
        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onStart() {
        // A background sync is scheduled two seconds after start, but only when sync is enabled in
        // settings.
        if (SettingsManager.getInstance().getSettings().isSyncEnabled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel if activity is removed from foreground
                    if (getActivity() != null && getActivity().hasWindowFocus())
                        startSync(true);
                }
            }, 2000);
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        try {
            // Any failure while unregistering is logged so that the pause still completes.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
        }
        // Progress is cleared here because, once unregistered, the receiver no longer gets the
        // events that would hide it.
        hideSyncProgress();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While syncing, the sync action is disabled and the error item hidden. With deferred mode
        // on and an error parked, the error item is shown. Otherwise only sync is offered.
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
        // Reapplies the typed query so the list stays filtered after a menu rebuild.
        if (!TextUtils.isEmpty(views.searchField.getText())) {
            this.adapter.applyFilter(views.searchField.getText());
        }
        menu.findItem(R.id.action_bar_sort).setVisible(PermissionsState.hasRole(UserRoles.Role.SUPERUSER) || PermissionsState.hasRole(UserRoles.Role.MANAGER));
        menu.findItem(R.id.action_bar_filter).setVisible(PermissionsState.hasRole(UserRoles.Role.SUPERUSER) || PermissionsState.hasRole(UserRoles.Role.MANAGER));
    }

    @Override
    public void onResume() {
        // Reloads the list, returns to deferred error mode and resumes SyncManager, which
        // onCreateContextMenu pauses.
        refresh(true);
        deferErrors = true;
        SyncManager.getInstance().resume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);
        // This registration pairs with the unregister in onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, filter);
        // The last sync intent is replayed so that a sync which began while paused still shows
        // progress; only the progress codes are checked here.
        Intent lastIntent = EntitySynchronizer.getInstance().getIntent();
        if (lastIntent != null) {
            Integer licenseAction = (Integer) lastIntent.getSerializableExtra(LicenseEvent.class.getName());
            switch (licenseAction) {
                case 14:
                case 15:
                case 20:
                case 26: {
                    showSyncProgress(R.string.synchronizing);
                } break;
            }
        }
        refreshOptionsMenu();
        super.onResume();
    }

    /**
     * Refreshes the orders list.
     * @param animate whether the orders are reloaded before the list is refreshed
     */
    @Override
    public void refresh(boolean animate) {
        // The adapter is read back from the list view; the local variable named adapter below
        // shadows the field.
        ListAdapter a = views.listView.getAdapter();
        if (animate) {
            // The list is refilled in place, so the object passed to the adapter in onCreateView
            // stays the one in use.
            orders.clear();
            // Loads orders for the session user, with the other three criteria passed as null.
            List<Order> tmp = OrderManager.loadOrders(SessionManager.getInstance().getUserGuid(), null, null, null);
            orders.addAll(tmp);
            OrderListAdapter2 adapter = (OrderListAdapter2) a;
            // Sort and filter are reread from settings so that choices from the sort and filter
            // dialogs take effect.
            adapter.comparator = new OrderManager.OrderSortComparator(SettingsManager.getInstance().getSettings().getOrderListGuestSort());
            adapter.orderFilter = SettingsManager.getInstance().getSettings().getOrderListGuestFilter();
            // A null constraint runs the adapter's filter with no text, and any typed search is
            // then applied on top.
            adapter.getFilter().filter(null);
            if (!TextUtils.isEmpty(views.searchField.getText())) {
                this.adapter.applyFilter(views.searchField.getText());
            }
        }
        host.setTitle(getString(R.string.orders));
        // The list view is hidden when the adapter reports no rows.
        if (views.listView.getAdapter().getCount() != 0) {
            views.listView.setVisibility(View.VISIBLE);
        } else {
            views.listView.setVisibility(View.GONE);
        }
        views.toolbar.filterText.setText(R.string.filter);
        // The toolbar label shows the title of the saved sort.
        views.toolbar.sortText.setText(SettingsManager.getInstance().getSettings().getOrderListGuestSort().getTitleResId());
    }

    /**
     * Moves a guest order to the table picked in the location picker: TransferOrderAction saves
     * the table, then TransferOrderCallback reloads the list, both through a SyncTask.
     */
    public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
        /**
         * The fragment whose context runs the transfer task.
         */
        public final OrderListFragment2 outer;
        public final Order order;

        public TableSelectionHandler(OrderListFragment2 outer, Order order) {
            this.outer = outer;
            this.order = order;
        }

        @Override
        public void onResult(Table table) {
            // SyncTask gets the saving and saved message ids, the order, the action that moves it
            // to the chosen table, and the callback that reloads the list.
            new AppDialogs.SyncTask(outer.getContext(),
                    R.string.saving,
                    R.string.saved,
                    order,
                    new TransferOrderAction(this, table),
                    new TransferOrderCallback(this)).execute();
        }
    }
}
