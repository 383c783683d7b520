/*
 * Wraps a TimeSourceManager so its hasSelectedSource() result can be fetched through a Callable,
 * returned as an Object.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class OwnerCallable implements Callable {
    public final TimeSourceManager owner;

    @Override
    public final Object call() {
        TimeSourceManager owner = this.owner;
        return owner.hasSelectedSource();
    }

    public OwnerCallable(TimeSourceManager owner) {
        this.owner = owner;
    }
}
