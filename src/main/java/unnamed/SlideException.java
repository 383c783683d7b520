/*
 * Unchecked exception for slide errors, with constructors that take a cause, a message, or both
 * and pass them to RuntimeException.
 */
package unnamed;

public class SlideException extends RuntimeException {
    public SlideException(Throwable e) {
        super(e);
    }

    public SlideException(String message) {
        super(message);
    }

    public SlideException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public static final long serialVersionUID = -4086729973971783390L;
}
