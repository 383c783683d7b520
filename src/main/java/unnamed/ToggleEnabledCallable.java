package unnamed;

import java.util.concurrent.Callable;

public class ToggleEnabledCallable implements Callable<Object> {
    public final EditActionHandler handler;

    public ToggleEnabledCallable(EditActionHandler h){
        handler = h;
    }

    /**
     * Re-enables the catalog list of the handler's screen and always returns null.
     */
    @Override
    public Object call() throws Exception {
        handler.adapter.activity.currentView.setEnabled(true);
        return null;
    }
}
