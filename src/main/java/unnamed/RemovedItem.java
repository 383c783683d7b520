package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Wrapper marking {@link #item} as removed.
 */
public final class RemovedItem {

    /** The removed item. */
    public final LockFreeLinkedListNode item;

    /**
     * Constructs the wrapper with the removed item.
     * @param item the removed item
     */
    public RemovedItem(LockFreeLinkedListNode item) {
        this.item = item;
    }

    @Override
    public String toString() {
        // Example: an item printing as "a" gives "Removed[a]".
        StringBuilder b = StringUtils.newBuilder("Removed[");
        b.append(item);
        b.append(']');
        return b.toString();
    }
}
