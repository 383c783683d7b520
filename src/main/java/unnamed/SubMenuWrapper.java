/*
 * Exposes a SubMenuDelegate as an Android SubMenu. Each header and icon setter forwards to the
 * delegate and returns this wrapper rather than anything from the delegate, so chained calls keep
 * going through the wrapper. getItem passes the delegate's item through the inherited wrapItem.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuWrapper extends MenuWrapper implements SubMenu {
    public final SubMenuDelegate delegate;

    public SubMenuWrapper(Context context, SubMenuDelegate subMenuDelegate) {
        super(context, subMenuDelegate);
        // The delegate is also handed to MenuWrapper; this typed field gives access to the submenu
        // calls such as clearHeader.
        this.delegate = subMenuDelegate;
    }

    @Override // android.view.SubMenu
    public void clearHeader() {
        this.delegate.clearHeader();
    }

    @Override // android.view.SubMenu
    public MenuItem getItem() {
        return wrapItem(this.delegate.getItem());
    }

    @Override // android.view.SubMenu
    public SubMenu setHeaderIcon(int i) {
        // The int overloads pass resource ids through unchanged; the Drawable and CharSequence
        // overloads below do the same for direct values.
        this.delegate.setHeaderIcon(i);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setHeaderTitle(int i) {
        this.delegate.setHeaderTitle(i);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setHeaderView(View view) {
        this.delegate.setHeaderView(view);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setIcon(int i) {
        this.delegate.setIcon(i);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setHeaderIcon(Drawable drawable) {
        this.delegate.setHeaderIcon(drawable);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setHeaderTitle(CharSequence charSequence) {
        this.delegate.setHeaderTitle(charSequence);
        return this;
    }

    @Override // android.view.SubMenu
    public SubMenu setIcon(Drawable drawable) {
        this.delegate.setIcon(drawable);
        return this;
    }
}
