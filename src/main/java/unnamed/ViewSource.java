/*
 * Subclasses supply the view for a given int and report whether they are ready.
 */
package unnamed;

import android.view.View;

public abstract class ViewSource {
    public abstract View findViewAt(int i);

    public abstract boolean isReady();
}
