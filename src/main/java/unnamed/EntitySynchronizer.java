/*
 * Synchronizes local entities and images with a remote server and publishes progress as status
 * intents. Work starts either from a SyncTask queued by startSync or from a direct performSync
 * call. Under syncLock, performSync uploads pending images, runs the two-round handshake in
 * syncUpdatedEntities, then pushes menu and business classes. Every reply carrying entities passes
 * through applyServerEntities, which saves or deletes local rows from DTO lists keyed by class
 * simple name. Each status replaces lastIntent under intentLock, and a SyncFlags subclass picked
 * by SyncContext from the user's role decides which groups travel in each direction.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.EntityImageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.JwtDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One shared instance is reached through getInstance; the static helpers also read its Gson
 * converter, so calling them creates the instance if none exists yet.
 */
public class EntitySynchronizer {
    public static EntitySynchronizer instance = null;
    /**
     * Guards lastIntent only: updateStatus writes under this lock and getIntent reads under it, so
     * each reader sees the most recently stored intent.
     */
    public static final Object intentLock = new Object();
    /**
     * Held for the whole of performSync, so two such runs never overlap; pushEntities and
     * syncImagesSafely lock on the instance itself instead.
     */
    public static final Object syncLock = new Object();
    /**
     * Latest status intent built by updateStatus; each new status overwrites the previous one, so
     * statuses are not queued and null means no status yet.
     */
    public Intent lastIntent;
    /**
     * Created on first use by getExecutor; later calls reuse it.
     */
    public SyncExecutor executor;
    /**
     * Shared Gson, used by parseEntities to reshape generic maps into DTOs and handed to ServerApi
     * for requests and replies.
     */
    public Gson converter = new Gson();

    /**
     * Converts DTOs to entities in input order, skipping null DTOs, so the result can be shorter
     * than the input; an empty input gives an empty list.
     */
    public static List<BaseEntity> toEntities(List<? extends IDto<? extends BaseEntity>> dtos) {
        List<BaseEntity> entities = new ArrayList<>();
        for (IDto<? extends BaseEntity> dto : dtos) {
            if (dto != null)
                entities.add(dto.toEntity());
        }
        return entities;
    }

    /**
     * Builds a new list on each call giving the order in which applyServerEntities processes
     * classes: EntityImage first, then Business and Menu, then the menu helper's classes, then the
     * business classes. A class supplied by more than one source appears more than once and is
     * processed once per appearance.
     */
    public static List<Class<? extends BaseEntity>> entityClasses() {
        List<Class<? extends BaseEntity>> classes = new ArrayList<>();
        classes.add(EntityImage.class);

        List<Class<? extends BaseEntity>> classes1 = new ArrayList<>();
        classes1.add(Business.class);
        classes1.add(Menu.class);
        classes.addAll(classes1);
        classes.addAll(MenuItemListHelper.getEntityClasses());
        classes.addAll(BusinessUtils.getEntityClasses());

        return classes;
    }

    /**
     * Looks up the list stored under the DTO class's simple name, for example the key
     * "EntityImageDTO" for EntityImageDTO.class, and converts each non-null element by serializing
     * it back to JSON and deserializing it into the DTO class, which turns generic maps into typed
     * objects. A missing key gives an empty list.
     */
    public static <T extends IDto<? extends BaseEntity>> List<T> parseEntities(Map<String, Object> entityMap,
                                                                               Class<T> dtoClass) {
        Gson converter = EntitySynchronizer.getInstance().converter;
        List<T> list = new ArrayList<>();
        // Unchecked cast: the value under the key must be an ArrayList or absent; any other type
        // throws ClassCastException here.
        ArrayList<Object> list1 = (ArrayList<Object>) entityMap.get(dtoClass.getSimpleName());
        if (list1 != null) {
            for (Object o : list1) {
                if (o != null) {
                    T entity = (T) converter.fromJson(converter.toJson(o), dtoClass);
                    list.add(entity);
                }
            }
        }

        return list;
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still create only
     * one.
     */
    public static synchronized EntitySynchronizer getInstance() {
        if (instance == null)
            instance = new EntitySynchronizer();

        return instance;
    }

    /**
     * Applies a reply's two entity sections: every entity under "ENTITIES" is saved, then every
     * entity under "DELETED_ENTITIES" removes the local row with the same guid. Both passes walk
     * entityClasses in the same order. Returns true when at least one class yielded a non-empty
     * DTO list in either section, even if no local row was found to delete; a reply with neither
     * section returns false.
     */
    public static <T extends BaseEntity> boolean applyServerEntities(Map<String, Object> responseData) {
        // Carga las listas de clases de entidades en el orden en que deben ser procesadas
        List<Class<? extends BaseEntity>> entityClasses = entityClasses();

        boolean applied = false;
        // Parsea entidades actualizadas y las guarda
        if (responseData.get("ENTITIES") != null && responseData.get("ENTITIES") instanceof Map) {
            Map<String, Object> entities = (Map<String, Object>) responseData.get("ENTITIES");
            if (entities != null) {
                for (Class<? extends BaseEntity> clazz : entityClasses) {
                    // BusinessSerializer maps each entity class to its DTO class, whose simple
                    // name is the key parseEntities reads.
                    Class dtoClass = BusinessSerializer.getSerializedClass(clazz);
                    List<? extends IDto<? extends BaseEntity>> dtos = parseEntities(entities, dtoClass);
                    boolean clazzParsedEntities = dtos.size() != 0;

                    if (clazzParsedEntities) {
                        List<BaseEntity> _entities = toEntities(dtos);
                        for (BaseEntity entity : _entities) {
                            // Each class's entities are saved as soon as they are converted, so
                            // earlier classes in the list are stored before later classes are
                            // parsed.
                            EntityRepository.saveEntityInternal(entity, false, true);
                        }
                    }
                    if (clazzParsedEntities)
                        applied = true;
                }
            }
        }
        // Parsea entidades borradas y las elimina localmente
        if (responseData.get("DELETED_ENTITIES") != null && responseData.get("DELETED_ENTITIES") instanceof Map) {
            Map<String, Object> deletedEntities = (Map<String, Object>) responseData.get("DELETED_ENTITIES");

            if (deletedEntities != null) {
                for (Class<? extends BaseEntity> clazz : entityClasses) {
                    Class dtoClass = BusinessSerializer.getSerializedClass(clazz);
                    List<? extends IDto<? extends BaseEntity>> dtos = parseEntities(deletedEntities, dtoClass);
                    boolean clazzParsedEntities = dtos.size() != 0;

                    if (clazzParsedEntities) {
                        List<BaseEntity> _entities = toEntities(dtos);
                        for (BaseEntity entity : _entities) {
                            // Only the guid of a deleted DTO is used: the local row is looked up
                            // by guid and deleted by the id read from that row. If several rows
                            // share the guid only the first is deleted, and no match deletes
                            // nothing.
                            List<? extends BaseEntity> list = EntityRepository.queryByFilter(entity.getClass(),
                                    new ColumnCondition("guid", entity.getGuid(), 1));
                            if (list.size() != 0) {
                                BaseEntity e = list.get(0);
                                if (e != null) {
                                    EntityRepository.deleteById(e.getClass(), e.getId(), true, false);
                                }
                            }
                        }
                    }
                    if (clazzParsedEntities)
                        applied = true;
                }
            }
        }

        return applied;
    }

    /**
     * Returns true only when the executor reports busy and the SyncManager does not flag a sync as
     * running; an idle executor always gives false. The flag is read inside a block synchronized
     * on the SyncManager object.
     */
    public static boolean hasPendingChanges() {
        if (EntitySynchronizer.getInstance().getExecutor().isBusy()) {
            SyncManager syncManager = SyncManager.getInstance();
            boolean syncRunning;
            synchronized (syncManager) {
                syncRunning = syncManager.syncRunning;
            }
            return !syncRunning;
        }
        return false;
    }



    /**
     * Queues a SyncTask on the executor without waiting. The three arguments are copied in order
     * into syncUsers, syncMenus and syncBusinesses, which SyncTask later passes as performSync's
     * updateOnly, disableUpdate and disableDelete. forceRefresh, menu and business keep their
     * defaults, so the task skips its preliminary sync, menu invalidation and business switch.
     */
    public void startSync(boolean updateOnly, boolean disableUpdate, boolean disableDelete) {
        SyncOptions options = new SyncOptions();
        options.syncUsers = updateOnly;
        options.syncMenus = disableUpdate;
        options.syncBusinesses = disableDelete;
        options.refreshMenus = false;
        options.refreshBusinesses = false;

        getExecutor().submit(new SyncTask(options));
    }

    /**
     * Throws ValidationException for an anonymous user, or when the stored JWT is missing or its
     * token string is null or empty; otherwise returns normally. Callers run it just before
     * contacting the server.
     */
    public static void checkAuthentication() throws Exception {
        if (NetworkState.isAnonymousUser()) {
            throw new ValidationException(AppContext.context.getString(R.string.authenticated_account_is_required));
        }

        JwtDTO jwt = NetworkState.getInstance().getJwt();
        if (jwt == null || TextUtils.isEmpty(jwt.getJwtString())) {
            throw new ValidationException(AppContext.context.getString(R.string.invalid_token));
        }
    }

    /**
     * Returns null until the first status has been set.
     */
    public Intent getIntent() {
        Intent intent;
        synchronized (intentLock) {
            intent = this.lastIntent;
        }

        return intent;
    }

    public SyncExecutor getExecutor() {
        if ( this.executor == null ) {
            this.executor = new SyncExecutor(null);
        }

        return this.executor;
    }

    /**
     * The four setters all funnel into updateStatus, each filling one of message, exception or
     * progress and passing null for the rest.
     */
    public final void setStatus(String tag, int messageResId) {
        this.updateStatus(tag, messageResId, null, null, null);
    }

    public final void setStatusProgress(String tag, int messageResId, int progress) {
        this.updateStatus(tag, messageResId, null, null, progress);
    }

    public final void setStatusException(String tag, int messageResId, Exception err) {
        this.updateStatus(tag, messageResId, null, err, null);
    }

    public final void setStatusMessage(String tag, int messageResId, String message) {
        this.updateStatus(tag, messageResId, message, null, null);
    }

    /**
     * The intent is built outside the lock and only the assignment is guarded, which keeps the
     * locked section short.
     */
    public final void updateStatus(String tag, int resId, String message, Exception err, Integer progress) {
        Intent intent = ColorBlender.buildStatusIntent(tag, resId, message, err, progress, null, null);
        synchronized (intentLock) {
            this.lastIntent = intent;
        }
    }

    /**
     * Uploads the given classes with status reporting, synchronized on this instance. A
     * ServerApi.ResponseException counts as a finished push: its message goes into the completion
     * status and the method still returns true. Any other exception sets an exception status and
     * returns false.
     */
    public final synchronized boolean pushEntities(List<Class<BaseEntity>> classes) {
        try {
            setStatus(LicenseAction.ACTION, 26);
            Exception errorException = null;

            try {
                EntitySynchronizer.checkAuthentication();
                this.uploadEntities(classes);
            } catch (ServerApi.ResponseException e) {
                errorException = e;
            }
            setStatusMessage(LicenseAction.ACTION, 27,
                    errorException != null ? errorException.getMessage() : "");
        } catch (Exception e) {
            setStatusException(LicenseAction.ACTION, 28, e);
            return false;
        }
        return true;
    }

    /**
     * Collects entities of the given classes that match a "timeStamp" condition, posts them along
     * with the current menu and business guids, then applies the reply's entities locally. Nothing
     * is sent when no class yields entities.
     */
    public final void uploadEntities(List<Class<BaseEntity>> classes) throws Exception {
        ColumnCondition timeStampFilter = new ColumnCondition("timeStamp", 0, 1);
        List<ColumnCondition> filters = new ArrayList<>();
        filters.add(timeStampFilter);

        Map<String, List<BaseEntity>> entitiesMap = SyncUtils.mapEntitiesByClass(
                classes, filters);

        if (entitiesMap.size() > 0) {
            Map<String, Object> params = new HashMap<>();
            // A missing current menu or business sends a null guid rather than failing.
            params.put("MENU_GUID", MenuItemListHelper.loadCurrentMenu() != null ?
                    MenuItemListHelper.loadCurrentMenu().getGuid() : null);
            params.put("BUSINESS_GUID", BusinessUtils.getCurrentBusiness() != null ?
                    BusinessUtils.getCurrentBusiness().getGuid() : null);

            String entitiesJson = SyncUtils.serializeToJson(entitiesMap, true);

            // The message is serialized with this placeholder string where the entities belong,
            // and the quoted placeholder is then replaced by the already-serialized entity JSON,
            // embedding it as raw JSON instead of an escaped string. The placeholder text must not
            // occur elsewhere in the message, or that text would be replaced too.
            String namedParameter = StringUtils.newBuilder("getEntitiesKey")
                    .append(IdGenerator.newId())
                    .toString();

            MessageDTO message = new MessageDTO(14,
                    params, namedParameter, null);
            String messageJson = SyncUtils.serializeToJson(message, false);
            messageJson = messageJson.replace("\"" + namedParameter + "\"", entitiesJson);

            MessageDTO response = ServerApi.postCompressed(ServerUrls.getApiUrl(), converter, messageJson);

            // A reply of type 12 is turned into a KnownException carrying the server's error code
            // and the text of its content.
            if (response.getType() == 12)
                throw new MessageDTO.KnownException(response.getErrorCode(), String.valueOf(response.getContent()));

            // The reply content must be a map; its entity sections are applied through
            // applyServerEntities.
            applyServerEntities((Map<String, Object>) response.getContent());
        }
    }

    /**
     * Plain sync that neither invalidates menu caches nor deletes business data.
     */
    public boolean sync(boolean updateOnly, boolean disableUpdate, boolean disableDelete) {
        return performSync(updateOnly, disableUpdate, disableDelete, false, false);
    }

    /**
     * Full run under syncLock. Anonymous users and users whose status is not ACTIVE only get a
     * status and a false result. Otherwise pending images upload first; then, with trusted time
     * initialized, the entity handshake runs, the single business is restored, and menu and
     * business classes are pushed when their sync flag and licensed feature allow. Returns the
     * final hasChanges, which any failed step turns false.
     */
    public final boolean performSync(boolean updateOnly, boolean disableUpdate, boolean disableDelete,
                                     boolean rebuildMenu, boolean rebuildBusiness) {
        synchronized (syncLock) {
            boolean hasChanges = false;
            String tag = LicenseAction.ACTION;
            Exception exception;

            if (NetworkState.isAnonymousUser()) {
                setStatus(tag, 18);
            } else if (NetworkState.getInstance().getCurrentUser().getStatus() != User.UserStatusEnum.ACTIVE) {
                setStatus(tag, 19);
            } else {
                setStatus(tag, 20);
                exception = null;
                // With no pending image changes the run proceeds; with pending ones it proceeds
                // only if syncImagesSafely returns true, so an image upload that fails with a
                // non-response exception skips the entity sync entirely.
                hasChanges = SyncUtils.hasPendingChanges(EntityImage.class, false)
                        ? syncImagesSafely()
                        : true;

                if ( hasChanges ) {
                    try {
                        TrustedTime.ensureInitialized();
                        SyncContext syncContext = new SyncContext(updateOnly, disableUpdate, disableDelete);
                        Exception error = null;

                        // A ResponseException raised in this block is kept as a message instead of
                        // aborting; syncUpdatedEntities throws one when the server reports no
                        // changes, and the run still continues to the push steps.
                        try {
                            checkAuthentication();

                            // rebuildMenu invalidates menu caches and rebuildBusiness deletes all
                            // business data, both before the handshake runs.
                            if (rebuildMenu) {
                                MenuItemListHelper.invalidateCaches();
                            }

                            if (rebuildBusiness) {
                                BusinessUtils.deleteAllData();
                            }

                            syncUpdatedEntities(syncContext);
                        } catch (ServerApi.ResponseException e) {
                            error = e;
                        }

                        // If the single business cannot be restored, a distinct status is set and
                        // all pushes and the order refresh are skipped.
                        if (!BusinessUtils.restoreSingleBusiness()) {
                            setStatus(tag, 25);
                            hasChanges = false;
                        } else {
                            // Each push runs only while hasChanges is still true, so a menu push
                            // returning false blocks the business push and the order refresh.
                            if (hasChanges && syncContext.syncMenus &&
                                    LicenseManager.isFeatureLicensed(6)) {
                                hasChanges = pushEntities(MenuItemListHelper.getEntityClasses());
                            }

                            if (hasChanges && syncContext.syncBusinesses &&
                                    LicenseManager.isFeatureLicensed(16)) {
                                hasChanges = pushEntities(BusinessUtils.getEntityClasses());
                            }

                            // The order refresh repeats the business conditions, so it runs only
                            // after a successful business push.
                            if (hasChanges && syncContext.syncBusinesses &&
                                    LicenseManager.isFeatureLicensed(16)) {
                                OrderManager.refreshOrders(72L, 744L);
                            }
                        }

                        if (hasChanges) {
                            setStatusMessage(tag, 21,
                                    error != null ? error.getMessage() : "");
                        }

                        // Reached only when nothing above threw; the cleared ids include the two
                        // used for failures in the catch below.
                        ErrorNotifier.cancelNotification(1007);
                        ErrorNotifier.cancelNotification(20);
                        ErrorNotifier.cancelNotification(1008);
                        ErrorNotifier.cancelNotification(1006);
                        ErrorNotifier.cancelNotification(16);
                        ErrorNotifier.cancelNotification(15);
                        ErrorNotifier.cancelNotification(14);

                    } catch (Exception e) {
                        exception = e;
                        hasChanges = false;
                        setStatusException(tag, 22, e);
                        if (e instanceof ServerApi.ServerUnreachableException) {
                            ErrorNotifier.showError(e, 1007);
                        } else {
                            ErrorNotifier.showError(e, 20);
                        }
                    }
                }

                // Runs in the signed-in branch whether or not the run failed, passing a null
                // exception after success.
                setStatusException(tag, 23, exception);
            }
            return hasChanges;
        }
    }

    /**
     * Uploads one image in up to two rounds. The first message, type 11, carries the image DTO and
     * the trusted timestamp. If the reply is type 11 and asks for "UPDATED_ENTITY", its timestamp
     * and CLOCK_DEPHASING are echoed back, the reply's entities are applied locally, and the image
     * is posted again. Type 12 replies throw KnownException; any other reply type ends the call as
     * a success.
     */
    public final <T extends BaseEntity> void syncImage(EntityImage entity) throws Exception {
        try {
            // Requests a garbage collection before serializing; the JVM is free to ignore the
            // request.
            System.gc();
            Map<String, ?> entityDto = SyncUtils.wrapSingle(
                    EntityImageDTO.class, (Object) SyncUtils.toDto(entity));

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("SYNC_PROCESS_TIMESTAMP",
                    TrustedTime.now().getMillis());
            requestParams.put("ENTITY", entityDto);

            MessageDTO imageMessage = new MessageDTO(11,
                    requestParams, null, null);

            MessageDTO message = ServerApi.sendMessage(ServerUrls.getApiUrl(),
                    converter, imageMessage, true);

            if (message.getType() == 12)
                throw new MessageDTO.KnownException(message.getErrorCode(), String.valueOf(message.getContent()));

            if (message.getType() == 11) {
                Map<String, Object> serverResponse = (Map<String, Object>) message.getContent();
                Map<String, Object> serverParams = (Map<String, Object>) serverResponse.get("PARAMETERS");
                String srvRequest = (String) serverParams.get("REQUEST");
                // These parameters must be present; a missing one throws NullPointerException and
                // takes the generic failure path below, raising the failure count.
                long syncProcessTimestamp = Long.parseLong(serverParams.get("SYNC_PROCESS_TIMESTAMP").toString());
                long clockDephasing = Long.parseLong(serverParams.get("CLOCK_DEPHASING").toString());

                if ((srvRequest != null) && (srvRequest.equals("UPDATED_ENTITY"))) {
                    requestParams = new HashMap<>();
                    requestParams.put("SYNC_PROCESS_TIMESTAMP", syncProcessTimestamp);
                    requestParams.put("CLOCK_DEPHASING", clockDephasing);
                    requestParams.put("ENTITY", entityDto);

                    // Server entities are applied before the second post, so a failure in that
                    // post leaves the downloaded data saved.
                    applyServerEntities(serverResponse);

                    requestParams.put("RESPONSE", "UPDATED_ENTITY");

                    String messageJson = SyncUtils.buildSyncMessage(entity, requestParams);
                    message = ServerApi.postCompressed(ServerUrls.getApiUrl(), converter, messageJson);

                    if (message == null)
                        throw new ServerApi.ResponseException(AppContext.context.getString(R.string.synchronization_without_changes));
                    if (message.getType() == 12)
                        throw new MessageDTO.KnownException(message.getErrorCode(), String.valueOf(message.getContent()));
                    serverResponse = (Map<String, Object>) message.getContent();
                    serverParams = (Map<String, Object>) serverResponse.get("PARAMETERS");

                    LicenseManager.touchLicenseImage();

                    // The value must arrive as a Double or the cast throws; floor turns 1.0 into 1
                    // and 0.0 into 0, and zero is reported as a sync without changes.
                    int syncWithChanges = (int) Math.floor(
                            (Double) serverParams.get("SYNCHRONIZATION_WITH_CHANGES"));
                    if (syncWithChanges == 0) {
                        throw new ServerApi.ResponseException(
                                AppContext.context.getString(R.string.synchronization_without_changes));
                    }
                }
            }
        } catch (ServerApi.ResponseException e) {
            entity.setLastFailedSyncIntentCount(0);
            entity.setLastSynchronizationIntentDate(TrustedTime.now());
            throw e;
        } catch (Exception e) {
            entity.setLastFailedSyncIntentCount(entity.getLastFailedSyncIntentCount() + 1);
            throw e;
        }

        entity.setLastFailedSyncIntentCount(0);
        entity.setLastSynchronizationIntentDate(TrustedTime.now());
    }

    /**
     * Uploads every image that is unsynced or changed since the device's last image sync,
     * spreading progress from progressStart to progressEnd, then stores the current trusted time
     * as the new last image sync and saves the session. A ResponseException on one image is logged
     * and the loop moves on; any other exception stops the loop and skips the timestamp update.
     */
    public final void syncImagesWithProgress(int progressStart, int progressEnd) throws Exception {
        setStatusProgress(LicenseAction.ACTION, 15, progressStart);

        long lastSyncTs = SessionManager.getInstance().getDevice().getImagesLastSyncTs();

        List<EntityImage> imagesToSync = EntityRepository.queryByFilters(EntityImage.class,
                SyncUtils.buildUnsyncedFilters(lastSyncTs));

        List<EntityImage> imagesToUpdate = EntityRepository.queryByFilters(EntityImage.class,
                SyncUtils.buildChangeFilters(lastSyncTs));

        int imagesToSyncCount = (imagesToSync.size() + imagesToUpdate.size());

        if (imagesToSyncCount > 0) {
            // Integer division gives equal steps, and progress counts from 0 rather than
            // progressStart: with 0 to 100 and 3 images the steps are 33, reaching 99 before the
            // final call reports 100. With more images than the range the step is 0 until the end.
            int progIncrement = (progressEnd - progressStart) / imagesToSyncCount;
            int prog = 0;

            // The first query's list must accept additions; an image returned by both queries is
            // synced twice.
            imagesToSync.addAll(imagesToUpdate);

            for (BaseEntity entity : imagesToSync) {
                try {
                    // Every business, table, folder and product linked to the image is touched
                    // before the image itself is uploaded.
                    for (Business business : ((EntityImage) entity).getBusinesses()) {
                        EntityRepository.touch(business);
                    }
                    for (Table orderLocation : ((EntityImage) entity).getOrderLocations()) {
                        EntityRepository.touch(orderLocation);
                    }
                    for (Folder category : ((EntityImage) entity).getCategories()) {
                        EntityRepository.touch(category);
                    }
                    for (Product item : ((EntityImage) entity).getItems()) {
                        EntityRepository.touch(item);
                    }
                    syncImage((EntityImage) entity);
                } catch (ServerApi.ResponseException e) {
                    Logger.warn("th0", e.getMessage());
                }
                prog += progIncrement;
                setStatusProgress(LicenseAction.ACTION,
                        15, prog);
            }

        }
        // Reached after the loop, including when some images failed with a ResponseException.
        SessionManager.getInstance().getDevice().setImagesLastSyncTs(TrustedTime.now().getMillis());
        SessionManager.getInstance().save();
        setStatusProgress(LicenseAction.ACTION, 15, progressEnd);
    }

    /**
     * Image upload with status reporting, synchronized on this instance. As in pushEntities, a
     * ResponseException only adds its message to the completion status and returns true; any other
     * exception, including one from trusted time initialization, sets an exception status and
     * returns false.
     */
    public final synchronized boolean syncImagesSafely() {
        try {
            String tag = LicenseAction.ACTION;

            setStatus(tag, 14);
            TrustedTime.ensureInitialized();
            Exception errorException = null;

            try {
                checkAuthentication();
                syncImagesWithProgress(0, 100);
            } catch (ServerApi.ResponseException e) {
                errorException = e;
            }
            setStatusMessage(tag, 16, errorException != null
                    ? errorException.getMessage() : "");
        } catch (Exception e) {
            setStatusException(LicenseAction.ACTION, 17, e);
            return false;
        }
        return true;
    }

    /**
     * Runs the two-round entity handshake. The first message, type 8, sends the trusted timestamp
     * and six direction flags and asks for "ALL_UPDATED_ENTITIES". A matching type 8 reply carries
     * server entities, a device record, timestamps and an error code and message per group. Those
     * entities and guids are applied, local changes are collected for groups allowed to upload,
     * and a second message returns them with the echoed values. Codes in the final reply decide
     * which last-sync timestamps advance.
     */
    public final <T extends BaseEntity> void syncUpdatedEntities(
            SyncContext synContext) throws Exception {

        System.gc();
        SyncFlags mustSyncEntities = synContext.flags;

        Map<String, Object> requestParams = new HashMap<>();

        requestParams.put("SYNC_PROCESS_TIMESTAMP", TrustedTime.now().getMillis());
        // Keys are sent as named; each value comes from the SyncFlags chosen by SyncContext.
        requestParams.put("USUI", mustSyncEntities.uploadUsers());
        requestParams.put("USDI", mustSyncEntities.downloadUsers());
        requestParams.put("CSUI", mustSyncEntities.uploadMenus());
        requestParams.put("CSDI", mustSyncEntities.downloadMenus());
        requestParams.put("BSUI", mustSyncEntities.uploadBusinesses());
        requestParams.put("BSDI", mustSyncEntities.downloadBusinesses());
        requestParams.put("REQUEST", "ALL_UPDATED_ENTITIES");


        MessageDTO request = new MessageDTO(8,
                requestParams, null, null);

        MessageDTO response = ServerApi.sendMessage(
                ServerUrls.getApiUrl(), converter, request, true);

        if (response.getType() == 12)
            throw new MessageDTO.KnownException(response.getErrorCode(), String.valueOf(response.getContent()));

        if (response.getType() == 8) {
            Map<String, Object> serverResponse = (Map<String, Object>) response.getContent();
            Map<String, Object> serverParams = (Map<String, Object>) serverResponse.get("PARAMETERS");
            String srvRequest = (String) serverParams.get("REQUEST");
            long syncProcessTimestamp = Long.parseLong(serverParams.get("SYNC_PROCESS_TIMESTAMP").toString());
            long clockDephasing = Long.parseLong(serverParams.get("CLOCK_DEPHASING").toString());
            // Error codes are read through their text and Float before narrowing, so a value
            // printed as "0.0" becomes 0; the matching message strings may be null.
            int usec = (int) Float.valueOf(serverParams.get("USEC").toString()).floatValue();
            String usem = (String) serverParams.get("USEM");
            int csec = (int) Float.valueOf(serverParams.get("CSEC").toString()).floatValue();
            String csem = (String) serverParams.get("CSEM");
            int bsec = (int) Float.valueOf(serverParams.get("BSEC").toString()).floatValue();
            String bsem = (String) serverParams.get("BSEM");
            // DEVICE is a JSON string nested inside the reply and is parsed a second time into a
            // DeviceDTO; a missing value fails here.
            String deviceJson = (String) serverParams.get("DEVICE");
            DeviceDTO syncDevice = converter.fromJson(
                    JsonParser.parseString(deviceJson), DeviceDTO.class);

            // A different echoed request, or a first reply of another type, ends the method
            // without changes and without an error.
            if ((srvRequest != null) && (srvRequest.equals("ALL_UPDATED_ENTITIES"))) {
                requestParams = new HashMap<>();
                requestParams.put("SYNC_PROCESS_TIMESTAMP", syncProcessTimestamp);
                requestParams.put("CLOCK_DEPHASING", clockDephasing);
                requestParams.put("USUI", mustSyncEntities.uploadUsers());
                requestParams.put("USDI", mustSyncEntities.downloadUsers());
                requestParams.put("CSUI", mustSyncEntities.uploadMenus());
                requestParams.put("CSDI", mustSyncEntities.downloadMenus());
                requestParams.put("BSUI", mustSyncEntities.uploadBusinesses());
                requestParams.put("BSDI", mustSyncEntities.downloadBusinesses());
                requestParams.put("RESPONSE", "ALL_UPDATED_ENTITIES");

                // Server entities are applied and the device's menu and business guids stored and
                // saved before any local upload is gathered.
                applyServerEntities(serverResponse);
                SessionManager.getInstance().getDevice().setMenuGuid(syncDevice.getMenuGuid());
                SessionManager.getInstance().getDevice().setBusinessGuid(syncDevice.getBusinessGuid());
                SessionManager.getInstance().save();
                // With no business guid the license store is cleared; otherwise it is replaced
                // with the list under "BUSINESS_LICENSES". Both paths reload the holder.
                if (TextUtils.isEmpty(syncDevice.getBusinessGuid())) {
                    LicenseHolder.getInstance().getStore().setLicenses(null);
                    LicenseHolder.getInstance().reload();
                } else {
                    List<License> licenses = BusinessSerializer.readList(
                            License.class, serverResponse, "BUSINESS_LICENSES");
                    LicenseHolder.getInstance().getStore().setLicenses(licenses);
                    LicenseHolder.getInstance().reload();
                }

                // Local entities to send, keyed by class as returned by mapEntitiesByClass; a
                // later putAll replaces a key already present.
                Map<String, List<BaseEntity>> updatedEntityMap = new HashMap<>();
                Map<String, List<BaseEntity>> deletedEntityMap = new HashMap<>();

                // Each group follows one rule: if it uploads and the server sent code 0, local
                // entities are collected and code 0 is returned, or code 1 with the exception
                // message if collecting fails; a nonzero server code, or a group that does not
                // upload, echoes the server's code and message. Trace: users upload, server USEC
                // 0, collection throws, so USEC 1 is sent with that message.
                if (mustSyncEntities.uploadUsers()) {
                    if (usec == 0) {
                        try {
                            long timestamp = 0L;
                            // When SyncContext found no pending user changes nothing is gathered,
                            // yet code 0 is still sent.
                            if (synContext.hasUserChanges) {
                                // First sync is judged from the server's device record; when its
                                // user timestamp is 0 the local timestamp is replaced by 0 before
                                // the filters are built.
                                boolean isFirstSync = (syncDevice.getUserLastSyncTs() == 0L);
                                List<Class<? extends BaseEntity>> clazzes =
                                        SyncUtils.getSyncClasses(User.class);
                                timestamp = SyncUtils.getLocalTimeStamp(User.class);
                                if (isFirstSync) {
                                    timestamp = 0L;
                                }
                                List<ColumnCondition> unsyncedEntitiesFilters =
                                        SyncUtils.buildUnsyncedFilters(timestamp);
                                List<ColumnCondition> changeEntitiesFilters =
                                        SyncUtils.buildChangeFilters(timestamp);

                                // Rows matched by the unsynced filters go to updatedEntityMap and
                                // rows matched by the change filters go to deletedEntityMap.
                                Map<String, List<BaseEntity>> added =
                                        SyncUtils.mapEntitiesByClass(clazzes, unsyncedEntitiesFilters);
                                Map<String, List<BaseEntity>> deleted =
                                        SyncUtils.mapEntitiesByClass(clazzes, changeEntitiesFilters);
                                Map<String, List<BaseEntity>> updated =
                                        new HashMap<>();
                                updated.putAll(added);
                                updated.putAll(deleted);

                                updatedEntityMap.putAll(added);
                                deletedEntityMap.putAll(deleted);
                            }
                            requestParams.put("USEC", 0);
                        } catch (Exception e) {
                            requestParams.put("USEC", 1);
                            requestParams.put("USEM", e.getMessage());
                        }
                    } else {
                        requestParams.put("USEC", usec);
                        requestParams.put("USEM", usem);
                    }
                } else {
                    if (usec == 0) {
                        requestParams.put("USEC", 0);
                    } else {
                        requestParams.put("USEC", usec);
                        requestParams.put("USEM", usem);
                    }
                }

                // Same steps as the user group, with CSEC and CSEM and the menu timestamps.
                if (mustSyncEntities.uploadMenus()) {
                    if (csec == 0) {
                        try {
                            long timestamp = 0L;
                            Map<String, List<BaseEntity>> updated =
                                    new HashMap<>();
                            if (synContext.hasMenuChanges) {
                                boolean isFirstSync = (syncDevice.getMenuLastSyncTs() == 0L);
                                List<Class<? extends BaseEntity>> clazzes =
                                        SyncUtils.getSyncClasses(Menu.class);
                                timestamp = SyncUtils.getLocalTimeStamp(Menu.class);
                                if (isFirstSync) {
                                    timestamp = 0L;
                                }
                                List<ColumnCondition> unsyncedEntitiesFilters =
                                        SyncUtils.buildUnsyncedFilters(timestamp);
                                List<ColumnCondition> changeEntitiesFilters =
                                        SyncUtils.buildChangeFilters(timestamp);

                                Map<String, List<BaseEntity>> added =
                                        SyncUtils.mapEntitiesByClass(clazzes, unsyncedEntitiesFilters);
                                Map<String, List<BaseEntity>> deleted =
                                        SyncUtils.mapEntitiesByClass(clazzes, changeEntitiesFilters);
                                updated.putAll(added);
                                updated.putAll(deleted);

                                updatedEntityMap.putAll(added);
                                deletedEntityMap.putAll(deleted);
                            }
                            requestParams.put("CSEC", 0);
                        } catch (Exception e) {
                            requestParams.put("CSEC", 1);
                            requestParams.put("CSEM", e.getMessage());
                        }
                    } else {
                        requestParams.put("CSEC", csec);
                        requestParams.put("CSEM", csem);
                    }
                } else {
                    if (csec == 0) {
                        requestParams.put("CSEC", 0);
                    } else {
                        requestParams.put("CSEC", csec);
                        requestParams.put("CSEM", csem);
                    }
                }

                // Same again for businesses; the timestamp starts at 0 and takes the local value
                // only when the server's business timestamp is not 0.
                if (mustSyncEntities.uploadBusinesses()) {
                    if (bsec == 0) {
                        try {
                            long timestamp = 0L;
                            if (synContext.hasBusinessChanges) {
                                boolean isFirstSync = (syncDevice.getBusinessLastSyncTs() == 0L);
                                List<Class<? extends BaseEntity>> clazzes =
                                        SyncUtils.getSyncClasses(Business.class);
                                long localTimestamp = SyncUtils.getLocalTimeStamp(Business.class);
                                if (!isFirstSync) {
                                    timestamp = localTimestamp;
                                }
                                List<ColumnCondition> unsyncedEntitiesFilters =
                                        SyncUtils.buildUnsyncedFilters(timestamp);
                                List<ColumnCondition> changeEntitiesFilters =
                                        SyncUtils.buildChangeFilters(timestamp);

                                Map<String, List<BaseEntity>> added =
                                        SyncUtils.mapEntitiesByClass(clazzes, unsyncedEntitiesFilters);
                                Map<String, List<BaseEntity>> deleted =
                                        SyncUtils.mapEntitiesByClass(clazzes, changeEntitiesFilters);
                                Map<String, List<BaseEntity>> updated =
                                        new HashMap<>();
                                updated.putAll(added);
                                updated.putAll(deleted);

                                updatedEntityMap.putAll(added);
                                deletedEntityMap.putAll(deleted);
                            }
                            requestParams.put("BSEC", 0);
                        } catch (Exception e) {
                            requestParams.put("BSEC", 1);
                            requestParams.put("BSEM", e.getMessage());
                        }
                    } else {
                        requestParams.put("BSEC", bsec);
                        requestParams.put("BSEM", bsem);
                    }
                } else {
                    if (bsec == 0) {
                        requestParams.put("BSEC", 0);
                    } else {
                        requestParams.put("BSEC", bsec);
                        requestParams.put("BSEM", bsem);
                    }
                }

                // The two maps are serialized separately, with different second arguments, and
                // spliced into the message text by replacing their quoted placeholder keys, as in
                // uploadEntities.
                String entitiesJson = SyncUtils.serializeToJson(updatedEntityMap, false);
                String deletedEntitiesJson = SyncUtils.serializeToJson(deletedEntityMap, true);

                String namedParameter = StringUtils.newBuilder("updatedEntitiesKey")
                        .append(IdGenerator.newId())
                        .toString();
                String deletedNamedParameter = StringUtils.newBuilder("deletedEntitiesKey")
                        .append(IdGenerator.newId())
                        .toString();

                MessageDTO message = new MessageDTO(8,
                        requestParams, namedParameter, deletedNamedParameter);

                String messageJson = SyncUtils.serializeToJson(message, false);
                messageJson = messageJson.replace("\"" + namedParameter + "\"", entitiesJson);
                messageJson = messageJson.replace("\"" + deletedNamedParameter + "\"", deletedEntitiesJson);

                // A null reply or a type 12 reply ends the handshake with an exception before any
                // timestamp advances.
                message = ServerApi.postCompressed(ServerUrls.getApiUrl(), converter, messageJson);

                if (message == null)
                    throw new ServerApi.ResponseException(
                            AppContext.context.getString(R.string.synchronization_without_changes));
                if (message.getType() == 12)
                    throw new MessageDTO.KnownException(message.getErrorCode(), String.valueOf(message.getContent()));

                serverResponse = (Map<String, Object>) message.getContent();
                serverParams = (Map<String, Object>) serverResponse.get("PARAMETERS");

                // A group's timestamps advance only when it took part in either direction and the
                // final reply reports code 0; a nonzero code shows an error under that group's own
                // notification id. Users and menus also move the image timestamp, businesses do
                // not.
                if ((mustSyncEntities.uploadUsers()) || (mustSyncEntities.downloadUsers())) {
                    usec = (int) Float.valueOf(serverParams.get("USEC").toString()).floatValue();
                    usem = (String) serverParams.get("USEM");

                    if (usec == 0) {
                        SessionManager.getInstance().getDevice().setImagesLastSyncTs(
                                TrustedTime.now().getMillis());
                        SessionManager.getInstance().getDevice().setUserLastSyncTs(
                                TrustedTime.now().getMillis());
                        SessionManager.getInstance().save();
                        ErrorNotifier.cancelNotification(17);
                    } else {
                        ErrorNotifier.showError(new MessageDTO.KnownException(usec, usem), 17);
                    }
                }

                if ((mustSyncEntities.uploadMenus()) || (mustSyncEntities.downloadMenus())) {
                    csec = (int) Float.valueOf(serverParams.get("CSEC").toString()).floatValue();
                    csem = (String) serverParams.get("CSEM");
                    if (csec == 0) {
                        SessionManager.getInstance().getDevice().setImagesLastSyncTs(
                                TrustedTime.now().getMillis());
                        SessionManager.getInstance().getDevice().setMenuLastSyncTs(
                                TrustedTime.now().getMillis());
                        SessionManager.getInstance().save();
                        ErrorNotifier.cancelNotification(18);
                    } else {
                        ErrorNotifier.showError(new MessageDTO.KnownException(csec, csem), 18);
                    }
                }

                if ((mustSyncEntities.uploadBusinesses()) || (mustSyncEntities.downloadBusinesses())) {
                    bsec = (int) Float.valueOf(serverParams.get("BSEC").toString()).floatValue();
                    bsem = (String) serverParams.get("BSEM");

                    if (bsec == 0) {
                        SessionManager.getInstance().getDevice().setBusinessLastSyncTs(
                                TrustedTime.now().getMillis());
                        SessionManager.getInstance().save();
                        ErrorNotifier.cancelNotification(19);
                    } else {
                        ErrorNotifier.showError(new MessageDTO.KnownException(bsec, bsem), 19);
                    }
                }

                LicenseManager.touchLicenseImage();

                // Read through its text and Float rather than syncImage's Double cast. Zero throws
                // a ResponseException after the timestamps above are saved, and performSync treats
                // it as a message rather than a failure.
                int syncWithChanges = (int) Float.valueOf(
                        serverParams.get("SYNCHRONIZATION_WITH_CHANGES").toString()).floatValue();
                if (syncWithChanges == 0) {
                    throw new ServerApi.ResponseException(AppContext.context.getString(R.string.synchronization_without_changes));
                }
            }
        }
    }

    /**
     * Guest flags: businesses go both ways when fullSyncEnabled is set; menus and users only
     * download, driven by deletesEnabled and updatesEnabled.
     */
    public static class GuestSyncFlags extends SyncFlags {

        public boolean deletesEnabled = false;

        public boolean fullSyncEnabled = false;

        public boolean updatesEnabled = false;

        public GuestSyncFlags(boolean allowUpdates, boolean allowDeletes, boolean allowFullSync) {
            this.updatesEnabled = allowUpdates;
            this.deletesEnabled = allowDeletes;
            this.fullSyncEnabled = allowFullSync;
        }

        @Override
        public Boolean downloadBusinesses() {
            return this.fullSyncEnabled;
        }

        @Override
        public Boolean uploadBusinesses() {
            return this.fullSyncEnabled;
        }

        @Override
        public Boolean downloadMenus() {
            return this.deletesEnabled;
        }

        @Override
        public Boolean uploadMenus() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean downloadUsers() {
            return this.updatesEnabled;
        }

        @Override
        public Boolean uploadUsers() {
            return Boolean.FALSE;
        }
    }

    /**
     * Regular-user flags: each group syncs in both directions when its switch is on, businesses by
     * fullSyncEnabled, menus by deletesEnabled and users by updatesEnabled.
     */
    public static class UserSyncFlags extends SyncFlags {
        public boolean deletesEnabled;
        public boolean fullSyncEnabled;
        public boolean updatesEnabled;

        public UserSyncFlags(boolean allowUpdates, boolean allowDeletes, boolean allowFullSync) {
            this.updatesEnabled = allowUpdates;
            this.deletesEnabled = allowDeletes;
            this.fullSyncEnabled = allowFullSync;
        }

        @Override
        public Boolean downloadBusinesses() {
            return this.fullSyncEnabled;
        }

        @Override
        public Boolean uploadBusinesses() {
            return this.fullSyncEnabled;
        }

        @Override
        public Boolean downloadMenus() {
            return this.deletesEnabled;
        }

        @Override
        public Boolean uploadMenus() {
            return this.deletesEnabled;
        }

        @Override
        public Boolean downloadUsers() {
            return this.updatesEnabled;
        }

        @Override
        public Boolean uploadUsers() {
            return this.updatesEnabled;
        }
    }

    /**
     * Six direction switches read by syncUpdatedEntities, where the Boolean results are unboxed,
     * so implementations must not return null.
     */
    public abstract static class SyncFlags {
        public abstract Boolean downloadBusinesses();

        public abstract Boolean uploadBusinesses();

        public abstract Boolean downloadMenus();

        public abstract Boolean uploadMenus();

        public abstract Boolean downloadUsers();

        public abstract Boolean uploadUsers();
    }

    /**
     * Computed once per run, this decides which groups sync and which SyncFlags apply, reading
     * pending changes and the session device's last-sync timestamps.
     */
    public static class SyncContext {
        public boolean hasBusinessChanges = false;
        public boolean hasMenuChanges = false;
        public boolean hasUserChanges = false;
        public SyncFlags flags;
        public boolean syncBusinesses = false;
        public boolean syncMenus = false;
        public boolean syncUsers = false;

        /**
         * A group syncs when its argument is false, when the device has never synced it (timestamp
         * 0), or when local changes are pending. Trace: updateOnly true with a user timestamp of 0
         * gives syncUsers true; updateOnly true with a set timestamp and no changes gives false.
         */
        public SyncContext(boolean updateOnly, boolean disableUpdate,
                           boolean disableDelete) throws Exception {
            this.hasUserChanges = SyncUtils.hasPendingChanges(User.class, false);
            this.syncUsers = (!updateOnly) || (SessionManager.getInstance().getDevice()
                    .getUserLastSyncTs() == 0) || (this.hasUserChanges);
            this.hasMenuChanges = SyncUtils.hasPendingChanges(Menu.class, false);
            this.syncMenus = (!disableUpdate) || (SessionManager.getInstance().getDevice()
                    .getMenuLastSyncTs() == 0) || (this.hasMenuChanges);

            // Slide player and TV sale versions never sync business data
            Device.AppVersionTypeEnum versionType = AppVersionChecks.appVersionType;
            // For these two version types both business fields stay false, so businesses neither
            // upload nor download.
            boolean deviceAllowBusinessSync = versionType != Device.AppVersionTypeEnum.SLIDE_PLAYER
                    && versionType != Device.AppVersionTypeEnum.TV_SALE;

            if (deviceAllowBusinessSync) {
                this.hasBusinessChanges = SyncUtils.hasPendingChanges(Business.class, false);
                this.syncBusinesses = (!disableDelete) || (SessionManager.getInstance().getDevice()
                        .getBusinessLastSyncTs() == 0) || (this.hasBusinessChanges);
            }

            // Group decisions map onto the flag classes' parameter names as they stand: syncMenus
            // becomes allowDeletes, syncBusinesses allowFullSync and syncUsers allowUpdates.
            boolean allowDeletes = this.syncMenus;
            boolean allowFullSync = this.syncBusinesses;
            boolean allowUpdates = this.syncUsers;

            // Roles are checked in this order, so a user holding both guest and anonymous roles
            // gets guest flags, and any other user gets UserSyncFlags.
            if (PermissionsState.hasRole(UserRoles.Role.GUEST)) {
                this.flags = new GuestSyncFlags(allowUpdates, allowDeletes, allowFullSync);
            } else if (PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
                this.flags = new AnonymousSyncFlags(allowUpdates, allowDeletes);
            } else {
                this.flags = new UserSyncFlags(allowUpdates, allowDeletes, allowFullSync);
            }
        }
    }

    /**
     * Anonymous flags: businesses never sync, while menus and users only download.
     */
    public static class AnonymousSyncFlags extends SyncFlags {
        public boolean deletesEnabled = false;

        public boolean updatesEnabled = false;

        public AnonymousSyncFlags(boolean allowUpdates, boolean allowDeletes) {
            this.updatesEnabled = allowUpdates;
            this.deletesEnabled = allowDeletes;
        }

        @Override
        public Boolean downloadBusinesses() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean uploadBusinesses() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean downloadMenus() {
            return this.deletesEnabled;
        }

        @Override
        public Boolean uploadMenus() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean downloadUsers() {
            return this.updatesEnabled;
        }

        @Override
        public Boolean uploadUsers() {
            return Boolean.FALSE;
        }
    }

    /**
     * Request handed to SyncTask; unset booleans default to false, and menu and business default
     * to null.
     */
    public static class SyncOptions {
        public Business business = null;
        public boolean forceRefresh = false;
        public Menu menu = null;
        public boolean refreshBusinesses;
        public boolean refreshMenus;
        public boolean syncBusinesses;
        public boolean syncMenus;
        public boolean syncUsers;
    }

    /**
     * Declared as an inner class so it can call the enclosing instance's sync methods and status
     * setters.
     */
    public class SyncTask implements Callable<Object> {

        public SyncOptions options;

        public SyncTask(SyncOptions options) {
            this.options = options;
        }

        /**
         * Runs a queued request: an optional forced sync, then menu invalidation and business
         * switch, then performSync with the options, each step only while earlier ones succeeded,
         * ending with a success or failure status. A null options object does nothing and sets no
         * status. Always returns null.
         */
        @Override
        public Object call() throws Exception {
            if (this.options != null) {
                String tag = LicenseAction.ACTION;

                setStatus(tag, 29);

                boolean success = true;

                // restoreSingleBusiness is called only when forceRefresh is set, because the &&
                // short-circuits; if it returns false the forced sync is skipped and success stays
                // true.
                if ((this.options.forceRefresh) && (BusinessUtils.restoreSingleBusiness())) {
                    success = EntitySynchronizer.this.sync(true, true, true);
                }

                if (success) {
                    Menu menu = this.options.menu;
                    if (menu != null) {
                        MenuItemListHelper.invalidateMenu(menu);
                    }
                }

                if (success) {
                    Business business = this.options.business;
                    if (business != null) {
                        BusinessUtils.setCurrentBusiness(business);
                    }

                }

                if (success) {
                    // The three sync booleans fill performSync's updateOnly, disableUpdate and
                    // disableDelete slots in that order.
                    success = EntitySynchronizer.this.performSync(this.options.syncUsers,
                            this.options.syncMenus, this.options.syncBusinesses, this.options.refreshMenus,
                            this.options.refreshBusinesses);
                }

                if (success) {
                    setStatus(tag, 30);
                } else {
                    setStatus(tag, 31);
                }
            }

            return null;
        }
    }

}
