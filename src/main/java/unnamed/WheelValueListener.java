/*
 * Callback that receives a WheelView and an int whenever its value changes.
 */
package unnamed;

import com.ixlara.widget.wheel.WheelView;

public interface WheelValueListener {
    void onValueChanged(WheelView wheelView, int i);
}
