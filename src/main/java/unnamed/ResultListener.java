package unnamed;

/**
 * Callbacks of a load: cleared, loaded with its result, or failed.
 */
public interface ResultListener<T> {
    void onCleared();
    void onLoaded(T result);
    void onFailed(Error errorCode);
}
