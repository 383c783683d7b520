package unnamed;

/**
 * Defaults used when a business gives no value.
 */
public class AppDefaults {
    /** Same colour as the COLOR_THEME default (0) of BusinessParamsDTO. */
    public static final BusinessUtils.ThemeColor defaultTheme = BusinessUtils.ThemeColor.BRICK;
}
