package unnamed;

/**
 * Feature checks that depend on the app version type.
 */
public interface AppVersionPolicy {
    boolean isFinderOrCustom();

    boolean isRestoMenuOrManager();

    boolean isManagerOrRestoMenu();

    /** True when the app shows businesses through their public profile (customer apps). */
    boolean isPublicProfile();
}
