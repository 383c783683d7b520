/*
 * Holds tab views as LinearLayout children and draws over them: an indicator bar under the
 * selected tab, a full-width bottom border and short vertical dividers between neighbouring tabs.
 * Callers set selectedPosition and positionOffset while scrolling. onDraw slides the indicator
 * toward the next tab and blends its colour by that offset. Colours come from customTabColorizer
 * when set, otherwise from a default built here from the theme's colorPrimaryDark.
 */
package com.ixlara.ecat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlara.ecatmanager.R;

/**
 * Tab strip that draws the selected tab indicator, a bottom border and
 * dividers between the tabs.
 */
public class SlidingTabStrip extends LinearLayout {
    public final int bottomBorderThickness;
    public final Paint bottomBorderPaint;

    public final int selectedIndicatorThickness;
    public final Paint indicatorPaint;

    public final float dividerHeightRatio;
    public final Paint dividerPaint;

    public final SlidingTabStrip.SimpleTabColorizer defaultTabColorizer;
    public SlidingTabLayout.TabColorizer customTabColorizer;

    public int selectedPosition;
    public float positionOffset;

    public SlidingTabStrip(Context context) {
        super(context, null);
        // A LinearLayout skips onDraw by default, so without this call none of the strip's
        // decorations would appear.
        this.setWillNotDraw(false);

        float density = this.getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, outValue, true);
        int colorPrimaryDark = outValue.data;
        // Keeps the theme colour's RGB at alpha 125; this colour paints the bottom border.
        colorPrimaryDark = Color.argb(125, Color.red(colorPrimaryDark), Color.green(colorPrimaryDark), Color.blue(colorPrimaryDark));

        this.defaultTabColorizer = new SlidingTabStrip.SimpleTabColorizer();
        this.defaultTabColorizer.indicatorColors = new int[]{0xFF33B5E5};
        this.defaultTabColorizer.dividerColors = new int[]{Color.argb(125, Color.red(colorPrimaryDark), Color.green(colorPrimaryDark), Color.blue(colorPrimaryDark))};

        // Converts dp to pixels with truncation: density 2.0 gives a 2 px border and an 8 px
        // indicator, and density 0.75 gives a 0 px border.
        this.bottomBorderThickness = (int) (1.0f * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(colorPrimaryDark);

        this.selectedIndicatorThickness = (int) (4.0f * density);
        this.indicatorPaint = new Paint();

        this.dividerHeightRatio = 0.5f;
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth(this.bottomBorderThickness);
    }

    public void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int childCount = this.getChildCount();
        // The ratio is clamped to 0–1, and dividerHeight is the top gap that centres the line.
        // Height 48 with ratio 0.5 gives a 24 px divider from y 12 to y 36.
        float dividerHeightPx = Math.min(Math.max(0.0f, this.dividerHeightRatio), 1.0f) * (float) height;
        int dividerHeight = (height - (int) dividerHeightPx) / 2;
        SlidingTabLayout.TabColorizer tabColorizer = this.customTabColorizer != null ? this.customTabColorizer : this.defaultTabColorizer;
        int left;
        int right;
        int color;
        // The indicator is drawn only when there is at least one tab, and selectedPosition must
        // then be a valid child index.
        if (childCount > 0) {
            View selectedTitle = this.getChildAt(this.selectedPosition);
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();
            int[] indicatorColors = ((SimpleTabColorizer) tabColorizer).indicatorColors;
            color = indicatorColors[this.selectedPosition % indicatorColors.length];
            // Interpolation happens only while scrolling toward an existing next tab; on the last
            // tab the indicator stays put.
            if (this.positionOffset > 0.0F && this.selectedPosition < this.getChildCount() - 1) {
                int[] nextIndicatorColors = ((SimpleTabColorizer) tabColorizer).indicatorColors;
                int nextColor = nextIndicatorColors[(this.selectedPosition + 1) % nextIndicatorColors.length];
                if (color != nextColor) {
                    // Blend the current and next indicator colors by the scroll offset.
                    float inverseRatio = 1.0F - this.positionOffset;
                    // With red and blue at offset 0.25, r is 191 and b is 63 after truncation.
                    // Color.rgb makes the result fully opaque.
                    float r = (float) Color.red(nextColor) * this.positionOffset + (float) Color.red(color) * inverseRatio;
                    float g = (float) Color.green(nextColor) * this.positionOffset + (float) Color.green(color) * inverseRatio;
                    float b = (float) Color.blue(nextColor) * this.positionOffset + (float) Color.blue(color) * inverseRatio;
                    color = Color.rgb((int) r, (int) g, (int) b);
                }

                View nextTitle = this.getChildAt(this.selectedPosition + 1);
                // At offset 0.25, moving from left 0 to a next tab at left 100, the indicator's
                // left edge is 25.
                left = (int) (this.positionOffset * (float) nextTitle.getLeft() + (1.0F - this.positionOffset) * (float) left);
                right = (int) (this.positionOffset * (float) nextTitle.getRight() + (1.0F - this.positionOffset) * (float) right);
            }

            this.indicatorPaint.setColor(color);
            canvas.drawRect((float) left, (float) (height - this.selectedIndicatorThickness), (float) right, (float) height, this.indicatorPaint);
        }

        canvas.drawRect(0.0F, (float) (height - this.bottomBorderThickness), (float) this.getWidth(), (float) height, this.bottomBorderPaint);

        // Draws one divider at the right edge of every tab except the last, so three tabs get two
        // dividers.
        for (int i = 0; i < childCount - 1; ++i) {
            View child = this.getChildAt(i);
            int[] dividerColors = ((SimpleTabColorizer) tabColorizer).dividerColors;
            this.dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine((float) child.getRight(), (float) dividerHeight, (float) child.getRight(), (float) (dividerHeight + (int) dividerHeightPx), this.dividerPaint);
        }
    }

    /**
     * Both arrays are indexed by tab position modulo their length, so a single colour applies to
     * every tab.
     */
    public static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        public int[] indicatorColors;
        public int[] dividerColors;
    }
}
