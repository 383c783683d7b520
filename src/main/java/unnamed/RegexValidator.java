package unnamed;

import java.util.regex.Pattern;

/**
 * Validates against a given regular expression.
 */
public class RegexValidator extends PatternValidator {
    public RegexValidator(String message, String regex) {
        // The pattern is compiled once here. An invalid regex throws PatternSyntaxException at
        // construction.
        super(message, Pattern.compile(regex));
    }
}
