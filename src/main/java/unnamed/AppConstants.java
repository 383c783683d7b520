package unnamed;

public class AppConstants extends CustomAction {

    public static final Integer DEFAULT_LIMIT = 76;
    public static final int TIMEOUT_MS;
    public static final int RETRY_DELAY;

    static {
        ((AppInfo) ErrorReporter.reporter).refresh();
        TIMEOUT_MS = 180;
        ((AppInfo) ErrorReporter.reporter).refresh();
        RETRY_DELAY = 60;
    }
}
