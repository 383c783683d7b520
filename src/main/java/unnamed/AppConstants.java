/*
 * Fixed limit and timing values; the static initializer refreshes the shared app info before
 * assigning each timing value.
 */
package unnamed;

public class AppConstants extends CustomAction {

    public static final Integer DEFAULT_LIMIT = 76;
    public static final int TIMEOUT_MS;
    public static final int RETRY_DELAY;

    static {
        ((AppInfo) AppContext.appInfo).refresh();
        TIMEOUT_MS = 180;
        ((AppInfo) AppContext.appInfo).refresh();
        RETRY_DELAY = 60;
    }
}
