/*
 * Static data access for ORMLite-backed entities, with an entity cache in front of the database.
 * Queries select only the id column and then resolve each id through getByIdRefresh, so callers
 * receive the cached instance of each row. Saves assign guids and time stamps, create or update
 * the row, reload and cache it, and may notify the singleton's listener on a background thread
 * under the sync lock. Deletes either flag the entity and save it, or remove its row. Database
 * errors are logged and reported instead of thrown, so callers see 0, null or an empty list.
 */
package unnamed;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithTimeStamp;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISynchronizable;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * All operations are static; the lazily created single instance only carries the listener that
 * saves notify.
 */
public class EntityRepository {
    public interface EntityListener {
    }
    /**
     * Created by getInstance on first use; read there and in saveEntityInternal.
     */
    public static EntityRepository instance = null;
    /**
     * saveEntityInternal casts this to SyncService.EntityChangeListener before calling it, so any
     * listener assigned here must implement that interface.
     */
    public EntityListener listener;

    /**
     * The second argument is passed on as updateTime, so true stamps both time stamps with the
     * current time; the version check is always off on this path.
     */
    public static <T extends EditableEntity> int saveEntity(T subject, boolean isSync) {
        return saveEntityInternal(subject, isSync, false);
    }

    /**
     * Creates or updates the row of the entity.
     *
     * @param updateTime whether the time stamps are set to the current time
     * @param checkVersion whether a menu or business is left alone when the stored version is newer
     * @return the id of the saved entity, or 0 if it was not saved
     */
    public static <T extends EditableEntity> int saveEntityInternal(T entity, boolean updateTime, boolean checkVersion) {
        int ret = 0;
        BaseEntity subject = (BaseEntity) entity;
        final EditableEntity entityToSync = subject;
        int id;
        boolean isNewEntity;
        boolean isExistingEntity;

        // Only an unsaved entity (id 0) that already carries a guid is matched against stored
        // rows, by guid and, for user-owned entities, also by userGuid.
        if (subject.getId() == 0 && !TextUtils.isEmpty(subject.getGuid())) {
            List<ColumnCondition> queryFilters = new ArrayList<>();
            if (IEntityWithUserGuid.class.isInstance(subject)) {
                queryFilters.add(new ColumnCondition("userGuid", ((IEntityWithUserGuid) subject).getUserGuid(), 1));
            }
            queryFilters.add(new ColumnCondition("guid", subject.getGuid(), 1));

            Class<? extends EditableEntity> clazz = subject.getClass();
            List<? extends EditableEntity> entityList = EntityRepository.queryByFilters(clazz, queryFilters);

            // With several matches the first one's id is used.
            id = entityList.size() != 0 ? ((BaseEntity) entityList.get(0)).getId() : 0;
            // A stored entity with the same guid gets updated instead of created
            isExistingEntity = id != 0;
            // isNewEntity is true only when a guid was given and no row matched; an entity with an
            // id or without a guid gets neither flag, so its save notifies no listener.
            isNewEntity = !isExistingEntity;
        } else {
            // Example: saving an entity with id 12 skips the lookup, and both flags stay false.
            id = 0;
            isNewEntity = false;
            isExistingEntity = false;
        }


        try {
            // An entity that is being edited but unchanged is not written, and 0 is returned.
            if (!subject.isBeingEdited() || subject.isModified()) {
                DatabaseHelper helper = DatabaseHelper.getInstance();

                // The two stamps come from separate calls to TrustedTime.now(), so they can differ
                // slightly.
                if (updateTime) {
                    subject.setTimeStamp(TrustedTime.now());
                }

                if (updateTime) {
                    subject.setLocalTimeStamp(TrustedTime.now());
                }

                // For an unsaved entity without a guid, a random UUID is assigned and an empty
                // userGuid is filled from the session; with a guid, the id found by the lookup is
                // used, and it stays 0 when nothing matched, so the row is created.
                if (subject.getId() == 0) {
                    if (TextUtils.isEmpty(subject.getGuid())) {
                        if (IEntityWithUserGuid.class.isInstance(subject) && TextUtils.isEmpty(((IEntityWithUserGuid) subject).getUserGuid())) {
                            ((IEntityWithUserGuid) subject).setUserGuid(SessionManager.getInstance().getUserGuid());
                        }

                        subject.setGuid(UUID.randomUUID().toString());

                    } else {
                        subject.setId(id);
                    }
                }

                boolean isRemoteTimestampNewer = false;

                // The version check runs only when time stamps are kept and checkVersion is set,
                // only for Menu and Business, and only for an entity with an id; if the stored
                // original has a later timeStamp2, nothing is written and 0 is returned.
                if (!updateTime) {
                    if (checkVersion) {
                        if (Menu.class.isInstance(subject) || Business.class.isInstance(subject)) {
                            if (subject.getId() != 0 && refresh(subject) != null && ((BaseEntity) refresh(subject).getOriginal()).getTimeStamp2().getMillis() > subject.getTimeStamp2().getMillis()) {
                                isRemoteTimestampNewer = true;

                                if (((AppConfig) AppContext.appInfo).isDebug()) {
                                    Logger.info("ui",
                                            "Trying to override a newer version of an entity ("
                                                    + subject.getClass().getSimpleName()
                                                    + ", timestamp: "
                                                    + refresh(subject).getTimeStamp2()
                                                    .getMillis()
                                                    + ") with an older version (timestamp: "
                                                    + subject.getTimeStamp2().getMillis() + ")");
                                }
                            }
                        }
                    }
                }

                if (!isRemoteTimestampNewer) {
                    // When the stored image is older than the incoming one, the cached cropped and
                    // source image files for that resource name are removed.
                    if (subject instanceof EntityImage) {
                        if (refresh(subject) != null && ((BaseEntity) refresh(subject).getOriginal()).getTimeStamp2().getMillis() < subject.getTimeStamp2().getMillis()) {
                            ImageLoader2.removeAllImages(new ResourceFromEntityImage((EntityImage) subject, EntityImage.ServerImageType.CROPPED).getName());
                            ImageLoader2.removeAllImages(new ResourceFromEntityImage((EntityImage) subject, EntityImage.ServerImageType.SOURCE).getName());
                        }
                    }

                    Class clazz = subject.getClass();
                    // ret is read after the DAO call, so a created row's id is returned.
                    if (subject.getId() == 0) {
                        helper.getDao(clazz).create(subject);
                    } else if (subject.getId() > 0) {
                        helper.getDao(clazz).update(subject);
                    } else {
                        // Thrown only to reach the catch below, which logs the exception; ret
                        // stays 0.
                        throw new SQLException("An Id can not be negative value.");
                    }

                    ret = subject.getId();

                    // The saved object is reloaded from the database and then put into the cache.
                    helper.refresh(subject);
                    cacheEntity(subject);

                    // Listeners are notified when offline, or when the device has synced at least
                    // once and the menu and business have each synced if they exist. Example:
                    // online with latestSyncTs 0 gives false, so no callback runs.
                    boolean shouldNotify = !NetworkState.isOnline() || (SessionManager.getInstance().getDevice().getLatestSyncTs() != 0
                            &&
                            ((MenuItemListHelper.loadCurrentMenu() == null || SessionManager.getInstance().getDevice().getMenuLastSyncTs() != 0)
                                    &&
                                    (BusinessUtils.getCurrentBusiness() == null || SessionManager.getInstance().getDevice().getBusinessLastSyncTs() != 0))
                    );

                    if (shouldNotify && getInstance().listener != null) {
                        if (isNewEntity) {
                            // The callback runs on a new thread, so the save does not wait for it;
                            // holding syncLock keeps it from running while other code holds that
                            // lock.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (EntitySynchronizer.syncLock) {
                                        ((SyncService.EntityChangeListener) getInstance().listener).onEntityCreated(entityToSync);
                                    }
                                }
                            }).start();
                        } else if (isExistingEntity) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (EntitySynchronizer.syncLock) {
                                        ((SyncService.EntityChangeListener) getInstance().listener).onEntityUpdated(entityToSync);
                                    }
                                }
                            }).start();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure ends here; ret keeps whatever value was set before the failure.
            Logger.error("ui", e);
            AppContext.reportException(e);
        }

        return ret;
    }

    public static <T extends EditableEntity> void cacheEntity(T entity) {
        EntityCache.getInstance().put(entity);
    }

    /**
     * Sets the selected flag of all items.
     */
    public static void setSelectedAll(List<? extends ISelectable> data, boolean selected) {
        // A null list is ignored.
        if (data != null) {
            for (ISelectable entity : data) {
                entity.setSelected(selected);
            }
        }
    }

    public static <T extends EditableEntity> void deleteEntity(T entity, boolean forSync) {
        if (entity != null) {
            // forSync is passed as setFlag, so true flags the entity as deleted and false removes
            // its row; the flagged save always stamps the current time.
            deleteById((Class<T>) entity.getClass(), ((BaseEntity) entity).getId(), forSync, true);
        }
    }

    /**
     * Deletes the item with the given id, either by setting its deleted flag and saving it
     * or by removing its row.
     *
     * @param clazz The class of the item.
     * @param id Id of the item to be removed.
     * @param setFlag Whether the item is only flagged as deleted.
     */
    public static <T extends EditableEntity> void deleteById(Class<T> clazz, int id, boolean setFlag, boolean forSync) {
        // Ids of 0 or below are ignored.
        if (Integer.valueOf(id) > 0) {
            // The entity comes from the cache or the database, and its cache entry is dropped
            // before the database is touched, so it stays dropped even if the database call fails.
            EditableEntity entity = getById(clazz, id);

            EntityCache cache = EntityCache.getInstance();
            if (id > 0) {
                cache.getCacheForClass(clazz).remove(id);
            }
            if (entity instanceof EntityImage) {
                ImageLoader2.removeAllImages(new ResourceFromEntityImage((EntityImage) entity, EntityImage.ServerImageType.CROPPED).getName());
                ImageLoader2.removeAllImages(new ResourceFromEntityImage((EntityImage) entity, EntityImage.ServerImageType.SOURCE).getName());
            }

            try {
                DatabaseHelper helper = DatabaseHelper.getInstance();
                if (setFlag) {
                    ((BaseEntity) entity).setDeleted(true);

                    // saveEntityInternal caches the entity again after this save.
                    EntityRepository.saveEntity(entity, forSync);
                } else {
                    @SuppressWarnings("unchecked")
                    Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(clazz);
                    List<Integer> ids = new ArrayList<>();
                    ids.add(id);
                    // Removes the row by primary key without loading it.
                    dao.deleteIds(ids);
                }
            } catch (Exception e) {
                Logger.error("ui", e);
                AppContext.reportException(e);
            }
        }
    }

    public static <T extends EditableEntity> void deleteAll(Collection<T> data, boolean forSync) {
        // Each entity is deleted on its own, so a failure on one does not stop the rest.
        for (T entity : data) {
            deleteEntity(entity, forSync);
        }
    }

    /**
     * Check if a Name already exist.
     *
     * @param entity The entity needed to be checked for duplicate name, except itself. If you
     *            pass in a new entity with no id set, then duplicate checking will only be
     *            based on the name. If you are saving an existing entity with an id set, then
     *            all records, except the one with the same id will be checked.
     * @return true -- if a record with a matching name and the same userGuid exists with a
     *         different id than the given entity has. false --otherwise
     */
    public static <T extends EditableEntity & IEntityWithName> boolean hasDuplicateName(T entity) {
        List<ColumnCondition> queryFilters = new ArrayList<>();
        queryFilters.add(new ColumnCondition("name", entity.getName(), 7));
        if (IEntityWithUserGuid.class.isInstance(entity)) {
            queryFilters.add(new ColumnCondition("userGuid", ((IEntityWithUserGuid) entity).getUserGuid(), 1));
        }

        // The query also excludes rows flagged as deleted.
        List<T> entitiesWithSameName = EntityRepository.queryNotDeleted((Class<T>) entity.getClass(), queryFilters);

        boolean hasName = false;
        BaseEntity subject = (BaseEntity) entity;
        // Example for an entity with id 5: a single match with id 5 gives false, a single match
        // with id 7 gives true, and any two matches give true.
        if (subject.getId() == 0) {
            // The subject is newly created
            hasName = entitiesWithSameName.size() > 0;
        } else {
            // The subject already exists
            hasName = entitiesWithSameName.size() != 0
                    && (entitiesWithSameName.size() != 1 || ((BaseEntity) entitiesWithSameName.get(0)).getId() != subject.getId());
        }

        return hasName;
    }

    public static <T extends EditableEntity> T findByGuid(Class<T> clazz, String guid) {
        return findByGuidWithUser(clazz, null, guid);
    }

    /**
     * When userGuid is empty, the session's user guid is used; when that is empty too, no user
     * condition is added and a row of any user with this guid can match. The user condition
     * applies only to user-owned classes. Returns the first match or null.
     */
    public static <T extends EditableEntity> T findByGuidWithUser(Class<T> clazz, String userGuid, String guid) {
        T entity = null;

        List<ColumnCondition> queryFilters = new ArrayList<>();
        if (IEntityWithUserGuid.class.isAssignableFrom(clazz)) {
            String usePubUserGuid = userGuid;
            if (TextUtils.isEmpty(userGuid)) {
                usePubUserGuid = SessionManager.getInstance().getUserGuid();
            }
            if (!TextUtils.isEmpty(usePubUserGuid)) {
                queryFilters.add(new ColumnCondition("userGuid", usePubUserGuid, 1));
            }
        }
        queryFilters.add(new ColumnCondition("guid", guid, 1));

        List<T> entities = EntityRepository.queryByFilters(clazz, queryFilters);
        if (entities.size() != 0) {
            entity = entities.get(0);
        }

        return entity;
    }

    /**
     * usePubUserGuid starts as null, so user-owned classes are always matched against the
     * session's user guid.
     */
    public static <T extends EditableEntity> T getOrCreateByGuid(Class<T> clazz, String guid) {
        String usePubUserGuid = null;
        T entity = null;

        List<ColumnCondition> queryFilters = new ArrayList<>();
        if (IEntityWithUserGuid.class.isAssignableFrom(clazz)) {
            if (TextUtils.isEmpty(usePubUserGuid)) {
                usePubUserGuid = SessionManager.getInstance().getUserGuid();
            }
            if (!TextUtils.isEmpty(usePubUserGuid)) {
                queryFilters.add(new ColumnCondition("userGuid", usePubUserGuid, 1));
            }
        }
        queryFilters.add(new ColumnCondition("guid", guid, 1));

        List<T> entities = EntityRepository.queryByFilters(clazz, queryFilters);
        if (entities.size() != 0) {
            entity = entities.get(0);
        }

        // A new entity is made only for a non-empty guid, and for user-owned classes only when the
        // session has a user guid; otherwise null is returned.
        if (entity == null && !TextUtils.isEmpty(guid)) {
            if (!IEntityWithUserGuid.class.isAssignableFrom(clazz) || !TextUtils.isEmpty(usePubUserGuid)) {
                try {
                    // Requires an accessible no-argument constructor.
                    entity = clazz.newInstance();
                } catch (InstantiationException e) {
                    Logger.error("ui", e);
                } catch (IllegalAccessException e) {
                    Logger.error("ui", e);
                }

                if (IEntityWithUserGuid.class.isAssignableFrom(clazz)) {
                    ((IEntityWithUserGuid) entity).setUserGuid(usePubUserGuid);
                }
                ((BaseEntity) entity).setGuid(guid);
                ((BaseEntity) entity).setTimeStamp(new DateTime(0L));
                ((BaseEntity) entity).setLocalTimeStamp(new DateTime(0L));

                // With id 0 and a guid, the save repeats the guid lookup, finds nothing and
                // creates the row, so it counts as a new entity for the listener.
                EntityRepository.saveEntity(entity, false);
            }
        }

        return entity;
    }

    /**
     * Reloads a stored entity from the cache or the database. Entities without an id are
     * returned as they are.
     */
    public static <T extends EditableEntity> T refresh(T entity) {
        if (entity == null) {
            return null;
        }
        int id = ((BaseEntity) entity).getId();
        if (id > 0) {
            // A cached entity is returned as cached, without reading the database again.
            entity = getByIdRefresh((Class<T>) entity.getClass(), id, false);
        }
        return entity;
    }

    /**
     * Returns the entity with the given id from the cache or the database.
     *
     * @return the entity, or null if the id is not positive
     */
    public static <T extends EditableEntity> T getById(Class<T> clazz, int id) {
        T entity = getByIdRefresh(clazz, id, false);

        return entity;
    }

    /**
     * Non-positive ids give null. On a cache hit, the cached object is returned and re-read from
     * the database only when refreshRef is true. On a miss, the row is loaded by id and the result
     * is put into the cache, also when the query found nothing or failed.
     */
    public static <T extends EditableEntity> T getByIdRefresh(Class<T> clazz, int id, boolean refreshRef) {
        if (id <= 0) {
            return null;
        }

        EditableEntity obj = EntityCache.getInstance().getCached(clazz, id);
        T entity = null;

        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (obj == null) {
            try {
                @SuppressWarnings("unchecked")
                Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(clazz);
                entity = (T) dao.queryForId(id);
            } catch (SQLException e) {
                Logger.error("ui", e);
                AppContext.reportException(e);
            }
            EntityCache.getInstance().put(entity);
        } else {
            entity = (T) obj;
            if(refreshRef) {
                helper.refresh(entity);
            }
        }

        return entity;
    }

    /**
     * Only the ids of the given items are used; each one is resolved again through the cache or
     * the database.
     */
    public static <T extends EditableEntity> List<T> getByIds(Class<T> clazz, List<T> items) {
        return getByIdsRefresh(clazz, items, false);
    }

    public static <T extends EditableEntity> List<T> getByIdsRefresh(Class<T> clazz, List<T> items, boolean refreshRef) {
        List<T> refreshed = new ArrayList<>();
        T entity = null;
        for (T item : items) {
            entity = getByIdRefresh(clazz, ((BaseEntity)item).getId(), refreshRef);

            // Ids that cannot be resolved are reported and skipped, so the result can be shorter
            // than the input: three items of which one has no row give two entities.
            if (entity == null) {
                String error = StringUtils.newBuilder("The entity ")
                        .append(clazz.getSimpleName())
                        .append(" with id ")
                        .append(((BaseEntity)item).getId())
                        .append(" was null when calling 'getById(clazz, entity.getId(), refresh)'!")
                        .toString();
                AppContext.reportException(new Exception(error));
            } else {
                refreshed.add(entity);
            }
        }
        return refreshed;
    }

    /**
     * Returns a cursor with a single "_id" column that holds the ids of the given entities.
     *
     * @return a cursor.
     */
    public static <T extends EditableEntity> MatrixCursor toCursor(List<T> entities) {
        // Android's CursorAdapter expects a column named "_id".
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
        for (T entity : entities) {
            cursor.addRow(new Object[] { ((BaseEntity)entity).getId() });
        }
        return cursor;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EntityRepository getInstance(){
        if(instance == null){
            instance = new EntityRepository();
        }
        return instance;
    }

    /**
     * Toggles the selected flag of all items.
     */
    public static void toggleSelectedAll(List<? extends ISelectable> data) {
        if (data != null) {
            for (ISelectable entity : data) {
                entity.setSelected(!entity.isSelected());
            }
        }
    }

    public static <T extends ISynchronizable & IEntityWithTimeStamp> boolean isSynchronized(T entity) {
        if (entity == null) {
            return false;
        } else {
            // Example: synchronized flag set, time stamp 900 and class sync stamp 1000 give true;
            // a time stamp of 1100 gives false.
            boolean isSynchronized = (((BaseEntity)entity).isSynchronized() && entity.getTimeStamp().getMillis() <= SyncUtils.getTimeStampForClass(entity.getClass()));
            if (isSynchronized) {
                // Order is a special case
                if (Order.class.isInstance(entity)) {
                    // For an Order the result depends only on its items: it is false if any
                    // non-deleted item has a time stamp later than the sync stamp for the Order
                    // class, and true otherwise, even with no items.
                    final Order order = (Order) entity;

                    ArrayList<OrderItem> orderObjectList = null;

                    if (order.getId() <= 0) {
                        // just created Order has no id
                        orderObjectList = new ArrayList<OrderItem>();
                    } else {
                        List<ColumnCondition> queryFilters = new ArrayList<>();
                        queryFilters.add(new ColumnCondition("order_id", order.getId(), 1));

                        orderObjectList = (ArrayList<OrderItem>) EntityRepository.queryNotDeleted(OrderItem.class, queryFilters);

                        for (OrderItem orderObject : orderObjectList) {
                            // Each loaded item is given the order as its parent object.
                            orderObject.setOrder(order);
                        }
                    }

                    isSynchronized = true;
                    for (OrderItem orderObject : orderObjectList) {
                        if (orderObject.getTimeStamp().getMillis() > SyncUtils.getTimeStampForClass(entity.getClass())) {
                            isSynchronized = false;
                            break;
                        }
                    }
                }
            }

            return isSynchronized;
        }
    }

    /**
     * Returns false if the entity has not been saved yet or is not synchronized; true otherwise,
     * also for null.
     */
    public static boolean isSyncedOrNull(BaseEntity subject) {
        // Example: null gives true, an entity with id 0 gives false, and a saved entity whose
        // synchronized flag is off gives false.
        boolean synced = !(subject != null && (subject.getId() == 0 || !subject.isSynchronized()));
        return synced;
    }

    /**
     * Sets the time stamps of the entity to the current time and saves it.
     */
    public static void touch(EditableEntity entity) {
        if (entity != null) {
            DateTime now = TrustedTime.now();
            ((BaseEntity) entity).setTimeStamp(now);
            ((BaseEntity) entity).setLocalTimeStamp(TrustedTime.now());
            // Saved with updateTime false, so the stamps set here are written as they are.
            EntityRepository.saveEntity(entity, false);
        }
    }

    public static ColumnCondition notDeletedFilter() {
        // Matches rows whose isDeleted column is false.
        return new ColumnCondition("isDeleted", Boolean.FALSE, 1);
    }

    public static <T extends EditableEntity> List<T> queryByFilter(Class<T> clazz, ColumnCondition queryFilter) {
        List<ColumnCondition> queryFilters = new ArrayList<>();
        queryFilters.add(queryFilter);
        return queryByFilterList(clazz, queryFilters, false);
    }

    public static <T extends EditableEntity> List<T> queryByFilters(Class<T> clazz, List<ColumnCondition> queryFilters) {
        return queryByFilterList(clazz, queryFilters, false);
    }

    /**
     * An empty or null filter list returns every row. Conditions are joined with AND, only the id
     * column is selected, and the ids are resolved through the cache. A SQLException gives an
     * empty list.
     */
    public static <T extends EditableEntity> List<T> queryByFilterList(Class<T> clazz, List<ColumnCondition> queryFilters, boolean refreshRef) {
        if (queryFilters == null || queryFilters.size() == 0) {
            return getAll(clazz);
        }

        boolean firstFilter = true;

        List<T> idEntities = new ArrayList<>();

        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            @SuppressWarnings("unchecked")
            Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(clazz);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

            queryBuilder.selectColumns("id");

            Where<T, Integer> where = queryBuilder.where();
            // Filter the items based on queryFilterList
            for (ColumnCondition queryFilter : queryFilters) {
                // For indexes 0 to 6, a filter whose value is null makes the whole query return an
                // empty list at once.
                switch (AmountFormatter.toIndex(queryFilter.operator)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (queryFilter.value == null) {
                            // A null value matches nothing unless the operator is IS NULL or
                            // IS NOT NULL.
                            return new ArrayList<T>();
                        }
                        break;
                    default:
                        break;
                }

                // and() goes between conditions, never before the first one.
                if (!firstFilter) {
                    where.and();
                }

                switch (AmountFormatter.toIndex(queryFilter.operator)) {
                    case 0: // equal to
                        where.eq(queryFilter.columnName, queryFilter.value);
                        break;
                    case 1: // greater than or equal to
                        where.ge (queryFilter.columnName, queryFilter.value);
                        break;
                    case 2: // greater than
                        where.gt (queryFilter.columnName, queryFilter.value);
                        break;
                    case 3: // less than or equal to
                        where.le (queryFilter.columnName, queryFilter.value);
                        break;
                    case 4: // less than
                        where.lt(queryFilter.columnName, queryFilter.value);
                        break;
                    case 5: // not equal to
                        where.ne(queryFilter.columnName, queryFilter.value);
                        break;
                    case 6: // like
                        where.like(queryFilter.columnName, queryFilter.value);
                        break;
                    case 7: // is null
                        where.isNull(queryFilter.columnName);
                        break;
                    case 8: // is not null
                        where.isNotNull(queryFilter.columnName);
                        break;
                    default:
                        break;
                }
                firstFilter = false;
            }

            if (((AppConfig) AppContext.appInfo).isDebug()) {
                Logger.debug("ui",
                        "List<T> queryByFilter(Class<T> clazz, List<QueryFilter> queryFilterList, boolean refresh) -> generated query:");
                Logger.debug("ui", queryBuilder.prepareStatementString());
            }
            // The rows returned here carry only their id.
            idEntities  = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.error("ui", e);
            AppContext.reportException(e);
        }

        return getByIdsRefresh(clazz, idEntities, refreshRef);
    }

    /**
     * Queries the entities that are not deleted and match the given filter, if any.
     */
    public static <T extends EditableEntity> List<T> queryWithFilter(Class<T> clazz, ColumnCondition filter) {
        List<ColumnCondition> queryFilters = new ArrayList<>();

        if (filter != null) {
            queryFilters.add(filter);
        }

        return EntityRepository.queryNotDeleted(clazz, queryFilters);
    }

    /**
     * Queries the entities that are not deleted and match the given filters.
     *
     * @param clazz class
     * @param addFilters additional filters
     * @param <T> type
     * @return list
     */
    public static <T extends EditableEntity> List<T> queryNotDeleted(Class<T> clazz, List<ColumnCondition> addFilters) {
        // addFilters must not be null, since its size is read; the not-deleted condition always
        // comes first.
        List<ColumnCondition> queryFilters = new ArrayList<>();
        ColumnCondition isDeleteFilter = notDeletedFilter();
        queryFilters.add(isDeleteFilter);
        if(addFilters.size() != 0){
            queryFilters.addAll(addFilters);
        }

        return queryByFilterList(clazz, queryFilters, false);
    }

    public static <T extends EditableEntity> List<T> getAll(Class<T> clazz) {
        List<T> entities = new ArrayList<>();

        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(clazz);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns("id");
            Where<T, Integer> where = queryBuilder.where();
            where.not().eq("id", 0);

            entities = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.error("ui", e);
            AppContext.reportException(e);
        }

        // A failed query leaves the list empty, so an empty result is returned.
        return getByIdsRefresh(clazz, entities, false);
    }

    /**
     * Saves the entity with its time stamps set to the current time.
     *
     * @param subject The entity to be saved.
     * @return Id of the saved entity.
     */
    public static <T extends EditableEntity> int saveEntityDefault(T subject) {
        return saveEntity(subject, true);
    }
}
