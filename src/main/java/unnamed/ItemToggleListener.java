/*
 * Check-change listener that keeps the owner fragment's tax inputs in step with one check box; it
 * holds only the owner and reads its views on every change.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * The apply-tax check box enables the tax name, tax value and show-tax fields; unchecking it
 * clears them.
 */
public class ItemToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final BusinessFormatsAndTaxesFragment owner;

    public ItemToggleListener(BusinessFormatsAndTaxesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.views.taxNameField.setEnabled(isChecked);
        this.owner.views.taxValueField.setEnabled(isChecked);
        this.owner.views.showTaxCheckBox.setEnabled(isChecked);
        // Because unchecking clears the fields, re-checking starts from empty fields and an
        // unchecked show-tax box; checking instead moves focus to the tax name.
        if (!isChecked) {
            this.owner.views.taxNameField.setText("");
            this.owner.views.taxValueField.setText("");
            this.owner.views.showTaxCheckBox.setChecked(false);
        } else {
            this.owner.views.taxNameField.requestFocus();
        }
    }
}
