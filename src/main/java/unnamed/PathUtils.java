package unnamed;

/**
 * Builds URL paths piece by piece.
 */
public class PathUtils {

    /**
     * Appends each non-null part in order, e.g. ("ab", "/", "cd", ".") appends "ab/cd.".
     */
    public static StringBuilder appendPath(StringBuilder sb, String... parts) {
        for (String part : parts) {
            if (part != null)
                sb.append(part);
        }
        return sb;
    }
}
