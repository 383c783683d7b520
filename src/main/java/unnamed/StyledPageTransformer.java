/*
 * Moves, scales, rotates and fades each pager page according to its position: 0 is the page in
 * view, and -1 or 1 is a page one width off to either side. Every call first resets all of the
 * page's properties, then the chosen style changes only a few of them. isOverlapping is true only
 * for styles 4, 5 and 7.
 */
package unnamed;

import android.view.View;

/**
 * Slide transitions that complete {@link AnimationPageTransformer}'s set: 0 flip with zoom out,
 * 1 accordion, 2 cube in, 3 plain slide (the default), 4 fade, 5 foreground to background,
 * 6 rotate up, 7 stack, 8 zoom out slide. Any other value is the plain slide.
 */
public class StyledPageTransformer extends PageTransformer {

    public final int transformType;

    public StyledPageTransformer(final int transformType) {
        this.transformType = transformType;
    }

    @Override
    public boolean isOverlapping() {
        return transformType == 4 || transformType == 5 || transformType == 7;
    }

    @Override
    public void transformPage(final View page, final float position) {
        // The pivots and translations below are derived from the page's own size.
        final float width = page.getWidth();
        final float height = page.getHeight();
        // Start from the untransformed page each time.
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setPivotX(width * 0.5f);
        page.setPivotY(height * 0.5f);
        // Pages a full width or more away are hidden; a style may change alpha again below.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);

        switch (transformType) {
            case 0: { // flip with zoom out
                // Position 0.25 gives 1 - 0.15 = 0.85; from 0.5 on, the 0.7 floor holds.
                final float scale = Math.max(0.7f, 1f - Math.abs(position) * 0.6f);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setRotationY(-90f * position);
                // Past half a width, where the rotation passes 45 degrees, the page is hidden.
                page.setAlpha(Math.abs(position) > 0.5f ? 0f : 1f);
                // Cancels the page's horizontal offset so it turns in place rather than sliding.
                page.setTranslationX(-width * position);
                break;
            }
            case 1: // accordion
                // At -0.25 the page is scaled to 0.75 around its left edge; at 0.25 it is scaled
                // to 0.75 around its right edge.
                page.setPivotX(position < 0 ? 0f : width);
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
                break;
            case 2: // cube in
                // A page on the right turns about its left edge, a page on the left about its
                // right edge, both pinned at the top; position 0.5 gives -45 degrees.
                page.setPivotX(position > 0 ? 0f : width);
                page.setPivotY(0f);
                page.setRotationY(-90f * position);
                break;
            case 4: // fade
                page.setTranslationX(-width * position);
                // Fully opaque at 0, half at ±0.5, transparent at ±1.
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
                break;
            case 5: { // foreground to background
                // Right pages keep full size; on the left the scale is 1 + position, floored at
                // 0.5, so -0.3 gives 0.7 and -0.8 gives 0.5.
                final float scale = Math.max(position > 0 ? 1f : Math.abs(1f + position), 0.5f);
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Right pages move a further width * position outward; left pages move a quarter
                // of their offset back, so -0.4 moves the page 0.1 width right.
                page.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
                break;
            }
            case 6: // rotate up
                page.setPivotY(0f);
                // Turns about the top centre; position 1 gives -15 degrees.
                page.setRotation(-15f * position);
                break;
            case 7: // stack
                // Left pages keep their normal offset; right pages have it cancelled and stay in
                // place.
                page.setTranslationX(position < 0 ? 0f : -width * position);
                break;
            case 8: { // zoom out slide
                // Pages outside this range keep the reset values and stay hidden by the alpha set
                // above.
                if (position >= -1f && position <= 1f) {
                    // Position 0.1 gives 0.9; the 0.85 floor is reached at 0.15.
                    final float scale = Math.max(0.85f, 1f - Math.abs(position));
                    final float vertMargin = height * (1f - scale) / 2f;
                    final float horzMargin = width * (1f - scale) / 2f;
                    // Pulls the shrunken page toward the centre by the side margin less half the
                    // top margin.
                    page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2f : -horzMargin + vertMargin / 2f);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    // Maps scale 0.85 to 1 onto alpha 0.5 to 1, so scale 0.9 gives about 0.67.
                    page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
                }
                break;
            }
            case 3: // plain slide
            default:
                // Overrides the hiding above, so in the plain slide every page stays opaque, even
                // at ±1 or beyond.
                page.setAlpha(1f);
                break;
        }
    }
}
