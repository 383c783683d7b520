package unnamed;

import android.view.View;

/**
 * Listener for View lifecycle events.
 */
public interface ViewLifecycleListener {

    /**
     * Both callbacks receive the view whose attach or detach is being reported.
     */
    void onAttached(View obj);

    void onDetached(View obj);
}
