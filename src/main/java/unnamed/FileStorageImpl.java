package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Keeps images in the app's own pictures folder on external storage, which needs no storage
 * permission and is covered by the file provider (see {@link FileProviderHelper}).
 */
public class FileStorageImpl implements FileStorage {

    @Override
    public File getImageDirectory(String storageRoot) {
        File pictures = AppContext.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null)
            return null;
        return storageRoot == null ? pictures : new File(pictures, storageRoot);
    }
}
