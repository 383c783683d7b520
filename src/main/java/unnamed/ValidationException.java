/*
 * A checked exception that carries a message and nothing else.
 */
package unnamed;

public class ValidationException extends Exception {
    public ValidationException(String s) {
        super(s);
    }
}
