package unnamed;

/**
 * Configuration read when the error reporting is set up (ResourceUtils.init).
 */
public interface ConfigSource {
    /** True in a debuggable build; crash reports are then left to the system log. */
    boolean isDebug();
}
