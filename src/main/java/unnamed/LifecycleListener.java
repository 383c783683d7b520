/*
 * Declares callbacks for start, pause, resume, stop, completion and failure, each given an hx
 * owner.
 */
package unnamed;

public interface LifecycleListener extends gx {
    void onCompleted(hx owner);

    void onFailed(hx owner);

    void onPaused(hx owner);

    void onResumed(hx owner);

    void onStarted(hx owner);

    void onStopped(hx owner);
}
