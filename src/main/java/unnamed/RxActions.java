package unnamed;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Default callbacks for a subscription that only handles values.
 */
public final class RxActions {
    /** Passes an error nobody handles to RxJava's global error handler, as RxJava does. */
    public static final ThrowingConsumer<Throwable> ERROR_CONSUMER = new ThrowingConsumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            RxJavaPlugins.onError(new OnErrorNotImplementedException(error));
        }
    };

    /** Does nothing on completion. */
    public static final Action EMPTY_ACTION = Functions.EMPTY_ACTION;

    private RxActions() {
    }
}
