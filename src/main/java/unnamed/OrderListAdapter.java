/*
 * Lists orders in an AdapterView and supports text filtering. All orders are kept in orders, and
 * the rows currently shown are in visibleOrders. visibleOrders is built through
 * OrderManager.filterOrders from the full list, a text constraint, the list filter and the
 * comparator. createView inflates a row and wires its buttons once. bindView stores the row's
 * order in its holder and points each button's tag at that holder, so the shared listeners act on
 * whichever order is currently bound. Filtering and reading are synchronized on the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderListAdapter extends BaseAdapter implements Filterable {

    /**
     * Extends the shared item holder; the inherited thumbnail, priceText, statusIcon, actionIcon
     * and rightIcon slots are filled too.
     */
    public static class OrderViewHolder extends ItemViewHolder {
        public TextView ownerText;
        public TextView locationText;
        public TextView extendedStatusText;
        public TextView numberText;
        public TextView noteText;
        public TextView totalAmountText;
        public TextView updatedText;
        public View printButton;
        public View sendStatusIcon;
        public View orderItemsButton;
        public View infoButton;
    }

    public class OrderFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a worker thread, so it locks the adapter while
            // reading orders.
            synchronized (OrderListAdapter.this) {
                List<Order> filtered = OrderManager.filterOrders(OrderListAdapter.this.orders, constraint, OrderListAdapter.this.listFilter, OrderListAdapter.this.comparator);
                FilterResults results = new FilterResults();
                // The filtered list is handed to publishResults, which then replaces
                // visibleOrders.
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (OrderListAdapter.this) {
                // Runs on the UI thread; the swap and the change notification happen under the
                // same lock that getCount and getItem use.
                OrderListAdapter.this.visibleOrders = (List<Order>) results.values;
                OrderListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public Context context;
    /**
     * The full, unfiltered list; it is never null after construction.
     */
    public List<Order> orders;
    public List<Order> visibleOrders;
    public Comparator<Order> comparator;
    public final LayoutInflater inflater;
    public SettingsDTO.OrderListFilter listFilter;
    public OrderFilter filter;

    public OrderListAdapter(Context context, List<Order> orders, SettingsDTO.OrderListFilter listFilter, Comparator<Order> comparator) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // A null list becomes empty, so getCount returns 0 rather than throwing.
        this.orders = orders != null ? orders : new ArrayList<Order>();
        this.listFilter = listFilter;
        this.comparator = comparator;
        // Starts with a null text constraint, so only the list filter and the comparator apply.
        this.visibleOrders = OrderManager.filterOrders(this.orders, null, listFilter,
                comparator);
    }

    @Override
    public int getCount() {
        synchronized (this) {
            return visibleOrders.size();
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and reused on later calls.
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return visibleOrders.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so they change whenever filtering reorders rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order item = (Order) getItem(position);

        // A recycled view must come from createView, because bindView reads its OrderViewHolder
        // tag.
        View view = convertView != null ? convertView : createView(context, inflater);
        bindView(view, item);
        return view;
    }

    /**
     * Listeners are set up once per row view. They find their order through each button's tag
     * rather than capturing a particular order.
     */
    public static View createView(final Context context, LayoutInflater inflater) {
        final OrderViewHolder holder = new OrderViewHolder();
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View view = inflater.inflate(R.layout.order_view, null);

        holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
        holder.locationText = (TextView) view.findViewById(R.id.txt_order_location);
        holder.ownerText = (TextView) view.findViewById(R.id.txt_owner);
        // priceText is bound to the status field and shows the order status.
        holder.priceText = (TextView) view.findViewById(R.id.txt_status);
        holder.extendedStatusText = (TextView) view.findViewById(R.id.txt_extended_status);
        holder.noteText = (TextView) view.findViewById(R.id.txt_note);
        holder.numberText = (TextView) view.findViewById(R.id.txt_localizer);
        holder.updatedText = (TextView) view.findViewById(R.id.updated_text);
        holder.sendStatusIcon = (View) view.findViewById(R.id.img_send_status);
        holder.totalAmountText = (TextView) view.findViewById(R.id.total_amount_text);
        holder.infoButton = (View) view.findViewById(R.id.btn_info);
        holder.statusIcon = (ImageView) view.findViewById(R.id.btn_details);
        holder.actionIcon = (ImageView) view.findViewById(R.id.btn_edit);
        holder.rightIcon = (ImageView) view.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);
        holder.orderItemsButton = view.findViewById(R.id.btn_order_items);
        holder.printButton = view.findViewById(R.id.btn_order_print);

        // Every row starts with the tinted default order icon as its thumbnail.
        Drawable icon = ColorUtils.getTintedDrawable(context, DefaultIcon.ORDER.getIconResource(false), false);
        DimensionUtils.setImageDrawable(holder.thumbnail, icon);

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView sets each button's tag to the row holder; its entity is the order
                // currently shown.
                Order selected = (Order) ((OrderViewHolder) v.getTag()).entity;
                OrderDetailsDialogFragment.show((FragmentActivity) context, AppDialogs.getAppTheme(), selected);
            }
        });

        holder.orderItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order selected = (Order) ((OrderViewHolder) v.getTag()).entity;
                // The context must be a FragmentActivity, or these casts throw.
                Activity activity = (FragmentActivity) context;
                activity.startActivity(OrderActivity.createIntent(activity, selected));
            }
        });

        holder.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order selected = (Order) ((OrderViewHolder) v.getTag()).entity;
                OrderActions.printOrder((FragmentActivity) context, selected);
            }
        });

        holder.priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order selected = (Order) ((OrderViewHolder) v.getTag()).entity;
                OrderActions.showStatusDialog((FragmentActivity) context, selected);
            }
        });

        holder.extendedStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order selected = (Order) ((OrderViewHolder) v.getTag()).entity;
                // After the extended status dialog finishes, the callable refreshes the host
                // screen, so the context must also implement OrderActivityCallbacks.
                OrderActions.showExtendedStatusDialog((FragmentActivity) context, selected, new Callable() {

                    @Override
                    public Object call() throws Exception {
                        ((OrderActivityCallbacks) (FragmentActivity) context).refresh(true);
                        return null;
                    }
                });
            }
        });

        // bindView relies on this tag to find the row's holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Rebinds a row to another order by pointing the holder and every clickable child's tag at it.
     */
    public static void bindView(View view, Order item) {
        OrderViewHolder holder = (OrderViewHolder) view.getTag();
        holder.entity = item;
        holder.infoButton.setTag(holder);
        holder.orderItemsButton.setTag(holder);
        holder.printButton.setTag(holder);
        holder.priceText.setTag(holder);
        holder.extendedStatusText.setTag(holder);

        holder.locationText.setText(OrderManager.getTableName(item));
        holder.ownerText.setText(OrderManager.getOwnerName(item));
        holder.priceText.setText(OrderManager.getStatusName(item));
        holder.extendedStatusText.setText(OrderManager.getExtendedStatus(item).getLabel());
        // the order number shows the last five digits of the creation timestamp
        String creationMillis = String.valueOf(item.getCreationDate().getMillis());
        // For example, a creation time of 1700000012345 ms is shown as "#12345".
        holder.numberText.setText(StringUtils.newBuilder("#").append(
                creationMillis.substring(creationMillis.length() - 5, creationMillis.length())).toString());

        AmountFormatter.setAmount(
                BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX) ? OrderManager.getTotalWithTax(item, true) : item.getAmount(),
                holder.totalAmountText);
        holder.noteText.setText(OrderManager.getNote(item));
        holder.updatedText.setText(item.getTimeStamp2().toString("HH:mm:ss"));

        // Shows a done icon once the order is synchronized and a waiting icon before that.
        boolean isSent = EntityRepository.isSynchronized(item);
        holder.sendStatusIcon.setBackgroundDrawable(DrawableUtils.getThemeDrawable(view.getContext(),
                isSent ? R.attr.mdIcActionDone : R.attr.mdIcActionWaiting));
    }
}
