package unnamed;

import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance per stored entity, by class and id, so that EntityRepository hands out the
 * same object for the same row.
 */
public class EntityCache {

    private static EntityCache instance;

    private final Map<Class<?>, Map<Integer, EditableEntity>> caches = new ConcurrentHashMap<>();

    public static synchronized EntityCache getInstance() {
        if (instance == null) {
            instance = new EntityCache();
        }
        return instance;
    }

    /**
     * Returns the id-to-entity map of the class, creating it when missing.
     */
    public Map<Integer, EditableEntity> getCacheForClass(Class<?> clazz) {
        Map<Integer, EditableEntity> cache = caches.get(clazz);
        if (cache == null) {
            synchronized (caches) {
                cache = caches.get(clazz);
                if (cache == null) {
                    cache = new ConcurrentHashMap<>();
                    caches.put(clazz, cache);
                }
            }
        }
        return cache;
    }

    /**
     * Caches a stored entity under its class and id. Null entities and entities without a
     * positive id are ignored.
     */
    public void put(EditableEntity entity) {
        if (entity == null) {
            return;
        }
        int id = ((IEntityWithKey) entity).getId();
        if (id > 0) {
            getCacheForClass(entity.getClass()).put(id, entity);
        }
    }

    /**
     * Returns the cached entity of the class with the id, or null.
     */
    public EditableEntity getCached(Class<?> clazz, int id) {
        return getCacheForClass(clazz).get(id);
    }
}
