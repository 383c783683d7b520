package unnamed;

import java.util.concurrent.Callable;

public class ForceRefreshCallable implements Callable {

    public final RefreshController.RefreshTask owner;


    public ForceRefreshCallable(RefreshController.RefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        // Always asks for a forced refresh, and the result is always null.
        owner.outer.refresh(true);
        return null;
    }
}
