/*
 * Waits for the next global layout pass after registration, when the view has been laid out. It
 * then loads the resource's image of the given type into the view, sized to that view, and
 * unregisters itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;

public class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View view;
    public final boolean shrinkDensity;
    public final IResource resource;
    public final EntityImage.ClientImageType imageType;

    public ImageLayoutListener(View view, boolean shrinkDensity, IResource resource, EntityImage.ClientImageType imageType) {
        this.view = view;
        this.shrinkDensity = shrinkDensity;
        this.resource = resource;
        this.imageType = imageType;
    }

    @Override
    public void onGlobalLayout() {
        // The size is taken at layout time, not at construction.
        ImageLoader2.ImageSize imageSize= new ImageLoader2.ImageSize(view);

        if(shrinkDensity){
            // Each side is cut to a quarter, so 1080 x 720 becomes 270 x 180.
            imageSize = new ImageLoader2.ImageSize(imageSize.width / 4 , imageSize.height / 4);
        }

        ImageLoader.loadInto(view, resource,imageType, imageSize);
        // Removing itself keeps later layout passes from loading the image again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
