/*
 * Shows a dialog with a grid of the built-in DefaultIcon set, each drawn through ColorUtils
 * tinting, with the current choice outlined; tapping a cell passes that icon's int value to the
 * listener and closes the dialog. The chosen icon, tint color and column count come from the
 * fragment arguments, are overridden by saved instance state, and are written back in
 * onSaveInstanceState. refreshGrid builds the inner adapter once, and binds it to the GridView
 * only after onCreateDialog has inflated that view. A column count of zero or less switches to
 * auto-fit, first from the screen width and then from the grid's measured width before each draw.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

public class IconGalleryDialog extends BaseDialogFragment {

    /**
     * Tint for every icon; 0 selects the untinted getTintedDrawable variant in getView, any other
     * value tints with full alpha.
     */
    public int selectedColor;
    /**
     * Created lazily by refreshGrid, and only while the fragment is added.
     */
    public IconGalleryAdapter adapter;
    public IconSelectionListener listener;
    public GridView gridView;

    /**
     * Fixed column count; null or a value of zero or less makes onCreateDialog and the pre-draw
     * listener compute columns from width instead.
     */
    public Integer columns = 2;
    /**
     * Icon drawn with an outline in the grid; its int value is saved under SELECTED_ICON_KEY.
     */
    public DefaultIcon selectedIcon;

    /**
     * Safe to call repeatedly: the null check builds the icon list only once, and binding is
     * skipped until gridView exists, so an early call only prepares the adapter.
     */
    public final void refreshGrid() {
        if (isAdded() && this.adapter == null) {
            // The insertion order fixes each icon's grid position, and so the value that getItem
            // returns for a tapped cell.
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(DefaultIcon.UNDEFINED);
            arrayList.add(DefaultIcon.BACKED);
            arrayList.add(DefaultIcon.BEVERAGE);
            arrayList.add(DefaultIcon.BREAKFAST);
            arrayList.add(DefaultIcon.BURGER);
            arrayList.add(DefaultIcon.CHICKEN);
            arrayList.add(DefaultIcon.DESSERT);
            arrayList.add(DefaultIcon.DRINKS);
            arrayList.add(DefaultIcon.EMPTY);
            arrayList.add(DefaultIcon.FISH);
            arrayList.add(DefaultIcon.MEAT);
            arrayList.add(DefaultIcon.PASTA);
            arrayList.add(DefaultIcon.PIZZA);
            arrayList.add(DefaultIcon.SUSHI);
            arrayList.add(DefaultIcon.TRAY);
            arrayList.add(DefaultIcon.WINE);

            this.adapter = new IconGalleryAdapter(arrayList);
        }

        if (this.adapter != null && this.gridView != null) {

            DefaultIcon selectedimageID = this.selectedIcon;
            // Redraws only when the selection really changed, pushing the dialog's choice into the
            // adapter.
            if (this.adapter.selectedIcon != selectedimageID) {
                this.adapter.selectedIcon = selectedimageID;
                this.adapter.notifyDataSetChanged();
            }
            this.gridView.setAdapter(this.adapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // At attach time gridView has not been inflated yet, so this call can only create the
        // adapter.
        refreshGrid();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Context context = AppDialogs.wrapWithDialogTheme(getActivity());
        View inflate = LayoutInflater.from(context).inflate(R.layout.built_in_gallery_picker, null);

        // Bundle.getInt yields 0 for an absent key, so arguments without COLUMNS_KEY leave columns
        // at 0, which means auto-fit.
        if (getArguments() != null) {
            this.selectedIcon = DefaultIcon.fromValue(getArguments().getInt("SELECTED_ICON_KEY"));
            this.selectedColor = getArguments().getInt("SELECTED_COLOR_KEY");
            this.columns = getArguments().getInt("COLUMNS_KEY");

        }

        // Saved state is read after the arguments, so after recreation the saved values win over
        // the original arguments.
        if (bundle != null) {
            this.selectedIcon = DefaultIcon.fromValue(bundle.getInt("SELECTED_ICON_KEY"));
            this.selectedColor = bundle.getInt("SELECTED_COLOR_KEY");
            this.columns = bundle.getInt("COLUMNS_KEY");
            refreshGrid();
        }

        this.gridView = (GridView) inflate.findViewById(R.id.grid_gallery);

        Integer num;
        // Auto-fit from screen width: for example 1080 px divided by a 200 px icon size gives 5.4,
        // truncated to 5 columns; anything under 1 is raised to 1.
        if (this.columns == null || this.columns <= 0) {
            float w = ((float) ColumnNames.screenWidth(getActivity())) / ((float) ((int) getActivity().getResources().getDimension(R.dimen.image_size_medium)));
            if (w < 1.0f) {
                w = 1.0f;
            }

            num = (int) w;
        } else {
            num = this.columns;
        }

        this.gridView.setNumColumns(num);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  // android.widget.AdapterView$OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (IconGalleryDialog.this.listener != null) {


                    // The listener applies the picked icon value to the image it edits.
                    IconGalleryDialog.this.listener.onIconSelected(IconGalleryDialog.this.adapter.getItem(i));
                }
                // Dismisses on every tap, even when no listener is set.
                IconGalleryDialog.this.dismiss();
            }
        });
        // gridView is assigned by now, so this call binds the adapter and applies the current
        // selection.
        refreshGrid();
        final ViewTreeObserver viewTreeObserver = this.gridView.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            // Recomputes the column count from the grid's own width before each draw, replacing
            // the screen-width estimate; returning true lets drawing go on.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                // android.view.ViewTreeObserver.OnPreDrawListener
                public boolean onPreDraw() {
                    // Once detached, getActivity may be unavailable, so the recalculation is
                    // skipped.
                    if (!IconGalleryDialog.this.isAdded()) {
                        return true;
                    }

                    int width = IconGalleryDialog.this.gridView.getWidth();

                    Integer num = null;
                    if (IconGalleryDialog.this.columns == null || IconGalleryDialog.this.columns <= 0) {
                        // For example a 600 px wide grid and a 250 px icon size give 2.4, so 2
                        // columns.
                        float dimension = ((float) width) / ((float) ((int) IconGalleryDialog.this.getActivity().getResources().getDimension(R.dimen.image_size_medium)));
                        float f = dimension < 1.0f ? 1.0f : dimension;
                        num = (int) f;
                    } else {
                        num = IconGalleryDialog.this.columns;
                    }
                    IconGalleryDialog.this.gridView.setNumColumns(num);
                    return true;
                }
            });
        }
        // Uses the same themed context as the inflated layout, so the dialog and its content share
        // the dialog theme.
        return new AlertDialog.Builder(context).setView(inflate).setTitle(R.string.built_in_gallery).create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These three keys are exactly the ones onCreateDialog reads back from the saved bundle.
        bundle.putInt("SELECTED_ICON_KEY", this.selectedIcon.value);
        bundle.putInt("SELECTED_COLOR_KEY", this.selectedColor);
        bundle.putInt("COLUMNS_KEY", this.columns);
    }

    /**
     * Adapter over the icon list; an item is the icon's int value and an item id is its enum
     * ordinal.
     */
    public class IconGalleryAdapter extends BaseAdapter {
        public List<DefaultIcon> icons;
        public DefaultIcon selectedIcon;

        public class IconViewHolder {
            public View iconView;

            public IconViewHolder() {
            }
        }

        public IconGalleryAdapter(List<DefaultIcon> list) {
            this.icons = list;
        }

        @Override  // android.widget.Adapter
        public Integer getItem(int i) {
            // Returns the value, not the enum, which is what the click handler passes on; getView
            // turns it back with DefaultIcon.fromValue.
            return Integer.valueOf(this.icons.get(i).value);
        }

        @Override  // android.widget.Adapter
        public int getCount() {
            return this.icons.size();
        }

        @Override  // android.widget.Adapter
        public long getItemId(int i) {
            return (long) this.icons.get(i).ordinal();
        }

        @Override  // android.widget.Adapter
        public View getView(int i, View view, ViewGroup viewGroup) {
            // While detached no view is built and the recycled view, possibly null, is returned as
            // is.
            if (!IconGalleryDialog.this.isAdded()) {
                return view;
            }
            IconViewHolder iconViewHolder;
            View view2;
            // A fresh cell stores its holder as the view tag, so recycled cells skip findViewById.
            if (view == null) {
                view2 = LayoutInflater.from(IconGalleryDialog.this.getActivity()).inflate(R.layout.grid_icon_gallery, viewGroup, false);
                iconViewHolder = new IconViewHolder();
                iconViewHolder.iconView = view2.findViewById(R.id.img_icon);
                view2.setTag(iconViewHolder);
            } else {
                iconViewHolder = (IconViewHolder) view.getTag();
                view2 = view;
            }
            Drawable drawable;
            DefaultIcon icon = DefaultIcon.fromValue(getItem(i));
            if (IconGalleryDialog.this.selectedColor == 0) {
                drawable = ColorUtils.getTintedDrawable(IconGalleryDialog.this.getActivity(), icon.getIconResource(true), false);
            } else {
                drawable = ColorUtils.getTintedDrawable(IconGalleryDialog.this.getActivity(), icon.getIconResource(true), IconGalleryDialog.this.selectedColor, Integer.valueOf(255));
            }

            iconViewHolder.iconView.setBackgroundDrawable(drawable);
            // The selected cell gets a 2 dp stroke with a transparent fill; other cells have their
            // background cleared, because a recycled cell may still carry an old outline.
            if (icon == this.selectedIcon) {

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke((int) TypedValue.applyDimension(1, 2.0f, IconGalleryDialog.this.getResources().getDisplayMetrics()), 1714664933);
                gradientDrawable.setColor(0);
                view2.setBackgroundDrawable(gradientDrawable);

            } else {
                view2.setBackgroundDrawable(null);
            }

            return view2;
        }
    }

    /**
     * Receiver of the int value of the icon tapped in the grid.
     */
    public interface IconSelectionListener {
        /** @param iconValue the {@link DefaultIcon#value} of the picked icon */
        void onIconSelected(int iconValue);
    }
}
