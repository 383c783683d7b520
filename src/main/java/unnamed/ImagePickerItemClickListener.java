/*
 * Handles a choice from the image-picker list by closing the list dialog and then branching on the
 * item type. The icon-gallery and colour items open dialogs. Their callbacks update the shared
 * EntityCropHandler, and only a real change sets imagesChanged and calls refreshView. The camera
 * and gallery items launch external activities for a result, with request codes 10001 and 10002,
 * and then mark the handler active. The rotate items call rotate with plus or minus 90 degrees,
 * and the loaded-images item does nothing here.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.colorpicker.ColorPickerDialogFragment;
import com.ixlara.ecat.commonui.adapter.EnhancedListAdapter;
import com.ixlara.ecatmanager.R;

import java.io.File;
import java.io.IOException;

public class ImagePickerItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    /**
     * Shared handler holding the icon, colour, photo path and change flags that the branches read
     * or update.
     */
    public final EntityCropHandler state;
    public final FragmentActivity activity;

    public ImagePickerItemClickListener(AlertDialog dialog, EntityCropHandler state, FragmentActivity activity) {
        super();
        this.dialog = dialog;
        this.state = state;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dismissed before any branch runs, so the list closes even when a later step throws or
        // opens another dialog.
        this.dialog.dismiss();
        // The adapter must hold EnhancedListAdapter.Item entries at the clicked position, or this
        // cast throws.
        EnhancedListAdapter.Item item = (EnhancedListAdapter.Item) adapterView.getAdapter().getItem(i);
        if (item.getType() == ImagePicker.ItemType.SELECT_IMAGE_FROM_BUILT_IN_GALLERY) {
            DefaultIcon icon = this.state.iconType;
            // The icon dialog starts on the handler's current icon, with colour 0 and no column
            // setting.
            IconGalleryDialog iconGalleryDialog = new IconGalleryDialog();
            iconGalleryDialog.selectedIcon = icon;
            iconGalleryDialog.selectedColor = 0;
            iconGalleryDialog.columns = null;
            // The same icon and colour also go into the arguments Bundle, which the fragment
            // framework keeps when it recreates the dialog; the fields set directly on the dialog
            // and its listener are not kept.
            Bundle arguments = new Bundle();
            arguments.putInt("SELECTED_ICON_KEY", icon.value);
            arguments.putInt("SELECTED_COLOR_KEY", 0);
            iconGalleryDialog.setArguments(arguments);
            IconGalleryDialog.IconSelectionListener iconGalleryDialogListener = new IconGalleryDialog.IconSelectionListener() {
                @Override
                public void onIconSelected(int iconResId) {
                    // Re-picking the current icon changes nothing.
                    DefaultIcon picked = DefaultIcon.fromValue(iconResId);
                    if (state.iconType != picked) {
                        state.iconType = picked;
                        state.imagesChanged = true;
                        state.refreshView();
                    }
                }
            };
            iconGalleryDialog.listener = iconGalleryDialogListener;
            iconGalleryDialog.show(this.activity.getSupportFragmentManager(), "");

        } else if (item.getType() != ImagePicker.ItemType.CHANGE_IMAGE_COLOR) {
            if (item.getType() != ImagePicker.ItemType.SELECT_IMAGE_FROM_LOADED_IMAGES) {
                if (item.getType() == ImagePicker.ItemType.TAKE_IMAGE_FROM_CAMERA) {
                    EntityCropHandler handler = this.state;
                    // Value 0 is PackageManager.PERMISSION_GRANTED. All three permissions must be
                    // held before a capture is attempted; otherwise they are requested together
                    // with request code 1.
                    if (ContextCompat.checkSelfPermission(handler.activity, "android.permission.CAMERA") == 0
                            && ContextCompat.checkSelfPermission(handler.activity, "android.permission.READ_EXTERNAL_STORAGE") == 0
                            && ContextCompat.checkSelfPermission(handler.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        try {
                            Intent intent = null;
                            try {
                                // A null file leaves intent null, so no camera activity is
                                // started.
                                File imageFile = handler.createImageFile();
                                if (imageFile != null) {
                                    intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    // The path is recorded on the handler before launch, and it is
                                    // reset to null if file creation fails.
                                    handler.currentPhotoPath = imageFile.getAbsolutePath();
                                    // grant read, write and persistable URI permissions
                                    intent.addFlags(67);
                                    // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera
                                    // writes the full image to this content URI instead of
                                    // returning a thumbnail.
                                    intent.putExtra("output", UriUtils.getContentUri(imageFile));
                                }
                            } catch (IOException ex) {
                                Logger.error("g80", ex);
                                // File-creation failure is fatal only when externalStorageRequired
                                // is set; a new IOException then carries a readable message to the
                                // warning dialog below.
                                if (handler.externalStorageRequired) {
                                    throw new IOException("An external storage is needed to store temporary images.");
                                }
                                handler.currentPhotoPath = null;
                            }
                            // Camera permission is checked again before launch; without it, the
                            // permission is requested with code 3 and no activity starts.
                            if (ContextCompat.checkSelfPermission(handler.activity, "android.permission.CAMERA") != 0) {
                                ActivityCompat.requestPermissions(handler.activity, new String[]{"android.permission.CAMERA"}, 3);
                            } else if (intent != null) {
                                this.activity.startActivityForResult(intent, 10001);
                            }
                        } catch (IOException ex) {
                            AppDialogs.showMessageDialog(this.activity, this.activity.getString(R.string.warning),
                                    ex.getMessage(), R.attr.mdIcActionWarning, null);
                        } catch (ActivityNotFoundException ex) {
                            AppDialogs.showMessageDialog(this.activity, this.activity.getString(R.string.warning),
                                    "Could not find an application to take a picture from a camera.",
                                    R.attr.mdIcActionWarning, null);
                        } catch (Exception ex) {
                            // Any other failure goes to the generic error display.
                            ErrorHandler.showError(this.activity, ex);
                        }
                    } else {
                        ActivityCompat.requestPermissions(handler.activity,
                                new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    }
                    // Set whether the camera launched, permissions were requested or an error
                    // dialog was shown.
                    this.state.active = true;
                } else if (item.getType() == ImagePicker.ItemType.SELECT_IMAGE_FROM_GALLERY) {
                    // ACTION_PICK on the external image store lets the user choose an existing
                    // picture, and the chooser lets them pick which app to use.
                    Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    Intent chooser = Intent.createChooser(gallery_intent, activity.getString(R.string.complete_action_using));
                    this.activity.startActivityForResult(chooser, 10002);
                    this.state.active = true;
                } else if (item.getType() == ImagePicker.ItemType.ROTATE_RIGHT_IMAGE_90_DEGREES) {
                    // The rotate-left item passes -90 instead.
                    this.state.rotate(90f);
                } else if (item.getType() == ImagePicker.ItemType.ROTATE_LEFT_IMAGE_90_DEGREES) {
                    this.state.rotate(-90f);
                }
            }
        } else {
            // An iconColor of 0 stands for the default colour; if iconColor is null, unboxing it
            // throws.
            int defaultColor = state.iconColor.intValue();
            // A stored 0 opens the picker on the real default colour, which is also the first
            // palette entry.
            int initialSelection = defaultColor == 0 ? ColorUtils.getDefaultColor(activity, false) : defaultColor;
            // The palette begins with the default colour, followed by eight fixed resource
            // colours.
            ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(R.string.pick_from_predefined_colors, new int[]{
                            ColorUtils.getDefaultColor(activity, false),
                            activity.getResources().getColor(R.color.brick_100),
                            activity.getResources().getColor(R.color.gray_100),
                            activity.getResources().getColor(R.color.fuchsia_100),
                            activity.getResources().getColor(R.color.blue_100),
                            activity.getResources().getColor(R.color.violet_100),
                            activity.getResources().getColor(R.color.green_100),
                            activity.getResources().getColor(R.color.orange_100),
                            activity.getResources().getColor(R.color.red_100)},
                    initialSelection, 3, true);
            dialog.listener = new ColorPickerDialogFragment.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                    // Picking the default colour stores the 0 sentinel rather than its value, so
                    // default selections are always saved as 0.
                    if (selectedColor == ColorUtils.getDefaultColor(activity, false)) {
                        EntityCropHandler handler = state;
                        Integer newColor = Integer.valueOf(0);
                        // Only a real change sets imagesChanged and refreshes; re-picking the
                        // current colour does nothing, and the other branch follows the same rule.
                        if (!newColor.equals(handler.iconColor)) {
                            handler.iconColor = newColor;
                            handler.imagesChanged = true;
                            handler.refreshView();
                            return;
                        }
                    } else {
                        EntityCropHandler handler2 = state;
                        Integer newColor2 = Integer.valueOf(selectedColor);
                        if (!newColor2.equals(handler2.iconColor)) {
                            handler2.iconColor = newColor2;
                            handler2.imagesChanged = true;
                            handler2.refreshView();
                        }
                    }
                }
            };
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }
}
