/*
 * Shows a dialog with a grid of color swatches, reports the tapped color to an
 * OnColorSelectedListener, then dismisses itself. newInstance stores the title, colors, selection,
 * column count and palette flag both in fields and in the arguments bundle. onCreateDialog reloads
 * them from the arguments and then from saved state, so saved state wins, and onSaveInstanceState
 * writes the same keys back. refreshGrid builds a ColorAdapter from the colors array and binds it
 * to the grid once both exist. When allowed, a neutral button opens a PaletteDialog whose choice
 * goes to the same listener.
 */
package com.ixlara.colorpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.ColorUtils;

public class ColorPickerDialogFragment extends BaseDialogFragment {

    /**
     * Callback that receives the chosen color as an ARGB int, whether it came from the grid or
     * from the palette dialog.
     */
    public interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

    /**
     * Created lazily by refreshGrid and then kept, so it holds the colors as they were when it was
     * built.
     */
    public ColorAdapter colorAdapter;
    public GridView gridView;
    public int[] colors;
    public int columnCount;
    public boolean allowPalette;
    /**
     * Compared against each swatch's full int value to decide which swatch gets the highlight
     * border.
     */
    public int selectedColor;
    public int titleResId;
    /**
     * Assigned directly by the caller and not written to any bundle, so a recreated fragment has
     * no listener until one is set again.
     */
    public OnColorSelectedListener listener;
    /**
     * The layout must contain a view with id color_view: an ImageView gets a filled swatch, a
     * TextView gets its text colored, and any other view stays uncolored.
     */
    public int itemLayoutId = R.layout.dash_grid_item_color;

    @SuppressLint("ValidFragment")
    public ColorPickerDialogFragment() {
    }

    /**
     * The values go both into fields and into the arguments bundle, so this instance works at once
     * and a recreated instance can reload them in onCreateDialog.
     */
    public static ColorPickerDialogFragment newInstance(int titleResId, int[] colors, int selectedColor, int columnCount, boolean allowPalette) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.titleResId = titleResId;
        fragment.colors = colors;
        fragment.selectedColor = selectedColor;
        fragment.columnCount = columnCount;
        fragment.allowPalette = allowPalette;

        Bundle args = new Bundle();
        args.putInt("TITLE_RES_ID_KEY", titleResId);
        args.putIntArray("COLORS_ARRAY_KEY", colors);
        args.putInt("SELECTED_COLOR_KEY", selectedColor);
        args.putInt("NUM_COLUMNS_KEY", columnCount);
        args.putBoolean("ALLOW_COLOR_PALETTE_KEY", allowPalette);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the adapter only once the fragment is added, and binds it only once the grid exists,
     * so it can be called early and again later; a changed selectedColor is copied into the
     * adapter and redraws the swatches.
     */
    public final void refreshGrid() {
        if (isAdded() && colorAdapter == null) {
            colorAdapter = new ColorAdapter();
        }

        if (colorAdapter != null && gridView != null) {

            if (colorAdapter.selectedColor != selectedColor) {
                colorAdapter.selectedColor = selectedColor;
                colorAdapter.notifyDataSetChanged();
            }

            gridView.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Skips the refresh when no colors are set, since the adapter constructor walks the colors
        // array.
        if (colors != null && colors.length > 0) {
            refreshGrid();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.dash_dialog_colors, null);

        // Arguments are read first and saved state second, so values written by
        // onSaveInstanceState override the original ones.
        if (getArguments() != null) {
            titleResId = getArguments().getInt("TITLE_RES_ID_KEY");
            colors = getArguments().getIntArray("COLORS_ARRAY_KEY");
            selectedColor = getArguments().getInt("SELECTED_COLOR_KEY");
            columnCount = getArguments().getInt("NUM_COLUMNS_KEY");
            allowPalette = getArguments().getBoolean("ALLOW_COLOR_PALETTE_KEY");
        }

        if (savedInstanceState != null) {
            titleResId = savedInstanceState.getInt("TITLE_RES_ID_KEY");
            colors = savedInstanceState.getIntArray("COLORS_ARRAY_KEY");
            selectedColor = savedInstanceState.getInt("SELECTED_COLOR_KEY");
            columnCount = savedInstanceState.getInt("NUM_COLUMNS_KEY");
            allowPalette = savedInstanceState.getBoolean("ALLOW_COLOR_PALETTE_KEY");
            // The grid for this call has not been looked up yet, so this can only prepare the
            // adapter; binding happens in the refresh after the grid is found.
            refreshGrid();
        }

        gridView = ((GridView) root.findViewById(R.id.color_grid));
        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    // Position i indexes the adapter's copied list, which is in the same order as
                    // the grid.
                    listener.onColorSelected(colorAdapter.colors.get(i));
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
        refreshGrid();
        int titleRes = titleResId;
        // A title resource id of zero or less falls back to the fixed English text.
        String title = titleRes > 0 ? getString(titleRes) : "Color picker from predefined list of colors";
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(root)
                .setTitle(title)
                .create();

        if (allowPalette) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.palette_of_colors), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int itemIndex) {
                    int baseColor = ColorUtils.withAlpha(selectedColor, 100.0f);
                    PaletteDialog dialog = new PaletteDialog(getActivity(), baseColor, R.string.pick_from_palette_of_colors);
                    dialog.listener = new PaletteDialog.ItemViewListener() {
                        @Override
                        public void onColorSelected(int color) {
                            if (listener != null) {
                                listener.onColorSelected(color);
                            }
                            // Closes the grid dialog once the palette choice has been forwarded.
                            dismiss();
                        }
                    };
                    dialog.show();
                }

            });
        }
        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TITLE_RES_ID_KEY", titleResId);
        outState.putIntArray("COLORS_ARRAY_KEY", colors);
        outState.putInt("SELECTED_COLOR_KEY", selectedColor);
        outState.putInt("NUM_COLUMNS_KEY", columnCount);
        outState.putBoolean("ALLOW_COLOR_PALETTE_KEY", allowPalette);
    }

    /**
     * Backs the grid with a copy of the fragment's colors, drawing each as a rectangle with a
     * darker 1dp border and outlining the selected one.
     */
    public class ColorAdapter extends BaseAdapter
    {
        /**
         * Kept apart from the fragment's own field so refreshGrid can tell when the selection has
         * changed.
         */
        public int selectedColor;
        public List<Integer> colors = new ArrayList<>();

        public ColorAdapter()
        {
            for (int c : ColorPickerDialogFragment.this.colors)
                colors.add(Integer.valueOf(c));
        }

        @Override
        public int getCount() {
            return this.colors.size();
        }

        @Override
        public Object getItem(int position) {
            return this.colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The color value itself serves as the item id, so duplicate colors share an id.
            return this.colors.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cardContentsView = convertView;
            // The GridView recycles views, so each state set below must also be reset in its other
            // branch.
            if (cardContentsView == null)
                cardContentsView = LayoutInflater.from(getActivity()).inflate(itemLayoutId, parent, false);

            final int color = colors.get(position);

            View colorView = cardContentsView.findViewById(R.id.color_view);
            if(colorView instanceof ImageView)
            {
                ImageView iv = (ImageView) colorView;
                Resources res = iv.getContext().getResources();

                // Create or get previous GradientDrawable
                GradientDrawable grad;
                Drawable d = iv.getDrawable();
                // Reusing the drawable of a recycled ImageView avoids a new allocation on each
                // bind.
                if(d != null && d instanceof GradientDrawable)
                    grad = (GradientDrawable) d;
                else
                {
                    grad = new GradientDrawable();
                    grad.setShape(GradientDrawable.RECTANGLE);
                }

                // Compute color darkened to 75% brightness
                int color75 = Color.rgb( (Color.red(color)   * 192) / 256,
                                         (Color.green(color) * 192) / 256,
                                         (Color.blue(color)  * 192) / 256 );

                grad.setColor(color);
                grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()), color75);
                iv.setImageDrawable(grad);
            }
            else if(colorView instanceof TextView)
                ((TextView) colorView).setTextColor(color);

            // Exact int comparison, so a selected color that differs only in alpha is not
            // highlighted.
            if(color == selectedColor)
            {
                int bgColor = 0x6633B5E5;
                // Converts 2dp to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, ColorPickerDialogFragment.this.getResources().getDisplayMetrics());

                GradientDrawable grad = new GradientDrawable();
                grad.setColor(Color.TRANSPARENT);
                grad.setStroke(width, bgColor);
                cardContentsView.setBackgroundDrawable(grad);
            }
            else
                cardContentsView.setBackgroundDrawable(null);

            return cardContentsView;
        }
    }
}
