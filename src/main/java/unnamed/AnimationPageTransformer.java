/*
 * Applies one of nine page-swipe animations to a view. The animation is chosen once by the integer
 * given to the constructor: cases 0 to 7 each select their own effect, and any other value falls
 * to the zoom-out branch. transformPage takes a page and a position, where the code treats 0 as
 * centred and -1 and 1 as the limits. From that position it sets scale, pivot, translation,
 * rotation or alpha. isOverlapping returns true only for types 1, 2 and 5.
 */
package unnamed;

import android.view.View;

public class AnimationPageTransformer extends PageTransformer {

    public final int transformType;

    public AnimationPageTransformer(int transformType) {
        this.transformType = transformType;
    }

    @Override
    public boolean isOverlapping() {
        //Answer true if switch a case is one of the following cases
        switch (transformType) {
            case 1: // background to foreground
            case 2: // carry up backward
            case 5: // depth inverse
                return true;
            default:
                return false;
        }
    }

    @Override
    public void transformPage(View page, float position) {

        final float width = page.getWidth();
        final float height = page.getHeight();
        // Despite its name, this is a 0.5 factor, so width and height times it put the pivot at
        // the page centre in most branches.
        float velocity = 0.5F;

        switch (transformType) {
            case 0: // accordion
                // Pages left of centre keep full width and pages to the right shrink, e.g.
                // position 0.3 gives 0.7; the next two lines clamp both axes to at least 0.5, with
                // Y copied from the clamped X.
                page.setScaleX(position < 0 ? 1f : Math.abs(1f - position));
                page.setScaleX(Math.max(0.5f, page.getScaleX()));
                page.setScaleY(Math.max(0.5f, page.getScaleX()));

                page.setPivotX(width * velocity);
                page.setPivotY(height * velocity);

                // Left pages move by their full width times position; right pages move back by
                // only a quarter of that, e.g. width 400 at position 0.4 gives -40.
                page.setTranslationX(
                        position < 0 ? width * position : -width * position * 0.25f);
                break;
            case 1: // background to foreground
                // Pivots on the right edge for pages on the left and the left edge for pages on
                // the right, with 90 degrees of Y rotation per unit of position.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() * velocity);
                page.setRotationY(position * 90f);
                break;
            case 2: // carry up backward
                // Pages at or left of centre are reset; pages beyond position 1 match neither
                // branch and are left as they were.
                if (position <= 0f) {
                    page.setTranslationX(0);
                    page.setScaleX(1);
                    page.setScaleY(1);
                } else if (position <= 1f) { // Scale the page down (between 0.75 and 1)
                    // Shrinks linearly from 1 to 0.75, e.g. position 0.4 gives 0.75 + 0.6 * 0.25 =
                    // 0.9, while alpha falls to 0.6.
                    final float scaleFactor = 0.75f + (1f - Math.abs(position)) * 0.25f;
                    page.setAlpha(1f - position);
                    page.setPivotY(page.getHeight() * velocity);
                    // Shifts the page left by its own width times position.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }
                break;
            case 3: // cube in rotation
                // Hides the page once the rotation passes ±90 degrees, which happens when
                // |position| exceeds 0.5.
                page.setAlpha(position * 180f > 90f || position * 180f < -90f ? 0f : 1f);
                page.setPivotX(page.getWidth() * velocity);
                page.setPivotY(page.getHeight() * velocity);
                page.setRotationY(position * 180f);
                break;
            case 4: // cube out rotation
                // Same 0.5 visibility threshold as cube in, tested on the negated angle.
                page.setAlpha(position * -180f > 90f || position * -180f < -90f ? 0f : 1f);
                page.setPivotX(page.getWidth() * velocity);
                page.setPivotY(page.getHeight() * velocity);
                // Unlike cube in, this rotates in the opposite direction around the Y axis.
                page.setRotationY(position * -180f);
                break;
            case 5: // depth inverse
                // The two factors multiply to +18.75 degrees per unit of position, turning about
                // the bottom-centre pivot set next.
                page.setRotation(position * -15f * -1.25f);
                page.setPivotX(width * velocity);
                page.setPivotY(height);
                break;
            case 6: // roll over
                // Scales down toward the outer edge, reaching 0 at ±1, e.g. position -0.25 gives
                // 0.75 on both axes.
                page.setPivotX(position < 0f ? 0f : page.getWidth());
                page.setPivotY(page.getHeight() / 2f);
                page.setScaleX(position < 0f ? position + 1f : 1f - position);
                page.setScaleY(position < 0f ? position + 1f : 1f - position);
                break;
            case 7: // stack to front
                // Shrinks to 0 at ±1; past 1 Math.abs makes the scale grow again, e.g. 1.5 gives
                // 0.5.
                page.setScaleX(position < 0 ? 1f + position : Math.abs(1f - position));
                page.setScaleY(position < 0 ? 1f + position : Math.abs(1f - position));
                page.setPivotX(page.getWidth() * velocity);
                page.setPivotY(page.getHeight() * velocity);
                // Pages more than one position away are made fully transparent.
                page.setAlpha(position < -1f || position > 1f ? 0f : 1f - (page.getScaleX() - 1f));
                break;
            default: // zoom out
                // Grows with distance from centre, e.g. position 0.5 gives scale 1.5 and alpha
                // 0.5, reaching alpha 0 at ±1.
                final float scaleTemp = Math.abs(position) + 1f;
                page.setScaleX(scaleTemp);
                page.setScaleY(scaleTemp);
                page.setPivotX(page.getWidth() * velocity);
                page.setPivotY(page.getHeight() * velocity);
                page.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scaleTemp - 1f));

                // Only an exact -1 triggers this shift by one full width to the left.
                if (position == -1f) {
                    page.setTranslationX(page.getWidth() * -1);
                }

                break;

        }

    }

}
