package unnamed;

/**
 * A Google Play purchase as it is kept in the pending purchases (prefs key "PSPK") and sent to
 * the server (message 15, list keyed "BasePurchaseDTO"). The server checks originalJson against
 * signature before it grants anything.
 */
public class BasePurchaseDTO {
    /** "inapp" for the licence terms. */
    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    /** The guid of the user who bought it. */
    public String developerPayload;
    /** The purchase token that consuming needs. */
    public String token;
    /** The purchase data exactly as Play signed it. */
    public String originalJson;
    public String signature;
}
