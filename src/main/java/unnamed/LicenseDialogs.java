package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixlara.wallet.AppLicensesWalletActivity;

/**
 * Opens the licence screen (AppLicensesWalletActivity). The screen shows the licences and the
 * purchase options of the signed-in account, so without an active account the user is asked to
 * sign in instead.
 */
public class LicenseDialogs {

    public static void show(Context context) {
        if (context == null || !AccountDialogs.ensureActiveAccount(context)) {
            return;
        }
        Intent intent = new Intent(context, AppLicensesWalletActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
