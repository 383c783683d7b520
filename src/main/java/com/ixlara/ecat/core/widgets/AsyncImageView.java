/*
 * Shows a bitmap for a resource and image type, fetched through ImageLoader2, with a configurable
 * default image in the meantime. loadImage stores the source, attaches this view as listener to
 * the loader's request and calls refreshImage. refreshImage reads the loader's cache at the view's
 * size and, on a miss, shows the default and executes the request. onImageRequestEnded then reads
 * the cache again and displays the result, and each request callback is forwarded to the optional
 * OnImageViewLoadListener. resource, imageType and bitmap are shared across these synchronized
 * calls, and SavedState carries the source across recreation so it is loaded again on restore.
 */
package com.ixlara.ecat.core.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IResource;
import com.ixlara.ecat.core.image.Resource;

import unnamed.ImageBinder;
import unnamed.ImageLoader2;
import unnamed.ImageRequest;
import unnamed.Logger;

public class AsyncImageView extends ImageView implements ImageRequest.RequestListener {
    /**
     * Selects which default field setDefaultImage uses: 0 means defaultResId, 1 defaultDrawable, 2
     * defaultBitmap, and any other value, including the initial -1, clears the image.
     */
    public int defaultImageType = -1;
    /**
     * Bitmap currently shown from the loader; while it is non-null setDefaultImage leaves the view
     * alone, and loadImage, refreshImage and cancelImage reset it to null before a new lookup.
     */
    public Bitmap bitmap;
    public OnImageViewLoadListener listener;
    public IResource resource;
    public EntityImage.ClientImageType imageType;
    /**
     * Built once per view and handed to ImageLoader2 with every request made by createRequest.
     */
    public BitmapFactory.Options decodeOptions = ImageBinder.createDecodeOptions();
    /**
     * Boolean rather than boolean so it can be null: true after a resource or drawable, false
     * after a bitmap, null when no default is set.
     */
    public Boolean fromResource;

    public Drawable defaultDrawable;
    public int defaultResId;
    public Bitmap defaultBitmap;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnImageViewLoadListener {
        public void onImageLoaded(AsyncImageView view, Bitmap bitmap);
        public void onImageLoadError(AsyncImageView view, Throwable t);
        public void onImageLoadStarted(AsyncImageView view);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState below; the load is
        // started again only when both the resource and the image type were restored.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.resource != null && savedState.imageType != null) {
            loadImage(savedState.resource, savedState.imageType);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, resource, imageType);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        this.listener = listener;
    }

    public void setDefaultImageResource(int defaultImage) {
        this.defaultImageType = 0;
        this.defaultResId = defaultImage;
        setDefaultImage(true);
    }

    public void setDefaultImageDrawable(Drawable defaultImage,
            boolean fromResource) {
        this.defaultImageType = 1;
        this.defaultDrawable = defaultImage;
        setDefaultImage(fromResource);
    }

    public void setDefaultImageBitmap(Bitmap defaultImage) {
        this.defaultImageType = 2;
        this.defaultBitmap = defaultImage;
        setDefaultImage(false);
    }

    /**
     * Only replaces the picture while no loaded bitmap is present. Each branch calls
     * setFromResource after the setImage call because the overridden setters also write that flag,
     * so the caller's value has to come last to win.
     */
    private synchronized void setDefaultImage(boolean fromResource) {

        if (this.bitmap == null) {
            switch (defaultImageType) {
            case 0:
                this.setImageResource(defaultResId);
                setFromResource(fromResource);
                break;
            case 1:
                this.setImageDrawable(defaultDrawable);
                setFromResource(fromResource);
                break;
            case 2:
                this.setImageBitmap(defaultBitmap);
                setFromResource(fromResource);
                break;
            default:
                this.setImageDrawable(null);
                setFromResource(null);
            }
        }
    }

    /**
     * Returns null while resource or imageType is unset, so callers use it only after a source is
     * assigned; the request is keyed by the given resource and reports back to this view.
     */
    public final ImageRequest createRequest(IResource resource) {
        if (hasImageSource()) {
            return ImageLoader2.getInstance().startRequest(resource, this, null, this.decodeOptions);
        }
        return null;
    }

    /**
     * Loads the image for the given resource and image type.
     */
    public synchronized void loadImage(final IResource resource,
            final EntityImage.ClientImageType imageType) {
        // A previous source is cancelled only when the name or the image type differs; loading the
        // same pair again keeps the running request.
        if (hasImageSource() && (!TextUtils.equals(this.resource.getName(), resource.getName()) || !this.imageType.equals(imageType))) {
            cancelImage();
        }

        this.resource = resource;
        this.imageType = imageType;

        if (bitmap != null) {
            bitmap = null;
        }

        // Registering before refreshImage means that if the cache misses and the request is
        // executed there, its end, failure and cancel callbacks reach this view.
        createRequest(resource).addListener(this);

        refreshImage(false);
    }

    public final boolean hasImageSource() {
        return (this.resource != null && this.imageType != null);
    }

    /**
     * With cleanOnly false the bitmap is first looked up in the loader cache at the view's size
     * and image type; with cleanOnly true that lookup is skipped, so the default image is shown
     * and the request is executed every time.
     */
    public final synchronized void refreshImage(boolean cleanOnly) {
        
        if (hasImageSource()) {
            if (this.bitmap != null) {
                this.bitmap = null;
            }

            if (!cleanOnly) {
                this.bitmap = ImageLoader2.getBitmap(
                        resource,
                        new ImageLoader2.ImageParams(new ImageLoader2.ImageSize(this), imageType));
            }

            if (bitmap != null) {
                this.setImageBitmap(bitmap);
            } else {
                Logger.debug("AsyncImageView",
                        "Cache miss. Starting to load the image at the given URL");
                // On a miss the default image stays visible until onImageRequestEnded swaps in the
                // loaded bitmap.
                this.setDefaultImage(false);
                Logger.info("AsyncImageView", "Log001 Requesting image name: "
                        + resource.getName());
                createRequest(resource).execute(getContext());
            }
        }
    }

    /**
     * Detaches this view from the request for the current source, then clears resource and
     * imageType so hasImageSource turns false and a late onImageRequestEnded skips the cache read.
     */
    public void cancelImage() {
        if (hasImageSource()) {
            createRequest(resource).removeListener(this);
            
        }
        resource = null;
        imageType = null;

        if (bitmap != null) {
            bitmap = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        // A recycled bitmap would fail when drawn, so it is logged and null is returned instead.
        Bitmap bitmap = super.getDrawingCache(autoScale);
        if (bitmap != null && bitmap.isRecycled()) {
            Logger.error("AsyncImageView", new Throwable(
                    "Error: Trying to use a recycled bitmap."));
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // Drawing errors are logged instead of crashing the view
            Logger.error("AsyncImageView", e);
        }
    }

    @Override
    public synchronized void onImageRequestEnded(ImageRequest request,
            Bitmap bitmap) {
        
        // The bitmap handed in by the request is not displayed directly; it is read again from the
        // cache for the current resource, size and type, so what is shown matches the view's
        // present source. The listener still receives the request's bitmap, even when no source is
        // set.
        if (this.resource != null && this.imageType != null) {
            Logger.info("AsyncImageView", "Log001 onImageRequestEnded, image name: "
                    + resource.getName() + ", imageTypeRequested: "
                    + imageType);
            this.bitmap = ImageLoader2.getBitmap(
                    resource,
                    new ImageLoader2.ImageParams((new ImageLoader2.ImageSize(this)), imageType));
            if (this.bitmap != null) {
                this.setImageBitmap(this.bitmap);
            }
        }

        if (this.listener != null) {
            this.listener.onImageLoaded(this, bitmap);
        }
    }

    @Override
    public void onImageRequestStarted(ImageRequest request) {
        if (this.listener != null) {
            this.listener.onImageLoadStarted(this);
        }
    }

    @Override
    public void onImageRequestFailed(ImageRequest request, Throwable t) {
        if (this.listener != null) {
            this.listener.onImageLoadError(this, t);
        }
    }

    @Override
    public void onImageRequestCancelled(ImageRequest request) {
        // Cancellation is reported through onImageLoadError with a null Throwable, so listeners
        // must accept null there.
        if (this.listener != null) {
            this.listener.onImageLoadError(this, null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Resources and drawables mark the image as coming from resources; setDefaultImage may
        // overwrite this flag right after.
        super.setImageResource(resId);
        this.setFromResource(true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.setFromResource(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A recycled bitmap is logged and swapped for null, which clears the view instead of
        // failing later during drawing.
        if (bm != null && bm.isRecycled()) {
            Logger.error("AsyncImageView", new Throwable(
                    "Error: Trying to use a recycled bitmap."));
            bm = null;
        }
        super.setImageBitmap(bm);
        this.setFromResource(false);
    }

    public void setFromResource(Boolean fromResource) {
        this.fromResource = fromResource;
    }

    /**
     * Keeps only what is needed to rebuild the request: the resource's name, type and URL plus the
     * image type.
     */
    public static class SavedState extends BaseSavedState {
        public IResource resource;
        public EntityImage.ClientImageType imageType;

        public SavedState(Parcelable superState, IResource resource, EntityImage.ClientImageType imageType) {
            super(superState);
            this.resource = resource;
            this.imageType = imageType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written as three strings followed by the serialized image type; the Parcel
            // constructor must read them back in exactly this order.
            dest.writeString(resource == null ? null : resource.getName());
            dest.writeString(resource == null ? null : resource.getType());
            dest.writeString(resource == null ? null : resource.getUrl());
            dest.writeSerializable(imageType != null ? imageType : null);
        }

        SavedState(Parcel source) {
            super(source);
            String resourceName = source.readString();
            String resourceType = source.readString();
            String resourceUrl = source.readString();
            // A Resource is rebuilt from the three strings whether or not they were null when
            // written.
            resource = new Resource(resourceName, resourceType, resourceUrl);
           imageType = (EntityImage.ClientImageType) source.readSerializable(); 
        }
        
        /**
         * Creator the framework uses to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
