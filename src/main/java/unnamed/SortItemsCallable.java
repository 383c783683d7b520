package unnamed;

import com.ixlara.ecat.commonui.activity.SortItemsFromCategoryActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Saves the order shown in the sort adapter as each entity's custom ordering.
 */
public class SortItemsCallable implements Callable<Object> {
    /**
     * The reference to the activity.
     */
    public final SortItemsFromCategoryActivity activity;

    /**
     * Creates the callable.
     *
     * @param activity Reference to the SortItemsFromCategoryActivity
     */
    public SortItemsCallable(SortItemsFromCategoryActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Object call() throws Exception {
        // Stores the adapter's current order as the custom ordering of each entity
        synchronized (EntitySynchronizer.syncLock) {
            // The snapshot and every save happen inside one hold of the sync lock.
            EntityAdapter adapter = this.activity.adapter;
            // Items are copied out first, so the loop does not read the adapter while saving.
            ArrayList<BaseEntity> entities = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                entities.add((BaseEntity) adapter.getItem(i));
            }
            Iterator<BaseEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                BaseEntity entity = iterator.next();
                try {
                    entity.beginEdit();
                    // Only Folder and Product get a new position. Other entities are still saved
                    // unchanged.
                    if (entity instanceof Folder) {
                        ((Folder) entity).setCustomOrdering(position);
                    } else if (entity instanceof Product) {
                        ((Product) entity).setCustomOrdering(position);
                    }
                    EntitySaver.save(entity);
                    entity.commitEdit();
                } catch (Exception e) {
                    // On failure the edit is rolled back and the item skipped. position still
                    // advances, so positions match adapter indices.
                    entity.cancelEdit();
                }
                position++;
            }
        }

        // No result: the work is done entirely through the saves.
        return null;
    }
}
