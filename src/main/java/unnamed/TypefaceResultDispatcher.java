/*
 * Passes a font-loading result to the Handler's thread. A result code of 0 posts a
 * TypefaceRetrievedTask with the typeface, and any other code posts a FontRetrievalFailureTask
 * with that code, each carrying the ColorBlender callbacks.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

public class TypefaceResultDispatcher {
    public final ColorBlender callbacks;
    public final Handler handler;

    public TypefaceResultDispatcher(ColorBlender colorBlender, Handler handler) {
        this.callbacks = colorBlender;
        this.handler = handler;
    }

    public void dispatch(FontLoader.TypefaceResult result) {
        boolean z = true;
        if (result.resultCode != 0) {
            z = false;
        }
        if (z) {
            Typeface typeface = result.typeface;
            this.handler.post(new TypefaceRetrievedTask(this, this.callbacks, typeface));
        } else {
            this.handler.post(new FontRetrievalFailureTask(this, this.callbacks, result.resultCode));
        }
    }
}
