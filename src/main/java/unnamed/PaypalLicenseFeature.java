/*
 * Records once, when the class loads, whether a specific activity class is present on the
 * classpath.
 */
package unnamed;

public class PaypalLicenseFeature extends AppConstants {
	
	public static final boolean paypalActivityAvailable;
	
	static {
		paypalActivityAvailable = ClassUtils.isClassPresent("com.ixlara.paypal.AppLicensesPaypalActivity");
	}
}
