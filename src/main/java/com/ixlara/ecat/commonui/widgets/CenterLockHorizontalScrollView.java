/*
 * Horizontal scrolling menu that expects one container child. setAdapter fills that container from
 * an adapter, and selectItem highlights one item and centres it. When dividerEnabled is true, a
 * 1dp divider ImageView sits between items, so item i is container child 2*i. selectedPosition
 * stores that child index, and getSelectedIndex converts it back to an item index. The setters for
 * background drawables and item size only store values; those values take effect the next time
 * setAdapter or selectItem styles the children, so call the setters first.
 */
package com.ixlara.ecat.commonui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlara.ecatmanager.R;

import unnamed.FocusChangeListener;
import unnamed.ItemClickListener2;

/*
 * CenterLockHorizontalScrollView.java
 * Description: Class for the horizontal scrollable menu
 * 
 * NOTES: supports only condition (horizontal layout/ center aligned) for ViewGroup.
 */
public class CenterLockHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Receives the newly selected child view after each successful selectItem; setOnClickListener
	 * fills it.
	 */
	public View.OnClickListener onItemClickListener;
	public Context context;
	public Drawable backgroundDrawable;
	/**
	 * This is a container child index that counts dividers, not an adapter position.
	 */
	public int selectedPosition; // which child is currently selected
	public Drawable unselectedItemBackground;
	public Drawable focusedItemBackground;
	public Drawable selectedItemBackground;
	public int itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	public int itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
	public boolean dividerEnabled = true;

	public CenterLockHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setSmoothScrollingEnabled(true);
	}

	/**
	 * Takes an adapter position: null is treated as 0, and -1 changes nothing and returns false.
	 * Returns true only when a child exists at the computed index.
	 */
	public boolean selectItem(Integer index) {
		boolean success = false;

		if (index == null) {
			index = 0;
		}

		if (index != -1) {
			ViewGroup parentViewGroup = (ViewGroup) getChildAt(0);

			// deselect the previous child
			applyUnselectedStyle(parentViewGroup, selectedPosition);

			
			// Dividers take the odd child slots, so item 3 becomes child 6 (items sit at 0, 2, 4,
			// 6).
			if(dividerEnabled){
				index =  2 * index;
			}

			View child = parentViewGroup.getChildAt(index);

			
			
			if (child != null) {
				child.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemHeight));
				child.setBackgroundDrawable(selectedItemBackground);
				child.requestFocus();

				// Scrolls so the child's centre lands mid-display. For example, left 600, display
				// width 1080 and child width 200 give 600 - 540 + 100 = 160. This uses the display
				// width, not this view's width, and requires context to be an Activity.
				int scrollAmount = (child.getLeft() - ((Activity) context)
						.getWindowManager().getDefaultDisplay().getWidth() / 2)
						+ (child.getWidth() / 2);
				smoothScrollTo(scrollAmount, 0);

				success = true;
			}

			// set the selected position
			selectedPosition = index;

			// trigger click listener if valid item is selected
			if (onItemClickListener != null && success) {
				onItemClickListener.onClick(getSelectedView());
			}
		}

		return success;
	}

	/**
	 * Resets one child to the unselected background and the configured item size. Returns false
	 * and changes nothing when no child exists at that index.
	 */
	public final boolean applyUnselectedStyle(ViewGroup parent, int index) {
		boolean found = true;

		View child = parent.getChildAt(index);
		if (child != null) {
			child.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemHeight));
			child.setBackgroundDrawable(unselectedItemBackground);
		} else {
			found = false;
		}

		return found;
	}

	public int getSelectedIndex() {
		// Undoes the doubling done in selectItem, so child 6 maps back to item 3.
		return dividerEnabled ? selectedPosition/2 : selectedPosition;
	}
	public View getSelectedView() {
		return ((ViewGroup) getChildAt(0)).getChildAt(selectedPosition);

	}

	/**
	 * Rebuilds the container from the adapter and resets selectedPosition to 0 without styling any
	 * item as selected. The container child must already exist.
	 */
	public void setAdapter(BaseAdapter adapter) {
		selectedPosition = 0;

		ViewGroup parentViewGroup = (ViewGroup) getChildAt(0);
		
		// Applies the drawable stored by the overridden setBackground.
		setBackgroundDrawable(backgroundDrawable);
		parentViewGroup.removeAllViews();

		if ((getChildCount() > 0) && (adapter != null)
				&& (adapter.getCount() > 0)) {
			for (int i = 0; i < adapter.getCount(); i++) {

				View view = adapter.getView(i, null, parentViewGroup);
				// Each view's id equals its adapter position, so listeners can map a view back to
				// its item.
				view.setId(i);
				view.setFocusable(true);
				view.setOnFocusChangeListener(new FocusChangeListener(this));

				view.setOnClickListener(new ItemClickListener2(this));

				parentViewGroup.addView(view);

				// No divider follows the last item, so n items produce 2n - 1 children.
				if (dividerEnabled && i+1 < adapter.getCount()) {
					ImageView v = new ImageView(getContext());
					v.setBackgroundResource(R.drawable.list_divider_horiz);
					// The divider is 1dp converted to pixels wide and as tall as the container,
					// with 2px margins on each side.
					FrameLayout.LayoutParams dividerLP = new FrameLayout.LayoutParams(
							(int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP,
											1, getResources()
													.getDisplayMetrics()),
							ViewGroup.LayoutParams.MATCH_PARENT);
					dividerLP.setMargins(2, 0, 2, 0);
					v.setLayoutParams(dividerLP);
					v.setFocusable(false);
					parentViewGroup.addView(v);
				}

				// Styles the item just added; its child index is 2*i because a divider follows
				// every earlier item.
				applyUnselectedStyle(parentViewGroup,
						dividerEnabled ? (2 * i) : i);
			}
		}
	}

	/**
	 * Only records the drawable; the visible background changes when setAdapter runs.
	 */
	@Override
	public void setBackground(Drawable d) {
		backgroundDrawable = d;
	}

	public void setBackgroundFocusedItem(Drawable d) {
		focusedItemBackground = d;
	}

	public void setBackgroundSelectedItem(Drawable d) {
		selectedItemBackground = d;
	}

	public void setBackgroundUnselectedItem(Drawable d) {
		unselectedItemBackground = d;
	}

	/**
	 * The same listener serves both selection callbacks and clicks on the scroll view itself.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		onItemClickListener = l;
		super.setOnClickListener(l);
	}
	
	public void setChildViewWidth(int width){
		itemWidth = width;
	}
	
	public void setHeight(int height){
		itemHeight = height;
	}


}
