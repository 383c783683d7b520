/*
 * Base Android application that prepares process-wide services before any screen runs. MultiDex is
 * installed in attachBaseContext, which the framework calls before onCreate. onCreate then updates
 * the security provider and probes TLSv1.2, installs a global RxJava error handler, and calls
 * ApplicationSetup.install last. Components can register weakly held low-memory listeners, which
 * onLowMemory calls while dropping any whose referent was collected. Static helpers delete the
 * cache directory and build a version string from the two static version fields.
 */
package com.ixlara.md.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ixlara.md.core.data.domainentities.Device;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import androidx.multidex.MultiDex;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import unnamed.AppInfo2;
import unnamed.ApplicationSetup;
import unnamed.Logger;
import unnamed.NonFatalException;
import unnamed.StringUtils;

public class MDApplication extends Application {

    /**
     * Implemented by components that want a callback when the system reports low memory; register
     * one through addLowMemoryListener.
     */
    public interface LowMemoryListener {
        void onLowMemory2();
    }

    /**
     * Listeners are held weakly, so registering one does not keep it alive; entries whose referent
     * was collected are pruned in onLowMemory.
     */
    public ArrayList<WeakReference<LowMemoryListener>> lowMemoryListeners = new ArrayList<>();


    /**
     * Both version fields start null and are combined by getVersionString.
     */
    public static Device.AppVersionTypeEnum appVersionType = null;
    public static Integer appVersionNumber = null;
    public ExecutorService executor;
    public ExecutorService backgroundExecutor;

    public static boolean initialized = false;

    /**
     * Numbers threads from 1 upward; the AtomicInteger gives concurrent newThread calls distinct
     * numbers.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, StringUtils.newBuilder("MenuDroid thread #").append(threadCount.getAndIncrement()).toString());
        }
    };


    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. It returns false at the first entry that cannot be deleted, leaving the
     * remaining entries in place; a plain file is simply deleted.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                boolean success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    public static String getVersionString() {
        return AppInfo2.appVersionTypeName(appVersionType, appVersionNumber);
    }

    /**
     * Removes the whole cache directory, including the directory itself; any exception is logged
     * and swallowed, so callers never see a failure.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }

        } catch (Exception e) {
            Logger.error("MDApplication", e);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be loaded before their classes are used, which can happen as
        // early as onCreate.
        MultiDex.install(MDApplication.this);
    }

    public void addLowMemoryListener(LowMemoryListener lowMemoryListener) {
        lowMemoryListeners.add(new WeakReference<>(lowMemoryListener));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Update the security provider so that TLSv1.2 is available
        try {
            // Every failure here is only printed, so startup continues with whatever provider is
            // already present.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            // Creating an engine from an initialised TLSv1.2 context checks that the protocol is
            // actually usable.
            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Global error handler: non-fatal errors are only logged, others go to the default handler
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // UndeliverableException wraps an error that arrived after its stream was
                // disposed, so its cause is checked as well.
                if (throwable instanceof NonFatalException
                        || (throwable instanceof UndeliverableException && throwable.getCause() instanceof NonFatalException)) {
                    Device.AppVersionTypeEnum versionType = MDApplication.appVersionType;
                    Log.e("MDApplication", throwable.getMessage());
                } else {
                    // Any other error is passed to the default uncaught handler as if it had been
                    // thrown on the current thread.
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
        ApplicationSetup.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info("MDApplication", "onLowMemory raised!");

        // The index advances only past live listeners, because remove shifts later entries down.
        // For [A, collected, B]: i=0 calls A; i=1 removes the collected entry, B moves to index 1
        // and is called; i=2 ends the loop.
        for (int i=0; i<lowMemoryListeners.size(); ) {
            WeakReference<LowMemoryListener> lowMemoryListenerWeakReference = lowMemoryListeners.get(i);
            LowMemoryListener lowMemoryListener = lowMemoryListenerWeakReference.get();
            if (lowMemoryListener == null) {
                lowMemoryListeners.remove(i);
            } else {
                lowMemoryListener.onLowMemory2();
                i++;
            }
        }
    }



}
