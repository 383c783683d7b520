/*
 * Shows the items and totals of one order as the first checkout step inside a dialog, with its
 * buttons on a footer fragment found by tag. onCreateView reads the theme, footer tag and order
 * guid from the arguments. It uses the shared in-progress order when no guid is given, or fetches
 * or creates the order for that guid, and then wires the cancel, discard and next/more buttons.
 * onResume registers a local broadcast receiver and rebuilds the list, and onPause unregisters it;
 * the receiver rebuilds the list or closes the dialog depending on the event code.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

public class OrderCheckoutFragment extends Fragment {

    public static final String TAG = OrderCheckoutFragment.class.getSimpleName();
    public ViewHolder views;
    public BroadcastReceiver changeReceiver;
    public String orderGuid;
    public boolean isNewOrder;
    public boolean editable;
    /**
     * For a new order this is the same OrderManager that the OrderManager2 singleton holds, so
     * changes made through either one are visible to the other.
     */
    public OrderManager orderState;
    /**
     * Style resource id taken from the THEME argument; it is used to inflate the layout and is
     * passed on to the adapter and to step two.
     */
    public int theme;
    public ActionBarHost footer;

    /**
     * Each call builds a fresh adapter, so the observer is registered only on the new one, and any
     * change or invalidation of its data recomputes the totals. This is called from onResume and
     * when the receiver gets code 34.
     */
    public void populateList() {
        views.listView.setSelector(DimensionUtils.getSelectorDrawable(getActivity()));
        Order order = this.orderState.order;
        ArrayAdapter<DrawerItem> adapter = new OrderItemsAdapter(this, theme, order, editable);
        views.listView.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateTotals();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateTotals();
            }
        });
        updateTotals();
    }

    /**
     * This also resets the footer title to the order label. Prices appear only when the setting
     * allows them; otherwise the whole summary is hidden.
     */
    public void updateTotals() {
        Order order = this.orderState.order;
        this.footer.getTitleView().setText(getString(R.string.order) + " " + orderState.getLabel(true));
        if (SettingsManager.isShowPrices()) {
            views.orderSummary.setVisibility(View.VISIBLE);
            float subtotal = orderState.getTotal(false);
            views.subtotalAmount.setText(DefaultDateFormat.formatAmount(subtotal));
            if (!TextUtils.isEmpty(order.getTaxName())) {
                views.taxLayout.setVisibility(View.VISIBLE);
                // The tax value is a fraction: with 0.21 and a subtotal of 100 this shows 21 % and
                // a total of 121.
                views.taxAmount.setText(DefaultDateFormat.getNumberFormat().format(order.getTaxValue() * 100) + " %");
                views.taxLabel.setText(getString(R.string.tax) + " (" + order.getTaxName() + "):");
                views.totalAmount.setText(DefaultDateFormat.formatAmount(subtotal * (1 + order.getTaxValue())));
            } else {
                // Without a tax name no tax is applied, and the total equals the subtotal.
                views.taxLayout.setVisibility(View.GONE);
                AmountFormatter.setAmount(subtotal, views.totalAmount);
            }
        } else {
            views.orderSummary.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // wrap the inflater to apply the theme
        this.theme = getArguments().getInt("THEME");
        // The footer must already be registered in the activity's fragment manager under
        // FRAGMENT_TAG, because its buttons are configured below without a null check.
        this.footer = (ActionBarHost) getActivity().getSupportFragmentManager().findFragmentByTag(getArguments().getString("FRAGMENT_TAG"));
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        // The cloned inflater resolves layout attributes against the themed context, so the
        // checkout layout takes the style from the THEME argument.
        LayoutInflater localInflater = ((LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(contextThemeWrapper);

        // inflate the layout
        View view = localInflater.inflate(R.layout.order_checkout_step_01, container, false);

        // find the views into a holder
        views = new ViewHolder();
        views.listView = (ListView) view.findViewById(R.id.list_view);
        views.orderSummary = view.findViewById(R.id.lyt_order_summary);
        views.subtotalAmount = (TextView) view.findViewById(R.id.txt_subtotal_amount);
        views.taxLayout = view.findViewById(R.id.lyt_tax);
        views.taxLabel = (TextView) view.findViewById(R.id.lbl_tax);
        views.taxAmount = (TextView) view.findViewById(R.id.txt_tax);
        views.totalAmount = (TextView) view.findViewById(R.id.txt_total_amount);

        // get the order (existing or new)
        orderGuid = getArguments().getString("ORDER_GUID_KEY");
        // An empty or absent guid means a new order. That order is shared with OrderManager2, and
        // only such orders are editable in the list.
        isNewOrder = TextUtils.isEmpty(orderGuid);
        if (isNewOrder) {
            this.orderState = OrderManager2.getInstance().orderState;
        } else {
            Order order = EntityRepository.getOrCreateByGuid(Order.class, orderGuid);
            this.orderState = new OrderManager(order);
        }
        editable = isNewOrder;

        // footer buttons

        footer.getCancelButton().setVisibility(View.VISIBLE);
        footer.getCancelButton().setText(getActivity().getString(R.string.cancel));
        footer.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderCheckoutDialog.dismiss(getActivity());
            }
        });

        // Discard is offered only for new orders.
        footer.getBackButton().setVisibility(isNewOrder ? View.VISIBLE : View.GONE);
        footer.getBackButton().setText(getActivity().getString(R.string.discard_order));
        footer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog
                String discardOrderMessage = String.format(getString(R.string.question_discard_order), orderState.getLabel(true));
                AppDialogs.showConfirm(getActivity(), discardOrderMessage, getString(R.string.discard_order), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The dialog is dismissed before the privilege check, so it closes even
                        // when the discard is then refused with an exception.
                        OrderCheckoutDialog.dismiss(getActivity());
                        OrderManager2 manager = OrderManager2.getInstance();
                        // Locks the same monitor as OrderManager2's synchronized methods, since
                        // discardOrder itself is not synchronized.
                        synchronized (manager) {
                            BaseEntity current = manager.orderState.order;
                            // An order with id 0, or one not yet synchronized, is discarded
                            // without any privilege check.
                            if (current != null && (current.getId() == 0 || !current.isSynchronized())) {
                                manager.discardOrder();
                            } else {
                                // a synchronized order can only be discarded with the delete privilege
                                if (!PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ORDER)) {
                                    throw new Exception(AppContext.context.getString(R.string.error_current_user_role_without_enough_privileges));
                                }
                                manager.discardOrder();
                            }
                        }
                        Toast.makeText(getActivity(), getString(R.string.order_discarded_successfully), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return null;
                    }
                });
            }
        });

        footer.getActionButton().setVisibility(View.VISIBLE);
        // New orders go on to the next step; existing orders open the same step two, labelled More
        // instead.
        footer.getActionButton().setText(isNewOrder ? getActivity().getString(R.string.next) : getActivity().getString(R.string.more));
        footer.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderCheckoutDialog.dismiss(getActivity());
                FragmentActivity activity = getActivity();
                int theme = OrderCheckoutFragment.this.theme;
                String orderGuid = OrderCheckoutFragment.this.orderGuid;
                OrderCheckoutStep2Fragment step2 = new OrderCheckoutStep2Fragment();
                String tag = OrderCheckoutStep2Fragment.TAG;
                Bundle args = new Bundle();
                args.putInt("THEME", theme);
                // Step two gets its own TAG as FRAGMENT_TAG, along with the same theme and order
                // guid as this step.
                args.putString("FRAGMENT_TAG", tag);
                args.putString("ORDER_GUID_KEY", orderGuid);
                step2.setArguments(args);
                AutoplayManager.getInstance().reset();
                BaseDialogFragment.showDialog(activity, step2, tag);
            }
        });

        // broadcast receiver to handle data changes
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event code travels as a serializable Integer keyed by the class name of
                // LicenseEvent. Intents without it are ignored, as are codes not listed below.
                Integer code = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                if (code != null) {
                    switch (code) {

                        case 34:
                            // The broadcast can arrive after the fragment is detached, so
                            // populateList, which needs the activity, is skipped in that case.
                            if (!OrderCheckoutFragment.this.isAdded()) {
                                return;
                            }
                            OrderCheckoutFragment.this.populateList();
                            return;

                        // These codes close the whole checkout dialog; OrderManager2 sends 32 when
                        // it starts a fresh order and 37 after a discard.
                        case 32:
                        case 36:
                        case 37:
                            OrderCheckoutDialog.dismiss(getActivity());
                            return;
                    }
                }
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the host activity is Refreshable, it is asked to refresh when this fragment is
        // destroyed.
        if (getActivity() instanceof Refreshable) {
            ((Refreshable) getActivity()).refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception raised while unregistering, such as one caused by a missing activity, is
        // only logged.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LicenseAction.ACTION);
        // Registering on each resume and unregistering on each pause keeps the receiver active
        // only while the fragment is resumed; populateList then rebuilds the list from current
        // data.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, filter);
        populateList();
    }

    /**
     * Caches the views found in onCreateView, so populateList and updateTotals need no further
     * lookups.
     */
    public static class ViewHolder {

        public ListView listView;
        public View orderSummary;
        public TextView subtotalAmount;
        public View taxLayout;
        public TextView taxLabel;
        public TextView taxAmount;
        public TextView totalAmount;

    }
}
