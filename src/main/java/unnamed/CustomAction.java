package unnamed;

public class CustomAction extends ColorBlender {
    /**
     * This is computed once at class load, so AppContext.packageName must be set before this class
     * is first used.
     */
    public static final String  customActionName = IntentActions.getActionPrefix( AppContext.packageName) +"CUSTOM_ACTION";

}
