package unnamed;

import java.util.concurrent.Future;

/**
 * Adds nothing to Future; results are read and cancelled through Future's own methods.
 */
public interface PendingResult<V> extends Future<V> {
}
