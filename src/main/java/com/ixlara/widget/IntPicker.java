/*
 * Custom LinearLayout that shows an integer with plus and minus buttons. The constructor reads the
 * bounds, orientation, size and tint from XML attributes and inflates one of three layouts into
 * itself. onFinishInflate then finds the children, tints and wires the buttons, and sets the value
 * to the minimum. The value lives only in the text view: clicks parse it, step it within the
 * bounds, write it back through setValue and notify the listener.
 */
package com.ixlara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.ecatmanager.R;

import unnamed.ColorUtils;
import unnamed.DialogHelper;
import unnamed.DimensionUtils;
import unnamed.DrawableUtils;

/**
 * A widget that shows a value and +/- buttons to increase/decrease its value
 */
public class IntPicker extends LinearLayout {

    public OnValueChangedListener valueChangedListener;
    public int baseColor;
    public int maxValue;
    public int minValue;
    public IntPicker.ViewHolder views;

    public IntPicker(Context context, AttributeSet onAttributeSet) {
        super(context, onAttributeSet);
        views = new ViewHolder();
        // The indices given to the getters below are positions in the IntPicker styleable array,
        // so they must follow the declared attribute order.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(onAttributeSet,
                R.styleable.IntPicker, 0, 0);
        int opt = 0;
        int sizeOption = 0;
        try {
            setMinValue(attributeArray.getInteger(2, 0));
            setMaxValue(attributeArray.getInteger(1, 99));
            // Passed to setOrientation, where 0 means horizontal and 1 means vertical.
            opt = attributeArray.getInteger(3, 0);
            // The values 0, 1 and 2 choose between three layouts; any other value inflates
            // nothing.
            sizeOption = attributeArray.getInteger(4, 0);
            setBaseColor(attributeArray.getInteger(0, DrawableUtils.getThemeColor(context,
                    R.attr.mdColorTheme100)));
        } finally {
            // Recycling in finally returns the TypedArray even if an attribute read throws.
            attributeArray.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            if (sizeOption == 0) {
                inflater.inflate(R.layout.int_picker, this, true);
            } else {
                if (sizeOption == 1) {
                    inflater.inflate(R.layout.int_picker_smaller, this, true);
                } else {
                    if (sizeOption == 2) {
                        inflater.inflate(R.layout.int_picker_small, this, true);
                    }
                }
            }
            // Expects the root of the inflated layout to be a LinearLayout.
            LinearLayout outer = (LinearLayout) getChildAt(0);
            outer.setOrientation(opt);
        }
    }

    public int getBaseColor() {
        return baseColor;
    }

    /**
     * Only stores the color. The icons are tinted once in onFinishInflate, so a later change does
     * not retint them.
     */
    public void setBaseColor(int color) {
        baseColor = color;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Does not refresh the button states; they follow the new bound only at the next setValue or
     * setEnabled(true). Example: at value 5, setMaxValue(5) leaves plus enabled until then.
     */
    public void setMaxValue(int value) {
        maxValue = value;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int value) {
        minValue = value;
    }

    public ImageView getMoreButton() {
        return views.moreButton;
    }

    public interface OnValueChangedListener {
        void onValueChanged(View view, Integer val);
    }

    public static class ViewHolder {
        public ImageView plusButton;
        public ImageView minusButton;
        public TextView valueText;
        public ImageView moreButton;
    }

    /**
     * Parses the displayed text, so it throws NumberFormatException if the text is not an integer.
     */
    public int getValue() {
        return Integer.parseInt(views.valueText.getText().toString());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // These lookups find the children that the constructor inflated, since the constructor
        // runs before onFinishInflate.
        views.plusButton = findViewById(R.id.btn_plus);
        views.minusButton = findViewById(R.id.btn_minus);
        views.valueText = findViewById(R.id.txt_int_value);
        views.moreButton = findViewById(R.id.btn_more);
        try {
            views.plusButton.setImageDrawable(ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_plus_black, getBaseColor(), null));
            views.minusButton.setImageDrawable(ColorUtils.getTintedDrawable(getContext(), R.drawable.ic_action_minus_black, getBaseColor(), null));

            views.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntPicker picker = IntPicker.this;
                    int value = Integer.parseInt(picker.views.valueText.getText().toString());
                    // At the maximum the value stays the same, but setValue and the listener still
                    // run. For example, with a max of 99 a click at 99 reports 99 again.
                    if (value < picker.getMaxValue()) {
                        ++value;
                    }

                    picker.setValue(value);
                    if (picker.valueChangedListener != null) {
                        picker.valueChangedListener.onValueChanged(picker, value);
                    }

                }
            });
            views.plusButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Action 1 is MotionEvent.ACTION_UP, so the feedback plays on release.
                    // Returning false lets the click listener still handle the tap.
                    if (motionEvent.getAction() == 1) {
                        DialogHelper.playTone(1);
                        DialogHelper.vibrate(50L);
                    }
                    return false;
                }
            });
            views.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntPicker picker = IntPicker.this;
                    int value = Integer.parseInt(picker.views.valueText.getText().toString());
                    // Mirrors the plus handler: at the minimum the unchanged value is still
                    // written and reported.
                    if (value > picker.getMinValue()) {
                        --value;
                    }

                    picker.setValue(value);
                    if (picker.valueChangedListener != null) {
                        picker.valueChangedListener.onValueChanged(picker, value);
                    }

                }
            });
            views.minusButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == 1) {
                        DialogHelper.playTone(2);
                        DialogHelper.vibrate(50L);
                    }
                    return false;
                }
            });
            // Gives the text an integer so later parses succeed, and sets the first button states.
            setValue(getMinValue());
            views.moreButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Re-enables each button only if a step that way stays within the bounds, so a picker at
        // its minimum keeps minus off.
        if (isEnabled) {
            int value = getValue();
            views.plusButton.setEnabled(value < getMaxValue());
            views.minusButton.setEnabled(value > getMinValue());
        } else {
            views.plusButton.setEnabled(false);
            views.minusButton.setEnabled(false);
        }

        super.setEnabled(isEnabled);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    /**
     * Does not clamp to the bounds and does not notify the listener. While the picker is disabled,
     * both buttons stay off as setEnabled(false) left them.
     */
    public void setValue(int value) {
        views.valueText.setText(String.valueOf(value));
        if (isEnabled()) {
            views.plusButton.setEnabled(value < getMaxValue());
            views.minusButton.setEnabled(value > getMinValue());
        }
    }

}
