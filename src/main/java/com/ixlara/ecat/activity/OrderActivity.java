/*
 * Edits one order and its items on an Android screen. onCreate takes the order and table from the
 * saved state or the launching intent, then keeps or replaces the static OrderManager session and
 * wires the views and list adapter. The session in editSession is shared static state read by the
 * callbacks, the adapter and the nested handlers, and it is released and cleared on exit, when a
 * finishing activity pauses, or when onCreate opens a different order or table. OrderAdapter holds
 * the session's full item list plus a filtered, sorted copy that its Filter rebuilds from the
 * saved filter and sort settings. refresh(true) reruns that filter, while refresh(false) only
 * updates the title, subtitle, status text, total and filter/sort labels. Status changes go
 * through choice or confirmation dialogs, and print, share, close and transfer first save pending
 * changes before running their follow-up callable.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.commonui.fragment.ItemViewDialogFragment;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.ActionBarHost;
import unnamed.AmountFormatter;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.ErrorHandler;
import unnamed.BusinessUtils;
import unnamed.Callbacks;
import unnamed.CatalogItemHolder;
import unnamed.MenuItemListHelper;
import unnamed.ColorBlender;
import unnamed.ColorUtils;
import unnamed.CreateOrderCallable;
import unnamed.DefaultIcon;
import unnamed.DialogHelper;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.ErrorNotifier;
import unnamed.FilterSortBarViews;
import unnamed.FolderUtils;
import unnamed.ImageBinder;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.OrderActions;
import unnamed.OrderActivityCallable;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderDetailsDialogFragment;
import unnamed.OrderEditFragment;
import unnamed.OrderItemRules;
import unnamed.OrderItemUtils;
import unnamed.OrderManager;
import unnamed.OrderSavedCallable;
import unnamed.PersistOrderCallable;
import unnamed.PriceViews;
import unnamed.ProductAddedListener;
import unnamed.DefaultDateFormat;
import unnamed.CustomAction;
import unnamed.SettingsManager;
import unnamed.ShareOrderCallable;
import unnamed.SortChoiceListener;
import unnamed.StatusChoiceListener;
import unnamed.StatusListener;
import unnamed.SyncManager;

/**
 * Serves the order and its items to OrderEditFragment through getOrder and getOrderItems, and
 * takes back edits through saveOrder with details, refresh and the onOrder callbacks.
 */
public class OrderActivity extends BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks, OrderEditFragment.OrderProvider, OrderEditFragment.OrderEditListener {
    /**
     * Static, so it outlives one activity instance. onCreate keeps it across recreation only when
     * the order and table GUIDs match. confirmExit, onPause on finishing, and onCreate on a
     * mismatch release it and set it to null. Most methods use it without a null check, so they
     * rely on onCreate having set it.
     */
    public static OrderManager editSession;
    /**
     * Set by setupList. refresh, refreshItem and resetFilterForItem reach the same adapter through
     * the list view instead of this field.
     */
    public OrderAdapter adapter;
    /**
     * True when the session order's id is 0 at onCreate. saveOrder then asks for a status while
     * such an order is still OPEN, and onResume may open the details dialog.
     */
    public boolean isNewOrder;
    public OrderViews views = null;
    /**
     * Records whether the details dialog was already opened for a new order, so onResume opens it
     * at most once. It is restored from the saved state, or else from the intent extra, under
     * EDIT_ORDER_DETAILS_DIALOG_SHOWN.
     */
    public Boolean editDialogShown = Boolean.FALSE;

    /**
     * Selects only the given item. If the current order-item filter would hide it, the filter is
     * switched to show all items, saved, and a short toast tells the user. This keeps the
     * highlighted item visible after refresh(true) reapplies the filter.
     */
    public static void resetFilterForItem(OrderActivity activity, OrderItem orderItem) {
        ((OrderAdapter) activity.views.listView.getAdapter()).clearSelection();
        orderItem.setSelected(true);
        if (!OrderItemUtils.matchesFilter(orderItem, SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder())) {
            SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder().setAllOrderItems(true);
            SettingsManager.getInstance().save();
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, R.string.filtering_was_deactivated, 0).show();
        }
        activity.refresh(true);
    }

    /**
     * Saves pending session changes and then runs callable. When persistChanges reports changes,
     * the save runs in a SyncTask with PersistOrderCallable, and callable is handed to
     * OrderSavedCallable for afterwards. Otherwise the header is refreshed without refiltering and
     * callable runs at once; any exception it throws is only printed. With no session, nothing
     * runs, callable included.
     */
    public static void saveAndRun(OrderActivity activity, Callable callable) {
        // Locks on the activity, so callers on the same activity check the session and start the
        // save one at a time.
        synchronized (activity) {
            if (editSession != null) {
                // confirmExit and saveBeforeRun use this same persistChanges check to decide
                // whether to ask about saving.
                if (editSession.persistChanges()) {
                    new AppDialogs.SyncTask(activity, R.string.saving, R.string.saved, editSession.order, new PersistOrderCallable(activity),
                            new OrderSavedCallable(activity, callable)).execute();
                } else {
                    activity.refresh(false);
                    if (callable != null) {
                        try {
                            callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // Adds one entry per item status to the menu (if given) and tells whether any entry is shown.
    public static boolean addStatusMenuItems(ContextMenu menu, OrderItem orderItem) {
        // All seven statuses follow one pattern. An entry is shown when the change is allowed, or
        // whenever hidesUnavailableActions is false, and a shown but disallowed entry is added
        // disabled. With a null menu nothing is added and only the result is computed; populate
        // uses this to enable the status label.
        boolean modified = false;
        boolean canOpen = canChangeStatus(orderItem, OrderItem.OrderItemStatus.OPEN, true);
        // For example, with hidesUnavailableActions false and a disallowed OPEN change, showOpen
        // is true, so the entry appears greyed out and the method returns true.
        boolean showOpen = canOpen || !AmountFormatter.hidesUnavailableActions();
        modified |= showOpen;
        if (showOpen && menu != null) {
            // These item ids are the ones dispatched in onContextItemSelected.
            MenuItem item = menu.add(0, R.id.order_item_open, 0, R.string.cmd_order_item_open);
            item.setEnabled(canOpen);
            item.setVisible(showOpen);
        }
        boolean canRequest = canChangeStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED, true);
        boolean showRequest = canRequest || !AmountFormatter.hidesUnavailableActions();
        modified |= showRequest;
        if (showRequest && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_request, 0, R.string.cmd_order_item_request);
            item.setEnabled(canRequest);
            item.setVisible(showRequest);
        }
        boolean canProcess = canChangeStatus(orderItem, OrderItem.OrderItemStatus.PROCESSING, true);
        boolean showProcess = canProcess || !AmountFormatter.hidesUnavailableActions();
        modified |= showProcess;
        if (showProcess && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_preparation_begin, 0, R.string.cmd_order_item_begin_preparation);
            item.setEnabled(canProcess);
            item.setVisible(showProcess);
        }
        boolean canReady = canChangeStatus(orderItem, OrderItem.OrderItemStatus.READY, true);
        boolean showReady = canReady || !AmountFormatter.hidesUnavailableActions();
        modified |= showReady;
        if (showReady && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_preparation_end, 0, R.string.cmd_order_item_end_preparation);
            item.setEnabled(canReady);
            item.setVisible(showReady);
        }
        boolean canSend = canChangeStatus(orderItem, OrderItem.OrderItemStatus.SENDING, true);
        boolean showSend = canSend || !AmountFormatter.hidesUnavailableActions();
        modified |= showSend;
        if (showSend && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_send, 0, R.string.cmd_order_item_send);
            item.setEnabled(canSend);
            item.setVisible(showSend);
        }
        boolean canDeliver = canChangeStatus(orderItem, OrderItem.OrderItemStatus.DELIVERED, true);
        boolean showDeliver = canDeliver || !AmountFormatter.hidesUnavailableActions();
        modified |= showDeliver;
        if (showDeliver && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_deliver, 0, R.string.cmd_order_item_deliver);
            item.setEnabled(canDeliver);
            item.setVisible(showDeliver);
        }
        boolean canCancel = canChangeStatus(orderItem, OrderItem.OrderItemStatus.CANCELED, true);
        boolean showCancel = canCancel || !AmountFormatter.hidesUnavailableActions();
        modified |= showCancel;
        if (showCancel && menu != null) {
            MenuItem item = menu.add(0, R.id.order_item_cancel, 0, R.string.cmd_order_item_cancel);
            item.setEnabled(canCancel);
            item.setVisible(showCancel);
        }
        return modified;
    }

    /**
     * Builds the launch intent without a table, so onCreate falls back to the order's own table.
     */
    public static Intent createIntent(Context context, Order order) {
        return createIntentWithTable(context, order, null);
    }

    /**
     * The order and table are stored as Parcelable extras keyed by their class names, which are
     * the keys onCreate reads back. A null table becomes a null extra, which onCreate treats as
     * absent.
     */
    public static Intent createIntentWithTable(Context context, Order order, Table table) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(Order.class.getName(), (Parcelable) order);
        intent.putExtra(Table.class.getName(), (Parcelable) table);
        return intent;
    }

    /**
     * Allows a change when OrderItemUtils allows it. Unless the third argument is true, the
     * current and target statuses must also be both in progress or both not. Every call shown here
     * passes true, so in those calls the result equals the OrderItemUtils check alone.
     */
    public static boolean canChangeStatus(OrderItem orderItem, OrderItem.OrderItemStatus status, boolean refresh) {
        return OrderItemUtils.canChangeStatus(orderItem, status, false)
                && (OrderItemUtils.isInProgressStatus(orderItem.getStatus()) == OrderItemUtils.isInProgressStatus(status) || refresh);
    }

    /**
     * Does nothing when the item already has the target status. Otherwise it applies the change,
     * then selects the item and scrolls to it through refreshItem. An error from the change goes
     * to AppDialogs.handleError and skips the refresh.
     */
    public final void changeItemStatus(OrderItem item, OrderItem.OrderItemStatus status) {
        if (item.getStatus() != status) {
            try {
                OrderItemUtils.changeStatus(item, status, false);
                refreshItem(item);
            } catch (Exception ex) {
                AppDialogs.handleError(this, ex);
            }
        }
    }

    /**
     * Creates the adapter over the session's item list, with the saved filter serialized by
     * ColorBlender and a comparator for the saved sort, then attaches it to the list. It needs
     * both views and editSession set, so onCreate calls it after both exist.
     */
    public final void setupList() {
        this.adapter = new OrderAdapter(this, editSession.items,
                ColorBlender.serialize(SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder()),
                new OrderItemUtils.OrderItemComparator(SettingsManager.getInstance().getSettings().getOrderItemListSortForOrder()));
        // Every list published by the adapter's filter triggers a header refresh. refresh(false)
        // is used here because refresh(true) would filter again, and publishing that result would
        // call onChanged once more.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                OrderActivity.this.refresh(false);
                super.onChanged();
                // Runs after the filtered rows are published, so the scroll lands on the selected
                // item's final position.
                DialogHelper.scrollToHighlighted(OrderActivity.this.views.listView);
            }

            @Override
            public void onInvalidated() {
                OrderActivity.this.refresh(false);
                super.onInvalidated();
            }
        });
        this.views.listView.setAdapter(this.adapter);
        this.views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the same context menu as a long press, which
                // onCreateContextMenu builds.
                parent.showContextMenuForChild(view);
            }
        });
    }

    /**
     * Changes the order status and then runs callable. If the status differs from the current one,
     * PAID goes through the payment dialog and every other status through a confirmation; both
     * receive statusChange to run. If the status is unchanged, statusChange runs at once, which
     * only refreshes and runs callable. A failed change is reported through handleError, and
     * callable still runs afterwards.
     */
    public final void changeOrderStatus(Order.OrderStatus status, Callable<Integer> callable) {
        Callable statusChange = new Callable() {
            @Override
            public Object call() throws Exception {
                try {
                    OrderActivity.editSession.changeStatus(status);
                    OrderActivity.this.refresh(true);
                } catch (Exception e) {
                    AppDialogs.handleError(OrderActivity.this, e);
                }
                if (callable != null) {
                    // saveOrder passes a CloseHandler here, so saving and closing still follow the
                    // status step even when the change failed.
                    callable.call();
                }
                return null;
            }
        };
        if (status != editSession.order.getStatus()) {
            if (status == Order.OrderStatus.PAID) {
                OrderActions.showPaymentDialog(this, editSession.order, editSession.items, statusChange);
            } else {
                OrderActions.showStatusConfirmation(this, editSession.order, editSession.items, status, statusChange);
            }
        } else {
            try {
                statusChange.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves and closes. A new order that is still OPEN first asks for a status, titled with the
     * session label; the chosen status goes through changeOrderStatus with the CloseHandler as its
     * follow-up. In every other case the CloseHandler runs immediately.
     */
    public final void saveOrder() {
        Callable saveAndClose = new CloseHandler(this);
        if (isNewOrder && editSession.order.getStatus() == Order.OrderStatus.OPEN) {
            OrderActions.chooseOrderStatus(this,
                    getString(R.string.choose_status_for) + " " + getString(R.string.order).toLowerCase() + " "
                    + editSession.getLabel(true), editSession.order.getStatus(), new OrderActions.OrderStatusCallback() {
                @Override
                public void select(Order.OrderStatus status) {
                    OrderActivity.this.changeOrderStatus(status, saveAndClose);
                }
            });
        } else {
            try {
                saveAndClose.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the screen. With unsaved changes the user is asked to save: yes runs saveOrder, and
     * no releases and clears the session and calls NavigationHelper.finishUnlessMain. Without
     * changes, or without a session, the session is released if present and the same finish call
     * follows.
     */
    public final void confirmExit() {
        if (editSession != null && editSession.persistChanges()) {
            AppDialogs.showConfirm(this, getString(R.string.question_save_modified_data), getString(R.string.warning), new Callable() {
                @Override
                public Object call() throws Exception {
                    OrderActivity.this.saveOrder();
                    return null;
                }
            }, new Callable() {
                @Override
                public Object call() throws Exception {
                    OrderActivity.editSession.release();
                    // Cleared after release, so a later onCreate or onPause neither reuses nor
                    // releases it again.
                    OrderActivity.editSession = null;
                    NavigationHelper.finishUnlessMain(OrderActivity.this);
                    return null;
                }
            });
        } else {
            if (editSession != null) {
                editSession.release();
                editSession = null;
            }
            NavigationHelper.finishUnlessMain(this);
        }
    }

    /**
     * Only an order that OrderManager.canTransfer accepts opens the location picker, starting at
     * its current table. The chosen table goes to TableSelectionHandler. Otherwise an error dialog
     * says the order can not be transferred.
     */
    public final void transferOrder() {
        if (OrderManager.canTransfer(editSession.order)) {
            OrderListActivity.showLocationPicker(this, editSession.order.getTable(), new TableSelectionHandler(this), false);
        } else {
            AppDialogs.handleError(this, new Exception(getString(R.string.order_can_not_be_transferred)));
        }
    }

    /**
     * When there is nothing to save, listener runs directly. Otherwise the user is asked first,
     * and yes saves through saveAndRun, which runs listener after the save. No runs nothing at
     * all. Print and share go through here.
     */
    public final void saveBeforeRun(Callable<Integer> listener) {
        if (editSession.persistChanges()) {
            AppDialogs.showConfirm(this, getString(R.string.question_save_modified_data), getString(R.string.warning), new Callable() {
                @Override
                public Object call() throws Exception {
                    OrderActivity.saveAndRun(OrderActivity.this, listener);
                    return null;
                }
            }, null);
        } else {
            try {
                listener.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every item's selection flag, marks this item, reapplies filter and sort, then scrolls
     * to the highlighted row.
     */
    public void refreshItem(OrderItem item) {
        ((OrderAdapter) this.views.listView.getAdapter()).clearSelection();
        item.setSelected(true);
        refresh(true);
        // Filtering completes asynchronously, so this scroll may run before the new list is
        // published. The observer set in setupList scrolls again once it is published.
        DialogHelper.scrollToHighlighted(this.views.listView);
    }

    @Override
    public void saveOrder(ActionBarHost host, String orderName, String serviceTypeName, int numberOfPersons, DateTime serviceDate, Order savedOrderReference) {
        // Passes the edited name, service type, number of persons and date, plus false, to
        // OrderActions. Once it calls back, the header is refreshed without refiltering.
        OrderActions.saveOrderDetails(host, orderName, serviceTypeName, numberOfPersons, serviceDate, savedOrderReference, false, new Callable() {
            @Override
            public Object call() throws Exception {
                OrderActivity.this.refresh(false);
                return null;
            }
        });
    }

    /**
     * Shows a single-choice dialog listing only the statuses OrderItemRules allows for the item,
     * in the fixed order open, requested, processing, ready, sending, delivered, canceled.
     * statuses and labels grow together, so StatusChoiceListener can map a picked index to its
     * status. currentIndex marks the item's current status; it stays -1 when that status is not
     * listed, which leaves no entry checked.
     */
    public final void showStatusDialog(OrderItem item) {
        StatusListener listener = new StatusListener() {
            @Override
            public void change(OrderItem.OrderItemStatus status) {
                OrderActivity.this.changeItemStatus(item, status);
            }
        };
        int currentIndex = -1;
        List<OrderItem.OrderItemStatus> statuses = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.OPEN, true)) {
            statuses.add(OrderItem.OrderItemStatus.OPEN);
            labels.add(getString(R.string.order_item_status_open));
            if (item.getStatus() == OrderItem.OrderItemStatus.OPEN) {
                // For example, if only OPEN and REQUESTED are allowed and the item is REQUESTED,
                // labels holds two entries and currentIndex becomes 1.
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.REQUESTED, true)) {
            statuses.add(OrderItem.OrderItemStatus.REQUESTED);
            labels.add(getString(R.string.order_item_status_requested));
            if (item.getStatus() == OrderItem.OrderItemStatus.REQUESTED) {
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.PROCESSING, true)) {
            statuses.add(OrderItem.OrderItemStatus.PROCESSING);
            labels.add(getString(R.string.order_item_status_processing));
            if (item.getStatus() == OrderItem.OrderItemStatus.PROCESSING) {
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.READY, true)) {
            statuses.add(OrderItem.OrderItemStatus.READY);
            labels.add(getString(R.string.order_item_status_ready));
            if (item.getStatus() == OrderItem.OrderItemStatus.READY) {
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.SENDING, true)) {
            statuses.add(OrderItem.OrderItemStatus.SENDING);
            labels.add(getString(R.string.order_item_status_sending));
            if (item.getStatus() == OrderItem.OrderItemStatus.SENDING) {
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.DELIVERED, true)) {
            statuses.add(OrderItem.OrderItemStatus.DELIVERED);
            labels.add(getString(R.string.order_item_status_delivered));
            if (item.getStatus() == OrderItem.OrderItemStatus.DELIVERED) {
                currentIndex = labels.size() - 1;
            }
        }
        if (OrderItemRules.canTransition(item, OrderItem.OrderItemStatus.CANCELED, true)) {
            statuses.add(OrderItem.OrderItemStatus.CANCELED);
            labels.add(getString(R.string.order_item_status_canceled));
            if (item.getStatus() == OrderItem.OrderItemStatus.CANCELED) {
                currentIndex = labels.size() - 1;
            }
        }
        CharSequence[] statusesArray = labels.toArray(new CharSequence[0]);
        String title = getString(R.string.choose_status_for) + " " + getString(R.string.order_item).toLowerCase() + " '"
                + item.getProduct().getName() + "'";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Picking the current status again changes nothing, because changeItemStatus skips a
        // status the item already has.
        builder.setSingleChoiceItems(statusesArray, currentIndex, new StatusChoiceListener(listener, statuses));
        builder.create().show();
    }

    @Override
    public Order getOrder() {
        // Reads the shared session, so it relies on onCreate having set editSession.
        return editSession.order;
    }

    @Override
    public void refresh(boolean updatePrices) {
        if (updatePrices) {
            OrderAdapter adapter = (OrderAdapter) this.views.listView.getAdapter();
            // Replaced before filtering, because performFiltering reads the comparator field.
            adapter.comparator = new OrderItemUtils.OrderItemComparator(SettingsManager.getInstance().getSettings().getOrderItemListSortForOrder());
            adapter.getFilter().filter(ColorBlender.serialize(SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder()));
        }
        setTitle(R.string.order_items);
        if (editSession != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(getString(R.string.order) + " " + editSession.getLabel(false));
            }
            // Makes onPrepareOptionsMenu run again, so enabled states follow the current session.
            invalidateOptionsMenu();
            // The left side shows the order status name and the session's extended status label.
            // The right side shows the total, with or without tax according to the SHOW_TAX
            // business parameter.
            this.views.leftPlace.setText(OrderManager.getStatusName(editSession.order) + " - " + editSession.computeExtendedStatus().getLabel());
            AmountFormatter.setAmount(editSession.getTotal(BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX)), this.views.rightPlace);
            this.views.filterSortBar.filterText.setText(R.string.filter);
            this.views.filterSortBar.sortText.setText(SettingsManager.getInstance().getSettings().getOrderItemListSortForOrder().getTitle());
        }
    }

    @Override
    public void onOrderShared(Order order) {
        OrderActions.chooseOrderStatus(this,
                getString(R.string.choose_status_for) + " " + getString(R.string.order).toLowerCase() + " " + editSession.getLabel(true),
                order.getStatus(), new OrderActions.OrderStatusCallback() {
            @Override
            public void select(Order.OrderStatus status) {
                OrderActivity.this.changeOrderStatus(status, null);
            }
        });
    }

    @Override
    public void onOrderPrinted(Order order) {
        // After printing, the transfer flow starts; it opens the picker only for a transferable
        // order.
        transferOrder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the catalog browser started by the add action with request code 10005. The
        // picked product is reloaded through EntityRepository and added to the session order, and
        // ProductAddedListener receives the outcome. A result without extras passes a null product
        // on.
        if (resultCode == Activity.RESULT_OK && requestCode == 10005) {
            Bundle extras = data.getExtras();
            Product product = EntityRepository.refresh(extras != null ? (Product) extras.get(Product.class.getName()) : null);
            PriceViews.addProductToOrder(this, editSession.order, product, new ProductAddedListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes prompt as the home button.
        confirmExit();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position indexes the filtered list the adapter shows, so getItemAtPosition returns
        // the item of the row that was pressed.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        OrderItem orderItem = (OrderItem) this.views.listView.getItemAtPosition(menuInfo.position);
        // Status entries go through changeItemStatus. Removal takes the item out of the session,
        // plays a tone, vibrates for 50 ms and refilters. Unmatched ids, or a null item, fall
        // through to the superclass.
        if (orderItem != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.order_item_open) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.OPEN);
                return true;
            }
            if (itemId == R.id.order_item_details) {
                PriceViews.showItemPrice(this, orderItem, new OrderItemUpdateListener(this), null, null, null);
                return true;
            }
            if (itemId == R.id.order_status) {
                showStatusDialog(orderItem);
                return true;
            }
            if (itemId == R.id.order_item_request) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED);
                return true;
            }
            if (itemId == R.id.order_item_preparation_begin) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.PROCESSING);
                return true;
            }
            if (itemId == R.id.order_item_preparation_end) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.READY);
                return true;
            }
            if (itemId == R.id.order_item_send) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.SENDING);
                return true;
            }
            if (itemId == R.id.order_item_deliver) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.DELIVERED);
                return true;
            }
            if (itemId == R.id.order_item_remove) {
                editSession.removeItem(orderItem);
                DialogHelper.playTone(11);
                DialogHelper.vibrate(50L);
                refresh(true);
                return true;
            }
            if (itemId == R.id.order_item_cancel) {
                changeItemStatus(orderItem, OrderItem.OrderItemStatus.CANCELED);
                refresh(true);
                return true;
            }
            // Consumes the choice and does nothing else.
            if (itemId == R.id.menu_option_cancel) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the views inflated below pick up the
        // theme.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_edit);
        // Stays null unless saved state supplies the flag, so the intent extra decides instead.
        Boolean shownFlag = null;
        this.views = new OrderViews();
        this.views.filterSortBar = new FilterSortBarViews();
        this.views.filterSortBar.slimToolBarLayout = (LinearLayout) findViewById(R.id.slim_tool_bar_layout);
        this.views.filterSortBar.filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        this.views.filterSortBar.filterText = (TextView) findViewById(R.id.filter_text);
        this.views.filterSortBar.sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
        this.views.filterSortBar.sortText = (TextView) findViewById(R.id.sort_text);
        this.views.listView = (ListView) findViewById(R.id.list_view);
        this.views.slimStatusBar = findViewById(R.id.lyt_slim_status_bar);
        this.views.leftPlace = (TextView) findViewById(R.id.txt_left_place);
        this.views.rightPlace = (TextView) findViewById(R.id.txt_right_place);
        this.views.moreDetailsImage = (ImageView) findViewById(R.id.img_more_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        Order order = savedInstanceState == null ? null : (Order) savedInstanceState.getParcelable(Order.class.getName());
        if (order == null) {
            if (extras != null) {
                order = (Order) extras.get(Order.class.getName());
            } else {
                order = null;
            }
        }
        if (order != null) {
            order = EntityRepository.refresh(order);
        }
        BaseEntity tableEntity = savedInstanceState == null ? null : (Table) savedInstanceState.getParcelable(Table.class.getName());
        if (tableEntity == null) {
            if (extras != null) {
                tableEntity = (Table) extras.get(Table.class.getName());
            } else {
                tableEntity = null;
            }
        }
        if (tableEntity == null && order != null) {
            tableEntity = order.getTable();
        }
        // A table whose id is -1 is not reloaded, and table stays null, so the session order gets
        // no table.
        boolean isNewTableAtServerSede = tableEntity != null && tableEntity.getId() == -1;
        Table table;
        if (tableEntity != null && !isNewTableAtServerSede) {
            table = (Table) EntityRepository.refresh(tableEntity);
        } else {
            table = null;
        }
        if (editSession == null) {
            // First opening: a fresh session wraps the loaded order, and its order receives the
            // resolved table.
            editSession = new OrderManager(order);
            editSession.order.setTable(table);
        } else {
            // The running edit session is kept only when it belongs to the same order and the same table.
            Order currentEditedOrder = editSession.order;
            // The orders count as the same when both GUIDs are empty, or both are non-empty and
            // equal. For example, two orders with empty GUIDs match, while an order with an empty
            // GUID never matches one that has a GUID.
            boolean isNewOrReused = currentEditedOrder != null && order != null
                    && (TextUtils.isEmpty(currentEditedOrder.getGuid()) && TextUtils.isEmpty(order.getGuid())
                    || !TextUtils.isEmpty(currentEditedOrder.getGuid()) && !TextUtils.isEmpty(order.getGuid())
                    && currentEditedOrder.getGuid().equals(order.getGuid()));
            // Tables match when both are null, or both exist with equal GUIDs. A session order
            // with a table never matches a null table here, such as the one produced by a -1 id.
            boolean newOrderAtSameTable = isNewOrReused && (currentEditedOrder.getTable() == null && table == null
                    || currentEditedOrder.getTable() != null && table != null && currentEditedOrder.getTable().getGuid().equals(table.getGuid()));
            // On a mismatch the old session is released and replaced, and a new default order-item
            // filter is saved. The filter used for the previous order therefore no longer applies.
            if (!isNewOrReused || !newOrderAtSameTable) {
                editSession.release();
                editSession = new OrderManager(order);
                editSession.order.setTable(table);
                SettingsManager.getInstance().getSettings().setOrderItemListFilterForOrder(new SettingsDTO.OrderItemListFilterForOrder());
                SettingsManager.getInstance().save();
            }
        }
        // An id of 0 sets isNewOrder, which drives the status prompt in saveOrder and the details
        // dialog in onResume.
        this.isNewOrder = editSession.order.getId() == 0;
        if (savedInstanceState != null) {
            // getBoolean returns false for an absent key, so once saved state exists shownFlag is
            // never null and the intent extra is not consulted.
            shownFlag = savedInstanceState.getBoolean("EDIT_ORDER_DETAILS_DIALOG_SHOWN");
        }
        this.editDialogShown = shownFlag;
        if (shownFlag == null) {
            this.editDialogShown = Boolean.valueOf(extras != null && extras.getBoolean("EDIT_ORDER_DETAILS_DIALOG_SHOWN"));
        }
        // 8 is View.GONE. The slim filter/sort bar and the details image are hidden, and sort and
        // filter are reached through the action bar.
        this.views.filterSortBar.slimToolBarLayout.setVisibility(8);
        this.views.moreDetailsImage.setVisibility(8);
        // Tapping the status bar opens the order details dialog, but only while a session still
        // exists.
        this.views.slimStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderActivity.editSession != null) {
                    OrderDetailsDialogFragment.show(OrderActivity.this, AppDialogs.getAppTheme(), OrderActivity.editSession.order);
                }
            }
        });
        // The adapter reads editSession.items, so the list is set up only after the session is
        // settled.
        setupList();
        registerForContextMenu(this.views.listView);
        AppBootstrap.initialize();
        AppBootstrap.attach(this);
        // Cancels any notification that ErrorNotifier holds under this order's key.
        ErrorNotifier.cancelNotification(OrderActions.getOrderKey(editSession.order));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.list_view) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            OrderItem orderItem = (OrderItem) this.views.listView.getItemAtPosition(info.position);
            if (orderItem != null) {
                if (orderItem.isSelected()) {
                    orderItem.setSelected(false);
                    // The child index is the adapter position minus the first visible position.
                    // For example, item 12 with first visible position 9 is child 3. getChildAt
                    // returns null when the row is off screen.
                    View childAtPosition = this.views.listView.getChildAt(info.position - this.views.listView.getFirstVisiblePosition());
                    if (childAtPosition != null) {
                        if (orderItem.isSelected()) {
                            childAtPosition.setBackgroundResource(R.drawable.shape_row_highlighted);
                        } else {
                            childAtPosition.setBackgroundDrawable(null);
                        }
                        childAtPosition.invalidate();
                    }
                }
                menu.setHeaderTitle(orderItem.getProduct().getName());
                menu.add(0, R.id.order_item_details, 0, R.string.properties);
                menu.add(0, R.id.order_status, 0, R.string.status);
                MenuItem menuItem = menu.add(0, R.id.order_item_remove, 0, R.string.cmd_order_item_delete);
                boolean canBeDeleted = OrderManager.canDelete(orderItem.getOrder()) && orderItem.getOrder().getStatus() == Order.OrderStatus.OPEN;
                menuItem.setEnabled(canBeDeleted);
                menuItem.setVisible(canBeDeleted || !AmountFormatter.hidesUnavailableActions());
            }
        } else if (v.getId() == R.id.txt_status) {
            // The status label carries its row's view holder as its tag, set in populate, and the
            // holder leads to the row's item.
            OrderItem orderItem = (OrderItem) ((OrderAdapter.OrderItemViewHolder) v.getTag()).entity;
            menu.setHeaderTitle(orderItem.getProduct().getName());
            addStatusMenuItems(menu, orderItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_bar_sort, 0, R.string.sort).setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_sort_list_black, false)).setShowAsAction(4);
        menu.add(0, R.id.action_bar_filter, 0, R.string.filter).setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_filter_list_black, false)).setShowAsAction(4);
        // The print icon follows the low-light setting.
        menu.add(0, R.id.action_bar_print, 0, R.string.print).setIcon(SettingsManager.getInstance().getSettings().isLowLight() ? R.drawable.ic_action_google_cloud_print_holo_dark : R.drawable.ic_action_google_cloud_print_holo_light).setShowAsAction(4);
        menu.add(0, R.id.action_bar_share, 0, R.string.share).setIcon(ColorUtils.getTintedDrawable(this, R.drawable.ic_action_share_black, false)).setShowAsAction(4);
        menu.add(0, R.id.order_transfer, 0, R.string.cmd_order_transfer).setIcon(SettingsManager.getInstance().getSettings().isLowLight() ? R.drawable.ic_action_bar_transfer_order : R.drawable.ic_action_bar_transfer_order).setShowAsAction(4);
        menu.add(0, R.id.order_details, 0, R.string.properties).setIcon(SettingsManager.getInstance().getSettings().isLowLight() ? R.drawable.ic_action_bar_edit_order : R.drawable.ic_action_bar_edit_order).setShowAsAction(4);
        menu.add(0, R.id.action_bar_search, 0, R.string.cmd_order_item_add).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch)).setShowAsAction(6);
        menu.add(0, R.id.action_bar_add, 0, R.string.cmd_order_item_add).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew)).setShowAsAction(6);
        menu.add(0, R.id.action_bar_done, 0, R.string.save).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept)).setShowAsAction(6);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_bar_back) {
            if (itemId == R.id.action_bar_search) {
                onSearchRequested();
            } else {
                if (itemId == R.id.action_bar_done) {
                    saveOrder();
                    return true;
                }
                if (itemId == android.R.id.home) {
                    confirmExit();
                    return true;
                }
                if (itemId == R.id.action_bar_add) {
                    // Items can be added only while the order is OPEN. The catalog browser opens
                    // as a selector over the root folder, and its result is matched in
                    // onActivityResult by 10005.
                    if (editSession.order.getStatus() == Order.OrderStatus.OPEN) {
                        startActivityForResult(CatalogBrowserFragmentActivity.createIntent(this, FolderUtils.getRootFolder(), null,
                                CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR, MenuItemListHelper.MenuItemFilter.ALL), 10005);
                    } else {
                        AppDialogs.handleError(this, new Exception(getString(R.string.order_can_not_be_edited)));
                    }
                    return true;
                }
                if (itemId == R.id.order_add) {
                    AppDialogs.showConfirm(this, getString(R.string.question_create_order), getString(R.string.information),
                            new CreateOrderCallable(this), null);
                    return true;
                }
                if (itemId == R.id.order_open) {
                    changeOrderStatus(Order.OrderStatus.OPEN, null);
                    return true;
                }
                if (itemId == R.id.order_details) {
                    OrderDetailsDialogFragment.show(this, AppDialogs.getAppTheme(), editSession.order);
                    return true;
                }
                if (itemId == R.id.order_transfer) {
                    transferOrder();
                    return true;
                }
                if (itemId == R.id.order_lock) {
                    changeOrderStatus(Order.OrderStatus.LOCKED, null);
                    return true;
                }
                if (itemId == R.id.order_close) {
                    changeOrderStatus(Order.OrderStatus.CLOSED, null);
                    return true;
                }
                if (itemId == R.id.order_verify) {
                    changeOrderStatus(Order.OrderStatus.VERIFIED, null);
                    return true;
                }
                if (itemId == R.id.order_pay) {
                    changeOrderStatus(Order.OrderStatus.PAID, null);
                    return true;
                }
                if (itemId == R.id.order_cancel) {
                    changeOrderStatus(Order.OrderStatus.CANCELED, null);
                    return true;
                }
                if (itemId == R.id.action_bar_print) {
                    // Print and share first offer to save unsaved changes; OrderActivityCallable
                    // and ShareOrderCallable run once that is settled.
                    saveBeforeRun(new OrderActivityCallable(this));
                    return true;
                }
                if (itemId == R.id.action_bar_share) {
                    saveBeforeRun(new ShareOrderCallable(this));
                    return true;
                }
                if (itemId == R.id.action_bar_sort) {
                    // The tag based sorts are not offered here.
                    int count = SettingsDTO.OrderItemListSort.values().length - 2;
                    // The count assumes exactly two values are skipped. sortItemCommands maps each
                    // dialog row to the ordinal of its sort.
                    int[] sortItemCommands = new int[count];
                    CharSequence[] sortItemDescriptions = new CharSequence[count];
                    SettingsDTO.OrderItemListSort[] sorts = SettingsDTO.OrderItemListSort.values();
                    int currentIndex = 0;
                    int index = 0;
                    for (SettingsDTO.OrderItemListSort sort : sorts) {
                        if (sort != SettingsDTO.OrderItemListSort.TAGS_ASC
                                && sort != SettingsDTO.OrderItemListSort.TAGS_DESC) {
                            // Ordinals are stored instead of rows because skipping the tag sorts
                            // shifts dialog rows away from the ordinals. SortChoiceListener
                            // receives this array to translate a picked row back.
                            sortItemCommands[index] = sort.ordinal();
                            sortItemDescriptions[index] = sort.getTitle();
                            if (sort.ordinal() == SettingsManager.getInstance().getSettings().getOrderItemListSortForOrder().ordinal()) {
                                // For example, if the saved sort is the third non-tag value,
                                // currentIndex becomes 2 and that row is checked.
                                currentIndex = index;
                            }
                            index++;
                        }
                    }
                    AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
                    sortBuilder.setTitle(R.string.sort);
                    sortBuilder.setSingleChoiceItems(sortItemDescriptions, currentIndex, new SortChoiceListener(this, sortItemCommands));
                    sortBuilder.create().show();
                } else if (itemId == R.id.action_bar_filter) {
                    // The dialog edits the saved filter object itself; its callback reapplies
                    // filter and sort.
                    OrderItemListActivity.showFilterDialog(this, SettingsManager.getInstance().getSettings().getOrderItemListFilterForOrder(), false, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            OrderActivity.this.refresh(true);
                            return null;
                        }
                    });
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (isFinishing()) {
            if (editSession != null) {
                editSession.release();
                editSession = null;
            }
            SyncManager.getInstance().stop();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editSession == null || editSession.order == null) {
            return false;
        }
        try {
            MenuItem menuItem = menu.findItem(R.id.order_transfer);
            boolean canBeTransfered = OrderManager.canTransfer(editSession.order);
            menuItem.setEnabled(canBeTransfered);
            menuItem.setVisible(canBeTransfered || !SettingsManager.getInstance().getSettings().isHideOptionsIfTheyAreNotAvailable());
            menuItem = menu.findItem(R.id.action_bar_search);
            canBeTransfered = editSession.canAddItem();
            menuItem.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch, canBeTransfered));
            menuItem.setEnabled(canBeTransfered);
            menuItem = menu.findItem(R.id.action_bar_add);
            canBeTransfered = editSession.canAddItem();
            menuItem.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew, canBeTransfered));
            menuItem.setEnabled(canBeTransfered);
            return true;
        } catch (Exception ex) {
            Logger.error("OrderActivity", ex);
            AppContext.reportException(ex);
            return false;
        }
    }

    @Override
    public void onResume() {
        // Refilters first, then starts SyncManager, which onPause stops only when finishing.
        refresh(true);
        SyncManager.getInstance().start();
        super.onResume();
        // A product left pending by the search flow, while the search mode's ordinal is 3, is
        // taken and added to the session order.
        if (BaseSearchableActivity.pendingEntity != null && BaseSearchableActivity.searchMode.ordinal() == 3) {
            Product product = (Product) BaseSearchableActivity.takePendingEntity();
            PriceViews.addProductToOrder(this, editSession.order, product, new ProductAddedListener(this));
        }
        if (editSession != null) {
            Order currentOrderClone = editSession.order;
            // Needs the show-details-at-creation setting, a new order and no earlier showing. The
            // flag is set before posting, so a second resume does not queue another dialog.
            if (SettingsManager.getInstance().getSettings().isShowOrderDetailsAtCreationTime() && this.isNewOrder && !this.editDialogShown.booleanValue()) {
                this.editDialogShown = Boolean.TRUE;
                // Posted to the main thread's queue, so the dialog opens after onResume returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        OrderDetailsDialogFragment.show(OrderActivity.this, AppDialogs.getAppTheme(), currentOrderClone);
                    }
                });
            }
        } else {
            // With no session there is nothing to edit, so the activity finishes on the next pass
            // of the message loop.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    OrderActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that recreating the activity does not reopen the details dialog; onCreate reads
        // it back.
        outState.putBoolean("EDIT_ORDER_DETAILS_DIALOG_SHOWN", this.editDialogShown.booleanValue());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        // Starts the system search with a custom action telling the search screen to pick an item
        // directly. Any stale pending entity is cleared, so onResume adds only what this search
        // returns.
        Bundle bundle = new Bundle();
        bundle.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, bundle, false);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public List<OrderItem> getOrderItems() {
        return editSession.items;
    }

    @Override
    public void onOrderTransferred(Order order) {
    }

    /**
     * Shows a filtered, sorted view of the session's items. allItems is the list given by
     * setupList, so selection flags and quantity edits act on the session's items; filteredItems
     * is replaced whole by the filter. getCount, getItem and both filter steps lock the adapter,
     * so reads and the list swap do not interleave.
     */
    public static class OrderAdapter extends BaseAdapter implements Filterable {
        public OrderItemFilter filter;
        public LayoutInflater inflater;
        public OrderActivity activity;
        public List<OrderItem> allItems;
        public Comparator<OrderItem> comparator;
        public List<OrderItem> filteredItems;

        public OrderAdapter(OrderActivity activity, List<OrderItem> items, CharSequence filterText, Comparator<OrderItem> comparator) {
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.allItems = items;
            this.comparator = comparator;
            // The first filtered list is built synchronously, so the list has rows before any
            // filter pass runs.
            this.filteredItems = OrderItemUtils.filterEntities(items, filterText, comparator);
        }

        /**
         * Fills a row from its holder's item; a null holder does nothing. Each clickable child
         * gets the holder as its tag, so its listener finds the row's current item after the row
         * is recycled. Plus and minus work only for OPEN items. The status button sends an OPEN
         * item to REQUESTED with a check icon, or back to OPEN with an edit icon when reopening is
         * allowed, and is disabled otherwise.
         */
        public static void populate(OrderItemViewHolder holder) {
            if (holder != null) {
                OrderItem orderItem = (OrderItem) holder.entity;
                holder.iconView.setTag(holder);
                holder.statusText.setTag(holder);
                holder.moreButton.setTag(holder);
                holder.plusButton.setTag(holder);
                holder.minusButton.setTag(holder);
                holder.changeStatusButton.setTag(holder);
                Product product = orderItem.getProduct();
                ContextThemeWrapper wrapper = new ContextThemeWrapper(holder.iconView.getContext(), R.style.Theme_MenuDroid_Green);
                boolean statusButtonEnabled;
                if ((orderItem.getStatus() == OrderItem.OrderItemStatus.OPEN)) {
                    holder.plusButton.setEnabled(true);
                    // Minus is enabled only while the quantity is above zero.
                    holder.minusButton.setEnabled(orderItem.getQuantity() > 0.0F);
                    holder.changeStatusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_ok_black, false));
                    // For an OPEN item, the status button's enabled state follows whether
                    // REQUESTED is allowed.
                    statusButtonEnabled = OrderItemUtils.canChangeStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED, false);
                } else if (OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.OPEN, true)) {
                    holder.plusButton.setEnabled(false);
                    holder.minusButton.setEnabled(false);
                    holder.changeStatusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_edit_black, false));
                    statusButtonEnabled = true;
                } else {
                    holder.plusButton.setEnabled(false);
                    holder.minusButton.setEnabled(false);
                    holder.changeStatusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_ok_black, false));
                    statusButtonEnabled = false;
                }
                holder.changeStatusButton.setEnabled(statusButtonEnabled);
                Drawable drawable = ColorUtils.getTintedDrawable(holder.iconView.getContext(), DefaultIcon.UNDEFINED.getIconResource(false), false);
                ImageBinder.bindImage(holder.iconView, product, product.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, drawable);
                holder.statusText.setText(orderItem.getStatus().getLabel());
                // The status label is clickable only when at least one status entry would be
                // shown; the null menu makes addStatusMenuItems only compute that.
                holder.statusText.setEnabled(OrderActivity.addStatusMenuItems(null, orderItem));
                holder.quantityText.setText(DefaultDateFormat.formatNumber(Float.valueOf(orderItem.getQuantity()), 0));
                // Formats the item's timestamp as hours, minutes and seconds on a 24-hour clock.
                holder.updatedText.setText(orderItem.getTimeStamp().toString("HH:mm:ss"));
                // Empty or null tags hide the tags line. 8 and 0 are View.GONE and View.VISIBLE.
                if (TextUtils.isEmpty(orderItem.getTags())) {
                    holder.tagsText.setVisibility(8);
                } else {
                    holder.tagsText.setVisibility(0);
                    holder.tagsText.setText(orderItem.getTags());
                }
                String modifiersAndNote = OrderItemUtils.buildModifiersText(orderItem.getModifiers(), orderItem.getNote());
                holder.modifiersText.setText(modifiersAndNote);
                holder.nameText.setText(product.getName());
                TextView descriptionText = holder.descriptionText;
                if (descriptionText != null) {
                    descriptionText.setText(product.getDescription());
                }
                // Without a selected price name, the whole price area is hidden and no totals are
                // computed.
                if (TextUtils.isEmpty(orderItem.getSelectedPriceName())) {
                    holder.pricesLayout.setVisibility(8);
                    holder.priceNameText.setText("");
                } else {
                    holder.pricesLayout.setVisibility(0);
                    holder.priceNameText.setText(orderItem.getSelectedPriceName());
                    ParamsContainerBase params = BusinessUtils.getParams();
                    BusinessParamsDTO.ParamType type = BusinessParamsDTO.ParamType.SHOW_TAX;
                    // Both totals include tax or not according to SHOW_TAX, and the discounted
                    // total is computed only when a discount is set. If the totals come out as
                    // 10.00 and 9.00, both are shown: 10.00 struck through beside 9.00. Equal
                    // totals hide the struck line.
                    float amountWithoutDiscount = OrderItemUtils.calculateItemTotal(orderItem, false, params.getBoolean(type));
                    float amount;
                    if (orderItem.getDiscount() == 0.0F) {
                        amount = amountWithoutDiscount;
                    } else {
                        amount = OrderItemUtils.calculateItemTotal(orderItem, true, BusinessUtils.getParams().getBoolean(type));
                    }
                    if (amountWithoutDiscount != amount) {
                        holder.totalWithoutDiscountText.setVisibility(0);
                        PriceViews.setStrikeThrough(holder.totalWithoutDiscountText);
                        AmountFormatter.setAmount(amountWithoutDiscount, holder.totalWithoutDiscountText);
                    } else {
                        holder.totalWithoutDiscountText.setVisibility(8);
                    }
                    AmountFormatter.setAmount(amount, holder.totalText);
                }
            }
        }

        /**
         * Clears the flag on every item, filtered out or not, so a following setSelected leaves
         * exactly one item highlighted.
         */
        public void clearSelection() {
            for (OrderItem item : allItems) {
                item.setSelected(false);
            }
        }

        @Override
        public int getCount() {
            // Locked so the count and the list swap in publishResults do not interleave.
            synchronized (this) {
                return filteredItems.size();
            }
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new OrderItemFilter();
            }
            return filter;
        }

        @Override
        public Object getItem(int position) {
            // The position indexes filteredItems, not the session's full list.
            synchronized (this) {
                return filteredItems.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItem item = (OrderItem) getItem(position);
            OrderItemViewHolder holder;
            View rowView;
            if (convertView == null) {
                holder = new OrderItemViewHolder();
                rowView = inflater.inflate(R.layout.order_item_row, null);
                holder.iconView = (ImageView) rowView.findViewById(R.id.icon);
                holder.nameText = (TextView) rowView.findViewById(R.id.txt_name);
                holder.priceNameText = (TextView) rowView.findViewById(R.id.txt_price_name);
                holder.descriptionText = (TextView) rowView.findViewById(R.id.txt_description);
                holder.statusText = (TextView) rowView.findViewById(R.id.txt_status);
                holder.tagsText = (TextView) rowView.findViewById(R.id.txt_tags);
                holder.modifiersText = (TextView) rowView.findViewById(R.id.txt_modifiers_and_note);
                holder.updatedText = (TextView) rowView.findViewById(R.id.updated_text);
                holder.pricesLayout = rowView.findViewById(R.id.lyt_prices);
                holder.totalWithoutDiscountText = (TextView) rowView.findViewById(R.id.txt_total_amount_without_discount);
                holder.totalText = (TextView) rowView.findViewById(R.id.txt_total_amount);
                holder.moreButton = (ImageView) rowView.findViewById(R.id.btn_more);
                holder.quantityText = (TextView) rowView.findViewById(R.id.quantity_text);
                holder.plusButton = (ImageView) rowView.findViewById(R.id.plus_button);
                holder.minusButton = (ImageView) rowView.findViewById(R.id.minus_button);
                holder.changeStatusButton = (ImageView) rowView.findViewById(R.id.btn_change_status);
                ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.Theme_MenuDroid_Green);
                holder.moreButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_ellipsis_black, false));
                holder.plusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_plus_black, false));
                holder.minusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_minus_black, false));
                holder.changeStatusButton.setImageDrawable(ColorUtils.getTintedDrawable(wrapper, R.drawable.ic_action_ok_black, false));
                // Listeners read the item from the tagged holder at click time instead of
                // capturing item, because a recycled row later shows other items.
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItem orderItem = (OrderItem) ((OrderItemViewHolder) v.getTag()).entity;
                        ItemViewDialogFragment.show2(OrderAdapter.this.activity, orderItem.getProduct(),
                                ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
                    }
                });
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItem orderItem = (OrderItem) ((OrderItemViewHolder) v.getTag()).entity;
                        OrderActivity activity = OrderAdapter.this.activity;
                        PriceViews.showItemPrice(activity, orderItem, new OrderItemUpdateListener(activity), null, null, null);
                    }
                });
                holder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItem orderItem = (OrderItem) ((OrderItemViewHolder) v.getTag()).entity;
                        OrderAdapter.this.activity.showStatusDialog(orderItem);
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItemViewHolder tag = (OrderItemViewHolder) v.getTag();
                        OrderItem orderItem = (OrderItem) tag.entity;
                        try {
                            // Adds one to the quantity, then redraws only this row and refreshes
                            // the header and total without refiltering. An error from updateAmount
                            // is shown and leaves the row unchanged.
                            OrderItemUtils.updateAmount(orderItem, orderItem.getQuantity() + 1.0F);
                            OrderAdapter.populate(tag);
                            OrderAdapter.this.activity.refresh(false);
                        } catch (Exception ex) {
                            AppDialogs.handleError(OrderAdapter.this.activity, ex);
                        }
                    }
                });
                holder.plusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 1 is MotionEvent.ACTION_UP, so the tone and the 50 ms vibration play on
                        // release. Returning false lets the click listener still handle the tap.
                        if (event.getAction() == 1) {
                            DialogHelper.playTone(1);
                            DialogHelper.vibrate(50L);
                        }
                        return false;
                    }
                });
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItemViewHolder tag = (OrderItemViewHolder) v.getTag();
                        OrderItem orderItem = (OrderItem) tag.entity;
                        try {
                            // Subtracts one from the quantity, with the same redraw and error
                            // handling as the plus button.
                            OrderItemUtils.updateAmount(orderItem, orderItem.getQuantity() + -1.0F);
                            OrderAdapter.populate(tag);
                            OrderAdapter.this.activity.refresh(false);
                        } catch (Exception ex) {
                            AppDialogs.handleError(OrderAdapter.this.activity, ex);
                        }
                    }
                });
                holder.minusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == 1) {
                            DialogHelper.playTone(2);
                            DialogHelper.vibrate(50L);
                        }
                        return false;
                    }
                });
                holder.changeStatusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderItemViewHolder tag = (OrderItemViewHolder) v.getTag();
                        OrderItem orderItem = (OrderItem) tag.entity;
                        // Follows the same rule as populate's icon choice: OPEN items go to
                        // REQUESTED, reopenable items go back to OPEN, and others stay as they
                        // are. The row and header are refreshed in every case.
                        if ((orderItem.getStatus() == OrderItem.OrderItemStatus.OPEN)) {
                            OrderAdapter.this.activity.changeItemStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED);
                        } else if (OrderActivity.canChangeStatus(orderItem, OrderItem.OrderItemStatus.OPEN, true)) {
                            OrderAdapter.this.activity.changeItemStatus(orderItem, OrderItem.OrderItemStatus.OPEN);
                        }
                        OrderAdapter.populate(tag);
                        OrderAdapter.this.activity.refresh(false);
                    }
                });
                holder.changeStatusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == 1) {
                            DialogHelper.playTone(3);
                            DialogHelper.vibrate(50L);
                        }
                        return false;
                    }
                });
                rowView.setTag(holder);
            } else {
                holder = (OrderItemViewHolder) convertView.getTag();
                rowView = convertView;
            }
            // Set before populate, which reads the item from the holder.
            holder.entity = item;
            populate(holder);
            if (item.isSelected()) {
                rowView.setBackgroundResource(R.drawable.shape_row_highlighted);
            } else {
                rowView.setBackgroundDrawable(null);
            }
            return rowView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the filtered list, so they change whenever filtering or sorting
            // changes.
            return position;
        }

        /**
         * Each pass runs filterEntities over all items with the current comparator, so it both
         * filters and sorts. performFiltering runs on the Filter's worker thread and
         * publishResults on the UI thread. Both lock the adapter, so building and swapping the
         * list do not overlap getCount or getItem.
         */
        public class OrderItemFilter extends Filter {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                synchronized (OrderAdapter.this) {
                    OrderAdapter owner = OrderAdapter.this;
                    List<OrderItem> list = OrderItemUtils.filterEntities(owner.allItems, constraint, owner.comparator);
                    Filter.FilterResults results = new Filter.FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }
            }

            @Override
            public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                synchronized (OrderAdapter.this) {
                    OrderAdapter owner = OrderAdapter.this;
                    owner.filteredItems = (List) results.values;
                    // notifyDataSetChanged fires the observer set in setupList, which refreshes
                    // the header and scrolls to the selection.
                    owner.notifyDataSetChanged();
                }
            }
        }

        /**
         * The icon, name, description and status views and the entity field used by getView come
         * from CatalogItemHolder; this class adds the remaining row views.
         */
        public static class OrderItemViewHolder extends CatalogItemHolder {
            public TextView priceNameText;
            public TextView modifiersText;
            public TextView tagsText;
            public TextView updatedText;
            public View pricesLayout;
            public TextView totalWithoutDiscountText;
            public TextView totalText;
            public ImageView moreButton;
            public TextView quantityText;
            public ImageView plusButton;
            public ImageView minusButton;
            public ImageView changeStatusButton;
        }
    }

    /** Saves the order, then releases the session and closes the activity. */
    public static class CloseHandler implements Callable<Object> {
        public final OrderActivity outer;

        public CloseHandler(OrderActivity outer) {
            this.outer = outer;
        }

        @Override
        public Object call() throws Exception {
            // OrderActivityCloseTask receives this handler. saveAndRun runs it after the save, or
            // at once when there is nothing to save.
            OrderActivity.saveAndRun(outer, new OrderActivityCloseTask(this));
            return null;
        }
    }

    /** Moves the edited order to the chosen table, saves it and refreshes the activity. */
    public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
        public final OrderActivity outer;

        public TableSelectionHandler(OrderActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onResult(Table table) {
            // Reads the static editSession, so it relies on the session still being open when the
            // picker returns. TableClearTask gets the chosen table, and OrderRefreshTask follows
            // the save.
            new AppDialogs.SyncTask(outer, R.string.saving, R.string.saved, OrderActivity.editSession.order,
                    new TableClearTask(this, table), new OrderRefreshTask(this)).execute();
        }
    }

    /**
     * Bundles the views that onCreate finds once, so refresh and the listeners reach them without
     * repeated lookups.
     */
    public static class OrderViews extends CatalogItemHolder {
        public FilterSortBarViews filterSortBar;
        public ListView listView;
        public View slimStatusBar;
        public TextView leftPlace;
        public TextView rightPlace;
        public ImageView moreDetailsImage;
    }
}
