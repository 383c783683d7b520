package unnamed;

import java.util.concurrent.Callable;

public class EnableTask implements Callable {
    public final DeleteActionHandler holder;

    public EnableTask(final DeleteActionHandler deleteActionHandler) {
        holder = deleteActionHandler;
    }

    /**
     * Re-enables the handler's controller. The result is always null.
     */
    @Override
    public Object call() throws Exception {
        holder.outer.controller.setEnabled(true);
        return null;
    }
}
