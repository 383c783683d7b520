/*
 * Arranges visible children in an evenly spaced grid of equal-sized cells. onMeasure measures
 * every visible child, records the largest width and height in maxChildWidth and maxChildHeight,
 * and remeasures the children at exactly that size. onLayout reads those fields, so it depends on
 * a measure pass having run first. GONE children are skipped both when counting cells and when
 * placing them.
 */
package com.ixlara.ecat.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends ViewGroup {
	
	public int maxChildWidth = 0;
	public int maxChildHeight = 0;

	public DashboardLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DashboardLayout(Context context) {
		super(context, null);
	}

	/** {@inheritDoc} */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;
		final int count = getChildCount();

		int numVisibleChildren = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				numVisibleChildren++;
			}
		}
		
		if (numVisibleChildren == 0) {
			return;
		}

		// Calculate the number of rows and columns that gives the best
		// looking grid.
		// Grow the number of columns from one while the horizontal and
		// vertical spacing get closer to each other, choosing the most
		// square looking grid layout.
		int bestDiff = Integer.MAX_VALUE;
		// For example, 4 children of at most 100x80 in 400x300: one column gives hSpace 150,
		// vSpace -4, diff 154; two columns give 66 and 46, diff 20; three columns need 2 rows,
		// giving diff 210 after the penalty for an unfilled grid, so the loop steps back to 2x2.
		int numColumns = 1;
		int numRows;
		int hSpace;
		int vSpace;
		while (true) {
			numRows = ((numVisibleChildren - 1) / numColumns) + 1;
			hSpace = (width - (maxChildWidth * numColumns)) / (numColumns + 1);
			vSpace = (height - (maxChildHeight * numRows)) / (numRows + 1);
			int diff = Math.abs(vSpace - hSpace);
			// Grids with empty cells are penalised tenfold so an exactly filled grid wins over a
			// slightly squarer one.
			if (numRows * numColumns != numVisibleChildren) {
				diff *= 10;
			}
			if (diff >= bestDiff) {
				// No improvement: go back to the previous column count
				numColumns--;
				numRows = ((numVisibleChildren - 1) / numColumns) + 1;
				hSpace = (width - (maxChildWidth * numColumns)) / (numColumns + 1);
				vSpace = (height - (maxChildHeight * numRows)) / (numRows + 1);
				break;
			}
			// Once everything fits in a single row, more columns cannot help, so the search stops.
			if (numRows == 1) {
				break;
			}
			numColumns++;
			bestDiff = diff;
		}

		// Negative spacing, meaning the largest children do not fit, is clamped to zero and the
		// cells then divide the whole width or height.
		final int columnSpace = Math.max(0, hSpace);
		final int rowSpace = Math.max(0, vSpace);

		// Cell sizes take what is left after the gaps; in the 2x2 example this is (400-3*66)/2 =
		// 101 by (300-3*46)/2 = 81.
		final int childWidth = (width - ((numColumns + 1) * columnSpace))
				/ numColumns;
		final int childHeight = (height - ((numRows + 1) * rowSpace))
				/ numRows;
		int visNum = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Cells fill row by row by index among visible children, so the fourth visible
				// child in the 2x2 example lands at row 1, column 1, with left 101+2*66 = 233 and
				// top 81+2*46 = 173.
				final int row = visNum / numColumns;
				final int column = visNum % numColumns;
				final int childLeft = (column * childWidth) + ((column + 1) * columnSpace);
				final int childTop = (row * childHeight) + ((row + 1) * rowSpace);
				int childRight;
				// With no gaps, the last column and row extend to the edge so the remainder of the
				// integer division is not left empty.
				if (columnSpace == 0 && column == numColumns - 1) {
					childRight = width;
				} else {
					childRight = childLeft + childWidth;
				}
				int childBottom;
				if (rowSpace == 0 && row == numRows - 1) {
					childBottom = height;
				} else {
					childBottom = childTop + childHeight;
				}
				child.layout(childLeft, childTop, childRight, childBottom);
				visNum++;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		// Reset on every pass so a child that shrank lowers the maximum.
		maxChildWidth = 0;
		maxChildHeight = 0;
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);

		// Find the max width/height
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);
				maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			}
		}
		
		// Second pass forces every visible child to the largest measured size so all cells hold
		// equally sized children.
		childWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
		childHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		
		// The layout asks for the size of its largest child, adjusted to the parent's constraints
		// by resolveSize.
		setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
	}
}
