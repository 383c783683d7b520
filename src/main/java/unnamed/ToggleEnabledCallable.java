package unnamed;

import java.util.concurrent.Callable;

public class ToggleEnabledCallable implements Callable<Object> {
    public final EditActionController.EditActionHandler handler;

    public ToggleEnabledCallable(EditActionController.EditActionHandler h){
        handler = h;
    }

    /**
     * Re-enables the handler's outer target and always returns null.
     */
    @Override
    public Object call() throws Exception {
        handler.outer.target.setEnabled(true);
        return null;
    }
}
