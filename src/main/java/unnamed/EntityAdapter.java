/*
 * List adapter for a drag-sortable list of catalog entities. The entity list itself is never
 * reordered. Instead, order maps each list position to an entity index; it starts as the identity,
 * getItem, getItemId and getView read through it, and onItemDrop rewrites it. notifyDataSetChanged
 * rebuilds order as the identity for the current size. It must be called after the entity list
 * changes, and it discards any earlier drag order. Placeholders, meaning Folders with negative
 * IDs, are drawn with no drag handle and an up icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlara.ecat.commonui.dragndroplist.DragNDropListAdapter;
import com.ixlara.ecat.commonui.dragndroplist.DragNDropListView;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecatmanager.R;

import java.util.List;

public class EntityAdapter extends BaseAdapter implements DragNDropListAdapter {

    public List<BaseEntity> entities;
    public LayoutInflater inflater;
    public AppCompatActivity activity;
    /**
     * order[position] is the entity index shown at that position; its length matches the entity
     * list after construction and after each notifyDataSetChanged.
     */
    public int[] order;
    public int dragCount;

    public EntityAdapter(AppCompatActivity activity, List<BaseEntity> entities, int dragCount) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.entities = entities;
        this.dragCount = dragCount;

        int size = entities.size();
        order = new int[size];
        for (int i = 0; i < size; ++i) {
            order[i] = i;
        }
    }

    /**
     * Checks if a {@code BaseEntity} is a placeholder (a {@code Folder} with negative ID).
     */
    public static boolean isPlaceholder(BaseEntity entity) {
        return entity instanceof Folder && ((Folder) entity).getId() < 0;
    }

    /**
     * Translates list item position to entity index.
     *
     * @param listItemPosition a list item index.
     * @return the entity index for the list item position, or -1 if there are no items.
     */

    public final int resolvePosition(int listItemPosition) {
        // The position must lie within order; only an empty or null order yields -1.
        return order == null || order.length == 0 ? -1 : order[listItemPosition];
    }

    @Override
    public int getCount() {
        // Counts entities, not order slots; the two agree only if order was rebuilt after the last
        // list change.
        return entities.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass receives the list position, because it calls getView, which resolves it.
        // getItemViewType and isEnabled pass the entity index to the superclass.
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        int entityPosition = resolvePosition(position);
        return entityPosition == -1 ? null : entities.get(entityPosition);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the entity index, so it follows the entity when dragged; it is -1 for an empty
        // list.
        return resolvePosition(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(resolvePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;

        // getItem already maps the position through order, so the row shows the entity placed
        // there by dragging.
        BaseEntity entity = (BaseEntity) getItem(position);

        if (convertView == null) {
            holder = new ItemViewHolder();

            // Inflated only when no view is passed in; the holder kept as the tag spares the
            // lookups on later calls.
            convertView = inflater.inflate(R.layout.catalog_item_row_for_sorting, null);

            holder.thumbnail = convertView.findViewById(R.id.icon);
            holder.titleText = convertView.findViewById(R.id.txt_name);
            holder.subtitleText = convertView.findViewById(R.id.txt_description);
            holder.priceText = convertView.findViewById(R.id.txt_status);
            holder.leftIcon = convertView.findViewById(R.id.btn_handler);
            Drawable icon = ColorUtils.getTintedDrawable(activity, R.drawable.ic_action_sort_handler_black, false);
            holder.leftIcon.setImageDrawable(icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }


        if (entity != null) {
            holder.entity = entity;

            holder.titleText.setText(((IEntityWithName) entity).getName());
            holder.subtitleText.setText(((IEntityWithDescription) entity).getDescription());

            // Both views are set visible again for ordinary entities, because a recycled view may
            // have shown a placeholder.
            if (isPlaceholder(entity)) {
                holder.leftIcon.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
            AppDialogs.showUnavailableStatus(holder.priceText, entity);

            EntityImage.ClientImageType imageSize = EntityImage.ClientImageType.THUMBNAIL_ROUNDED;

            // The isDarkImageType result is passed to getIconResource as the greyscale flag for
            // the default icons.
            boolean useGreyscale = ImageBinder.isDarkImageType(imageSize);

            if (isPlaceholder(entity)) {
                Drawable drawable = ColorUtils.getTintedDrawable(activity, DefaultIcon.CATEGORY_UP.getIconResource(useGreyscale), false);
                // Placeholders pass no entity or image, so only the up icon is bound.
                ImageBinder.bindImage(holder.thumbnail, null, null, imageSize, drawable);
            } else {
                EntityImage image = null;

                if (entity instanceof IEntityWithImage) {
                    IEntityWithImage entityWithImage = (IEntityWithImage) entity;
                    image = entityWithImage.getImage();
                }
                DefaultIcon type;

                if (entity instanceof Product) {
                    type = DefaultIcon.UNDEFINED;
                } else {
                    type = DefaultIcon.CATEGORY;
                }
                Drawable drawable = ColorUtils.getTintedDrawable(activity, type.getIconResource(useGreyscale), false);

                ImageBinder.bindImage(holder.thumbnail, entity, image, imageSize, drawable);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(resolvePosition(position));
    }

    /**
     * Moves the dragged item from one list position to another.
     *
     * @param from list item index the drag started at.
     * @param into list item index the item was dropped at.
     */

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int from, int into, long id) {
        // A placeholder may not be rearranged with other views,
        // so dropping onto it moves the target one position further.

        BaseEntity entity = (BaseEntity) getItem(into);

        // For example, with a placeholder at position 2, a drop onto 2 lands at 3 instead.
        if (isPlaceholder(entity)) {
            ++into;
        }

        // Read before the shift overwrites order[from].
        int entityPosition = resolvePosition(from);

        // Shift the items between "from" and "into" by one position:
        if(from < into) {
            while (from != into) {
                order[from] = order[++from];
            }
        } else if(into < from) {
            while (from != into) {
                order[from] = order[--from];
            }
        }

        order[into] = entityPosition;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int from, long id) {
        // Nothing to do here.
    }

    @Override
    public int getDragCount() {
        return dragCount;
    }

    @Override
    public void notifyDataSetChanged() {
        int lenght = entities.size();
        order = new int[lenght];
        for (int i = 0; i < lenght; ++i) {
            order[i] = i;
        }

        super.notifyDataSetChanged();
    }
}
