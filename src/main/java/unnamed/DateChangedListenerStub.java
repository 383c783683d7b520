/*
 * DatePicker listener for spots that need one but should react to nothing.
 */
package unnamed;

import android.widget.DatePicker;

public class DateChangedListenerStub implements DatePicker.OnDateChangedListener {
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // date changes are ignored
    }
}
