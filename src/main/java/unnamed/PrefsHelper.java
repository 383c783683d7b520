/*
 * Saves objects in the app's private SharedPreferences as encrypted JSON. saveEntity turns an
 * object into JSON with Gson, appends the instance suffix, encrypts the result and stores it. The
 * store uses a preferences file and key both prefixed with the package name. getEntity reverses
 * this: it decrypts, checks for and strips the suffix, and parses with Gson. getInstance holds the
 * lazily created singleton that supplies the suffix.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {
    public static PrefsHelper instance;
    /**
     * Looked up reflectively once. If Editor has no apply method, it stays null and writes fall
     * back to commit.
     */
    public final static Method applyMethod;

    static {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException ignored) {
        }
        applyMethod = method;
    }

    public String suffix;

    /**
     * apply writes asynchronously and commit writes synchronously. An invocation failure also
     * falls through to commit.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        editor.commit();
    }

    public static String getPrefsName() {
        return IntentUtils.getPackageName() + ".APP_PREFS";
    }

    /**
     * Returns null when the key is missing or empty, when the suffix does not match, or when
     * decryption or parsing throws. Exceptions are logged, not rethrown.
     */
    public static <T> T getEntity(Class<T> clazz, String key) {
        String json;
        T obj = null;
        Encrypter crypto = Exceptions.getCrypto();
        final String prefName = getPrefsName();
        final String prefKey = IntentUtils.getPackageName() + "." + key;
        SharedPreferences prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String jsonEncrypted = prefs.getString(prefKey, null);
        boolean anyContent = !TextUtils.isEmpty(jsonEncrypted);

        if (anyContent) {
            try {
                Gson gson = new Gson();
                String decrypted = crypto.decrypt(jsonEncrypted);
                String decryptedCut = null;
                // stored values carry the instance suffix, which is cut off before parsing
                if (decrypted != null && decrypted.endsWith(PrefsHelper.getInstance().suffix)) {
                    // Keeps the decrypted text up to the suffix. If the suffix is absent,
                    // decryptedCut stays null and Gson returns null for it.
                    decryptedCut = decrypted.substring(0, decrypted.length() - PrefsHelper.getInstance().suffix.length());
                }
                if (DeviceDTO.class.equals(clazz)) {
                    AppContext.log(6, decryptedCut);
                }
                json = decryptedCut;
                obj = gson.fromJson(json, clazz);
            } catch (Exception e) {
                Logger.error("u80", e);
            }
        }
        return obj;
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    /**
     * A null object stores an empty string without encryption, which getEntity later treats as no
     * content and returns null.
     */
    public static <T> void saveEntity(String key, T obj) {
        Encrypter crypto = Exceptions.getCrypto();
        String json = "";
        if (obj != null) {
            Gson gson = new Gson();
            json = gson.toJson(obj);
            String originalShit = null;
            if (json != null) {
                // The suffix is appended before encryption so getEntity can check it after
                // decrypting.
                originalShit = StringUtils.newBuilder(json).append(PrefsHelper.getInstance().suffix).toString();
            }
            json = originalShit;
            json = crypto.encrypt(json);
        } else {
            Logger.info("u80", "Entity was null when calling saveEntityToPref()!, prefName=APP_PREFS, prefKey=" + key);
        }
        final String prefName = getPrefsName();
        final String prefKey = IntentUtils.getPackageName() + "." + key;
        SharedPreferences prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(prefKey, json);
        applyOrCommit(edit);
    }

    /**
     * Builds the suffix from ColumnNames.decode as UTF-8 text. If decoding throws, the error is
     * printed and the suffix stays null.
     */
    public PrefsHelper() {
        String suffixInternal = null;
        try {
            byte[] bytes = ColumnNames.decode("");
            String buu = null;
            try {
                buu = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            suffixInternal = buu;
        } catch (DecodeException err) {
            err.printStackTrace();
        }
        this.suffix = suffixInternal;
    }
}
