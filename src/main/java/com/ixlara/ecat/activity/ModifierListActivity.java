/*
 * Lets the user build and edit an ordered list of modifiers for a product, then hands the list
 * back to the caller. onCreate reads the list under "MODIFIER_ARRAY" from saved state, or else
 * from the launching intent's extras, and shows it in a ListView through ModifierListAdapter. The
 * adapter and the activity share the same ArrayList instance, so every change to `modifiers` has
 * to be followed by notifyDataSetChanged on the list's adapter. Rows can be reordered, toggled for
 * guest visibility and selected. Adding and editing go through showModifierDialog, which builds
 * the form and passes saving to submitModifierDialog. The up, accept and back actions return the
 * list as the activity result.
 */
package com.ixlara.ecat.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AmountFormatter;
import unnamed.AppDialogs;
import unnamed.BusinessSerializer;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DefaultDateFormat;
import unnamed.DismissClickListener;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.ModifierListDataObserver;
import unnamed.ModifierRowViewHolder;
import unnamed.NavigationHelper;
import unnamed.PriceResolver;
import unnamed.StringUtils;
import unnamed.ValidationException;

public class ModifierListActivity extends BaseAppCompatActivity {

	/**
	 * Used as the order value for the add and accept items that onCreateOptionsMenu adds.
	 */
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Restored from saved state, or else taken from the intent extras, then refreshed through
	 * EntityRepository; in this class it only supplies the toolbar subtitle and the saved state.
	 */
	public Product product;
	/**
	 * The live list that the adapter renders and that is returned as the result; onCreate replaces
	 * a null value with an empty list.
	 */
	public ArrayList<Modifier> modifiers = null;
	public ModifierListViewHolder viewHolder = null;

	public static class ModifierListViewHolder {
		public ListView listView;
	}

	/**
	 * Renders the activity's modifier list directly, without copying it. getItemId returns the
	 * position, so ids change whenever a row is moved.
	 */
	public static class ModifierListAdapter extends BaseAdapter implements Filterable {

		public LayoutInflater inflater;
		public List<Modifier> modifiers;
		public ModifierListActivity activity;

		public ModifierListAdapter(ModifierListActivity activity, List<Modifier> modifiers) {
			this.inflater = LayoutInflater.from(activity);
			this.activity = activity;
			this.modifiers = modifiers;
		}

		@Override
		public int getCount() {
			return this.modifiers.size();
		}

		@Override
		public Object getItem(int position) {
			return modifiers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Listeners are attached only when a row view is first inflated, and recycled views
			// reuse them. Each listener therefore reads the current modifier from its view's tag
			// when clicked, because a captured position or modifier would be wrong after
			// recycling.
			ModifierRowViewHolder holder;

			Modifier modifier = this.modifiers.get(position);

			if (convertView == null) {
				
				holder = new ModifierRowViewHolder();
				convertView = inflater.inflate(R.layout.modifier_row, null);
				holder.nameView = ((TextView) convertView.findViewById(R.id.txt_name));
				holder.taxIncludedView = ((TextView) convertView.findViewById(R.id.txt_tax_included));
				holder.valueView = ((TextView) convertView.findViewById(R.id.txt_value));
				holder.visibleForGuestButton = ((ImageView) convertView.findViewById(R.id.btn_visible_for_guest_role));
				holder.upButton = ((ImageView) convertView.findViewById(R.id.btn_up));
				holder.downButton = ((ImageView) convertView.findViewById(R.id.btn_down));
				holder.selectedCheckBox = ((CheckBox) convertView.findViewById(R.id.chk_selected));
				holder.selectedRadioButton = ((RadioButton) convertView.findViewById(R.id.rbtn_selected));
				
				
				holder.visibleForGuestButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {

						// The tag is the row holder set during binding, so this holder points to
						// the modifier now shown in the row.
						ModifierRowViewHolder viewHolder = (ModifierRowViewHolder) view.getTag();

						// Flips the guest-visibility flag; the list refresh then redraws this
						// row's icon with the other tint.
						viewHolder.modifier.setValue(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE, !viewHolder.modifier.getBoolean(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE));

						((ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();
					}
				});
				
				holder.upButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {

						ModifierRowViewHolder viewHolder = (ModifierRowViewHolder) view.getTag();

						// Reordering shifts positions, and with them which rows have disabled up
						// and down buttons, so the whole list is redrawn.
						moveModifier(activity, viewHolder.modifier, true);

						((ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();
					}
				});
				
				holder.downButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {

						ModifierRowViewHolder viewHolder = (ModifierRowViewHolder) view.getTag();

						moveModifier(activity, viewHolder.modifier, false);

						((ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();
					}
				});
				
				holder.selectedCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						ModifierRowViewHolder viewHolder = (ModifierRowViewHolder) view.getTag();
						
						// The CheckBox has already toggled its own checked state on click, so the
						// model is flipped to match and no list refresh is needed.
						viewHolder.modifier.setSelected(!viewHolder.modifier.isSelected());
					}
				});
				
				holder.selectedRadioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ModifierRowViewHolder) convertView.getTag();
			}

			// Rebinding happens on every call, whether the view is new or recycled.
			holder.modifier = modifier;

			// Every clickable child gets the holder as its tag, which is how the shared listeners
			// above find the modifier.
			holder.visibleForGuestButton.setTag(holder);
			holder.upButton.setTag(holder);
			holder.downButton.setTag(holder);
			holder.selectedCheckBox.setTag(holder);
			holder.selectedRadioButton.setTag(holder);

			// The checked state is set from the model on each bind, so a recycled row never keeps
			// the previous row's state.
			holder.selectedCheckBox.setChecked(modifier.isSelected());
			holder.nameView.setText(modifier.getName());
			
			Drawable buttonDrawable;
			
			// A percentage modifier stores its amount as a fraction, so 0.15 is shown as "15 %"
			// and the tax label is hidden.
			if (modifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE)) {
				
				holder.taxIncludedView.setVisibility(View.GONE);

				float amount = modifier.getAmount() * 100.0f;

				holder.valueView.setText(DefaultDateFormat.getNumberFormat().format(amount) + " %");
			} else {
				
				float amount;

				// An absolute amount is shown through PriceResolver: with SHOW_TAX on it goes
				// through the enabled tax and the row names that tax and its rate, otherwise it
				// goes through resolveAmount alone.
				if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.SHOW_TAX)) {
					
					Tax tax = BusinessUtils.getEnabledTax();
					
					holder.taxIncludedView.setVisibility(View.VISIBLE);
					holder.taxIncludedView.setText(String.format(activity.getString(R.string.tax_included), tax.getName(),
							DefaultDateFormat.getNumberFormat().format(tax.getValue() * 100.0f) + "%"));
					
					amount = PriceResolver.resolveWithTax(modifier.getAmount(), tax);
				} else {
					
					holder.taxIncludedView.setVisibility(View.GONE);
					amount = PriceResolver.resolveAmount(modifier.getAmount());
				}

				AmountFormatter.setAmount(amount, holder.valueView);
			}
			
			// The same icon is tinted one of two ways depending on whether the modifier is visible
			// for the guest role.
			if (modifier.getBoolean(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE))
				buttonDrawable = ColorUtils.getTintedDrawable(activity, R.drawable.ic_action_view_type_black, false);
			else
				buttonDrawable = ColorUtils.getTintedDrawable(activity, R.drawable.ic_action_view_type_black, 100);
			
			holder.visibleForGuestButton.setImageDrawable(buttonDrawable);

			// The radio button is always hidden, so only the checkbox marks selection in this
			// list.
			holder.selectedRadioButton.setVisibility(View.GONE);

			// Both buttons are enabled again first because a recycled view may have been disabled
			// for another position. In a one-item list both end up disabled.
			holder.upButton.setEnabled(true);
			holder.downButton.setEnabled(true);

			// The first row cannot move up, the last one cannot move down
			if (position == 0) {
				holder.upButton.setEnabled(false);
			}
			if (position == getCount() - 1) {
				holder.downButton.setEnabled(false);
			}

			return convertView;
		}

		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * Finds the modifier by identity and moves it one step, removing it and inserting it at the
	 * neighbouring index. For example, with [A, B, C], moving C up gives counter 2 and newIndex 1;
	 * removal leaves [A, B] and insertion gives [A, C, B]. A move past either end fails the bounds
	 * check and leaves the list unchanged.
	 */
	public static void moveModifier(ModifierListActivity activity, Modifier modifierToMove, boolean up) {

		// The loop walks a snapshot array, so removing and inserting on the live list inside it
		// does not disturb the iteration.
		Object[] modifiersArray = activity.modifiers.toArray();

		int counter = 0;
		int newIndex;

		Modifier mod;

		for (Object o : modifiersArray) {
			
			mod = (Modifier) o;

			if (mod == modifierToMove) {

				newIndex = counter + (up ? -1 : 1);

				// The bounds check is what makes the first row's up and the last row's down do
				// nothing, even if a disabled button were reached.
				if (newIndex >= 0 && newIndex <= activity.modifiers.size() - 1) {

					activity.modifiers.remove(mod);
					activity.modifiers.add(newIndex, mod);

					break;
				}
			}

			counter++;
		}
	}

	/**
	 * Holds the widgets of one inflated edit dialog, so submitModifierDialog and applyDialogValues
	 * can read the user's input without looking the views up again.
	 */
	public class ModifierDialogViews {

		public FormEditText nameField;
		public CheckBox percentageCheckBox;
		public View percentageLayout;
		public FormEditText percentageField;
		public View absoluteLayout;
		public FormEditText basePriceField;
		public TextView priceMultiplierView;
		public TextView priceView;
		public View taxesLayout;
		public TextView taxNameView;
		public TextView taxValueView;
		public TextView priceTaxIncludedLabel;
		public FormEditText priceTaxIncludedField;
		public CheckBox visibleForGuestCheckBox;
	}

	/**
	 * Validates the form, rejects duplicate names, and checks that the resulting list stays within
	 * the serialized size limit before it changes anything. An edit writes into the existing
	 * modifier, which keeps its position. An add appends a new modifier at the end. The dialog is
	 * dismissed only on success.
	 */
	public static void submitModifierDialog(final ModifierListActivity activity, final Modifier modifier,
			final boolean isEditing, ModifierDialogViews views, final AlertDialog dialog) {

		boolean valid = true;

		// The non-short-circuit & makes every applicable field run testValidity and show its own
		// error, even after an earlier field fails.
		valid = valid & views.nameField.testValidity();
		// The base price is required only for an absolute modifier and the percentage only for a
		// percentage one. The tax-included price is checked only for an absolute modifier when
		// APPLY_TAX is on.
		valid = valid & (views.percentageCheckBox.isChecked() || views.basePriceField.testValidity());
		valid = valid & (!views.percentageCheckBox.isChecked() || views.percentageField.testValidity());
		valid = valid & (views.percentageCheckBox.isChecked() || !BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.APPLY_TAX) || views.priceTaxIncludedField.testValidity());

		if (!valid) {
			return;
		}

		// The dialog closes only after the duplicate-name and size checks pass. If either check
		// rejects the entry, the error shows with the dialog still open and the entered values kept.

		String name = views.nameField.getText().toString();
		// Both texts are read, but only the one matching the percentage checkbox is parsed below.
		String percentageValue = views.percentageField.getText().toString();
		String basePriceValue = views.basePriceField.getText().toString();

		boolean nameExists = false;

		// Names are compared case-insensitively after trimming, so " Extra cheese" clashes with
		// "extra cheese ". The modifier being edited is skipped by identity, so keeping its own
		// name is allowed.
		for (Modifier mod : activity.modifiers) {
			
			if ((modifier != null) && (modifier == mod))
				continue;

			if (mod.getName().trim().equalsIgnoreCase(name.trim())) {
				nameExists = true;
				break;
			}
		}

		if (nameExists) {

			AppDialogs.handleError(activity, new ValidationException(activity.getString(R.string.name_already_exists)));

			return;
		}

		// If parsing throws, the error is logged and the amount stays 0.
		float priceValue = 0;

		try {

			// A percentage is entered in percent and stored as a fraction: "15" becomes 0.15,
			// which getView multiplies back by 100.
			priceValue = views.percentageCheckBox.isChecked() ? DefaultDateFormat.parseAmount(percentageValue) / 100 : DefaultDateFormat.parseAmount(basePriceValue);

		} catch (Exception e) {
			Logger.error(ModifierListActivity.class.getSimpleName(), e);
		}

		// A throwaway modifier carries the new values so that the size check can run before the
		// real list or the edited modifier is touched.
		Modifier tempModifier = new Modifier();

		activity.applyDialogValues(views, name, priceValue, tempModifier);

		if (isEditing) {

			// The candidate list swaps the edited modifier for its new version. If it is too
			// large, the original modifier keeps its old values.
			ArrayList<Modifier> modifiers = new ArrayList<>(activity.modifiers);
			
			modifiers.remove(modifier);
			modifiers.add(tempModifier);

			if (!activity.fitsSerializedLimit(modifiers)) {
				
				AppDialogs.handleError(activity, new ValidationException(activity.getString(R.string.limit_for_adding_items_have_been_reached)));

				return;
			}

			// Only after the check passes are the values copied into the existing instance, which
			// keeps its place in the list.
			activity.applyDialogValues(views, name, priceValue, modifier);

			dialog.dismiss();

			((ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();

		} else {
			
			// The candidate list is a copy, so a rejected add leaves the real list unchanged.
			ArrayList<Modifier> modifiers = new ArrayList<>(activity.modifiers);

			modifiers.add(tempModifier);

			if (!activity.fitsSerializedLimit(modifiers)) {
				
				AppDialogs.handleError(activity, new ValidationException(activity.getString(R.string.limit_for_adding_items_have_been_reached)));

				return;
			}

			activity.modifiers.add(tempModifier);

			dialog.dismiss();

			((ModifierListAdapter) activity.viewHolder.listView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * A null modifier means adding and a non-null one means editing. The method builds the form,
	 * wires two-way price calculation, pre-fills values when editing, and enforces the item caps
	 * when adding. It then shows the dialog and routes OK and the keyboard's Done key to
	 * submitModifierDialog.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public final void showModifierDialog(final Modifier modifier) {

		boolean isEditing = (modifier != null);

		boolean showDialog = true;

		Context context = AppDialogs.wrapWithDialogTheme(this);

		LayoutInflater inflater = LayoutInflater.from(context);

		View dialogLayout = inflater.inflate(R.layout.modifier_edit_dialog, null);

		final ModifierDialogViews views = new ModifierDialogViews();

		views.nameField = ((FormEditText) dialogLayout.findViewById(R.id.txt_name));
		views.percentageCheckBox = ((CheckBox) dialogLayout.findViewById(R.id.chk_modifier_defined_as_percentage_of_price));
		views.percentageLayout = dialogLayout.findViewById(R.id.lyt_percentage);
		views.percentageField = ((FormEditText) dialogLayout.findViewById(R.id.txt_percentage));
		views.absoluteLayout = dialogLayout.findViewById(R.id.lyt_absolute_definition);
		views.basePriceField = ((FormEditText) dialogLayout.findViewById(R.id.txt_base_price));
		views.priceMultiplierView = ((TextView) dialogLayout.findViewById(R.id.txt_price_multiplier));
		views.priceView = ((TextView) dialogLayout.findViewById(R.id.txt_price));
		views.taxesLayout = dialogLayout.findViewById(R.id.lyt_taxes);
		views.taxNameView = ((TextView) dialogLayout.findViewById(R.id.lbl_tax_name));
		views.taxValueView = ((TextView) dialogLayout.findViewById(R.id.txt_tax_value));
		views.priceTaxIncludedLabel = ((TextView) dialogLayout.findViewById(R.id.lbl_price_tax_included));
		views.priceTaxIncludedField = ((FormEditText) dialogLayout.findViewById(R.id.txt_price_tax_included));
		views.visibleForGuestCheckBox = ((CheckBox) dialogLayout.findViewById(R.id.chk_visible_for_guest_role));

		((TextView) dialogLayout.findViewById(R.id.lbl_currency_symbol_01))
				.setText(StringUtils.newBuilder("(").append(DefaultDateFormat.getCurrencySymbol()).append(")").toString());

		((TextView) dialogLayout.findViewById(R.id.lbl_currency_symbol_02))
				.setText(StringUtils.newBuilder("(").append(DefaultDateFormat.getCurrencySymbol()).append(")").toString());

		// Validators run only when submitModifierDialog calls testValidity, not while the user is
		// typing.
		views.nameField.addValidators(Modifier.Validators.nameValidators);
		views.percentageField.addValidators(Modifier.Validators.amountValidators);
		views.basePriceField.addValidators(Modifier.Validators.amountValidators);
		views.priceTaxIncludedField.addValidators(Modifier.Validators.amountValidators);

		views.percentageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					views.percentageLayout.setVisibility(View.VISIBLE);
					views.absoluteLayout.setVisibility(View.GONE);

				} else {

					views.percentageLayout.setVisibility(View.GONE);
					views.absoluteLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Toggle both ways so the listener sets the initial layout visibility
		views.percentageCheckBox.setChecked(true);
		views.percentageCheckBox.setChecked(false);

		// The multiplier links the base price to the displayed price in both watchers below.
		final float priceMultiplier = BusinessUtils.getParams().getFloat(BusinessParamsDTO.ParamType.PRICE_MULTIPLIER);

		views.priceMultiplierView.setText(DefaultDateFormat.getNumberFormat().format(priceMultiplier));

		// Works forward from the base price: price = base × multiplier, and with APPLY_TAX on,
		// tax-included = price × (1 + rate). For example, base 2 with multiplier 1.5 gives 3, and
		// a rate of 0.21 gives 3.63. Text that cannot be parsed counts as 0.
		final TextWatcher basePriceWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				float basePriceValue = 0;

				try {

					basePriceValue = DefaultDateFormat.parseAmount(charSequence.toString());

				} catch (Exception e) {

					Logger.error(ModifierListActivity.class.getSimpleName(), e);
				}

				float priceValue = basePriceValue * priceMultiplier;

				views.priceView.setText(DefaultDateFormat.formatAmount(priceValue));

				if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.APPLY_TAX)) {

					float priceTaxIncludedValue = priceValue * (1 + BusinessUtils.getEnabledTax().getValue());

					views.priceTaxIncludedField.setText(DefaultDateFormat.getNumberFormat().format(priceTaxIncludedValue));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};

		// Works backward from the tax-included price: price = included ÷ (1 + rate), rounded to
		// two decimals, and base = price ÷ multiplier. For example, 3.63 with rate 0.21 gives
		// 3.00, and with multiplier 1.5 gives a base of 2.
		final TextWatcher taxIncludedWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				float priceTaxIncludedValue = 0;

				try {

					priceTaxIncludedValue = DefaultDateFormat.parseAmount(charSequence.toString());

				} catch (Exception e) {

					Logger.error(ModifierListActivity.class.getSimpleName(), e);
				}

				float priceValue = priceTaxIncludedValue / (1 + BusinessUtils.getEnabledTax().getValue());

				// Rounding to cents keeps the shown price from carrying float noise such as
				// 2.9999998.
				priceValue = Float.valueOf(Math.round(priceValue * 100)) / 100;

				float basePriceValue = priceValue / priceMultiplier;

				AmountFormatter.setAmount(priceValue, views.priceView);

				views.basePriceField.setText(DefaultDateFormat.getNumberFormat().format(basePriceValue));
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};

		// Only the focused field drives the other one, so the two watchers never feed each other
		views.basePriceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean isChecked) {

				views.basePriceField.removeTextChangedListener(basePriceWatcher);
				views.priceTaxIncludedField.removeTextChangedListener(taxIncludedWatcher);

				if (isChecked)
					views.basePriceField.addTextChangedListener(basePriceWatcher);
			}
		});

		// The base-price watcher is attached from the start, so pre-filled or typed values update
		// the price before any focus change. The reverse watcher is attached only once its field
		// gains focus.
		views.basePriceField.addTextChangedListener(basePriceWatcher);

		// The tax-included focus listener is installed only in this branch, so without APPLY_TAX
		// the reverse watcher is never attached.
		if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.APPLY_TAX)) {

			views.taxesLayout.setVisibility(View.VISIBLE);

			views.taxNameView.setText(BusinessUtils.getEnabledTax().getName() + ":");

			String taxValueString = DefaultDateFormat.getNumberFormat().format(BusinessUtils.getEnabledTax().getValue() * 100) + " %";

			views.taxValueView.setText(taxValueString);

			views.priceTaxIncludedLabel.setText(String.format(getString(R.string.price_tax_included), BusinessUtils.getEnabledTax().getName()));

			views.priceTaxIncludedField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean isChecked) {

					views.priceTaxIncludedField.removeTextChangedListener(taxIncludedWatcher);
					views.basePriceField.removeTextChangedListener(basePriceWatcher);

					if (isChecked)
						views.priceTaxIncludedField.addTextChangedListener(taxIncludedWatcher);
				}
			});

		} else {

			views.taxesLayout.setVisibility(View.GONE);
		}

		// When editing, both amount fields receive the stored amount, the percentage one
		// multiplied by 100. Setting the base price fires the attached watcher, which fills the
		// price and tax-included views. Setting the checkbox runs its listener to show the
		// matching layout.
		if (isEditing) {

			views.nameField.setText(modifier.getName());
			views.percentageField.setText(DefaultDateFormat.getNumberFormat().format(modifier.getAmount() * 100));
			views.basePriceField.setText(DefaultDateFormat.getNumberFormat().format(modifier.getAmount()));
			views.percentageCheckBox.setChecked(modifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE));
			views.visibleForGuestCheckBox.setChecked(modifier.getBoolean(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE));

		} else {

			// New modifiers default to visible for the guest role.
			views.visibleForGuestCheckBox.setChecked(true);

			// Adding is blocked at 15 modifiers. Below that, a non-null limit from LicenseManager
			// can block it too, while a null limit means there is no licence cap.
			if (modifiers.size() >= 15) {

				AppDialogs.showAcceptMessage(this, String.format(getString(R.string.can_not_add_more_items_to_list), String.valueOf(15)), null);

				showDialog = false;

			} else {

				Long maxModifiers = LicenseManager.getMaxUsers();

				if ((maxModifiers != null) && modifiers.size() >= maxModifiers) {
					
					AppDialogs.showLicenseDialog(this, String.format(getString(R.string.no_license_to_add_more_items), String.valueOf(maxModifiers)), getString(R.string.warning), null);

					showDialog = false;
				}
			}
		}

		if (!showDialog)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle((isEditing ? getString(R.string.editing) : getString(R.string.adding)) + " " + getString(R.string.modifier).toLowerCase());
		builder.setView(dialogLayout);

		// Listeners are replaced after show() so that the dialog stays open on invalid input
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();

		// This listener replaces the button's default one, which would close the dialog, so the
		// dialog closes only when submitModifierDialog dismisses it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				submitModifierDialog(ModifierListActivity.this, modifier, isEditing, views, dialog);
			}
		});

		// Done or Enter in the base-price field submits exactly like OK. The event can be null for
		// IME actions, hence the null check before reading it.
		views.basePriceField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					submitModifierDialog(ModifierListActivity.this, modifier, isEditing, views, dialog);

					return true;
				}

				return false;
			}
		});

		// The tax-included field submits the same way, so either amount field can finish the form
		// from the keyboard.
		views.priceTaxIncludedField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					submitModifierDialog(ModifierListActivity.this, modifier, isEditing, views, dialog);

					return true;
				}

				return false;
			}
		});
	}

	/**
	 * The same copy is used for the size-check modifier and for the real one, so the checked
	 * values and the saved values cannot differ.
	 */
	public final void applyDialogValues(ModifierDialogViews views, String name, float priceValue, Modifier modifier) {
		
		modifier.setName(name);
		modifier.setAmount(priceValue);
		modifier.setValue(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE, views.percentageCheckBox.isChecked());
		modifier.setValue(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE, views.visibleForGuestCheckBox.isChecked());
	}
	
	// Rejects lists whose serialized form is longer than 1024 characters
	public final <T> boolean fitsSerializedLimit(ArrayList<T> list) {
		
		String serializedList = BusinessSerializer.serialize(list);
		
		// A null result from the serializer counts as fitting.
		if (serializedList != null && serializedList.length() > 1024)
			return false;
		
		return true;
	}

	/**
	 * Tapping a row opens the edit dialog for the modifier held in that row's holder tag.
	 */
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ModifierRowViewHolder viewHolder = (ModifierRowViewHolder) view.getTag();

			showModifierDialog(viewHolder.modifier);
		}
	};

	/**
	 * The list is redrawn after any returned result, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((ModifierListAdapter) viewHolder.listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(AppDialogs.getAppTheme());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.action_list);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;

		// Saved state takes precedence over the intent, so a recreated activity keeps the user's
		// unsaved edits rather than the caller's original list.
		product = savedInstanceState == null ? null : (Product) savedInstanceState.getParcelable(Product.class.getName());

		if (product == null)
			product = extras == null ? null : (Product) extras.get(Product.class.getName());

		if (product != null)
			product = EntityRepository.refresh(product);

		modifiers = savedInstanceState == null ? null : (ArrayList<Modifier>) savedInstanceState.getSerializable("MODIFIER_ARRAY");

		if (modifiers == null) {
			
			// If the extras lack the key, this yields null, and the next check replaces it with an
			// empty list.
			modifiers = extras == null ? new ArrayList<>() : (ArrayList<Modifier>) extras.getSerializable("MODIFIER_ARRAY");
		}
		
		if (modifiers == null)
			modifiers = new ArrayList<>();

		viewHolder = new ModifierListViewHolder();
		viewHolder.listView = ((ListView) findViewById(R.id.list_view));

		ArrayList<Modifier> items = modifiers;

		// Selection is cleared on every creation, including restores, so no selection carries over
		// into a new session.
		EntityRepository.setSelectedAll(items, false);

		BaseAdapter adapter = new ModifierListAdapter(this, items);

		// The observer receives this adapter's data-change notifications, so every
		// notifyDataSetChanged in this class also reaches it.
		adapter.registerDataSetObserver(new ModifierListDataObserver(this));

		viewHolder.listView.setAdapter(adapter);

		viewHolder.listView.setOnItemClickListener(onItemClickListener);
		viewHolder.listView.setOnCreateContextMenuListener(this);

		refreshView();

		registerForContextMenu(viewHolder.listView);
		
		// Open the add dialog straight away when there is nothing to list
		if (modifiers.size() == 0) {

			// Posting defers the dialog until after onCreate returns, instead of showing it while
			// the activity is still being created.
			Handler handler = new Handler();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					showModifierDialog(null);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The header combines the price label with the modifier's name. Edit and delete act on the
		// row that was long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		Modifier modifier = (Modifier) viewHolder.listView.getItemAtPosition(info.position);

		menu.setHeaderTitle(StringUtils.newBuilder(getString(R.string.price), ": ").append(modifier.getName()).toString());

		menu.add(0, R.id.menu_option_edit, 0, getString(R.string.edit));
		menu.add(0, R.id.menu_option_delete, 0, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		Modifier modifier = (Modifier) viewHolder.listView.getItemAtPosition(info.position);

		switch (item.getItemId()) {

		case R.id.menu_option_edit: {

			showModifierDialog(modifier);

			return true;
		}
		case R.id.menu_option_delete: {

			// Removes this one modifier directly, without asking for confirmation, unlike deleting
			// the selected modifiers.
			modifiers.remove(modifier);

			((ModifierListAdapter) viewHolder.listView.getAdapter()).notifyDataSetChanged();

			return true;
		}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.generic_crud_menu, menu);
		
		menu.add(0, R.id.action_bar_add, DEFAULT_INDEX, R.string.add).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, R.id.action_bar_done, DEFAULT_INDEX, R.string.accept).setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The back toolbar item leaves through NavigationHelper without setting a result. Home,
		// accept and the system back key all return the list as RESULT_OK.
		if (id == R.id.action_bar_back) {
			
			NavigationHelper.finishUnlessMain(this);
			
		} else if (id == android.R.id.home) {

			ArrayList<Modifier> modifiers_ = modifiers;

			Intent resultIntent = new Intent();
			resultIntent.putParcelableArrayListExtra("MODIFIER_ARRAY", modifiers_);

			setResult(Activity.RESULT_OK, resultIntent);

			finish();
			
		} else if (id == R.id.action_bar_done) {

			ArrayList<Modifier> modifiers_ = modifiers;

			Intent resultIntent = new Intent();
			resultIntent.putParcelableArrayListExtra("MODIFIER_ARRAY", modifiers_);

			setResult(Activity.RESULT_OK, resultIntent);

			finish();
			
		} else if (id == R.id.action_bar_add) {

			showModifierDialog(null);
			
		} else if (id == R.id.select_all) {

			EntityRepository.setSelectedAll(modifiers, true);

			((ModifierListAdapter) viewHolder.listView.getAdapter()).notifyDataSetChanged();
			
		} else if (id == R.id.deselect_all) {

			EntityRepository.setSelectedAll(modifiers, false);

			((ModifierListAdapter) viewHolder.listView.getAdapter()).notifyDataSetChanged();
			
		} else if (id == R.id.invert_selection) {

			EntityRepository.toggleSelectedAll(modifiers);

			((ModifierListAdapter) viewHolder.listView.getAdapter()).notifyDataSetChanged();
			
		} else if (id == R.id.entity_delete_selected) {

			// Nothing is removed here; the removal waits for the user's answer in the confirmation
			// dialog.
			Integer drawableId = R.attr.mdIcActionWarning;

			AlertDialog.Builder builder = AppDialogs.createDialogBuilder(this, getString(R.string.delete_selected_title), getString(R.string.delete_selected_message), drawableId);

			builder.setPositiveButton(R.string.yes, new ModifierDeleteClickListener(this));
			builder.setNegativeButton(R.string.no, new DismissClickListener(this));

			AlertDialog dialog = builder.create();

			dialog.show();
		}

		return true;
	}

	/**
	 * Enables the bulk actions from the selection count, and expects the four items to exist in
	 * generic_crud_menu. With 3 items and 1 selected, all four are enabled. With none selected,
	 * only select-all and invert are enabled. With all selected, select-all is disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem selectAllItem = menu.findItem(R.id.select_all);
		MenuItem deselectAllItem = menu.findItem(R.id.deselect_all);
		MenuItem invertSelectionAllItem = menu.findItem(R.id.invert_selection);
		MenuItem entityDeleteSelectedItem = menu.findItem(R.id.entity_delete_selected);

		selectAllItem.setEnabled(false);
		deselectAllItem.setEnabled(false);
		invertSelectionAllItem.setEnabled(false);
		entityDeleteSelectedItem.setEnabled(false);

		int itemsCount = modifiers.size();
		int selectionCount = 0;

		for (Modifier e : modifiers) {
			
			if (e.isSelected())
				selectionCount++;
		}

		if (itemsCount == 0) {

			selectAllItem.setEnabled(false);
			deselectAllItem.setEnabled(false);
			invertSelectionAllItem.setEnabled(false);
			entityDeleteSelectedItem.setEnabled(false);

		} else if (selectionCount == 0) {

			selectAllItem.setEnabled(true);
			deselectAllItem.setEnabled(false);
			invertSelectionAllItem.setEnabled(true);
			entityDeleteSelectedItem.setEnabled(false);

		} else if (selectionCount == itemsCount) {

			selectAllItem.setEnabled(false);
			deselectAllItem.setEnabled(true);
			invertSelectionAllItem.setEnabled(true);
			entityDeleteSelectedItem.setEnabled(true);

		} else {
			
			selectAllItem.setEnabled(true);
			deselectAllItem.setEnabled(true);
			invertSelectionAllItem.setEnabled(true);
			entityDeleteSelectedItem.setEnabled(true);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Both the product and the current list, including unsaved edits, are saved so that
		// onCreate can restore them ahead of the intent extras.
		outState.putParcelable(Product.class.getName(), product);
		outState.putSerializable("MODIFIER_ARRAY", modifiers);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back behaves like accept: the current list is returned as RESULT_OK rather than the
		// change being discarded.
		ArrayList<Modifier> modifiers_ = modifiers;

		Intent resultIntent = new Intent();
		resultIntent.putParcelableArrayListExtra("MODIFIER_ARRAY", modifiers_);

		setResult(Activity.RESULT_OK, resultIntent);

		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Hides the list when the adapter is empty and shows the product name as the subtitle. A null
	 * name clears the subtitle.
	 */
	public final void refreshView() {

		if (viewHolder.listView.getAdapter().getCount() != 0)
			viewHolder.listView.setVisibility(View.VISIBLE);
		else
			viewHolder.listView.setVisibility(View.GONE);

		setTitle(getString(R.string.modifiers));

		String subtitle = null;

		if ((product != null) && (product.getName() != null))
			subtitle = product.getName();

		getSupportActionBar().setSubtitle(subtitle);
	}
}
