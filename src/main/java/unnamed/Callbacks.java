package unnamed;

/** Callback interfaces shared by pickers and dialogs. */
public final class Callbacks {

    private Callbacks() {
    }

    /** Receives what the user picked. */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
