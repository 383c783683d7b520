/*
 * Looks up the app's package name, version name and version code through PackageManager once and
 * keeps each in a static field, so later calls return the stored value. getVersionCode and
 * getVersionName query PackageManager with getPackageName(context), so the package name is
 * resolved and cached first. The three lookups are synchronized on the class, and their nested
 * call into getPackageName re-enters the same lock. The remaining methods build an enum name with
 * an optional numeric suffix, an intent action prefix, and a Bundle from an Intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlara.md.core.data.domainentities.Device;

public class AppInfo2 {
    public static String cachedPackageName;
    public static String cachedVersionName;
    public static String cachedVersionNameText;
    /**
     * -1 means not loaded yet. A failed lookup leaves it at -1, which is then returned, and the
     * next call tries again.
     */
    public static int cachedVersionCode = -1;

    public static String appVersionTypeName(final Device.AppVersionTypeEnum appVersionTypeEnum, final Integer num) {
        // A null num adds nothing, so the result is just the constant's name. Otherwise text built
        // from "_" and the number is appended.
        return appVersionTypeEnum.name() + (num == null ? "" : StringUtils.newBuilder("_")
                .append(Integer.toString(num)).toString());
    }

    public static synchronized int getVersionCode(final Context context) {
        if (AppInfo2.cachedVersionCode == -1) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        getPackageName(context), 0);
                AppInfo2.cachedVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.info("uy", String.format("No VERSION CODE for %s!", context.getPackageName()), e);
            }
        }
        return AppInfo2.cachedVersionCode;
    }

    public static synchronized String getVersionName(final Context context) {
        String string;
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty version name is
        // fetched again on every call.
        if (!TextUtils.isEmpty(AppInfo2.cachedVersionNameText)) {
            string = AppInfo2.cachedVersionNameText;
        } else {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        getPackageName(context), 0);
                AppInfo2.cachedVersionNameText = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.info("uy", String.format("No VERSION NAME for %s!", context.getPackageName()), e);
            }
            string = AppInfo2.cachedVersionNameText;
        }
        return string;
    }

    public static String getActionPrefix(final Context context) {
        // If the package name lookup failed, string concatenation gives "null.intent.action.".
        return getPackageName(context) + ".intent.action.";
    }

    public static synchronized String getPackageName(final Context context) {
        String string;
        if (!TextUtils.isEmpty(AppInfo2.cachedPackageName)) {
            string = AppInfo2.cachedPackageName;
        } else {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                AppInfo2.cachedPackageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.info("uy", String.format("No PACKAGE NAME for %s!", context.getPackageName()), e);
            }
            string = AppInfo2.cachedPackageName;
        }
        return string;
    }

    public static Bundle bundleFromIntent(final Intent intent) {
        final Bundle bundle = new Bundle();
        // A null intent yields an empty Bundle rather than null.
        if (intent == null) {
            return bundle;
        }
        final Uri data = intent.getData();
        if (data != null) {
            // The Uri goes in before the extras, so an extra also keyed "_uri" replaces it through
            // putAll.
            bundle.putParcelable("_uri", data);
        }
        if (intent.getExtras() != null) {
            bundle.putAll(intent.getExtras());
        }
        return bundle;
    }
}
