/*
 * Hosts the add and edit form for catalog entities (products, folders, tables and menus) and hands
 * businesses to a separate business editor. The static launchers check license features and
 * connectivity, then start this activity for a result. onCreate restores the entity class, id and
 * category from saved state or intent extras. It then loads or constructs the entity, picks the
 * EntityEditor matching the class, binds that editor's views, validators and image pickers, and
 * lets the editor fill the form. On save or exit, applyEdits copies form values into the entity
 * inside a begin/cancel edit pair to detect changes. saveEntity repeats that copy under
 * EntitySynchronizer.syncLock on the lock manager, stores pending images, persists the entity and
 * commits it, while onLockedWithMessage returns the reloaded entity to the caller.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.CategoryParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.License;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.EntitySyncer;
import unnamed.ActivityNavigator;
import unnamed.BusinessEditLauncher;
import unnamed.CategoryForm;
import unnamed.DefaultIcon;
import unnamed.DrawableUtils;
import unnamed.EntityCropHandler;
import unnamed.EntityEditor;
import unnamed.EntityRepository;
import unnamed.EntitySaver;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.ExpandButtonListener;
import unnamed.FolderIncludeTaggedListener;
import unnamed.CatalogSelectorClickListener;
import unnamed.FolderUtils;
import unnamed.ImageLoader2;
import unnamed.ImagePicker;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.ItemViewHolder;
import unnamed.MenuFormHandler;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.OpenModifierListListener;
import unnamed.OpenPriceListListener;
import unnamed.ProductEditor;
import unnamed.SelectPathListener;
import unnamed.SessionManager;
import unnamed.SlideModeCheckedListener;
import unnamed.TableEditViews;
import unnamed.TableEditor;
import unnamed.ValidationException;

/**
 * Main entity edit activity.
 */
@SuppressWarnings({"serial", "unchecked"})
public class EntityEditActivity extends BaseAppCompatActivity {

    // Key for the edited entity's Class, stored as a Serializable extra and read back with
    // getSerializable in onCreate.
    private static final String STATE_ENTITY_CLASS = "ENTITY_CLASS";
    // Key for the entity id; onCreate treats any value not above zero as a new entity.
    private static final String STATE_ID_PARAMETER = "ID_PARAMETER";
    // Key for the folder context, stored as a Parcelable and read back as a Folder.
    private static final String STATE_CURRENT_CATEGORY = "CURRENT_CATEGORY";
    // Result-intent key under which returnResult puts the saved entity, reloaded from the
    // repository.
    public static final String STATE_ENTITY = "ENTITY";

    // Id that startAdd sends to mean a new entity; onCreate and the title logic compare against 0
    // for the same meaning.
    public static final int DEFAULT_ID = 0;

    // Chooses the editor, layout and validators in onCreate; it stays null if neither saved state
    // nor the intent carries it.
    public Class<? extends BaseEntity> entityClass;
    // Assigned in onCreate only in the Product, Folder, Table and Menu branches, and used by every
    // later lifecycle and save method.
    public EntityEditor editor;
    // Folder context passed in by startAdd; openEntity passes null, and a non-null value is
    // replaced by EntityRepository.refresh before the editor gets it.
    public Folder currentCategory;
    // 0 for a new entity until saveEntity stores the id returned by saveEntityDefault, which
    // returnResult then uses to reload the entity.
    public Integer entityId;
    // Working instance the form reads from and writes to; it is loaded by id or freshly
    // constructed in onCreate.
    public BaseEntity entity;

    // Transition entities
    public ArrayList<Price> priceList;
    // Like priceList above, this is filled only from saved state (under "MODIFIER_ARRAY" and
    // "PRICE_ARRAY") and handed to ProductEditor; both are null on a fresh start.
    public ArrayList<Modifier> modifierList;


    // Starts the editor for a new entity of the given class in the given folder, after the license
    // and connectivity gate below, with the whole step run through
    // ActivityNavigator.runWithChecks.
    public static void startAdd(final Activity context, final Class<? extends BaseEntity> entityClass, final Folder currentCategory) {
        ActivityNavigator.runWithChecks(context, new Callable() {
            @Override
            public Object call() throws Exception {
                // The flag negates an OR of refusal cases. Menu and Business are refused whenever
                // their features (5 and 11) are unlicensed; Product, Folder and Table are refused
                // only when offline and their feature is unlicensed. isAssignableFrom is true when
                // entityClass equals the named class or is a supertype of it. For example, Table
                // while offline with feature 14 unlicensed makes the OR true, so startActivity is
                // false and a warning is shown.
                boolean startActivity = !((entityClass.isAssignableFrom(Menu.class) && !LicenseManager.isFeatureLicensed(5))
                        || (entityClass.isAssignableFrom(Business.class) && !LicenseManager.isFeatureLicensed(11))
                        || (entityClass.isAssignableFrom(Product.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(8))
                        || (entityClass.isAssignableFrom(Folder.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(8))
                        || (entityClass.isAssignableFrom(Table.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(14)));

                if (startActivity) {
                    // Businesses go through BusinessEditLauncher instead of this activity.
                    if (entityClass.isAssignableFrom(Business.class)) {
                        ActivityNavigator.runWithChecks(context, new BusinessEditLauncher(context), null);
                    } else {
                        // The id extra is DEFAULT_ID, so onCreate constructs a new instance
                        // instead of loading one.
                        Intent intent = new Intent(context, EntityEditActivity.class);
                        intent.putExtra(EntityEditActivity.STATE_ENTITY_CLASS, entityClass);
                        intent.putExtra(EntityEditActivity.STATE_ID_PARAMETER, EntityEditActivity.DEFAULT_ID);
                        // The cast selects the putExtra(String, Parcelable) overload, so a null
                        // category can still be passed.
                        intent.putExtra(EntityEditActivity.STATE_CURRENT_CATEGORY, (Parcelable) currentCategory);
                        // Request code 10004 for adds and 10006 for edits in openEntity let the
                        // caller tell the two results apart.
                        context.startActivityForResult(intent, 10004);
                    }
                } else {
                    AppDialogs.showWarning(context, context.getString(R.string.no_license_to_realize_this_action));
                }

                return null;
            }
        }, null);
    }

    // Opens an existing entity for editing under the same offline license checks as startAdd; Menu
    // and Business are not gated here.
    public static void openEntity(final Activity context, final BaseEntity item) {
        ActivityNavigator.runWithChecks(context, new Callable() {
            @Override
            public Object call() throws Exception {
                // Uses the runtime class of the item, so a subclass instance matches only where
                // the named class is assignable from it.
                boolean startActivity = !((item.getClass().isAssignableFrom(Product.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(8))
                        || (item.getClass().isAssignableFrom(Folder.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(8))
                        || (item.getClass().isAssignableFrom(Table.class) && !NetworkState.isOnline() && !LicenseManager.isFeatureLicensed(14)));

                if (startActivity) {
                    int id = item.getId();
                    // An item with id 0 has never been saved, so it is treated as an add, with no
                    // folder context.
                    if (id == 0) {
                        startAdd(context, item.getClass(), null);
                    } else {
                        if (item instanceof Business) {
                            // Businesses open in BusinessEditActivity and never reach this
                            // activity's form.
                            BusinessEditActivity.startEditor(context, (Business) item, null);
                        } else {
                            Intent intent = new Intent(context, EntityEditActivity.class);
                            intent.putExtra(EntityEditActivity.STATE_ENTITY_CLASS, item.getClass());
                            intent.putExtra(EntityEditActivity.STATE_ID_PARAMETER, id);
                            // The cast picks the Parcelable overload for the null category, so
                            // onCreate finds no folder in the extras.
                            intent.putExtra(EntityEditActivity.STATE_CURRENT_CATEGORY, (Parcelable) null);
                            // Request code for edits, distinct from 10004 used by startAdd.
                            context.startActivityForResult(intent, 10006);
                        }
                    }
                } else {
                    AppDialogs.showWarning(context, context.getString(R.string.no_license_to_realize_this_action));
                }

                return null;
            }
        }, null);
    }

    // Ignores the message argument, shows the saved toast, then finishes with the reloaded entity
    // as the result.
    @Override
    public void onLockedWithMessage(String message) {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        returnResult();
    }

    @Override
    public void onLockError(Throwable exception) {
        // Shows the failure and keeps the activity open, so the form values stay available for
        // another attempt.
        ErrorHandler.showError(this, exception);
    }

    // Reloads the entity by entityClass and entityId rather than returning the in-memory instance,
    // so the caller receives what the repository holds; saveEntity must have set entityId first
    // for a new entity.
    public final void returnResult() {
        BaseEntity entityForResult = (BaseEntity) EntityRepository.getById(entityClass, entityId);
        Intent data = new Intent();
        data.putExtra(STATE_ENTITY, (Parcelable) entityForResult);

        // RESULT_OK is also set when saveEntity found nothing to save.
        setResult(RESULT_OK, data);

        finish();
    }
    /**
     * Returns whether the edit form holds changes to the current entity.
     */
    public final boolean applyEdits() throws Exception {
        // Fails fast with an explicit message instead of a bare dereference inside the edit block.
        if (this.entity == null) {
            throw new NullPointerException("The entity can't be null.");
        }

        // Dry run: form values are copied into the entity only to measure changes, and the finally
        // block calls cancelEdit on every path, including a throw from saveToEntity.
        this.entity.beginEdit();
        try {
            this.editor.saveToEntity(this, this.entity);

            // Field changes alone; pending images are not entity fields and are added just below.
            boolean entityModified = this.entity.isModified();

            // Image edits count as changes only for Business and IEntityWithImage entities. For
            // example, replacing only the picture leaves isModified false while hasPrimaryPending
            // is true, so the method returns true.
            if (this.entity instanceof Business ||
                    (this.entity instanceof IEntityWithImage)) {
                entityModified |= this.editor.hasPrimaryPending();
                entityModified |= this.editor.hasSecondaryPending();

            }

            return entityModified;
        } finally {
            this.entity.cancelEdit();
        }
    }
    /**
     * Requests confirmation before exiting activity.
     */
    public final void confirmExit() {
        // Decides between a save prompt and leaving directly; any error from the dry run is shown
        // and the activity stays open.
        try {
            boolean hasModifications = applyEdits();
            if (hasModifications) {
                // Confirming runs the full saveEntity path, validation included; declining leaves
                // without saving.
                AppDialogs.showConfirm(this,
                        getString(R.string.question_save_modified_data),
                        getString(R.string.warning),
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                saveEntity();
                                return null;
                            }
                        },
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Discarding finishes through NavigationHelper without setting a
                                // result, unlike the save path.
                                NavigationHelper.finishUnlessMain(EntityEditActivity.this);
                                return null;
                            }
                        });
            } else {
                // No changes: leave at once without asking.
                NavigationHelper.finishUnlessMain(this);
            }
        } catch (Exception error) {
            ErrorHandler.showError(this, error);
        }
    }
    /**
     * Saves the current entity.
     */
    public final void saveEntity() {
        // Validates first, then runs the dry run, and only when something changed submits the real
        // write to the lock manager.
        try {
            // An invalid form shows a ValidationException dialog and writes nothing, not even
            // images.
            if (!this.editor.isValid()) {
                final ValidationException error = new ValidationException(this.getString(R.string.validation_error_message));
                ErrorHandler.showError(this, error);
                return;
            }

            // Because applyEdits cancelled its edit, the submitted task below has to copy the form
            // into the entity again.
            boolean hasModifications = applyEdits();

            if (!hasModifications) {
                // Nothing changed: return the stored entity straight away, without the lock
                // manager and without the saved toast.
                returnResult();
                return;
            }

            // The write runs as a task on the lock manager; a throw from it is rethrown out of
            // call, while success and failure are reported through the lock callbacks above.
            BaseAppCompatActivity.getLockManager().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Holding EntitySynchronizer.syncLock keeps this read-modify-save from
                    // interleaving with other code synchronized on the same lock.
                    synchronized (EntitySynchronizer.syncLock) {
                        EntityEditActivity.this.entity.beginEdit();
                        try {
                            EntityEditActivity.this.editor.saveToEntity(EntityEditActivity.this,
                                    EntityEditActivity.this.entity);

                            // Prepares the entity before its images are attached and before it is
                            // persisted.
                            EntitySaver.prepareForSave(EntityEditActivity.this.entity);

                            // A Business keeps two separate EntityImage records, the icon stored
                            // as the CROPPED type and the background as the SOURCE type, and
                            // saveImage returns null for one that ended up with no types.
                            if (EntityEditActivity.this.entity instanceof Business) {
                                if (EntityEditActivity.this.editor.hasPrimaryPending()) {
                                    EntityImage entityImage = EntityEditActivity.this.saveImage(
                                            EntityEditActivity.this.editor.getPrimaryHelper(),
                                            ((Business) EntityEditActivity.this.entity).getIconImage(),
                                            EntityImage.ServerImageType.CROPPED);
                                    ((Business) EntityEditActivity.this.entity).setIconImage((EntityImage) entityImage);
                                }

                                if (EntityEditActivity.this.editor.hasSecondaryPending()) {
                                    EntityImage entityImage = EntityEditActivity.this.saveImage(
                                            EntityEditActivity.this.editor.getSecondaryHelper(),
                                            ((Business) EntityEditActivity.this.entity).getBgImage(),
                                            EntityImage.ServerImageType.SOURCE);
                                    ((Business) EntityEditActivity.this.entity).setBgImage(entityImage);
                                }
                            } else if (EntityEditActivity.this.entity instanceof IEntityWithImage
                                    && (EntityEditActivity.this.editor.hasPrimaryPending()
                                    || EntityEditActivity.this.editor.hasSecondaryPending())) {
                                // Other image entities share one EntityImage holding both types;
                                // see saveEntityImages.
                                EntityEditActivity.this.saveEntityImages(EntityEditActivity.this.entity);
                            }

                            // The returned id is kept so that returnResult can reload a newly
                            // created entity.
                            EntityEditActivity.this.entityId =
                                    (Integer) EntityRepository.saveEntityDefault(EntityEditActivity.this.entity);

                            // Commit happens only after the repository save succeeded; any throw
                            // above reaches the catch and cancels the edit instead.
                            EntityEditActivity.this.entity.commitEdit();

                            return null;
                        } catch (Exception e) {
                            // Rolls back the entity's in-memory edit; images already saved above
                            // are not undone here.
                            EntityEditActivity.this.entity.cancelEdit();

                            // A ValidationException is reported as a new Exception carrying entity
                            // context. For example, an IEntityWithName named "Tea" of class
                            // Product with message m gives "Entity class name: Product, Entity
                            // name: Tea - m".
                            if (e instanceof ValidationException) {
                                String entityArgs = "";
                                if (EntityEditActivity.this.entity != null) {
                                    entityArgs = "Entity class name: " + EntityEditActivity.this.entity.getClass().getSimpleName()
                                            + ((EntityEditActivity.this.entity instanceof IEntityWithName) ? ", Entity name: " + ((IEntityWithName) EntityEditActivity.this.entity).getName() : "")
                                            + " - ";
                                }
                                entityArgs += e.getMessage();
                                Exception sendException = new Exception(entityArgs);
                                AppContext.reportException(sendException);
                            } else {
                                AppContext.reportException(e);
                            }
                            // Rethrown so the lock manager sees the failure rather than a normal
                            // return.
                            throw e;
                        }
                    }
                }
            });
        } catch (Exception error) {
            // Catches failures from validation, from the dry run and from submitting the task.
            ErrorHandler.showError(this, error);
        }
    }

    // Saves one image slot of a Business. When the helper is null or reports no change, the image
    // is returned untouched. Otherwise a missing EntityImage is created with the session user guid
    // and a random GUID. Cached files for the type are cleared, and the type is then removed
    // (deleted pick) or added with the resized bitmap cached. The record is marked deleted when it
    // has no types left and is saved if it already exists or still has types; null is returned
    // when it is deleted.
    public final EntityImage saveImage(EntityCropHandler imageHelper, EntityImage image, EntityImage.ServerImageType imageType) throws Exception {

        boolean imagesModified = (imageHelper != null) && imageHelper.imagesChanged;
        if (imagesModified) {
            if (image == null) {
                image = new EntityImage();
                image.setUserGuid(SessionManager.getInstance().getUserGuid());
                image.setGuid(UUID.randomUUID().toString());
            }

            try {
                if (imagesModified) {
                    // Cached copies under the old resource name are removed before the type set
                    // changes.
                    String resourceName = new ResourceFromEntityImage(image, imageType).getName();
                    ImageLoader2.removeAllImages(resourceName);

                    if (imageHelper.imagesDeleted) {
                        image.removeImageType(imageType);
                    } else {
                        image.addImageType(imageType);

                        // The name is rebuilt after addImageType because ResourceFromEntityImage
                        // reads the image as it stands now.
                        resourceName = new ResourceFromEntityImage(image, imageType).getName();
                        ImageLoader2.resizeAndCache(resourceName, imageType, imageHelper.bitmap);
                    }
                }

                // Example: an existing image with id 7 holding only CROPPED, whose pick was
                // deleted, has zero types left, becomes deleted, is still saved because its id is
                // above zero, and null is returned so the business field is cleared.
                boolean createImage = (image.getImageTypes().size() > 0);
                image.setDeleted(!createImage);

                // A new image (id 0) with no types is never written to the repository.
                if (image.getId() > 0 || createImage) {
                    EntitySaver.prepareForSave(image);
                    EntityRepository.saveEntityDefault(image);
                }
            } catch (Exception e) {
                throw e;
            }

            return (image.isDeleted() ? null : image);
        }

        return image;
    }

    // Saves the single EntityImage of an IEntityWithImage entity, with the primary helper driving
    // the CROPPED type and the secondary helper the SOURCE type, and then points the entity at the
    // image or at null.
    public final void saveEntityImages(BaseEntity entity) throws Exception {
        if (entity instanceof IEntityWithImage) {
            boolean hasPrimary = editor.hasPrimaryPending();
            boolean hasSecondary = editor.hasSecondaryPending();

            if (hasPrimary || hasSecondary) {
                IEntityWithImage iImageEntity = (IEntityWithImage) entity;
                EntityImage image = iImageEntity.getImage();

                // Created only when one of the helpers has pending changes, and owned by the
                // session user.
                if (image == null) {
                    image = new EntityImage();
                    image.setUserGuid(SessionManager.getInstance().getUserGuid());
                    image.setGuid(UUID.randomUUID().toString());
                }

                try {
                    if (hasPrimary) {
                        // Set primary sized image
                        EntityImage.ServerImageType imageType = EntityImage.ServerImageType.CROPPED;
                        String resourceName = new ResourceFromEntityImage(image, imageType).getName();
                        ImageLoader2.removeAllImages(resourceName);

                        // For the primary slot, a deleted pick removes the type and a CUSTOM icon
                        // adds it with the resized bitmap cached; any other icon type leaves the
                        // stored types as they were.
                        if (editor.getPrimaryHelper().imagesDeleted) {
                            image.removeImageType(imageType);
                        } else if (editor.getPrimaryHelper().iconType == DefaultIcon.CUSTOM) {
                            // user modified the default image
                            image.addImageType(imageType);
                            resourceName = new ResourceFromEntityImage(image, imageType).getName();

                            ImageLoader2.resizeAndCache(resourceName, imageType, editor.getPrimaryHelper().bitmap);
                        }

                        // For catalog items, the chosen icon type's value is written with
                        // setSortOrder and the icon color with setFolderId, even when no custom
                        // image was picked.
                        if (entity instanceof ICatalogItem) {
                            ICatalogItem catalogEntity = (ICatalogItem) entity;
                            catalogEntity.setSortOrder(editor.getPrimaryHelper().iconType.value);
                            catalogEntity.setFolderId(editor.getPrimaryHelper().iconColor);
                        }
                    }

                    if (hasSecondary) {
                        // Set secondary sized image
                        EntityImage.ServerImageType imageType = EntityImage.ServerImageType.SOURCE;
                        String resourceName = new ResourceFromEntityImage(image, imageType).getName();
                        ImageLoader2.removeAllImages(resourceName);

                        // The secondary slot has no icon-type check: a pending pick that is not
                        // deleted always adds SOURCE and caches the bitmap.
                        if (editor.getSecondaryHelper().imagesDeleted) {
                            image.removeImageType(imageType);
                        } else {
                            image.addImageType(imageType);
                            resourceName = new ResourceFromEntityImage(image, imageType).getName();

                            ImageLoader2.resizeAndCache(resourceName, imageType, editor.getSecondaryHelper().bitmap);
                        }
                    }

                    // Same rule as saveImage: no types left means deleted, and only existing or
                    // non-empty images are saved.
                    boolean createImage = image.getImageTypes().size() > 0;
                    image.setDeleted(!createImage);

                    if (image.getId() > 0 || createImage) {
                        EntitySaver.prepareForSave(image);
                        EntityRepository.saveEntityDefault(image);
                    }
                } catch (Exception e) {
                    throw e;
                }

                // The entity's reference is cleared for a deleted image, so the saved entity no
                // longer points at it.
                if (image.isDeleted())
                    iImageEntity.setImage(null);
                else
                    iImageEntity.setImage(image);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor handles results first, for activities it started such as pickers and lists,
        // and then the base class sees them.
        editor.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same change check and save prompt as the toolbar's up button.
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        int theme = AppDialogs.getAppTheme();
        setTheme(theme);

        super.onCreate(savedInstanceState);

        Bundle extras = (getIntent() != null) ? getIntent().getExtras() : null;

        // Saved state takes precedence over the intent so that a recreated activity keeps its
        // values; extras are the fallback.
        entityClass = (Class<? extends BaseEntity>) (savedInstanceState == null ? null
                : savedInstanceState.getSerializable(STATE_ENTITY_CLASS));
        if (entityClass == null) {
            entityClass = (Class<? extends BaseEntity>) (extras != null ? extras
                    .getSerializable(STATE_ENTITY_CLASS) : null);
        }

        // Bundle.getInt returns 0 for a missing key, so when saved state exists entityId is never
        // null here and the extras are not consulted; without saved state it comes from the
        // extras, or 0 when there are none.
        entityId = (savedInstanceState == null ? null : savedInstanceState
                .getInt(STATE_ID_PARAMETER));
        if (entityId == null) {
            entityId = (extras != null ? extras.getInt(STATE_ID_PARAMETER) : 0);
        }

        // A positive id loads the stored entity; otherwise a new one is built with the class's
        // no-argument constructor.
        if (entityId > 0) {
            entity = EntityRepository.getById(entityClass, entityId);
        } else {
            try {
                entity = entityClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                Logger.error("EntityEditActivity", e);
                AppContext.reportException(e);
            } catch (IllegalAccessException e) {
                Logger.error("EntityEditActivity", e);
                AppContext.reportException(e);
            } catch (NullPointerException e) {
                Logger.error("EntityEditActivity", e);
                AppContext.reportException(e);
                finish();
                return;
            }

            // New entities that carry an owner get the current session user's guid.
            if (IEntityWithUserGuid.class.isInstance(entity)) {
                ((IEntityWithUserGuid) entity).setUserGuid(SessionManager.getInstance().getUserGuid());
            }
        }

        // Same precedence as the class and id: saved state first, then the extras, where the
        // category is read with get and cast to Folder.
        currentCategory = (savedInstanceState == null ? null
                : (Folder) savedInstanceState.getParcelable(STATE_CURRENT_CATEGORY));
        if (currentCategory == null) {
            currentCategory = (extras != null ? (Folder) extras
                    .get(STATE_CURRENT_CATEGORY) : null);
        }

        if (currentCategory != null) {
            // The parcelled folder is replaced by EntityRepository.refresh before the editor
            // receives it.
            currentCategory = EntityRepository.refresh(currentCategory);
        }

        // The price and modifier lists come only from saved state, so they are null on a first
        // launch.
        priceList = savedInstanceState == null ? null : (ArrayList<Price>) savedInstanceState
                .getSerializable("PRICE_ARRAY");

        modifierList = savedInstanceState == null ? null : (ArrayList<Modifier>) savedInstanceState
                .getSerializable("MODIFIER_ARRAY");

        // Works out the product cap. A valid license of type 9 uses its long value; another valid
        // license that is neither premium nor trial gives 100; premium or trial gives no cap
        // (null); an invalid license gives 100.
        License license = LicenseManager.getLicense(9);
        boolean savingEnabled = true;
        Long maxItemNbr = null;
        if (LicenseManager.isLicenseValid(license)) {
            if (license.getType() == 9) {
                maxItemNbr = license.getLongValue();
            } else if (!LicenseManager.isPremiumLicense(license) && !LicenseManager.isTrialLicense(license)) {
                maxItemNbr = 100L;
            }
        } else {
            maxItemNbr = 100L;
        }

        // Only adding a product is counted against the cap; editing an existing one is not
        // limited. Example: a cap of 100 with 100 stored products gives 100 < 100, which is false,
        // so saving is disabled.
        if (entityClass == Product.class && maxItemNbr != null) {
            if (entityId == 0) {
                ArrayList products = (ArrayList) EntityRepository.queryWithFilter(Product.class, null);
                savingEnabled = products.size() < maxItemNbr;
            }
        }

        if (!savingEnabled) {
            final Long maxItemCount = maxItemNbr;
            // The dialog is posted to run after onCreate returns; the form is still built below,
            // and confirming the dialog finishes the activity.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The cap is inserted into the localized message as a string.
                    String formattedExp = String.format(getString(R.string.no_license_to_add_more_items), String.valueOf(maxItemCount));
                    AppDialogs.showLicenseDialog(EntityEditActivity.this, formattedExp,
                            getString(R.string.warning), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    finish();
                                    return null;
                                }
                            });
                }
            });
        }

        // Product form: the editor gets the id, folder and transition lists before its views are
        // bound.
        if (entityClass == Product.class) {
            editor = new ProductEditor();

            setContentView(R.layout.catalog_item_edit);
            ProductEditor productEditor = (ProductEditor) editor;
            View contentView = findViewById(android.R.id.content);
            productEditor.productId = entityId;
            productEditor.category = currentCategory;
            productEditor.prices = priceList;
            productEditor.modifiers = modifierList;

            // View lookups run only when the editor has no holder yet; the listeners and
            // validators below are attached on every onCreate.
            ProductEditor.ItemFormViews views = productEditor.imageHelperPrimary;
            if (views == null) {
                views = new ProductEditor.ItemFormViews();
                productEditor.imageHelperPrimary = views;
                views.titleText = (EditText) contentView.findViewById(R.id.txt_name);
                views.subtitleText = (EditText) contentView.findViewById(R.id.txt_description);
                views.tagsText = (FormEditText) contentView.findViewById(R.id.txt_tags);
                views.categoryNameText = (TextView) contentView.findViewById(R.id.txt_path);
                views.categorySection = contentView.findViewById(R.id.btn_select_path);

                // Price list panel
                views.priceViews.panel = contentView.findViewById(R.id.lyt_price_list_panel);
                views.priceViews.listContainer = views.priceViews.panel.findViewById(R.id.list_container_layout);
                views.priceViews.listLayout = (ViewGroup) views.priceViews.panel.findViewById(R.id.list_layout);
                views.priceViews.btnEdit = views.priceViews.panel.findViewById(R.id.btn_edit_price_list);

                // Modifier list panel
                views.modifierViews.panel = contentView.findViewById(R.id.lyt_modifier_list_panel);
                views.modifierViews.listContainer = views.modifierViews.panel.findViewById(R.id.list_container_layout);
                views.modifierViews.listLayout = (ViewGroup) views.modifierViews.panel.findViewById(R.id.list_layout);
                views.modifierViews.btnEdit = views.modifierViews.panel.findViewById(R.id.btn_edit_modifier_list);

                views.unavailableCheckBox = (CheckBox) contentView.findViewById(R.id.chk_unavailable_status);
                views.guestCheckBox = (CheckBox) contentView.findViewById(R.id.chk_allow_ordering_for_guest_role);
                views.anonymousCheckBox = (CheckBox) contentView.findViewById(R.id.chk_visible_for_guest_and_anonymous_roles);
                views.lytSmallImage = contentView.findViewById(R.id.lyt_small_image);
                views.lytLargeImage = contentView.findViewById(R.id.lyt_large_image);
                views.appSectionA = contentView.findViewById(R.id.lyt_video_title);
                views.videoTitleText = (FormEditText) contentView.findViewById(R.id.txt_video_title);
                views.appSectionB = contentView.findViewById(R.id.lyt_video_url);
                views.videoUrlText = (FormEditText) contentView.findViewById(R.id.txt_video_url);
                views.lytSlideParams = contentView.findViewById(R.id.lyt_slide_params);
                views.btnToggleSlideParams = contentView.findViewById(R.id.btn_toggle_slide_params);
                views.expandableSection = contentView.findViewById(R.id.lyt_slide_params_inner);
                views.paramsSection = contentView.findViewById(R.id.lyt_custom_slide_params);
                views.useDefaultParamsRadio = (RadioButton) contentView.findViewById(R.id.opt_use_default_values);
                views.customParamsRadio = (RadioButton) contentView.findViewById(R.id.opt_use_custom_values);
                views.transitionSpinner = (Spinner) contentView.findViewById(R.id.lst_transition_effect);
                views.transitionDelayText = (FormEditText) contentView.findViewById(R.id.txt_transition_delay);
                views.slideDelayText = (FormEditText) contentView.findViewById(R.id.txt_slide_delay);
                views.showNameCheckBox = (CheckBox) contentView.findViewById(R.id.chk_show_name);
                views.showDescriptionCheckBox = (CheckBox) contentView.findViewById(R.id.chk_show_description);
                views.showPriceCheckBox = (CheckBox) contentView.findViewById(R.id.chk_show_price);
                views.showPublicProfileCheckBox = (CheckBox) contentView.findViewById(R.id.chk_show_public_profile);
            }

            ((FormEditText) views.titleText).addValidators(Product.Validators.nameValidators);
            ((FormEditText) views.subtitleText).addValidators(Product.Validators.descriptionValidators);
            views.tagsText.addValidators(Product.Validators.tagsValidators);
            views.videoTitleText.addValidators(Product.Validators.videoTitleValidators);
            views.videoUrlText.addValidators(Product.Validators.videoUrlValidators);
            views.transitionDelayText.addValidators(SlideHelper.SettingValidators.createSettingValidators());
            views.slideDelayText.addValidators(SlideHelper.SettingValidators.createSettingValidators());

            // Tapping the path row opens category selection through SelectPathListener.
            views.categorySection.setOnClickListener(new SelectPathListener(productEditor, this));

            // Two pickers, the small slot as BIGGER_SQUARE and the large slot as LARGE_SQUARE,
            // become the editor's image helpers; their boolean flags differ between the slots.
            productEditor.imageHelperA = ImagePicker.create(this, views.lytSmallImage, R.string.small_image, null,
                    EntityImage.ClientImageType.BIGGER_SQUARE, true, true, DefaultIcon.UNDEFINED);
            productEditor.imageHelperB = ImagePicker.create(this, views.lytLargeImage, R.string.large_image, null,
                    EntityImage.ClientImageType.LARGE_SQUARE, false, false, DefaultIcon.UNDEFINED);

            // Both the edit button and the list container open the same list screen, for prices
            // and for modifiers alike.
            views.priceViews.btnEdit.setOnClickListener(new OpenPriceListListener(productEditor, this));
            views.priceViews.listContainer.setOnClickListener(new OpenPriceListListener(productEditor, this));
            views.modifierViews.btnEdit.setOnClickListener(new OpenModifierListListener(productEditor, this));
            views.modifierViews.listContainer.setOnClickListener(new OpenModifierListListener(productEditor, this));

            views.btnToggleSlideParams.setOnClickListener(new ExpandButtonListener(productEditor, contentView));
            // The slide parameters start collapsed until the toggle button expands them.
            views.expandableSection.setVisibility(View.GONE);
            // The listener is registered before the radios are set, so SlideModeCheckedListener
            // receives the checked change made just below.
            views.customParamsRadio.setOnCheckedChangeListener(new SlideModeCheckedListener(productEditor));
            views.useDefaultParamsRadio.setChecked(true);
            views.customParamsRadio.setChecked(true);

            // The transition spinner is filled from SlideHelper's effect items.
            List<SlideHelper.TransitionEffectItem> transitionEffects = SlideHelper.getTransitionEffectItems();
            AppDialogs.setSpinnerItems(views.transitionSpinner, R.string.transition_effects, transitionEffects.toArray());
        } else if (entityClass == Folder.class) {
            // Folder form: the editor gets the id and the parent folder context.
            editor = new CategoryForm();

            setContentView(R.layout.category_edit);

            CategoryForm categoryForm = (CategoryForm) editor;
            View contentView = findViewById(android.R.id.content);
            categoryForm.categoryId = entityId;
            categoryForm.category = currentCategory;

            CategoryForm.FormViewHolder views = categoryForm.holder;
            if (views == null) {
                views = new CategoryForm.FormViewHolder();
                categoryForm.holder = views;
                views.titleText = (EditText) contentView.findViewById(R.id.txt_name);
                views.subtitleText = (EditText) contentView.findViewById(R.id.txt_description);
                views.includeTaggedCheckBox = (CheckBox) contentView.findViewById(R.id.chk_include_tagged_items);
                views.filteringTagsText = (EditText) contentView.findViewById(R.id.txt_filtering_tags);
                views.filterContainer = (LinearLayout) contentView.findViewById(R.id.lyt_category_selector);
                views.pathText = (TextView) contentView.findViewById(R.id.txt_path);
                views.rootView = contentView.findViewById(R.id.btn_select_path);
                views.unavailableCheckBox = (CheckBox) contentView.findViewById(R.id.chk_unavailable_status);
                views.guestAllowedCheckBox = (CheckBox) contentView.findViewById(R.id.chk_allow_ordering_for_guest_role);
                views.allRolesCheckBox = (CheckBox) contentView.findViewById(R.id.chk_visible_for_guest_and_anonymous_roles);
                views.orderingSpinner = (Spinner) contentView.findViewById(R.id.lst_ordering);
                views.showPublicProfileCheckBox = (CheckBox) contentView.findViewById(R.id.chk_show_public_profile);
                views.expandedByDefaultCheckBox = (CheckBox) contentView.findViewById(R.id.chk_expanded_by_default_public_profile);
                views.headerView = contentView.findViewById(R.id.lyt_small_image);
                views.footerView = contentView.findViewById(R.id.lyt_large_image);
            }

            ((FormEditText) views.titleText).addValidators(Folder.Validators.nameValidators);
            ((FormEditText) views.subtitleText).addValidators(Folder.Validators.descriptionValidators);
            ((FormEditText) views.filteringTagsText).addValidators(Folder.Validators.filteringTagsValidators);

            // The listener is attached before setChecked(false), and the tags field starts
            // disabled; loadFromEntity may change both later.
            views.includeTaggedCheckBox.setOnCheckedChangeListener(new FolderIncludeTaggedListener(categoryForm));
            views.includeTaggedCheckBox.setChecked(false);
            views.filteringTagsText.setEnabled(false);
            // Tapping the path row opens the catalog selector through
            // CatalogSelectorClickListener.
            views.rootView.setOnClickListener(new CatalogSelectorClickListener(categoryForm, this));

            int folderId = categoryForm.categoryId;
            Folder folder;
            // A separate copy of the folder is used only for the root-folder visibility checks
            // below; a new Folder stands in when the id is 0.
            if (folderId != 0) {
                folder = (Folder) EntityRepository.getById(Folder.class, folderId);
            } else {
                folder = new Folder();
            }

            // The root folder has no parent selector, guest visibility or image
            views.allRolesCheckBox.setVisibility(!folder.equals(FolderUtils.getRootFolder())
                    && EntitySyncer.getInstance().isGuestEnabled() ? View.VISIBLE : View.GONE);
            // Hides the parent selector for the root folder.
            views.filterContainer.setVisibility(!folder.equals(FolderUtils.getRootFolder()) ? View.VISIBLE : View.GONE);
            // For the root folder the editor gets no picker (presenter is null) and the image slot
            // is hidden.
            if (folder.equals(FolderUtils.getRootFolder())) {
                categoryForm.presenter = null;
                views.headerView.setVisibility(View.GONE);
            } else {
                categoryForm.presenter = ImagePicker.create(this, views.headerView, R.string.small_image, null,
                        EntityImage.ClientImageType.BIGGER_SQUARE, true, true, DefaultIcon.CATEGORY);
            }
            // Folders have no large image slot.
            views.footerView.setVisibility(View.GONE);

            // The spinner positions follow this list order: DEFAULT, CUSTOM, NAME_ASC, NAME_DESC.
            ArrayList<CategoryForm.OrderingItem> orderings = new ArrayList<>();
            orderings.add(new CategoryForm.OrderingItem(CategoryParamsDTO.Ordering.DEFAULT));
            orderings.add(new CategoryForm.OrderingItem(CategoryParamsDTO.Ordering.CUSTOM));
            orderings.add(new CategoryForm.OrderingItem(CategoryParamsDTO.Ordering.NAME_ASC));
            orderings.add(new CategoryForm.OrderingItem(CategoryParamsDTO.Ordering.NAME_DESC));
            AppDialogs.setSpinnerItems(views.orderingSpinner, R.string.sorting, orderings.toArray());
        } else if (entityClass == Table.class) {
            // Table form: one small picker with DefaultIcon.LOCATION and no label; the large slot
            // is hidden.
            editor = new TableEditor();

            setContentView(R.layout.order_location_edit);

            TableEditor tableEditor = (TableEditor) editor;
            View contentView = findViewById(android.R.id.content);
            tableEditor.entityId = entityId;

            TableEditViews views = tableEditor.views;
            if (views == null) {
                views = new TableEditViews();
                tableEditor.views = views;
                views.txtName = (EditText) contentView.findViewById(R.id.txt_name);
                views.txtDescription = (EditText) contentView.findViewById(R.id.txt_description);
                views.chkUnavailableStatus = (CheckBox) contentView.findViewById(R.id.chk_unavailable_status);
                views.lytSmallImage = contentView.findViewById(R.id.lyt_small_image);
                views.lytLargeImage = contentView.findViewById(R.id.lyt_large_image);
            }

            ((FormEditText) views.txtName).addValidators(Table.Validators.nameValidators);
            ((FormEditText) views.txtDescription).addValidators(Table.Validators.descriptionValidators);
            tableEditor.primaryHelper = ImagePicker.create(this, views.lytSmallImage, null, null,
                    EntityImage.ClientImageType.BIGGER_SQUARE, true, false, DefaultIcon.LOCATION);
            views.lytLargeImage.setVisibility(View.GONE);
        } else if (entityClass == Menu.class) {
            // Menu form: name and description only, with no image pickers, so both helper checks
            // below find nothing to restore.
            editor = new MenuFormHandler();

            setContentView(R.layout.menu_edit);

            MenuFormHandler menuFormHandler = (MenuFormHandler) editor;
            View contentView = findViewById(android.R.id.content);
            menuFormHandler.menuId = entityId;

            ItemViewHolder views = menuFormHandler.binding;
            if (views == null) {
                views = new ItemViewHolder();
                menuFormHandler.binding = views;
                views.titleText = (EditText) contentView.findViewById(R.id.txt_name);
                views.subtitleText = (EditText) contentView.findViewById(R.id.txt_description);
            }

            ((FormEditText) views.titleText).addValidators(Menu.Validators.nameValidators);
            ((FormEditText) views.subtitleText).addValidators(Menu.Validators.descriptionValidators);
        }

        // The layout's toolbar becomes the action bar, with the up arrow routed to
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The title is the adding or editing string, a space, and the editor's item title in lower
        // case; entityId 0 selects adding.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(entityId == 0 ? R.string.adding
                : R.string.editing));
        sb.append(" ");
        sb.append(editor.getNewItemTitle(this).toLowerCase());

        setTitle(sb.toString());

        // Fills the form from the entity only after all views, validators and pickers are bound.
        editor.loadFromEntity(this);

        // Picker state is restored after the form is loaded from the entity, and only on
        // recreation.
        if (editor.getPrimaryHelper() != null) {
            if (savedInstanceState != null) {
                editor.getPrimaryHelper().restoreState(savedInstanceState);
            }
        }

        if (editor.getSecondaryHelper() != null) {
            if (savedInstanceState != null) {
                editor.getSecondaryHelper().restoreState(savedInstanceState);
            }
        }

        // The base class's processing message is set to the saving text.
        processingMessage = R.string.saving;

        // Runs initialize before attach, with this activity as the argument of attach.
        AppBootstrap.initialize();
        AppBootstrap.attach(this);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // A single Save action, always shown in the bar with both its icon and its text.
        menu.add(0, R.id.action_bar_done, 0, R.string.save).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public void onDestroy() {
        // The editor is released before the base class tears down.
        editor.release(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up works like back, Done saves, and every item is reported as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmExit();
        } else if (id == R.id.action_bar_done) {
            saveEntity();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor resumes after the base class.
        editor.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate expects this bundle to carry the class, id and category keys, PRICE_ARRAY,
        // MODIFIER_ARRAY and the picker state; here only editor.saveState and the base class write
        // to it.
        editor.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
