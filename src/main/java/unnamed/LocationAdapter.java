/*
 * Adapter that shows tables as order locations in a list or grid, filtering them, sorting them and
 * drawing each with a status icon. The constructor builds the first visible list from filter text,
 * which is either plain text or a serialized filter. TableFilter later rebuilds that list through
 * the same filterTables path, swaps it in and sorts it with the comparator. getView creates one of
 * three holder layouts: a custom layout when layoutResId is set, otherwise one for a ListView
 * parent or one for a GridView parent. bindView then fills the holder, using the TableLocations
 * status for labels, icons and a blink on tables whose orders are waiting. filteredTables is read
 * and replaced under the adapter's monitor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationAdapter extends BaseAdapter implements Filterable {

    public Context context;
    public LayoutInflater inflater;

    /**
     * Full source list; filtering always starts from here, never from filteredTables.
     */
    public List<Table> tables;
    /**
     * The list actually shown. When the filter text is empty it is the same list object as tables.
     */
    public List<Table> filteredTables;

    /**
     * May be null, in which case published results keep their source order.
     */
    public Comparator<Table> comparator;
    /**
     * When not null, selects the plain radio-button row layout, which takes precedence over both
     * the ListView and GridView layouts.
     */
    public Integer layoutResId;

    /**
     * Created on the first getFilter call.
     */
    public TableFilter filter;

    /**
     * The comparator is stored after the first filterTables call, so the initial filteredTables
     * keeps source order until a filter result is published.
     */
    public LocationAdapter(Context context, List<Table> tables, CharSequence filter, Comparator<Table> comparator, Integer layoutResId, Table currentTable) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.tables = tables;
        this.filteredTables = filterTables(this.tables, filter);
        this.comparator = comparator;
        this.layoutResId = layoutResId;

        // Uses the full list, so tables hidden by the initial filter are included as well.
        EntitySaver.markSelected(this.tables, currentTable);
    }

    /**
     * The table's status as TableLocations computes it: UNDEFINED for null or id -1, TAKEN_* while
     * it has open orders, else AVAILABLE or UNAVAILABLE.
     */
    public static Table.OrderLocationStatus getLocationStatus(Table location) {
        // TableLocations derives TAKEN_WAITING / TAKEN_SERVED from the table's open orders, which
        // the taken filters and the blink rely on.
        return TableLocations.getLocationStatus(location);
    }

    /**
     * Maps a status to an icon: the empty-location icon for UNDEFINED, and for every other status
     * the location icon tinted with a fixed colour, yellow for both taken states, or red. Each
     * tinted branch calls mutate before tinting so the tint does not spread to other drawables
     * loaded from the same resource. It returns null only when the status matches no case.
     */
    public static Drawable getLocationIcon(Context context, Table.OrderLocationStatus status) {

        switch (status) {
            case UNDEFINED: {
                return ColorUtils.getTintedDrawable(context, DefaultIcon.LOCATION_EMPTY.getIconResource(false), false).mutate();
            }

            case AVAILABLE: {
                int srcId = DefaultIcon.LOCATION.getIconResource(false);
                int color = Color.parseColor("#ff339900");
                int alpha = 255;
                Drawable drawable = context.getResources().getDrawable(srcId);
                drawable.mutate();
                ColorUtils.tint(drawable, color, alpha);
                return drawable.mutate();
            }

            case TAKEN_WAITING:
            case TAKEN_SERVED: {
                int srcId = DefaultIcon.LOCATION.getIconResource(false);
                int color = context.getResources().getColor(R.color.yellow);
                int alpha = 255;
                Drawable drawable = context.getResources().getDrawable(srcId);
                drawable.mutate();
                ColorUtils.tint(drawable, color, alpha);
                return drawable.mutate();
            }

            case UNAVAILABLE: {
                int srcId = DefaultIcon.LOCATION.getIconResource(false);
                int color = context.getResources().getColor(R.color.red);
                int alpha = 255;
                Drawable drawable = context.getResources().getDrawable(srcId);
                drawable.mutate();
                ColorUtils.tint(drawable, color, alpha);
                return drawable.mutate();
            }
        }

        return null;
    }

    /**
     * Returns the source list itself when the text is empty, a new empty list when the source is
     * null or empty, and a new filtered list otherwise. The text is first tried as a serialized
     * OrderLocationListFilter through ColorBlender.deserialize.
     */
    public final List<Table> filterTables(List<Table> locations, CharSequence chars) {
        if (locations != null && locations.size() > 0) {
            if (TextUtils.isEmpty(chars)) {
                return locations;
            } else {
                List<Table> filteredPlaceholders = new ArrayList<>();

                SettingsDTO.OrderLocationListFilter filter = null;
                Serializable object = ColorBlender.deserialize(chars.toString());

                if (object instanceof SettingsDTO.OrderLocationListFilter) {
                    filter = (SettingsDTO.OrderLocationListFilter) object;
                }

                // When the text is not a filter, it is matched as a case-insensitive substring of
                // the table name; for example "ab" matches "Table AB".
                if (filter == null) {
                    for (int i = 0, count = locations.size(); i < count; i++) {
                        Table placeholder = locations.get(i);

                        int placeholderIndex = placeholder.getName().toUpperCase().contains(chars.toString().toUpperCase())
                                ? 0
                                : -1;

                        if (placeholderIndex >= 0) {
                            filteredPlaceholders.add(placeholder);
                        }
                    }
                } else {
                    for (int i = 0, count = locations.size(); i < count; i++) {
                        Table placeholder = locations.get(i);

                        // Each status case compares the table's getLocationStatus against that
                        // status; ALL keeps every table, which gives a copy of the source list.
                        switch (filter) {
                            case ALL: {
                                filteredPlaceholders.add(placeholder);
                                break;
                            }

                            case TAKEN_WAITING: {
                                if (getLocationStatus(placeholder) == Table.OrderLocationStatus.TAKEN_WAITING) {
                                    filteredPlaceholders.add(placeholder);
                                }
                                break;
                            }

                            case TAKEN_SERVED: {
                                if (getLocationStatus(placeholder) == Table.OrderLocationStatus.TAKEN_SERVED) {
                                    filteredPlaceholders.add(placeholder);
                                }
                                break;
                            }

                            case AVAILABLE: {
                                if (getLocationStatus(placeholder) == Table.OrderLocationStatus.AVAILABLE) {
                                    filteredPlaceholders.add(placeholder);
                                }
                                break;
                            }

                            case UNAVAILABLE: {
                                if (getLocationStatus(placeholder) == Table.OrderLocationStatus.UNAVAILABLE) {
                                    filteredPlaceholders.add(placeholder);
                                }
                                break;
                            }
                        }
                    }
                }

                return filteredPlaceholders;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Fills the holder for one of three layouts. It must test layoutResId and the parent type in
     * the same order as getView, because each branch casts the holder to the type getView created.
     */
    public final void bindView(ViewGroup parent, ItemViewHolder holder, Table tag) {
        ForegroundHolder foregroundHolder = null;

        // Stops any blink left over from the table this recycled view showed before.
        holder.thumbnail.clearAnimation();

        // In the radio layout the icon is set directly and foregroundHolder stays null, so the
        // image binding and blink below are skipped.
        if (layoutResId != null) {
            holder.titleText.setText(tag.getName());
            if (TextUtils.isEmpty(tag.getDescription())) {
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(tag.getDescription());
            }
            holder.selectedRadio.setChecked(tag.isSelected());
            // The radio's tag points back to its holder, so code that has the radio can reach the
            // holder and its entity.
            holder.selectedRadio.setTag(holder);
            holder.thumbnail.setImageDrawable(getLocationIcon(context, getLocationStatus(tag)));
        } else if (parent instanceof ListView) {
            LocationSummaryHolder summaryHolder = (LocationSummaryHolder) holder;
            foregroundHolder = summaryHolder.foreground;

            summaryHolder.orderButton.setTag(holder);

            holder.titleText.setText(tag.getName());
            holder.subtitleText.setText(tag.getDescription());

            // The list layout clears and hides the foreground text; the grid layout shows the
            // table name there instead.
            foregroundHolder.text.setText("");
            foregroundHolder.text.setVisibility(View.GONE);

            Table.OrderLocationStatus locationStatus = getLocationStatus(tag);
            holder.priceText.setText(locationStatus.getLabel());

            List<Order> orders = OrderManager.getActiveOrders(tag);
            // The last entry returned by getActiveOrders fills the last-order section, which is
            // hidden when there are no active orders.
            Order lastOrder = orders.size() != 0 ? orders.get(orders.size() - 1) : null;

            if (lastOrder == null) {
                summaryHolder.lastOrderLayout.setVisibility(View.GONE);
            } else {
                summaryHolder.lastOrderLayout.setVisibility(View.VISIBLE);
                summaryHolder.creationDateText.setText(OrderManager.formatDateTime(lastOrder));
                summaryHolder.statusText.setText(OrderManager.getDisplayTitle(lastOrder));
                summaryHolder.totalAmountText.setText(DefaultDateFormat.formatAmount(Float.valueOf(OrderManager.computeTotal(lastOrder))));
            }

        } else if (parent instanceof GridView) {
            LocationIconHolder locationIconHolder = (LocationIconHolder) holder;
            foregroundHolder = locationIconHolder.foreground;

            foregroundHolder.text.setText(tag.getName());
            foregroundHolder.text.setVisibility(View.VISIBLE);

            locationIconHolder.footerText.setText(getLocationStatus(tag).getLabel());
        }

        // Only list and grid rows load the table image, with the status icon passed as the
        // fallback drawable.
        if (foregroundHolder != null) {
            Table.OrderLocationStatus locationStatus = getLocationStatus(tag);
            Drawable defaultDrawable = getLocationIcon(context, locationStatus);

            ImageBinder.bindImage(holder.thumbnail, tag, tag.getImage(), EntityImage.ClientImageType.SMALL_ROUNDED, defaultDrawable);

            // Only TAKEN_WAITING tables blink; for other statuses the clearAnimation call at the
            // top keeps a reused view still.
            if (locationStatus == Table.OrderLocationStatus.TAKEN_WAITING) {
                holder.thumbnail.startAnimation(AnimationUtils.loadAnimation(AppContext.context, R.anim.blink));
            }
        }
    }

    /**
     * Synchronized with publishResults, so the count and item lookups always read the list that is
     * currently published.
     */
    @Override
    public int getCount() {
        synchronized (this) {
            return filteredTables.size();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TableFilter();
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return filteredTables.get(position);
        }
    }

    /**
     * Ids are positions, so they change whenever the filter or the sort order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        View v;

        Table tag = (Table) this.getItem(position);

        // A view is inflated only when none is being recycled; a recycled view is assumed to
        // already carry the holder type this parent needs.
        if (convertView == null) {
            if (layoutResId != null) {
                holder = new ItemViewHolder();

                v = inflater.inflate(layoutResId, null);
                holder.thumbnail = (ImageView) v.findViewById(R.id.icon);
                holder.titleText = (TextView) v.findViewById(R.id.lbl_name);
                holder.subtitleText = (TextView) v.findViewById(R.id.lbl_description);
                holder.selectedRadio = (RadioButton) v.findViewById(R.id.chk_selected);
                v.setTag(holder);
            } else if (parent instanceof ListView) {
                LocationSummaryHolder summaryHolder = new LocationSummaryHolder();
                holder = summaryHolder;

                v = inflater.inflate(R.layout.order_location_summary, null);
                holder.thumbnail = (ImageView) v.findViewById(R.id.background_image);

                summaryHolder.foreground.text = (TextView) v.findViewById(R.id.foreground_text);

                holder.titleText = (TextView) v.findViewById(R.id.txt_name);
                holder.subtitleText = (TextView) v.findViewById(R.id.txt_description);

                summaryHolder.lastOrderLayout = v.findViewById(R.id.last_order_layout);
                holder.priceText = (TextView)v.findViewById(R.id.txt_status);
                summaryHolder.creationDateText = (TextView) v.findViewById(R.id.order_creation_date_text);
                summaryHolder.statusText = (TextView) v.findViewById(R.id.order_status_text);
                summaryHolder.totalAmountText = (TextView) v.findViewById(R.id.order_total_amount);

                summaryHolder.orderButton = v.findViewById(R.id.order_list_button);
                // The click reads the table from the holder stored in the button's tag at bind
                // time, so it always opens the table the recycled row currently shows.
                summaryHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationSummaryHolder holder = (LocationSummaryHolder) v.getTag();
                        Table location = (Table) holder.entity;
                        context.startActivity(OrderListActivity.createTableIntent(context, location));
                    }
                });

                v.setTag(holder);
            } else if (parent instanceof GridView) {
                LocationIconHolder locationIconHolder = new LocationIconHolder();
                holder = locationIconHolder;

                v = inflater.inflate(R.layout.order_location_summary_icon, null);
                holder.thumbnail = (ImageView) v.findViewById(R.id.background_image);

                locationIconHolder.foreground.text = (TextView) v.findViewById(R.id.foreground_text);
                locationIconHolder.footerText = (TextView) v.findViewById(R.id.footer_text);

                v.setTag(holder);
            } else {
                holder = null;
                v = null;
            }
        } else {
            v = convertView;
            holder = (ItemViewHolder) v.getTag();
        }

        // entity is set before bindView, so the holder stored in tags refers to the table being
        // bound.
        holder.entity = tag;
        bindView(parent, holder, tag);

        return v;
    }

    /**
     * performFiltering runs filterTables over the full list under the adapter's monitor.
     * publishResults replaces the shown list, sorts it when there is a comparator, and notifies
     * the view.
     */
    public class TableFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            synchronized (LocationAdapter.this) {
                FilterResults results = new FilterResults();

                List<Table> matchingTables = filterTables(tables, charSequence);

                results.values = matchingTables;
                results.count = matchingTables.size();

                return results;
            }
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults results) {
            synchronized (LocationAdapter.this) {
                // With empty filter text the results are the source list itself, so sorting here
                // also reorders tables in place.
                filteredTables = (List<Table>) results.values;
                if (comparator != null)
                    Collections.sort(filteredTables, comparator);

                LocationAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
