/*
 * Edits the slide player settings for one setting type. onCreateView inflates the themed form,
 * attaches validators and listeners, then loads the stored PlaySlidesParams into the widgets.
 * buildPlaySlidesParams reads the widgets back into a new params object, and isModified compares
 * that object with the loaded one. The chosen category folder is shared state: it is loaded from
 * the stored guid, replaced by the catalog browser result in onActivityResult, and read when
 * building. The setting type survives recreation through the saved instance state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.commonui.helpers.SlideHelper.PlaySlidesParams;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.List;
import java.util.concurrent.Callable;

public class PlaySlidesConfigFragment extends Fragment {
	/**
	 * Set in onCreateView. isModified, buildPlaySlidesParams, hasValidInputs and onActivityResult
	 * all read widgets through it, so they need the view to have been created.
	 */
	public ViewHolder views;

	/**
	 * Taken from the saved state if present, otherwise from the arguments, and written back in
	 * onSaveInstanceState.
	 */
	public SettingsDTO.SettingType settingType;
	/**
	 * The folder whose path is shown. It is passed as the browser's start folder and read by
	 * buildPlaySlidesParams for CATEGORY_GUID.
	 */
	public Folder folder;
	/**
	 * The params as loaded in onCreateView. isModified compares against them, and the build reuses
	 * their autoplay delay while autoplay is off.
	 */
	public PlaySlidesParams playSlidesParams;
	public int themeRes;

	public static class ViewHolder {
		public RadioButton includeAllItemsOption;
		public RadioButton includeItemsFromCategoryOption;
		public RadioButton includeTaggedItemsOption;
		public LinearLayout categorySelector;
		public TextView pathText;
		public View selectPathButton;
		public View filteringTagsLayout;

		public FormEditText filteringTagsInput;
		
		public CheckBox autoplayCheck;
		public View autoplayDelayLayout;
		public FormEditText autoplayDelayInput;
		
		public CheckBox fullscreenCheck;

		public FormEditText shortcutNameInput;

		public RadioButton goToMainScreenOption;
		public RadioButton goToCatalogViewOption;
		public RadioButton goToItemViewOption;
		public FormEditText exitTipMessageInput;
		public RadioButton tipPositionTopOption;
		public RadioButton tipPositionMiddleOption;
		public RadioButton tipPositionBottomOption;
		public FormEditText exitTipDelayInput;
		
		public Spinner transitionEffectSpinner;

		public FormEditText transitionDelayInput;
		public FormEditText slideDelayInput;
		
		public CheckBox showNameCheck;
		public CheckBox showDescriptionCheck;
		public CheckBox showPriceCheck;
		
	}

	/**
	 * Builds params from the current widgets and compares their string form with that of the
	 * loaded params, so any difference that toString shows counts as a change. Exceptions from the
	 * build, such as NumberFormatException from a bad delay field, propagate to the caller.
	 */
	public boolean isModified() throws Exception {
		PlaySlidesParams paramsToCompare = this.buildPlaySlidesParams();
		
		return !TextUtils.equals(paramsToCompare.toString(), this.playSlidesParams.toString());
	}
	
	/**
	 * Writes only to a newly created PlaySlidesParams. The delay fields are parsed as floats, so
	 * blank or non-numeric text in a field that is read makes this throw.
	 */
	public PlaySlidesParams buildPlaySlidesParams() {
		String selectedFolderGuid =  null;
		
		// The guid is kept only when the category option is chosen. Any other option saves a null
		// CATEGORY_GUID even if a folder was picked.
		if (this.views.includeItemsFromCategoryOption.isChecked()) {
			if (this.folder != null) {
				selectedFolderGuid = this.folder.getGuid();
			}
		}
		
		PlaySlidesParams paramsToSave = new PlaySlidesParams();
		paramsToSave.setValue(PlaySlidesParams.ParamType.CATEGORY_GUID, selectedFolderGuid);
		paramsToSave.setValue(PlaySlidesParams.ParamType.INCLUDE_ALL_ITEMS, this.views.includeAllItemsOption.isChecked());
		paramsToSave.setValue(PlaySlidesParams.ParamType.INCLUDE_ITEMS_FROM_CATEGORY, this.views.includeItemsFromCategoryOption.isChecked());
		paramsToSave.setValue(PlaySlidesParams.ParamType.INCLUDE_TAGGED_ITEMS, this.views.includeTaggedItemsOption.isChecked());
		paramsToSave.setValue(PlaySlidesParams.ParamType.AUTOPLAY, this.views.autoplayCheck.isChecked());
		// Seconds typed in the field become whole milliseconds, e.g. "1.5" gives 1500 and "0.0015"
		// gives 1 (truncated). Empty or non-numeric text throws NumberFormatException. While
		// autoplay is off the field is not read and the loaded delay is kept.
		paramsToSave.setValue(PlaySlidesParams.ParamType.AUTOPLAY_DELAY_MILLIS, this.views.autoplayCheck.isChecked()
				? (int) (Float.parseFloat(this.views.autoplayDelayInput.getText().toString()) * 1000)
				: (int) this.playSlidesParams.getLong(PlaySlidesParams.ParamType.AUTOPLAY_DELAY_MILLIS));
		paramsToSave.setValue(PlaySlidesParams.ParamType.FULLSCREEN, this.views.fullscreenCheck.isChecked());

		// Tags are saved whichever option is chosen, so text typed earlier is kept when the user
		// switches options.
		paramsToSave.setValue(PlaySlidesParams.ParamType.FILTERING_TAGS, ColorBlender.normalizeTags(this.views.filteringTagsInput.getText().toString(), ", ", false));
		String shortcutName = this.views.shortcutNameInput.getText().toString();
		// An empty name leaves SHORTCUT_NAME unset on the new params instead of storing an empty
		// string.
		if (!TextUtils.isEmpty(shortcutName)) {
			paramsToSave.setValue(PlaySlidesParams.ParamType.SHORTCUT_NAME, shortcutName);
		}
		// 1 = main screen, 2 = catalog view, 3 = item view
		paramsToSave.setValue(PlaySlidesParams.ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE, AmountFormatter.toIndex(
				this.views.goToMainScreenOption.isChecked() ? 1 :
					(this.views.goToCatalogViewOption.isChecked() ? 2 :
					(
							this.views.goToItemViewOption.isChecked() ? 3 : 3
					))));
		// The exit tip message is stored as typed, and unlike the shortcut name, an empty message
		// is stored too.
		paramsToSave.setValue(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_MESSAGE, this.views.exitTipMessageInput.getText().toString());
		// 1 = top, 2 = middle, 3 = bottom
		paramsToSave.setValue(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION, AmountFormatter.toIndex(
				this.views.tipPositionTopOption.isChecked() ? 1 : 
					(this.views.tipPositionMiddleOption.isChecked() ? 2 : 
						(this.views.tipPositionBottomOption.isChecked() ? 3 : 3))));
		// The exit tip, transition and slide delays are parsed on every build, e.g. "2" gives 2000
		// ms. Blank or non-numeric text throws NumberFormatException.
		paramsToSave.setValue(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_DELAY, (int) (Float.parseFloat(this.views.exitTipDelayInput.getText().toString()) * 1000));
		
		// The selected item is cast to SlideHelper.TransitionEffectItem, the type onCreateView
		// fills the spinner with, and its effect code is saved.
		paramsToSave.setValue(PlaySlidesParams.ParamType.TRANSITION_EFFECT_CODE_VALUE, ((SlideHelper.TransitionEffectItem) views.transitionEffectSpinner.getSelectedItem()).getTransitionEffect().code );

		paramsToSave.setValue(PlaySlidesParams.ParamType.TRANSITION_DELAY_MILLIS, (int) (Float.parseFloat(this.views.transitionDelayInput.getText().toString()) * 1000));
		paramsToSave.setValue(PlaySlidesParams.ParamType.SLIDE_DELAY_MILLIS, (int) (Float.parseFloat(this.views.slideDelayInput.getText().toString()) * 1000));

		paramsToSave.setValue(PlaySlidesParams.ParamType.SHOW_NAME, this.views.showNameCheck.isChecked());
		paramsToSave.setValue(PlaySlidesParams.ParamType.SHOW_DESCRIPTION, this.views.showDescriptionCheck.isChecked());
		paramsToSave.setValue(PlaySlidesParams.ParamType.SHOW_PRICE, this.views.showPriceCheck.isChecked());

		// No widgets exist for image and video, so every build saves image on and video off.
		paramsToSave.setValue(PlaySlidesParams.ParamType.SHOW_IMAGE, Boolean.TRUE);
		paramsToSave.setValue(PlaySlidesParams.ParamType.SHOW_VIDEO, Boolean.FALSE);
		
		return paramsToSave;
	}
	
	/**
	 * Uses non-short-circuit & so that every field's testValidity runs even after one fails. The
	 * tags and autoplay delay fields are tested only while their option is on, because || skips
	 * them otherwise.
	 */
	public boolean hasValidInputs() {
		return this.views.transitionDelayInput.testValidity() &
				this.views.slideDelayInput.testValidity() &
				(!this.views.includeTaggedItemsOption.isChecked() || this.views.filteringTagsInput.testValidity()) &
				(!this.views.autoplayCheck.isChecked() || this.views.autoplayDelayInput.testValidity()) &
				this.views.shortcutNameInput.testValidity() &
				this.views.exitTipMessageInput.testValidity() &
				this.views.exitTipDelayInput.testValidity();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled. The intent may be null, so the extras are guarded.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data == null ? null : data.getExtras();
			switch (requestCode) {
				// result of the category selector started from the path button
				case 10005: {
					if (extras != null) {
						Folder selectedEntity = (Folder) extras.getParcelable(Folder.class.getName());
						// Only a folder with a positive id is accepted. It is refreshed through
						// EntityRepository, replaces this.folder, and its path is shown at once.
						if (selectedEntity != null && selectedEntity.getId() > 0) {
							//The selected item is a valid folder.
							this.folder = (Folder) EntityRepository.refresh(selectedEntity);
							this.views.pathText.setText(FolderUtils.buildPath(this.folder));
						}
					}
				}
				break;
			}
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be present and carry THEME. That theme wraps the activity, and the
		// cloned inflater then styles the form with it.
		this.themeRes = getArguments().getInt("THEME");
		final ContextThemeWrapper context = new ContextThemeWrapper(this.getActivity(), this.themeRes);

		final LayoutInflater clonedInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(context);
		
		View rootView = clonedInflater.inflate(R.layout.slide_player_config, container, false);
		
		this.views = new ViewHolder();

		this.views.includeAllItemsOption = (RadioButton) rootView.findViewById(R.id.opt_include_all_items);
		this.views.includeItemsFromCategoryOption = (RadioButton) rootView.findViewById(R.id.opt_include_items_from_category);
		this.views.includeTaggedItemsOption = (RadioButton) rootView.findViewById(R.id.opt_include_tagged_items);
		this.views.categorySelector = (LinearLayout) rootView.findViewById(R.id.lyt_category_selector);
		this.views.pathText = (TextView) rootView.findViewById(R.id.txt_path);
		this.views.selectPathButton = rootView.findViewById(R.id.btn_select_path);
		
		this.views.filteringTagsLayout = rootView.findViewById(R.id.lyt_filtering_tags);
		this.views.filteringTagsInput = (FormEditText) rootView.findViewById(R.id.txt_filtering_tags);
		
		this.views.autoplayCheck = (CheckBox) rootView.findViewById(R.id.chk_autoplay);
		this.views.autoplayDelayLayout = rootView.findViewById(R.id.lyt_autoplay_delay);
		this.views.autoplayDelayInput = (FormEditText) rootView.findViewById(R.id.txt_autoplay_delay);
		
		this.views.fullscreenCheck = (CheckBox) rootView.findViewById(R.id.chk_fullscreen);

		this.views.shortcutNameInput = (FormEditText) rootView.findViewById(R.id.txt_shortcut_name);

		this.views.goToMainScreenOption = rootView.findViewById(R.id.opt_go_to_main_screen);
		this.views.goToCatalogViewOption = rootView.findViewById(R.id.opt_go_to_catalog_view);
		this.views.goToItemViewOption = rootView.findViewById(R.id.opt_go_to_item_view);

		this.views.exitTipMessageInput = (FormEditText) rootView.findViewById(R.id.txt_tip_exit_slide_player_message);
		this.views.tipPositionTopOption = (RadioButton) rootView.findViewById(R.id.opt_tip_position_top);
		this.views.tipPositionMiddleOption = (RadioButton) rootView.findViewById(R.id.opt_tip_position_middle);
		this.views.tipPositionBottomOption = (RadioButton) rootView.findViewById(R.id.opt_tip_position_bottom);
		this.views.exitTipDelayInput = (FormEditText) rootView.findViewById(R.id.txt_delay_on_screen_tip_exit_slide_player);

		this.views.transitionEffectSpinner = (Spinner) rootView.findViewById(R.id.lst_transition_effect);
		this.views.transitionDelayInput = (FormEditText) rootView.findViewById(R.id.txt_transition_delay);
		this.views.slideDelayInput = (FormEditText) rootView.findViewById(R.id.txt_slide_delay);
		
		this.views.showNameCheck = (CheckBox) rootView.findViewById(R.id.chk_show_name);
		this.views.showDescriptionCheck = (CheckBox) rootView.findViewById(R.id.chk_show_description);
		this.views.showPriceCheck = (CheckBox) rootView.findViewById(R.id.chk_show_price);

		// The three delay fields and the exit tip delay get the same shared setting validators.
		this.views.transitionDelayInput.addValidators(SlideHelper.SettingValidators.createSettingValidators());
		this.views.slideDelayInput.addValidators(SlideHelper.SettingValidators.createSettingValidators());
		// Tags must be non-empty and match the pattern: up to six tags each followed by a comma,
		// then an optional last tag with an optional comma, with spaces allowed around commas and
		// at the ends. Each tag is 1 to 10 letters, digits, _ or -. For example "red, blue,x-1"
		// fits, while eight tags do not.
		this.views.filteringTagsInput.addValidators(
				new Validator[] {
						new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
						new RegexValidator(AppContext.context.getString(R.string.invalid_filtering_tags_error_message),
										   " *([a-zA-Z0-9_\\-]{1,10}( *, *){1}){0,6}([a-zA-Z0-9_\\-]{1,10}( *, *)?)? *")
				}
		);
		this.views.autoplayDelayInput.addValidators(SlideHelper.SettingValidators.createSettingValidators());
		// In Java regex, \p{Print} is printable ASCII, so only those characters are allowed. The
		// second pattern caps the length at 35, the same number formatted into its message.
		this.views.shortcutNameInput.addValidators(
				new Validator[] {
					new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
					new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "35"), "\\p{Print}{0,35}")
				}
		);
		// Same checks as the shortcut name, with a 100-character cap.
		this.views.exitTipMessageInput.addValidators(
				new Validator[] {
					new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
					new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
				}
		);
		this.views.exitTipDelayInput.addValidators(SlideHelper.SettingValidators.createSettingValidators());
		
		// The category selector and the tags layout are visible only while their option is
		// checked.
		this.views.includeItemsFromCategoryOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PlaySlidesConfigFragment.this.views.categorySelector.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			};
		});

		this.views.includeTaggedItemsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PlaySlidesConfigFragment.this.views.filteringTagsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			};
		});

		// The listeners above are already attached, so each call updates the layouts' visibility
		// before the loaded values are applied.
		this.views.includeAllItemsOption.setChecked(true);
		this.views.includeItemsFromCategoryOption.setChecked(true);
		this.views.includeTaggedItemsOption.setChecked(true);

		this.views.autoplayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PlaySlidesConfigFragment.this.views.autoplayDelayLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			};
		});
		// Set after the listener so that the delay layout's visibility follows the initial state.
		this.views.autoplayCheck.setChecked(true);

		this.views.fullscreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This first listener silently unchecks fullscreen when the license lookup returns
				// null. It is still in place when the loaded FULLSCREEN value is applied, so a
				// stored true without the license loads as unchecked, with no message.
				boolean isSpecialLicenseValid = LicenseManager.getLicense(73) != null;
                if (isChecked && !isSpecialLicenseValid) {
                    PlaySlidesConfigFragment.this.views.fullscreenCheck.setChecked(false);
                }
			}
		});
		
		// A type in the saved state wins over the arguments, so recreation keeps the type that
		// onSaveInstanceState wrote.
		this.settingType = (SettingsDTO.SettingType) ((savedInstanceState == null) ? null : savedInstanceState.getSerializable(SettingsDTO.SettingType.class.getName()));
		if (this.settingType == null) {
			this.settingType = (SettingsDTO.SettingType) getArguments().getSerializable(SettingsDTO.SettingType.class.getName());
		}
		// The folder comes from the stored CATEGORY_GUID and falls back to the root folder when
		// findByGuid returns null.
		this.playSlidesParams = SlideHelper.loadParams(this.settingType);
		this.folder = EntityRepository.findByGuid(Folder.class, this.playSlidesParams.getString(PlaySlidesParams.ParamType.CATEGORY_GUID));
		if (this.folder == null) {
			this.folder = FolderUtils.getRootFolder();
		}
		this.views.pathText.setText(FolderUtils.buildPath(this.folder));

		// Loaded flags can only check an option, never uncheck one, so a false flag leaves the
		// state set above.
		if (this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.INCLUDE_ALL_ITEMS)) {
			this.views.includeAllItemsOption.setChecked(true);
		}
		if (this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.INCLUDE_ITEMS_FROM_CATEGORY)) {
			this.views.includeItemsFromCategoryOption.setChecked(true);
		}
		if (this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.INCLUDE_TAGGED_ITEMS)) {
			this.views.includeTaggedItemsOption.setChecked(true);
		}
		this.views.filteringTagsInput.setText(this.playSlidesParams.getString(PlaySlidesParams.ParamType.FILTERING_TAGS));

		this.views.autoplayCheck.setChecked(this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.AUTOPLAY));
		// Milliseconds become seconds text, e.g. 2500 gives "2.5". buildPlaySlidesParams
		// multiplies by 1000 to get back 2500.
		this.views.autoplayDelayInput.setText(String.valueOf(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.AUTOPLAY_DELAY_MILLIS) / 1000f));
		
		this.views.fullscreenCheck.setChecked(this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.FULLSCREEN));
		this.views.shortcutNameInput.setText(this.playSlidesParams.getString(PlaySlidesParams.ParamType.SHORTCUT_NAME));
		// stored codes: 0 = main screen, 1 = catalog view, 2 = item view
		this.views.goToMainScreenOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE) == 0);
		this.views.goToCatalogViewOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE) == 1);
		this.views.goToItemViewOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE) == 2);
		this.views.exitTipMessageInput.setText(this.playSlidesParams.getString(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_MESSAGE));
		// stored codes: 0 = top, 1 = middle, 2 = bottom
		this.views.tipPositionTopOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION) == 0);
		this.views.tipPositionMiddleOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION) == 1);
		this.views.tipPositionBottomOption.setChecked(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION) == 2);
		this.views.exitTipDelayInput.setText(String.valueOf(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_DELAY) / 1000f));
		
		this.views.transitionDelayInput.setText(String.valueOf(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TRANSITION_DELAY_MILLIS) / 1000f));
		this.views.slideDelayInput.setText(String.valueOf(this.playSlidesParams.getLong(PlaySlidesParams.ParamType.SLIDE_DELAY_MILLIS) / 1000f));

		this.views.showNameCheck.setChecked(this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.SHOW_NAME));
		this.views.showDescriptionCheck.setChecked(this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.SHOW_DESCRIPTION));
		this.views.showPriceCheck.setChecked(this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.SHOW_PRICE));

		// A CheckBox keeps a single change listener, so this replaces the silent one. From here, a
		// user who turns fullscreen on without the license sees it unchecked and gets a message
		// with the product name.
		this.views.fullscreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isSpecialLicenseValid = LicenseManager.getLicense(73) != null;
                if (isChecked && !isSpecialLicenseValid) {
                    PlaySlidesConfigFragment.this.views.fullscreenCheck.setChecked(false);
                    String msg = String.format(PlaySlidesConfigFragment.this.getString(R.string.special_license_required), ((AppInfo) AppContext.appInfo).getProductName());
                    // The Callable given to the dialog does nothing and returns null.
                    AppDialogs.showAcceptMessage(PlaySlidesConfigFragment.this.getActivity(), msg, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return null;
                        }
                    });
                }
			}
		});
		
		// When the loaded params have no items but the category flag is stored, include-all is
		// checked instead.
		if (this.playSlidesParams.getItems().size() == 0 &&
				this.playSlidesParams.getBoolean(PlaySlidesParams.ParamType.INCLUDE_ITEMS_FROM_CATEGORY)) {
			this.views.includeAllItemsOption.setChecked(true);
		}

		List<SlideHelper.TransitionEffectItem> transitionEffectItems = SlideHelper.getTransitionEffectItems();
		AppDialogs.setSpinnerItems(this.views.transitionEffectSpinner, R.string.transition_effects, transitionEffectItems.toArray());
		// The stored effect code selects the spinner's initial item.
		AppDialogs.selectSpinnerItem(this.views.transitionEffectSpinner, (int) this.playSlidesParams.getLong(PlaySlidesParams.ParamType.TRANSITION_EFFECT_CODE_VALUE), 0);
		
		this.views.selectPathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the catalog browser in selector style, filtered to categories and starting
				// at the current folder. onActivityResult matches the request code 10005.
				Intent intent = CatalogBrowserFragmentActivity.createIntent(PlaySlidesConfigFragment.this.getActivity(),
																		PlaySlidesConfigFragment.this.folder,
																		null,
																		CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR,
																		MenuItemListHelper.MenuItemFilter.CATEGORIES);
				PlaySlidesConfigFragment.this.startActivityForResult(intent, 10005);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the type under the same key that onCreateView reads from the saved state.
		outState.putSerializable(SettingsDTO.SettingType.class.getName(), settingType);
		super.onSaveInstanceState(outState);
	}
}
