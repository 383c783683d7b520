package unnamed;

/**
 * Source of the Google Play public keys (base64, X.509) that purchase signatures are checked
 * with: 2 for RESTO_MENU, 3 for ECAT_MANAGER. The keys are not part of this source tree, so
 * there is none to give: every purchase signature check fails (PurchaseHelper.verifyPurchase).
 */
public class SkuProvider {

    /** Always null: no key is held here. */
    public static String getPublicKey(int appCode) {
        return null;
    }
}
