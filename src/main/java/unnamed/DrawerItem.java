package unnamed;

/**
 * A row of a list with several row kinds: its view type and the layout that the adapter inflates
 * for it.
 */
public class DrawerItem {

    public final int viewType;
    public final Integer layoutRes;

    public DrawerItem(int viewType, Integer layoutRes) {
        this.viewType = viewType;
        this.layoutRes = layoutRes;
    }
}
