/*
 * Lazily creates one shared instance, which reports itself enabled exactly when
 * PaypalLicenseFeature.paypalActivityAvailable is set.
 */
package unnamed;

public class FlagChecker extends ActivityRouter {
    public static FlagChecker instance;

    public static FlagChecker getInstance() {
        if (instance == null) {
            instance = new FlagChecker();
        }
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return PaypalLicenseFeature.paypalActivityAvailable;
    }
}
