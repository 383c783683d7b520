package unnamed;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.commonui.fragment.ItemViewDialogFragment;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Sets up the action views of a catalog list row ({@link ItemViewHolder}): the details button,
 * the edit button, the delete button and the check box or radio button of selection. A null
 * listener hides its button.
 */
public final class EntitySelector {

    private EntitySelector() {
    }

    /** Opens the editor of a row's entity. */
    public interface OnEntityEditListener {
        void onEntityEdit(BaseEntity entity);
    }

    /** The row's edit action. */
    public interface OnItemActionListener {
        void onItemAction(BaseEntity entity);
    }

    /** The row's delete action. */
    public interface OnItemDeleteListener {
        void onItemDelete(BaseEntity entity);
    }

    /**
     * @param showDetails       whether the details button shows the product in the item dialog
     * @param editListener      called by the edit button; null hides it unless actionListener is set
     * @param showCheckBox      whether the selection check box is shown
     * @param showRadio         whether the selection radio button is shown
     * @param actionListener    called by the edit button when editListener is null
     * @param deleteListener    called by the delete button; null hides it
     */
    public static void configure(final Context context, final ItemViewHolder holder, final boolean showDetails,
                                 final OnEntityEditListener editListener, final boolean showCheckBox, final boolean showRadio,
                                 final OnItemActionListener actionListener, final OnItemDeleteListener deleteListener) {
        if (holder.statusIcon != null) {
            if (showDetails && context instanceof FragmentActivity) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (holder.entity instanceof Product) {
                            ItemViewDialogFragment.show2((FragmentActivity) context, holder.entity, ItemPagerAdapterBase.DisplayMode.ITEM_DETAILS);
                        }
                    }
                });
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusIcon.setOnClickListener(null);
            }
        }
        if (holder.actionIcon != null) {
            if (editListener != null || actionListener != null) {
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (editListener != null) {
                            editListener.onEntityEdit(holder.entity);
                        } else {
                            actionListener.onItemAction(holder.entity);
                        }
                    }
                });
            } else {
                holder.actionIcon.setVisibility(View.GONE);
                holder.actionIcon.setOnClickListener(null);
            }
        }
        if (holder.badgeIcon != null) {
            if (deleteListener != null) {
                holder.badgeIcon.setVisibility(View.VISIBLE);
                holder.badgeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        deleteListener.onItemDelete(holder.entity);
                    }
                });
            } else {
                holder.badgeIcon.setVisibility(View.GONE);
                holder.badgeIcon.setOnClickListener(null);
            }
        }
        if (holder.selectedCheckBox != null) {
            holder.selectedCheckBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            holder.selectedCheckBox.setOnClickListener(showCheckBox ? new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (holder.entity != null) {
                        holder.entity.setSelected(holder.selectedCheckBox.isChecked());
                    }
                }
            } : null);
        }
        if (holder.selectedRadio != null) {
            holder.selectedRadio.setVisibility(showRadio ? View.VISIBLE : View.GONE);
            // Clickable but not focusable, so the row itself stays clickable in a list.
            holder.selectedRadio.setClickable(showRadio);
            holder.selectedRadio.setFocusable(false);
        }
    }
}
