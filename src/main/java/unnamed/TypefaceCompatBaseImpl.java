/*
 * Turns font data into Typeface objects from three sources: a content-provider URI, a raw input
 * stream, or an app resource. Each source copies the bytes into a temporary file from
 * TypefaceCompatUtil, loads it with Typeface.createFromFile, and deletes the file afterwards. When
 * there are several font variants, the one closest to the requested style is chosen by a
 * weight-and-italic score. Typefaces built from a resource font family are recorded in the map
 * field, keyed by the native handle that f reads by reflection, so that handle leads back to its
 * family.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCompatBaseImpl {

    /**
     * Maps a typeface's native handle, as returned by f, to the resource font family it was built
     * from; only non-zero handles are stored.
     */
    @SuppressLint("BanConcurrentHashMap")
    public ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> a = new ConcurrentHashMap<>();

    /**
     * Returns null at once for an empty array. Otherwise it picks the closest font with e, opens
     * that font's URI through the ContentResolver, and decodes the stream with c.
     */
    public Typeface b(Context context, CancellationSignal cancellationSignal, final FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }

        FontInfo bestFont = e(fonts, style);

        InputStream inputStream = null;
        Typeface typeFace = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(bestFont.getUri());
            typeFace = c(context, inputStream);
        } catch (IOException e) {
        } finally {
            // The stream is closed whether or not decoding succeeded, and a failed close is
            // ignored; an IOException while opening leaves the result null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return typeFace;
    }


    /**
     * Scores each font as twice its weight distance from 400 (regular) or 700 (bold), plus 1 for
     * an italic mismatch, and keeps the lowest score. For BOLD|ITALIC, a 600 upright font scores
     * 100*2+1=201 and a 700 italic font scores 0. Doubling means any weight difference outweighs
     * italics.
     */
    public FontInfo e(final FontInfo[] fonts, int style) {
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        int bestScore = Integer.MAX_VALUE;
        FontInfo bestFont = null;
        for (FontInfo font : fonts) {
            int score = Math.abs(font.getWeight() - targetWeight) * 2;
            score += font.isItalic() == targetItalic ? 0 : 1;

            // The null check makes the first font the starting best, and the strict comparison
            // keeps the earlier font when two scores tie.
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }


    /**
     * Returns null if no temp file is available, the copy fails, or createFromFile throws a
     * RuntimeException.
     */
    public Typeface c(Context context, InputStream is) {
        final File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }

        try {
            if (!TypefaceCompatUtil.copyToFile(file, is)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs in every case, including after a successful load, so no temporary copy is left
            // behind.
            file.delete();
        }
    }


    /**
     * Same temp-file steps as c, but the bytes are copied from the resource with the given id.
     */
    public Typeface d(Context context, Resources resources, int id,
                                       String path, int style) {
        final File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }

        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }


    /**
     * Chooses among the family's entries with the same score as e (2 per weight unit, 1 for an
     * italic mismatch). A family with no entries returns null.
     */
    public Typeface a(Context context, FontFamilyFilesResourceEntry family, Resources resources,
                                     int style) {
        final FontFileResourceEntry[] files = family.getEntries();
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        int closestScore = Integer.MAX_VALUE;
        FontFileResourceEntry bestFont = null;
        for (FontFileResourceEntry font : files) {
            int score = Math.abs(font.getWeight() - targetWeight);
            score *= 2;
            score += font.isItalic() == targetItalic ? 0 : 1;

            if (bestFont == null || closestScore > score) {
                bestFont = font;
                closestScore = score;
            }
        }
        if (bestFont == null) {
            return null;
        }

        // The chosen entry's resource id and file name build the typeface, and the caller's style
        // is passed through unchanged.
        Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context,
                resources,
                bestFont.getResourceId(),
                bestFont.getFileName(),
                style);

        long nativeInstance = f(typeface);
        // A zero handle, from a null typeface or a failed reflective read, is not recorded in the
        // map.
        if (nativeInstance != 0) {
            this.a.put(nativeInstance, family);
        }

        return typeface;
    }


    /** Reads the native instance handle of the given typeface, or 0 if it is unavailable. */
    public static long f(Typeface typefaceHolder) {
        // A null typeface has no handle, so 0 is returned, the same value used for failures.
        if(typefaceHolder == null) {
            return 0;
        }

        try {
            // The handle is a non-public field of Typeface, so it is read by reflection after
            // setAccessible.
            final Field field = Typeface.class.getDeclaredField("native_instance");
            field.setAccessible(true);

            // Reading the value through Number accepts the field whether it holds an int or a
            // long.
            long nativeInstance = ((Number) field.get(typefaceHolder)).longValue();
            return nativeInstance;
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
        }

        // Reached only after one of the two reflection exceptions has been logged.
        return 0;
    }
}
