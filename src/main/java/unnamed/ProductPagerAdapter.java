package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;

import java.util.List;

/**
 * Pager of product pages drawn with a given theme. Page fragments get the product under
 * {@code Product.class.getName()} and the theme under "THEME".
 */
public abstract class ProductPagerAdapter extends ItemPagerAdapterBase<BaseEntity, Fragment> {

    public final int theme;

    public ProductPagerAdapter(final FragmentManager fm, final List<BaseEntity> entities, final int theme) {
        super(fm, entities);
        this.theme = theme;
    }

    /**
     * The product of a page, or null when the page's entity is not a product.
     */
    public Product getProduct(final int position) {
        final BaseEntity entity = getEntity(position);
        return entity instanceof Product ? (Product) entity : null;
    }

    /**
     * The arguments every product page reads.
     */
    public Bundle createArguments(final BaseEntity entity) {
        final Bundle arguments = new Bundle();
        arguments.putInt("THEME", theme);
        if (entity instanceof Product) {
            arguments.putParcelable(Product.class.getName(), (Product) entity);
        }
        return arguments;
    }
}
