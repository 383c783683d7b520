package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Small helpers used by the app code: Base64 decoding, qualified SQL column names and screen
 * metrics.
 */
public class ColumnNames {

    /** Base64 flags for the 22-character ids of deep links: URL-safe, no padding. */
    public static final int DECODER = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /** Decodes standard Base64 text; "" gives an empty array. */
    public static byte[] decode(String text) throws DecodeException {
        byte[] bytes = text.getBytes();
        return decode(bytes, 0, bytes.length, Base64.DEFAULT);
    }

    /** Decodes len bytes of Base64 from offset with the given android.util.Base64 flags. */
    public static byte[] decode(byte[] input, int offset, int len, int flags) throws DecodeException {
        try {
            return Base64.decode(input, offset, len, flags);
        } catch (IllegalArgumentException e) {
            throw new DecodeException("Bad Base64 input", e);
        }
    }

    /** A quoted, table-qualified column for raw SQL, e.g. ("order", "note") gives `order`.`note`. */
    public static String column(String table, String column) {
        return "`" + table + "`.`" + column + "`";
    }

    /** Width of the display in pixels. */
    public static float screenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** Height of the display in pixels. */
    public static float screenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** Converts density-independent pixels to pixels. */
    public static float toPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    /** Throws IllegalArgumentException with the message when the text is null or empty. */
    public static String checkNotEmpty(String text, String message) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
