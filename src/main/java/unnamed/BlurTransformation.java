/*
 * Makes a blurred copy of a bitmap with RenderScript's intrinsic blur, using the radius fixed at
 * construction. Each call to transform creates its own RenderScript context, runs the blur from an
 * input allocation into an output allocation, copies the result into a new bitmap and destroys the
 * context.
 */
package unnamed;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurTransformation implements ImageTransform {
    private final float radius;

    public BlurTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        if (original == null) {
            return null;
        }
        // ARGB_8888 holds four bytes per pixel, which matches the U8_4 element the blur script is
        // created with.
        Bitmap blurredBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(AppContext.context);

        Allocation input = Allocation.createFromBitmap(rs, original);
        // The output takes the input's type, so both allocations have the same size and element.
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // The radius is the value the constructor receives. ScriptIntrinsicBlur
        // accepts radii up to 25.
        script.setRadius(radius);

        script.setInput(input);

        script.forEach(output);

        output.copyTo(blurredBitmap);

        // Destroying the context here releases it on each call; a null input returns before any
        // context is made.
        rs.destroy();

        return blurredBitmap;
    }
}
