/*
 * Downloads a web file on a background thread, then reports on the main thread. execute runs
 * download on a new thread, then posts to the main looper either notifyDownloaded with the saved
 * file or a failure toast. download streams the HTTP body to disk and returns the file.
 * notifyDownloaded builds a view intent for that file through FileProviderHelper and posts it as a
 * notification on the OTHER channel.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixlara.ecatmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file offered by a web page (plain GET) into the app's download folder, then posts a
 * notification with the given icon that opens the file. A failure is shown as a toast.
 */
public class DownloadTask {

    /**
     * notifyDownloaded uses this channel and creates it on first use on API 26 and later.
     */
    public static final String CHANNEL_ID = "OTHER";

    public final Context context;
    public final int iconResId;
    public final String url;

    public DownloadTask(Context context, int iconResId, String url) {
        // Only the application context is kept, so the thread and the posted runnable hold no
        // activity after it closes.
        this.context = context.getApplicationContext();
        this.iconResId = iconResId;
        this.url = url;
    }

    /**
     * Starts the download in the background; the arguments are ignored.
     */
    public void execute(Void... unused) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Exception error = null;
                try {
                    file = download();
                } catch (Exception e) {
                    error = e;
                    Logger.error("DownloadTask", e);
                }
                // The values are copied into final locals so the main-thread runnable can read
                // them; exactly one of result and failure is non-null.
                final File result = file;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null)
                            notifyDownloaded(result);
                        else
                            Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, "DownloadTask").start();
    }

    public File download() throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx code and a missing body both become an IOException, so execute shows the
            // failure toast instead of saving an error page.
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("HTTP " + response.code() + " for " + url);

            // The name comes from Content-Disposition, else from the URL path, else a default; for
            // example, a path ending in report.pdf with no disposition header gives report.pdf.
            String fileName = URLUtil.guessFileName(url, response.header("Content-Disposition"), response.header("Content-Type"));
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // getExternalFilesDir returns null when shared storage is unavailable, so the file
            // then goes under the internal files folder.
            if (dir == null)
                dir = new File(context.getFilesDir(), "downloads");
            if (!dir.exists() && !dir.mkdirs())
                throw new IOException("Cannot create " + dir);

            // A previous download with the same name is overwritten, because FileOutputStream
            // truncates the file.
            File file = new File(dir, fileName);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8 * 1024];
                int count;
                // Copies in 8 KiB chunks until read returns -1; both streams close before the file
                // is returned.
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            }
            return file;
        }
    }

    public void notifyDownloaded(File file) {
        Uri uri = FileProviderHelper.getUriForFile(context, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The read grant lets the viewing app open the content URI. NEW_TASK is required because
        // the activity is started from a non-activity context.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, view,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Other notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResId)
                .setContentTitle(file.getName())
                .setContentText(context.getString(R.string.download_completed))
                .setContentIntent(pending)
                .setAutoCancel(true);
        try {
            // The id is the name's hash, so a later download with the same name replaces the
            // earlier notification instead of adding a second one.
            NotificationManagerCompat.from(context).notify(file.getName().hashCode(), builder.build());
        } catch (SecurityException e) {
            // Notifications not permitted: fall back to a toast.
            Toast.makeText(context, file.getName() + ": " + context.getString(R.string.download_completed), Toast.LENGTH_LONG).show();
        }
    }
}
