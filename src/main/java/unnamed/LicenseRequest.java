package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase returned by Google Play (the INAPP_PURCHASE_DATA JSON and its signature).
 */
public class LicenseRequest extends BasePurchaseDTO {

    /**
     * Parses Play's purchase data.
     *
     * @throws JSONException when purchaseData is not a JSON object
     */
    public LicenseRequest(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchaseData;
        JSONObject o = new JSONObject(purchaseData);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
