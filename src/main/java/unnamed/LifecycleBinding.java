/*
 * Lifecycle observer that adds a callback to a registry's list on one event derived from a stored
 * state and takes it out on the paired event. On ON_DESTROY it removes the callback through the
 * registry's removeCallback.
 */
package unnamed;

public final class LifecycleBinding implements androidx.lifecycle.d {
    public final CallbackRegistry dispatcher;
    public final androidx.lifecycle.c.c_2 event;
    public final Callback callback;

    public LifecycleBinding(CallbackRegistry callbackRegistry, androidx.lifecycle.c.c_2 event, Callback callback) {
        this.dispatcher = callbackRegistry;
        this.event = event;
        this.callback = callback;
    }

    @Override // androidx.lifecycle.d
    public final void b(LifecycleOwner lifecycleOwner, androidx.lifecycle.c.b lifecycleEvent) {
        CallbackRegistry dispatcher = this.dispatcher;
        androidx.lifecycle.c.c_2 activeEventBoundary = event;
        Callback callback = this.callback;

        // Each add or remove of the list in this method is followed by invalidateCallback.run().
        if (lifecycleEvent == androidx.lifecycle.c.b.d(activeEventBoundary)) {
            dispatcher.callbacks.add(callback);
            dispatcher.invalidateCallback.run();
        } else {
            // ON_DESTROY is tested before the a(...) event, so it goes through removeCallback and
            // returns without running invalidateCallback here.
            if (lifecycleEvent == androidx.lifecycle.c.b.ON_DESTROY) {
                dispatcher.removeCallback(callback);
                return;
            }
            if (lifecycleEvent == androidx.lifecycle.c.b.a(activeEventBoundary)) {
                dispatcher.callbacks.remove(callback);
                dispatcher.invalidateCallback.run();
            }
        }
    }
}
