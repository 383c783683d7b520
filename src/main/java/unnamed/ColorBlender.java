package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Serialization helpers (objects to text for filter constraints and bundles, Base64, typed lists),
 * tag list normalization and the app's event broadcasts.
 */
public class ColorBlender {

    /** Styleable for the MaxWidth layouts: index 0 is android:maxWidth. */
    public static final int[] maxWidthStyleable = {android.R.attr.maxWidth};

    /** Extra key of the item sent with an event; also used for Serializable payloads. */
    private static final String ITEM_EXTRA = Serializable.class.getName();

    /**
     * The object as text (Base64 of its Java serialization), such as a filter passed as a Filter
     * constraint. Null gives null. deserialize reads it back.
     */
    public static String serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + object.getClass().getName(), e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The object written by serialize, or null for null, empty or unreadable text. */
    public static Serializable deserialize(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
            Logger.warn("ColorBlender", e);
            return null;
        }
    }

    /** The bytes as Base64 text without line breaks; null gives null. */
    public static String encodeToString(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The list with every element of type clazz. Elements that JSON parsing left as generic maps
     * are converted to clazz through Gson; elements already of that type are kept.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> convertList(Class<T> clazz, List<T> list) {
        if (list == null) {
            return null;
        }
        boolean typed = true;
        for (Object element : list) {
            if (element != null && !clazz.isInstance(element)) {
                typed = false;
                break;
            }
        }
        if (typed) {
            return list;
        }
        Gson gson = new Gson();
        List<T> result = new ArrayList<>(list.size());
        for (Object element : (List<Object>) list) {
            result.add(element == null || clazz.isInstance(element) ? (T) element : gson.fromJson(gson.toJsonTree(element), clazz));
        }
        return result;
    }

    /**
     * Tags typed as text separated by commas, trimmed, without empty or repeated tags, joined with
     * separator. With lowerCase the tags are also lower-cased (as stored); for example
     * (" Hot,cold,, hot", ",", true) gives "hot,cold".
     */
    public static String normalizeTags(String text, String separator, boolean lowerCase) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : text.split(",")) {
            String t = tag.trim();
            if (lowerCase) {
                t = t.toLowerCase(Locale.getDefault());
            }
            if (!t.isEmpty()) {
                tags.add(t);
            }
        }
        return TextUtils.join(separator, tags);
    }

    /**
     * The sync status intent, also broadcast locally (SynchronizationActivity listens): the event
     * code under the LicenseEvent class name (eventCode, else code, as EntitySynchronizer
     * passes its status codes 14-31), the message, the progress, the error under the Exception
     * class name and an optional data item.
     */
    public static Intent buildStatusIntent(String tag, int code, String message, Exception error,
                                           Integer progress, Integer eventCode, Serializable data) {
        Intent intent = new Intent(tag);
        intent.putExtra(LicenseEvent.class.getName(), eventCode != null ? eventCode : Integer.valueOf(code));
        if (message != null) {
            intent.putExtra("MESSAGE", message);
        }
        if (error != null) {
            intent.putExtra(Exception.class.getName(), error);
        }
        if (progress != null) {
            intent.putExtra("PROGRESS", progress.intValue());
        }
        if (data != null) {
            intent.putExtra(ITEM_EXTRA, data);
        }
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return intent;
    }

    /** Broadcasts the event code (under the LicenseEvent class name) with the given action. */
    public static void sendEvent(String action, int code) {
        sendEvent(action, code, null);
    }

    /** Broadcasts the event code with an item under the Serializable class name. */
    public static void sendEvent(String action, int code, Serializable item) {
        Intent intent = new Intent(action);
        intent.putExtra(LicenseEvent.class.getName(), Integer.valueOf(code));
        if (item != null) {
            intent.putExtra(ITEM_EXTRA, item);
        }
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }
}
