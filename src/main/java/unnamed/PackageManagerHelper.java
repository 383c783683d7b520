/*
 * Enables or disables one of this app's own components at runtime through PackageManager, leaving
 * the app process running (DONT_KILL_APP). The component is named by its class within the given
 * context's package. Success is logged at verbose level. Any exception, such as one for a
 * component the system cannot find, is logged as an error instead of reaching the caller.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerHelper {
    
    public static final String TAG = Logger2.createTag("PackageManagerHelper");
    
    public static void setComponentEnabled(Context context, Class<?> componentClass,
            boolean componentEnabled) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, componentClass.getName());
            packageManager.setComponentEnabledSetting(componentName,
                    componentEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Logger2.getInstance().verbose(TAG, String.format("%s %s", componentClass.getName(),
                    componentEnabled ? "enabled" : "disabled"));        
        }
        catch (Exception e) {
            Logger2.getInstance().error(TAG,
                    String.format("%s could not be %s", componentClass.getName(), componentEnabled
                                    ? "enabled" : "disabled"), e);
        }
    }
    
}
