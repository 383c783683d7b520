/*
 * Draws a vertical picker: for each row around the current item it asks the adapter for a view,
 * measures and lays it out at one fixed row height, and paints it shifted by the current drag
 * offset, with two gray lines framing the middle row. Touch handling keeps a running drag offset,
 * and each full row height dragged moves the current item by one through setCurrentItem, which
 * clamps to the adapter range and notifies the listeners. The adapter's views are kept by draw
 * slot and handed back as convert views on the next draw. setViewAdapter clears them, so views
 * built by one adapter are never offered to another.
 */
package com.ixlara.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows {@link #setVisibleItems(int) visibleItems} items of its adapter
 * around the current one, which is drawn in the middle between two lines. Dragging up or down
 * moves the current item by one for every item height dragged; a tap above or below the middle
 * moves it by one.
 */
public class WheelView extends View {

    /** Told whenever the current item changes, by the user or through setCurrentItem. */
    public final List<OnWheelScrollListener> changingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * When null, the item count is 0, so onDraw draws nothing and onTouchEvent consumes no events.
     */
    public AbstractWheelAdapter viewAdapter;
    /**
     * Writing this field directly skips the floor of 1 and the relayout that setVisibleItems does.
     */
    public int visibleItems = 5;
    /**
     * Writing this field directly skips the clamping and the listener calls of setCurrentItem.
     */
    public int currentItem = 0;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Slots count only rows that were actually drawn, so slot 0 holds the topmost row shown in the
     * last draw.
     */
    private final List<View> itemViews = new ArrayList<View>();
    /**
     * This 36dp value in pixels is both the row height and the base of the measured width.
     */
    private final int defaultItemHeight;
    private float lastY;
    /**
     * Pixels dragged that have not yet become item changes. At either end of the list it is no
     * longer reduced, so it can grow past one row height.
     */
    private float dragOffset;
    /**
     * Once set, ACTION_UP treats the gesture as a drag rather than a tap.
     */
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, 36dp becomes 108 px at density 3.
        defaultItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                context.getResources().getDisplayMetrics());
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2f);
        setClickable(true);
    }

    public void setVisibleItems(int count) {
        // A count of 0 or less becomes 1.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /** Sets the adapter and moves back to its first item when the current one is out of range. */
    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        // With a null or empty adapter the count is 0, so the item resets to 0. No listener is
        // told about this reset.
        if (currentItem >= getItemCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item, clamped to the adapter's range, and tells the listeners when it
     * changed.
     */
    public void setCurrentItem(int index) {
        int count = getItemCount();
        // With an empty adapter the current item stays as it is and no listener is called.
        if (count == 0) {
            return;
        }
        // With 10 items, an index of 12 becomes 9 and an index of -3 becomes 0.
        int newItem = Math.max(0, Math.min(count - 1, index));
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        invalidate();
        // Iterating over a copy lets a listener add or remove listeners inside onChanged.
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(changingListeners)) {
            listener.onChanged(this, oldItem, newItem);
        }
    }

    public int getItemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemCount();
    }

    private int getItemHeight() {
        return defaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth() + defaultItemHeight * 2, widthMeasureSpec);
        // With 108 px rows, 5 visible items and no padding, this asks for 540 px. resolveSize may
        // shrink that under AT_MOST or replace it under EXACTLY.
        int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For a height of 540 and rows of 108, the middle row's top is 216.
        float centerTop = (getHeight() - itemHeight) / 2f;
        // One extra row past each edge is drawn, so rows sliding in during a drag are already
        // painted. With 5 visible items, half is 3 and offsets run from -3 to 3, up to seven rows.
        int half = visibleItems / 2 + 1;
        int slot = 0;
        for (int offset = -half; offset <= half; offset++) {
            int index = currentItem + offset;
            // Positions before the first item or after the last one use no slot.
            if (index < 0 || index >= count) {
                continue;
            }
            View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
            View item = viewAdapter.getItemView(index, convert, null);
            if (item == null) {
                continue;
            }
            if (slot < itemViews.size()) {
                itemViews.set(slot, item);
            } else {
                itemViews.add(item);
            }
            slot++;
            // Only TextView items are dimmed: the middle row is opaque and the others are at half
            // alpha.
            if (item instanceof TextView) {
                ((TextView) item).setAlpha(offset == 0 ? 1f : 0.5f);
            }
            // The items are not children of this view and get no layout pass, so each one is
            // measured and laid out here before drawing.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // With centerTop 216, rows of 108 and a dragOffset of 20, the row at offset -1 is
            // drawn at y 128.
            canvas.translate(getPaddingLeft(), centerTop + offset * itemHeight + dragOffset);
            item.draw(canvas);
            canvas.restore();
        }
        // The lines span the full width, including padding, and do not move with dragOffset.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemCount() == 0) {
            // Returning false leaves the events unconsumed when the view is disabled or has no
            // items.
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                dragged = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical moves of this
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, with rows of 108 an accumulated offset of 250 steps the item back
                // twice and leaves an offset of 34.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones.
                while (dragOffset >= itemHeight && currentItem > 0) {
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                    dragged = true;
                }
                while (dragOffset <= -itemHeight && currentItem < getItemCount() - 1) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                    dragged = true;
                }
                // Movement of up to a quarter row (27 px for 108 px rows) that changed no item
                // still counts as a tap.
                if (Math.abs(dragOffset) > itemHeight / 4f) {
                    dragged = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    float center = getHeight() / 2f;
                    // With a height of 540 and rows of 108, a tap above y 216 selects the previous
                    // item and a tap below y 324 selects the next. A tap between them only
                    // performs the click.
                    if (event.getY() < center - itemHeight / 2f) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() > center + itemHeight / 2f) {
                        setCurrentItem(currentItem + 1);
                    }
                    performClick();
                }
                // Clearing the offset snaps the rows back into place.
                dragOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the partial drag and keeps any item changes already made.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
