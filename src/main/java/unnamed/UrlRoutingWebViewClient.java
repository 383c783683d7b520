/*
 * Intercepts each URL a WebView is asked to load and routes it. Mailto links, app keywords found
 * anywhere in the URL and outside http links are sent to app actions or external openers. Inline
 * HTML data URLs, own-server pages and unmatched URLs are loaded back into the same view. Keyword
 * tests run in a fixed order and the first match wins.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ixlara.ecat.commonui.activity.AccountRegistrationActivity;
import com.ixlara.ecat.commonui.activity.AccountSignActivity;
import com.ixlara.ecatmanager.R;

public class UrlRoutingWebViewClient extends BaseWebViewClient {
    public UrlRoutingWebViewClient(Context context) {
        super(context, 10000);
    }

    /**
     * Empty hook called just before a URL is handled outside the view, so a subclass can react
     * first. It is not called for URLs that end up loaded back into the view.
     */
    public void onBeforeUrlHandled(WebView view, String url) {
    }

    /**
     * Returns true in every case, so the WebView never loads on its own, and any URL meant for
     * this view is loaded explicitly through view.loadUrl at the end.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppServiceProvider serviceProvider;
        // true once the URL has been handled here instead of being loaded in the view
        boolean control = false;

        // Inline HTML data URLs skip all routing and are loaded straight into the view.
        if (!url.startsWith("data:text/html")) {
            control = true;
            if (url.startsWith("mailto:")) {
                this.onBeforeUrlHandled(view, url);
                MailTo mailTo = MailTo.parse(url);
                serviceProvider = ResourceUtils.appConfig;
                ((BaseActivityRouter) serviceProvider).sendMail(this.context, mailTo);

            } else if (url.contains("go_market:")) {
                this.onBeforeUrlHandled(view, url);
                // Keeps the text after the first go_market: and strips any further go_market: from
                // it, so a URL ending in go_market:abc passes abc.
                String marketParam = url.substring(url.indexOf("go_market:")).replace("go_market:", "");
                DialogHelper.openMarket(this.context, marketParam);

            } else if (url.contains("go_help")) {
                this.onBeforeUrlHandled(view, url);
                Context context = this.context;
                DialogHelper.openUrl(context, ServerUrls.resolve(
                        AppContext.context.getString(R.string.help_resource_url)));
            } else if (url.contains("go_app_intro")) {
                this.onBeforeUrlHandled(view, url);
                serviceProvider = ResourceUtils.appConfig;
                ((ActivityRouter) serviceProvider).showAppIntro(this.context, null, false);

            } else if (url.contains("go_user_registration")) {
                this.onBeforeUrlHandled(view, url);
                Context context = this.context;
                Intent intent = new Intent(context, AccountRegistrationActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);

            } else if (url.contains("go_demo_user_signin")) {
                this.onBeforeUrlHandled(view, url);
                Context context = this.context;
                Intent intent = new Intent(context, AccountSignActivity.class);
                intent.putExtra("USERNAME", "demo");
                intent.putExtra("PASSWORD", "demo");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);

            } else if (url.contains("go_app_licenses")) {
                this.onBeforeUrlHandled(view, url);
                LicenseDialogs.show(this.context);

            } else if (url.contains("go_premium_license_features")) {
                this.onBeforeUrlHandled(view, url);
                Context context = this.context;
                String title = context.getString(R.string.premium_license_features);
                Integer icon = R.attr.mdIcActionInfo;
                AppDialogs.showHtmlDialogWithAccept(context, title, icon, R.raw.premium_license_features, null);

            } else if (url.contains("open?")) {
                this.onBeforeUrlHandled(view, url);
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameterNames() != null) {
                    String uguid = uri.getQueryParameter("uguid");
                    String bguid = uri.getQueryParameter("bguid");
                    throw null;
                }

            } else if (url.contains("retry")) {
                // Any URL containing retry lands here, http ones included, because this test comes
                // before the http branch.
                this.onBeforeUrlHandled(view, url);
                this.retry(view, url);
            } else if (url.startsWith("http") || url.startsWith("https")) {
                String introUrl = AppContext.context.getString(R.string.intro_resource_url);
                Uri introUri = Uri.parse(introUrl);
                // Only scheme and host are compared, so path, port and query are ignored, and any
                // link with the intro URL's scheme and host counts as an own page.
                String base = introUri.getScheme() + "://" + introUri.getHost();
                Uri target = Uri.parse(url);
                String origin = target.getScheme() + "://" + target.getHost();
                // A URL counts as an own page when it starts with the server base URL or has the
                // intro origin. Anything else opens outside the app.
                if (!(TextUtils.isEmpty(url) || (!url.startsWith(ServerUrls.getBaseUrl()) && !origin.equals(base)))) {
                    // own pages stay in the view
                    control = false;
                } else {
                    this.onBeforeUrlHandled(view, url);
                    DialogHelper.openUrl(this.context, url);
                }
            } else {
                // Non-http URLs that match no keyword are not routed anywhere and fall through to
                // loading in the view.
                control = false;
            }
        }

        if (!control) {
            view.loadUrl(url);
        }
        return true;
    }
}
