package unnamed;

/**
 * Gives the app-wide settings object.
 */
public interface SettingsProvider {
    AppSettings getSettings();
}
