/*
 * RelativeLayout that shrinks its offered width to maxWidth, read from the first styled attribute,
 * before RelativeLayout measures its children. A missing attribute yields Integer.MAX_VALUE, which
 * never clamps, and the code-only constructor sets 0, which turns the limit off.
 */
package com.ixlara.ecat.commonui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.ColorBlender;

/**
 * A RelativeLayout with an upper bound on the width.
 */
public class MaxWidthRelativeLayout extends RelativeLayout {
  public final int maxWidth;

  public MaxWidthRelativeLayout(Context context) {
    super(context);
    maxWidth = 0;
  }

  public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = getContext().obtainStyledAttributes(attrs, ColorBlender.maxWidthStyleable);
    maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
    a.recycle();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The measure mode is preserved, so EXACTLY 1000 with a maximum of 600 becomes EXACTLY 600;
    // narrower offers are left untouched.
    if (maxWidth > 0 && maxWidth < width) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
