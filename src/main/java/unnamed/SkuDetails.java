package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play lists it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
    public final String sku;
    /** Shown before the price on the purchase button. */
    public final String title;
    /** Contains "{inactive}" for products that must not be offered. */
    public final String description;
    /** The price in millionths of the currency unit, as text (e.g. "9990000" for 9.99). */
    public final String priceMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        description = o.optString("description");
        priceMicros = o.optString("price_amount_micros", "0");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + title + " " + priceMicros;
    }
}
