/*
 * Converts the starting color into the shared hsv array, which is the only state the dialog keeps.
 * show() builds a preview strip and three sliders, one for each hsv entry. Each slider move writes
 * its entry and repaints the preview. Accept turns the current hsv back into a color and passes it
 * to listener if one is set; cancel just closes. updatePreview needs the preview view, which only
 * exists once show() has built it.
 */
package com.ixlara.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.ecatmanager.R;

/**
 * Lets the user pick any color by hue, saturation and brightness, starting from a given color,
 * and reports the accepted color to listener.
 */
public class PaletteDialog {

    /**
     * Called once per press of accept, with Color.HSVToColor of the current hsv, which is always
     * opaque; the alpha of the starting color is not carried over.
     */
    public interface ItemViewListener {
        void onColorSelected(int color);
    }

    /**
     * Read when accept is pressed, not when the dialog opens, so it may be assigned after show();
     * when it is null, accept only closes the dialog.
     */
    public ItemViewListener listener;

    private final Context context;
    private final int titleResId;
    /** Hue 0-360, saturation and brightness 0-1. */
    private final float[] hsv = new float[3];
    /**
     * Null until show() creates it, so updatePreview must not run before show().
     */
    private View preview;

    public PaletteDialog(Context context, int initialColor, int titleResId) {
        this.context = context;
        this.titleResId = titleResId;
        // colorToHSV keeps hue, saturation and value and drops the alpha of initialColor.
        Color.colorToHSV(initialColor, hsv);
    }

    public void show() {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // Scale turns slider positions into hsv values: hue moves one degree per step up to 360,
        // while saturation and brightness move in steps of 0.01 (for example, progress 75 with
        // scale 100 gives 0.75).
        addSlider(root, R.string.color_hue, 360, 0, 1f);
        addSlider(root, R.string.color_saturation, 100, 1, 100f);
        addSlider(root, R.string.color_brightness, 100, 2, 100f);
        // Paints the starting color before any slider has moved.
        updatePreview();

        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setView(root)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onColorSelected(Color.HSVToColor(hsv));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Adds a labelled slider for hsv[component], whose value is the slider position / scale. */
    private void addSlider(LinearLayout root, int labelResId, int max, final int component, final float scale) {
        TextView label = new TextView(context);
        label.setText(labelResId);
        label.setPadding(0, dp(12), 0, 0);
        root.addView(label);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(max);
        // setProgress runs before the listener is attached, so rounding the starting value (0.756
        // shows as 76) does not overwrite the exact hsv entry until the user moves the slider.
        seekBar.setProgress(Math.round(hsv[component] * scale));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so any change of progress writes the entry; for example,
                // progress 40 on the saturation slider sets hsv[1] to 0.4.
                hsv[component] = progress / scale;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updatePreview() {
        preview.setBackgroundColor(Color.HSVToColor(hsv));
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; at a density of 2.0,
     * dp(16) gives 32 and dp(48) gives 96.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
