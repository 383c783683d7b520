/*
 * Drives a product edit form. loadFromEntity fills the form views from a stored product, or from
 * defaults for a new one, and keeps the category, price and modifier lists as editor state.
 * isValid checks the fields, and saveToEntity writes the form and that state onto a product.
 * Prices and modifiers are edited in separate activities started for a result, and
 * onActivityResult folds their lists, a chosen category and captured, picked or cropped images
 * back in. Two optional crop handlers own the images; saveState, onResume and release pass
 * lifecycle events to them.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.canhub.cropper.CropImage;
import com.ixlara.ecat.activity.ModifierListActivity;
import com.ixlara.ecat.activity.PriceListActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.ParamsContainerBase;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity editor for {@link Product}. Handles category, prices, modifiers, and images.
 */
public class ProductEditor implements EntityEditor
{
	/**
	 * Form view holder; loadFromEntity sets its entity field, which saveToEntity reads back for
	 * the custom ordering and the list bindings use as a view tag.
	 */
	public ItemFormViews imageHelperPrimary;
	/**
	 * Optional image handler, checked first for every image result; when both handlers exist,
	 * images handled by the other one also give it a 256 by 256 preview while its icon type is
	 * UNDEFINED or CUSTOM.
	 */
	public EntityCropHandler imageHelperA;
	/**
	 * Optional image handler that handles image results only when the first handler is missing or
	 * not active.
	 */
	public EntityCropHandler imageHelperB;

	/**
	 * Zero means a new product; any other value is loaded from the repository by loadFromEntity.
	 */
	public int productId;
	/**
	 * Target category; loadFromEntity fills it from the product only while null, so a value
	 * already set keeps priority, and saveToEntity throws when it is still null.
	 */
	public Folder category;
	/**
	 * Working price list; null until loaded, replaced by the price list screen's result, and
	 * stored on the product as null when empty.
	 */
	public ArrayList<Price> prices;
	/**
	 * Working modifier list; filled, replaced and saved the same way as the price list.
	 */
	public ArrayList<Modifier> modifiers;

	/**
	 * Opens the price list screen with the product and the given prices under the "PRICE_ARRAY"
	 * extra; its result returns to onActivityResult as request code 10007.
	 */
	public static void launchPriceList( ProductEditor editor, Activity activity, Product product, ArrayList<Price> priceList )
	{
		Intent intent = new Intent( activity, PriceListActivity.class );
		intent.putExtra( Product.class.getName(), (Parcelable) product );
		intent.putExtra( "PRICE_ARRAY", priceList );

		activity.startActivityForResult( intent, 10007 );
	}

	/**
	 * Opens the modifier list screen with the product and the given modifiers under
	 * "MODIFIER_ARRAY"; its result returns to onActivityResult as request code 10008.
	 */
	public static void launchModifierList( ProductEditor editor, Activity activity, Product product, ArrayList<Modifier> modifierList )
	{
		Intent intent = new Intent( activity, ModifierListActivity.class );
		intent.putExtra( Product.class.getName(), (Parcelable) product );
		intent.putExtra( "MODIFIER_ARRAY", modifierList );

		activity.startActivityForResult( intent, 10008 );
	}

	/**
	 * Tags the price list container and edit button with the form's current entity, then renders
	 * the prices in the price panel under the prices title; fv.entity must be set first.
	 */
	public static void bindPrices( Activity activity, ProductEditor.ItemFormViews fv, List<Price> priceList )
	{
		fv.priceViews.listContainer.setTag( fv.entity );
		fv.priceViews.btnEdit.setTag( fv.entity );
		AppDialogs.bindPriceList( fv.priceViews.panel, priceList, activity.getString( R.string.prices ), false );
	}

	/**
	 * Same as bindPrices for modifiers, but the entity used for the tags is passed in explicitly.
	 */
	public static void bindModifiers( Activity activity, ListPanelViews modifierViews, BaseEntity entity, List<Modifier> modifierList )
	{
		modifierViews.listContainer.setTag( entity );
		modifierViews.btnEdit.setTag( entity );
		AppDialogs.bindModifierList( modifierViews.panel, modifierList, activity.getString( R.string.modifiers ), false );
	}

	@Override
	public void loadFromEntity( FragmentActivity activity )
	{
		Product product;
		// A nonzero id edits an existing product; zero builds a fresh one with defaults.
		if ( productId != 0 )
		{
			product = EntityRepository.getById( Product.class, productId );

			if ( category == null )
				category = product.getFolder();

			// Copying the product's list means edits change only this editor's list until
			// saveToEntity hands it back.
			if ( prices == null )
				prices = new ArrayList<>( product.getPriceList() );

			if ( modifiers == null )
				modifiers = new ArrayList<>( product.getModifierPriceList() );

			imageHelperPrimary.titleText.setText( product.getName() );
			imageHelperPrimary.subtitleText.setText( product.getDescription() );
			imageHelperPrimary.tagsText.setText( ColorBlender.normalizeTags( product.getTags(), ", ", false ) );
			imageHelperPrimary.videoTitleText.setText( product.getVideoTitle() );
			imageHelperPrimary.videoUrlText.setText( product.getVideoUrl() );
			imageHelperPrimary.unavailableCheckBox.setChecked( product.getStatus() == Product.ProductStatus.UNAVAILABLE );
			imageHelperPrimary.guestCheckBox.setChecked( RoleUtils.hasRole( product.getAllowOrdering(), UserRoles.Role.GUEST.getCode() ) );

			// The anonymous checkbox stands for both roles together: it is checked only when the
			// code holds both the guest and the anonymous role, and saveToEntity sets or clears
			// both at once.
			boolean isGuest = RoleUtils.hasRole( product.getCode(), UserRoles.Role.GUEST.getCode() );
			boolean isAnonymous = RoleUtils.hasRole( product.getCode(), UserRoles.Role.ANONYMOUS.getCode() );
			boolean isEverywhere = ( isGuest && isAnonymous );
			imageHelperPrimary.anonymousCheckBox.setChecked( isEverywhere );

			imageHelperPrimary.showPublicProfileCheckBox.setChecked( product.getParams().getBoolean( ItemParamsDTO.ParamType.SHOW_PUBLIC_PROFILE ) );
		}
		else
		{
			// A new product gets a default title of the item string plus the next position: with 3
			// items already in the category it ends in " 4".
			product = new Product();

			imageHelperPrimary.unavailableCheckBox.setChecked( false );
			imageHelperPrimary.guestCheckBox.setChecked( true );
			imageHelperPrimary.anonymousCheckBox.setChecked( true );

			ArrayList items = (ArrayList) MenuItemListHelper.listMenuItems( category, MenuItemListHelper.MenuItemFilter.ITEMS, false );
			int position = items.size() + 1;
			imageHelperPrimary.titleText.setText( AppContext.context.getString( R.string.item ) + " " + position );

			ArrayList allItems = (ArrayList) MenuItemListHelper.listMenuItems( category, MenuItemListHelper.MenuItemFilter.ALL, false );
			// Ordering equals the count of all entries in the category, so with 5 entries the new
			// product gets 5 and sorts after them; saveToEntity keeps this value.
			product.setCustomOrdering( allItems.size() );

			imageHelperPrimary.showPublicProfileCheckBox.setChecked( true );
		}

		ParamsContainerBase paramContainer = product.getParams();
		// Default params hide the custom params section; custom params show it.
		if ( paramContainer.getBoolean( ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS ) )
		{
			imageHelperPrimary.useDefaultParamsRadio.setChecked( true );
			imageHelperPrimary.paramsSection.setVisibility( View.GONE );
		}
		else
		{
			imageHelperPrimary.customParamsRadio.setChecked( true );
			imageHelperPrimary.paramsSection.setVisibility( View.VISIBLE );
		}

		int transitionEffectCode = (int) paramContainer.getLong( ItemParamsDTO.ParamType.TRANSITION_EFFECT_CODE_VALUE );
		AppDialogs.selectSpinnerItem( imageHelperPrimary.transitionSpinner, transitionEffectCode, 0 );

		// Stored milliseconds appear as seconds: 2500 becomes "2.5". saveToEntity multiplies back
		// by 1000.
		imageHelperPrimary.transitionDelayText.setText( String.valueOf( paramContainer.getLong( ItemParamsDTO.ParamType.TRANSITION_DELAY_MILLIS ) / 1000f ) );
		imageHelperPrimary.slideDelayText.setText( String.valueOf( paramContainer.getLong( ItemParamsDTO.ParamType.SLIDE_DELAY_MILLIS ) / 1000f ) );
		imageHelperPrimary.showNameCheckBox.setChecked( paramContainer.getBoolean( ItemParamsDTO.ParamType.SHOW_NAME ) );
		imageHelperPrimary.showDescriptionCheckBox.setChecked( paramContainer.getBoolean( ItemParamsDTO.ParamType.SHOW_DESCRIPTION ) );
		imageHelperPrimary.showPriceCheckBox.setChecked( paramContainer.getBoolean( ItemParamsDTO.ParamType.SHOW_PRICE ) );

		// The unavailable checkbox is always hidden, although its checked state is still loaded
		// and saved.
		imageHelperPrimary.unavailableCheckBox.setVisibility( View.GONE );
		imageHelperPrimary.guestCheckBox.setVisibility( EntitySyncer.getInstance().isGuestEnabled() ? View.VISIBLE : View.GONE );
		imageHelperPrimary.anonymousCheckBox.setVisibility( EntitySyncer.getInstance().isAnonymousEnabled() ? View.VISIBLE : View.GONE );

		EntitySyncer.getInstance();
		Device.AppVersionTypeEnum appVersionType = AppConfig.appVersionType;
		// Both app sections show only for the RESTO_MENU and ECAT_MANAGER version types.
		imageHelperPrimary.appSectionA.setVisibility( appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER ? View.VISIBLE : View.GONE );
		EntitySyncer.getInstance();
		imageHelperPrimary.appSectionB.setVisibility( appVersionType == Device.AppVersionTypeEnum.RESTO_MENU || appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER ? View.VISIBLE : View.GONE );

		// Must be set before bindPrices and bindModifiers, which read it for their view tags.
		imageHelperPrimary.entity = product;
		bindPrices( activity, imageHelperPrimary, prices );
		bindModifiers( activity, imageHelperPrimary.modifierViews, imageHelperPrimary.entity, modifiers );

		// The product is cast to IEntityWithImage to give each handler its current image.
		if ( imageHelperA != null )
			imageHelperA.setEntity( imageHelperPrimary.entity, ( (IEntityWithImage) imageHelperPrimary.entity ).getImage() );
		if ( imageHelperB != null )
			imageHelperB.setEntity( imageHelperPrimary.entity, ( (IEntityWithImage) imageHelperPrimary.entity ).getImage() );

		// Shows the category as a path built from the folder.
		imageHelperPrimary.categoryNameText.setText( FolderUtils.buildPath( category ) );
	}

	/**
	 * Non-short-circuit & runs every field's testValidity even after one fails. The || lets an
	 * empty video URL pass without testing it.
	 */
	@Override
	public boolean isValid()
	{
		return ( (FormEditText) imageHelperPrimary.titleText ).testValidity()
				& ( (FormEditText) imageHelperPrimary.subtitleText ).testValidity()
				& imageHelperPrimary.tagsText.testValidity()
				& imageHelperPrimary.videoTitleText.testValidity()
				& ( TextUtils.isEmpty( imageHelperPrimary.videoUrlText.getText() ) || imageHelperPrimary.videoUrlText.testValidity() )
				& imageHelperPrimary.transitionDelayText.testValidity()
				& imageHelperPrimary.slideDelayText.testValidity();
	}

	/**
	 * Copies the form and editor state onto the given product and throws when no category is set.
	 * Checkbox states become the status, the allow-ordering roles and the role code.
	 */
	@Override
	public void saveToEntity( FragmentActivity activity, BaseEntity entity ) throws Exception
	{
		Product product = (Product) entity;
		product.setName( imageHelperPrimary.titleText.getText().toString() );
		product.setDescription( imageHelperPrimary.subtitleText.getText().toString() );
		// Tags are normalized with "," here but shown with ", " on load.
		product.setTags( ColorBlender.normalizeTags( imageHelperPrimary.tagsText.getText().toString(), ",", true ) );
		product.setVideoTitle( imageHelperPrimary.videoTitleText.getText().toString() );
		product.setVideoUrl( imageHelperPrimary.videoUrlText.getText().toString() );
		product.setStatus( imageHelperPrimary.unavailableCheckBox.isChecked() ? Product.ProductStatus.UNAVAILABLE : Product.ProductStatus.AVAILABLE );
		// Only the guest role in allow-ordering changes; other roles in that value are kept as
		// RoleUtils returns them.
		product.setAllowOrdering( RoleUtils.updateRoles( product.getAllowOrdering(), UserRoles.Role.GUEST.getCode(), imageHelperPrimary.guestCheckBox.isChecked() ) );

		boolean isEverywhere = imageHelperPrimary.anonymousCheckBox.isChecked();
		String code = product.getCode();
		code = RoleUtils.updateRoles( code, UserRoles.Role.GUEST.getCode(), isEverywhere );
		code = RoleUtils.updateRoles( code, UserRoles.Role.ANONYMOUS.getCode(), isEverywhere );
		product.setCode( code );

		// Keep the ordering set when the form was loaded.
		product.setCustomOrdering( ( (Product) imageHelperPrimary.entity ).getCustomOrdering() );

		// Refusing to save without a category keeps a product from being stored with no folder.
		if ( category == null )
		{
			String message = "The related category was null. If the problem persists please contact the administrator.";
			throw new Exception( message );
		}
		product.setFolder( category );

		// An empty list is stored as null rather than as an empty list.
		product.setPriceList( prices != null && prices.size() >= 1 ? prices : null );
		product.setModifierPriceList( modifiers != null && modifiers.size() >= 1 ? modifiers : null );

		// Add or update default slide params.
		ItemParamsDTO paramContainer = product.getParams();
		paramContainer.setValue( ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS, imageHelperPrimary.useDefaultParamsRadio.isChecked() );
		// The spinner's selected item is cast to TransitionEffectItem and its effect code is
		// saved.
		paramContainer.setValue( ItemParamsDTO.ParamType.TRANSITION_EFFECT_CODE_VALUE, ( (SlideHelper.TransitionEffectItem) imageHelperPrimary.transitionSpinner.getSelectedItem() ).getTransitionEffect().code );
		// Seconds text becomes whole milliseconds: "2.5" gives 2500. Float.parseFloat throws on
		// text that is not a number.
		paramContainer.setValue( ItemParamsDTO.ParamType.TRANSITION_DELAY_MILLIS, (int) ( Float.parseFloat( imageHelperPrimary.transitionDelayText.getText().toString() ) * 1000f ) );
		paramContainer.setValue( ItemParamsDTO.ParamType.SLIDE_DELAY_MILLIS, (int) ( Float.parseFloat( imageHelperPrimary.slideDelayText.getText().toString() ) * 1000f ) );
		paramContainer.setValue( ItemParamsDTO.ParamType.SHOW_NAME, imageHelperPrimary.showNameCheckBox.isChecked() );
		paramContainer.setValue( ItemParamsDTO.ParamType.SHOW_DESCRIPTION, imageHelperPrimary.showDescriptionCheckBox.isChecked() );
		paramContainer.setValue( ItemParamsDTO.ParamType.SHOW_PRICE, imageHelperPrimary.showPriceCheckBox.isChecked() );
		paramContainer.setValue( ItemParamsDTO.ParamType.SHOW_PUBLIC_PROFILE, imageHelperPrimary.showPublicProfileCheckBox.isChecked() );
		product.setParams( paramContainer );

	}

	/**
	 * True while the first handler exists and reports changed images.
	 */
	@Override
	public boolean hasPrimaryPending()
	{
		return imageHelperA != null && imageHelperA.imagesChanged;
	}

	@Override
	public boolean hasSecondaryPending()
	{
		return imageHelperB != null && imageHelperB.imagesChanged;
	}

	/**
	 * Keeps the entity class, id, category and both lists under fixed keys, then lets each handler
	 * add its own state.
	 */
	@Override
	public void saveState( Bundle outState )
	{
		outState.putSerializable( "ENTITY_CLASS", Product.class );
		outState.putInt( "ID_PARAMETER", productId );
		outState.putParcelable( "CURRENT_CATEGORY", category );
		outState.putSerializable( "PRICE_ARRAY", prices );
		outState.putSerializable( "MODIFIER_ARRAY", modifiers );
		if ( imageHelperA != null )
			imageHelperA.saveState( outState );
		if ( imageHelperB != null )
			imageHelperB.saveState( outState );
	}

	@Override
	public void onResume()
	{
		if ( imageHelperA != null )
			imageHelperA.refreshView();
		if ( imageHelperB != null )
			imageHelperB.refreshView();
	}

	/**
	 * A cancelled result clears the active flag on both handlers. An OK result is routed by
	 * request code. Code 203 is also checked afterwards, whatever the result.
	 */
	@Override
	public void onActivityResult( FragmentActivity activity, int requestCode, int resultCode, Intent data )
	{
		if ( resultCode == FragmentActivity.RESULT_CANCELED )
		{
			if ( imageHelperA != null )
				imageHelperA.active = false;
			if ( imageHelperB != null )
				imageHelperB.active = false;
		}
		else if ( resultCode == FragmentActivity.RESULT_OK )
		{
			// Bundle is null when no intent or no extras came back; the list and category cases
			// then do nothing.
			Bundle bundle = data == null ? null : data.getExtras();

			switch ( requestCode )
			{
				// The active handler processes its captured photo. If the first handler handled
				// it, it stops there. If the second one did, and both exist and the first has icon
				// type UNDEFINED or CUSTOM, the first gets the second's bitmap scaled and
				// center-cropped to 256 by 256 as its preview.
				case 10001:
				{
					// Process an already captured target.

					if ( imageHelperA != null && imageHelperA.active )
					{
						imageHelperA.processCurrentPhoto();
						break;
					}
					else if ( imageHelperB != null && imageHelperB.active )
						imageHelperB.processCurrentPhoto();
					else
						break;

					// Deriving a preview needs both handlers.
					if ( imageHelperA == null || imageHelperB == null )
						break;
					if ( imageHelperA.iconType != DefaultIcon.UNDEFINED && imageHelperA.iconType != DefaultIcon.CUSTOM )
						break; // Preview was already defined.

					ResizeTransform transform = new ResizeTransform( 256, 256, ImageView.ScaleType.CENTER_CROP );
					Bitmap image = transform.transform( imageHelperB.bitmap );
					imageHelperA.applyBitmap( image );
					break;
				}

				// Same routing as case 10001, but for a newly selected image taken from the
				// returned intent.
				case 10002:
				{
					// Process newly selected target.

					if ( imageHelperA != null && imageHelperA.active )
					{
						imageHelperA.handleIntentData( data );
						break;
					}
					else if ( imageHelperB != null && imageHelperB.active )
						imageHelperB.handleIntentData( data );
					else
						break;

					if ( imageHelperA == null || imageHelperB == null )
						break;
					if ( imageHelperA.iconType != DefaultIcon.UNDEFINED && imageHelperA.iconType != DefaultIcon.CUSTOM )
						break; // Preview was already defined.

					ResizeTransform transform = new ResizeTransform( 256, 256, ImageView.ScaleType.CENTER_CROP );
					Bitmap image = transform.transform( imageHelperB.bitmap );
					imageHelperA.applyBitmap( image );
					break;
				}

				// A category is accepted only with an id above zero; it is refreshed from the
				// repository before it is stored and shown.
				case 10005:
					if ( bundle != null )
					{
						Folder newCategory = bundle.getParcelable( Folder.class.getName() );
						if ( newCategory != null && newCategory.getId() > 0 )
						{
							category = (Folder) EntityRepository.refresh( newCategory );
							imageHelperPrimary.categoryNameText.setText( FolderUtils.buildPath( category ) );
						}
					}
					break;

				// Replaces the price list with the one returned by the price list screen and binds
				// it again.
				case 10007:
					if ( bundle != null )
					{
						//noinspection unchecked
						prices = (ArrayList) bundle.getSerializable( "PRICE_ARRAY" );
						bindPrices( activity, imageHelperPrimary, prices );
					}
					break;

				// Replaces the modifier list with the returned one and binds it again.
				case 10008:
					if ( bundle != null )
					{
						//noinspection unchecked
						modifiers = (ArrayList) bundle.getSerializable( "MODIFIER_ARRAY" );
						bindModifiers( activity, imageHelperPrimary.modifierViews, imageHelperPrimary.entity, modifiers );
					}
					break;

				// Only the active handler loads the cropped image, the first handler taking
				// priority.
				case 10003:
					if ( imageHelperA != null && imageHelperA.active )
						imageHelperA.loadCroppedImage();
					else if ( imageHelperB != null && imageHelperB.active )
						imageHelperB.loadCroppedImage();
					break;
			}
		}

		// Result of the crop screen.
		if ( requestCode == 203 )
		{
			// Read before the result check so a 204 result can pass the crop error, or null, to
			// the error dialog.
			CropImage.ActivityResult result = data == null ? null : (CropImage.ActivityResult) data.getParcelableExtra( CropImage.CROP_IMAGE_EXTRA_RESULT );
			if ( resultCode == FragmentActivity.RESULT_OK )
			{
				if ( imageHelperA != null && imageHelperA.active )
					imageHelperA.reloadCroppedImage();
				else if ( imageHelperB != null && imageHelperB.active )
					imageHelperB.reloadCroppedImage();
			}
			else if ( resultCode == 204 )
				AppDialogs.handleError( activity, result == null ? null : result.getError() );
		}
	}

	/**
	 * Resets each handler, telling it whether the activity is finishing, and then drops it, so
	 * later lifecycle calls skip both handlers.
	 */
	@Override
	public void release( FragmentActivity activity )
	{
		if ( imageHelperA != null )
		{
			imageHelperA.reset( activity.isFinishing() );
			imageHelperA = null;
		}

		if ( imageHelperB != null )
		{
			imageHelperB.reset( activity.isFinishing() );
			imageHelperB = null;
		}

	}

	/**
	 * Returns null once release has run or when no first handler was set.
	 */
	@Override
	public EntityCropHandler getPrimaryHelper()
	{
		return imageHelperA;
	}

	@Override
	public EntityCropHandler getSecondaryHelper()
	{
		return imageHelperB;
	}

	@Override
	public String getNewItemTitle( FragmentActivity activity )
	{
		return activity.getString( R.string.item );
	}

	/**
	 * View holder for the product form; priceViews and modifierViews are created up front so
	 * bindPrices and bindModifiers can read their fields.
	 */
	public static class ItemFormViews extends ItemViewHolder
	{
		public View nameSection;
		public View descriptionSection;
		public RadioButton useDefaultParamsRadio;
		public RadioButton customParamsRadio;
		public View paramsSection;
		public FormEditText tagsText;
		public View categorySection;
		public TextView categoryNameText;
		public CheckBox unavailableCheckBox;
		public CheckBox guestCheckBox;
		public CheckBox anonymousCheckBox;
		public CheckBox showPublicProfileCheckBox;
		public View appSectionA;
		public FormEditText videoTitleText;
		public View appSectionB;
		public FormEditText videoUrlText;
		public View imageSection;
		public Spinner transitionSpinner;
		public FormEditText transitionDelayText;
		public FormEditText slideDelayText;
		public CheckBox showNameCheckBox;
		public CheckBox showDescriptionCheckBox;
		public CheckBox showPriceCheckBox;
		public View priceSection;
		public ListPanelViews priceViews = new ListPanelViews();
		public View modifierSection;
		public ListPanelViews modifierViews = new ListPanelViews();
		public View lytSmallImage;
		public View lytLargeImage;
		public View lytSlideParams;
		public View btnToggleSlideParams;
		/** Inner slide parameter block opened and closed by btnToggleSlideParams. */
		public View expandableSection;
	}

}
