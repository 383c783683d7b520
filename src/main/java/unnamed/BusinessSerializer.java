package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers for the values that entities keep as serialized text (params maps, price, modifier
 * and tax lists) and for lists inside server replies. Fields marked {@link IgnoredField} and
 * transient fields are never written.
 */
public final class BusinessSerializer {

    private static Gson gson;

    private BusinessSerializer() {
    }

    private static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setExclusionStrategies(new AnnotationFieldMatcher(IgnoredField.class))
                    .create();
        }
        return gson;
    }

    /**
     * Returns the JSON text of the value, or null for a null value.
     */
    public static String serialize(Object value) {
        if (value == null) {
            return null;
        }
        return getGson().toJson(value);
    }

    /**
     * Reads a value of the given class from JSON text. Null or blank text gives null.
     */
    public static <T> T deserialize(Class<T> clazz, String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return getGson().fromJson(json, clazz);
    }

    /**
     * Reads a JSON array as a modifiable list, for example deserializeList(Price[].class, json).
     * Null, blank or "null" text gives an empty list.
     */
    public static <T> List<T> deserializeList(Class<T[]> arrayClass, String json) {
        T[] array = deserialize(arrayClass, json);
        List<T> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    /**
     * Reads the list stored under key in a server reply map. The value may be a parsed JSON array
     * (a List of maps) or JSON text; a single object counts as a list of one. A missing value gives
     * an empty list.
     */
    public static <T> List<T> readList(Class<T> clazz, Map<?, ?> map, String key) {
        List<T> list = new ArrayList<>();
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return list;
        }
        JsonElement tree = value instanceof String
                ? JsonParser.parseString((String) value)
                : getGson().toJsonTree(value);
        if (tree.isJsonArray()) {
            JsonArray array = tree.getAsJsonArray();
            for (JsonElement element : array) {
                if (!element.isJsonNull()) {
                    list.add(getGson().fromJson(element, clazz));
                }
            }
        } else if (tree.isJsonObject()) {
            list.add(getGson().fromJson(tree, clazz));
        }
        return list;
    }

    /**
     * Creates a new, unsaved instance of the entity class through its public no-argument
     * constructor.
     */
    public static <T> T createEntity(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Returns the DTO class that carries the given entity class to and from the server, for
     * example ProductDTO for Product.
     */
    public static Class<? extends IDto> getSerializedClass(Class<? extends EditableEntity> entityClass) {
        return createEntity(entityClass).getDtoClass();
    }
}
