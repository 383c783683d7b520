package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products on sale and the purchases the account owns, by
 * SKU.
 */
public class PurchaseInventory {
    public final Map<String, SkuDetails> detailsBySku = new HashMap<>();
    public final Map<String, LicenseRequest> purchasesBySku = new HashMap<>();
}
