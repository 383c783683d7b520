/*
 * Overrides addSuppressed with an empty body, so suppressed throwables are discarded.
 */
package unnamed;

public class ThrowableSuppressor extends SuppressHelper {

    @Override
    public void addSuppressed(Throwable thrown, Throwable suppressed) {
    }
}
