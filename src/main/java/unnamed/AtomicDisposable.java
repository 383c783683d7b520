package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * a() passes this holder itself to lg.b, not the ig it holds.
 */
public final class AtomicDisposable extends AtomicReference<ig>
        implements ig {

    
    private static final long serialVersionUID = -754898800686245608L;

    public AtomicDisposable() {
        super();
    }
    
    public AtomicDisposable(ig initialValue) {
        lazySet(initialValue);
    }

    @Override
    public void a() {
        lg.b(this);
    }

}
