package unnamed;

public final class CheckedItemList extends BaseAdapter2<Profile> {

    public CheckedItemList() {

        super(false);
    }
}
