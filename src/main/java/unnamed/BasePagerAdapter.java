/*
 * Base class for adapters that supply page objects to a container. Subclasses must override
 * instantiateItem and destroyItem, because the defaults throw, and must implement isViewFromObject
 * and getCount. The update, state and title hooks default to doing nothing or returning null.
 */
package unnamed;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter {
    /**
     * Holds the data-set observers for this adapter. Each instance gets its own in the
     * constructor.
     */
    public final DataSetObservable observable;

    public BasePagerAdapter() {
        observable = new DataSetObservable();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void startUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract int getCount();

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
