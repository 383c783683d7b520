package unnamed;

import java.io.File;

/**
 * Where the app keeps image files it creates (camera shots).
 */
public interface FileStorage {

    /**
     * The directory for images under the given storage root folder name, or null when there is
     * no external storage. The directory may not exist yet.
     */
    File getImageDirectory(String storageRoot);
}
