package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Where a loaded image goes: the target view, its default drawable resource and the image
 * parameters, plus the handler of the thread that owns the view. {@link BitmapApplier} applies it.
 */
public class ImageCallback {

    public final Handler handler;
    public final ImageView target;
    public final Context context;
    public final int drawableId;
    public final ImageLoader2.ImageParams params;

    public ImageCallback(Handler handler, ImageView target, Context context, int drawableId, ImageLoader2.ImageParams params) {
        this.handler = handler;
        this.target = target;
        this.context = context;
        this.drawableId = drawableId;
        this.params = params;
    }
}
