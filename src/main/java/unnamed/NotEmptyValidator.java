package unnamed;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Rejects an empty field. Text made only of white space counts as empty.
 */
public class NotEmptyValidator extends Validator {

    public NotEmptyValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(EditText editText) {
        return TextUtils.getTrimmedLength(editText.getText()) > 0;
    }
}
