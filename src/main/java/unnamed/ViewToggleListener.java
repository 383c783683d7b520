/*
 * Enables the section's primary and secondary views while the button is checked and disables both
 * when it is unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

public class ViewToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final ToggleSection owner;

    public ViewToggleListener(ToggleSection section) {
        super();
        owner = section;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.views.primaryView.setEnabled(isChecked);
        owner.views.secondaryView.setEnabled(isChecked);
    }

}
