package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for the view's first layout, then gives it a blurred snapshot of itself as background
 * (the fallback of BusinessUtils.applyViewBackground when there is no background image).
 */
public class BackgroundListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View view;

    public BackgroundListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: later layout passes keep the background set here.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (view.getWidth() * view.getHeight() > 0) {
            Bitmap backgroundBitmap = ImageLoader.captureBlurred(view);
            view.setBackground(new BitmapDrawable(view.getResources(), backgroundBitmap));
        }
    }
}
