/*
 * Static helpers for the app's screens: they build intents to open the catalog, business info,
 * feedback and map screens, and they build themed alert, progress, HTML and error dialogs. They
 * also bind modifier and price lists into row layouts, fill and select spinners, and apply window
 * and action-bar styling. Many helpers read shared global state before they decide what to show:
 * the user's roles and privileges, the license and feature checks, the app version type, and the
 * business and settings parameters. Error handling runs through handleError, which sends known
 * error codes to license or sign-in handling and every other error to showErrorDialog. The nested
 * DialogTask runs a callable in the background behind a delayed progress dialog, and SyncTask
 * spaces out synchronized calls under a shared lock.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlara.ecat.commonui.activity.BucketedCatalogBrowserActivity;
import com.ixlara.ecat.commonui.activity.BusinessInfoFragmentActivity;
import com.ixlara.ecat.commonui.activity.FeedbackActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.commonui.fragment.MapFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISynchronizable;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

/**
 * Every member here is static, apart from the nested task and label classes. Dialog builders in
 * this class take their theme from createDialogContext, so dialogs follow the same light or dark
 * choice as getAppTheme.
 */
public class AppDialogs
	extends DialogHelper
{
    public static final int defaultCode = 0;

    /**
     * Marker type with no members. setEnabledRecursive casts any EnableState to EnableStateImpl
     * and reads its enabled field, so any other implementation fails with a ClassCastException
     * there.
     */
    public static interface EnableState
    {
    }

    /**
     * Chooses the catalog screen from the business CATALOG_LAYOUT parameter. Layouts 1 and 2 first
     * run showGuestOrderWarning, which only has an effect for the guest role. Any other value
     * falls back to the plain browser style.
     */
    public static Intent catalogIntent(Context context, Folder currentCategory)
    {
        Intent intent;
        // The parameter is stored as a long and narrowed to int here, so only its low 32 bits take
        // part in the comparisons below.
        int catalogLayout = (int) BusinessUtils.getParams().getLong(BusinessParamsDTO.ParamType.CATALOG_LAYOUT);
        if (catalogLayout == 2) {
            showGuestOrderWarning();
            intent = new Intent(context, BucketedCatalogBrowserActivity.class);
            // Only the bucketed browser gets the starting folder and an explicitly null filter
            // extra, keyed by the filter class name. The customer browser below receives no
            // extras.
            intent.putExtra("CURRENT_CATEGORY", (Parcelable)currentCategory);
            intent.putExtra(MenuItemListHelper.MenuItemFilter.class.getName(), (Serializable)null);
        } else if (catalogLayout == 1) {
            showGuestOrderWarning();
            intent = new Intent(context, CatalogBrowserForCustomerFragmentActivity.class);
        } else {
            // For every layout value other than 1 or 2, including 0 or an unset value, the regular
            // browser opens at currentCategory in BROWSER style.
            intent = CatalogBrowserFragmentActivity.createIntent(context, currentCategory, null, CatalogBrowserFragmentActivity.BrowserStyle.BROWSER, null);
        }
        return intent;
    }

    /**
     * Builds the text-only variant: isSimple is true, so the layout has no progress bar.
     * updateProgressDialog swaps such a dialog for one that has a bar when it needs one.
     */
    public static Dialog createMessageDialog(Context context, int stringId)
    {
        return createProgressDialog(context, context.getString(stringId), true);
    }

    /**
     * Builds the dialog but does not show it. The simple layout carries only a text view. The full
     * layout also has a progress bar, which starts indeterminate until updateProgressDialog sets a
     * value.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean isSimple)
    {
        Dialog dialog = new Dialog(context, R.style.MenuDroid_ThemeDialogCustom);
        if (isSimple) {
            dialog.setContentView(R.layout.progress_simple_dialog);
        } else {
            dialog.setContentView(R.layout.progress_dialog);
            ((ProgressBar)dialog.findViewById(R.id.progressBar)).setIndeterminate(true);
        }
        ((TextView)dialog.findViewById(R.id.text)).setText((CharSequence)message);
        return dialog;
    }

    /**
     * Dark theme is used only when the low-light setting is on and the user is neither guest nor
     * anonymous. Guest and anonymous users always get the light theme, whatever the setting.
     */
    public static int getAppTheme()
    {
        boolean isLowLight = SettingsManager.getInstance().getSettings().isLowLight();
        boolean useDarkTheme = isLowLight
                && !PermissionsState.hasRole(UserRoles.Role.GUEST)
                && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS);
        return useDarkTheme ? R.style.Theme_MenuDroid : R.style.Theme_MenuDroid_Light;
    }

    /**
     * Does nothing when ensureBusinessSelected returns false, so the info screen never opens
     * without a current business.
     */
    public static void startBusinessInfo(Context context)
    {
        if (BusinessUtils.ensureBusinessSelected(context)) {
            Intent intent = new Intent(context, BusinessInfoFragmentActivity.class);
            intent.setFlags(1073741824);
            context.startActivity(intent);
        }
    }

    /**
     * Picks between three outcomes. The first opens the configured catalog layout through
     * catalogIntent. The second shows a license prompt for staff users, and closing it opens the
     * plain browser. The third shows a warning for guest or anonymous users, and accepting it
     * opens the plain browser.
     */
    public static void openCatalogBrowser(final Context context)
    {
        if (BusinessUtils.ensureBusinessSelected(context)) {
            // Because && binds tighter than ||, the configured layout opens in any of three cases:
            // an online staff user, server mode, or a license for feature 7. Any one of these is
            // enough.
            if (NetworkState.isOnline() && !PermissionsState.hasRole(UserRoles.Role.GUEST) && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)
                    || ServerModeChecker.isServerMode()
                    || LicenseManager.isFeatureLicensed(7)) {
                context.startActivity(catalogIntent(context, FolderUtils.getRootFolder()));
            } else if (!PermissionsState.hasRole(UserRoles.Role.GUEST)
                    && !PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                // Reached only when the user is neither guest nor anonymous. The root-folder
                // browser opens from onClose, which showLicenseDialog runs on yes, no or cancel.
                String message = context.getString(R.string.no_license_to_access_this_catalog_view_type);
                showLicenseDialog(context, message, context.getString(R.string.warning), new Callable<Integer>() {
                    @Override
                    public Integer call()
                            throws Exception
                    {
                        Intent intent = CatalogBrowserFragmentActivity.createIntent(context, FolderUtils.getRootFolder(), null, CatalogBrowserFragmentActivity.BrowserStyle.BROWSER, null);
                        context.startActivity(intent);
                        return null;
                    }
                });
            } else {
                // Guest or anonymous branch. A callback is passed, so showMessageDialog builds an
                // AlertDialog rather than a fragment dialog, and the plain browser opens after
                // Accept.
                showMessageDialog(context, context.getString(R.string.insufficient_license), context.getString(R.string.no_license_to_access_the_configured_catalog_view_type), R.attr.mdIcActionWarning, new Callable<Integer>() {
                    @Override
                    public Integer call()
                            throws Exception
                    {
                        Intent intent = CatalogBrowserFragmentActivity.createIntent(context, FolderUtils.getRootFolder(), null, CatalogBrowserFragmentActivity.BrowserStyle.BROWSER, null);
                        context.startActivity(intent);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Asks before quitting. The ExitCallable wrapper receives the activity and the kill action,
     * and it is used as the confirm callback. No cancel callback is given, so "no" only closes the
     * dialog.
     */
    public static void confirmExit(final AppCompatActivity activity)
    {
        Callable<Integer> exitApp = new Callable<Integer>() {
            @Override
            public Integer call()
                    throws Exception
            {
                // This runs before killProcess, because no code after killing the current process
                // gets to run.
                ErrorNotifier.cancelAll();
                android.os.Process.killProcess(android.os.Process.myPid());
                return null;
            }
        };
        showConfirm(activity, activity.getString(R.string.question_exit_app), activity.getString(R.string.exit), new ExitCallable(activity, exitApp), null);
    }

    /**
     * Needs an active account from AccountDialogs.ensureActiveAccount. The feedback form then
     * opens with an empty subject and message.
     */
    public static void openFeedback(Context context)
    {
        if (AccountDialogs.ensureActiveAccount(context)) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("SUBJECT", "");
            intent.putExtra("MESSAGE", "");
            context.startActivity(intent);
        }
    }

    /**
     * Opens the in-app map screen for the current business. The screen loads a server page
     * identified by the business owner's GUID, the business GUID and the session language. The
     * business itself travels as a serialized extra.
     */
    public static void openMap(Context context)
    {
        if (BusinessUtils.ensureBusinessSelected(context)) {
            Business business = BusinessUtils.getCurrentBusiness();
            double lat = business.getLat();
            double lng = business.getLng();
            Integer zoom = 15;
            String businessName = BusinessUtils.getDisplayName(business);
            String query = StringUtils.newBuilder(StringUtils.concat(String.valueOf(lat), ",", String.valueOf(lng)))
                    .append(TextUtils.isEmpty(businessName) ? "" : StringUtils.newBuilder("(").append(Uri.encode(businessName)).append(")").toString())
                    .toString();
            Uri mapUri = Uri.parse(StringUtils.newBuilder("geo:0,0?q=", query)
                    .append(zoom != null ? StringUtils.newBuilder("&z=").append(zoom.toString()).toString() : "")
                    .toString());
            Intent mapIntent = new Intent("android.intent.action.VIEW", mapUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            mapIntent.resolveActivity(context.getPackageManager());
            String title = context.getString(R.string.where_are_we);
            Intent intent = new Intent(context, MapFragmentActivity.class);
            intent.putExtra("ACTIVITY_TITLE", title);
            // Builds the page address by string concatenation. It relies on ServerUrls.getBaseUrl
            // ending with a path separator, because "pages/map.php" is appended directly.
            intent.putExtra("CONTENT_URL", ServerUrls.getBaseUrl() + "pages/map.php?uguid=" + business.getUserGuid() + "&bguid=" + business.getGuid() + "&lang=" + SessionManager.getLanguage());
            intent.putExtra("BaseBusiness", ColorBlender.serialize(business));
            intent.putExtra("BG_COLOR_RES_ID", (Serializable)null);
            intent.putExtra("ACTION_BAR_VISIBLE", true);
            intent.putExtra("NAVIGATE_BUTTON_VISIBLE", true);
            intent.putExtra("SHARE_BUTTON_VISIBLE", true);
            intent.setFlags(1073741824);
            context.startActivity(intent);
        }
    }

    /**
     * Null activity or window leaves the UI untouched, as does the ECAT_CUSTOM version type. In
     * every other case the fullscreen bits are always applied, and the immersive bit is added only
     * on API 19 or later with the IMMERSIVE_MODE setting on.
     */
    public static void applyImmersiveMode(Activity activity)
    {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (AppConfig.appVersionType != Device.AppVersionTypeEnum.ECAT_CUSTOM) {
                    // fullscreen flags, plus immersive mode on KitKat and later when enabled
                    int uiOptions = 0x606
                            | (Build.VERSION.SDK_INT >= 19 && SettingsManager.getBooleanSetting(SettingsDTO.SettingType.IMMERSIVE_MODE) ? 2048 : 0);
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                    // The same value is passed as both flags and mask, so only that one window
                    // flag is turned on and no other flag changes.
                    window.setFlags(1024, 1024);
                }
            }
        }
    }

    /**
     * Unlike applyImmersiveMode, this reports true only for guest or anonymous users. The version
     * type must also not be ECAT_CUSTOM and the IMMERSIVE_MODE setting must be on. For any staff
     * role it is false.
     */
    public static boolean isImmersiveModeEnabled()
    {
        boolean result = false;
        if (PermissionsState.hasRole(UserRoles.Role.GUEST) || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            if (AppConfig.appVersionType != Device.AppVersionTypeEnum.ECAT_CUSTOM
                    && SettingsManager.getBooleanSetting(SettingsDTO.SettingType.IMMERSIVE_MODE)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Selects the spinner row whose entity id equals entityId. If no row matches, it selects
     * fallbackPosition when that is a valid index, otherwise row 0. Example: with 3 rows, no match
     * and fallback 5, row 0 is selected. With 0 rows nothing is selected.
     */
    public static void selectSpinnerItem(Spinner spinner, int entityId, int fallbackPosition)
    {
        int count = spinner.getCount();
        int currentCount = 0;
        int entidadPos = 0;
        int currentSelected = 0;
        // An id of -1 or lower skips the search. This matches the -1 placeholder that
        // setEntitySpinner inserts. Every item is cast to IEntityWithKey, so spinners holding
        // other item types throw here.
        if (entityId > -1) {
            for (currentCount = 0; currentCount < count; currentCount += 1) {
                IEntityWithKey entity = (IEntityWithKey)spinner.getItemAtPosition(currentCount);
                if (entity.getId() == entityId) {
                    entidadPos = currentCount;
                    currentSelected = 1;
                    break;
                }
            }
        }
        // The search breaks on the first match, so with duplicate ids the earliest row wins.
        if (currentSelected != 0) {
            spinner.setSelection(entidadPos);
        } else if (fallbackPosition <= count - 1) {
            spinner.setSelection(fallbackPosition);
        } else {
            if (count > 0) {
                spinner.setSelection(0);
            }
        }
    }

    /**
     * A null entity becomes id -1, which makes selectSpinnerItem skip the search and go straight
     * to the fallback position.
     */
    public static <T extends IEntityWithKey> void selectSpinnerEntity(Spinner spinner, T entity, int fallbackPosition)
    {
        int entityId = -1;
        if (entity != null) {
            entityId = entity.getId();
        }
        selectSpinnerItem(spinner, entityId, fallbackPosition);
    }

    /**
     * Returns the dialog to keep using. This may be a new instance, so callers must replace their
     * reference with the return value. A new dialog is created but never shown here, and showing
     * it is left to the caller.
     */
    public static Dialog updateProgressDialog(AppCompatActivity activity, Dialog dialog, int progress)
    {
        Dialog progressDialog = dialog;
        if (progressDialog == null) {
            progressDialog = createProgressDialog(activity, activity.getString(R.string.processing), false);
        }
        ProgressBar progressBar = (ProgressBar)progressDialog.findViewById(R.id.progressBar);
        // The dialog was built with the simple layout, which has no bar. It is dismissed and
        // rebuilt with the full layout, carrying over its current text.
        if (progressBar == null) {
            String message = ((TextView)progressDialog.findViewById(R.id.text)).getText().toString();
            progressDialog.dismiss();
            progressDialog = createProgressDialog(activity, message, false);
            progressBar = (ProgressBar)progressDialog.findViewById(R.id.progressBar);
        }
        // Leaves indeterminate mode on the first update so that the numeric progress set next is
        // displayed.
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }
        progressBar.setProgress(progress);
        return progressDialog;
    }

    /**
     * Wraps a plain-text SEND intent in a chooser, with caption as the chooser title. Every app
     * that accepts text can then be picked.
     */
    public static void shareText(Context context, String title, String body, String caption)
    {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", title);
        intent.putExtra("android.intent.extra.TEXT", body);
        context.startActivity(Intent.createChooser(intent, caption));
    }

    /**
     * alertType: 1 information, 2 warning, 3 error.
     */
    public static void showAlert(Context context, String title, String message, int alertType, String positiveButtonText, Callable<Integer> onConfirm, String negativeButtonText, Callable<Integer> onCancel)
    {
        String str = title;
        int icon;
        // Type 1 gets the question icon. Types 1 to 3 fill a null title with a localized default.
        // Any other type gets icon 0 and keeps a null title, which createDialogBuilder then leaves
        // unset.
        switch (alertType) {
            case 1:
                icon = R.attr.mdIcActionQuestion;
                if (str == null) {
                    str = context.getString(R.string.information);
                }
                break;
            case 2:
                icon = R.attr.mdIcActionWarning;
                if (str == null) {
                    str = context.getString(R.string.warning);
                }
                break;
            case 3:
                icon = R.attr.mdIcActionError;
                if (str == null) {
                    str = context.getString(R.string.error);
                }
                break;
            default:
                icon = 0;
                break;
        }
        AlertDialog.Builder builder = createDialogBuilder(context, str, message, icon);
        // A button is added only when its callback is non-null. With both callbacks null, the
        // dialog has no buttons and can only be closed by cancelling it.
        if (onConfirm != null) {
            builder.setPositiveButton(positiveButtonText == null ? context.getString(R.string.yes) : positiveButtonText, new CallableClickListener(onConfirm));
        }
        if (onCancel != null) {
            builder.setNegativeButton(negativeButtonText == null ? context.getString(R.string.no) : negativeButtonText, new CallableClickListener(onCancel));
        }
        builder.create().show();
    }

    /**
     * With a FragmentActivity and no callback, MessageDialogs shows the message and the icon is
     * ignored. Any other case builds an AlertDialog with an Accept button that runs onAccept.
     */
    public static void showMessageDialog(Context context, String title, String message, int icon, final Callable<Integer> onAccept)
    {
        if (context instanceof FragmentActivity && onAccept == null) {
            MessageDialogs.show((FragmentActivity)context, null, title, message);
        } else {
            AlertDialog.Builder builder = createDialogBuilder(context, title, message, icon);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Dismisses before calling onAccept, so a callback that opens another dialog
                    // or screen does not find this one still on top. Exceptions from the callback
                    // are logged, not rethrown.
                    dialog.dismiss();
                    if (onAccept != null) {
                        try {
                            onAccept.call();
                        } catch (Exception e) {
                            Logger.error("am0", e);
                        }
                    }
                }
            });
            try {
                // Failures from show, for example when the context can no longer host a window,
                // are logged as warnings and not propagated.
                builder.create().show();
            } catch (Exception e) {
                Logger.warn("am0", e);
            }
        }
    }

    /**
     * Shows HTML in a WebView inside an AlertDialog. With an empty htmlUrl, the raw resource is
     * shown inline. Otherwise the URL is loaded, and the raw resource becomes the page shown on a
     * load error or timeout. A null title becomes the localized "information", and a button
     * appears only when its text is non-empty.
     */
    public static void showHtmlDialog(final Context context, String title, Integer icon, Integer htmlResource, String htmlUrl, String positiveButtonText, final Callable<Integer> onConfirm, String negativeButtonText, final Callable<Integer> onCancel)
    {
        Context dialogContext = createDialogContext(context);
        LayoutInflater inflater = LayoutInflater.from(dialogContext);
        String data = null;
        final View messageView = inflater.inflate(R.layout.web_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title == null ? context.getString(R.string.information) : title);
        builder.setView(messageView);
        if (icon != null) {
            builder.setIcon(DrawableUtils.getThemeDrawable(dialogContext, icon.intValue()));
        }
        int htmlResId;
        // One resource id serves both as inline content and as the error page. When htmlResource
        // is null, both uses fall back to R.raw.server_unreachable.
        if (htmlResource != null) {
            htmlResId = htmlResource;
        } else {
            htmlResId = R.raw.server_unreachable;
        }
        // Unlike showAlert, buttons here depend on their text, not their callback. Each button
        // runs its callback first, logs any exception, and then dismisses the dialog.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (onConfirm != null) {
                        try {
                            onConfirm.call();
                        } catch (Exception e) {
                            Logger.error("am0", e);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (onCancel != null) {
                        try {
                            onCancel.call();
                        } catch (Exception e) {
                            Logger.error("am0", e);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        // The dialog is created before the WebView client is attached, because the client's
        // onBeforeUrlHandled must be able to dismiss it.
        final AlertDialog dialog = builder.create();
        WebView webView = (WebView)messageView.findViewById(R.id.web_view);
        final int errorPageResId = htmlResId;
        // The anonymous client captures messageView, dialog, context and the final errorPageResId,
        // so it cannot run until those exist. Every end state (finished, error or timeout) hides
        // the loading overlay.
        webView.setWebViewClient(new UrlRoutingWebViewClient(context) {
            @Override
            public void onLoadTimeout(WebView view, String url)
            {
                loadErrorPage(view);
                messageView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            }

            // When the routing client is about to handle a URL, the dialog closes first, so
            // navigation is not left behind the dialog.
            @Override
            public void onBeforeUrlHandled(WebView view, String url)
            {
                dialog.dismiss();
            }

            public void loadErrorPage(WebView view)
            {
                String pageData;
                try {
                    // Percent signs are turned into the HTML entity &#37;, so the string passed to
                    // the WebView carries no raw percent characters. If reading fails, null is
                    // loaded, which gives an empty page.
                    pageData = HttpUtils.readStream(context.getResources().openRawResource(errorPageResId)).toString().replace("%", "&#37;");
                } catch (Resources.NotFoundException ex) {
                    Logger.error("am0", ex);
                    pageData = null;
                } catch (IOException ex) {
                    Logger.error("am0", ex);
                    pageData = null;
                } catch (IllegalStateException ex) {
                    Logger.warn("am0", ex);
                    pageData = null;
                }
                // The asset base URL lets relative links and images in the resource HTML resolve
                // against the app's bundled assets.
                view.loadDataWithBaseURL("file:///android_asset/", pageData, "text/html", "UTF-8", null);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                messageView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                loadErrorPage(view);
                messageView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        if (TextUtils.isEmpty(htmlUrl)) {
            try {
                // Same read-and-escape step as loadErrorPage. On failure data stays null and the
                // dialog shows an empty page, with only a warning logged.
                data = HttpUtils.readStream(context.getResources().openRawResource(htmlResId)).toString().replace("%", "&#37;");
            } catch (Resources.NotFoundException ex) {
                Logger.warn("am0", ex);
            } catch (IOException ex) {
                Logger.warn("am0", ex);
            } catch (IllegalStateException ex) {
                Logger.warn("am0", ex);
            }
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(htmlUrl);
        }
        // Exceptions from show are swallowed, so a dialog requested for a context that can no
        // longer show it just does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showHtmlDialogWithAccept(Context context, String title, Integer icon, Integer htmlResource, String htmlUrl)
    {
        showHtmlDialog(context, title, icon, htmlResource, htmlUrl, context.getString(R.string.accept), null, null, null);
    }

    /**
     * Does nothing if either argument is null. Known exceptions with error code 9 open the license
     * prompt with the exception message. Code 10 shows the error, and after it is accepted opens
     * account sign-in, but only if the device is online then. Every other error goes to
     * showErrorDialog.
     */
    public static void handleError(final Context c, Throwable error)
    {
        if (c != null && error != null) {
            boolean isKnown = error instanceof MessageDTO.KnownException;
            if (isKnown && ((MessageDTO.KnownException)error).getErrorCode() == 9) {
                showLicenseDialog(c, error.getMessage(), c.getString(R.string.error), null);
            } else if (isKnown && ((MessageDTO.KnownException)error).getErrorCode() == 10) {
                Callable<Integer> handleSignInExpired = new Callable<Integer>()
                {
                    @Override
                    public Integer call()
                        throws Exception
                    {
                        if (NetworkState.isOnline()) {
                            AccountDialogs.openAccountSignIn(c, null);
                        }
                        return null;
                    }
                };
                showErrorDialog(c, error, handleSignInExpired);
            } else {
                showErrorDialog(c, error, null);
            }
        }
    }

    /**
     * Builds the title and text, then picks how to display them. A FragmentActivity with no
     * callback gets a retained ErrorDialogFragment. Any other case gets a plain error alert whose
     * Accept button runs the callback.
     */
    public static void showErrorDialog(Context context, Throwable throwable, Callable<Integer> callback)
    {
        String message;
        String title;
        if (throwable instanceof ValidationException) {
            title = context.getString(R.string.validation_error);
            message = throwable.getMessage();
        } else {
            title = context.getString(R.string.error);
            // Debug builds show the exception's toString plus its full stack trace. Release builds
            // show only getMessage, which may be null.
            if (((AppInfo)AppContext.appInfo).isDebug()) {
                message = throwable.toString() + "\n\n" + Log.getStackTraceString(throwable);
            } else {
                message = throwable.getMessage();
            }
        }
        // The fragment path cannot run a callback, so any non-null callback forces the AlertDialog
        // path instead.
        if (context instanceof FragmentActivity && callback == null) {
            FragmentActivity activity = (FragmentActivity)context;
            FragmentManager fm = activity.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new ErrorDialogFragment();
            Bundle bundle = new Bundle();
            String tag = ErrorDialogFragment.TAG;
            bundle.putString("DIALOG_TAG", tag);
            bundle.putString("TITLE", title);
            bundle.putString("MESSAGE", message);
            fragment.setArguments(bundle);
            ft.add(fragment, tag);
            // Committing on a finishing activity is skipped altogether. Other commit failures,
            // such as one raised after state has been saved, are reported through AppContext
            // instead of crashing.
            if (activity.isFinishing()) {
                return;
            }
            try {
                ft.commit();
            } catch (Exception ex) {
                AppContext.reportException(ex);
            }
        } else {
            // showAlert adds the Accept button only for a non-null callback, so on this path a
            // null callback leaves the alert without buttons.
            showAlert(context, title, message, 3, context.getString(R.string.accept), callback, null, null);
        }
    }

    /**
     * Uses the license prompt with a warning title. In RESTO_MENU and ECAT_MANAGER builds the user
     * is therefore offered a new license.
     */
    public static void showWarning(Context context, String message)
    {
        showLicenseDialog(context, message, context.getString(R.string.warning), null);
    }

    /**
     * In RESTO_MENU and ECAT_MANAGER builds, the message gets a "new license?" question appended.
     * Yes, No and cancel each dismiss and run onClose, and only Yes then opens LicenseDialogs.
     * Other builds show a plain warning instead, and onClose is not called there.
     */
    public static void showLicenseDialog(final Context context, String message, String title, final Callable<Integer> onClose)
    {
        if (context != null) {
            Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
            boolean show = versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER;
            if (show) {
                String text = StringUtils.newBuilder(message, "\n\n").append(context.getString(R.string.question_new_license)).toString();
                AlertDialog.Builder builder = createDialogBuilder(context, title, text, R.attr.mdIcActionInfo);
                // onClose runs before LicenseDialogs.show, so any screen it opens starts before
                // the license dialog appears.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        if (onClose != null) {
                            try {
                                onClose.call();
                            } catch (Exception e) {
                                Logger.error("am0", e);
                            }
                        }
                        LicenseDialogs.show(context);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        if (onClose != null) {
                            try {
                                onClose.call();
                            } catch (Exception e) {
                                Logger.error("am0", e);
                            }
                        }
                    }
                });
                // Handles back-press or outside-touch dismissal the same way as No, so onClose
                // runs on every way of closing.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        if (onClose != null) {
                            try {
                                onClose.call();
                            } catch (Exception e) {
                                Logger.error("am0", e);
                            }
                        }
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                }
            } else {
                // The no-op callable exists only so that showAlert adds the Accept button, since
                // it adds that button only for a non-null callback.
                showAcceptMessage(context, message, new Callable<Integer>() {
                    @Override
                    public Integer call()
                            throws Exception
                    {
                        return null;
                    }
                });
            }
        }
    }

    /**
     * A FragmentActivity gets a fragment-based message with no icon. Other contexts get an
     * AlertDialog with the info icon and an Accept button that does nothing more.
     */
    public static void showInfo(Context context, String title, String message)
    {
        if (context instanceof FragmentActivity) {
            MessageDialogs.show((FragmentActivity)context, null, title, message);
        } else {
            showMessageDialog(context, title, message, R.attr.mdIcActionInfo, null);
        }
    }

    /**
     * A non-warning confirmation with default Yes/No labels. A null title becomes the localized
     * "information".
     */
    public static void showConfirm(Context context, String message, String title, Callable<Integer> onConfirm, Callable<Integer> onCancel)
    {
        showConfirmWithFlag(context, message, title, false, onConfirm, onCancel);
    }

    /**
     * isWarning picks both the icon and, for a null title, the default title. Null button texts
     * become Yes and No. Both buttons are always added, even when their callback is null.
     */
    public static void showConfirmFull(final Context context, String message, String title, boolean isWarning, String positiveButtonText, String negativeButtonText, final Callable<Integer> onConfirm, final Callable<Integer> onCancel)
    {
        int resId;
        if (isWarning) {
            resId = R.attr.mdIcActionWarning;
        } else {
            resId = R.attr.mdIcActionQuestion;
        }
        if (title == null) {
            if (isWarning) {
                title = context.getString(R.string.warning);
            } else {
                title = context.getString(R.string.information);
            }
        }
        AlertDialog.Builder builder = createDialogBuilder(context, title, message, resId);
        builder.setPositiveButton(positiveButtonText == null ? context.getString(R.string.yes) : positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (onConfirm != null) {
                    try {
                        onConfirm.call();
                    } catch (Exception e) {
                        // A failure in the confirm action goes through handleError, so the user
                        // sees it. A failure in the cancel action is only logged.
                        handleError(context, e);
                    }
                }
            }
        });
        builder.setNegativeButton(negativeButtonText == null ? context.getString(R.string.no) : negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (onCancel != null) {
                    try {
                        onCancel.call();
                    } catch (Exception e) {
                        Logger.error("am0", e);
                    }
                }
            }
        });
        // Unlike several helpers here, show is not wrapped in a try, so a context that cannot show
        // a window throws to the caller.
        builder.create().show();
    }

    /**
     * Passes null button texts, so showConfirmFull uses the default Yes and No labels.
     */
    public static void showConfirmWithFlag(Context context, String message, String title, boolean isWarning, Callable<Integer> onConfirm, Callable<Integer> onCancel)
    {
        showConfirmFull(context, message, title, isWarning, null, null, onConfirm, onCancel);
    }

    /**
     * A question dialog with the default "information" title.
     */
    public static void showQuestion(Context context, String message, Callable<Integer> onConfirm, Callable<Integer> onCancel)
    {
        showConfirmWithFlag(context, message, null, false, onConfirm, onCancel);
    }

    /**
     * Asks whether to install an update, but only if the auto-updater has an install intent and
     * installPromptState allows a prompt. On Yes the intent is fetched again, because it may have
     * changed or gone away while the dialog was open.
     */
    public static void promptInstallNewApp(final Context context, InstallPromptState installPromptState)
    {
        if (AppContext.autoUpdater.getInstallIntent() != null && installPromptState.shouldPrompt()) {
            try {
                showQuestion(context, context.getString(R.string.install_new_app_question), new Callable<Integer>() {
                    @Override
                    public Integer call()
                            throws Exception
                    {
                        Intent installIntent = AppContext.autoUpdater.getInstallIntent();
                        if (installIntent != null) {
                            context.startActivity(installIntent);
                        }
                        return null;
                    }
                }, null);
                // Checked again before recording, so the prompt time and count update only while
                // prompting is still allowed. These fields are what shouldPrompt reads on later
                // calls.
                if (installPromptState.shouldPrompt()) {
                    installPromptState.lastPromptTime = TrustedTime.now();
                    installPromptState.promptCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Warning-type alert with a single Accept button. The button appears only if accept is
     * non-null.
     */
    public static void showAcceptMessage(Context context, String message, Callable<Integer> accept)
    {
        showAlert(context, null, message, 2, context.getString(R.string.accept), accept, null, null);
    }

    /**
     * ORs the bit into the current paint flags, so flags already set on the text view are kept.
     */
    public static void strikeThrough(TextView textView)
    {
        textView.setPaintFlags(textView.getPaintFlags() | 16);
    }

    /**
     * Applies applyTo with a fresh DrawableReleaser to the given view.
     */
    public static void applyDefaultStyle(View view)
    {
        applyTo(view, new DrawableReleaser());
    }

    /**
     * Targets the activity's content view (android.R.id.content), so only the layout the activity
     * set is styled, not the window decor around it.
     */
    public static void applyDefaultStyleToActivity(AppCompatActivity activity)
    {
        applyTo(activity.getWindow().getDecorView().findViewById(android.R.id.content), new DrawableReleaser());
    }

    /**
     * Leaves a hidden or missing action bar alone. Otherwise it fills the bar with the
     * mdColorTheme100 color of the given theme, after ColorUtils.withAlpha changes that color's
     * alpha. The color is resolved through a ContextThemeWrapper, so the theme does not have to be
     * the activity's own.
     */
    public static void styleActionBar(AppCompatActivity activity, int themeResId)
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            int accentColor = DrawableUtils.getThemeColor(new ContextThemeWrapper(activity, themeResId), R.attr.mdColorTheme100);
            GradientDrawable actionBarDrawable = new GradientDrawable();
            actionBarDrawable.setColor(ColorUtils.withAlpha(accentColor, 75.0F));
            actionBar.setBackgroundDrawable(actionBarDrawable);
        }
    }

    public static void setEnabledRecursive(View view, EnableState enableState)
    {
        // Depth-first: the parent is set before its children, and every descendant gets the same
        // enabled value.
        view.setEnabled(((EnableStateImpl)enableState).enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setEnabledRecursive(viewGroup.getChildAt(i), enableState);
            }
        }
    }

    /**
     * Only acts for the guest role. If the guest-ordering feature is licensed, any earlier
     * notification 21 is cleared and a new one appears when 10 or fewer days are left. If it is
     * unlicensed, a "no license" notice is posted under the same id 21.
     */
    public static void showGuestOrderWarning()
    {
        ErrorNotifier.NotificationType notificationType = ErrorNotifier.NotificationType.SIMPLE_DIALOG_MESSAGE;
        if (PermissionsState.hasRole(UserRoles.Role.GUEST)) {
            if (LicenseManager.isFeatureLicensed(53)) {
                // Clearing first means that a licensed guest with more than 10 days left ends up
                // with no notice, even if one was posted before.
                ErrorNotifier.cancelNotification(21);
                // Whole days by integer division of the millisecond gap, truncated toward zero.
                // Example: 10 days and 23 hours left gives 10, which triggers the notice. 11 days
                // gives 11, which does not. A past expiration gives zero or less, which also
                // triggers it.
                long daysLeft = (LicenseManager.getLicense(53).getExpiration().getMillis() - TrustedTime.now().getMillis()) / 1000L / 60L / 60L / 24L;
                if (daysLeft <= 10L) {
                    String feature = StringUtils.newBuilder("\"")
                            .append(AppContext.context.getString(R.string.taking_orders_by_guests))
                            .append("\"")
                            .toString();
                    String title = AppContext.context.getString(R.string.warning);
                    String message = String.format(AppContext.context.getString(R.string.license_will_expire), feature, String.valueOf(daysLeft));
                    ErrorNotifier.showNotification(notificationType, 21, title, message, null);
                }
            } else {
                String title = AppContext.context.getString(R.string.warning);
                String message = AppContext.context.getString(R.string.no_license_to_allow_taking_orders_by_guests);
                ErrorNotifier.showNotification(notificationType, 21, title, message, null);
            }
        }
    }

    /**
     * Fills root's list layout with one row per modifier, with a separator line between rows. Only
     * RESTO_MENU and ECAT_MANAGER builds show this section; others hide root. An empty or null
     * list shows the empty text and also hides root when hideWhenEmpty is set.
     */
    public static void bindModifierList(View root, List<Modifier> modifiers, String subtitle, boolean hideWhenEmpty)
    {
        Device.AppVersionTypeEnum versionType = AppConfig.appVersionType;
        boolean showModifiers = versionType == Device.AppVersionTypeEnum.RESTO_MENU || versionType == Device.AppVersionTypeEnum.ECAT_MANAGER;
        if (showModifiers) {
            root.setVisibility(View.VISIBLE);
            Context context = root.getContext();
            TextView tvSubtitle = (TextView)root.findViewById(R.id.subtitle);
            ViewGroup listLayout = (ViewGroup)root.findViewById(R.id.list_layout);
            TextView tvEmptyList = (TextView)root.findViewById(R.id.empty_text_view);
            tvSubtitle.setText(subtitle);
            // Old rows are cleared on every call, so binding again replaces the list instead of
            // appending to it.
            listLayout.removeAllViews();
            if (modifiers != null && modifiers.size() != 0) {
                tvEmptyList.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int i = 0; i < modifiers.size(); i++) {
                    Modifier modifier = modifiers.get(i);
                    View row = null;
                    try {
                        row = inflater.inflate(R.layout.modifier_row_small, null);
                    } catch (Exception ex) {
                        Logger.error("am0", ex);
                    }
                    TextView txtName = (TextView)row.findViewById(R.id.txt_name);
                    TextView txtTaxIncluded = (TextView)row.findViewById(R.id.txt_tax_included);
                    ImageView btnVisibleForGuestRole = (ImageView)row.findViewById(R.id.btn_visible_for_guest_role);
                    TextView txtAmount = (TextView)row.findViewById(R.id.txt_value);
                    txtName.setText(modifier.getName());
                    if (modifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE)) {
                        txtTaxIncluded.setVisibility(View.GONE);
                        // Percentage modifiers store a fraction. For example, 0.15 is shown as "15
                        // %" through the locale number format, with no tax line.
                        float percentage = modifier.getAmount() * 100.0F;
                        txtAmount.setText(DefaultDateFormat.getNumberFormat().format(Float.valueOf(percentage)) + " %");
                    } else {
                        float amount;
                        // For fixed amounts, the business SHOW_TAX parameter decides whether the
                        // amount is shown with the enabled tax applied, plus a "tax included"
                        // label. For example, a tax value of 0.25 is labelled "25.0%".
                        if (BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX)) {
                            Tax tax = BusinessUtils.getEnabledTax();
                            txtTaxIncluded.setVisibility(View.VISIBLE);
                            txtTaxIncluded.setText(String.format(context.getString(R.string.tax_included), tax.getName(),
                                    String.valueOf(tax.getValue() * 100.0F) + "%"));
                            amount = PriceResolver.resolveWithTax(modifier.getAmount(), tax);
                        } else {
                            txtTaxIncluded.setVisibility(View.GONE);
                            amount = PriceResolver.resolveAmount(modifier.getAmount());
                        }
                        AmountFormatter.setAmount(amount, txtAmount);
                    }
                    // The visibility icon uses one of two tinted versions of the same drawable.
                    // Which one depends on whether the modifier is visible to the guest role.
                    btnVisibleForGuestRole.setImageDrawable(modifier.getBoolean(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE)
                            ? ColorUtils.getTintedDrawable(context, R.drawable.ic_action_view_type_black, false)
                            : ColorUtils.getTintedDrawable(context, R.drawable.ic_action_view_type_black, Integer.valueOf(100)));
                    listLayout.addView(row);
                    // A separator is added after every row except the last. inflate with a parent
                    // attaches the line to listLayout directly.
                    if (i < modifiers.size() - 1) {
                        inflater.inflate(R.layout.line, listLayout);
                    }
                }
            } else {
                if (hideWhenEmpty) {
                    root.setVisibility(View.GONE);
                }
                tvEmptyList.setVisibility(View.VISIBLE);
            }
        } else {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * Same row-and-separator binding as bindModifierList, but there is no version-type gate. root
     * is made visible first and hidden again only when the list is empty and hideWhenEmpty is set.
     */
    public static void bindPriceList(View root, List<Price> prices, String subtitle, boolean hideWhenEmpty)
    {
        Context context = root.getContext();
        root.setVisibility(View.VISIBLE);
        TextView tvSubtitle = (TextView)root.findViewById(R.id.subtitle);
        ViewGroup listLayout = (ViewGroup)root.findViewById(R.id.list_layout);
        TextView tvEmptyList = (TextView)root.findViewById(R.id.empty_text_view);
        tvSubtitle.setText(subtitle);
        listLayout.removeAllViews();
        if (prices == null || prices.size() == 0) {
            if (hideWhenEmpty) {
            	root.setVisibility(View.GONE);
			}
            tvEmptyList.setVisibility(View.VISIBLE);
		} else {
            tvEmptyList.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < prices.size(); i ++) {
                Price price = prices.get(i);
                View row = null;
                try {
                    row = inflater.inflate(R.layout.price_row_small, null);
                } catch (Exception e) {
                    Logger.error("am0", e);
                }
                PriceViews.PriceViewHolder priceView = new PriceViews.PriceViewHolder();
                TextView txtName = (TextView)row.findViewById(R.id.txt_name);
                TextView txtTaxIncluded = (TextView)row.findViewById(R.id.txt_tax_included);
                ImageView btnVisibleForGuestRole = (ImageView)row.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);
                priceView.priceLayout = row.findViewById(R.id.lyt_price);
                priceView.priceWithoutDiscountText = (TextView)row.findViewById(R.id.txt_price_without_discount);
                priceView.priceText = (TextView)row.findViewById(R.id.txt_price);
                txtName.setText(price.getName());
                Tax enabledTax;
                // The enabled tax is looked up only when SHOW_TAX is on. It becomes null
                // otherwise, and that null tells bindPrice to show prices without tax.
                if (BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX)) {
                    enabledTax = BusinessUtils.getEnabledTax();
                    txtTaxIncluded.setVisibility(View.VISIBLE);
                    txtTaxIncluded.setText(String.format(context.getString(R.string.tax_included), enabledTax.getName(),
                            String.valueOf(enabledTax.getValue() * 100.0F) + "%"));
                } else {
                    txtTaxIncluded.setVisibility(View.GONE);
                    enabledTax = null;
                }
                // The tax value is passed boxed, so null can mean "no tax shown" and stay distinct
                // from a zero rate.
                PriceViews.bindPrice(priceView, enabledTax == null ? null : Float.valueOf(enabledTax.getValue()), price);
                btnVisibleForGuestRole.setImageDrawable(price.getBoolean(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES)
                        ? ColorUtils.getTintedDrawable(context, R.drawable.ic_action_view_type_black, false)
                        : ColorUtils.getTintedDrawable(context, R.drawable.ic_action_view_type_black, Integer.valueOf(100)));
                listLayout.addView(row);
                if (i < prices.size() - 1) {
                    inflater.inflate(R.layout.line, listLayout);
                }
            }
        }
    }

    /**
     * The prompt string is the title Android shows for the spinner's dialog-mode picker.
     */
    public static void setSpinnerItems(Spinner spinner, int spinnerPromptStringID, Object[] items)
    {
        spinner.setAdapter(new ItemSpinnerAdapter(spinner.getContext(), items));
        spinner.setPrompt(spinner.getContext().getString(spinnerPromptStringID));
    }

    /**
     * Fills the spinner with entities of entityClass that match filter, preceded by a "not
     * assigned" placeholder.
     */
    public static <T extends BaseEntity & IEntityWithName> void setEntitySpinner(Spinner spinner, Class<T> entityClass, int spinnerPromptStringID, ColumnCondition filter)
    {
        Context context = spinner.getContext();
        // The result is later cast to ArrayList so the placeholder can be inserted, so this call
        // must return an ArrayList.
        List entities = EntityRepository.queryWithFilter(entityClass, filter);
        BaseEntity baseEntity = BusinessSerializer.createEntity(entityClass);
        // The placeholder gets id -1 and sits at index 0. selectSpinnerItem skips its search for
        // -1, and a fallback position of 0 lands on this placeholder.
        baseEntity.setId(-1);
        ((IEntityWithName)baseEntity).setName(context.getString(R.string.not_assigned));
        ((ArrayList)entities).add(0, baseEntity);
        spinner.setAdapter(new ItemSpinnerAdapter(context, entities));
        spinner.setPrompt(spinner.getContext().getString(spinnerPromptStringID));
    }

    /**
     * Shows the "unavailable" label only for a Table whose status is UNAVAILABLE. Every other
     * entity, including null, hides the text view.
     */
    public static void showUnavailableStatus(TextView textView, BaseEntity entity)
    {
        boolean isAvaliable = true;
        if (entity instanceof Table && ((Table)entity).getStatus() == Table.OrderLocationStatus.UNAVAILABLE) {
            isAvaliable = false;
        }
        if (isAvaliable) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.unavailable);
        }
    }

    /**
     * Uses the application-wide context, so it works without an activity. Any earlier clipboard
     * content is replaced by a plain-text clip labelled "Copied Text".
     */
    public static void copyToClipboard(String textToCopy)
    {
        ClipboardManager clipboard = (ClipboardManager)AppContext.context.getSystemService("clipboard");
        ClipData clip = ClipData.newPlainText("Copied Text", textToCopy);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Checks the license, then collects deletable items while refusing default or current catalogs
     * and businesses. It then checks delete privileges per entity kind and asks for confirmation.
     * The callback receives the collected list only on Yes.
     */
    public static void confirmDeleteEntities(Context context, List<? extends BaseEntity> selected, boolean isSelectionMode, final CatalogBrowserFragmentActivity.EntityListCallback onConfirmDelete)
    {
        // selected must be non-empty. The class of its first element alone decides which feature
        // license is checked, even when the list holds mixed types.
        Class entityClass = selected.get(0).getClass();
        final boolean allow;
        if (entityClass.isAssignableFrom(Menu.class) && !LicenseManager.isFeatureLicensed(8)) {
            allow = false;
        } else if (entityClass.isAssignableFrom(Business.class) && !LicenseManager.isFeatureLicensed(14)) {
            allow = false;
        } else if (entityClass.isAssignableFrom(Product.class) && !LicenseManager.isFeatureLicensed(8)) {
            allow = false;
        } else if (entityClass.isAssignableFrom(Folder.class) && !LicenseManager.isFeatureLicensed(8)) {
            allow = false;
        } else if (entityClass.isAssignableFrom(Table.class) && !LicenseManager.isFeatureLicensed(14)) {
            allow = false;
        } else {
            allow = true;
        }
        if (allow) {
            final List selectedEntitiesList = new ArrayList();
            boolean hasProducts = false;
            boolean hasFolders = false;
            boolean hasTables = false;
            boolean hasMenus = false;
            boolean hasBusinesses = false;
            // Only Product, Folder, Table, Menu and Business items are collected. Items of any
            // other type are silently left out of the list given to the callback.
            for (BaseEntity item : selected) {
                // In selection mode, only items flagged as selected count. Outside selection mode,
                // every item in the list is taken.
                if (!item.isSelected() && isSelectionMode) {
                    continue;
                }
                if (item instanceof Product) {
                    selectedEntitiesList.add(item);
                    hasProducts = true;
                } else if (item instanceof Folder) {
                    selectedEntitiesList.add(item);
                    hasFolders = true;
                } else if (item instanceof Table) {
                    selectedEntitiesList.add(item);
                    hasTables = true;
                } else if (item instanceof Menu) {
                    selectedEntitiesList.add(item);
                    // A catalog whose GUID equals the fixed constant or the user's own GUID is
                    // refused. A single such item aborts the whole deletion before any dialog
                    // appears.
                    if (item.getGuid().equals("00000000-0000-0000-0000-000000000000")
                            || item.getGuid().equals(SessionManager.getInstance().getUserGuid())) {
                        handleError(context, new Throwable(context.getString(R.string.default_catalog_cannot_be_deleted)));
                        return;
                    }
                    // The catalog currently loaded cannot be deleted either.
                    if (MenuItemListHelper.loadCurrentMenu() != null && MenuItemListHelper.loadCurrentMenu().getGuid().equals(item.getGuid())) {
                        handleError(context, new Throwable(context.getString(R.string.current_catalog_cannot_be_deleted)));
                        return;
                    }
                    hasMenus = true;
                } else if (item instanceof Business) {
                    selectedEntitiesList.add(item);
                    if (item.getGuid().equals("00000000-0000-0000-0000-000000000000")
                            || item.getGuid().equals(SessionManager.getInstance().getUserGuid())) {
                        handleError(context, new Throwable(context.getString(R.string.default_business_cannot_be_deleted)));
                        return;
                    }
                    if (BusinessUtils.getCurrentBusiness() != null && BusinessUtils.getCurrentBusiness().getGuid().equals(item.getGuid())) {
                        handleError(context, new Throwable(context.getString(R.string.current_business_cannot_be_deleted)));
                        return;
                    }
                    hasBusinesses = true;
                }
            }
            // Each entity kind present needs its own privilege. Catalogs and businesses both
            // require EDIT_ADVANCED_CONFIG, and one missing privilege cancels the whole batch.
            if (hasProducts && !PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ITEM)
                    || hasFolders && !PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_CATEGORY)
                    || hasTables && !PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ORDER_LOCATION)
                    || hasMenus && !PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG)
                    || hasBusinesses && !PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_ADVANCED_CONFIG)) {
                handleError(context, new Throwable(context.getString(R.string.error_current_user_role_without_enough_privileges)));
                return;
            }
            String message;
            // Message priority: folders, then catalogs, then businesses, then a single named item,
            // then the generic text. The single-item case uses the size of the input list, not of
            // the collected one.
            if (hasFolders) {
                message = context.getString(R.string.delete_selected_including_folders_message);
            } else if (hasMenus) {
                message = context.getString(R.string.delete_selected_including_menus_message);
            } else if (hasBusinesses) {
                message = context.getString(R.string.delete_selected_including_business_message);
            } else if (selected.size() == 1) {
                String itemName = StringUtils.newBuilder("'").append(((IEntityWithName)selected.get(0)).getName()).append("'").toString();
                message = String.format(context.getString(R.string.delete_item_message), itemName);
            } else {
                message = context.getString(R.string.delete_selected_message);
            }
            AlertDialog.Builder builder = createDialogBuilder(context, context.getString(R.string.delete_selected_title), message, R.attr.mdIcActionWarning);
            // The callback gets selectedEntitiesList, which is the filtered list and not the
            // original selection.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onConfirmDelete != null) {
                        onConfirmDelete.onEntitiesLoaded(selectedEntitiesList);
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            try {
                builder.create().show();
            } catch (Exception e) {
                Logger.warn("am0", e);
            }
        } else {
            // Reached when the first element's type lacks its feature license. In RESTO_MENU and
            // ECAT_MANAGER builds the user is offered a new license.
            showLicenseDialog(context, context.getString(R.string.no_license_to_realize_this_action),
                    context.getString(R.string.warning), null);
        }
    }

    /**
     * Overrides the platform fade-in duration with 500 ms.
     */
    public static void fadeIn(View v)
    {
        Animation a = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        a.setDuration(500L);
        v.startAnimation(a);
    }

    /**
     * Returns an unshown builder themed through createDialogContext. A null title or icon is left
     * unset. The message goes into a custom layout instead of setMessage, so its look follows that
     * layout.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, String title, String message, Integer titleIcon)
    {
        Context dialogContext = createDialogContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        if (title != null) {
            builder.setTitle(title);
        }
        if (titleIcon != null) {
            // titleIcon is a theme attribute, not a drawable id. It is resolved against the dialog
            // context, so the icon follows the light or dark dialog theme.
            builder.setIcon(DrawableUtils.getThemeDrawable(dialogContext, titleIcon.intValue()));
        }
        View messageView = LayoutInflater.from(dialogContext).inflate(R.layout.content_dialog_legacy, null);
        ((TextView)messageView.findViewById(R.id.message)).setText(message);
        builder.setView(messageView);
        return builder;
    }

    /**
     * Chooses the dialog theme from the passed context's own theme. createDialogContext first
     * applies the app theme instead.
     */
    public static Context wrapWithDialogTheme(Context context)
    {
        return new ContextThemeWrapper(context, getDialogThemeResource(context));
    }

    /**
     * Two wrapping steps. The app theme from getAppTheme is applied first, so mdIsLight then
     * reflects the user's light or dark mode. The matching dialog theme is layered on top.
     */
    public static Context createDialogContext(Context context)
    {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, getAppTheme());
        int dialogTheme = getDialogThemeResource(themeContext);
        return new ContextThemeWrapper(themeContext, dialogTheme);
    }

    /**
     * Reads the boolean mdIsLight attribute of the context's theme to pick the light or dark
     * dialog style.
     */
    public static int getDialogThemeResource(Context context)
    {
        return DrawableUtils.getThemeBoolean(context, R.attr.mdIsLight) ? R.style.Theme_MenuDroid_Light_Dialog
                : R.style.Theme_MenuDroid_Dialog;
    }

    /**
     * Builds a driving-directions intent for the coordinates, limited to the maps app package. For
     * example, 40.5 and -3.7 give "google.navigation:q=40.5,-3.7&mode=d".
     */
    public static Intent createNavigationIntent(Context context, double latitude, double longitude)
    {
        Uri googleMapIntentUri = Uri.parse("google.navigation:q=" + StringUtils.concat(String.valueOf(latitude), ",", String.valueOf(longitude)) + "&mode=d");
        Intent mapIntent = new Intent("android.intent.action.VIEW", googleMapIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // Returns null when no installed activity can handle the intent, so callers must check the
        // result before starting it.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            return mapIntent;
        }
        return null;
    }

    /**
     * DialogTask with spacing between synchronized calls. If syncEntity is null or reports itself
     * synchronized, the action runs under EntitySynchronizer.syncLock, at least 200 ms after the
     * last recorded request. Unsynchronized entities run at once without the lock.
     */
    public static class SyncTask
            extends DialogTask
    {
        /**
         * The entity whose isSynchronized flag picks the locked and throttled path. Null is
         * treated like a synchronized entity.
         */
        public ISynchronizable syncEntity;

        public SyncTask(Context context, Integer waitingTextResId, Integer postActionToastResId, ISynchronizable syncEntity, Callable<Integer> action, Callable<Integer> onSyncOK)
        {
            super(context, waitingTextResId, postActionToastResId, action, onSyncOK);
            this.syncEntity = syncEntity;
        }

        /**
         * Runs on the background thread. Any exception from the wait or the action is returned,
         * not thrown, so onPostExecute can pass it to handleError.
         */
        @Override
        public Exception doInBackground(Object... args)
        {
            if (this.action != null) {
                try {
                    ISynchronizable entity = this.syncEntity;
                    if (entity != null) {
                        if (entity.isSynchronized()) {
                            synchronized (EntitySynchronizer.syncLock) {
                                // keep at least 200 ms between consecutive requests
                                long timeElapsed = TrustedTime.now().getMillis() - AppState.getInstance().getSyncState().getLastRequestTime();
                                // Example: the last request was 50 ms ago, so the thread sleeps
                                // 150 ms. The sleep happens while holding the lock, which makes
                                // other synced tasks wait behind it.
                                long syncStartInterval = 200;
                                if (timeElapsed < syncStartInterval) {
                                    Thread.sleep(syncStartInterval - timeElapsed);
                                }
                                this.action.call();
                            }
                        } else {
                            // No lock and no delay on this path, so unsynchronized entities can
                            // run alongside locked tasks.
                            this.action.call();
                        }
                    } else {
                        // Same throttle as above, applied when there is no entity at all.
                        synchronized (EntitySynchronizer.syncLock) {
                            long timeElapsed = TrustedTime.now().getMillis() - AppState.getInstance().getSyncState().getLastRequestTime();
                            long syncStartInterval = 200;
                            if (timeElapsed < syncStartInterval) {
                                Thread.sleep(syncStartInterval - timeElapsed);
                            }
                            this.action.call();
                        }
                    }
                } catch (Exception e) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * AsyncTask that runs action off the UI thread. A progress message appears only if the task is
     * still running 500 ms after start. Afterwards the task dismisses the message and reports any
     * error through handleError, or runs onSuccess and shows an optional toast.
     */
    public static class DialogTask
            extends AsyncTask
    {
        /**
         * Set by the delayed runnable only when the message is actually shown, so it stays null
         * for tasks that finish within 500 ms.
         */
        public Dialog progressDialog;
        /**
         * Despite its name, this is set on both cancellation and normal completion. The delayed
         * runnable reads it to avoid showing a message for a task that has already ended.
         */
        public Boolean cancelled = Boolean.FALSE;
        public Context context;
        public Integer messageResId;
        public Integer toastResId;
        public Callable<Integer> action;
        public Callable<Integer> onSuccess;

        /**
         * Both resource ids may be null. A null waiting text means no progress message, and a null
         * toast text means no toast after success.
         */
        public DialogTask(Context context, Integer waitingTextResId, Integer postActionToastResId, Callable<Integer> action, Callable<Integer> onSuccess)
        {
            this.context = context;
            this.messageResId = waitingTextResId;
            this.toastResId = postActionToastResId;
            this.action = action;
            this.onSuccess = onSuccess;
        }

        /**
         * Runs on the background thread. A thrown exception becomes the result, and a null result
         * means success.
         */
        @Override
        public Exception doInBackground(Object... args)
        {
            Callable<Integer> action = this.action;
            if (action != null) {
                try {
                    action.call();
                } catch (Exception e) {
                    return e;
                }
            }
            return null;
        }

        @Override
        public void onCancelled()
        {
            // Set before dismissing, so a pending delayed runnable sees it and never creates a
            // dialog.
            this.cancelled = Boolean.TRUE;
            try {
                Dialog d = this.progressDialog;
                if (d != null) {
                    d.dismiss();
                }
            } catch (Exception e) {
            }
            super.onCancelled();
        }

        /**
         * Runs on the UI thread, in a fixed order: mark the task done, dismiss the message, then
         * report either the error or the success. onSuccess runs before the toast, and errors from
         * it are only logged.
         */
        @Override
        public void onPostExecute(Object result)
        {
            Exception exceptionCatched = (Exception)result;
            // Marks the task done first. If the 500 ms message has not appeared yet, it never
            // will.
            this.cancelled = Boolean.TRUE;
            try {
                Dialog dialog = this.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
            }
            if (exceptionCatched != null) {
                AppDialogs.handleError(this.context, exceptionCatched);
            } else {
                Callable<Integer> onSuccess = this.onSuccess;
                if (onSuccess != null) {
                    try {
                        onSuccess.call();
                    } catch (Exception ex) {
                        Logger.error("am0", ex);
                    }
                }
                // The toast is shown only after a successful run with a non-null context.
                if (this.context != null) {
                    Integer toastResId = this.toastResId;
                    if (toastResId != null) {
                        Toast.makeText(this.context, toastResId.intValue(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            super.onPostExecute(exceptionCatched);
        }

        @Override
        public void onPreExecute()
        {
            // A Handler created here binds to the calling thread's looper, which for
            // AsyncTask.execute is the UI thread. The delayed runnable therefore runs on the same
            // thread as onPostExecute and onCancelled.
            Handler syncHandler = new Handler();
            if (this.context != null && this.messageResId != null) {
                // The 500 ms delay keeps short tasks from flashing a dialog. Without messageResId
                // or context, no message is scheduled.
                syncHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the delay ends, because the task may have finished
                                // or been cancelled during those 500 ms.
                                if (!DialogTask.this.cancelled) {
                                    // Crea el diálogo de mensaje cuando el sistema queda libre.

                                    // En caso de una excepción inesperada al mostrar el diálogo de mensaje,
                                    // muestra un toast de mensaje
                                    try {
                                        DialogTask.this.progressDialog = AppDialogs.createMessageDialog(DialogTask.this.context, DialogTask.this.messageResId);
                                        DialogTask.this.progressDialog.show();
                                    } catch (Exception ex) {
                                        Toast.makeText(DialogTask.this.context, DialogTask.this.messageResId.intValue(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        },
                        500L);
            }
            super.onPreExecute();
        }
    }

    /**
     * Spinner-friendly item whose text shows a date pattern next to a sample of it.
     */
    public static class DateLabel {
        public String label;

        public DateLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // The sample date is always January 31 at midnight of the current year, so each
            // pattern field can render a sample value.
            AbstractDateTime dateTime = new DateTime(TrustedTime.now().getYear(), 1, 31, 0, 0);
            // label serves both as the upper-cased display text and as the Joda format pattern.
            // For example, "dd" renders as "DD (31)".
            return this.label.toUpperCase() + " (" + dateTime.toString(this.label) + ")";
        }
    }
}
