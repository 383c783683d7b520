package unnamed;

import android.widget.CompoundButton;

public class ItemToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final BusinessFormatsAndTaxesFragment owner;

    public ItemToggleListener(BusinessFormatsAndTaxesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.views.labelField.setEnabled(isChecked);
        this.owner.views.valueField.setEnabled(isChecked);
        this.owner.views.optionCheckBox.setEnabled(isChecked);
        if (!isChecked) {
            this.owner.views.labelField.setText("");
            this.owner.views.valueField.setText("");
            this.owner.views.optionCheckBox.setChecked(false);
        } else {
            this.owner.views.labelField.requestFocus();
        }
    }
}
