/*
 * Lets the user build and edit a product's list of prices, then returns the edited list to the
 * caller as an activity result. onCreate loads the product and the price list from saved state or
 * intent extras. It binds the list to a PriceAdapter that shares the same ArrayList, so every add,
 * edit, move or delete changes this.prices in place and appears after notifyDataSetChanged. Adding
 * and editing go through showPriceDialog, whose watchers keep the base price, multiplied price,
 * tax-included price and discount rows in step. savePrice then validates the input, rejects
 * duplicate names, checks the serialized size and writes into the list. Back, home and done all
 * return the list under the PRICE_ARRAY key with RESULT_OK.
 */
package com.ixlara.ecat.activity;

import android.annotation.TargetApi;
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
import android.util.SparseArray;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.PriceDiscount;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDialogs;
import unnamed.AmountFormatter;
import unnamed.BusinessSerializer;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DefaultDateFormat;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.DismissClickListener;
import unnamed.PriceItemHolder;
import unnamed.PriceListObserver;
import unnamed.PriceViews;
import unnamed.StringUtils;
import unnamed.ValidationException;

public class PriceListActivity extends BaseAppCompatActivity {

	private static final String TAG = "PriceListActivity";

	/**
	 * Product whose prices are edited; in this activity it only supplies the action bar subtitle
	 * and is saved and restored with the instance state.
	 */
	public Product product;

	/**
	 * The list being edited. onCreate replaces null with an empty list, and the adapter holds this
	 * same instance, so changes made here show in the list once notifyDataSetChanged is called.
	 */
	public ArrayList<Price> prices = null;

	/**
	 * Holds the list view created in onCreate; row listeners and dialog handlers reach the adapter
	 * through it to request a redraw.
	 */
	public static class ListHolder {

		public ListView listView;
	}

	/**
	 * Adapter over the shared price list. Each row shows the name, a tax note, the price with
	 * discounts, a visibility toggle, reorder arrows and a selection check box. Row buttons act on
	 * the Price stored in the row holder, not on a captured position.
	 */
	public static class PriceAdapter extends BaseAdapter implements Filterable {

		/**
		 * Adds the price and discount views that PriceViews.bindPrice fills to the common row
		 * holder.
		 */
		public static class PriceRowHolder extends PriceItemHolder {

			public PriceViews.PriceViewHolder discountViews = new PriceViews.PriceViewHolder();

		}

		public LayoutInflater inflater;
		public PriceListActivity activity;
		public List<Price> prices;

		public PriceAdapter(PriceListActivity activity, List<Price> prices) {
			inflater = LayoutInflater.from(activity);
			this.activity = activity;
			this.prices = prices;
		}

		@Override
		public int getCount() {
			return prices.size();
		}

		@Override
		public Object getItem(int position) {
			return prices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids change whenever prices are moved or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Price item = prices.get(position);

			PriceRowHolder holder;
			View view;

			// Listeners are attached only when a row is first inflated; recycled rows keep them
			// and read the current price from the holder tag set below.
			if (convertView == null) {

				holder = new PriceRowHolder();
				view = inflater.inflate(R.layout.price_row, null);
				holder.nameText = (TextView) view.findViewById(R.id.txt_name);
				holder.taxIncludedText = (TextView) view
						.findViewById(R.id.txt_tax_included);
				holder.visibleButton = (ImageView) view
						.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);
				holder.upButton = (ImageView) view.findViewById(R.id.btn_up);
				holder.downButton = (ImageView) view.findViewById(R.id.btn_down);
				holder.selectedCheck = (CheckBox) view
						.findViewById(R.id.chk_selected);
				holder.selectedRadio = (RadioButton) view
						.findViewById(R.id.rbtn_selected);
				holder.discountViews.priceLayout = view
						.findViewById(R.id.lyt_price);
				holder.discountViews.priceWithoutDiscountText = (TextView) view
						.findViewById(R.id.txt_price_without_discount);
				holder.discountViews.priceText = (TextView) view
						.findViewById(R.id.txt_price);

				// Flips the price's visible-for-guest-and-anonymous flag and redraws the list so
				// the row icon follows the new state.
				holder.visibleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						PriceItemHolder holder = (PriceItemHolder) view.getTag();
						holder.item
								.setValue(
										Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES,
										!holder.item
												.getBoolean(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES));
						((PriceAdapter) activity.listHolder.listView.getAdapter())
								.notifyDataSetChanged();
					}
				});

				// Up and down move the price one place in the shared list. getView disables the
				// button at each end, and movePrice also ignores moves past the ends.
				holder.upButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						PriceItemHolder holder = (PriceItemHolder) view.getTag();
						Price price = holder.item;
						activity.movePrice(price, true);
						((PriceAdapter) activity.listHolder.listView.getAdapter())
								.notifyDataSetChanged();
					}
				});

				holder.downButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						PriceItemHolder holder = (PriceItemHolder) view.getTag();
						Price price = holder.item;
						activity.movePrice(price, false);
						((PriceAdapter) activity.listHolder.listView.getAdapter())
								.notifyDataSetChanged();
					}
				});

				// Only flips the price's selected flag; onPrepareOptionsMenu counts these flags to
				// decide which bulk menu actions are enabled.
				holder.selectedCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						PriceItemHolder rowHolder = (PriceItemHolder) view
								.getTag();
						Price price = rowHolder.item;
						price.setSelected(!price.isSelected());
					}
				});

				holder.selectedRadio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				});

				view.setTag(holder);
			}
			else {
				holder = (PriceRowHolder) convertView.getTag();
				view = convertView;
			}

			// Rebinding the holder and retagging every button on each call lets a recycled row act
			// on the price it now shows, not the one it was created for.
			holder.item = item;
			holder.visibleButton.setTag(holder);
			holder.upButton.setTag(holder);
			holder.downButton.setTag(holder);
			holder.selectedCheck.setTag(holder);
			holder.selectedRadio.setTag(holder);

			holder.selectedCheck.setChecked(item.isSelected());

			holder.nameText.setText(item.getName());
			// The note depends on SHOW_TAX while getTaxRate depends on APPLY_TAX, so with only
			// SHOW_TAX on the note shows a 0.0% rate. The rate is printed as a percentage: 0.5
			// becomes 50.0%.
			if (BusinessUtils.getParams().getBoolean(
					BusinessParamsDTO.ParamType.SHOW_TAX)) {
				holder.taxIncludedText.setVisibility(View.VISIBLE);
				holder.taxIncludedText.setText(String
						.format(activity.getString(R.string.tax_included),
								BusinessUtils.getEnabledTax() == null ? ""
										: BusinessUtils.getEnabledTax()
												.getName(),
								String.valueOf(getTaxRate() * 100) + "%"));
			}
			else {
				holder.taxIncludedText.setVisibility(View.GONE);
			}

			PriceViews.bindPrice(holder.discountViews, getTaxRate(), item);

			Drawable d;

			// Visible and hidden prices get differently tinted versions of the same icon, so the
			// toggle state can be read from the row.
			if (item.getBoolean(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES)) {
				d = ColorUtils.getTintedDrawable(activity, R.drawable.ic_action_view_type_black, false);
			}
			else {
				d = ColorUtils.getTintedDrawable(activity, R.drawable.ic_action_view_type_black, 100);
			}

			holder.visibleButton.setImageDrawable(d);

			holder.selectedRadio.setVisibility(View.GONE);

			// Both arrows are re-enabled first because a recycled row may still carry the disabled
			// state from an end position.
			holder.upButton.setEnabled(true);
			holder.downButton.setEnabled(true);

			// Both checks run independently, so with a single price both arrows end up disabled.
			if (position == 0) {
				holder.upButton.setEnabled(false);
			}
			if (position == this.getCount() - 1) {
				holder.downButton.setEnabled(false);
			}

			return view;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * Views of one open price dialog. They are passed to the helpers so the watchers, the discount
	 * rows and savePrice all work on the same dialog instance.
	 */
	public class PriceDialogViews {

		public FormEditText nameInput;
		public FormEditText basePriceInput;
		public View multiplierRow;
		public TextView multiplierText;
		public View priceRow;
		public TextView priceText;
		public TextView toggleDiscountsButton;
		public View discountsLayout;
		public LinearLayout discountRows;
		public TextView addDiscountButton;
		public View taxesLayout;
		public TextView taxNameText;
		public TextView taxValueText;
		public FormEditText taxIncludedInput;
		public CheckBox visibleCheck;

	}

	public ListHolder listHolder = null;

	/**
	 * A row tap opens the edit dialog for the price held in the row's holder tag, which getView
	 * sets.
	 */
	public AdapterView.OnItemClickListener itemClickListener =
		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				Price price = ((PriceItemHolder) view
						.getTag()).item;
				showPriceDialog(price, null);
			}
		};

	/**
	 * The first price of an empty list gets the unit price label as its suggested name; later
	 * prices open with no preset name.
	 */
	public final void addPrice() {

		if (prices.size() == 0) {
			showPriceDialog(null, getString(R.string.unit_price));
		}
		else {
			showPriceDialog(null, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public final void showPriceDialog(final Price price, final String criticPrice) {

		// A null price means a new price is being added; savePrice then appends a new Price
		// instead of changing an existing one.
		final boolean isEditing = price != null;

		// Get layout inflater.
		final Context context = AppDialogs.wrapWithDialogTheme(this);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.price_edit_dialog, null);

		final PriceDialogViews views = new PriceDialogViews();

		views.nameInput = (FormEditText) view.findViewById(R.id.txt_name);
		views.basePriceInput = (FormEditText) view
				.findViewById(R.id.txt_base_price);
		views.multiplierRow = view.findViewById(R.id.lyt_price_multiplier);
		views.multiplierText = (TextView) view
				.findViewById(R.id.txt_price_multiplier);
		views.priceRow = view.findViewById(R.id.lyt_price);
		views.priceText = (TextView) view.findViewById(R.id.txt_price);
		views.toggleDiscountsButton = (TextView) view
				.findViewById(R.id.btn_toggle_apply_discounts);
		views.discountsLayout = view.findViewById(R.id.lyt_discounts);
		views.discountRows = (LinearLayout) view
				.findViewById(R.id.lyt_discount_rows);
		views.addDiscountButton = (TextView) view
				.findViewById(R.id.btn_add_discount);
		views.taxesLayout = view.findViewById(R.id.lyt_taxes);
		views.taxNameText = (TextView) view.findViewById(R.id.lbl_tax_name);
		views.taxValueText = (TextView) view.findViewById(R.id.txt_tax_value);
		views.taxIncludedInput = (FormEditText) view
				.findViewById(R.id.txt_price_tax_included);
		views.visibleCheck = (CheckBox) view
				.findViewById(R.id.chk_visible_for_guest_and_anonymous_roles);

		((TextView) view
				.findViewById(R.id.lbl_currency_symbol_01)).setText("("
				+ DefaultDateFormat.getCurrencySymbol() + ")");
		((TextView) view
				.findViewById(R.id.lbl_currency_symbol_02)).setText("("
				+ DefaultDateFormat.getCurrencySymbol() + ")");

		views.nameInput.addValidators(Price.Validators.nameValidators);
		views.basePriceInput.addValidators(Price.Validators.amountValidators);
		views.taxIncludedInput.addValidators(Price.Validators.amountValidators);

		// Prices are stored as base amounts before the multiplier, and the dialog shows price =
		// base × multiplier. With a multiplier of 1 the multiplier and price rows are hidden, but
		// priceText is still kept current because the discount rows read it.
		final float multiplier = BusinessUtils.getParams().getFloat(
				BusinessParamsDTO.ParamType.PRICE_MULTIPLIER);

		views.multiplierText.setText(DefaultDateFormat.getNumberFormat().format(
				multiplier));

		boolean useMultiplier = multiplier != 1;

		views.multiplierRow
				.setVisibility(useMultiplier ? View.VISIBLE : View.GONE);
		views.priceRow
				.setVisibility(useMultiplier ? View.VISIBLE : View.GONE);

		// Typing a base price recomputes the shown price and the tax-included field; unparsable
		// text counts as 0. Example: base 10, multiplier 1.5 and tax 0.2 give a price of 15 and a
		// tax-included amount of 18.
		final TextWatcher basePriceWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				float basePrice;
				try {
					basePrice = DefaultDateFormat
							.parseAmount(s.toString());
				}
				catch (Exception ex) {
					Logger.debug(TAG, ex);
					basePrice = 0;
				}
				basePrice = basePrice * multiplier;
				views.priceText.setText(DefaultDateFormat
						.formatAmount(basePrice));
				float priceWithTax = basePrice * (getTaxRate() + 1);
				views.taxIncludedInput.setText(DefaultDateFormat.getNumberFormat()
						.format(priceWithTax));
				refreshDiscountRows(views);
			}
		};

		// Works in the reverse direction. It strips the tax, rounds to cents, then divides by the
		// multiplier to get the base price. Example: 18 with tax 0.2 gives 15.00, and with
		// multiplier 1.5 a base of 10.
		final TextWatcher taxIncludedWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				float taxIncludedPrice;
				try {
					taxIncludedPrice = DefaultDateFormat
							.parseAmount(s.toString());
				}
				catch (Exception ex) {
					Logger.debug(TAG, ex);
					taxIncludedPrice = 0;
				}
				// Multiplying by 100, rounding and dividing by 100 keeps two decimals: 12.3456
				// becomes 1234.56, rounds to 1235 and ends as 12.35.
				float withoutTax = Math
						.round((taxIncludedPrice / (getTaxRate() + 1)) * 100) / new Float(100);
				float multipliedPrice = withoutTax / multiplier;
				AmountFormatter.setAmount(withoutTax,
						views.priceText);
				views.basePriceInput.setText(DefaultDateFormat.getNumberFormat().format(
						multipliedPrice));
				refreshDiscountRows(views);
			}
		};

		// Only the focused field's watcher stays attached. Each watcher writes into the other
		// field, so with both attached one edit would trigger the other watcher and bounce rounded
		// values back.
		views.basePriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				views.basePriceInput.removeTextChangedListener(basePriceWatcher);
				views.taxIncludedInput.removeTextChangedListener(taxIncludedWatcher);
				if (hasFocus) {
					views.basePriceInput.addTextChangedListener(basePriceWatcher);
				}
			}
		});
		// Attached before the fields are filled, so setting an edited price's base amount below
		// also fills the price and tax-included fields, which the discount rows added afterwards
		// read.
		views.basePriceInput.addTextChangedListener(basePriceWatcher);

		// The tax section shows only with APPLY_TAX; savePrice validates the tax-included input
		// under the same flag.
		if (BusinessUtils.getParams().getBoolean(
				BusinessParamsDTO.ParamType.APPLY_TAX)) {
			views.taxesLayout.setVisibility(View.VISIBLE);
			views.taxNameText.setText((BusinessUtils.getEnabledTax() == null ? ""
					: BusinessUtils.getEnabledTax().getName()) + ":");
			views.taxValueText.setText(String.valueOf(getTaxRate() * 100)
					+ " %");
		}
		else {
			views.taxesLayout.setVisibility(View.GONE);
		}

		views.taxIncludedInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				views.taxIncludedInput.removeTextChangedListener(taxIncludedWatcher);
				views.basePriceInput.removeTextChangedListener(basePriceWatcher);
				if (hasFocus) {
					views.taxIncludedInput.addTextChangedListener(taxIncludedWatcher);
				}
			}
		});

		// The toggle only shows or hides the discount section and keeps its rows. Because
		// fillPrice reads discounts only while the section is visible, saving with it hidden
		// clears the price's discounts.
		views.toggleDiscountsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (views.discountsLayout.getVisibility() == View.VISIBLE) {
					hideDiscounts(views);
				}
				else {
					showDiscounts(inflater, views);
				}
			}
		});

		// Each tap appends another empty discount row.
		views.addDiscountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDiscountRow(inflater, views, 0, 0);
			}
		});

		/*
		 * Fill fields.
		 */
		if (isEditing) {
			views.nameInput.setText(price.getName());
			views.basePriceInput.setText(DefaultDateFormat
					.getNumberFormat().format(price.getAmount()));
			boolean visibleForGuestAndAnonymousRoles = price
					.getBoolean(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES);
			views.visibleCheck.setChecked(visibleForGuestAndAnonymousRoles);

			// An edited price opens with the discount section visible only when it already has
			// discounts.
			if (price.getPriceDiscounts().length > 0) {
				showDiscounts(inflater, views);
			}
			else {
				hideDiscounts(views);
			}
			fillDiscountRows(inflater, views, price);
		}
		else {
			// A new price starts visible to guest and anonymous roles, with discounts hidden but
			// two preset quantity rows ready.
			views.visibleCheck.setChecked(true);
			views.nameInput.setText(criticPrice);
			hideDiscounts(views);
			fillDiscountRows(inflater, views, null);
		}

		// Limits apply only when adding. The first is at most 15 prices. The second is the limit
		// from LicenseManager.getMaxUsers, where null means no limit. Example: a limit of 5 with 5
		// prices shows the license dialog. When either limit is reached a message is shown and no
		// dialog opens.
		boolean proceed = true;
		if (!isEditing) {
			if (prices.size() >= 15) {
				AppDialogs.showAcceptMessage(
						this,
						String.format(
								getString(R.string.can_not_add_more_items_to_list),
								String.valueOf(15)), null);
				proceed = false;
			}
			else {
				Long maxUsers = LicenseManager
						.getMaxUsers();
				if (maxUsers == null) {
					proceed = true;
				}
				else {
					if (prices.size() >= maxUsers) {
						AppDialogs.showLicenseDialog(
								this,
								String.format(
										getString(R.string.no_license_to_add_more_items),
										String.valueOf(maxUsers)),
								getString(R.string.warning), null);
						proceed = false;
					}
					else {
						proceed = true;
					}
				}
			}
		}

		if (proceed) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle(getString(isEditing ? R.string.editing
					: R.string.adding)
					+ " "
					+ (getString(R.string.price).toLowerCase()));

			// Add action buttons.
			builder.setView(view);
			// These listeners are placeholders; the real OK handler is set on the button after
			// show().
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			final AlertDialog dialog = builder.create();
			dialog.show();
			// The button exists only after show(). Replacing its click listener keeps the dialog
			// open when savePrice rejects the input; savePrice dismisses the dialog itself on
			// success.
			final Button dialogOKButton = dialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			dialogOKButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					savePrice(price, isEditing, views, dialog);
				}
			});

			// Done or Enter on either amount field saves, the same as the OK button.
			views.basePriceInput
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v,
								int actionId,
								KeyEvent event) {
							boolean handled = false;

							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event != null
									&& event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

								handled = true;
								savePrice(price, isEditing, views, dialog);
							}
							return handled;
						}
					});

			views.taxIncludedInput
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v,
								int actionId,
								KeyEvent event) {
							boolean handled = false;

							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event != null
									&& event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

								handled = true;
								savePrice(price, isEditing, views, dialog);
							}
							return handled;
						}
					});
		}
	}

	/**
	 * Rebuilds the discount rows either from a price or, for a new price, from two preset
	 * quantities, 1 and 3, then adds one blank trailing row. Amounts are stored as fractions and
	 * shown as percentages, so 0.1 appears as 10.
	 */
	public final void fillDiscountRows(LayoutInflater inflater,
			PriceDialogViews views, Price price) {
		views.discountRows.removeAllViews();

		PriceDiscount[] discounts = null;
		if (price != null) {
			discounts = price.getPriceDiscounts();
		}
		else {
			discounts = new PriceDiscount[2];

			PriceDiscount discount1 = new PriceDiscount();
			discount1.setQuantity(1);
			discounts[0] = discount1;

			PriceDiscount discount2 = new PriceDiscount();
			discount2.setQuantity(3);
			discounts[1] = discount2;
		}
		for (int i = 0; i < discounts.length; i++) {
			float discountAmount = (discounts[i].getAmount() * 100);
			addDiscountRow(inflater, views, discounts[i].getQuantity(),
					discountAmount);
		}
		addDiscountRow(inflater, views, 0, 0);
	}

	/**
	 * Appends one editable discount row. A zero quantity or rate leaves that field empty instead
	 * of showing 0.
	 */
	public final void addDiscountRow(final LayoutInflater inflater,
			final PriceDialogViews views, int quantity, float discountRate) {
		View rowView = inflater.inflate(R.layout.price_discount_edit, null);
		views.discountRows.addView(rowView);
		final TextView txtUnits = (TextView) rowView
				.findViewById(R.id.txt_units);
		final EditText txtDiscount = (EditText) rowView
				.findViewById(R.id.txt_discount);
		final TextView lblPriceWithDiscount = (TextView) rowView
				.findViewById(R.id.lbl_price_with_discount);
		// Recomputes this row's discounted price from the dialog's pre-tax price text. Example:
		// price 15 with discount 10 gives 13.5. If the discount fails to parse, both values stay
		// 0; if only the price fails, the price is 0, and either way the label shows 0.
		txtDiscount.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				float discount = 0, basePrice = 0;
				try {
					discount = DefaultDateFormat
							.parseAmount(s.toString());
					basePrice = DefaultDateFormat.parseAmount(views.priceText.getText()
							.toString());
				}
				catch (Exception ex) {
					Logger.debug(TAG, ex);
				}
				float priceWithDiscount = basePrice * (1 - discount / 100);
				lblPriceWithDiscount.setText(String.format(inflater.getContext()
						.getString(R.string.price_with_discount), DefaultDateFormat
						.formatAmount(priceWithDiscount)));
			}
		});
		// The text is set after the watcher is attached, so the discounted-price label is computed
		// immediately.
		txtUnits.setText(quantity == 0 ? null : String.valueOf(quantity));
		txtDiscount.setText(discountRate == 0 ? null
				: DefaultDateFormat.getNumberFormat().format(discountRate));
	}

	/**
	 * Opening an empty section adds one blank row so there is a row to type into.
	 */
	public final void showDiscounts(final LayoutInflater inflater,
			final PriceDialogViews views) {
		views.discountsLayout.setVisibility(View.VISIBLE);
		views.toggleDiscountsButton.setText(R.string.remove_discounts);
		if (views.discountRows.getChildCount() == 0) {
			addDiscountRow(inflater, views, 0, 0);
		}
	}

	public final void hideDiscounts(PriceDialogViews views) {
		views.discountsLayout.setVisibility(View.GONE);
		views.toggleDiscountsButton.setText(R.string.apply_discounts);
	}

	/**
	 * Validates the form and rejects a duplicate name. It then checks the serialized size using a
	 * trial copy of the list before changing anything. On any failure an error is shown and the
	 * dialog stays open.
	 */
	public final void savePrice(Price price, final boolean isEditing,
			PriceDialogViews views, AlertDialog dialog) {

		// &= does not short-circuit, so testValidity runs on every field and all invalid fields
		// show their errors together.
		boolean validated = views.nameInput.testValidity();
		validated &= views.basePriceInput.testValidity();
		boolean applyTax = BusinessUtils.getParams().getBoolean(
				BusinessParamsDTO.ParamType.APPLY_TAX);
		if (applyTax) {
			validated &= views.taxIncludedInput.testValidity();
		}

		if (validated) {
			// The dialog stays open until the duplicate-name and size checks pass, so the entered
			// data can be corrected if either fails.

			String name = views.nameInput.getText().toString();
			String basePrice = views.basePriceInput.getText().toString();

			// check if exist a price with name.
			boolean nameValid = true;
			// Names are compared case-insensitively after trimming, and the price being edited is
			// skipped by identity, so it may keep its own name. Example: " Retail" clashes with an
			// existing "retail".
			for (Price item : prices) {
				boolean sameOne = price != null && price == item;
				if (!sameOne) {
					if (item.getName().trim()
							.equalsIgnoreCase(name.trim())) {
						nameValid = false;
						break;
					}
				}
			}
			if (!nameValid) {
				AppDialogs.handleError(this,
						new ValidationException(
								getString(R.string.name_already_exists)));
				return;
			}

			// A parse failure leaves the base price at 0.
			float basePriceValue = 0;
			try {
				basePriceValue = DefaultDateFormat.parseAmount(basePrice);
			}
			catch (Exception ex) {
				Logger.debug(TAG, ex);
			}

			// When editing, newPrice only stands in for the size check. The edited Price is
			// changed only after the check passes, so it keeps its object identity and its place
			// in the list.
			Price newPrice = new Price();
			fillPrice(views, name, basePriceValue, newPrice);

			if (isEditing) {

				// The copy swaps the old price for the trial one, so the size check sees the list
				// as it would be after the edit without touching prices.
				ArrayList<Price> itemsList = new ArrayList<Price>(prices);
				itemsList.remove(price);
				itemsList.add(newPrice);
				if (fitsSizeLimit(itemsList)) {
					fillPrice(views, name, basePriceValue, price);
					((PriceAdapter) listHolder.listView.getAdapter())
							.notifyDataSetChanged();
					dialog.dismiss();
				}
				else {
					AppDialogs.handleError(this,
							new ValidationException(
									getString(R.string.limit_for_adding_items_have_been_reached)));
				}
			}
			else {

				ArrayList<Price> list = new ArrayList<Price>(prices);
				list.add(newPrice);
				if (fitsSizeLimit(list)) {
					prices.add(newPrice);
					((PriceAdapter) listHolder.listView.getAdapter())
							.notifyDataSetChanged();
					dialog.dismiss();
				}
				else {
					AppDialogs.handleError(this,
							new ValidationException(
									getString(R.string.limit_for_adding_items_have_been_reached)));
				}
			}
		}
	}

	/**
	 * Serializes the list with BusinessSerializer and accepts it when the text has at most 1024
	 * characters; a null result is also accepted.
	 */
	public final <T> boolean fitsSizeLimit(ArrayList<T> items) {
		String json = BusinessSerializer.serialize(items);
		return json == null
				|| json.length() <= 1024;
	}

	/**
	 * Copies the dialog values into the given Price. Discounts are read only while the discount
	 * section is visible; otherwise they are set to null.
	 */
	public final void fillPrice(PriceDialogViews views, String name,
			float basePriceValue, Price priceToSet) {
		priceToSet.setName(name);
		priceToSet.setAmount(basePriceValue);
		if (views.discountsLayout.getVisibility() == View.VISIBLE) {
			// Discounts are keyed by quantity, so of two rows with the same quantity the later one
			// wins, and SparseArray returns keys in ascending order. Example rows 3→5, 1→10, 3→8
			// give [1: 0.10, 3: 0.08].
			SparseArray<PriceDiscount> discounts = new SparseArray<PriceDiscount>();
			for (int j = 0; j < views.discountRows.getChildCount(); j++) {
				View view = views.discountRows.getChildAt(j);
				int quantity = 0;
				float discountRate;
				// An empty or non-numeric quantity stays 0, and an unreadable rate becomes 0. The
				// check below drops both cases, which is how the blank trailing row is skipped.
				try {
					quantity = Integer
							.valueOf(((TextView) view.findViewById(R.id.txt_units))
									.getText().toString());
					// Rows hold percentages; dividing by 100 stores 10 as 0.1.
					discountRate = DefaultDateFormat
							.parseAmount(((TextView) view.findViewById(R.id.txt_discount))
									.getText().toString())
							/ 100;
				}
				catch (Exception ed) {
					Logger.debug(TAG, ed);
					discountRate = 0;
				}

				if (quantity > 0 && discountRate != 0) {
					PriceDiscount discount = new PriceDiscount();
					discount.setQuantity(quantity);
					discount.setAmount(discountRate);
					discounts.put(quantity, discount);
				}
			}
			ArrayList<PriceDiscount> discountList = new ArrayList<PriceDiscount>();
			for (int j = 0; j < discounts.size(); j++) {
				if (discounts.keyAt(j) > 0) {
					discountList.add((PriceDiscount) discounts.valueAt(j));
				}
			}
			priceToSet.setPriceDiscounts(discountList
					.toArray(new PriceDiscount[discountList.size()]));
		}
		else {
			priceToSet.setPriceDiscounts(null);
		}
		priceToSet
				.setValue(
						Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES,
						views.visibleCheck.isChecked());
	}

	/**
	 * Finds the price by identity and moves it one place up or down. Example: moving B up in [A,
	 * B, C] gives [B, A, C]. A move past either end leaves the list unchanged.
	 */
	public final void movePrice(Price price, boolean isUp) {
		// Iterates a snapshot array because the list is modified inside the loop; the break stops
		// right after the move.
		Object[] itemsArray = prices.toArray();
		int index = 0;
		for (Object item : itemsArray) {
			if (item == price) {
				int newIndex = index + (isUp ? -1 : +1);
				if (newIndex >= 0 && newIndex <= prices.size() - 1) {
					prices.remove(item);
					prices.add(newIndex, (Price) item);
					break;
				}
			}
			index++;
		}
	}

	/**
	 * Setting each discount field to its own text fires that row's watcher, which recomputes the
	 * discounted price from the current price text.
	 */
	public static void refreshDiscountRows(
			PriceDialogViews views) {
		for (int i = 0; i < views.discountRows.getChildCount(); i++) {
			View rowView = views.discountRows.getChildAt(i);

			TextView txtUnits = (TextView) rowView
					.findViewById(R.id.txt_units);
			EditText txtDiscount = (EditText) rowView
					.findViewById(R.id.txt_discount);
			TextView lblPriceWithDiscount = (TextView) rowView
					.findViewById(R.id.lbl_price_with_discount);

			txtDiscount.setText(txtDiscount.getText());
		}
	}

	/**
	 * Returns the enabled tax's value only when APPLY_TAX is on and a tax is enabled, otherwise 0.
	 * Callers that multiply by rate + 1 therefore leave amounts unchanged when there is no tax.
	 */
	public static float getTaxRate() {
		return BusinessUtils.getParams().getBoolean(
				BusinessParamsDTO.ParamType.APPLY_TAX)
				&& BusinessUtils.getEnabledTax() != null ? BusinessUtils
						.getEnabledTax().getValue() : 0;
	}

	/**
	 * Hides the list when it is empty and shows the product's name, if any, as the action bar
	 * subtitle.
	 */
	public final void refreshView() {

		if (listHolder.listView.getAdapter().getCount() != 0) {
			listHolder.listView.setVisibility(View.VISIBLE);
		}
		else {
			listHolder.listView.setVisibility(View.GONE);
		}

		setTitle(getString(R.string.prices));

		String subtitle = null;
		if (product != null
				&& product.getName() != null) {
			subtitle = product.getName();
		}

		getSupportActionBar().setSubtitle(subtitle);
	}

	// Activity overrides

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The list is redrawn after any activity returns, whatever its request or result code.
		super.onActivityResult(requestCode, resultCode, intent);
		((PriceAdapter) listHolder.listView.getAdapter())
				.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {

		// Back returns the edited list with RESULT_OK, like the home and done actions, instead of
		// discarding the changes.
		ArrayList<Price> prices = this.prices;
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("PRICE_ARRAY", prices);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Edit opens the price dialog. Delete removes the price immediately, without asking, and
	 * redraws the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Price price = (Price) listHolder.listView
				.getItemAtPosition(menuInfo.position);

		switch (item.getItemId()) {

			case R.id.menu_option_edit: {
				showPriceDialog(price, null);
				return true;
			}
			case R.id.menu_option_delete: {
				prices.remove(price);
				((PriceAdapter) listHolder.listView.getAdapter())
						.notifyDataSetChanged();
				return true;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so it applies to this
		// activity's views.
		setTheme(AppDialogs.getAppTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Saved state is read first and intent extras only as a fallback, so a recreated activity
		// keeps its edits instead of reloading the caller's original list.
		Bundle extras = getIntent() == null ? null : getIntent().getExtras();

		// Product.
		product = savedInstanceState == null ? null
				: (Product) savedInstanceState
						.getParcelable(Product.class.getName());
		if (product == null) {
			product = extras == null ? null
					: (Product) extras.get(Product.class.getName());
		}
		if (product != null) {
			product = EntityRepository.refresh(product);
		}

		prices = savedInstanceState == null ? null
				: (ArrayList<Price>) savedInstanceState
						.getSerializable("PRICE_ARRAY");
		if (prices == null) {
			prices = extras == null ? new ArrayList<Price>()
					: (ArrayList<Price>) extras
							.getSerializable("PRICE_ARRAY");
		}
		// Covers extras that exist but carry no PRICE_ARRAY entry.
		if (prices == null) {
			prices = new ArrayList<Price>();
		}

		listHolder = new ListHolder();
		listHolder.listView = (ListView) findViewById(R.id.list_view);

		ArrayList<Price> prices = this.prices;
		// Selection flags start cleared, so with a non-empty list the bulk menu initially enables
		// only select all and invert.
		EntityRepository.setSelectedAll(prices, false);
		BaseAdapter adapter = new PriceAdapter(this, prices);
		adapter.registerDataSetObserver(new PriceListObserver(
				this));
		listHolder.listView
				.setAdapter(adapter);
		listHolder.listView.setOnItemClickListener(itemClickListener);
		listHolder.listView.setOnCreateContextMenuListener(this);

		refreshView();
		registerForContextMenu(listHolder.listView);

		// Auto add price.
		if (prices.size() == 0) {
			// Posted so it runs after onCreate returns; an empty list then opens the add dialog
			// once the screen is up.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					addPrice();
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo2) {

		// The header shows the price's name; the edit and delete items added here are handled in
		// onContextItemSelected.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo2;
		Price price = (Price) listHolder.listView
				.getItemAtPosition(menuInfo.position);

		menu.setHeaderTitle(StringUtils.newBuilder(getString(R.string.price), ": ")
				.append(price.getName()).toString());
		menu.add(Menu.NONE, R.id.menu_option_edit, 0, getString(R.string.edit));
		menu.add(Menu.NONE, R.id.menu_option_delete, 0,
				getString(R.string.delete));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Add and Accept are placed in the action bar after the shared CRUD menu, whose selection
		// items onPrepareOptionsMenu enables or disables.
		getMenuInflater().inflate(R.menu.generic_crud_menu, menu);

		menu.add(Menu.NONE, R.id.action_bar_add, Menu.NONE, R.string.add)
				.setIcon(
						DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, R.string.accept)
				.setIcon(DrawableUtils
				.getThemeDrawable(this, R.attr.mdIcActionAccept))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.action_bar_back: {

				NavigationHelper.finishUnlessMain(this);
				break;
			}
			// Home and done both return the list with RESULT_OK, the same as onBackPressed.
			case android.R.id.home: {

				ArrayList<Price> prices = this.prices;
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("PRICE_ARRAY", prices);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.action_bar_done: {

				ArrayList<Price> prices = this.prices;
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("PRICE_ARRAY", prices);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.action_bar_add: {

				addPrice();
				break;
			}
			case R.id.select_all: {

				EntityRepository.setSelectedAll(prices, true);
				((PriceAdapter) listHolder.listView.getAdapter())
						.notifyDataSetChanged();
				break;
			}
			case R.id.deselect_all: {

				EntityRepository.setSelectedAll(prices, false);
				((PriceAdapter) listHolder.listView.getAdapter())
						.notifyDataSetChanged();
				break;
			}
			case R.id.invert_selection: {

				EntityRepository.toggleSelectedAll(prices);
				((PriceAdapter) listHolder.listView.getAdapter())
						.notifyDataSetChanged();
				break;
			}
			// Deleting the selected prices asks for confirmation first; PriceDeleteClickListener
			// runs on yes and DismissClickListener on no.
			case R.id.entity_delete_selected: {

				AlertDialog.Builder builder = AppDialogs
						.createDialogBuilder(
								this,
								getString(R.string.delete_selected_title),
								getString(R.string.delete_selected_message),
								Integer.valueOf(R.attr.mdIcActionWarning));
				builder.setPositiveButton(R.string.yes,
						new PriceDeleteClickListener(this));
				builder.setNegativeButton(R.string.no,
						new DismissClickListener(this));
				builder.create().show();
				break;
			}
			default: {
				break;
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Enables the bulk actions from the selection count. Example: with 3 prices and 1 selected
		// all four are enabled. With all 3 selected, select all is disabled. With none selected,
		// deselect and delete are disabled. With an empty list all four stay disabled.
		MenuItem itemSelectAll = menu.findItem(R.id.select_all);
		MenuItem itemDeselectAll = menu.findItem(R.id.deselect_all);
		MenuItem itemInvertSelection = menu.findItem(R.id.invert_selection);
		MenuItem itemDeleteSelected = menu
				.findItem(R.id.entity_delete_selected);

		itemSelectAll.setEnabled(false);
		itemDeselectAll.setEnabled(false);
		itemInvertSelection.setEnabled(false);
		itemDeleteSelected.setEnabled(false);

		int numberOfItems = prices.size();
		int numOfSelected = 0;
		for (Price item : prices) {
			if (item.isSelected()) {
				numOfSelected++;
			}
		}

		if (numberOfItems == 0) {
			itemSelectAll.setEnabled(false);
			itemDeselectAll.setEnabled(false);
			itemInvertSelection.setEnabled(false);
			itemDeleteSelected.setEnabled(false);
		}
		else {
			if (numOfSelected == 0) {
				itemSelectAll.setEnabled(true);
				itemDeselectAll.setEnabled(false);
				itemInvertSelection.setEnabled(true);
				itemDeleteSelected.setEnabled(false);
			}
			else if (numOfSelected == numberOfItems) {
				itemSelectAll.setEnabled(false);
				itemDeselectAll.setEnabled(true);
				itemInvertSelection.setEnabled(true);
				itemDeleteSelected.setEnabled(true);
			}
			else {
				itemSelectAll.setEnabled(true);
				itemDeselectAll.setEnabled(true);
				itemInvertSelection.setEnabled(true);
				itemDeleteSelected.setEnabled(true);
			}
		}
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Stores the product and the list under the same keys that onCreate reads back.
		outState.putParcelable(Product.class.getName(), product);
		outState.putSerializable("PRICE_ARRAY", prices);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
