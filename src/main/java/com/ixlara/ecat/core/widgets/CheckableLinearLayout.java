/*
 * Lets a LinearLayout act as a Checkable row by forwarding isChecked, setChecked and toggle to a
 * CheckedTextView found among its descendants. The search runs once in onFinishInflate; if none is
 * found the layout reports unchecked and ignores changes.
 */
package com.ixlara.ecat.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckedTextView checkedView;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Searched once after inflation, when the children exist; views added later are not
        // considered.
        checkedView = findCheckedTextView(this, 10);
    }

    public boolean isChecked() {
        if (checkedView != null) {
            return checkedView.isChecked();
        }
        return false;
    }

    public void setChecked(boolean b) {
        if (checkedView != null) {
            checkedView.setChecked(b);
        }
    }

    public void toggle() {
        if (checkedView != null) {
            checkedView.toggle();
        }
    }

    /**
     * Depth-first in child order, returning the first match; each level lowers maxDepth and a
     * value of -1 ends that branch, so the starting value of 10 bounds how deep the nesting is
     * searched.
     */
    public CheckedTextView findCheckedTextView(View v, int maxDepth) {
        if (maxDepth == -1) {
            return null;
        }

        if (v instanceof CheckedTextView) {
            return (CheckedTextView) v;
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                CheckedTextView ctv;
                if (child instanceof CheckedTextView) {
                    ctv = (CheckedTextView) child;
                } else {
                    ctv = findCheckedTextView(child, maxDepth - 1);
                }
                if (ctv != null) {
                    return ctv;
                }
            }
        }
        return null;
    }

}
