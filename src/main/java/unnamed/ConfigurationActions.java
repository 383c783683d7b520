package unnamed;

/**
 * The actions of the configuration group of ActionListActivity, as codes numbered from 1 (see
 * AmountFormatter.toIndex): user profile, business profile, catalog, settings, slide player,
 * database export.
 */
public final class ConfigurationActions {

    private static final int[] ACTIONS = {1, 2, 3, 4, 5, 6};

    private ConfigurationActions() {
    }

    public static int[] getActions() {
        return ACTIONS.clone();
    }
}
