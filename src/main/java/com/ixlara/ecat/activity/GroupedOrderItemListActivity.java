/*
 * Lists order items grouped by product, price, modifiers, note, status and quantity, lets the user
 * mark how many units of each group are pending, and applies a chosen status to those pending
 * units. loadItems runs a raw SQL grouping query limited by the saved order and item filters,
 * refills the shared items list and builds a fresh GroupedOrderItemAdapter, which filters by
 * search text and sorts with the saved sort comparator. Pending counts live in the static
 * selections table, which the row plus and minus buttons, select all, discard, refresh and
 * applyStatusToSelected all read or change. onResume reloads and registers a local broadcast
 * receiver for license events, and onPause unregisters it; the receiver shows or hides progress,
 * shows errors, opens sign-in or synchronization, or reloads, depending on the event code.
 */
package com.ixlara.ecat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.activity.BaseSearchableActivity;
import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.commonui.fragment.ItemViewDialogFragment;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.managers.GroupedOrderItemListManager;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BaseActivityRouter;
import unnamed.DialogFragmentHelper;
import unnamed.ColorUtils;
import unnamed.CustomAction;
import unnamed.DatabaseHelper;
import unnamed.DefaultDateFormat;
import unnamed.DefaultIcon;
import unnamed.DialogHelper;
import unnamed.DrawableUtils;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.ErrorNotifier;
import unnamed.FlagChecker;
import unnamed.ImageBinder;
import unnamed.ItemViewHolder;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.OrderItemUtils;
import unnamed.ProgressDialogFragment;
import unnamed.OrderActivityCallbacks;
import unnamed.ResourceUtils;
import unnamed.SettingsManager;
import unnamed.StatusChangeCallable;
import unnamed.StringUtils;
import unnamed.SyncManager;

/**
 * Screen for the grouped item list; refresh, required by OrderActivityCallbacks, recomputes which
 * status buttons are enabled from the pending counts.
 */
public class GroupedOrderItemListActivity extends BaseWithBannerAdsFromAdmobActivity implements OrderActivityCallbacks {

    private static final String LOG_TAG = "GroupedOrderItemListActivity";
    /**
     * Static, so shared by every instance. The receiver uses it to choose how an error is shown,
     * and resets it to true after the false branch, so a false value affects only one error.
     */
    public static boolean showErrorDetails = true;

    /**
     * Null until onCreate fills it. loadItems, refresh, onResume and invalidateOptionsMenu all
     * dereference it, so they must run after onCreate.
     */
    public ViewState views = null;
    /**
     * Replaced by a new instance on every loadItems call, so anything attached to it, such as the
     * data set observer, is set up again each time.
     */
    public GroupedOrderItemAdapter adapter;

    /**
     * Lowercases the search text with the default locale and forwards it to the adapter only when
     * it differs from the last forwarded query. This avoids repeating a filter pass on no-op
     * edits.
     */
    public TextWatcher searchWatcher = new TextWatcher() {

        // Starts null, so the first non-empty query is always forwarded. TextUtils.isEmpty treats
        // null and "" alike, so clearing a field that is already empty forwards nothing.
        String lastQuery = null;

        @Override
        public void afterTextChanged(Editable s) {
            final String currQuery = s.toString().toLowerCase(Locale.getDefault());
            // The three cases mean "one side is empty and the other is not, or both are non-empty
            // and differ". Example: lastQuery "co" and text "col" are forwarded; "col" again is
            // ignored; "" after "col" is forwarded and shows all rows.
            if ((TextUtils.isEmpty(currQuery) && !TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(currQuery) && TextUtils.isEmpty(lastQuery))
                    || (!TextUtils.isEmpty(currQuery) && !TextUtils.isEmpty(lastQuery) && !currQuery.equals(lastQuery))) {
                lastQuery = currQuery;
                adapter.setFilterText(currQuery);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * After the first load this same list object is cleared and refilled in place, never replaced,
     * so the activity and each new adapter share one list.
     */
    public List<GroupedOrderItemListManager.GroupedOrderItem> items;
    /**
     * Static table of pending changes, keyed by string and reached through pendingChangesFor.
     * Because it is static and onCreate creates it only when null, pending counts survive activity
     * recreation and every reload until discard clears it.
     */
    public static Hashtable<String, GroupedOrderItemListManager.OrderItemPendingChanges> selections;

    /**
     * Reloads the grouped rows from the database and rebinds the list. It is called from onResume,
     * from the filter dialog callback, after select all and discard, and on receiver event 21.
     */
    public final void loadItems() {
        final SettingsDTO.OrderItemListFilter orderItemListFilter = SettingsManager.getInstance().getSettings().getOrderItemListFilter();
        // Product search condition against the product alias "p". When it comes back empty, no
        // product condition is added to the query.
        final String filter = GroupedOrderItemListManager.buildSearchClause("p", null);
        final ArrayList<GroupedOrderItemListManager.GroupedOrderItem> freshItems = new ArrayList<>();
        try {

            final Dao<OrderItem, Integer> rDao =
                    DatabaseHelper.getInstance().getDao(OrderItem.class);

            // Built from the saved filter: one part limits order status on alias o, the other
            // limits item status on alias oi. Each formatter gets a template that begins with "
            // AND", so an empty result adds nothing.
            final String wherePart =
                    GroupedOrderItemListManager.formatOrderFilter(orderItemListFilter.getOrderListFilter(), " AND o.status IN (%s)")
                            + GroupedOrderItemListManager.formatOrderItemFilter(orderItemListFilter, " AND oi.status IN (%s)");
            // Order items that share product, price name, price amount, modifiers, note, status
            // and quantity collapse into one row, and count(1) gives how many order items fall in
            // that group. Deleted orders and deleted items are excluded. The SQL order is only a
            // starting point, because the adapter sorts again with its comparator.
            final String rawSQL =
                    "SELECT oi.product_id, oi.selectedPriceName, oi.selectedPriceAmount, oi.modifierArraySerialized, oi.note, oi.status, oi.quantity, count(1) "
                            + "FROM [order] o, [orderitem] oi, [product] p "
                            + "WHERE o.id = oi.order_id AND oi.product_id = p.id "
                            + (TextUtils.isEmpty(filter) ? "" : "AND" + filter) + "AND o.isDeleted = 0 AND oi.isDeleted = 0" + wherePart
                            + " GROUP BY oi.product_id, oi.selectedPriceName, oi.selectedPriceAmount, oi.modifierArraySerialized, oi.note, oi.status, oi.quantity "
                            + "ORDER BY oi.product_id, oi.selectedPriceAmount, oi.status";
            // The eight DataType entries must match the eight selected columns in order: product
            // id, price name, price amount, modifiers, note, status, quantity and count. The casts
            // below rely on that order.
            final GenericRawResults<Object[]>
                    rawResults = rDao.queryRaw(rawSQL, new DataType[]{DataType.INTEGER,
                    DataType.STRING, DataType.FLOAT, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER});
            for (Object[] resultArray : rawResults) {
                // Each row becomes a GroupedOrderItem. It gets the current filter, a null second
                // argument, and the eight columns in query order.
                final GroupedOrderItemListManager.GroupedOrderItem item = new GroupedOrderItemListManager.GroupedOrderItem(orderItemListFilter, null,
                        (Integer) resultArray[0], (String) resultArray[1], (Float) resultArray[2], (String) resultArray[3], (String) resultArray[4], (Integer) resultArray[5], (Integer) resultArray[6], (Integer) resultArray[7]);

                freshItems.add(item);
            }
            rawResults.close();
        } catch (Exception e) {
            // On any failure the stack trace is printed and the error shown, then the method
            // carries on with the rows gathered so far, possibly none.
            e.printStackTrace();
            AppDialogs.handleError(this, e);
        }
        if (items != null) {
            // The list is refilled under the lock of the current adapter. That adapter's filter
            // reads the list under the same lock, so a running filter pass never sees a
            // half-cleared list. On the first load there is no adapter, so the activity is locked
            // instead.
            synchronized (adapter != null ? adapter : this) {
                items.clear();
                items.addAll(freshItems);
            }
        } else {
            items = freshItems;
        }

        final SettingsDTO.GroupedOrderItemListSort sort = SettingsManager.getInstance().getSettings().getGroupedOrderItemListSort();
        // Each reload takes the saved sort. The constructor at once builds an unfiltered, sorted
        // visible list from the shared items.
        adapter = new GroupedOrderItemAdapter(this, items, new GroupedOrderItemListManager.GroupedOrderItemComparator(sort));
        // Fires on each notifyDataSetChanged, which publishResults triggers after a filter pass.
        // It re-enables the status buttons from the pending sums and scrolls the list to the
        // highlighted row.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refresh(false);
                super.onChanged();
                DialogHelper.scrollToHighlighted(views.listView);
            }

            @Override
            public void onInvalidated() {
                refresh(false);
                super.onInvalidated();
            }
        });
        views.listView.setAdapter(adapter);
        // Tapping a row opens its context menu instead of navigating. onCreateContextMenu uses
        // that to clear the row's selection.
        views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                parent.showContextMenuForChild(view);
            }
        });
        // The new adapter starts unfiltered, so any text left in the search field is applied
        // again. Filtering is asynchronous, and the visible rows change later when publishResults
        // runs.
        if (!TextUtils.isEmpty(views.searchView.getText())) {
            adapter.setFilterText(views.searchView.getText());
        }
        // Runs once straight away so the buttons match the pending counts even before any filter
        // result is published.
        refresh(false);
    }

    /**
     * Holds the views found in onCreate. searchView is inflated on its own and later set as the
     * action view of the search menu item.
     */
    public static class ViewState extends ItemViewHolder {
        public ListView listView;
        public View openButton;
        public View requestedButton;
        public View processingButton;
        public View readyButton;
        public View sendingButton;
        public View deliveredButton;
        public View canceledButton;
        public EditText searchView;

    }

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so events arrive
     * only while the screen is in the foreground.
     */
    public BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grouped_order_item_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        views = new ViewState();
        views.listView = findViewById(R.id.list_view);
        views.openButton = findViewById(R.id.btn_open);
        views.requestedButton = findViewById(R.id.btn_requested);
        views.processingButton = findViewById(R.id.btn_processing);
        views.readyButton = findViewById(R.id.btn_ready);
        views.sendingButton = findViewById(R.id.btn_sending);
        views.deliveredButton = findViewById(R.id.btn_delivered);
        views.canceledButton = findViewById(R.id.btn_canceled);
        // Inflated with no parent, because onCreateOptionsMenu places it in the action bar as the
        // search item's action view.
        views.searchView = (EditText) LayoutInflater.from(this).inflate(R.layout.search, null);
        views.searchView.addTextChangedListener(searchWatcher);

        // The open and canceled buttons are hidden but still have listeners. refresh also keeps
        // enabling them, so showing them again needs only a visibility change.
        views.openButton.setVisibility(View.GONE);
        // Each status button passes its own status to applyStatusToSelected. That method asks for
        // confirmation only when at least one unit is pending, so a click with nothing pending
        // does nothing.
        views.openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.OPEN, null);
            }
        });
        views.requestedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.REQUESTED, null);
            }
        });
        views.processingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.PROCESSING, null);
            }
        });
        views.readyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.READY, null);
            }
        });
        views.sendingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.SENDING, null);
            }
        });
        views.deliveredButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.DELIVERED, null);
            }
        });
        views.canceledButton.setVisibility(View.GONE);
        views.canceledButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyStatusToSelected(GroupedOrderItemListActivity.this, OrderItem.OrderItemStatus.CANCELED, null);
            }
        });

        // Created only when missing, so pending changes made in an earlier instance of this screen
        // are kept.
        if (selections == null) {
            selections = new Hashtable<>();
        }
        // Needed for the context menu to open on long press and through showContextMenuForChild in
        // the click listener.
        registerForContextMenu(views.listView);

        // Reacts to license and synchronization events
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event code travels as a serializable Integer extra. Intents without it are
                // ignored.
                Integer s = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                if (s != null) {
                    // Codes 14, 20 and 26 show progress. Codes 17, 22 and 28 hide progress and
                    // show the attached exception. Codes 18 and 19 hide progress and open account
                    // sign-in with request code 10009. Code 21 reloads the list, 23 only hides
                    // progress, and 25 hides progress and opens SynchronizationActivity. Every
                    // other code is ignored.
                    switch (s) {
                        case 14:
                        case 20:
                        case 26: {
                            BaseActivityRouter c = (BaseActivityRouter) ResourceUtils.appConfig;
                            // Progress is shown only when the app configuration is also a
                            // FlagChecker; startLockActivity hides it under the same check.
                            if (c instanceof FlagChecker) {
                                showProgress();
                            }
                            break;
                        }
                        case 17:
                        case 22:
                        case 28: {
                            startLockActivity();
                            // When the flag is true, the error goes to ErrorNotifier with no
                            // activity. When it is false, the error goes to ErrorHandler with this
                            // activity, and the flag goes back to true.
                            if (showErrorDetails) {
                                final Exception e = (Exception) intent.getSerializableExtra(Exception.class.getName());
                                ErrorNotifier.showError(e, null);
                            } else {
                                final Exception e = (Exception) intent.getSerializableExtra(Exception.class.getName());
                                ErrorHandler.showError(GroupedOrderItemListActivity.this, e);
                                showErrorDetails = true;
                            }
                            break;
                        }
                        case 18:
                        case 19: {
                            startLockActivity();
                            AccountDialogs.openAccountSignIn(GroupedOrderItemListActivity.this, 10009);
                            break;
                        }
                        case 21: {
                            loadItems();
                            break;
                        }
                        case 23: {
                            startLockActivity();
                            break;
                        }
                        case 25:
                            startLockActivity();
                            startActivity(new Intent(GroupedOrderItemListActivity.this, SynchronizationActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        AppBootstrap.initialize();
        AppBootstrap.attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // This method adds no menu items. For the list view it acts as a selection toggle: a
        // selected row is cleared and its visible view repainted in place, without a full data set
        // notification.
        if (v.getId() == R.id.list_view) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final GroupedOrderItemListManager.GroupedOrderItem item = (GroupedOrderItemListManager.GroupedOrderItem) views.listView.getItemAtPosition(info.position);
            if (item != null) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    int first = views.listView.getFirstVisiblePosition();
                    // Turns an adapter position into a child index of the visible rows. Example:
                    // position 12 with first visible position 10 gives child 2.
                    int wantedChild = info.position - first;
                    final View child = views.listView.getChildAt(wantedChild);
                    // The child is null when the row is off screen. Then getView sets the
                    // background from the selection state the next time the row is bound.
                    if (child != null) {
                        if (item.isSelected()) {
                            child.setBackgroundResource(R.drawable.shape_row_highlighted);
                        } else {
                            child.setBackgroundDrawable(null);
                        }
                        child.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // The collapse-action-view flag lets the item expand into the inflated search field
        // instead of only firing a click.
        item = menu.add(0, R.id.action_bar_integrated_search, 0, R.string.search)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionSearch));
        item.setActionView(views.searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        views.searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Expanding focuses the field and forces the keyboard open. Collapsing empties the field,
        // which through searchWatcher clears the filter when a query was active, then drops focus
        // and hides the keyboard.
        menu.findItem(R.id.action_bar_integrated_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                views.searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                views.searchView.setText("");
                views.searchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(views.searchView.getWindowToken(), 0);
                }
                return true;
            }
        });
        menu.add(0, R.id.action_bar_sort, 0, R.string.sort)
                .setIcon(ColorUtils.getTintedDrawable(this,
                        R.drawable.ic_action_sort_list_black, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, R.id.action_bar_filter, 0, R.string.filter)
                .setIcon(ColorUtils.getTintedDrawable(this,
                        R.drawable.ic_action_filter_list_black, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Select all, discard and synchronize always go to the overflow menu.
        menu.add(0, R.id.action_bar_select_all, 0, R.string.select_all)
                .setIcon(ColorUtils.getTintedDrawable(this,
                        R.drawable.ic_action_select_all_holo_light, false)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, R.id.action_bar_discard, 0, R.string.discard_pending_changes)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionDiscard)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, R.id.action_bar_sync, 0, R.string.synchronize)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionRefresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_bar_search) {
            onSearchRequested();
        } else if (itemId == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
            return true;
        } else if (itemId == R.id.action_bar_sort) {
            // Builds parallel arrays: each sort constant's ordinal, its label, and the index of
            // the saved sort. Example: if the saved sort is the third constant, selectedValue is 2
            // and that choice starts checked. SortOrderClickListener gets the ordinals, not the
            // indexes.
            final SettingsDTO.GroupedOrderItemListSort[] values = SettingsDTO.GroupedOrderItemListSort.values();
            final int[] values2 = new int[values.length];
            int index = 0;
            int selectedValue = 0;
            final CharSequence[] items = new CharSequence[values.length];
            for (SettingsDTO.GroupedOrderItemListSort value : values) {
                values2[index] = value.ordinal();
                items[index] = AppContext.context.getString(value.getTitleResId());
                if (value.ordinal() == SettingsManager.getInstance().getSettings().getGroupedOrderItemListSort().ordinal()) {
                    selectedValue = index;
                }
                index++;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sort);
            builder.setSingleChoiceItems(items, selectedValue, new SortOrderClickListener(this, values2));
            builder.create().show();
        } else if (itemId == R.id.action_bar_filter) {
            final SettingsDTO.OrderItemListFilter oilf = SettingsManager.getInstance().getSettings().getOrderItemListFilter();
            // The callback runs loadItems, so the changed filter is applied through a fresh query.
            OrderItemListActivity.showFilterDialog(this, oilf, true, new Callable() {
                @Override
                public Object call() throws Exception {
                    loadItems();
                    return null;
                }
            });
        } else if (itemId == R.id.action_bar_sync) {
            EntitySynchronizer.getInstance().startSync(false, false, false);
        } else if (itemId == R.id.action_bar_select_all) {
            // Sets each group's pending count to the quantity held by its pending-changes entry,
            // then reloads so every row is bound again from the updated table.
            List<GroupedOrderItemListManager.GroupedOrderItem> c = items;
            Hashtable<String, GroupedOrderItemListManager.OrderItemPendingChanges> sels = selections;
            for (GroupedOrderItemListManager.GroupedOrderItem i : c) {
                final GroupedOrderItemListManager.OrderItemPendingChanges opc = GroupedOrderItemListManager.pendingChangesFor(sels, i);
                opc.setPendingChanges(opc.quantity);
            }
            loadItems();
        } else if (itemId == R.id.action_bar_discard) {
            // Drops every pending entry for all groups, then reloads so the rows are bound again
            // from the empty table.
            selections.clear();
            loadItems();
        }
        // Every branch except home ends here, so the base class still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Any failure while unregistering is logged, so the pause sequence continues.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
        }
        // Hides any progress indicator, so a progress dialog does not stay up while the screen is
        // paused.
        startLockActivity();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        NavigationHelper.finishUnlessMain(this);
    }

    /**
     * Despite the name, this only hides progress: it calls hideProgress when the app config is a
     * FlagChecker and dismisses any ProgressDialogFragment. Several receiver branches and onPause
     * rely on it.
     */
    public final void startLockActivity() {
        BaseActivityRouter c = (BaseActivityRouter) ResourceUtils.appConfig;
        if (c instanceof FlagChecker) {
            hideProgress();
        }
        DialogFragmentHelper.dismiss(this, ProgressDialogFragment.class);
    }

    @Override
    public void onResume() {
        // Reloads on every resume so changes made elsewhere show up. It then resumes syncing,
        // registers the receiver, and replays the code of the synchronizer's latest intent. If
        // that code is 14, 15, 20 or 26, progress is shown again, in case an event was missed
        // while paused.
        loadItems();
        SyncManager.getInstance().resume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        Intent intent = EntitySynchronizer.getInstance().getIntent();
        if (intent != null) {
            int s = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
            if (s == 14 ||
                    s == 15 ||
                    s == 20 ||
                    s == 26) {
                BaseActivityRouter c = (BaseActivityRouter) ResourceUtils.appConfig;
                if (c instanceof FlagChecker) {
                    showProgress();
                }
            }
        }

        // Keeps the keyboard closed when returning to the screen, even if the search field still
        // holds focus or text.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(views.searchView.getWindowToken(), 0);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The synchronize item is shown only while EntitySynchronizer reports pending changes.
        // This is checked each time the menu is prepared.
        menu.findItem(R.id.action_bar_sync).setVisible(EntitySynchronizer.hasPendingChanges());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts the platform search with a bundle naming the pick-up-item-directly search mode. It
     * clears BaseSearchableActivity.pendingEntity before the search starts.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle bundle = new Bundle();
        bundle.putString(CustomAction.customActionName, BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY.getSearchModeKey());
        BaseSearchableActivity.pendingEntity = null;
        startSearch(null, false, bundle, false);
        return true;
    }

    /**
     * Menu rebuilds are skipped while the search field holds text. The menu, including the search
     * item that hosts the field, is therefore not recreated while a query is active.
     */
    @Override
    public void invalidateOptionsMenu() {
        final String searchQuery = views.searchView.getText().toString();
        if (searchQuery.equals("")) {
            super.invalidateOptionsMenu();
        }
    }

    /**
     * items is the full list shared with the activity; visibleItems is a separate filtered and
     * sorted copy. Every read and write of visibleItems locks the adapter, and the activity takes
     * the same lock when it refills items.
     */
    public static class GroupedOrderItemAdapter extends BaseAdapter implements Filterable {

        public LayoutInflater inflater;
        public GroupedOrderItemListActivity activity;
        public List<GroupedOrderItemListManager.GroupedOrderItem> visibleItems;
        public List<GroupedOrderItemListManager.GroupedOrderItem> items;
        public Comparator<GroupedOrderItemListManager.GroupedOrderItem> comparator;
        public ItemFilter filter;

        public static final int DEFAULT_VIEW_TYPE = 0;

        /**
         * The platform Filter calls performFiltering on a worker thread, where it builds a new
         * list from items. publishResults then copies that list into visibleItems on the UI thread
         * and notifies observers, which triggers the activity's refresh.
         */
        public class ItemFilter extends Filter {

            @Override
            public Filter.FilterResults performFiltering(CharSequence query) {
                synchronized (GroupedOrderItemAdapter.this) {
                    List<GroupedOrderItemListManager.GroupedOrderItem> filteredItems = filterAndSort(items, query, comparator);
                    FilterResults results = new FilterResults();
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                    return results;
                }
            }

            @Override
            public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                synchronized (GroupedOrderItemAdapter.this) {
                    List<GroupedOrderItemListManager.GroupedOrderItem> filteredItems = (List<GroupedOrderItemListManager.GroupedOrderItem>) results.values;
                    visibleItems.clear();
                    visibleItems.addAll(filteredItems);
                    GroupedOrderItemAdapter.this.notifyDataSetChanged();
                }
            }
        }

        /**
         * Asynchronous: the visible rows change only when publishResults runs.
         */
        public void setFilterText(CharSequence text) {
            getFilter().filter(text);
        }

        /**
         * A null or empty query keeps every item. Otherwise an item stays when its product name or
         * description contains the query, ignoring case. Example: "Cola" becomes "cola" and
         * matches a product named "Coca-Cola Zero". The result is a new list, sorted when a
         * comparator is given; the input list is not changed.
         */
        public static List<GroupedOrderItemListManager.GroupedOrderItem> filterAndSort(List<GroupedOrderItemListManager.GroupedOrderItem> items, CharSequence query, Comparator<GroupedOrderItemListManager.GroupedOrderItem> comparator) {
            List<GroupedOrderItemListManager.GroupedOrderItem> res = new ArrayList<GroupedOrderItemListManager.GroupedOrderItem>();
            if (TextUtils.isEmpty(query)) {
                res.addAll(items);
            } else {
                String s = query.toString();
                List<GroupedOrderItemListManager.GroupedOrderItem> filteredItems = new ArrayList<GroupedOrderItemListManager.GroupedOrderItem>();
                if (TextUtils.isEmpty(s)) {
                    filteredItems.addAll(items);
                } else {
                    final String lc = s.toLowerCase();
                    for (GroupedOrderItemListManager.GroupedOrderItem item : items) {
                        if (item.getProduct().getName().toLowerCase().contains(lc) || item.getProduct().getDescription().toLowerCase().contains(lc)) {
                            filteredItems.add(item);
                        }
                    }
                }
                res.addAll(filteredItems);
            }
            if (comparator != null) {
                Collections.sort(res, comparator);
            }
            return res;
        }

        public GroupedOrderItemAdapter(GroupedOrderItemListActivity act, List<GroupedOrderItemListManager.GroupedOrderItem> items, Comparator<GroupedOrderItemListManager.GroupedOrderItem> comparator) {
            this.inflater = LayoutInflater.from(act);
            this.activity = act;
            this.items = items;
            this.comparator = comparator;
            // Filled at once with no query, so the list shows every item before any search filter
            // runs.
            this.visibleItems = filterAndSort(items, null, comparator);
        }

        /**
         * A recycled row keeps its holder and listeners. The listeners read the item from the
         * holder found in the view's tag, and the holder's item is set again on each bind. Clicks
         * on a recycled row therefore act on the item it currently shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupedOrderItemListManager.GroupedOrderItem item = (GroupedOrderItemListManager.GroupedOrderItem) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grouped_order_item_row, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.priceNameView = (TextView) convertView.findViewById(R.id.txt_price_name);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
                holder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
                holder.modifiersView = (TextView) convertView.findViewById(R.id.txt_modifiers_and_note);
                holder.quantityView = (TextView) convertView.findViewById(R.id.txt_quantity);
                holder.totalQuantityView = (TextView) convertView.findViewById(R.id.txt_total_quantity);
                holder.plusButton = (TextView) convertView.findViewById(R.id.btn_plus);
                holder.minusButton = (TextView) convertView.findViewById(R.id.btn_minus);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        final GroupedOrderItemListManager.GroupedOrderItem item = holder.item;
                        ItemViewDialogFragment.show2(activity, item.getProduct(), ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
                    }
                });
                // Raises the pending count by one, up to the entry's quantity. The check and the
                // update are done under the entry's lock. The row is then bound again and the
                // status buttons refreshed, without notifying the whole list.
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        final GroupedOrderItemListManager.GroupedOrderItem item = holder.item;
                        try {
                            final GroupedOrderItemListManager.OrderItemPendingChanges opc = GroupedOrderItemListManager.pendingChangesFor(selections, item);
                            synchronized (opc) {
                                if (opc.pendingChanges < opc.quantity) {
                                    opc.setPendingChanges(opc.pendingChanges + 1);
                                }
                            }
                            bindHolder(holder);
                            activity.refresh(false);
                        } catch (Exception e) {
                            AppDialogs.handleError(activity, e);
                        }
                    }
                });
                // Returns false so the event is not consumed and the click listener still runs;
                // the tone and vibration fire only when the finger lifts.
                holder.plusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            DialogHelper.playTone(1);
                            DialogHelper.vibrate(50L);
                        }
                        return false;
                    }
                });
                // Lowers the pending count by one but never below zero, then binds the row again
                // and refreshes the buttons like the plus button.
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        final GroupedOrderItemListManager.GroupedOrderItem item = holder.item;
                        try {
                            final GroupedOrderItemListManager.OrderItemPendingChanges opc = GroupedOrderItemListManager.pendingChangesFor(selections, item);
                            synchronized (opc) {
                                if (opc.pendingChanges > 0) {
                                    opc.setPendingChanges(opc.pendingChanges - 1);
                                }
                            }
                            bindHolder(holder);
                            activity.refresh(false);
                        } catch (Exception e) {
                            AppDialogs.handleError(activity, e);
                        }
                    }
                });
                holder.minusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            DialogHelper.playTone(2);
                            DialogHelper.vibrate(50L);
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item = item;
            bindHolder(holder);
            // Set on every bind because a recycled view keeps the background of the row it showed
            // before.
            if (item.isSelected()) {
                convertView.setBackgroundResource(R.drawable.shape_row_highlighted);
            } else {
                convertView.setBackgroundDrawable(null);
            }
            return convertView;
        }

        /**
         * Sets the holder as the tag of the clickable views so their listeners find the current
         * item. Plus stays enabled while the pending count is below the group's count, and minus
         * while it is above zero. The quantity field shows quantity times pending count; example:
         * quantity 3 and 2 pending shows 6 in the non-zero color, and 0 pending shows 0 in the
         * dimmed color.
         */
        public final void bindHolder(ViewHolder holder) {

            if (holder != null) {
                final GroupedOrderItemListManager.GroupedOrderItem item = holder.item;
                holder.thumbnail.setTag(holder);
                holder.priceText.setTag(holder);
                holder.plusButton.setTag(holder);
                holder.minusButton.setTag(holder);
                final Product m = item.getProduct();
                // Tinted default icon that ImageBinder gets along with the product image, as the
                // fallback drawable.
                Drawable drawable = ColorUtils.getTintedDrawable(holder.thumbnail.getContext(), DefaultIcon.UNDEFINED.getIconResource(false),
                        false);
                ImageBinder.bindImage(holder.thumbnail, m, m.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED,
                        drawable);

                holder.priceText.setText(item.getOrderItemStatus().getLabel());
                holder.plusButton.setText(StringUtils.newBuilder("+ ").append(String.valueOf(item.getQuantity())).toString());
                holder.minusButton.setText(StringUtils.newBuilder("- ").append(String.valueOf(item.getQuantity())).toString());
                final GroupedOrderItemListManager.OrderItemPendingChanges opc = GroupedOrderItemListManager.pendingChangesFor(selections, item);
                holder.plusButton.setEnabled(opc.pendingChanges < item.getCount());
                holder.minusButton.setEnabled(opc.pendingChanges > 0);
                final int qty = opc.pendingChanges;
                final int pricePlusModifiers = item.getQuantity() * qty;
                holder.quantityView.setText(DefaultDateFormat.formatNumber(pricePlusModifiers, 0));
                if (pricePlusModifiers == 0) {
                    holder.quantityView.setTextColor(Color.parseColor("#80cccccc"));
                } else {
                    holder.quantityView.setTextColor(Color.parseColor("#ff0000ff"));
                }
                holder.totalQuantityView.setText(DefaultDateFormat.formatNumber(item.getTotalCount(), 0));
                final String modifiersAndNote = OrderItemUtils.buildModifiersText(item.getModifiers(), item.getNote());
                holder.modifiersView.setText(modifiersAndNote);
                String title = m.getName();
                holder.titleText.setText(title);
                if (holder.subtitleText != null) {
                    holder.subtitleText.setText(m.getDescription());
                }
                holder.priceNameView.setText(item.getSelectedPriceName());
            }
        }

        /**
         * Locked like publishResults, so the list view never reads visibleItems while it is being
         * replaced.
         */
        @Override
        public int getCount() {
            synchronized (GroupedOrderItemAdapter.this) {
                return visibleItems.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (GroupedOrderItemAdapter.this) {
                return visibleItems.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable when filtering or sorting changes the
            // order.
            return position;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ItemFilter();
            }
            return filter;
        }

        /**
         * Caches one row's views together with the item it currently shows; the item field is set
         * again on each bind.
         */
        public static class ViewHolder extends ItemViewHolder {
            public TextView priceNameView;
            public TextView priceText;
            public GroupedOrderItemListManager.GroupedOrderItem item;
            public TextView modifiersView;
            public TextView quantityView;
            public TextView totalQuantityView;
            public TextView plusButton;
            public TextView minusButton;
        }
    }

    /**
     * The force argument is not used. All seven status buttons are enabled only when the sum of
     * pending counts over the items is above zero, and the title is set again each time.
     */
    @Override
    public void refresh(boolean force) {
        boolean enabled = GroupedOrderItemListManager.sumPendingChanges(items, selections) > 0;
        views.openButton.setEnabled(enabled);
        views.requestedButton.setEnabled(enabled);
        views.processingButton.setEnabled(enabled);
        views.readyButton.setEnabled(enabled);
        views.sendingButton.setEnabled(enabled);
        views.deliveredButton.setEnabled(enabled);
        views.canceledButton.setEnabled(enabled);
        setTitle(R.string.order_items);
    }

    /**
     * Locks the activity, then does nothing unless at least one unit is pending. Example: 5
     * pending units and the ready status give a confirmation message filled with "5" and that
     * status label. The dialog gets a StatusChangeCallable for that status, and the callable
     * parameter is not passed on.
     */
    public static void applyStatusToSelected(final GroupedOrderItemListActivity activity,
            final OrderItem.OrderItemStatus mStatus, Callable callable) {
        synchronized (activity) {
            if (GroupedOrderItemListManager.sumPendingChanges(activity.items, selections) > 0) {
                AppDialogs.showConfirmFull(activity,
                        String.format(activity.getString(R.string.question_order_items_status_changes),
                                String.valueOf(GroupedOrderItemListManager.sumPendingChanges(activity.items, selections)),
                                mStatus.getLabel()), mStatus.getLabel(), true, activity.getString(R.string.apply_changes),
                        activity.getString(R.string.cancel), new StatusChangeCallable(activity, mStatus, null), null);
            }
        }
    }
}
