/*
 * Contract for a Job that can report the CancellationException describing its cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellationSource extends Job {
    CancellationException getCancellation();
}
