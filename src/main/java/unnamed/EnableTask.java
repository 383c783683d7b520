package unnamed;

import java.util.concurrent.Callable;

public class EnableTask implements Callable {
    public final DeleteActionHandler holder;

    public EnableTask(final DeleteActionHandler deleteActionHandler) {
        holder = deleteActionHandler;
    }

    /**
     * Re-enables the catalog list of the handler's screen. The result is always null.
     */
    @Override
    public Object call() throws Exception {
        holder.adapter.activity.currentView.setEnabled(true);
        return null;
    }
}
