/*
 * Adapts a list of BaseEntity to pager pages: the base class keeps the list and calls createPage
 * to build the fragment for each position.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import com.ixlara.ecat.commonui.fragment.ItemDetailFragment;
import com.ixlara.ecat.commonui.fragment.ItemPagerAdapterBase;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;

import java.util.List;

/**
 * Pages of the item dialog and item slider: one {@link ItemDetailFragment} per product.
 */
public class ItemPagerAdapter extends ItemPagerAdapterBase<BaseEntity, ItemDetailFragment> {

    public ItemPagerAdapter(final FragmentManager fm, final List<BaseEntity> entities) {
        super(fm, entities);
    }

    @Override
    public ItemDetailFragment createPage(final BaseEntity entity, final int position) {
        // An entity that is not a Product is passed on as null instead of being cast, so a mixed
        // entity list never throws ClassCastException here.
        return ItemDetailFragment.newInstance(entity instanceof Product ? (Product) entity : null);
    }
}
