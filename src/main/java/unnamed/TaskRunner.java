/*
 * Runs one of three unrelated jobs, chosen by the type code given at construction, with three
 * untyped slots whose meaning depends on that code. Type 0 loads EmojiCompat metadata in the
 * background, type 1 calls CrashReportDialogHelper.b, and any other value calls
 * LegacySenderService.a. Each job casts the slots to the types it needs, so a wrong type fails
 * only when run executes.
 */
package unnamed;

import android.content.Intent;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.util.concurrent.ThreadPoolExecutor;

import org.acra.config.CoreConfiguration;
import org.acra.dialog.CrashReportDialogHelper;
import org.acra.sender.LegacySenderService;

public final class TaskRunner implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunner(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                EmojiCompatInitializer.BackgroundDefaultLoader loader = (EmojiCompatInitializer.BackgroundDefaultLoader) this.first;
                EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                // Throws NullPointerException for a null loader before the try, so that case never
                // reaches the callback.
                loader.getClass();
                try {
                    EmojiCompat.Config config = DefaultEmojiCompatConfig.create(loader.mContext);
                    if (config != null) {
                        FontRequestEmojiCompatConfig.FontRequestMetadataLoader metadataLoader = (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) config.mMetadataLoader;
                        // The supplied pool is stored in the metadata loader, under that loader's
                        // lock, before load starts.
                        synchronized (metadataLoader.mLock) {
                            metadataLoader.mExecutor = threadPoolExecutor;
                        }
                        config.mMetadataLoader.load(new androidx.emoji2.text.c(loader, callback, threadPoolExecutor));
                        return;
                    }
                    // A null config becomes an exception, so the catch below reports it like any
                    // other failure.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable th) {
                    callback.onFailed(th);
                    // After a failure the pool is shut down and accepts no new tasks.
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 1:
                CrashReportDialogHelper.b((CrashReportDialogHelper) this.first, (String) this.second, (String) this.third);
                return;
            default:
                LegacySenderService.a((LegacySenderService) this.first, (CoreConfiguration) this.second, (Intent) this.third);
                return;
        }
    }
}
