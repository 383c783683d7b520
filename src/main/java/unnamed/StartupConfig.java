/*
 * Loading the class sets DEFAULT_MODE to 0 and calls ensureInitialized on Initializers.current.
 */
package unnamed;

public class StartupConfig
{
    public static final int DEFAULT_MODE;
    
    static {
        DEFAULT_MODE = 0;
        ((DefaultInitializer) Initializers.current).ensureInitialized();
    }
}
