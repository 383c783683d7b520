package unnamed;

/**
 * A screen whose action bar (title, subtitle, menu) can be brought up to date.
 */
public interface ActionBarRefreshable {

    /** Updates the action bar; first is true for the first refresh after the screen was created. */
    void refreshActionBar(boolean first);
}
