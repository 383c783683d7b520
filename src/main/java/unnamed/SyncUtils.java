/*
 * Finds local entities that still need syncing, turns them into DTOs and serializes them into JSON
 * payloads. A sync area (EntityImage, User, Menu or Business) picks its entity classes through
 * getSyncClasses and its last-sync timestamp from the session's device. Those feed two filter
 * lists, one for not-deleted rows and one for deleted rows, which mapEntitiesByClass runs against
 * EntityRepository per class. The matches are converted with toDto and keyed by DTO simple class
 * name. buildSyncMessage serializes a MessageDTO holding placeholder keys, then splices the
 * serialized DTO maps in where the quoted keys appear.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.SynchronizableEntity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.BaseEntityDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.EntityImageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncUtils {

    public static final int NO_FLAG = 0;

    /**
     * Returns true when either filter set yields at least one DTO class key for the area. Returns
     * false early when the area's prerequisite is missing.
     */
    public static <T extends SynchronizableEntity, U extends IDto<T>> boolean hasPendingChanges(Class<T> classType, boolean allUnSyncEntities) {
        boolean result = false;
        // Image and user areas need a current user in NetworkState, the menu area a loaded current
        // menu, and the business area a current business; without one, no query runs.
        if ((classType == EntityImage.class) && (NetworkState.getInstance().getCurrentUser() == null)) {
            return false;
        }
        if ((classType == User.class) && (NetworkState.getInstance().getCurrentUser() == null)) {
            return false;
        }
        if ((classType == Menu.class) && (MenuItemListHelper.loadCurrentMenu() == null)) {
            return false;
        }
        if (( classType == Business.class) && (BusinessUtils.getCurrentBusiness() == null)) {
            return false;
        }
        // getSyncClasses builds a list only for the four area classes; the timestamp likewise
        // comes from getLocalTimeStamp for those four.
        List<Class<? extends BaseEntity>> classes = getSyncClasses(classType);
        long localTimeStamp = getLocalTimeStamp(classType);
        // Passing 0 instead of the device's stored last-sync timestamp makes the localTimeStamp
        // condition compare against 0.
        if (allUnSyncEntities) {
            localTimeStamp = 0;
        } //Ignore time Stamp. We are trying to get all unSync entities here

        List<ColumnCondition> unSyncConditions = buildUnsyncedFilters(localTimeStamp);
        List<ColumnCondition> changeConditions = buildChangeFilters(localTimeStamp);

        //gets undeleted unSync entities and deleted entities
        Map<String, List<U>> possiblyNewItems = mapEntitiesByClass(classes, unSyncConditions);
        Map<String, List<U>> deletedItems = mapEntitiesByClass(classes, changeConditions);
        //Put both results into a map
        Map<String, List<U>> result2 = new HashMap<>();
        // Both maps key by DTO simple class name, so a key in both keeps the deleted list. Only
        // the key count matters here: one deleted match in any class gives one key and true.
        result2.putAll(possiblyNewItems);
        result2.putAll(deletedItems);
        if (result2.size() > 0)
            result = true;

        return result;
    }

    /**
     * Merges all four areas with their stored timestamps and counts DTOs. Unlike
     * hasPendingChanges, it applies no current user, menu or business guards. putAll replaces
     * lists under a repeated DTO class name, so the later area's list is the one counted. The user
     * area covers Business and Menu, as do the menu and business areas.
     */
    public static boolean hasAnyPendingChanges() {
        boolean result = false;
        int totalCnt = 0;
        Map<String, List<?>> pendingList = new HashMap<String, List<?>>();
        pendingList.putAll(collectPendingDtos(EntityImage.class, false));
       pendingList.putAll(collectPendingDtos(User.class, false));
        pendingList.putAll(collectPendingDtos(Menu.class, false));
        pendingList.putAll(collectPendingDtos(Business.class, false));
        for (List<?> dtoList : pendingList.values()) {
            totalCnt += dtoList.size();
            // The server-mode check runs per list. Each DTO whose guid equals the literal below
            // takes one back off the count, so a list of three with one such DTO adds two.
            if (ServerModeChecker.isServerMode()){
                // The cast relies on every DTO in the lists being a BaseEntityDTO.
                for (IDto dto : (List<IDto>)dtoList){
                    //entities carrying the empty guid are not counted
                    if (((BaseEntityDTO)dto).guid.equals("00000000-0000-0000-0000-000000000000"))
                        totalCnt--;
                }
            }
        }


        if (totalCnt > 0)
            result = true;
        return result;
    }

    /**
     * Shares the synchronizable and localTimeStamp conditions with buildUnsyncedFilters. Only the
     * first condition differs, selecting rows with isDeleted true instead of the not-deleted
     * filter.
     */
    public static List<ColumnCondition> buildChangeFilters(long localTimeStamp) {
        List<ColumnCondition> changeConditions = new ArrayList<>();
        EntityRepository repo = EntityRepository.instance;
        changeConditions.add(new ColumnCondition("isDeleted", true, 1));
        changeConditions.add(new ColumnCondition("synchronizable", null, 8));
        changeConditions.add(new ColumnCondition("localTimeStamp", localTimeStamp, 3));
        return changeConditions;
    }

    /**
     * The lists hold the DTOs of the matching entities, keyed by DTO class name; U is whatever
     * element type the caller declares for them.
     */
    public static <U> Map<String, List<U>> mapEntitiesByClass
            (List<? extends Class<? extends BaseEntity>> classes, List<ColumnCondition> unSyncConditions) {
        Map<String, List<U>> result = new HashMap<>();
        for (Class<? extends BaseEntity> classType : classes) {
            // Each class is queried separately with the same condition list; classes with no
            // matches add no key.
            List<? extends BaseEntity> possiblyNewItems = EntityRepository.queryByFilters(classType, unSyncConditions);
            if (possiblyNewItems.size() > 0) {
                List newImages = toDtoList((List) possiblyNewItems);
                // Two entity classes producing the same DTO simple class name would leave only the
                // later class's list in the result.
                Map<String, List<U>> result2 = groupByClassName(newImages);
                result.putAll(result2);
            }
        }
        return result;
    }

    /**
     * Runs the same two queries as hasPendingChanges, without its guards, and returns the merged
     * DTO lists. Example: unsynced gives {K:[a,b]} and changes give {K:[c]}, so K maps to [a,b,c].
     */
    public static <T extends BaseEntity, U extends IDto<T>> Map<String, List<U>> collectPendingDtos(Class<?> classType, boolean allUnSyncEntities) {
        List<Class<? extends BaseEntity>> classes = getSyncClasses(classType);
        long localTimeStamp = getLocalTimeStamp(classType);
        if (allUnSyncEntities) {
            localTimeStamp = 0;
        }
        List<ColumnCondition> unSyncConditions = buildUnsyncedFilters(localTimeStamp);
        List<ColumnCondition> changeConditions = buildChangeFilters(localTimeStamp);
        Map<String, List<U>> result = mapEntitiesByClass(classes, unSyncConditions);
        Map<String, List<U>> result2 = mapEntitiesByClass(classes, changeConditions);
        //Put both results into a map
        Map<String, List<U>> dtos = new HashMap<>();
        // Both maps key by DTO simple class name. When both queries return the same DTO class, the
        // list from the change filters is appended to the unsynced list.
        dtos.putAll(result);
        for (Map.Entry<String, List<U>> entry : result2.entrySet()) {
            // A fresh list per key keeps the lists from the first query untouched while they are
            // concatenated.
            List<U> merged = new ArrayList<>();
            if (dtos.containsKey(entry.getKey())) {
                merged.addAll(dtos.get(entry.getKey()));
            }
            merged.addAll(entry.getValue());
            dtos.put(entry.getKey(), merged);
        }
        return dtos;
    }

    /**
     * Combines the repository's not-deleted filter with the same synchronizable and timestamp
     * conditions used for deleted rows.
     */
    public static List<ColumnCondition> buildUnsyncedFilters(long localTimeStamp) {
        List<ColumnCondition> unSyncConditions = new ArrayList<>();
        //get undeleted and unSynchedItems
        unSyncConditions.add(EntityRepository.notDeletedFilter());
        unSyncConditions.add(new ColumnCondition("synchronizable", null, 8));
        unSyncConditions.add(new ColumnCondition("localTimeStamp", localTimeStamp, 3));
        return unSyncConditions;
    }

    /**
     * The User area maps to the Business and Menu entity classes, not to User. Menu and Business
     * take their lists from their helpers, cast through Object. Any other class type gets null.
     */
    public static List<Class<? extends BaseEntity>> getSyncClasses(Class<?> classType) {
        List<Class<? extends BaseEntity>> classes = null;
        if (classType == EntityImage.class) {
            classes = new ArrayList<>();
            classes.add(EntityImage.class);
        } else if (classType == User.class) {
            classes = new ArrayList<>();
            classes.add(Business.class);
            classes.add(Menu.class);
        } else if (classType == Menu.class) {
            classes = (List<Class<? extends BaseEntity>>) (Object) MenuItemListHelper.getEntityClasses();
        } else if (classType == Business.class) {
            classes = (List<Class<? extends BaseEntity>>) (Object) BusinessUtils.getEntityClasses();
        }
        return classes;
    }

    /**
     * Keeps sync attributes by passing false to createDto.
     */
    public static <T extends EditableEntity, U extends IDto<T>> U toDto(T editableEntity) {
        boolean ignoreSyncAttributes = false;
        return createDto(editableEntity, ignoreSyncAttributes);
    }

    /**
     * Instantiates the entity's DTO class through its no-argument constructor and fills it with
     * fromEntity. If fromEntity throws, the error is logged and the partly filled DTO is still
     * returned.
     */
    public static  <T extends EditableEntity, U extends IDto<T>> U createDto(T editableEntity, boolean ignoreSyncAttributes) {
        IDto<T> dto = null;
        try {
            // If the DTO cannot be created, dto stays null, and fromEntity then throws. That
            // is caught and logged, so the method returns null and toDtoList drops the entry.
            dto = (IDto<T>) editableEntity.getDtoClass().newInstance();
        } catch (IllegalAccessException e) {
            Logger.error("uh0",e);
        } catch (InstantiationException e) {
            Logger.error("uh0",e);
        }
        try {
            dto.fromEntity(editableEntity, ignoreSyncAttributes);
        } catch (Exception e) {
            Logger.error("uh0",e);
        }
        return (U) dto;
    }

    /**
     * Converts in input order and skips any entity whose conversion returned null.
     */
    public static <T extends EditableEntity, U extends IDto<T>> List<U> toDtoList
            (List<T> editableEntities) {
        List<U> dtos = new ArrayList<>();
        U dto;
        for (T editableEntity : editableEntities) {
            dto = toDto(editableEntity);
            if (dto != null) {
                dtos.add(dto);
            }
        }
        return dtos;
    }

    /**
     * Serializes with the same exclusion choice as serializeToJson and passes the JSON through the
     * encrypter. The result is returned as a one-entry map under ENCRYPTED_DATA.
     */
    public static <T> Map<String, String> encryptPayload(Object payload, boolean ignoreSyncAttributes, Encrypter encrypter) {
        String json = serializeToJson(payload, ignoreSyncAttributes);
        json = encrypter.encrypt(json);
        Map<String, String> payLoadMap = new HashMap<>();
        payLoadMap.put("ENCRYPTED_DATA",json);
        return payLoadMap;
    }

    /**
     * Builds a one-entry map from the class's simple name to a list holding only the given DTO.
     */
    public static <T extends BaseEntity, U extends IDto<T>> Map<String, List<U>> wrapSingle(Class<?> classType, U dto) {
        Map<String, List<U>> payLoadMap = new HashMap<>();
        List<U> singleMap = new ArrayList<>();
        singleMap.add(dto);
        payLoadMap.put(classType.getSimpleName(), singleMap);
        return payLoadMap;
    }

    /**
     * Returns null for an empty list. Otherwise the whole given list, not a copy, goes under the
     * first element's runtime simple class name, so it assumes every element shares that class.
     */
    public static <T extends BaseEntity, U extends IDto<T>> Map<String, List<U>> groupByClassName(List<U> deletedDTOs) {
        Map<String, List<U>> collection = null;
        if (deletedDTOs.size() > 0) {
            collection = new HashMap<>();
            collection.put(deletedDTOs.get(0).getClass().getSimpleName(), deletedDTOs);
        }
        return collection;
    }

    /**
     * A new Gson is built per call. True applies SyncAttributeFieldMatcher over SyncAttribute;
     * false applies AnnotationFieldMatcher over IgnoredField.
     */
    public static String serializeToJson(Object o, boolean ignoreSyncAttributes) {
        Gson gsonBuilder;
        if (ignoreSyncAttributes) {
            GsonBuilder builder = new GsonBuilder();
            builder.setExclusionStrategies(new SyncAttributeFieldMatcher(SyncAttribute.class));
            gsonBuilder = builder.create();
        } else {
            GsonBuilder builder = new GsonBuilder();
            builder.setExclusionStrategies(new AnnotationFieldMatcher(IgnoredField.class));
            gsonBuilder = builder.create();
        }
        String res = gsonBuilder.toJson(o);
        return res;
    }

    /**
     * Areas are tried in the order images, user, menu, business, and the first whose class list
     * contains the type wins. Menu.class and Business.class are both in the user list, so they
     * resolve to the user timestamp. A type in no list gives 0.
     */
    public static long getTimeStampForClass(Class<?> classType) {
        long localTimeStamp = 0L;
        if (getSyncClasses(EntityImage.class).contains(classType)) {
            return getLocalTimeStamp(EntityImage.class);
        } else if (getSyncClasses(User.class).contains(classType)) {
            return getLocalTimeStamp(User.class);
        } else if (getSyncClasses(Menu.class).contains(classType)) {
            return getLocalTimeStamp(Menu.class);
        } else if (getSyncClasses(Business.class).contains(classType)) {
            return getLocalTimeStamp(Business.class);
        }
        return localTimeStamp;
    }

    /**
     * Reads the per-area last-sync timestamp from the session's device; any other type gives 0,
     * the same value allUnSyncEntities forces.
     */
    public static long getLocalTimeStamp(Class<?> classType) {
        long localTimeStamp = 0L;
        if (classType == EntityImage.class) {
            localTimeStamp = SessionManager.getInstance().getDevice().getImagesLastSyncTs();
        } else if (classType == User.class) {
            localTimeStamp = SessionManager.getInstance().getDevice().getUserLastSyncTs();
        } else if (classType == Menu.class) {
            localTimeStamp = SessionManager.getInstance().getDevice().getMenuLastSyncTs();
        } else if (classType == Business.class) {
            localTimeStamp = SessionManager.getInstance().getDevice().getBusinessLastSyncTs();
        }
        return localTimeStamp;
    }

    /**
     * Same one-entry shape as the typed overload, but accepts any payload and returns untyped
     * lists.
     */
    public static Map<String, List<?>> wrapSingle(Class<?> classType, Object payload) {
        Map<String, List<?>> payLoadMap = new HashMap<>();
        List<Object> singleMap = new ArrayList<>();
        singleMap.add(payload);
        payLoadMap.put(classType.getSimpleName(), singleMap);
        return payLoadMap;
    }

    /**
     * Builds the sync JSON for one image: a deleted image goes under the deleted key, and a
     * non-deleted one under the updated key. Returns null when neither map gets built.
     */
    public static String buildSyncMessage(EntityImage entityImage, Map<String, Object> controllerData) throws Exception {
        Map<String, List<EntityImageDTO>> collectionDeletedDTOs = null;
        Map<String, List<EntityImageDTO>> collectionUpdatedDTOs = null;
        boolean buildingForServer = true;
        boolean deleted = entityImage.isDeleted();
        if (!deleted) {
            List<EntityImage.ServerImageType> imageTypesToUpload = entityImage.getImageTypes();
            // The DTO for upload is created with sync attributes ignored.
            EntityImageDTO entityImageDTO = createDto(entityImage, buildingForServer);
            // The flag is true when a listed image type lacks its bytes. Example: types [CROPPED]
            // with null cropped bytes gives true, so nothing is wrapped and the method returns
            // null.
            boolean requiredImagePresent = ((imageTypesToUpload.contains(EntityImage.ServerImageType.CROPPED) && entityImageDTO.getCroppedImageBytes() == null)
                    || (imageTypesToUpload.contains(EntityImage.ServerImageType.SOURCE) && entityImageDTO.getSourceImageBytes() == null));
            if (!requiredImagePresent) {
                collectionUpdatedDTOs = SyncUtils.wrapSingle(EntityImageDTO.class, entityImageDTO);
            }
        } else {
            EntityImageDTO entityImageDTO = toDto(entityImage);
            collectionDeletedDTOs = SyncUtils.wrapSingle(EntityImageDTO.class, entityImageDTO);
        }
        boolean updatedEntities = (collectionUpdatedDTOs != null && collectionUpdatedDTOs.size() > 0);
        boolean deletedEntities = (collectionDeletedDTOs != null && collectionDeletedDTOs.size() > 0);

        String updatedEntitiesKey = null;
        String deletedEntitiesKey = null;
        String syncMessage = null;
        // Each key gets a fresh IdGenerator suffix and is set only when its map is non-empty. It
        // travels inside MessageDTO as a string that is replaced later.
        updatedEntitiesKey = (updatedEntities) ? "updatedEntitiesKey" + IdGenerator.newId() : null;
        deletedEntitiesKey = (deletedEntities) ? "deletedEntitiesKey" + IdGenerator.newId() : null;
        if (updatedEntities || deletedEntities) {
            MessageDTO messageDTO = new MessageDTO(11, controllerData, updatedEntitiesKey, deletedEntitiesKey);
            //build message object without data so everything is there but data
            syncMessage = SyncUtils.serializeToJson(messageDTO, false);
        }

        // Replacing the quoted key, quotes included, turns that field from a JSON string into the
        // nested serialized map; without the quotes the result would not be valid JSON.
        if (updatedEntities) {
            //replace the quoted placeholder key with the serialized entities
            String tempStr = "\"" + updatedEntitiesKey + "\"";
            String jsonUpdatedEntities = SyncUtils.serializeToJson(collectionUpdatedDTOs, false);
            syncMessage = syncMessage.replace(tempStr, jsonUpdatedEntities);
        }
        if (deletedEntities) {
            String tempStr = "\"" + deletedEntitiesKey + "\"";
            // Deleted DTOs are serialized with the sync-attribute exclusion, while updated ones
            // use the IgnoredField exclusion.
            String jsonDeletedEntities = SyncUtils.serializeToJson(collectionDeletedDTOs, true);
            syncMessage = syncMessage.replace(tempStr, jsonDeletedEntities);
        }
        return syncMessage;
    }
}
