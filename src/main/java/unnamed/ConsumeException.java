package unnamed;

/**
 * A billing operation (consume or inventory query) failed; result tells why.
 */
public class ConsumeException extends Exception {
    public final PurchaseResult result;

    public ConsumeException(PurchaseResult result) {
        super(result.message);
        this.result = result;
    }

    public ConsumeException(int response, String message) {
        this(new PurchaseResult(response, message));
    }
}
