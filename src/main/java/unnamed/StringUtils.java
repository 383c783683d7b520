package unnamed;

/**
 * String building helpers. newBuilder starts a StringBuilder for further appends; concat joins
 * parts into a String.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** A builder that starts with first ("null" for null, like StringBuilder.append). */
    public static StringBuilder newBuilder(String first) {
        return new StringBuilder().append(first);
    }

    /** A builder that starts with first followed by second. */
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /** The parts joined in order, with nothing between them; a null part appears as "null". */
    public static String concat(CharSequence... parts) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
