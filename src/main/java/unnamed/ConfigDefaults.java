package unnamed;

/**
 * The app information of this app with its default configuration. It becomes AppContext.appInfo
 * in EntitySyncer.initialize.
 */
public class ConfigDefaults extends AppContextImpl {
    public static ConfigDefaults instance;

    public ConfigDefaults() {
        super(AppContext.context);
    }

    /** Needs AppContext.context, which ApplicationSetup.install sets. */
    public static synchronized ConfigDefaults getInstance() {
        if (instance == null) {
            instance = new ConfigDefaults();
        }
        return instance;
    }
}
