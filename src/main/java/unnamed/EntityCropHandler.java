package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecat.core.widgets.AsyncImageView;
import com.ixlara.ecatmanager.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manages the cropping/cropped image for one entity image.
 */
public class EntityCropHandler {
    /**
     * Set to null by reset(); applyBitmap, refreshView and getTempFile dereference it, so the
     * handler is only usable for display work before reset.
     */
    public ImageView imageView;

    public BaseEntity entity;

    // The specific entity image that this handler manages.
    public EntityImage entityImage;

    // The type of entity image that this object handles.
    public EntityImage.ClientImageType imageType;

    public boolean active;

    public Drawable drawable;

    public Bitmap bitmap;

    public boolean imagesChanged;

    // Whether or not this EntityImage was deleted.
    public boolean imagesDeleted;

    public FileStorage tempFileProvider;

    public Activity activity;

    public String currentPhotoPath;

    // Whether or not to use our cropping activity (vs. decoding the selected image directly)
    public boolean useCropper;

    public boolean useCatalog;

    public DefaultIcon defaultIconType;

    public DefaultIcon iconType;

    public Integer iconColor;

    public boolean usingDefaultDrawable;

    // Whether a camera photo needs external storage: when no temp file can be created there, the
    // user is warned instead of the camera silently not starting.
    public boolean externalStorageRequired = true;

    /**
     * Instantiates a new crop handler
     */
    public EntityCropHandler(
            Activity activity,
            ImageView imageView,
            EntityImage.ClientImageType imageType,
            boolean useCropper,
            Drawable drawable,
            DefaultIcon defaultIconType,
            boolean useCatalog) {
        // A null defaultIconType falls back to UNDEFINED, so later getIconResource calls never see
        // null.
        this.activity = activity;
        this.imageView = imageView;
        this.imageType = imageType;
        this.useCropper = useCropper;
        this.useCatalog = useCatalog;
        if (defaultIconType == null) {
            defaultIconType = DefaultIcon.UNDEFINED;
        }
        this.defaultIconType = defaultIconType;
        // usingDefaultDrawable records that the drawable came from the icon rather than the
        // caller; refreshView uses it to choose between drawable and icon for UNDEFINED.
        if (drawable == null) {
            usingDefaultDrawable = true;
            this.drawable = ColorUtils.getTintedDrawable(activity, defaultIconType.getIconResource(true), false);
        } else {
            usingDefaultDrawable = false;
            this.drawable = drawable;
        }
        Drawable d = ColorUtils.getTintedDrawable(activity, this.defaultIconType.getIconResource(true), false);
        this.drawable = drawable == null ? d : drawable;

        this.tempFileProvider = new FileStorageImpl();
    }

    /**
     * Resets this image cropper (cleans up memory references and optionally deletes the bitmap).
     *
     * @param deleteBitmap If true, deletes the internal cached {@link #bitmap}, according to
     *                     whether you're planning on re-using that in the new instance.
     */
    public void reset(boolean deleteBitmap) {
        // Reset/clean _all_ bookkeeping / state variables
        if (deleteBitmap)
            recycleBitmap();
        // After this, applyBitmap, getTempFile and the storage checks all dereference null, so a
        // reset handler is only fit to be discarded.
        this.imageView = null;
        currentPhotoPath = null;
        this.tempFileProvider = null;
        this.activity = null;
    }

    /**
     * Safely recycles {@link #bitmap}.
     */
    public final void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // Runs even when no bitmap was held.
        System.gc();
    }

    /**
     * Sets the @param bitmap value but doesn't recycle {@link #bitmap} first.
     */
    public final void applyBitmap(Bitmap bitmap) {
        // The field keeps the untransformed bitmap while the view shows the transformed copy, so
        // rotate works on the raw pixels.
        this.bitmap = bitmap;
        ImageLoader2.ImageParams tParams = new ImageLoader2.ImageParams(new ImageLoader2.ImageSize(imageView), imageType);
        bitmap = ImageLoader2.applyTransform(bitmap, tParams);
        ImageBinder.clearImage(imageView);
        imageView.setImageBitmap(bitmap);

        // A newly applied bitmap counts as a change, not a deletion, and CUSTOM makes refreshView
        // bind this bitmap instead of an icon.
        imagesDeleted = false;
        // Once the new bitmap gets set into the imageview, the iconImageType is no longer appropriate.
        iconType = DefaultIcon.CUSTOM;
        iconColor = 0;
        imagesChanged = true;
        // Clearing the path makes processImage a no-op until handleIntentData or createImageFile
        // sets a new one.
        currentPhotoPath = null;
        active = false;
    }

    /**
     * One fixed file per activity: processImage passes its Uri to the cropper as the output
     * target, and loadCroppedImage and reloadCroppedImage read it back.
     */
    public final File getTempFile() {
        return new File(activity.getFilesDir(), "cropped_image.jpg");
    }

    /**
     * Grabs the temporary image from the cropper and sets it into the image view.
     */
    public void loadCroppedImage() {
        recycleBitmap();
        // Decodes what the crop activity wrote to the output Uri set in processImage.
        Bitmap cropped = BitmapFactory.decodeFile(getTempFile().getAbsolutePath());
        applyBitmap(cropped);
    }

    /**
     * Re-loads the cropped image into the ImageView from the saved temporary file.
     */
    public void reloadCroppedImage() {
        recycleBitmap();
        Bitmap cropped = BitmapFactory.decodeFile(getTempFile().getAbsolutePath());
        applyBitmap(cropped);
    }

    @SuppressWarnings("deprecation")
    public final void processImage(Uri imageUri, boolean fromCamera) throws Throwable {
        if (currentPhotoPath != null) {
            if (fromCamera) {
                // Camera output is announced to the media scanner so the new photo shows up in the
                // gallery.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = UriUtils.getContentUri(new File(currentPhotoPath));
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            }
            if (this.useCropper) {
                // Below Android 10, when either check differs from PERMISSION_GRANTED, permissions
                // are requested with request code 2 and no crop starts; the call has to be repeated
                // once the grant arrives.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ((ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))) {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            2);

                } else {
                    currentPhotoPath = imageUri.getPath();
                    Uri saveUri = UriUtils.getContentUri(getTempFile());

                    // Output goes to saveUri, the Uri of getTempFile(), which loadCroppedImage
                    // decodes after the crop returns.
                    CropImageOptions options = new CropImageOptions();
                    options.outputRequestWidth = 256;
                    options.outputRequestHeight = 256;
                    options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_EXACT;
                    options.customOutputUri = saveUri;
                    Activity activityContext = this.activity;
                    // The result comes back to the activity's onActivityResult under this code.
                    int requestCode = 203;
                    Intent intent = new Intent();
                    intent.setClass(activityContext, CropImageActivity.class);
                    // CropImageActivity reads its source and options from this bundle under these
                    // keys.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                    activityContext.startActivityForResult(intent, requestCode);
                }
            } else {
                // Without the cropper the image is decoded straight from the Uri, sampled to the
                // source size.
                recycleBitmap();
                Bitmap bitmap;
                try {
                    ImageLoader2.ImageSize size = ImageLoader2.getSourceSize();
                    bitmap = ImageBinder.decodeSampledBitmap(activity, imageUri, size.width, size.height);
                    this.bitmap = bitmap;
                } catch(Exception e) {
                    throw e;
                }

                applyBitmap(bitmap);
            }
        }
    }

    /**
     * For getting the full-size version of a thumbnail-scale image from camera output. Reads the
     * image from {@link #currentPhotoPath}.
     */
    public void processCurrentPhoto() {
        // A null currentPhotoPath makes new File throw inside the try, so it surfaces as a shown
        // error.
        try {
            Uri uri = UriUtils.getContentUri(new File(currentPhotoPath));
            processImage(uri, true);
        } catch (Throwable exception) {
            Logger.debug("g80", exception);
            AppContext.reportException(exception);
            ErrorHandler.showError(activity, exception);
        }
    }

    /**
     * For getting the full-size version of a thumbnail-scale image from gallery output.
     *
     * @param data The data from the {@link Intent} produced after an image is selected from the
     *             Gallery.
     */
    public void handleIntentData(Intent data) {
        // data must be non-null.
        Uri imageUri = data.getData();

        if (imageUri != null) {
            // Set before processImage, which ignores calls while currentPhotoPath is null.
            currentPhotoPath = imageUri.getPath();
            try {
                processImage(imageUri, false);
            } catch (Throwable exception) {
                Logger.debug("g80", exception);
                AppContext.reportException(exception);
                ErrorHandler.showError(activity, exception);
            }

        } else {
            // The full intent URI goes into the report; the user only sees a resource-not-found
            // message.
            AppContext.reportException(
                    new Exception(
                            StringUtils.newBuilder("intent.getData() was null.\n\n")
                                    .append(data.toUri(Intent.URI_INTENT_SCHEME))
                                    .toString()));
            ErrorHandler.showError(activity, new Exception(activity.getString(R.string.error_resource_not_found)));
        }
    }

    /**
     * Sets the entity and image for this cropper; determines which default icon to use for this
     * entity.
     */
    public void setEntity(BaseEntity entity, EntityImage entityImage) {
        this.entity = entity;
        this.entityImage = entityImage;

        // Catalog items take their icon from the sort order and their colour from the folder id.
        if (entity instanceof ICatalogItem && useCatalog) {
            iconType = DefaultIcon.fromValue(((ICatalogItem) entity).getSortOrder());
            int folderId = ((ICatalogItem) entity).getFolderId();
            iconColor = folderId;
        } else {
            iconType = DefaultIcon.CUSTOM;
            iconColor = 0;
        }

        // CUSTOM survives only while the image has a URL; with no URL the default icon type is
        // used instead.
        iconType =
                TextUtils.isEmpty(new ResourceFromEntityImage(entityImage, imageType).getUrl()) && iconType == DefaultIcon.CUSTOM
                        ? defaultIconType
                        : iconType;
    }

    /**
     * Resets the views for this image view. This is where {@link Drawable} images are set, like the
     * default folder drawable for catalog items.
     */
    public void refreshView() {
        // Until a local change, the image is bound from the entity; after one, imageView must be
        // an AsyncImageView so a pending load can be cancelled before it overwrites the local
        // bitmap.
        if (!imagesChanged) {
            ImageBinder.bindImage(imageView, entity, entityImage, imageType, drawable);
        } else {
            ((AsyncImageView) imageView).cancelImage();
            if (iconType == DefaultIcon.CUSTOM) {
                ImageBinder.bindBitmap(imageView, drawable, bitmap, imageType);
            } else if (iconType == DefaultIcon.UNDEFINED && !usingDefaultDrawable) {
                ImageBinder.bindBitmap(imageView, drawable, null, imageType);
            } else {
                ImageBinder.bindIcon(imageView, iconType.getIconResource(true), iconColor, 255);
            }
        }
    }

    /**
     * Restores the cropper bookkeeping state from a saved bundle
     */
    public void restoreState(Bundle savedInstanceState) {
        // Restore state members from saved instance
        bitmap =
                savedInstanceState.getParcelable(StringUtils.newBuilder("BITMAP_STORAGE_KEY").append(imageType.name()).toString());
        // Keys carry the imageType suffix so several handlers can share one bundle; a missing key
        // yields false, null or 0.
        imagesChanged =
                savedInstanceState.getBoolean(StringUtils.newBuilder("IMAGES_HAVE_BEEN_CHANGED_KEY").append(imageType.name()).toString());
        imagesDeleted =
                savedInstanceState.getBoolean(StringUtils.newBuilder("IMAGES_HAVE_BEEN_DELETED_KEY").append(imageType.name()).toString());
        active = savedInstanceState.getBoolean(StringUtils.newBuilder("IS_ACTIVE_KEY").append(imageType.name()).toString());
        currentPhotoPath = savedInstanceState.getString(StringUtils.newBuilder("CURRENT_PHOTO_PATH_KEY").append(imageType.name()).toString());
        iconType = DefaultIcon.fromValue(savedInstanceState.getInt(StringUtils.newBuilder("ICON_IMAGE_TYPE_KEY").append(imageType.name()).toString()));
        iconColor = savedInstanceState.getInt(StringUtils.newBuilder("ICON_IMAGE_COLOR_KEY").append(imageType.name()).toString());
        // Needs imageView and, while imagesChanged is false, entity to be set already.
        refreshView();
    }

    /**
     * Rotates {@link #bitmap} by the @param angle (in degrees)
     */
    public void rotate(float angle) {
        // With no live bitmap, a CUSTOM image is reloaded from the disk cache of the server image.
        if (iconType == DefaultIcon.CUSTOM && (bitmap == null || bitmap.isRecycled())) {
            // Try to load the bitmap from the disk cache
            EntityImage.ServerImageType sType = ImageLoader2.toServerType(imageType);
            ResourceFromEntityImage res = new ResourceFromEntityImage(entityImage, imageType);
            bitmap = ImageLoader2.loadFromDisk(res.getName(), sType, null);
        }
        // Does nothing when no bitmap is available.
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            boolean filter = true;
            // The rotated copy must exist before recycleBitmap frees the source; a 90-degree turn
            // of 400x300 gives 300x400.
            Bitmap newBitmap =
                    Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
            recycleBitmap();
            applyBitmap(newBitmap);
        }
    }

    /**
     * Sets state for this image view handler for later restoration
     */
    public void saveState(Bundle outState) {
        // Keys must match restoreState; iconType and iconColor must be non-null here, as set by
        // setEntity or applyBitmap.
        outState.putBoolean(
                StringUtils.newBuilder("IMAGES_HAVE_BEEN_CHANGED_KEY").append(imageType.name()).toString(),
                imagesChanged);
        outState.putParcelable("BITMAP_STORAGE_KEY" + imageType.name(), bitmap);
        outState.putBoolean("IMAGES_HAVE_BEEN_DELETED_KEY" + imageType.name(), imagesDeleted);
        outState.putBoolean("IS_ACTIVE_KEY" + imageType.name(), active);
        outState.putString("CURRENT_PHOTO_PATH_KEY" + imageType.name(), currentPhotoPath);
        outState.putInt("ICON_IMAGE_TYPE_KEY" + imageType.name(), iconType.value);
        outState.putInt("ICON_IMAGE_COLOR_KEY" + imageType.name(), iconColor);
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Prefix is "IMG_yyyyMMdd_HHmmss_"; createTempFile appends its own digits and ".jpg".
        String imageFileName = StringUtils.concat("IMG_", timeStamp, "_");
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("External storage is not mounted READ/WRITE.");
        } else {
            File storageDir = tempFileProvider.getImageDirectory(((AppInfo) AppContext.appInfo).getStorageRoot());
            // check if exists. if not attempt to create.
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so exists() tells
                // the two cases apart.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Logger.info(
                                "g80",
                                StringUtils.newBuilder("Failed to create directory \"").append(storageDir.getAbsolutePath()).append("\".").toString());
                        // If a temp file gets created properly, it should set "currentPhotoPath".
                        // Otherwise, it gets set to null
                        storageDir = null;
                    }
                }
            }
            File image = null;
            // Without both grants, permissions are requested with code 2 and null is returned.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        2);
            } else {
                image = File.createTempFile(imageFileName, ".jpg", storageDir);
            }

            // currentPhotoPath always tracks the returned file, or null when none was created.
            if (image != null) {
                currentPhotoPath = image.getAbsolutePath();
            } else {
                currentPhotoPath = null;
            }
            return image;
        }
    }
}
