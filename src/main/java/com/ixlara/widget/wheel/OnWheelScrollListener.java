package com.ixlara.widget.wheel;

/**
 * Told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelScrollListener {

    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item index
     * @param newValue the new current item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
