/*
 * Wraps an IBinder so that two wrappers are equal, and hash alike, exactly when their binders are
 * equal, which lets binders serve as keys in hash-based collections.
 */
package unnamed;

import android.os.IBinder;

public class BinderWrapper implements BinderIdentity {
    public final IBinder binder;

    public BinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    public boolean equals(Object o) {
        if (o instanceof BinderWrapper) {
            return ((BinderWrapper) o).binder.equals(this.binder);
        }
        return false;
    }

    public int hashCode() {
        return this.binder.hashCode();
    }
}
