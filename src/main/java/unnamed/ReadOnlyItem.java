package unnamed;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

/**
 * An Incomplete that is never active. toString keeps Object's identity format.
 */
public final class ReadOnlyItem implements Incomplete {
    public final NodeList item;

    public ReadOnlyItem(NodeList item) {
        this.item = item;
    }

    @Override // kotlinx.coroutines.Incomplete
    public NodeList getList() {
        return this.item;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override // kotlinx.coroutines.Incomplete
    public boolean isActive() {
        return false;
    }
}
