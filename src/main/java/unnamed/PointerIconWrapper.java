/*
 * Holds a pointer icon in an Object field; getSystemIcon fetches the system icon only on API 24
 * (N) or later and otherwise wraps null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;

public final class PointerIconWrapper {
    public Object icon;

    public PointerIconWrapper(Object icon) {
        this.icon = icon;
    }

    public static PointerIconWrapper getSystemIcon(Context context, int pointerType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PointerIconWrapper(PointerIcon.getSystemIcon(context, pointerType));
        }
        return new PointerIconWrapper(null);
    }
}
