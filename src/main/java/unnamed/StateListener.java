/*
 * Callback pair, told when a state of type S is entered and when it is exited.
 */
package unnamed;

public interface StateListener<S> {
    void onStateEntered(S s);
    void onStateExited(S s);
}
