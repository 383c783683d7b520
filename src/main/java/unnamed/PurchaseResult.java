package unnamed;

/**
 * Outcome of an in-app billing operation: a Play billing response code (0 = OK) or one of
 * PurchaseHelper's own negative codes, with a message.
 */
public class PurchaseResult {
    public final int response;
    public final String message;

    /**
     * The message is followed by the description of the code, e.g.
     * "Unable to buy item (response: 3:Billing Unavailable)".
     */
    public PurchaseResult(int response, String message) {
        this.response = response;
        String desc = PurchaseHelper.getResponseDesc(response);
        if (message == null || message.trim().length() == 0) {
            this.message = desc;
        } else {
            this.message = message + " (response: " + desc + ")";
        }
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
