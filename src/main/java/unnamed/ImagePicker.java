package unnamed;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.adapter.EnhancedListAdapter;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.widgets.AsyncImageView;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an image field of an edit form inside an empty container (lyt_small_image /
 * lyt_large_image): an optional title and the image itself. Tapping the image opens the list of
 * image actions (camera, gallery, built-in icon, icon colour, rotation), handled by
 * {@link ImagePickerItemClickListener} on the returned {@link EntityCropHandler}.
 */
public final class ImagePicker {

    /** The actions offered for an image. */
    public enum ItemType implements CodeEnum, EnumTypes.NamedCode {
        TAKE_IMAGE_FROM_CAMERA(R.string.take_image_from_camera),
        SELECT_IMAGE_FROM_GALLERY(R.string.select_image_from_gallery),
        SELECT_IMAGE_FROM_LOADED_IMAGES(R.string.select_image_from_loaded_images),
        SELECT_IMAGE_FROM_BUILT_IN_GALLERY(R.string.built_in_gallery),
        CHANGE_IMAGE_COLOR(R.string.change_image_color),
        ROTATE_RIGHT_IMAGE_90_DEGREES(R.string.rotate_right_image_90_degrees),
        ROTATE_LEFT_IMAGE_90_DEGREES(R.string.rotate_left_image_90_degrees);

        private final int nameResId;

        ItemType(int nameResId) {
            this.nameResId = nameResId;
        }

        @Override
        public int getNameResId() {
            return nameResId;
        }
    }

    private ImagePicker() {
    }

    /**
     * Fills the container and returns the handler of its image.
     *
     * @param titleRes    title shown above the image, or null for none
     * @param drawable    image shown while there is none, or null for the default icon
     * @param useCropper  whether picked photos go through the crop screen first
     * @param useCatalog  whether the image may be a built-in icon with a colour (catalog items)
     * @param defaultIcon icon used when the entity has no image
     */
    public static EntityCropHandler create(final FragmentActivity activity, View container, Integer titleRes,
                                           Drawable drawable, EntityImage.ClientImageType imageType,
                                           boolean useCropper, boolean useCatalog, DefaultIcon defaultIcon) {
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();

        if (titleRes != null) {
            TextView title = new TextView(activity);
            title.setText(titleRes);
            group.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        AsyncImageView imageView = new AsyncImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        int size = activity.getResources().getDimensionPixelSize(imageType == EntityImage.ClientImageType.LARGE_SQUARE
                ? R.dimen.image_size_bigger : R.dimen.image_size_big);
        group.addView(imageView, new LinearLayout.LayoutParams(size, size));

        final EntityCropHandler handler = new EntityCropHandler(activity, imageView, imageType, useCropper,
                drawable, defaultIcon, useCatalog);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActions(activity, handler);
            }
        });
        return handler;
    }

    /** Opens the list of actions that apply to the handler's current image. */
    public static void showActions(FragmentActivity activity, EntityCropHandler handler) {
        List<EnhancedListAdapter.Item> items = new ArrayList<>();
        items.add(new EnhancedListAdapter.Item(ItemType.TAKE_IMAGE_FROM_CAMERA, null));
        items.add(new EnhancedListAdapter.Item(ItemType.SELECT_IMAGE_FROM_GALLERY, null));
        if (handler.useCatalog) {
            items.add(new EnhancedListAdapter.Item(ItemType.SELECT_IMAGE_FROM_BUILT_IN_GALLERY, null));
            // Only a built-in icon takes a colour.
            if (handler.iconType != null && handler.iconType != DefaultIcon.CUSTOM) {
                items.add(new EnhancedListAdapter.Item(ItemType.CHANGE_IMAGE_COLOR, null));
            }
        }
        // Only a picture can be turned.
        if (handler.iconType == DefaultIcon.CUSTOM) {
            items.add(new EnhancedListAdapter.Item(ItemType.ROTATE_RIGHT_IMAGE_90_DEGREES, null));
            items.add(new EnhancedListAdapter.Item(ItemType.ROTATE_LEFT_IMAGE_90_DEGREES, null));
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.list_dialog, null);
        ListView list = (ListView) dialogView.findViewById(R.id.list);
        list.setAdapter(new EnhancedListAdapter(activity, items, Integer.valueOf(R.layout.item_selectable_row)));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        list.setOnItemClickListener(new ImagePickerItemClickListener(dialog, handler, activity));
        dialog.show();
    }
}
