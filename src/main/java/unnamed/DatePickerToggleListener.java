/*
 * Click listener that reads the picker's field i and calls E(1) when i is 2, or E(2) when i is 1,
 * so each click flips between the two values.
 */
package unnamed;

import android.view.View;

public class DatePickerToggleListener implements View.OnClickListener {
    public final com.google.android.material.datepicker.a picker;

    public DatePickerToggleListener(com.google.android.material.datepicker.a pickerFragment) {
        this.picker = pickerFragment;
    }

    @Override
    public void onClick(View view) {
        com.google.android.material.datepicker.a current = this.picker;
        int i = current.i;
        // Any i other than 1 or 2 leaves the picker untouched.
        if (i == 2) {
            current.E(1);
        } else if (i == 1) {
            current.E(2);
        }
    }
}
