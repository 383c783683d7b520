package unnamed;

import android.widget.EditText;

/**
 * Passes when all the given validators pass, tried in order. On a failure the message becomes
 * the one of the first validator that failed.
 */
public class CompositeValidator extends Validator {

    private final Validator[] validators;

    public CompositeValidator(Validator... validators) {
        super(null);
        this.validators = validators;
    }

    @Override
    public boolean isValid(EditText editText) {
        for (Validator validator : validators) {
            if (!validator.isValid(editText)) {
                errorMessage = validator.getErrorMessage();
                return false;
            }
        }
        return true;
    }
}
