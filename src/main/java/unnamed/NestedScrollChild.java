package unnamed;

/**
 * Minimal contract for a view taking part in nested scrolling: it can report whether that is
 * enabled and end the current nested scroll.
 */
public interface NestedScrollChild {
    boolean isNestedScrollingEnabled();

    void stopNestedScroll();
}
