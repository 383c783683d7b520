/*
 * Opens a color picker dialog for a color swatch view and writes the chosen color back into that
 * view. The view's tag carries the current color, which the dialog receives as its preselected
 * value alongside eight palette colors read from resources. On selection the listener updates the
 * tag and replaces the swatch image, so the next click starts from the new color.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixlara.colorpicker.ColorPickerDialogFragment;
import com.ixlara.ecatmanager.R;

/**
 * Listener for color theme click.
 */
public class ColorThemeClickListener implements View.OnClickListener {

    public final BusinessLookAndFeelFragment fragment;
    
    public ColorThemeClickListener(BusinessLookAndFeelFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        // The tag must already hold an Integer color; a missing or non-Integer tag makes this cast
        // throw before any dialog opens.
        final int currentColor = (int) view.getTag();
        final ColorPickerDialogFragment colorPickerDialogFragment =
                ColorPickerDialogFragment.newInstance(
                R.string.color_theme,
                new int[] {
                        fragment.getActivity().getResources().getColor(R.color.brick_100),
                        fragment.getActivity().getResources().getColor(R.color.gray_100),
                        fragment.getActivity().getResources().getColor(R.color.fuchsia_100),
                        fragment.getActivity().getResources().getColor(R.color.red_100),
                        fragment.getActivity().getResources().getColor(R.color.blue_100),
                        fragment.getActivity().getResources().getColor(R.color.violet_100),
                        fragment.getActivity().getResources().getColor(R.color.green_100),
                        fragment.getActivity().getResources().getColor(R.color.orange_100)},
                currentColor,
                3,
                false);
            // The listener is set on the dialog before it is shown, so a selection cannot arrive
            // without it.
            colorPickerDialogFragment.listener = new ColorPickerDialogFragment.OnColorSelectedListener() {
            	
            @Override
            public void onColorSelected(int color) {
                // The tag is updated first so the next click on this view preselects the newly
                // chosen color.
                view.setTag(color);
                GradientDrawable shapeDrawable = new GradientDrawable();
                shapeDrawable.setColor(color);
                // The chosen color fills a new drawable, bordered 1 px wide in the same color
                // darkened by 30.
                shapeDrawable.setStroke(1, ColorUtils.adjustBrightness(color, -30));
               
                ((ImageView) view).setImageDrawable(shapeDrawable);
            }
        };
        // The dialog is shown through the host activity's fragment manager with no tag.
        colorPickerDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
    }

}
