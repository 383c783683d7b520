package unnamed;

import android.content.Context;
import android.net.Uri;

import com.ixlara.md.core.helpers.GenericFileProvider;

import java.io.File;

/**
 * Content Uris for the app's files through GenericFileProvider. The manifest declares the
 * provider with the authority "&lt;applicationId&gt;.fileprovider" and the paths in
 * res/xml/file_provider_paths.xml.
 */
public class FileProviderHelper {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Throws IllegalArgumentException when the file lies outside the provider's paths.
     */
    public static Uri getUriForFile(Context context, File file) {
        return GenericFileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
