/*
 * Backs a filterable list of order items. The full list stays in items, while the filtered and
 * sorted subset sits in filteredItems, which every count and item lookup reads. Filtering reruns
 * OrderItemUtils.filterEntities over the full list with the stored comparator, then swaps the
 * result in under the adapter's lock and notifies the list. Rows come from the static createView,
 * which puts a view holder in the view's tag, and bindView fills that holder from an order item.
 * The click handlers reach the item through the holder that bindView tags onto the thumbnail and
 * info button.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.activity.OrderItemListActivity;
import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.commonui.fragment.ItemViewDialogFragment;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter implements Filterable {

    public final LayoutInflater inflater;
    /**
     * Full, unfiltered list that each filter pass starts from.
     */
    public List<OrderItem> items;
    /**
     * The list the adapter exposes; publishResults replaces it whole rather than editing it in
     * place.
     */
    public List<OrderItem> filteredItems;
    public OrderItemFilter filter;
    public Comparator<OrderItem> comparator;
    public Context context;
    /**
     * This is static, so all adapters share the listener from the last constructor call. The click
     * handlers in the static createView fall back to it when a row has no adapter listener.
     */
    public static OrderItemUtils.Marker listener;
    /**
     * Per-adapter listener that getView copies into each row holder; the info click handler
     * prefers it over the static one.
     */
    private OrderItemUtils.Marker markerListener;

    public OrderItemAdapter(Context context, List<OrderItem> orderItems, CharSequence filterValue, Comparator<OrderItem> comparator, OrderItemUtils.Marker listener) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        // A null list becomes an empty one, so filterEntities always receives a list.
        this.items = (orderItems == null) ? new ArrayList<OrderItem>() : orderItems;
        this.comparator = comparator;
        this.listener = listener;
        this.markerListener = listener;
        // The first filter pass runs synchronously here, so the adapter has rows before any call
        // to filter2.
        filteredItems = OrderItemUtils.filterEntities(items, filterValue,comparator);
    }

    @Override
    public int getCount() {
        // publishResults holds this same lock while swapping filteredItems, so a read sees either
        // the whole old list or the whole new one.
        synchronized (this) {
            return filteredItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return filteredItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the filtered list, so it changes whenever filtering
        // reorders or removes rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderItem orderItem = (OrderItem) getItem(position);
        View view = convertView;

        // Recycled views already carry a holder in their tag from createView, so only a null
        // convertView inflates a new row.
        if (view == null) {

            view = createView(context,inflater);
        }

        // bindView is static and has no adapter, so the adapter's own listener is put into the
        // holder right after binding.
        bindView(view, orderItem);
        ((OrderItemViewHolder) view.getTag()).markerListener = markerListener;

        return view;
    }

    @Override
    public Filter getFilter() {

        // Created lazily and then reused, so repeated filter2 calls go through one Filter
        // instance.
        if (filter == null) {
            filter = new OrderItemFilter();
        }

        return filter;
    }

    public void filter2(CharSequence filterValue) {
        // Filter.filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so the visible list changes after this returns.
        Filter filter = getFilter();
        filter.filter(filterValue);
    }

    //---------

    public static View createView(final Context context, LayoutInflater inflater) {

        OrderItemViewHolder holder = new OrderItemViewHolder();
        View view = inflater.inflate(R.layout.order_item_view, null);

        holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
        holder.titleText = (TextView) view.findViewById(R.id.txt_name);
        holder.subtitleText = (TextView) view.findViewById(R.id.txt_description);
        holder.orderLocationText = (TextView) view.findViewById(R.id.txt_order_location);
        holder.ownerText = (TextView) view.findViewById(R.id.txt_owner);
        holder.priceText = (TextView) view.findViewById(R.id.txt_status);
        holder.quantityText = (TextView) view.findViewById(R.id.quantity_text);
        holder.tagsText = (TextView) view.findViewById(R.id.txt_tags);
        holder.noteText = (TextView) view.findViewById(R.id.txt_note);
       holder.updatedText = (TextView) view.findViewById(R.id.updated_text);

        holder.unitPriceLabel = (TextView) view.findViewById(R.id.lbl_unit_price);
        holder.priceAmountText = (TextView) view.findViewById(R.id.price_amount_text);
        holder.totalAmountText = (TextView) view.findViewById(R.id.total_amount_text);

        holder.infoButton = view.findViewById(R.id.btn_info);
        holder.statusIcon = (ImageView) view.findViewById(R.id.btn_details);
        holder.actionIcon = (ImageView) view.findViewById(R.id.btn_edit);
        holder.rightIcon = (ImageView) view.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clicked view's tag is the holder bindView put there. The listener therefore
                // opens whichever item is currently bound, even after the row has been recycled.
                OrderItemViewHolder holder = (OrderItemViewHolder) v.getTag();
                OrderItem orderItem = (OrderItem) holder.entity;
                // The cast requires the context passed to createView to be a FragmentActivity.
                ItemViewDialogFragment.show2((FragmentActivity) context, orderItem.getProduct(), ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                OrderItemViewHolder holder = (OrderItemViewHolder) v.getTag();
                OrderItem orderItem = (OrderItem) holder.entity;

                // The holder's listener wins; the static one from the last constructed adapter is
                // used only when the holder's is null.
                OrderItemListActivity.showItemDetails((FragmentActivity) context, orderItem, holder.markerListener != null ? holder.markerListener : listener);
            }
        });

        view.setTag(holder);

        return view;
    }

    public static void bindView(View view, OrderItem orderItem) {

        // Works only on a view made by createView, whose tag is the holder.
        OrderItemViewHolder holder = (OrderItemViewHolder) view.getTag();

        holder.entity = orderItem;
        // Tagging both clickable views with the holder links their click listeners to the order
        // item bound here.
        holder.thumbnail.setTag(holder);
        holder.infoButton.setTag(holder);

        Drawable defaultIcon = ColorUtils.getTintedDrawable(view.getContext(), DefaultIcon.UNDEFINED.getIconResource(false), false);

        ImageBinder.bindImage(holder.thumbnail, orderItem.getProduct(), orderItem.getProduct().getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultIcon);

        holder.titleText.setText(orderItem.getProduct().getName());

        // The subtitle view may be absent from the layout, so it is null-checked; the other text
        // views are used without a check.
        if (holder.subtitleText != null) {

            holder.subtitleText.setText(orderItem.getProduct().getDescription());
        }

        holder.orderLocationText.setText(OrderManager.getTableName(orderItem.getOrder()));
        holder.ownerText.setText(OrderManager.getOwnerName(orderItem.getOrder()));
        holder.priceText.setText(orderItem.getStatus().getLabel());
        holder.quantityText.setText(DefaultDateFormat.formatNumber(orderItem.getQuantity(), 0));
        holder.tagsText.setText(orderItem.getTags());
        holder.noteText.setText(OrderItemUtils.getNoteText(orderItem));
        // Shows only the time of day of the item's timestamp, as 24-hour hours, minutes and
        // seconds.
        holder.updatedText.setText(orderItem.getTimeStamp2().toString("HH:mm:ss"));
        // With no selected price name, all three price fields are cleared; otherwise they show the
        // price name, its amount and the item's discounted total, like the order screen.
        if(TextUtils.isEmpty(orderItem.getSelectedPriceName())){
            holder.unitPriceLabel.setText("");
            holder.priceAmountText.setText("");
            holder.totalAmountText.setText("");
        }else{
            holder.unitPriceLabel.setText(orderItem.getSelectedPriceName());
            AmountFormatter.setAmount(orderItem.getSelectedPriceAmount(), holder.priceAmountText);
            AmountFormatter.setAmount(OrderItemUtils.calculateItemTotal(orderItem, true, BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX)), holder.totalAmountText);
        }
    }

    //--------

    public class OrderItemFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence filterValue) {

            // Takes the adapter lock, the same one getCount, getItem and publishResults use.
            synchronized (OrderItemAdapter.this) {

                // Filters the full list each time, not the previous result, so a wider filter can
                // bring back rows that an earlier, narrower filter removed.
                List<OrderItem> filteredItems = OrderItemUtils.filterEntities(items, filterValue, comparator);
                FilterResults results = new FilterResults();

                results.values = filteredItems;
                results.count = filteredItems.size();

                return results;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence filterValue, FilterResults results) {

            synchronized (OrderItemAdapter.this) {

                // The result replaces filteredItems whole, and notifyDataSetChanged then makes the
                // list rebind its rows against it.
                filteredItems = (List<OrderItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    //--------

    public static class OrderItemViewHolder extends ItemViewHolder {

        public TextView orderLocationText;
        public TextView ownerText;
        public TextView tagsText;
        public TextView noteText;
        public TextView updatedText;
        public TextView quantityText;
        public TextView unitPriceLabel;
        public TextView priceAmountText;
        public TextView totalAmountText;

        public View infoButton;
        /**
         * Set per row by getView; when it is null, the info click handler uses the static listener
         * instead.
         */
        public OrderItemUtils.Marker markerListener;
    }
}
