package unnamed;

import com.ixlara.ecat.core.data.domainentities.EditableEntity;

/**
 * Holds the listener that EntityRepository notifies after saving an entity, so that the change
 * can be pushed to the server.
 */
public final class SyncService {

    private SyncService() {
    }

    /**
     * Set as EntityRepository's listener. Each call runs on its own thread while holding
     * EntitySynchronizer.syncLock.
     */
    public interface EntityChangeListener extends EntityRepository.EntityListener {

        /** A new entity (no local row before) was saved. */
        void onEntityCreated(EditableEntity entity);

        /** An entity that already had a local row was saved. */
        void onEntityUpdated(EditableEntity entity);
    }
}
