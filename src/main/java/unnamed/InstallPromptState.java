package unnamed;

import org.joda.time.DateTime;

/**
 * How often the user was asked to install a downloaded app update (AppDialogs.promptInstallNewApp):
 * at most MAX_PROMPTS times, and not again within MIN_INTERVAL_MILLIS of the last time.
 */
public class InstallPromptState {

    public static final int MAX_PROMPTS = 3;

    public static final long MIN_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    /** When the user was last asked; null when never. */
    public DateTime lastPromptTime;

    public int promptCount;

    /** Whether the user may be asked now. */
    public boolean shouldPrompt() {
        if (promptCount >= MAX_PROMPTS) {
            return false;
        }
        return lastPromptTime == null
                || TrustedTime.now().getMillis() - lastPromptTime.getMillis() >= MIN_INTERVAL_MILLIS;
    }
}
