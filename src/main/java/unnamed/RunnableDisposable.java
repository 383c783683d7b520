package unnamed;

/**
 * A Disposable holding a Runnable; it counts as disposed once the reference is cleared.
 */
public final class RunnableDisposable extends DisposableRunnable<Runnable> {

    private static final long serialVersionUID = -8219729196779211169L;

    public RunnableDisposable(Runnable run) {
        super(run);
    }

    @Override
    public String toString() {
        // Disposed is reported when get() returns null, so the printed reference is then null too.
        return "RunnableDisposable(disposed=" + (get() == null) + ", " + get() + ")";
    }
}
