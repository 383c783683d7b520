package unnamed;

/**
 * Thrown by ColumnNames.decode for text that is not valid Base64.
 */
public class DecodeException extends Exception {

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
