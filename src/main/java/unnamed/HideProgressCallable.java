/*
 * Wraps an optional follow-up callable: it first hides the order activity's progress indicator and
 * then runs the wrapped callable.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

public class HideProgressCallable implements Callable {
    public final OrderActivity activity;
    public final Callable callable;

    public HideProgressCallable(OrderActivity activity, Callable callable) {
        this.activity = activity;
        this.callable = callable;
    }

    @Override
    public Object call() throws Exception {
        activity.hideProgress();
        // A null callable only hides the progress.
        if (callable != null) {
            callable.call();
        }
        // The wrapped callable's result is discarded; this always returns null.
        return null;
    }
}
