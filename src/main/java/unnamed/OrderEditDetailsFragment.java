/*
 * Shows and edits an order's identifier, delivery option and note, and drives the back, cancel and
 * action buttons of a host fragment. onCreateView reads the arguments, inflates a themed layout,
 * picks the order model and wires the buttons; guest or anonymous users get a confirm action,
 * others a close action. onResume registers a local broadcast receiver and refreshes the views,
 * and onPause unregisters it. validateAndSave checks both inputs before starting a save task.
 * updateDeliveryOption keeps the radio buttons in step with deliveryDate, where 0 millis means as
 * soon as possible.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class OrderEditDetailsFragment extends Fragment {
	/**
	 * Used as the log tag when unregistering the receiver fails.
	 */
	public static final String TAG = OrderEditDetailsFragment.class.getSimpleName();

	/**
	 * Holds the views looked up once in onCreateView, so later methods don't search the layout
	 * again; they are null until then.
	 */
	public static class DetailViews {
		public TextView localizer;

		public TextView extendedStatus;

		public View userIdentifierLayout;
		public FormEditText identifierInput;

		public View deliveryDateLayout;
		public RadioButton deliverAsap;
		public RadioButton deliverFrom;

		public FormEditText noteInput;
	}

	public DetailViews views;

	public OrderManager orderModel;

	/**
	 * Built in onCreateView, registered in onResume and unregistered in onPause, so it only
	 * receives events while the fragment is resumed.
	 */
	public BroadcastReceiver orderStatusReceiver;

	public ActionBarHost host;
	public boolean isNewOrder;
	/**
	 * Set equal to isNewOrder. It decides whether back must validate and save first, and whether
	 * the inputs and radio buttons are enabled.
	 */
	public boolean isDraft;
	public String orderGuid;
	/**
	 * Stays null until it is copied from the order in updateDeliveryOption or received through the
	 * broadcast. A value of 0 millis stands for the as-soon-as-possible option.
	 */
	public DateTime deliveryDate;

	public int themeResId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null and supply THEME, FRAGMENT_TAG and ORDER_GUID_KEY. The
		// theme is reused for every dialog this fragment opens.
		themeResId = getArguments().getInt("THEME");
		// The host must be a fragment registered under FRAGMENT_TAG. If it is missing, the title
		// and button calls below fail.
		host = (ActionBarHost) getActivity().getSupportFragmentManager()
				.findFragmentByTag(getArguments().getString("FRAGMENT_TAG"));

		// Inflating through a cloned inflater on a ContextThemeWrapper applies the passed theme to
		// this layout instead of the activity's theme.
		Context context = new ContextThemeWrapper(getActivity(), themeResId);
		LayoutInflater localInflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.cloneInContext(context);
		View contentView;

		contentView = localInflater.inflate(R.layout.order_edit_details_for_guest, container, false);
		views = new DetailViews();
		views.localizer = (TextView) contentView.findViewById(R.id.txt_localizer);
		views.extendedStatus = (TextView) contentView.findViewById(R.id.txt_extended_status);
		views.userIdentifierLayout = contentView.findViewById(R.id.lyt_user_identifier);
		views.identifierInput = (FormEditText) contentView.findViewById(R.id.txt_identifier);
		views.deliveryDateLayout = contentView.findViewById(R.id.lyt_delivery_date_time);
		views.deliverAsap = (RadioButton) contentView.findViewById(R.id.opt_deliver_asap);
		views.deliverFrom = (RadioButton) contentView.findViewById(R.id.opt_deliver_from);
		views.noteInput = (FormEditText) contentView.findViewById(R.id.txt_note);

		orderGuid = getArguments().getString("ORDER_GUID_KEY");
		// TextUtils.isEmpty treats both a null and an empty guid as a new order.
		isNewOrder = TextUtils.isEmpty(orderGuid);

		if (isNewOrder) {
			// A new order edits the shared order state held by OrderManager2. An existing order
			// gets its own OrderManager around the entity fetched or created by guid.
			orderModel = OrderManager2.getInstance().orderState;
		} else {
			orderModel = new OrderManager(EntityRepository
					.getOrCreateByGuid(Order.class, orderGuid));
		}
		isDraft = isNewOrder;

		host.getTitleView().setText(getString(R.string.order) + " " + orderModel.getLabel(true));
		views.deliverFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Order order = orderModel.order;
				// The picker starts at the chosen date when it is set and non-zero. Otherwise it
				// uses the order's date, or now if that date has passed. For example, an order
				// stored as ASAP has 0 millis, which is before now, so the dialog opens at
				// TrustedTime.now().
				DateTime initialDate = deliveryDate != null && deliveryDate.getMillis() != 0 ?
						deliveryDate
						: (order.getDeliveryDate().isBeforeNow() ? TrustedTime.now() : order.getDeliveryDate());
				DateTimeDialog.show(getActivity(), themeResId, initialDate, getString(R.string.delivery_date_time_title));
			}
		});

		host.getBackButton().setVisibility(View.VISIBLE);
		host.getBackButton().setText(getActivity().getString(R.string.back));
		host.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-draft goes straight back. A draft goes back only when validateAndSave
				// reports valid input. Both paths reopen the checkout dialog with the same
				// orderGuid.
				if (!isDraft || validateAndSave(OrderEditDetailsFragment.this)) {
					OrderCheckoutStep2Fragment.dismiss(getActivity());
					OrderCheckoutDialog.show(getActivity(), themeResId, orderGuid);
				}
			}
		});

		host.getCancelButton().setVisibility(View.VISIBLE);
		host.getCancelButton().setText(getActivity().getString(R.string.cancel));
		host.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses the step without validating or saving.
				OrderCheckoutStep2Fragment.dismiss(getActivity());
			}
		});

		// The role decides whether the action button confirms the order or closes it. In both
		// branches the button is shown only for new orders.
		boolean isGuestOrPublic = PermissionsState.hasRole(UserRoles.Role.GUEST)
				|| PermissionsState.hasRole(UserRoles.Role.ANONYMOUS);

		if (isGuestOrPublic) {
			host.getActionButton().setVisibility(isNewOrder ? View.VISIBLE : View.GONE);
			host.getActionButton().setText(getActivity().getString(R.string.confirm_order));
			host.getActionButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirmation question is asked only when both inputs are valid; the save
					// has already been started by validateAndSave.
					if (validateAndSave(OrderEditDetailsFragment.this)) {
						String question = String.format(
								getString(R.string.question_confirm_order),
								orderModel.getLabel(true));
						AppDialogs.showConfirm(getActivity(), question, getString(R.string.confirm_order),
								new Callable() {
									@Override
									public Object call() throws Exception {
										OrderCheckoutStep2Fragment.dismiss(getActivity());
										FragmentActivity activity = getActivity();
										String orderLabel = orderModel.getLabel(true);
										// A DialogTask runs with the confirming_order message, a
										// DeferredTask and an OrderConfirmationTask, after the
										// step is dismissed. The close branch below uses the same
										// pattern with close-specific tasks.
										new AppDialogs.DialogTask(activity, R.string.confirming_order, null,
												new DeferredTask(OrderEditDetailsFragment.this),
												new OrderConfirmationTask(OrderEditDetailsFragment.this, activity, orderLabel))
												.execute();
										return null;
									}
								}, null);
					}
				}
			});
		} else {
			host.getActionButton().setVisibility(isNewOrder ? View.VISIBLE : View.GONE);
			host.getActionButton().setText(getActivity().getString(R.string.close_order));
			host.getActionButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (validateAndSave(OrderEditDetailsFragment.this)) {
						String question = String.format(
								getString(R.string.question_close_order),
								orderModel.getLabel(true));
						AppDialogs.showConfirm(getActivity(), question, getString(R.string.close_order),
								new Callable() {
									@Override
									public Object call() throws Exception {
										OrderCheckoutStep2Fragment.dismiss(getActivity());
										FragmentActivity activity = getActivity();
										String orderLabel = orderModel.getLabel(true);
										new AppDialogs.DialogTask(activity, R.string.closing_order, null,
												new DeferredCloseTask(OrderEditDetailsFragment.this),
												new OrderCloseTask(OrderEditDetailsFragment.this, activity, orderLabel))
												.execute();
										return null;
									}
								}, null);
					}
				}
			});
		}

		orderStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// event code carried in the intent extra
				Integer action = (Integer) intent.getSerializableExtra(LicenseEvent.class.getName());

				// A missing extra gives null, and switching on a null Integer would throw on
				// unboxing.
				if (action != null) {
					switch (action) {
						// Codes 32, 36 and 37 dismiss the checkout step.
						case 32:
						case 36:
						case 37:
							OrderCheckoutStep2Fragment.dismiss(getActivity());
							break;
						case 33:
							// refreshView calls getString and getContext, which need the fragment
							// to be attached, so code 33 refreshes only while it is added.
							if (isAdded()) {
								refreshView();
							}
							break;
						case 38:
							// Code 38 carries a DateTime under the Serializable class name key and
							// redraws the delivery options.
							deliveryDate = (DateTime)intent.getSerializableExtra(Serializable.class.getName());
							updateDeliveryOption();
							break;
						default:
							break;
					}
				}
			}
		};

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When the fragment is destroyed, the activity is asked to refresh if it implements
		// Refreshable.
		if (getActivity() instanceof Refreshable) {
			((Refreshable)getActivity()).refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from unregistering is logged at debug level and does not stop onPause.
		try {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(orderStatusReceiver);
		} catch (Exception ex) {
			Logger.debug(TAG, ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction(LicenseAction.ACTION);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(orderStatusReceiver, statusFilter);

		// Refreshing on every resume redraws the views from the current order state.
		refreshView();
	}

	public static boolean validateAndSave(final OrderEditDetailsFragment outer) {
		// The non-short-circuit & runs both validators, so both fields show their errors even when
		// the identifier already fails.
		boolean valid = outer.views.identifierInput.testValidity() & outer.views.noteInput.testValidity();

		if (valid) {
			final String identifier = outer.views.identifierInput.getText().toString();
			final String note = outer.views.noteInput.getText().toString();
			final Order order = outer.orderModel.order;
			// Choosing ASAP stores DateTime(0); otherwise the fragment's current deliveryDate is
			// saved.
			final DateTime deliveryDate = outer.views.deliverAsap.isChecked() ? new DateTime(0) : outer.deliveryDate;

			new AppDialogs.SyncTask(
					outer.getActivity(), R.string.saving, R.string.saved, order, new OrderDetailsUpdate(outer, identifier, note, deliveryDate), null).execute();
		}
		// The return value reflects only input validity, not the outcome of the save task.
		return valid;
	}

	public final void updateDeliveryOption() {
		Order order = orderModel.order;

		// Falls back to the order's date only when nothing is set, so a date received through the
		// broadcast survives later refreshes.
		if (deliveryDate == null) {
			deliveryDate = order.getDeliveryDate();
		}

		if (deliveryDate.getMillis() == 0) {
			views.deliverAsap.setChecked(true);
			views.deliverFrom.setText(getString(R.string.deliver_from));
		} else {
			views.deliverFrom.setChecked(true);

			// A past date is displayed as now. For example, a date an hour ago shows the current
			// time inside the brackets.
			DateTime targetDate = deliveryDate.isAfterNow() ? deliveryDate : TrustedTime.now();
			// The business date format gets " - HH:mm" appended, so the label reads deliver_from
			// followed by the date and time in square brackets.
			String dateFormat = BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.DATE_FORMAT) + " - HH:mm";
			String targetItem = getString(R.string.deliver_from) + " [" + targetDate.toString(dateFormat) + "]";
			views.deliverFrom.setText(targetItem);
		}

		// Changes are allowed only for an order that is OPEN, CLOSED, VERIFIED or PAID and that
		// the user may edit under EDIT_ORDER_DETAILS.
		boolean allowChange = order != null && (order.getStatus() == Order.OrderStatus.OPEN ||
				order.getStatus() == Order.OrderStatus.CLOSED ||
				order.getStatus() == Order.OrderStatus.VERIFIED ||
				order.getStatus() == Order.OrderStatus.PAID) &&
				PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS);

		// Even when changes are allowed, the radio buttons stay disabled unless the order is a
		// draft.
		views.deliverAsap.setEnabled(isDraft && allowChange);
		views.deliverFrom.setEnabled(isDraft && allowChange);
	}

	public final void refreshView() {
		Order order = orderModel.order;

		// The label is "#" followed by the last five digits of the creation time in millis; for
		// example, millis ending in 12345 give "#12345". A string shorter than five characters
		// would make substring throw.
		String localizer = String.valueOf(order.getCreationDate().getMillis());
		views.localizer.setText(StringUtils.newBuilder("#").append(localizer.substring(localizer.length() - 5, localizer.length())).toString());

		// On a public profile the public business parameter decides. Otherwise the inheritance
		// setting chooses between the private business parameter and the app's own setting.
		boolean showUserIdentifier = ((AppVersionChecks) AppContext.getVersionChecks()).isPublicProfile()
				? BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE)
				: SettingsManager
				.getBooleanSetting(SettingsDTO.SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS)
				? BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE)
				: SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALLOW_ENTERING_GUEST_IDENTIFIER);

		views.userIdentifierLayout.setVisibility(showUserIdentifier ? View.VISIBLE : View.GONE);
		views.identifierInput.setText(order.getClient());
		views.identifierInput.addValidators(Order.Validators.ownerValidators);
		// Enabled and focusable use the same rule as allowChange in updateDeliveryOption, which is
		// draft plus an editable status plus the edit privilege.
		views.identifierInput.setEnabled(isDraft && (order.getStatus() == Order.OrderStatus.OPEN ||
				order.getStatus() == Order.OrderStatus.CLOSED ||
				order.getStatus() == Order.OrderStatus.VERIFIED ||
				order.getStatus() == Order.OrderStatus.PAID) &&
				PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS));
		views.identifierInput.setFocusable(isDraft && (order.getStatus() == Order.OrderStatus.OPEN ||
				order.getStatus() == Order.OrderStatus.CLOSED ||
				order.getStatus() == Order.OrderStatus.VERIFIED ||
				order.getStatus() == Order.OrderStatus.PAID) &&
				PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS));
		// Delivery date visibility follows the same three-way choice as the identifier above.
		boolean showDeliveryDate = ((AppVersionChecks) AppContext.getVersionChecks()).isPublicProfile()
				? BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE)
				: SettingsManager
				.getBooleanSetting(SettingsDTO.SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS)
				? BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE)
				: SettingsManager.getBooleanSetting(SettingsDTO.SettingType.ALLOW_ENTERING_DELIVERY_DATE);

		views.deliveryDateLayout.setVisibility(showDeliveryDate ? View.VISIBLE : View.GONE);

		// Runs after the layout's visibility is set, and fills deliveryDate from the order when it
		// is still null.
		updateDeliveryOption();

		views.noteInput.setText(order.getNote());
		views.noteInput.addValidators(Order.Validators.noteValidators);
		views.noteInput.setEnabled(isDraft && (order.getStatus() == Order.OrderStatus.OPEN ||
				order.getStatus() == Order.OrderStatus.CLOSED ||
				order.getStatus() == Order.OrderStatus.VERIFIED ||
				order.getStatus() == Order.OrderStatus.PAID) &&
				PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS));
		views.noteInput.setFocusable(isDraft && (order.getStatus() == Order.OrderStatus.OPEN ||
				order.getStatus() == Order.OrderStatus.CLOSED ||
				order.getStatus() == Order.OrderStatus.VERIFIED ||
				order.getStatus() == Order.OrderStatus.PAID) &&
				PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS));

		// An OPEN order hides the status badge. Any other status shows its extended label on a
		// rounded background.
		if (order.getStatus() == Order.OrderStatus.OPEN) {
			views.extendedStatus.setVisibility(View.GONE);
		} else {
			views.extendedStatus.setVisibility(View.VISIBLE);
			views.extendedStatus.setText(OrderManager.getExtendedStatus(order).getLabel());
			Order.OrderExtendedStatus extendedStatus = order.getExtendedStatus();
			int baseColor = new OrderStatusColor(extendedStatus).getColor();
			int radius = getContext().getResources().getDimensionPixelSize(R.dimen.radius_medium);

			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(radius);
			// The fill is the status colour passed through ColorUtils.withAlpha with 20.0F. The
			// stroke is the full colour, 3dp wide and converted to pixels.
			gd.setColor(ColorUtils.withAlpha(baseColor, 20.0F));
			gd.setStroke((int)DimensionUtils.dpToPx(getContext(), 3.0F), baseColor);

			views.extendedStatus.setBackground(gd);
		}
	}
}
