package unnamed;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Amount display, code-to-index conversion, action code lists, notification channel ids and the
 * in-app purchase SKU lookup.
 *
 * <p>Several app settings and action lists are stored as codes numbered from 1. toIndex turns such
 * a code into its 0-based position; for example query operators 1 eq, 2 ge, 3 gt, 4 le, 5 lt,
 * 6 ne, 7 like, 8 isNull, 9 isNotNull become 0 to 8.
 */
public final class AmountFormatter {

    /** Channel ids by channel code 1 to 6; the channels are created in NotificationChannels. */
    private static final String[] CHANNEL_IDS = {"SYNC", "CATALOG", "ORDER", "APP_UPDATES", "OTHER", "LICENCES"};

    /** SKU codes, each one a licence term; see AppLicensesWalletActivity for the months. */
    private static final int[] SKU_CODES = {1, 2, 3, 4, 5, 6, 7, 9};

    private AmountFormatter() {
    }

    /** Shows amount in textView, formatted with the business's currency and separators. */
    public static void setAmount(double amount, TextView textView) {
        textView.setText(DefaultDateFormat.formatAmount((float) amount));
    }

    /** The 0-based position of a code numbered from 1, such as 1 for 0. */
    public static int toIndex(int code) {
        return code - 1;
    }

    /**
     * True when menu actions that are not allowed are hidden instead of shown disabled: on large
     * screens (smallest width of 600dp or more).
     */
    public static boolean hidesUnavailableActions() {
        Context context = AppContext.context;
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Notification channel id for a channel code from 1 to 6; other codes get "OTHER". */
    public static String channelId(int code) {
        return code >= 1 && code <= CHANNEL_IDS.length ? CHANNEL_IDS[code - 1] : "OTHER";
    }

    /** Codes of the business profile actions (7), in display order. */
    public static int[] getBusinessProfileActions() {
        return codes(7);
    }

    /** Codes of the advanced actions (7), in display order. */
    public static int[] getAdvancedActions() {
        return codes(7);
    }

    /** Codes of the order actions (7), in display order. */
    public static int[] getOrderActions() {
        return codes(7);
    }

    /** Codes of the catalog management actions (3), in display order. */
    public static int[] getCatalogActions() {
        return codes(3);
    }

    /**
     * The Play Store product id of a SKU code, or null when none is configured. The product ids are
     * read from string resources named "purchase_sku_CODE" (for example purchase_sku_1).
     */
    public static String getSku(int code) {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        int resId = context.getResources().getIdentifier("purchase_sku_" + code, "string", context.getPackageName());
        return resId == 0 ? null : context.getString(resId);
    }

    /** The SKU codes that have a configured product id (see getSku). */
    public static int[] getSkuIds() {
        List<Integer> configured = new ArrayList<>();
        for (int code : SKU_CODES) {
            if (getSku(code) != null) {
                configured.add(code);
            }
        }
        int[] result = new int[configured.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = configured.get(i);
        }
        return result;
    }

    private static int[] codes(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
