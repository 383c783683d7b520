/*
 * Regex validator: n of 1 allows one or more letters or hyphens. Otherwise it allows ASCII
 * letters, digits, space, dot, slash and hyphen, possibly empty.
 */
package unnamed;

public class PatternValidator2 extends RegexValidator {

    public PatternValidator2(final String s, final int n) {
        super(s, (n != 1)? "[a-zA-Z0-9 \\./-]*": "[\\p{L}-]+");
    }
}
