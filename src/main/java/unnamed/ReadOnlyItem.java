package unnamed;

/**
 * A Selectable that is never dismissable. toString keeps Object's identity format.
 */
public final class ReadOnlyItem implements Selectable {
    public final ReturnsSelf item;

    public ReadOnlyItem(ReturnsSelf item) {
        this.item = item;
    }

    @Override // unnamed.Selectable
    public ReturnsSelf getItem() {
        return this.item;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override // unnamed.Selectable
    public boolean isDismissable() {
        return false;
    }
}
