package unnamed;

/**
 * Router with an app-specific switch; FlagChecker is the app's subclass.
 */
public abstract class ActivityRouter extends BaseActivityRouter {
    /** True when the optional feature that the app checks is available. */
    public abstract boolean isEnabled();
}
