package unnamed;

/**
 * Key holder for the app's local event broadcasts: every broadcast sent with
 * {@link LicenseAction#ACTION} carries its Integer event code as a Serializable extra keyed by
 * {@code LicenseEvent.class.getName()} (e.g. 15/17 sync progress and errors, 23 licences changed,
 * 25 signed in, 26-28 upload status, 32-37 order changes, 38 date picked).
 */
public final class LicenseEvent {

    private LicenseEvent() {
    }
}
