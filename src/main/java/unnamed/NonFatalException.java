package unnamed;

/**
 * An error that the global RxJava error handler only logs instead of crashing the app.
 */
public class NonFatalException extends Exception {
    public NonFatalException(String message) {
        super(message);
    }
}
