/*
 * Edits a business profile on a tabbed pager of section pages. `startEditor` checks the user's
 * privilege and account, then opens either this activity or a separate launcher. `onCreate` builds
 * one page per requested section and app type, and gives each page the business id. Saving and the
 * unsaved-changes check both load a fresh copy of the business and let every page write its UI
 * values into it. Saving also uploads changed images, then runs under the lock manager and
 * `EntitySynchronizer.syncLock`. The saved business is returned as the activity result.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecat.widgets.SlidingTabLayout;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.AppBootstrap;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppVersionChecks;
import unnamed.BusinessContactInfoFragment;
import unnamed.BusinessEditLauncher;
import unnamed.BusinessFormatsAndTaxesFragment;
import unnamed.BusinessGeneralConfigFragment;
import unnamed.BusinessGeoFragment;
import unnamed.BusinessLookAndFeelFragment;
import unnamed.BusinessOrderPlacementFragment;
import unnamed.BusinessTicketCustomizationFragment;
import unnamed.BusinessUtils;
import unnamed.DrawableUtils;
import unnamed.EntityCropHandler;
import unnamed.EntityEditor2;
import unnamed.EntitySaver;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.ImageLoader2;
import unnamed.NavigationHelper;
import unnamed.ActivityNavigator;
import unnamed.AccountDialogs;
import unnamed.PermissionsState;
import unnamed.SessionManager;
import unnamed.EntityRepository;
import unnamed.ValidationException;

public class BusinessEditActivity extends BaseAppCompatActivity {
	public static final int DEFAULT_ID = 0;

	/**
	 * Puts only the non-null arguments into extras, under the same keys that `onCreate` reads
	 * back. When `businessId` is absent, `onCreate` gets 0 from `getInt`, which it treats as a new
	 * business.
	 */
	public static Intent createIntent(Context context, Integer businessId, ArrayList<EditSection> sections, EditSection selectedSection) {
		Intent intent = new Intent(context, BusinessEditActivity.class);
		
		if (businessId != null)
			intent.putExtra("ENTITY_ID", businessId);

		if (sections != null)
			intent.putExtra("BUSINESS_EDIT_SECTIONS", sections);
		
		if (selectedSection != null)
			intent.putExtra("SELECTED_BUSINESS_EDIT_SECTION", selectedSection);
		
		return intent;
	}

	/**
	 * `ALL` stands for every page the app type allows; any other value adds only its own page. The
	 * title logic in `onCreate` treats a list holding exactly one non-`ALL` value as a single-page
	 * editor.
	 */
	public enum EditSection {
		ALL,
		GENERAL_CONFIG,
		GEO_LOCATION,
		CONTACT_INFO,
		FORMATS_AND_TAXES,
		FRONT_END_DESIGN,
		ORDER_PLACEMENT_BEHAVIOR,
		TICKET_CUSTOMIZATION
	}
	
	/**
	 * A null, zero or negative id yields a new default business rather than a stored one. A
	 * positive id that the repository cannot find returns null, and `hasUnsavedChanges` throws on
	 * that.
	 */
	public static Business loadBusiness(Integer businessId) {
		Business business = null;
		
		if(businessId != null && businessId > 0) {
			business = EntityRepository.getById(Business.class, businessId);
		}
		else {
			business = BusinessUtils.createDefaultBusiness();
		}

		return business;
	}
	
	public static void startEditor(final Activity activity, final Business business, final EditSection selectedSection) {
		// Users without the edit privilege get an info dialog and nothing opens. Without an active
		// account the method also returns quietly.
		if(!PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_BUSINESS_PROFILE)) {
			AppDialogs.showInfo(activity, activity.getString(R.string.business_profile), activity.getString(R.string.error_current_user_role_without_enough_privileges));
			return;
		}
		
		if(!AccountDialogs.ensureActiveAccount(activity))
			return;
		
		Callable<?> nextAction = new Callable<Object>()	{
			@Override
			public Object call() throws Exception {
				// A null business counts as id 0, that is `DEFAULT_ID`, so it goes to
				// `BusinessEditLauncher` instead of opening this activity directly.
				int businessId = business != null ? business.getId() : 0;
				
				if(businessId != DEFAULT_ID) {
					// An existing business is always opened with every section; only the initially
					// selected tab varies. The result arrives under request code 10006.
					ArrayList<EditSection> sections = new ArrayList<>(Arrays.asList(EditSection.ALL));
					Intent intent = createIntent(activity, businessId, sections, selectedSection);
					activity.startActivityForResult(intent, 10006);
				}
				else {
					ActivityNavigator.runWithChecks(activity, new BusinessEditLauncher(activity), null);
				}

				return null;
			}
		};

		ActivityNavigator.runWithChecks(activity, nextAction, null);
	}

	/**
	 * Each page in the list must implement `EntityEditor2`, because its tab title comes from
	 * `getTitleResId` through a cast.
	 */
	public static class SectionsPagerAdapter extends FragmentPagerAdapter {
		public Context context;
		public ArrayList<Fragment> fragments;
		
		public SectionsPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
			super(fm);
			this.context = context;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			Fragment page = fragments.get(position);
			int resId = ((EntityEditor2)page).getTitleResId();
			return this.context.getString(resId);
		}
	}

	public class PagerViews {
		public ViewPager pager;
		public SlidingTabLayout tabLayout;
	}
	
	
	/**
	 * Zero means a new business. After `save` stores an entity, this holds the id the repository
	 * returned, so `finishWithResult` can reload it.
	 */
	public Integer entityId;
	public EditSection selectedSection;
	public ArrayList<EditSection> sections;
	public ArrayList<Fragment> fragments;
	public PagerViews views;
	/**
	 * One-based index of the page to show first; 0 means no page was picked. Each section block
	 * sets it to `fragments.size()` right after adding its page.
	 */
	public int selectedPage;
	
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Unboxes `entityId`, which `onCreate` always sets to a non-null value. The selected
		// section is not written here, so after recreation it comes from the intent extras.
		bundle.putInt("ENTITY_ID", entityId);
		bundle.putSerializable("BUSINESS_EDIT_SECTIONS", sections);
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(AppDialogs.getAppTheme());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.business_edit_viewpager);

		views = new PagerViews();
		views.pager = (ViewPager) findViewById(R.id.pager);
		views.tabLayout = (SlidingTabLayout) findViewById(R.id.indicator);
		setSupportActionBar(((Toolbar)findViewById(R.id.toolbar)));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		Intent intent = getIntent();
		Bundle extras = intent != null ? getIntent().getExtras() : null;
		
		// `getInt` returns 0 when the key is absent, so a restored bundle always yields a non-null
		// id and the extras are not read.
		entityId = savedInstanceState == null ? null : savedInstanceState.getInt("ENTITY_ID");		
		if(entityId == null)
			entityId = extras != null ? extras.getInt("ENTITY_ID") : 0;

		sections = savedInstanceState == null ? null : (ArrayList<BusinessEditActivity.EditSection>) savedInstanceState.getSerializable("BUSINESS_EDIT_SECTIONS");
		if(sections == null) {
			sections = extras != null ? (ArrayList<EditSection>) extras.getSerializable("BUSINESS_EDIT_SECTIONS") : new ArrayList<BusinessEditActivity.EditSection>();			
		}

		selectedSection = savedInstanceState == null ? null : (EditSection) savedInstanceState.getSerializable("SELECTED_BUSINESS_EDIT_SECTION");
		if(selectedSection == null) {
			selectedSection = extras != null ? (EditSection) extras.getSerializable("SELECTED_BUSINESS_EDIT_SECTION") : null;			
		}
		
		if(fragments == null) {
			fragments = new ArrayList<>();
			
			// An empty or missing section list is widened to `ALL`, so the editor always has
			// pages.
			if(sections == null || sections.size() == 0) {
				sections = new ArrayList<>();
				sections.add(EditSection.ALL);
			}
			selectedPage = 0;
			
			if(sections.contains(EditSection.ALL) || sections.contains(EditSection.GENERAL_CONFIG)) {
				// The `FragmentManager` may have restored this page's fragment after recreation.
				// Reusing it by its pager tag avoids adding a second copy; a new fragment is
				// created only when none is found.
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessGeneralConfigFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.GENERAL_CONFIG)
					selectedPage = fragments.size();

				// Only the general-config page carries the image crop helpers. `hasUnsavedChanges`
				// and `save` reach them through this field.
				imageFragment = (BusinessGeneralConfigFragment)fragment;
			}

			// The geo, contact, order-placement and ticket pages appear only for the `RESTO_MENU`
			// and `ECAT_MANAGER` app types. For example, with `ALL` and any other app type the
			// editor has three pages: general, formats/taxes and look-and-feel.
			if((AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
					 || AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER)
					 && (sections.contains(EditSection.ALL) || sections.contains(EditSection.GEO_LOCATION))) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessGeoFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.GEO_LOCATION)
					selectedPage = fragments.size();
			}
			
			if((AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
					 || AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER)
					&& (sections.contains(EditSection.ALL) || sections.contains(EditSection.CONTACT_INFO))) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessContactInfoFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.CONTACT_INFO)
					selectedPage = fragments.size();
			}

			if(sections.contains(EditSection.ALL) || sections.contains(EditSection.FORMATS_AND_TAXES)) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessFormatsAndTaxesFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.FORMATS_AND_TAXES)
					selectedPage = fragments.size();
			}
			
			if(sections.contains(EditSection.ALL) || sections.contains(EditSection.FRONT_END_DESIGN)) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessLookAndFeelFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.FRONT_END_DESIGN)
					selectedPage = fragments.size();
			}
			
			if((AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
					|| AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER)
					&& (sections.contains(EditSection.ALL) || sections.contains(EditSection.ORDER_PLACEMENT_BEHAVIOR))) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessOrderPlacementFragment();
					Integer entityId = this.entityId;
					
					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.ORDER_PLACEMENT_BEHAVIOR)
					selectedPage = fragments.size();
			}
			
			if((AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.RESTO_MENU
					|| AppVersionChecks.appVersionType == Device.AppVersionTypeEnum.ECAT_MANAGER)
					&& (sections.contains(EditSection.ALL) || sections.contains(EditSection.TICKET_CUSTOMIZATION))) {
				Fragment fragment = findFragment(fragments.size(), views.pager);
				if(fragment == null) {
					fragment = new BusinessTicketCustomizationFragment();
					Integer entityId = this.entityId;

					Bundle args = new Bundle();
					if(entityId != null)
						args.putInt("ENTITY_ID", entityId);
					fragment.setArguments(args);
				}
				fragments.add(fragment);
				if(selectedSection == EditSection.TICKET_CUSTOMIZATION)
					selectedPage = fragments.size();
			}
		}
		
		views.pager.setOffscreenPageLimit(fragments.size()); // keep every section page alive
		views.pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this, fragments));

		String title = null;
		// A single explicit section hides the tabs and uses that page's title. For example,
		// sections `[CONTACT_INFO]` with a matching app type gives one page titled by that page.
		if(sections.size() == 1 && !sections.contains(EditSection.ALL)) {
			title = this.getString(((EntityEditor2)fragments.get(0)).getTitleResId());
			views.tabLayout.setVisibility(View.GONE);
		}
		else {
			// Id 0 selects the "adding" wording. Otherwise "current business" is used when the id
			// matches the current business, and "business" when it does not.
			title = (entityId == 0 ? getString(R.string.adding) : getString(R.string.editing)) + " " 
					   + (BusinessUtils.getCurrentBusiness() != null && entityId == BusinessUtils.getCurrentBusiness().getId() 
					      ? getString(R.string.current_business).toLowerCase() : getString(R.string.business).toLowerCase());
			views.tabLayout.setVisibility(View.VISIBLE);
			views.tabLayout.setViewPager(views.pager);
			views.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageSelected(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
			
			// The stored index is one-based, so `selectedPage` 4 shows pager item 3. For example,
			// `ALL` on `ECAT_MANAGER` with `FORMATS_AND_TAXES` selected yields general 1, geo 2,
			// contact 3, formats 4. Posting the change runs it only after `onCreate` returns.
			if(selectedPage > 0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						views.pager.setCurrentItem(selectedPage - 1, false);
					}
				});
			}
		}
		
		setTitle(title);

		processingMessage = R.string.saving;
		AppBootstrap.initialize();
		AppBootstrap.attach(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.action_bar_done, 0, R.string.save)
		  .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept))
		  .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT) ;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Both Up and Back go through `confirmExit`, so unsaved changes are always offered for
		// saving first.
		case android.R.id.home:
			confirmExit();
			break;
		case R.id.action_bar_done:
			save();
			break;
		}
		return true;
	}

	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	
	/**
	 * Rebuilds the tag `FragmentPagerAdapter` gives its fragments, `android:switcher:` plus the
	 * pager's view id and the position. For example, pager id 7 at index 2 gives
	 * `android:switcher:7:2`.
	 */
	public Fragment findFragment(int index, ViewPager pager) {
		FragmentManager manager = getSupportFragmentManager();
		final String BASE_TAG = "android:switcher:";
		String tag = BASE_TAG + pager.getId() + ":" + index;
		return manager.findFragmentByTag(tag);		
	}
	
	@Override
	 public void onLockError(Throwable error) {
		ErrorHandler.showError(this, error);
	}
	
	@Override
	public void onLockedWithMessage(String msg) {
		// Shows the fixed "saved" text and ignores `msg`, then finishes with the reloaded
		// business.
		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		finishWithResult();
	}
	
	public final void finishWithResult() {
		// Reloads by `entityId`, so after saving a new business the result carries the id assigned
		// by the save.
		Business business = EntityRepository.getById(Business.class, entityId);
		Intent intent = new Intent();
    intent.putExtra("ENTITY", (Parcelable) business);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void saveSections(Business business) throws Exception {
		// Pages write in pager order onto the same business object. The caller must have called
		// `beginEdit` first, and must commit or cancel afterwards.
		for(Fragment fragment : fragments) {
			((EntityEditor2)fragment).saveToEntity(this, business);
		}
	}
	

	/**
	 * Probes for changes by writing the current UI values into a freshly loaded copy and asking it
	 * isModified. For a new business the copy is a default business, so any entered value counts.
	 * Image edits are tracked separately by the crop helpers' imagesChanged flags. cancelEdit runs
	 * in finally, so it follows beginEdit even when a page throws.
	 */
	public final boolean hasUnsavedChanges() throws Exception {
		boolean hasUnsavedChanges;

		// A fresh copy is used so the probe never touches an object that is being saved.
		Business business = loadBusiness(entityId);
		if(business == null)
			throw new NullPointerException("The entity can't be null.");
		
		business.beginEdit();

		try {
			saveSections(business);
			hasUnsavedChanges = business.isModified();
			
			if(imageFragment != null) {
				// The image flags are ORed in, so a changed icon or background counts as unsaved
				// even when no field changed.
				hasUnsavedChanges |= imageFragment.smallImageHelper != null && imageFragment.smallImageHelper.imagesChanged;
				hasUnsavedChanges |= imageFragment.largeImageHelper != null && imageFragment.largeImageHelper.imagesChanged;
			}
		}
		finally {
			business.cancelEdit();
		}
		
		return hasUnsavedChanges;
	}
	
	public final void confirmExit() {
		try {
			// With changes, the dialog's first choice saves and the second discards and leaves.
			// Without changes the activity closes at once. Any error while probing shows an error
			// and keeps the activity open.
			if(hasUnsavedChanges()) {
				AppDialogs.showConfirm(this, 
						this.getString(R.string.question_save_modified_data), 
						this.getString(R.string.warning), new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						save();
						return null;
					}
				}, new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						NavigationHelper.finishUnlessMain(BusinessEditActivity.this);
						return null;
					}
				});
			}
			else {
				NavigationHelper.finishUnlessMain(BusinessEditActivity.this);
			}
		}
		catch(Exception ex) {
			ErrorHandler.showError(this, ex);
		}
	}
	
	public final void save() {
		try {
			if(hasUnsavedChanges()) {
				boolean valid = true;			
				// `&=` does not short-circuit, so `validate` runs on every page even after one has
				// failed.
				for(Fragment fragment : fragments) 
					valid &= ((EntityEditor2)fragment).validate();

				if(!valid)
					ErrorHandler.showError(this, new ValidationException(getString(R.string.validation_error_message)));
				else {
					// The write runs through the base class lock manager. Completion and failure
					// appear to come back through `onLockedWithMessage` and `onLockError`.
					BaseAppCompatActivity.getLockManager().submit(new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							// The business is loaded again inside the task, so the write starts
							// from stored values plus the current UI.
							Business business = loadBusiness(entityId);

							synchronized(EntitySynchronizer.syncLock) {
								business.beginEdit();
								
								try {
									saveSections(business);
									// Images are uploaded after `prepareForSave` and before the
									// business is stored, so the stored business already points at
									// the new or cleared images. The icon uses the `CROPPED` image
									// type and the background uses `SOURCE`.
									EntitySaver.prepareForSave(business);
									
									if(imageFragment != null) {
										if(imageFragment.smallImageHelper != null && imageFragment.smallImageHelper.imagesChanged)
											business.setIconImage(uploadImage(imageFragment.smallImageHelper, business.getIconImage(), EntityImage.ServerImageType.CROPPED));
											
										if(imageFragment.largeImageHelper != null && imageFragment.largeImageHelper.imagesChanged)
											business.setBgImage(uploadImage(imageFragment.largeImageHelper, business.getBgImage(), EntityImage.ServerImageType.SOURCE));
									}
										
									entityId = EntityRepository.saveEntityDefault(business);
									// The commit comes only after the repository save returns. If
									// the save throws, the catch cancels the edit instead.
									business.commitEdit();
								}
								catch(Exception ex) {
									// On failure cancelEdit is called and the error is rethrown,
									// so the lock manager sees it.
									business.cancelEdit();
									AppContext.reportException(ex);
									throw ex;
								}
							}
							
							return null;
						}
					});							
				}
			}
			else {
				// With nothing changed, Save just returns the stored business without any write.
				finishWithResult();
			}
		}
	  catch(Exception ex) {
			ErrorHandler.showError(this, ex);
		}
	}
	
	public BusinessGeneralConfigFragment imageFragment;
	
	/**
	 * Returns `image` unchanged when the helper reports no change. Otherwise it may create an
	 * image owned by the current user with a random GUID. It then clears cached copies of this
	 * type and either drops the type or adds it and caches the resized bitmap. It returns null
	 * when the image ends with no types.
	 */
	public final EntityImage uploadImage(EntityCropHandler cropHandler, EntityImage image, EntityImage.ServerImageType imageType) throws Exception {
		boolean uploadImages = cropHandler != null && cropHandler.imagesChanged; 
		
		if(uploadImages) {
			if(image == null) {
				image = new EntityImage();
				image.setUserGuid(SessionManager.getInstance().getUserGuid());
				image.setGuid(UUID.randomUUID().toString());
			}
			
			try {
				if(uploadImages) {
					ImageLoader2.removeAllImages(new ResourceFromEntityImage(image, imageType).getName());
					
					if(cropHandler.imagesDeleted)
						image.removeImageType(imageType);
					else {
						image.addImageType(imageType);
						ImageLoader2.resizeAndCache(new ResourceFromEntityImage(image, imageType).getName(), imageType, cropHandler.bitmap);
					}
				}
				
				// An image with no remaining types is flagged deleted. A new image (id 0) that is
				// left with no types is never stored. For example, deleting the only image on a
				// new business returns null without any save.
				boolean assigned = image.getImageTypes().size() > 0;
				image.setDeleted(!assigned);
			
				if(image.getId() > 0 || assigned) {
					EntitySaver.prepareForSave(image);
					EntityRepository.saveEntityDefault(image);
				}
			
			}
			catch(Exception ex) {
				throw ex;
			}
			
			return image.isDeleted() ? null : image;
		}
		else
			return image;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every page sees every result and must ignore request codes that are not its own. The
		// pages get it before the base class does.
		for(Fragment fragment : fragments) {
			((EntityEditor2)fragment).handleResult(this, requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
