/*
 * Shows one equal-width text tab per page of a ViewPager inside a horizontal scroller.
 * setViewPager should be called once the pager has its adapter: it rebuilds the tabs from the
 * adapter's titles and registers one InternalPageListener. As the pager scrolls, that listener
 * passes the page and offset to the SlidingTabStrip for drawing and scrolls the row so the tab
 * stays in view, then forwards each event to the listener set with setOnPageChangeListener. Tabs
 * are rebuilt only by another setViewPager call.
 */
package com.ixlara.ecat.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles above a {@link ViewPager}: one title per page, a tap selects the page, and
 * the {@link SlidingTabStrip} draws an indicator that follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colours of the indicator and dividers; the strip uses {@link SlidingTabStrip.SimpleTabColorizer}. */
    public interface TabColorizer {
    }

    public final SlidingTabStrip tabStrip;
    public ViewPager viewPager;
    /**
     * Receives every pager event after the tab layout has handled it.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last scroll state reported by the pager; starts at 0, which is SCROLL_STATE_IDLE.
     */
    public int scrollState;
    /**
     * A single instance, so it can be removed from the old pager when setViewPager is given
     * another.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Tabs fill the width when they fit.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Listener told about page changes besides the tab layout itself. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        // The strip holds the colorizer; invalidate makes it redraw with the new colours.
        tabStrip.customTabColorizer = colorizer;
        tabStrip.invalidate();
    }

    /** Builds the tabs from the pager's adapter titles and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        // Old tabs and the old listener go first, so a null pager leaves an empty row that follows
        // no pager.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(internalPageListener);
            populateTabs();
        }
    }

    public final void populateTabs() {
        // Relies on viewPager being set; with no adapter yet, no tabs are built.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 32 px at density 2.
        int padding = (int) (16 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 makes all tabs share the strip width equally.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Starts the indicator on the page already shown.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view once attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /** Scrolls so the given tab, moved by offset pixels, stays in view. */
    public final void scrollToTab(int tabIndex, int offset) {
        int count = tabStrip.getChildCount();
        // Ignores indexes with no tab, such as events that arrive before any tabs exist.
        if (count == 0 || tabIndex < 0 || tabIndex >= count) {
            return;
        }
        View tab = tabStrip.getChildAt(tabIndex);
        if (tab != null) {
            int target = tab.getLeft() + offset;
            // Example at density 2: tab left 300 and offset 50 give 350 - 48 = 302; the first tab
            // with no offset scrolls to its own left edge.
            if (tabIndex > 0 || offset > 0) {
                // Leave a little of the previous tab visible.
                target -= (int) (24 * getResources().getDisplayMetrics().density);
            }
            scrollTo(target, 0);
        }
    }

    public class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int count = tabStrip.getChildCount();
            if (count == 0 || position < 0 || position >= count) {
                return;
            }
            // The indicator lies between position and position + 1 by positionOffset; the strip
            // reads both fields when it redraws.
            tabStrip.selectedPosition = position;
            tabStrip.positionOffset = positionOffset;
            tabStrip.invalidate();
            View tab = tabStrip.getChildAt(position);
            // Scrolls by the same fraction of the tab width, e.g. offset 0.5 on a 200 px tab adds
            // 100 px.
            int extra = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
            scrollToTab(position, extra);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager drags or settles, onPageScrolled already places the indicator, so
            // setting it here with offset 0 would make it jump; when idle it moves straight to the
            // new tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.selectedPosition = position;
                tabStrip.positionOffset = 0f;
                tabStrip.invalidate();
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell whether the pager is idle.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
