package unnamed;

import com.ixlara.widget.wheel.WheelView;

/**
 * Interface definition for a callback invoked by a {@link WheelView}.
 */
public interface WheelScrollListener {
	/**
	 * Callback method invoked by the wheel.
	 *
	 * @param wheel    the WheelView.
	 * @param oldValue the old value.
	 * @param newValue the new value.
	 */
	void onScrolled(WheelView wheel, int oldValue, int newValue);
}
