/*
 * Lifecycle states of a unit of work; only SUCCEEDED, FAILED and CANCELLED count as finished, and
 * BLOCKED does not.
 */
package unnamed;

public enum WorkState {

    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    BLOCKED,
    CANCELLED;

    public boolean isFinished() {
        return (this == SUCCEEDED || this == FAILED || this == CANCELLED);
    }
}
