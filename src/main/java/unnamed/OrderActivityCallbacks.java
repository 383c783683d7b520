package unnamed;

/**
 * A screen showing orders or order items that can be told to show them again, for example after
 * a dialog changed or saved an order.
 */
public interface OrderActivityCallbacks {
    /** reload true re-reads (or re-filters) the data; false only redraws what is shown. */
    void refresh(boolean reload);
}
