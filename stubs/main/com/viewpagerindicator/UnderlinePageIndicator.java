// Stand-in for com.viewpagerindicator.UnderlinePageIndicator (Jake Wharton's ViewPagerIndicator, not served by any registry): draws an underline under the current page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import unnamed.ViewPagerHost;

/**
 * A thin bar whose width is one page's share of the view, drawn under the pager's current
 * position and following the scroll.
 */
public class UnderlinePageIndicator extends View implements ViewPagerHost {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;

    public UnderlinePageIndicator(final Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setSelectedColor(final int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getSelectedColor() {
        return paint.getColor();
    }

    @Override
    public void setViewPager(final ViewPager pager) {
        // A pager without an adapter is accepted here and the bar is simply not drawn, unlike the
        // library, which throws IllegalStateException; the library's fade-out of the bar is not
        // done either.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(final int item) {
        // With no pager bound this only records the page, unlike the library, which throws
        // IllegalStateException.
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        currentPage = item;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        final PagerAdapter adapter = viewPager.getAdapter();
        final int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        final float left = getPaddingLeft();
        final float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
        final float start = left + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(start, getPaddingTop(), start + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        currentPage = position;
        positionOffset = offset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
