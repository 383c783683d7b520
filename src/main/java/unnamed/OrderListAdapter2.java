/*
 * Shows a list of orders as rows, with a visible subset that can be narrowed by a text constraint.
 * orders holds the full list, and filteredOrders holds what the rows show; both are produced by
 * OrderManager.filterOrders from the constraint, the order list filter and the comparator.
 * applyFilter runs the nested OrderFilter: the Android Filter computes results off the UI thread
 * in performFiltering and swaps them in through publishResults. Count, item lookup and the swap
 * all lock on the adapter. getView reuses row views through a tagged holder.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrderListAdapter2 extends BaseAdapter implements Filterable {
    public final LayoutInflater inflater;
    public List<Order> orders;
    public SettingsDTO.OrderListFilter orderFilter;
    public Comparator<Order> comparator;
    public OrderFilter filter;
    public List<Order> filteredOrders;

    public OrderListAdapter2(Context context, List<Order> orders, SettingsDTO.OrderListFilter orderFilter, Comparator<Order> comparator) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the filtering below always has a list to read.
        this.orders = orders == null ? new ArrayList<Order>() : orders;
        this.orderFilter = orderFilter;
        this.comparator = comparator;
        // The initial subset is computed with a null constraint, so rows are available before
        // applyFilter is first called.
        filteredOrders = OrderManager.filterOrders(this.orders, null, orderFilter, comparator);
    }

    /**
     * Applies the filter with the given constraint.
     */
    public void applyFilter(CharSequence constraint) {
        getFilter().filter(constraint);
    }

    @Override
    public int getCount() {
        // Locks on the adapter so the size is not read while publishResults is replacing the list.
        synchronized (this) {
            return filteredOrders.size();
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so each filter request goes through the same Filter.
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return filteredOrders.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever the filtered list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = (Order) getItem(position);

        View view;
        OrderViewHolder holder;


        // A new row is inflated and its views looked up once; the holder is stored as the view's
        // tag so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new OrderViewHolder();
            view = inflater.inflate(R.layout.order_view_guest, null);

            holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
            holder.localizerText = (TextView) view.findViewById(R.id.txt_localizer);
            holder.ownerText = (TextView) view.findViewById(R.id.txt_owner);
            holder.noteText = (TextView) view.findViewById(R.id.txt_note);
            holder.updatedText = (TextView) view.findViewById(R.id.updated_text);
            holder.sendStatusIcon = view.findViewById(R.id.img_send_status);
            holder.totalAmountText = (TextView) view.findViewById(R.id.txt_total_amount);
            holder.priceText = (TextView) view.findViewById(R.id.txt_status);
            holder.extendedStatusText = (TextView) view.findViewById(R.id.txt_extended_status);
            view.setTag(holder);

        } else {
            view = convertView;
        }
        // Both new and recycled rows get their holder from the tag, then it is pointed at this
        // row's order.
        holder = (OrderViewHolder) view.getTag();
        holder.entity = order;
        holder.priceText.setTag(holder);
        holder.extendedStatusText.setTag(holder);

        OrderViewModel model = new OrderViewModel(order);
        holder.localizerText.setText(model.getShortOrderCode());
        holder.ownerText.setText(model.getCustomerName());
        holder.noteText.setText(model.getNote());
        holder.priceText.setText(model.getStatusName());
        // The status name is set but the view is hidden, leaving the extended status text to show
        // the status.
        holder.priceText.setVisibility(View.GONE);
        holder.extendedStatusText.setText(OrderManager.getExtendedStatus(order).getLabel());

        // Shows the tax-inclusive total when the business SHOW_TAX flag is set, and the stored
        // amount otherwise.
        double amount = BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX) ? 
                OrderManager.getTotalWithTax(order, true) : order.getAmount();
        AmountFormatter.setAmount(amount, holder.totalAmountText);
        // The icon is a done icon for a synchronized order and a waiting icon otherwise.
        holder.sendStatusIcon.setBackgroundDrawable(
                DrawableUtils.getThemeDrawable(view.getContext(),EntityRepository.isSynchronized(order)
                        ? R.attr.mdIcActionDone : R.attr.mdIcActionWaiting));

        String dateString = order == null ? "" : order.getTimeStamp2().toString("HH:mm:ss");
        holder.updatedText.setText(dateString);

        // status color
        Order.OrderExtendedStatus status = order.getExtendedStatus();
        // The status badge is a rounded rectangle: the fill is the status color passed through
        // ColorUtils.withAlpha with 20, and the outline is 3 dp in the full color.
        int color = new OrderStatusColor(status).getColor();
        holder.thumbnail.setVisibility(View.GONE);
        int radius = view.getContext().getResources().getDimensionPixelSize(R.dimen.radius_medium);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(ColorUtils.withAlpha(color, 20.0F));
        float strokeWidth = DimensionUtils.dpToPx(view.getContext(), 3.0F);
        background.setStroke((int)strokeWidth, color);
        holder.extendedStatusText.setBackground(background);

        return view;
    }

    /**
     * Filters the orders by the given constraint.
     */
    public class OrderFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            synchronized (OrderListAdapter2.this) {
                // Reads orders, orderFilter and comparator under the adapter lock, so the filtered
                // list is built from a consistent set of inputs.
                List<Order> list = OrderManager.filterOrders(orders, constraint, orderFilter, comparator);
                results = new FilterResults();
                results.values = list;
                results.count = list.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                FilterResults results) {
            synchronized (OrderListAdapter2.this) {
                // The new subset replaces the old one and the view is told to redraw, both under
                // the same lock that getCount and getItem use.
                filteredOrders = (List<Order>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the views that one order row fills to the fields it inherits, which getView also uses
     * (thumbnail, priceText, entity).
     */
    public static class OrderViewHolder extends ItemViewHolder {
        public TextView localizerText;
        public TextView ownerText;
        public TextView noteText;
        public TextView updatedText;
        public View sendStatusIcon;
        public TextView totalAmountText;
        public TextView extendedStatusText;
    }
}
