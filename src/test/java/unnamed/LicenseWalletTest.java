/*
 * Opens the licence wallet from the home screen while signed in, with billing registered through
 * Screens, and checks what it shows and that a purchase is refused. setUp starts a StubServer with
 * one account, signs in and registers billing, and tearDown stops the server. The test waits until
 * the wallet lists eight purchase terms and has shown its licences-updated toast. It then checks
 * each term's text, the hidden licence area and the contact text. Finally it checks that tapping
 * the first term stores no purchase and licenses nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;
import com.ixlara.wallet.AppLicensesWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence screen from the home screen, signed in, with the billing stand-in answering
 * the billing intent and the licence server stand-in granting nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseWalletTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The account is added to the server before Screens signs in with the same credentials.
        server.addAccount("ana@example.com", "secret-1", true);
        Screens.signIn("ana@example.com", "secret-1");
        Screens.registerBilling();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walletListsTheEightTermsAndAPurchaseIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.open(MainActivity.HomeEntry.LICENSES);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLicensesWalletActivity.class.getName(), intent.getComponent().getClassName());

        final AppLicensesWalletActivity wallet = Robolectric.buildActivity(AppLicensesWalletActivity.class, intent).setup().get();
        // idleUntil keeps idling until both hold: the eight term buttons are in the footer and the
        // licences-updated toast has been shown.
        Screens.idleUntil(() -> wallet.views.footerLayout.getChildCount() == 8
                && ShadowToast.showedToast(wallet.getString(R.string.licenses_updated)));

        // The eight terms, each with the stand-in's title and price and a discount that is a number.
        int[] months = {1, 3, 6, 12, 24, 36, 60, 1200};
        // Button i matches months[i]: for i = 3 the name is formatTerm of 12 months and the amount
        // shows skus.get(3) followed by 1.00.
        for (int i = 0; i < months.length; i++) {
            View button = wallet.views.footerLayout.getChildAt(i);
            assertEquals(LicenseViews.formatTerm(wallet, months[i]), text(button, R.id.txt_purchase_name));
            assertEquals(" (" + AppLicensesWalletActivity.skus.get(i) + " 1.00)", text(button, R.id.txt_purchase_amount));
            // The check only rules out NaN, so any numeric discount passes.
            assertFalse(text(button, R.id.txt_purchase_discount).contains("NaN"));
        }

        // Nothing owned, nothing granted by the licence server.
        assertEquals(View.GONE, wallet.views.licenseContainer.getVisibility());
        // Feature 1 is unlicensed both before and after the purchase attempt.
        assertFalse(LicenseManager.isFeatureLicensed(1));
        String email = wallet.getString(R.string.company_email);
        // With no licence, the valid-until text holds the contact message built from the company
        // email and feedback form strings.
        assertEquals(wallet.getString(R.string.contact_us_for_inquiries_or_quotes, email, wallet.getString(R.string.feedback_form)),
                wallet.views.validUntilText.getText().toString());

        // Buying: the stand-in answers unpaid and the app refuses.
        wallet.views.footerLayout.getChildAt(0).performClick();
        String refusal = ShadowToast.getTextOfLatestToast();
        // The toast text is the assertion's message, so a failure shows the text that was actually
        // shown.
        assertTrue(refusal, refusal.startsWith("Error purchasing") && refusal.contains("Billing Unavailable"));
        // The server recorded no purchase, so the refusal stored nothing.
        assertTrue(server.getPurchases().isEmpty());
        assertFalse(LicenseManager.isFeatureLicensed(1));
    }

    private static String text(View button, int id) {
        // Reads the shown text of the TextView with this id inside the term button.
        return ((TextView) button.findViewById(id)).getText().toString();
    }
}
