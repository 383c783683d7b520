package unnamed;

import android.widget.EditText;

/**
 * Accepts a decimal number (e.g. "-1.5") between min and max, both included. Text that is not a
 * number, including the empty field, fails.
 */
public class NumericRangeValidator extends Validator {

    private final double min;
    private final double max;

    public NumericRangeValidator(String errorMessage, double min, double max) {
        super(errorMessage);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isValid(EditText editText) {
        try {
            double value = Double.parseDouble(editText.getText().toString().trim());
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
