package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * Takes the images out of image views so their bitmaps can be collected. AppDialogs.applyDefaultStyle
 * and applyDefaultStyleToActivity run it over a view tree when a screen is torn down or before a
 * slide is bound again (the callers set the images they show again afterwards).
 */
public class DrawableReleaser implements DialogHelper.ViewVisitor {

    @Override
    public void visit(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
