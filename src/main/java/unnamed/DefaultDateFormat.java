package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Number, amount and default date formats. Amounts follow the current business's parameters
 * (decimal digits, decimal and thousands separators, currency symbol).
 */
public final class DefaultDateFormat {

    private DefaultDateFormat() {
    }

    /**
     * The device's short date order as one of the patterns the app offers: "dd/MM/yyyy",
     * "MM/dd/yyyy" or "yyyy/MM/dd".
     */
    public static String get() {
        String pattern = "dd/MM/yyyy";
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();
        }
        int d = pattern.indexOf('d');
        int m = pattern.indexOf('M');
        int y = pattern.indexOf('y');
        if (y >= 0 && (d < 0 || y < d) && (m < 0 || y < m)) {
            return "yyyy/MM/dd";
        }
        if (m >= 0 && d >= 0 && m < d) {
            return "MM/dd/yyyy";
        }
        return "dd/MM/yyyy";
    }

    /** The currency symbol of the device's locale, or "$" when the locale has no currency. */
    public static String getCurrencySymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            return "$";
        }
    }

    /**
     * A format with exactly digits decimals and the given separators, grouping by thousands; for
     * example (2, ".", ",") formats 1234.5 as "1,234.50".
     */
    public static DecimalFormat getDecimalFormat(int digits, String decimalSeparator, String thousandsSeparator) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        if (!TextUtils.isEmpty(decimalSeparator)) {
            symbols.setDecimalSeparator(decimalSeparator.charAt(0));
            symbols.setMonetaryDecimalSeparator(decimalSeparator.charAt(0));
        }
        boolean grouping = !TextUtils.isEmpty(thousandsSeparator);
        if (grouping) {
            symbols.setGroupingSeparator(thousandsSeparator.charAt(0));
        }
        DecimalFormat format = new DecimalFormat("0", symbols);
        format.setGroupingUsed(grouping);
        format.setGroupingSize(3);
        format.setMinimumFractionDigits(Math.max(0, digits));
        format.setMaximumFractionDigits(Math.max(0, digits));
        return format;
    }

    /** The current business's number format (its decimal digits and separators). */
    public static DecimalFormat getNumberFormat() {
        return getDecimalFormat(getDecimalDigits(), getDecimalSeparator(), getThousandsSeparator());
    }

    /** value with digits decimals and the current business's separators. */
    public static String formatNumber(float value, int digits) {
        return getDecimalFormat(digits, getDecimalSeparator(), getThousandsSeparator()).format(value);
    }

    /** The amount with the current business's currency symbol in front, such as "$ 1,234.50". */
    public static String formatAmount(float amount) {
        return BusinessUtils.getCurrencySymbol(BusinessUtils.getCurrentBusiness()) + getNumberFormat().format(amount);
    }

    /**
     * Reads a number typed with the current business's separators (or with "." as decimal
     * separator), with or without the currency symbol that formatAmount puts in front. Empty text
     * gives 0.
     *
     * @throws NumberFormatException when the text is not a number
     */
    public static float parseAmount(String text) {
        if (text == null) {
            return 0f;
        }
        String symbol = BusinessUtils.getCurrencySymbol(BusinessUtils.getCurrentBusiness()).trim();
        String s = (symbol.isEmpty() ? text : text.replace(symbol, "")).trim();
        if (s.isEmpty()) {
            return 0f;
        }
        String thousands = getThousandsSeparator();
        String decimal = getDecimalSeparator();
        if (!TextUtils.isEmpty(thousands) && !thousands.equals(decimal)) {
            s = s.replace(thousands, "");
        }
        if (!TextUtils.isEmpty(decimal) && !".".equals(decimal)) {
            s = s.replace(decimal, ".");
        }
        return Float.parseFloat(s.replace(" ", ""));
    }

    private static int getDecimalDigits() {
        return (int) BusinessUtils.getParams().getLong(BusinessParamsDTO.ParamType.DECIMAL_DIGITS);
    }

    private static String getDecimalSeparator() {
        String s = BusinessUtils.getParams().getString(BusinessParamsDTO.ParamType.DECIMAL_SEPARATOR);
        return TextUtils.isEmpty(s) ? "." : s;
    }

    private static String getThousandsSeparator() {
        return BusinessUtils.getParams().getString(BusinessParamsDTO.ParamType.THOUSANDS_SEPARATOR);
    }
}
