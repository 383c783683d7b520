/*
 * Saves a bitmap as a JPEG named content.jpg, either in app-private file storage or in an
 * ecatalog/cache folder on external storage. It returns a content Uri for the file from
 * FileProviderHelper. Every call writes to the same file name, so a Uri from an earlier call will
 * then show the newest image.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class UriUtils {

    public static Uri saveBitmap(Activity activity, Bitmap bitmap, boolean internal) throws Exception {
        Uri result = null;

        // A result of 0 means granted. If the external path lacks either storage permission, the
        // method asks for both under request code 2 and returns null at once. It does not wait for
        // the answer, so the caller must try again later.
        if (!internal && (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0 || androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    2
            );

            return result;
        }

        File photo = null;

        FileOutputStream stream = null;

        try {
            if (internal) {
                photo = AppContext.context.getFileStreamPath("content.jpg");
                stream = AppContext.context.openFileOutput("content.jpg", Context.MODE_PRIVATE);
            } else {
                File folder = new File(Environment.getExternalStorageDirectory(), "ecatalog/cache");

                // The .nomedia file is created only when the folder is new, so media scanners skip
                // the cached images.
                if(!folder.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    folder.mkdirs();
                    //noinspection ResultOfMethodCallIgnored
                    (new File(folder, ".nomedia")).createNewFile();
                }

                photo = new File(folder, "content.jpg");

                stream = new FileOutputStream(photo);
            }

            // The quality is 90 on a scale of 0 to 100. The boolean result of compress is not
            // checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            // The stream is closed even if opening or compressing throws; the exception then
            // propagates and no Uri is returned.
            ResourceUtils.closeQuietly(stream);
        }

        if (photo != null) {
            result = getContentUri(photo);
        }

        return result;
    }

    public static Uri getContentUri(File image) {
        return FileProviderHelper.getUriForFile(AppContext.context, image);
    }

}
