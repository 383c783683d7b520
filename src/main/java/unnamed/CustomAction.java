package unnamed;

public class CustomAction extends ColorBlender {
    /**
     * This is computed once at class load, so AppContext.context must be set before this class
     * is first used.
     */
    public static final String  customActionName = AppInfo2.getActionPrefix(AppContext.context) +"CUSTOM_ACTION";

}
