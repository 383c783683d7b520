/*
 * Checks how a product's image is set from its edit form and stored on save. Each test builds a
 * folder and a product, walks from the home screen through catalog management to the product list,
 * and opens the editor for that product. pickImageAction opens the action list of an image field
 * and picks an action by type, and shownDialog then finds the dialog fragment that action showed.
 * One test picks a built-in icon and a colour. The other passes a gallery picture through the
 * cropper library's crop screen and a camera picture through a 90° turn, then checks the stored
 * image types.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.ixlara.colorpicker.ColorPickerDialogFragment;
import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.activity.GenericListForEditing;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.adapter.EnhancedListAdapter;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The image of a catalog entity, from the image field of its edit form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EntityImageTest.ShadowCropperBitmapUtils.class, instrumentedPackages = "com.canhub.cropper")
public class EntityImageTest extends SignedInBusinessFixture {

    /**
     * The cropper library asks EGL for the largest texture before it loads a picture; Robolectric,
     * the host here, has no EGL, and the call ends the process. This answers a common size instead.
     */
    @Implements(className = "com.canhub.cropper.BitmapUtils", isInAndroidSdk = false)
    public static class ShadowCropperBitmapUtils {
        @Implementation
        protected int getMaxTextureSize() {
            // 2048 is larger than both sides of the 400 by 300 pictures the tests write.
            return 2048;
        }
    }

    /**
     * Set by openProductEditor and read after save to load the stored product by its id.
     */
    private Product tea;

    private EntityEditActivity openProductEditor() throws Exception {
        Folder drinks = new Folder();
        drinks.setName("Drinks");
        drinks.setParent(FolderUtils.getRootFolder());
        // The folder is saved first so the product saved next can refer to it.
        EntitySaver.save(drinks);
        tea = new Product();
        tea.setName("Tea");
        tea.setFolder(drinks);
        EntitySaver.save(tea);
        ActionListActivity catalog = openHomeEntry(MainActivity.HomeEntry.CATALOG_MANAGEMENT);
        GenericListForEditing products = openList(tapAction(catalog, R.string.items));
        // tapEntity yields the intent the product list starts for this product; building the
        // editor from it opens the same form the list would open.
        return Robolectric.buildActivity(EntityEditActivity.class, tapEntity(products, tea)).setup().get();
    }

    /** Taps the image of a field (lyt_small_image / lyt_large_image) and picks a row of its actions. */
    private static void pickImageAction(EntityEditActivity editor, int fieldId, ImagePicker.ItemType action) {
        ViewGroup field = editor.findViewById(fieldId);
        // The field's last child is the image that is tapped to open the actions dialog.
        field.getChildAt(field.getChildCount() - 1).performClick();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = actions.findViewById(R.id.list);
        // Rows are matched by item type, not by label, so the lookup does not depend on the device
        // language.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((EnhancedListAdapter.Item) rows.getItemAtPosition(i)).getType() == action) {
                shadowOf(rows).performItemClick(i);
                // Idling lets the action's dialog, the activity it starts or its bitmap change
                // take effect before the caller checks it.
                idle();
                return;
            }
        }
        // Reached only when no row has the type, for example an action the field does not offer in
        // its current state.
        throw new AssertionError("no action " + action);
    }

    private static <T extends Fragment> T shownDialog(EntityEditActivity editor, Class<T> type) {
        // Returns the first fragment of the type in the order getFragments lists them.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void builtInIconAndItsColourAreStored() throws Exception {
        EntityEditActivity editor = openProductEditor();
        pickImageAction(editor, R.id.lyt_small_image, ImagePicker.ItemType.SELECT_IMAGE_FROM_BUILT_IN_GALLERY);
        // The built-in gallery shows as IconGalleryDialog, and its grid is clicked directly.
        GridView icons = shownDialog(editor, IconGalleryDialog.class).gridView;
        // Position 1 picks the second icon.
        shadowOf(icons).performItemClick(1);
        idle();
        pickImageAction(editor, R.id.lyt_small_image, ImagePicker.ItemType.CHANGE_IMAGE_COLOR);
        ColorPickerDialogFragment colours = shownDialog(editor, ColorPickerDialogFragment.class);
        // Read before the click, so the assertion compares against the colour at position 4
        // itself.
        int colour = colours.colors[4];
        shadowOf(colours.gridView).performItemClick(4);
        idle();
        save(editor);

        Product saved = EntityRepository.getById(Product.class, tea.getId());
        assertEquals(DefaultIcon.BACKED.value, saved.getSortOrder());
        assertEquals(colour, saved.getFolderId());
    }

    /** A picture file as a camera or the gallery hands it over. */
    private static File writePicture(File file, int width, int height) throws Exception {
        // mkdirs creates the directory if it is missing; ImageIO then writes an all-black RGB PNG
        // of the given size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void pictureFromTheGalleryIsCroppedAndOneFromTheCameraTurnedAndBothAreStored() throws Exception {
        // Granted up front so the camera and gallery actions start their intents without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntityEditActivity editor = openProductEditor();
        // The form behind the editor holds the two image helpers whose bitmaps are checked: A for
        // the small image and B for the large one.
        ProductEditor form = (ProductEditor) editor.editor;

        // The small image from the gallery goes through the cropper library's crop screen.
        pickImageAction(editor, R.id.lyt_small_image, ImagePicker.ItemType.SELECT_IMAGE_FROM_GALLERY);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        File picture = writePicture(new File(editor.getCacheDir(), "gallery.png"), 400, 300);
        // Hands the gallery's result back with a file URI, as a picker returns the chosen picture.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The crop intent that the editor starts in answer to the gallery result is run in a real
        // CropImageActivity.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        CropImageView cropView = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
        // The crop view loads the picture asynchronously, and its whole-image rectangle is set
        // only once loading is done.
        waitUntil(() -> cropView.getWholeImageRect() != null);
        shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        // The crop runs in the background and the activity finishes after setting its result, so
        // the result code and intent are read only after that.
        waitUntil(cropper::isFinishing);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped bitmap is 256 by 256 although the source was 400 by 300.
        assertEquals(256, form.imageHelperA.bitmap.getWidth());
        assertEquals(256, form.imageHelperA.bitmap.getHeight());

        // The large image: "Take a picture", the camera's result, then turned right.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pickImageAction(editor, R.id.lyt_large_image, ImagePicker.ItemType.TAKE_IMAGE_FROM_CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The helper chose currentPhotoPath when it started the camera; writing the file there
        // does the camera's part.
        writePicture(new File(form.imageHelperB.currentPhotoPath), 400, 300);
        // The result carries no data intent because the picture is read from that path.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        pickImageAction(editor, R.id.lyt_large_image, ImagePicker.ItemType.ROTATE_RIGHT_IMAGE_90_DEGREES);
        // Turning right swaps the sides: 400 wide by 300 high becomes 300 wide by 400 high.
        assertEquals(300, form.imageHelperB.bitmap.getWidth());
        assertEquals(400, form.imageHelperB.bitmap.getHeight());
        save(editor);

        Product saved = EntityRepository.getById(Product.class, tea.getId());
        // The stored image types must include both the cropped picture and the source picture.
        assertEquals(DefaultIcon.CUSTOM.value, saved.getSortOrder());
        assertTrue(saved.getImage().getImageTypes().contains(EntityImage.ServerImageType.CROPPED));
        assertTrue(saved.getImage().getImageTypes().contains(EntityImage.ServerImageType.SOURCE));
    }
}
