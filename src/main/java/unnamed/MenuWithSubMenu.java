/*
 * Menu builder whose addSubMenu adds the item through addInternal and creates an ItemSubMenu for
 * it. It stores the sub-menu in the item's o field and passes the item's e field to setHeaderTitle
 * before returning it.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

public class MenuWithSubMenu extends androidx.appcompat.view.menu.MenuBuilder
{
    public MenuWithSubMenu(final Context context) {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(final int group, final int id, final int order, final CharSequence title) {
        // The cast requires addInternal to return a MenuItemImpl.
        final androidx.appcompat.view.menu.MenuItemImpl item = (androidx.appcompat.view.menu.MenuItemImpl) addInternal(group, id, order, title);
        final androidx.appcompat.view.menu.SubMenuBuilder subMenu = new ItemSubMenu(this.a, this, item);
        item.o = subMenu;
        subMenu.setHeaderTitle(item.e);
        return subMenu;
    }
}
