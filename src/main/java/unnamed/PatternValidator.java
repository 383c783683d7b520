/*
 * Validates an EditText in one of two modes. One mode accepts only when the whole text matches a
 * regular expression. The other inverts another validator's verdict. The constructor used fixes
 * the mode.
 */
package unnamed;

import android.widget.EditText;

import java.util.regex.Pattern;

public class PatternValidator extends Validator {

    /**
     * 1 means match the Pattern in target; 0 means invert the Validator in target.
     */
    public final int mode;
    public Object target;

    public PatternValidator(String errorMsg, Pattern _pattern) {
        super(errorMsg);
        mode = 1;
        // The pattern mode rejects a null pattern when constructed.
        if (_pattern == null) throw new IllegalArgumentException("_pattern must not be null");
        target = _pattern;
    }

    public PatternValidator(String errorMsg, Validator _target) {
        super(errorMsg);
        mode = 0;
        target = _target;
    }

    @Override
    public boolean isValid(EditText text) {
        switch (mode) {
            case 0:{
                // Accepts exactly the input the wrapped validator rejects.
                return !((Validator) target).isValid(text);
            }
            // matches() must cover the whole text, not just a part of it.
            default: return ((Pattern) target).matcher(text.getText()).matches();
        }
    }
}
