package unnamed;

import android.view.View;

/**
 * "Tablet" slide transition: pages turn around their vertical axis, up to 30 degrees, while
 * they slide.
 */
public class HorizontalFlipTransformer extends PageTransformer {

    @Override
    public void transformPage(final View page, final float position) {
        final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0f);
        page.setRotationY(rotation);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
