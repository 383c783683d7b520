package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.net.Uri;

import com.ixlara.ecat.activity.GenericListForEditing;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecatmanager.R;

/**
 * Opens the app's main screens. The value of ResourceUtils.appConfig is an instance of a subclass.
 */
public abstract class BaseActivityRouter implements AppServiceProvider, DefaultAppConfig {
    public static final String INTRO_SHOWN_KEY = "APP_INTRO_SHOWN";

    /**
     * Intent for the main screen. Activities above it in the task are closed; a context that is
     * not an Activity starts it in a new task.
     */
    public Intent getMainActivityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Intent for the list of businesses, where the current one is chosen. */
    public Intent createBusinessSelectionIntent(Context context) {
        return GenericListForEditing.createIntent(context, Business.class);
    }

    @Override
    public void route(Activity activity) {
        activity.startActivity(getMainActivityIntent(activity));
    }

    /**
     * Opens the introduction page of the app. With onlyFirstTime it opens only if it was never
     * shown before.
     */
    public void showAppIntro(Context context, String title, boolean onlyFirstTime) {
        SharedPreferences prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        if (onlyFirstTime && prefs.getBoolean(INTRO_SHOWN_KEY, false)) {
            return;
        }
        prefs.edit().putBoolean(INTRO_SHOWN_KEY, true).apply();
        DialogHelper.openUrl(context, ServerUrls.resolve(context.getString(R.string.intro_resource_url)));
    }

    /**
     * Hands a mailto link (recipients, cc, subject, body) to a mail app chosen by the user.
     */
    public void sendMail(Context context, MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, splitAddresses(mailTo.getTo()));
        intent.putExtra(Intent.EXTRA_CC, splitAddresses(mailTo.getCc()));
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String[] splitAddresses(String addresses) {
        return addresses == null ? new String[0] : addresses.split("\\s*,\\s*");
    }
}
