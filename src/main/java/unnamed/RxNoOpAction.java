package unnamed;

/**
 * A callback that ignores its value, e.g. the Disposable handed over when a subscription starts.
 */
public final class RxNoOpAction implements ThrowingConsumer<Object> {
    public static final RxNoOpAction INSTANCE = new RxNoOpAction();

    @Override
    public void accept(Object value) {
    }
}
