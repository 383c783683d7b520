package unnamed;

import android.util.Patterns;

/**
 * Passes the message and the platform's Patterns.WEB_URL expression to PatternValidator.
 */
public class WebUrlValidator extends PatternValidator {

    public WebUrlValidator(String message) {
        super(message, Patterns.WEB_URL);
    }
}
