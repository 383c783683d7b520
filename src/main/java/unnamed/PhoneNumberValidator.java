/*
 * A pattern validator using the platform's phone number regular expression, with the caller's
 * error message.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Patterns;

public class PhoneNumberValidator extends PatternValidator {

    @SuppressLint("NewApi")
    public PhoneNumberValidator(String message) {
        super(message, Patterns.PHONE);
    }

}
