package com.ixlara.ecat.commonui.fragment;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageFragment;

/**
 * Pager adapter with one fragment page per catalog entity. It remembers the page fragments that
 * are currently instantiated, so hosts can rebind or release them.
 *
 * @param <E> the entity type of the pages
 * @param <F> the fragment type of the pages
 */
public abstract class ItemPagerAdapterBase<E extends BaseEntity, F extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * How an item page shows its entity: the detail page or the full-screen image.
     */
    public enum DisplayMode {
        ITEM_DETAILS,
        ITEM_IMAGE
    }

    public final List<E> entities;
    public final SparseArray<F> registeredFragments = new SparseArray<F>();

    public ItemPagerAdapterBase(final FragmentManager fm, final List<E> entities) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.entities = entities == null ? new ArrayList<E>() : entities;
    }

    /**
     * Creates the page fragment of one entity.
     */
    public abstract F createPage(E entity, int position);

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        return createPage(entities.get(position), position);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final Object fragment = super.instantiateItem(container, position);
        registeredFragments.put(position, (F) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public E getEntity(final int position) {
        return position >= 0 && position < entities.size() ? entities.get(position) : null;
    }

    /**
     * The fragment instantiated for a position, or null when that page is not alive.
     */
    public F getFragment(final int position) {
        return registeredFragments.get(position);
    }

    /**
     * The position of the entity with the same id, or -1.
     */
    public int indexOf(final BaseEntity entity) {
        if (entity == null) {
            return -1;
        }
        for (int i = 0; i < entities.size(); i++) {
            final E e = entities.get(i);
            if (e != null && (e == entity || e.getId() == entity.getId() && e.getClass() == entity.getClass())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebinds every live page, after the host's display mode changed.
     */
    public void notifyDisplayModeChanged() {
        for (int i = 0; i < registeredFragments.size(); i++) {
            final F fragment = registeredFragments.valueAt(i);
            if (fragment instanceof ImageFragment && fragment.getView() != null) {
                ((ImageFragment) fragment).bindView();
            }
        }
    }

    /**
     * Releases the images of the live pages and forgets them.
     */
    public void releaseFragments() {
        for (int i = 0; i < registeredFragments.size(); i++) {
            final F fragment = registeredFragments.valueAt(i);
            if (fragment instanceof ImageFragment) {
                ((ImageFragment) fragment).loadImage();
            }
        }
        registeredFragments.clear();
    }
}
