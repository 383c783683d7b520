/*
 * Shows an order's details in a themed form and lets the user edit its client, note, guest count
 * and delivery date. onAttach requires the host activity to be an OrderEditListener and uses it as
 * an OrderProvider when it is one. onCreateView binds the views and builds the date receiver.
 * onResume registers that receiver, loads the order and its items, fills the views and wires the
 * click listeners, and onPause unregisters the receiver. The Cancel and Save buttons live in an
 * owner fragment found by tag, and trySave validates the editable fields before handing their
 * values to the listener.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO.ParamType;
import com.ixlara.ecatmanager.R;
import com.ixlara.widget.IntPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class OrderEditFragment extends Fragment {
    
    public static final String TAG = OrderEditFragment.class.getSimpleName();
    /**
     * Reloaded on every onResume, from the provider or from the arguments parcel; it stays null if
     * neither yields an order.
     */
    public Order order;
    public OrderEditViews views;
    /**
     * Looked up in onCreateView by the "FRAGMENT_TAG" argument; onResume uses it without a null
     * check for the title and the action bar buttons, so the tag must name an attached
     * ActionBarHost.
     */
    public ActionBarHost ownerFragment;
    public int theme;
    /**
     * Null until the date receiver sets it. Once set, it outranks the order's own delivery date in
     * onResume, and it is the date trySave passes to saveOrder.
     */
    public DateTime selectedDate;
    public OrderEditListener listener;
    /**
     * Null when the host activity is not an OrderProvider; onResume then reads the order from the
     * arguments and its items from EntityRepository.
     */
    public OrderProvider provider;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so it only
     * receives broadcasts while the fragment is resumed.
     */
    public BroadcastReceiver dateReceiver;
    
    public static interface OrderProvider {
        // Optionally implemented by the host activity to supply the order and its items.
        Order getOrder();
        List<OrderItem> getOrderItems();
    }
    
    /**
     * onAttach requires the host activity to implement this; trySave calls saveOrder with the
     * current form values.
     */
    public interface OrderEditListener {
        /**
         * Callback for saving the edited Order data.
         */
        void saveOrder(ActionBarHost orderFragment,
                String clientIdentifierString,
                String noteString,
                int guests,
                DateTime deliveryDate,
                Order order);
        
        void onOrderTransferred(Order order);
        void onOrderPrinted(Order order);
        void onOrderShared(Order order);
        
    }
   
    
    /**
     * Holds the views looked up once in onCreateView, so onResume and the trySave helper can reach
     * them without further lookups.
     */
    public static class OrderEditViews {
        public TextView localizer;
        public TextView created;
        public TextView updated;
        public TextView locationName;
        public TextView subtotalAmount;
        public TextView totalAmount;
        public View orderSummary;
        public RadioButton statusCheck;
        public RadioButton extendedStatusCheck;
        public IntPicker guestsPicker;
        public TextView deliveryDate;
        public FormEditText clientIdentifier;
        public FormEditText note;
        public View orderItemsButton;
        public View printButton;
        public View shareButton;
        public View transferButton;
        public View taxLayout;
        public TextView taxLabel;
        public TextView taxAmount;
    }
    
    /**
     * Static helper that takes the fragment explicitly; it returns whether both editable fields
     * passed validation and only then forwards their text, the guest count, selectedDate and the
     * given order to the listener.
     */
    public static boolean trySave(OrderEditFragment orderEditFragment, Order prototype) {
        boolean clientIdentifierValid = orderEditFragment.views.clientIdentifier.testValidity();
        boolean noteValid = orderEditFragment.views.note.testValidity();
        // The non-short-circuit & guarantees both testValidity calls have already run, so each
        // field is checked even when the other one fails.
        if (clientIdentifierValid & noteValid) {            
            orderEditFragment.listener.saveOrder(orderEditFragment.ownerFragment,
                    orderEditFragment.views.clientIdentifier.getText().toString(),
                    orderEditFragment.views.note.getText().toString(),
                    orderEditFragment.views.guestsPicker.getValue(),
                    orderEditFragment.selectedDate,
                    prototype);
        }
        return (clientIdentifierValid & noteValid);
    }
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that is not an OrderEditListener fails to attach here, with its own name in
            // the message.
            listener = (OrderEditListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OrderEditListener.class.getName());
        }
        // A failed cast leaves provider null, which switches onResume to loading from the
        // arguments and the repository.
        try {
            provider = (OrderProvider) activity;
        }
        catch (ClassCastException e) {
            // Optional
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {
        
        // Arguments must be set; the "THEME" and "FRAGMENT_TAG" entries read next drive the theme
        // and the owner fragment lookup.
        final Bundle arguments = getArguments();
        theme = arguments.getInt("THEME");
        String ownerFragmentId = arguments.getString("FRAGMENT_TAG");
        ownerFragment = (ActionBarHost) getActivity().getSupportFragmentManager().findFragmentByTag(ownerFragmentId);
        // Wrapping the activity in the theme and cloning the inflater into that context makes the
        // inflated layout resolve its attributes against this theme rather than the activity's.
        ContextThemeWrapper contextWithTheme = new ContextThemeWrapper(getActivity(), theme);
        LayoutInflater localInflater = ((LayoutInflater) contextWithTheme
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(contextWithTheme);
        final View rootView = localInflater.inflate(R.layout.order_edit_details, container, false);
        views = new OrderEditViews();
        views.localizer = (TextView) rootView.findViewById(R.id.txt_localizer);
        views.created = (TextView) rootView.findViewById(R.id.txt_created);
        views.updated = (TextView) rootView.findViewById(R.id.txt_updated);
        views.locationName = (TextView) rootView.findViewById(R.id.txt_location_name);
        views.orderItemsButton = rootView.findViewById(R.id.btn_order_items);
        views.printButton = rootView.findViewById(R.id.btn_print);
        views.shareButton = rootView.findViewById(R.id.btn_share);
        views.transferButton = rootView.findViewById(R.id.btn_transfer);
        views.statusCheck = (RadioButton) rootView.findViewById(R.id.chk_status);
        views.extendedStatusCheck = (RadioButton) rootView.findViewById(R.id.chk_extended_status);
        views.guestsPicker = (IntPicker) rootView.findViewById(R.id.pckr_guests_quantity);
        views.deliveryDate = (TextView) rootView.findViewById(R.id.txt_delivery_date);
        views.clientIdentifier = (FormEditText) rootView.findViewById(R.id.txt_client_identifier);
        views.note = (FormEditText) rootView.findViewById(R.id.txt_note);
        views.orderSummary = rootView.findViewById(R.id.lyt_order_summary);
        views.subtotalAmount = (TextView) rootView.findViewById(R.id.txt_subtotal_amount);
        views.taxLayout = rootView.findViewById(R.id.lyt_tax);
        views.taxLabel = (TextView) rootView.findViewById(R.id.lbl_tax);
        views.taxAmount = (TextView) rootView.findViewById(R.id.txt_tax);
        views.totalAmount = (TextView) rootView.findViewById(R.id.txt_total_amount);
               
        // Local broadcast receiver for the selected delivery date/time (event 38).
        dateReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context arg0, Intent intent) {                
                // Broadcasts without the LicenseEvent extra, or carrying any other event number,
                // are ignored.
                Integer licenseEvent = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());
                if (licenseEvent != null) {
                    if (licenseEvent == 38) {
                        // The date arrives under the Serializable class name as key; storing it in
                        // selectedDate keeps it shown on later resumes and makes trySave send it.
                        selectedDate = (DateTime) intent.
                                getSerializableExtra(Serializable.class.getName());
                        // The pattern is the business DATE_FORMAT parameter with " - HH:mm"
                        // appended.
                        String dateText = selectedDate.toString(BusinessUtils.getParamValue(ParamType.DATE_FORMAT)
                                + " - HH:mm");
                        views.deliveryDate.setText(dateText);
                    }
                }
                
            }
            
        };
        
        return rootView;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any exception from unregistering is logged rather than thrown, so onPause always
            // completes.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dateReceiver);
        }
        catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Registered on every resume to pair with the unregister in onPause.
        IntentFilter dateIntentFilter = new IntentFilter();
        dateIntentFilter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dateReceiver,
                dateIntentFilter);
            
        // Order and its items.
                
        if (provider != null) {
            order = provider.getOrder();
        }
        else {
            // Without a provider, the order parcelled into the arguments under the Order class
            // name is passed through EntityRepository.refresh, and the result replaces it.
            order = getArguments().getParcelable(Order.class.getName());
            order = EntityRepository.refresh(order);
        }
        List<OrderItem> orderItemList = null;
        if (provider != null) {
            orderItemList = provider.getOrderItems();
        }
        else {
            // Items are queried by "order_id" only for an order with a positive id, and each
            // loaded item is linked back to this order instance; a null order or any other id gets
            // an empty list.
            if (order != null && order.getId() > 0) {
                ArrayList<ColumnCondition> condList = new ArrayList<>();
                condList.add(new ColumnCondition(
                        "order_id", order.getId(), 1));
                orderItemList = EntityRepository.queryNotDeleted(OrderItem.class, condList);
                for (OrderItem orderItem : orderItemList) {
                    orderItem.setOrder(order);
                }
            }
            else {
                orderItemList = new ArrayList<>();
            }
        }
        
        // 'Localizer'.
        
        if (order == null) {
            // With no order the receiver stays registered, but no view is filled and no listener
            // or action button is set up.
            return;
        }
        // The localizer is the last five digits of the creation time in milliseconds; for example,
        // 123456789012 becomes "89012" and is shown as "#89012".
        String orderId = String.valueOf(order.getCreationDate().getMillis());
        orderId = orderId.substring(orderId.length()-5, orderId.length());
        views.localizer.setText(new StringBuilder("#")
            .append(orderId).toString());
        
        // 'Created' field.
        
        views.created.setText(OrderManager.formatDateTime(order));
        // The update time is formatted with DATE_FORMAT plus " - HH:mm:ss", so it includes
        // seconds, unlike the delivery date.
        views.updated.setText(order != null
                ? order.getTimeStamp2().toString(BusinessUtils.getParamValue(ParamType.DATE_FORMAT)
                        + " - HH:mm:ss")
                : "");
        
        // Location.
        
        views.locationName.setText(OrderManager.getTableName(order));
        
        // Order status and extended status.
        
        views.statusCheck.setText(OrderManager.getStatusName(order));
        views.extendedStatusCheck.setText(OrderManager.getExtendedStatus(order).getLabel());
        views.statusCheck.setEnabled(true);
        // Disable extended status selection if this fragment is used inside OrderActivity.
        views.extendedStatusCheck.setEnabled(
                !(getActivity() instanceof OrderActivity));
        
        // Delivery date/time.
        
        String dateText = selectedDate != null
                ? selectedDate.toString(BusinessUtils.getParamValue(ParamType.DATE_FORMAT)
                        + " - HH:mm")
                : (order.getDeliveryDate().getMillis() == 0
                        ? getActivity().getString(R.string.asap)
                        : (order != null
                                ? order.getDeliveryDate().toString(BusinessUtils.getParamValue(ParamType.DATE_FORMAT)
                                        + " - HH:mm")
                                : ""));
        views.deliveryDate.setText(dateText);
        
        // 'Owner' field.
        
        views.clientIdentifier.setText(order.getClient());
        views.clientIdentifier.addValidators(Order.Validators.ownerValidators);
        // Client, note and guests are editable only when OrderManager.canEdit allows it, and the
        // same test decides whether the Save button is set up.
        views.clientIdentifier.setEnabled(OrderManager.canEdit(order));
        views.clientIdentifier.setFocusable(OrderManager.canEdit(order));
        
        // 'Note' field.
        
        views.note.setText(order.getNote());
        views.note.addValidators(Order.Validators.noteValidators);
        views.note.setEnabled(OrderManager.canEdit(order));
        views.note.setFocusable(OrderManager.canEdit(order));
        
        // Subtotal, tax and total summary.
        
        float subtotalPrice = orderItemList == null
                ? OrderManager.computeTotal(order)
                : OrderManager.sumItemTotals(orderItemList);
        AmountFormatter.setAmount(subtotalPrice, views.subtotalAmount);
        // With a tax name, the rate is shown as a percent and the total is subtotal × (1 +
        // taxValue); for example, taxValue 0.21 and subtotal 100 show "21 %" and a total of 121.
        // Without one, the tax row is hidden and the total equals the subtotal.
        if (!TextUtils.isEmpty(order.getTaxName())) {
            views.taxLayout.setVisibility(View.VISIBLE);
            views.taxAmount.setText(DefaultDateFormat.getNumberFormat()
                    .format(order.getTaxValue() * 100) + " %");
            views.taxLabel.setText(getString(R.string.tax)
                    + " (" + order.getTaxName() + "):");
            String total = DefaultDateFormat
                    .formatAmount((order.getTaxValue() + 1.0F) * subtotalPrice);
            views.totalAmount.setText(total);
        }
        else {
            views.taxLayout.setVisibility(View.GONE);
            AmountFormatter.setAmount(subtotalPrice, views.totalAmount);
        }
        
        // 'Guests' quantity picker.
        
        views.guestsPicker.setMinValue(0);
        // The picker is limited to 0..99 guests and starts at the order's stored count.
        views.guestsPicker.setMaxValue(99);
        views.guestsPicker.setValue(order.getGuestsQuantity());
        views.guestsPicker.setEnabled(OrderManager.canEdit(order));
        views.guestsPicker.setFocusable(OrderManager.canEdit(order));
        
        // Action bar title.
        
        ownerFragment.getTitleView().setText(getString(R.string.order) + " "
                + OrderManager.buildLabel(order, orderItemList, false));
        
        // Order items button.
        
        views.orderItemsButton.setEnabled(!(getActivity() instanceof OrderActivity));
        // Each button listener is given this fragment, and the order items button is disabled
        // inside OrderActivity, as the extended status is.
        views.orderItemsButton.setOnClickListener(new OpenOrderListener(this));
        
        views.printButton.setOnClickListener(new OrderButtonClickListener(this));
        
        views.shareButton.setOnClickListener(new ShareClickListener(this));
        
        views.transferButton.setOnClickListener(new ToggleClickListener(this));
        views.statusCheck.setOnClickListener(new ClickHandler(this));
        views.extendedStatusCheck.setOnClickListener(new ItemClickListener(this));
        
        // Delivery date/time selector.
        
        views.deliveryDate.setOnClickListener(new DeliveryDateClickListener(this));
        
        // Set up Cancel and Save buttons.
        
        ownerFragment.getCancelButton().setVisibility(View.VISIBLE);
        ownerFragment.getCancelButton().setText(getActivity().getString(R.string.cancel));
        ownerFragment.getCancelButton().setOnClickListener(new CancelClickListener(this));
              
        if (OrderManager.canEdit(order)) {
            ownerFragment.getActionButton().setVisibility(View.VISIBLE);
            ownerFragment.getActionButton().setText(getActivity().getString(android.R.string.ok));
            ownerFragment.getActionButton().setOnClickListener(new SaveClickListener(this));
        }
               
    }

}
