package unnamed;

/**
 * Enabled state handed to AppDialogs.setEnabledRecursive.
 */
public class EnableStateImpl implements AppDialogs.EnableState {
    public final boolean enabled;

    public EnableStateImpl(boolean enabled) {
        this.enabled = enabled;
    }
}
