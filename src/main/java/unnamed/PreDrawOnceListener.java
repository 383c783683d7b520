/*
 * Runs an action one time, just before the view's next draw, and then removes itself. observe
 * registers it for pre-draw and attach-state events. onPreDraw unregisters before running the
 * action, so the action cannot run twice. A detach before the next draw also unregisters, and the
 * action then never runs.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawOnceListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public ViewTreeObserver observer;
    public final Runnable action;

    public PreDrawOnceListener(View view, Runnable action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    public static PreDrawOnceListener observe(View view, Runnable action) {
        if (view == null) throw new NullPointerException("view == null");

        PreDrawOnceListener preDrawOnce = new PreDrawOnceListener(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(preDrawOnce);
        view.addOnAttachStateChangeListener(preDrawOnce);
        return preDrawOnce;
    }

    public void unregister() {
        // A ViewTreeObserver stops being alive when the view is attached to a window and its
        // observer merges into the window's observer. In that case the listener is removed from
        // the view's current observer.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        unregister();
        action.run();
        // Returning true lets the pending frame draw.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Keeps the observer of the new attachment, so unregister removes the listener from a live
        // observer.
        observer = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        unregister();
    }
}
