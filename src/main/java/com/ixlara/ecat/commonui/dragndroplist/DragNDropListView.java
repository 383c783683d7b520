package com.ixlara.ecat.commonui.dragndroplist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be moved by dragging their handle. With a {@link DragNDropListAdapter},
 * a touch on the view whose id is the adapter's {@link DragNDropListAdapter#getDragCount()} (the
 * handle id) lifts the row; it follows the finger and on release the adapter is told where it was
 * dropped ({@link OnDragListener#onItemDrop}). Other touches behave as in a plain list.
 */
public class DragNDropListView extends ListView {

    /** Told when a row is lifted and when it is dropped. */
    public interface OnDragListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    public DragNDropListAdapter dragAdapter;
    public boolean dragging;
    public int startPosition = INVALID_POSITION;
    public View draggedView;
    public Bitmap dragBitmap;
    public int touchY;
    public int grabOffsetY;
    public final Paint dragPaint = new Paint();

    public DragNDropListView(Context context) {
        super(context);
        dragPaint.setAlpha(180);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(180);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragPaint.setAlpha(180);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        dragAdapter = adapter instanceof DragNDropListAdapter ? (DragNDropListAdapter) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = (int) ev.getY();
                autoScroll();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag((int) ev.getX(), (int) ev.getY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag((int) ev.getX(), (int) ev.getY(), false);
                break;
        }
        return true;
    }

    /** Lifts the row under (x, y) when the touch is on its handle. */
    public final boolean startDrag(int x, int y) {
        if (dragAdapter == null) {
            return false;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragAdapter.getDragCount());
        if (handle == null || !isInside(handle, row, x, y)) {
            return false;
        }
        dragging = true;
        startPosition = position;
        draggedView = row;
        touchY = y;
        grabOffsetY = y - row.getTop();
        row.setDrawingCacheEnabled(true);
        Bitmap cache = row.getDrawingCache();
        dragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
        row.setDrawingCacheEnabled(false);
        row.setVisibility(View.INVISIBLE);
        dragAdapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
        invalidate();
        return true;
    }

    /** Puts the row down at (x, y); when drop is false it goes back where it was. */
    public final void stopDrag(int x, int y, boolean drop) {
        int end = pointToPosition(x, y);
        if (end == INVALID_POSITION) {
            end = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        if (draggedView != null) {
            draggedView.setVisibility(View.VISIBLE);
        }
        if (drop && dragAdapter != null && startPosition != INVALID_POSITION && end != INVALID_POSITION) {
            dragAdapter.onItemDrop(this, draggedView, startPosition, end, getItemIdAtPosition(startPosition));
        }
        dragging = false;
        startPosition = INVALID_POSITION;
        draggedView = null;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        // Rows are rebound through the adapter's new order.
        invalidateViews();
    }

    /** Scrolls while the finger is near the top or bottom edge. */
    public final void autoScroll() {
        int edge = getHeight() / 6;
        if (touchY < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (touchY > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }
    }

    public static boolean isInside(View handle, View row, int x, int y) {
        int left = row.getLeft() + handle.getLeft();
        int top = row.getTop() + handle.getTop();
        View parent = (View) handle.getParent();
        // The handle may sit inside nested layouts of the row.
        while (parent != null && parent != row) {
            left += parent.getLeft();
            top += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, touchY - grabOffsetY, dragPaint);
        }
    }
}
