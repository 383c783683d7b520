package unnamed;

import android.widget.EditText;

/**
 * A check of a form field's text, with the message shown on the field when the check fails.
 */
public abstract class Validator {

    protected String errorMessage;

    public Validator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True when the text of the field passes this check.
     */
    public abstract boolean isValid(EditText editText);

    public String getErrorMessage() {
        return errorMessage;
    }
}
