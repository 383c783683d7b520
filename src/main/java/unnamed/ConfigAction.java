/*
 * Serves three callback roles from one object, with target holding what each acts on and type
 * choosing the branch in apply. The callback a takes an image URI for a crop screen, apply either
 * fetches an indexed item or builds a combined time request to an address, and run releases a
 * latch. Every method casts target unchecked, so each instance needs the class its role expects.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public final class ConfigAction implements h0, ao, v {

    public final int type;
    public final Object target;

    public ConfigAction(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void a(Object o) {
        CropImageActivity activity = (CropImageActivity) this.target;
        Uri uri = (Uri) o;
        // For a null URI only F is called on the activity; the block below is skipped.
        if (uri == null) {
            activity.F();
        }

        if (uri != null) {
            activity.f = uri;
            // When CropImage.d is true for the URI on API 23 or later, read-storage permission is
            // requested with code 201 and loading waits; otherwise the stored URI goes to the crop
            // view if one exists.
            if (CropImage.d(activity, uri) && Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
            } else {
                CropImageView cropImageView = activity.h;
                if (cropImageView != null) {
                    cropImageView.setImageUriAsync(activity.f);
                }
            }
        }
    }

    @Override
    public Object apply(Object o) {
        switch (type) {
            // Type 1 treats the input as an Integer index; every other type expects an
            // InetAddress.
            case 1: {
                CompletionCallback interval = (CompletionCallback) target;
                Integer idx = (Integer) o;
                return interval.get(idx);
            }
            default: {
                SntpClient client = (SntpClient) target;
                InetAddress address = (InetAddress) o;
                // Five requests to the same address, each falling back on error, zipped together.
                ws range = new ys(1, 5);
                ArrayList list = new ArrayList<>(fa.E(range, 10));
                Iterator iterator = range.iterator();
                while (((xs) iterator).f) {
                    ((vs) iterator).a();
                    NtpTask task = new NtpTask(address, client);
                    zd0 request = new zd0<>(task);
                    // The scheduler is read on each of the five passes, and a null one aborts the
                    // whole build with NullPointerException.
                    fc0 scheduler = jc0.c;
                    if (scheduler == null) {
                        throw new NullPointerException("scheduler is null");
                    }
                    ke0 subscribed = new ke0<>(request, scheduler);
                    de0 observed = new de0<>(subscribed, scheduler);
                    NoOpFunction errorFunction = NoOpFunction.errorFunction;
                    list.add(new fe0(observed, errorFunction, null));
                }
                NoOpFunction zipper = NoOpFunction.zipper;
                return new pe0<>(list, zipper);
            }
        }
    }

    @Override
    public void run() {
        CountDownLatch latch = (CountDownLatch) target;
        latch.countDown();
    }
}
