/*
 * Static helpers for the order screens. They pick and confirm order status changes, take payment
 * with a tip calculator, edit order details, set the extended status of an order's items, and turn
 * an order into a receipt bitmap to print or share. A status change goes from the status picker or
 * changeOrderStatus through a confirmation dialog or the payment dialog. Its Callable then builds
 * and runs a SyncTask that saves the order. The payment dialog keeps its widgets in one
 * PaymentViews holder that all its listeners share, and it reads and saves tip options in the
 * SettingsManager singleton. Printing and sharing both draw the receipt off screen with
 * renderOrderBitmap and save it to a URI before handing it on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.activity.PrintBitmap;
import com.ixlara.ecat.activity.PrintDialogActivity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.widget.wheel.AbstractWheelAdapter;
import com.ixlara.widget.wheel.OnWheelScrollListener;
import com.ixlara.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

/**
 * Every method here is static and the class keeps no instance state. State shared between calls
 * lives in the SettingsManager singleton, in PrintBitmap.callerActivity, and in the views captured
 * by dialog listeners.
 */
public class OrderActions extends PriceViews {
    public static final int ZERO = 0;

    /**
     * Receives the status picked in chooseOrderStatus, or the unchanged current status when no
     * move is allowed.
     */
    public interface OrderStatusCallback {
        void select(Order.OrderStatus status);
    }

    /**
     * Offers, in the fixed order OPEN, CLOSED, VERIFIED, PAID, CANCELED, each status that
     * PermissionsState allows moving to from the given one; LOCKED is not among the candidates.
     * Returns true when the picker is shown, and then the callback runs only if the user taps an
     * entry. Returns false after calling the callback at once with the current status when nothing
     * is allowed, so callers must handle both paths.
     */
    public static boolean chooseOrderStatus(
            Context context,
            CharSequence title,
            final Order.OrderStatus status,
            final OrderStatusCallback callback) {
        Order.OrderStatus defaultStatus = status;
        // -1 tells setSingleChoiceItems to pre-check nothing. It stays -1 when the current status
        // is not itself in the allowed list.
        int defaultWhich = -1;
        // statuses and labels are filled in lockstep so that a dialog index picks the same
        // position in both. For example, if only CLOSED and PAID are allowed, tapping index 1
        // selects PAID.
        final List<Order.OrderStatus> statuses = new ArrayList<Order.OrderStatus>();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        if (PermissionsState.isTransitionAllowed(status, Order.OrderStatus.OPEN)) {
            statuses.add(Order.OrderStatus.OPEN);
            labels.add(Order.OrderStatus.OPEN.getLabel());
            if (defaultStatus == Order.OrderStatus.OPEN) {
                // labels.size() - 1 is the index just added, so the current status is pre-checked
                // wherever it appears in the list.
                defaultWhich = labels.size() - 1;
            }
        }
        if (PermissionsState.isTransitionAllowed(status, Order.OrderStatus.CLOSED)) {
            statuses.add(Order.OrderStatus.CLOSED);
            labels.add(Order.OrderStatus.CLOSED.getLabel());
            if (defaultStatus == Order.OrderStatus.CLOSED) {
                defaultWhich = labels.size() - 1;
            }
        }
        if (PermissionsState.isTransitionAllowed(status, Order.OrderStatus.VERIFIED)) {
            statuses.add(Order.OrderStatus.VERIFIED);
            labels.add(Order.OrderStatus.VERIFIED.getLabel());
            if (defaultStatus == Order.OrderStatus.VERIFIED) {
                defaultWhich = labels.size() - 1;
            }
        }
        if (PermissionsState.isTransitionAllowed(status, Order.OrderStatus.PAID)) {
            statuses.add(Order.OrderStatus.PAID);
            labels.add(Order.OrderStatus.PAID.getLabel());
            if (defaultStatus == Order.OrderStatus.PAID) {
                defaultWhich = labels.size() - 1;
            }
        }
        if (PermissionsState.isTransitionAllowed(status, Order.OrderStatus.CANCELED)) {
            statuses.add(Order.OrderStatus.CANCELED);
            labels.add(Order.OrderStatus.CANCELED.getLabel());
            if (defaultStatus == Order.OrderStatus.CANCELED) {
                defaultWhich = labels.size() - 1;
            }
        }
        CharSequence[] items = labels.toArray(new CharSequence[0]);
        if (items.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null or empty title falls back to the generic status string.
            builder.setTitle(TextUtils.isEmpty(title)
                    ? context.getString(R.string.status) : title);
            builder.setSingleChoiceItems(items, defaultWhich, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The picker is dismissed before the callback runs, so it closes even if the
                    // callback throws.
                    dialog.dismiss();
                    callback.select(statuses.get(which));
                }
            });
            builder.create().show();
            return true;
        }
        // There is nothing to choose: report the unchanged status right away and tell the caller
        // that no dialog is open.
        callback.select(defaultStatus);
        return false;
    }

    /**
     * The tip calculator and the plain payment entry are never visible together. Which one shows
     * follows the stored showTipCalculatorPanel setting, and the toggle button's text names the
     * opposite action.
     */
    public static void updateTipPanelVisibility(final PaymentViews views) {
        boolean showTipPanel = SettingsManager.getInstance().getSettings().isShowTipCalculatorPanel();
        if (showTipPanel) {
            views.showHideTipPanelButton.setText(R.string.hide_tip_calculator_panel);
            views.tipPanel.panelLayout.setVisibility(View.VISIBLE);
            views.paymentLayout.setVisibility(View.GONE);
        } else {
            views.showHideTipPanelButton.setText(R.string.show_tip_calculator_panel);
            views.tipPanel.panelLayout.setVisibility(View.GONE);
            views.paymentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the payment dialog for a whole order, or only for the given items when items is
     * non-null. The dialog shows the total, the tax and the change, through either the plain
     * payment field or the tip calculator. Tapping pay runs callable. Only if it returns without
     * throwing are a tone played, the tip settings saved and the dialog dismissed. Cancel just
     * closes the dialog.
     */
    public static void showPaymentDialog(
            final Context context,
            final Order order,
            final List<OrderItem> items,
            final Callable<Integer> callable) {

        // dialogContext is used to inflate and build the dialog, while the original context still
        // supplies strings and the wheel adapters.
        final Context dialogContext = AppDialogs.createDialogContext(context);

        final AlertDialog dialog;

        // Inflated with a null parent because the view becomes the dialog's content through
        // setView.
        View view = LayoutInflater.from(dialogContext).inflate(R.layout.order_payment, null);

        // One holder for every widget, shared by all the listeners below so that each
        // recalculation can reach the other fields.
        final PaymentViews views = new PaymentViews();
        views.paymentMessage = (TextView) view.findViewById(R.id.lbl_payment_message);
        views.taxAndTotalLayout = view.findViewById(R.id.lyt_tax_and_total_amount);
        views.taxName = (TextView) view.findViewById(R.id.lbl_tax_name);
        views.taxValue = (TextView) view.findViewById(R.id.txt_tax_value);
        views.totalAmount = (TextView) view.findViewById(R.id.txt_total_amount);
        views.totalTaxIncludedLabel = (TextView) view.findViewById(R.id.lbl_total_amount_tax_included);
        views.totalTaxIncluded = (TextView) view.findViewById(R.id.txt_total_amount_tax_included);
        views.showHideTipPanelButton = (TextView) view.findViewById(R.id.btn_show_hide_tip_panel);
        views.tipPanel.panelLayout = view.findViewById(R.id.lyt_tip_calculator_panel);
        views.tipPanel.includeTaxOnTipLayout = view.findViewById(R.id.lyt_include_tax_on_tip);
        views.tipPanel.includeTaxOnTip = (CheckBox) view.findViewById(R.id.chk_include_tax_on_tip);
        views.tipPanel.roundTip = (RadioButton) view.findViewById(R.id.opt_round_tip);
        views.tipPanel.exact = (RadioButton) view.findViewById(R.id.opt_exact);
        views.tipPanel.roundTotal = (RadioButton) view.findViewById(R.id.opt_round_total);
        views.tipPanel.tipPercentage = (WheelView) view.findViewById(R.id.pkr_tip_percentage);
        views.tipPanel.guestsQuantity = (WheelView) view.findViewById(R.id.pkr_guests_quantity);
        views.tipPanel.guestTip = (TextView) view.findViewById(R.id.txt_guest_tip);
        views.tipPanel.guestTipTotal = (TextView) view.findViewById(R.id.txt_guest_tip_total);
        views.tipPanel.totalTipIncludedGuest = (TextView) view.findViewById(R.id.txt_total_amount_tip_included_guest);
        views.tipPanel.totalTipIncluded = (TextView) view.findViewById(R.id.txt_total_amount_tip_included);
        views.tipPanel.guestPayment = (EditText) view.findViewById(R.id.txt_guest_payment);
        views.tipPanel.guestChange = (TextView) view.findViewById(R.id.txt_guest_change);
        views.paymentLayout = view.findViewById(R.id.lyt_payment);
        views.payment = (EditText) view.findViewById(R.id.txt_payment);
        views.change = (TextView) view.findViewById(R.id.txt_change);

        // baseTotal is the amount before tax and feeds every tip recalculation. totalAmount
        // includes tax and is what the plain payment is compared against.
        float baseTotal;
        float totalAmount;

        // With a subset of items, the totals come from those items alone, taxed at the order's
        // rate. For example, items summing to 50 with tax 0.1 give baseTotal 50 and totalAmount
        // 55. Otherwise OrderManager totals the whole order.
        if (items != null) {
            baseTotal = OrderManager.sumItemTotals(items);
            float itemTotals = OrderManager.sumItemTotals(items);
            totalAmount = itemTotals * (1f + order.getTaxValue());
        } else {
            baseTotal = OrderManager.computeTotal(order);
            totalAmount = OrderManager.getTotalWithTax(order, true);
        }

        // Short order reference: "#" plus the last five digits of the creation time
        String millis = String.valueOf(order.getCreationDate().getMillis());
        // The message gets the short reference and the formatted total of the order or of the item
        // subset. The substring needs the millisecond string to have at least five digits; for
        // example, 9876543210 yields #43210.
        views.paymentMessage.setText(
                String.format(
                        context.getString(R.string.pay_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(),
                        OrderManager.formatTotal(order, items)));

        // An order counts as taxed when it has a tax name. The tax value is a fraction shown as a
        // percentage, so 0.21 appears as 21 %.
        boolean hasTax = !TextUtils.isEmpty(order.getTaxName());
        if (hasTax) {
            views.taxAndTotalLayout.setVisibility(View.VISIBLE);
            views.taxName.setText(order.getTaxName() + ":");
            views.taxValue.setText(DefaultDateFormat.getNumberFormat().format(
                    Float.valueOf(order.getTaxValue() * 100.0F))
                    + " %");
            // The total before tax shows only inside the tax layout. Without tax that layout is
            // hidden and the single total keeps the plain label.
            AmountFormatter.setAmount(baseTotal, views.totalAmount);
            views.totalTaxIncludedLabel.setText(
                    String.format(
                            context.getString(R.string.lbl_total_amount_tax_included),
                            order.getTaxName()));
        } else {
            views.taxAndTotalLayout.setVisibility(View.GONE);
            views.totalTaxIncludedLabel.setText(R.string.lbl_total_amount);
        }
        // Always shown: the taxed total, or the plain total when there is no tax name.
        views.totalTaxIncluded.setText(DefaultDateFormat.formatAmount(totalAmount));

        updateTipPanelVisibility(views);

        // Toggling flips the stored flag and saves the settings at once, so the choice persists
        // even if the payment is then cancelled.
        views.showHideTipPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !SettingsManager.getInstance().getSettings().isShowTipCalculatorPanel();
                SettingsManager.getInstance().getSettings().setShowTipCalculatorPanel(show);
                SettingsManager.getInstance().save();
                updateTipPanelVisibility(views);
            }
        });

        // The include-tax option is offered only for taxed orders. Otherwise it is forced off, so
        // the tip is computed on baseTotal.
        if (hasTax) {
            views.tipPanel.includeTaxOnTipLayout.setVisibility(View.VISIBLE);
            views.tipPanel.includeTaxOnTip.setChecked(
                    SettingsManager.getInstance().getSettings().isIncludeTaxOnTip());
            views.tipPanel.includeTaxOnTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recalculateTipAmounts(views.tipPanel, baseTotal, order.getTaxValue());
                }
            });
        } else {
            views.tipPanel.includeTaxOnTipLayout.setVisibility(View.GONE);
            views.tipPanel.includeTaxOnTip.setChecked(false);
        }

        // The stored mode checks one of the three options: 0 round tip, 1 exact, 2 round total. A
        // stored value outside 0 to 2 leaves all three unchecked, which recalculateTipAmounts and
        // saveTipPanelSettings then both read as mode 1.
        views.tipPanel.roundTip.setChecked(SettingsManager.getInstance().getSettings().getRoundTipMode() == 0);
        views.tipPanel.exact.setChecked(SettingsManager.getInstance().getSettings().getRoundTipMode() == 1);
        views.tipPanel.roundTotal.setChecked(SettingsManager.getInstance().getSettings().getRoundTipMode() == 2);
        // Keeps the three options mutually exclusive by hand. The other two are unchecked, the
        // clicked one is checked even if it is tapped again, and then the tip figures are
        // recomputed.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (views.tipPanel.roundTip != v) {
                    views.tipPanel.roundTip.setChecked(false);
                }
                if (views.tipPanel.exact != v) {
                    views.tipPanel.exact.setChecked(false);
                }
                if (views.tipPanel.roundTotal != v) {
                    views.tipPanel.roundTotal.setChecked(false);
                }
                ((RadioButton) v).setChecked(true);
                recalculateTipAmounts(views.tipPanel, baseTotal, order.getTaxValue());
            }
        };
        views.tipPanel.roundTip.setOnClickListener(clickListener);
        views.tipPanel.exact.setOnClickListener(clickListener);
        views.tipPanel.roundTotal.setOnClickListener(clickListener);

        views.tipPanel.tipPercentage.setVisibleItems(5);
        // Percent wheel with 78 entries, from 0 % to 77 %. The item index is the percentage
        // itself.
        views.tipPanel.tipPercentage.setViewAdapter(new PercentWheelAdapter(context, 77));
        // Any change on this wheel recomputes all the tip figures from the panel's current state.
        views.tipPanel.tipPercentage.changingListeners.add(new OnWheelScrollListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                recalculateTipAmounts(views.tipPanel, baseTotal, order.getTaxValue());
            }
        });
        // Restores the last saved tip percentage as the wheel index. saveTipPanelSettings writes
        // it back on a successful payment.
        views.tipPanel.tipPercentage.setCurrentItem(SettingsManager.getInstance().getSettings().getTipPercentage());

        views.tipPanel.guestsQuantity.setVisibleItems(5);
        // Guest wheel labelled 1 to 77; index i means i + 1 guests.
        views.tipPanel.guestsQuantity.setViewAdapter(new NumericWheelAdapter(context, 77));
        views.tipPanel.guestsQuantity.changingListeners.add(new OnWheelScrollListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                recalculateTipAmounts(views.tipPanel, baseTotal, order.getTaxValue());
            }
        });
        // The order stores guests counting from one while the wheel counts from zero, so 4 guests
        // select index 3. An order with 0 guests selects index 0, which means one guest.
        views.tipPanel.guestsQuantity.setCurrentItem(
                order.getGuestsQuantity() == 0 ? 0 : order.getGuestsQuantity() - 1);

        // A guest's change is what that guest typed minus the per-guest total, read back from the
        // formatted text of totalTipIncludedGuest. For example, paying 40 against 31.5 shows 8.5.
        // Both parses share one try block, so if the first one fails the second is skipped and its
        // value stays 0. The error is logged and the computed change is still shown.
        views.tipPanel.guestPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float payment = 0f;
                float totalIncluded = 0f;
                try {
                    payment = DefaultDateFormat.parseAmount(s.toString());
                    totalIncluded = DefaultDateFormat.parseAmount(
                            views.tipPanel.totalTipIncludedGuest.getText().toString());
                } catch (Exception e) {
                    Logger.error("c60", e);
                }
                float change = payment - totalIncluded;
                AmountFormatter.setAmount(change, views.tipPanel.guestChange);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the field fires onTextChanged, so the change field gets a value as soon as the
        // dialog opens.
        views.tipPanel.guestPayment.setText("");

        // For the plain payment entry, the change is the typed amount minus totalAmount; for
        // example, paying 60 on 55 shows 5. An entry that cannot be parsed counts as 0 and is
        // logged.
        views.payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float payment = 0f;
                try {
                    payment = DefaultDateFormat.parseAmount(s.toString());
                } catch (Exception e) {
                    Logger.error("c60", e);
                }
                float change = payment - totalAmount;
                AmountFormatter.setAmount(change, views.change);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fires the watcher once so the change field starts filled, as with the guest payment
        // field.
        views.payment.setText("");

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(buildOrderTitle(
                        context.getString(R.string.pay_order_title), order, items));
        builder.setView(view);
        // These empty listeners only make the builder create both buttons. The positive button's
        // real behaviour is attached after show().
        builder.setPositiveButton(R.string.cmd_order_pay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = builder.create();
        dialog.show();

        // getButton returns the button only once the dialog is shown. Replacing its listener skips
        // the automatic dismiss that builder buttons have, so the dialog stays open when callable
        // throws and the user can try again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callable.call();
                    DialogHelper.playTone(8);
                    DialogHelper.vibrate(50L);

                    // Tip options and percentage are saved only after a successful payment. The
                    // guest count is not saved here.
                    saveTipPanelSettings(views);

                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.error("c60", e);
                }
            }
        });
    }

    /**
     * Writes the include-tax flag, the tip mode and the tip percentage wheel index to the
     * settings, then saves them. The mode checks run in order so a later checked option wins:
     * roundTip gives 0, exact overrides it to 1, roundTotal overrides it to 2. With none checked
     * the result is 1.
     */
    public static void saveTipPanelSettings(final PaymentViews views) {
        SettingsManager.getInstance().getSettings().setIncludeTaxOnTip(views.tipPanel.includeTaxOnTip.isChecked());
        int tipMode = views.tipPanel.roundTip.isChecked() ? 0 : 1;
        if (views.tipPanel.exact.isChecked()) {
            tipMode = 1;
        }
        if (views.tipPanel.roundTotal.isChecked()) {
            tipMode = 2;
        }
        SettingsManager.getInstance().getSettings().setRoundTipMode(tipMode);
        SettingsManager.getInstance().getSettings().setTipPercentage(views.tipPanel.tipPercentage.getCurrentItem());
        SettingsManager.getInstance().save();
    }

    /**
     * Builds, but does not start, a SyncTask that shows saving and saved messages, applies status
     * to order through OrderStatusAction and passes failures to OrderStatusFailureAction. Callers
     * must call execute().
     */
    public static AppDialogs.DialogTask createStatusChangeTask(
            final Context context,
            final Order order,
            final Order.OrderStatus status) {
        return new AppDialogs.SyncTask(context, R.string.saving, R.string.saved,
                order, new OrderStatusAction(order, status), new OrderStatusFailureAction(context, order));
    }

    /**
     * Applies detail edits to order: closedStatus is written as the guests quantity, guestName as
     * the client, waiterName as the note, and closingTime as the delivery date. The action bar's
     * dismiss listener is called first with a null view. With launchTask the edits run inside a
     * SyncTask that saves through OrderManager and clears the order's error notification, and
     * callable is handed to that task.
     */
    public static void saveOrderDetails(
        final ActionBarHost actionBarHost,
        final String guestName,
        final String waiterName,
        final int closedStatus,
        final DateTime closingTime,
        final Order order,
        final boolean launchTask,
        final Callable<Integer> callable) {

        actionBarHost.getDismissListener().onClick(null);
        if (launchTask) {
            AppDialogs.SyncTask task = new AppDialogs.SyncTask(
                actionBarHost.getActivity(),
                R.string.saving, R.string.saved, order, new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // Starts as null so that the finally block releases the manager only if
                        // its constructor succeeded.
                        OrderManager orderManager = null;
                        try {
                            orderManager = new OrderManager(order);
                            Order o = order;
                            o.setGuestsQuantity(closedStatus);
                            o.setClient(guestName);
                            o.setNote(waiterName);
                            // A null closingTime keeps the existing delivery date.
                            if (closingTime != null) {
                                order.setDeliveryDate(closingTime);
                            }
                            orderManager.save();
                            // Uses the key from getOrderKey and runs only after save returned
                            // without throwing.
                            ErrorNotifier.cancelNotification(getOrderKey(order));
                        } finally {
                            if (orderManager != null) {
                                orderManager.release();
                            }
                        }
                        return null;
                    }
                }, callable);
            task.execute();
        } else {
            // Without launchTask the same fields are set on the in-memory order, but no
            // OrderManager save runs. callable then runs at once, and any exception it throws is
            // only logged.
            Order o = order;
            o.setGuestsQuantity(closedStatus);
            o.setClient(guestName);
            o.setNote(waiterName);
            if (closingTime != null) {
                order.setDeliveryDate(closingTime);
            }
            try {
                callable.call();
            } catch (Exception e) {
                Logger.error("c60", e);
            }
        }
    }

    /**
     * Does nothing when status equals the current status. PAID goes through the payment dialog and
     * every other status through a confirmation dialog. In both, only the final confirmation
     * builds and executes the status-change task, so nothing is saved if the user cancels.
     */
    public static void changeOrderStatus(
            final Context context,
            final Order order,
            final List<OrderItem> items,
            final Order.OrderStatus status) {
        if (status == order.getStatus()) {
            return;
        }
        if (status == Order.OrderStatus.PAID) {
            showPaymentDialog(context, order, items, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    AppDialogs.DialogTask task = OrderActions.createStatusChangeTask(
                            context, order, status);
                    task.execute();
                    return null;
                }
            });
        } else {
            showStatusConfirmation(context, order, items, status, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    AppDialogs.DialogTask task = OrderActions.createStatusChangeTask(
                            context, order, status);
                    task.execute();
                    return null;
                }
            });
        }
    }

    /**
     * Printing needs either a network connection or the licensed feature checked here. Otherwise a
     * licence dialog shows and nothing is rendered.
     */
    public static void printOrder(Activity activity, Order order) {
        boolean actionAllowed = NetworkState.isOnline()
                || LicenseManager.isFeatureLicensed(17);
        if (!actionAllowed) {
            AppDialogs.showLicenseDialog(activity,
                activity.getString(R.string.no_license_to_realize_this_action),
                activity.getString(R.string.warning), null);
            return;
        }
        try {
            // The receipt is rendered and saved to a URI, and a null URI ends the method silently.
            // Any exception while rendering, saving or launching shows an error dialog instead.
            Bitmap orderImage = renderOrderBitmap(activity, order);
            final Uri uri = UriUtils.saveBitmap(activity, orderImage, false);
            if (uri != null) {
                OrderViewModel viewModel = new OrderViewModel(order);
                String displayName = viewModel.getReceiptText(false);
                String mediaType = "image/bmp";

                // With the preview setting on, the PrintBitmap activity receives the URI, title
                // and media type and takes over. Otherwise printing starts directly from the
                // in-memory bitmap.
                boolean showPreview = SettingsManager.getBooleanSetting(
                        SettingsDTO.SettingType.SHOW_ORDER_PREVIEW_WHEN_PRINTING);

                if (showPreview) {
                    Intent intent = new Intent(activity, PrintBitmap.class);
                    intent.putExtra(Uri.class.getName(), uri);
                    intent.putExtra("TITLE", displayName);
                    intent.putExtra("TYPE", mediaType);
                    // The activity is passed through a static weak reference rather than the
                    // intent, so the preview can reach it without keeping it from being garbage
                    // collected.
                    PrintBitmap.callerActivity = new WeakReference<>(activity);
                    activity.startActivity(intent);
                } else {
                    printImage(activity, orderImage, uri, displayName, mediaType);
                }

            }
        } catch (Exception e) {
            AppDialogs.showErrorDialog(activity, e, null);
        }
    }

    /**
     * Builds the receipt off screen from order_for_export and draws it into a 400-pixel-wide ARGB
     * bitmap whose height follows the content. Each optional business line shows only when its
     * business parameter is on and its value is non-empty. Items are loaded fresh from the
     * repository, so an order with id 0 or below shows no item rows.
     */
    public static Bitmap renderOrderBitmap(Context context, Order order) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_for_export, null);

        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        TextView txtBusinessName = (TextView) view.findViewById(R.id.txt_business_name);
        TextView txtBusinessAddress = (TextView) view.findViewById(R.id.txt_business_address);
        TextView txtBusinessMainPhone = (TextView) view.findViewById(R.id.txt_business_main_phone);
        TextView txtBusinessContactMail = (TextView) view.findViewById(R.id.txt_business_contact_email);
        View layoutHeader = view.findViewById(R.id.lyt_header);
        TextView txtHeader = (TextView) view.findViewById(R.id.txt_header);
        View layoutFooter = view.findViewById(R.id.lyt_footer);
        TextView txtFooter = (TextView) view.findViewById(R.id.txt_footer);
        TextView txtLocalizer = (TextView) view.findViewById(R.id.txt_localizer);
        TextView txtCreated = (TextView) view.findViewById(R.id.txt_created);
        TextView txtLocationName = (TextView) view.findViewById(R.id.txt_location_name);
        TextView txtStatus = (TextView) view.findViewById(R.id.txt_status);
        LinearLayout layoutOrderItems = (LinearLayout) view.findViewById(R.id.lyt_order_items);
        TextView txtTotalAmount = (TextView) view.findViewById(R.id.txt_total_amount);
        View layoutTax = view.findViewById(R.id.lyt_tax);
        TextView txtTax = (TextView) view.findViewById(R.id.txt_tax);
        View layoutTotalAmountTaxIncluded = view.findViewById(R.id.lyt_total_amount_tax_included);
        TextView lblTotalAmountTaxIncluded = (TextView) view.findViewById(R.id.lbl_total_amount_tax_included);
        TextView txtTotalAmountTaxIncluded = (TextView) view.findViewById(R.id.txt_total_amount_tax_included);

        // The icon's visibility follows the TICKET_SHOW_BUSINESS_ICON parameter alone, with no
        // emptiness check.
        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_ICON)) {
            imgIcon.setVisibility(View.VISIBLE);
            BusinessUtils.loadBusinessImage(context,
                    EntityImage.ClientImageType.MEDIUM_ROUNDED, imgIcon, R.drawable.ic_launcher_xxxhdpi);
        } else {
            imgIcon.setVisibility(View.GONE);
        }

        txtBusinessName.setText(BusinessUtils.getBusinessName(BusinessUtils.getCurrentBusiness()));

        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_ADDRESS)
                && !TextUtils.isEmpty(BusinessUtils.formatAddress(BusinessUtils.getCurrentBusiness()))) {
            txtBusinessAddress.setVisibility(View.VISIBLE);
            txtBusinessAddress.setText(BusinessUtils.formatAddress(BusinessUtils.getCurrentBusiness()));
        } else {
            txtBusinessAddress.setVisibility(View.GONE);
        }

        // The phone and email lines each need their parameter switched on and a non-empty value on
        // the current business.
        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_MAIN_PHONE)
                && !TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getMainPhone())) {
            txtBusinessMainPhone.setVisibility(View.VISIBLE);
            txtBusinessMainPhone.setText(BusinessUtils.getCurrentBusiness().getMainPhone());
        } else {
            txtBusinessMainPhone.setVisibility(View.GONE);
        }

        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_CONTACT_EMAIL)
                && !TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getContactEmail())) {
            txtBusinessContactMail.setVisibility(View.VISIBLE);
            txtBusinessContactMail.setText(BusinessUtils.getCurrentBusiness().getContactEmail());
        } else {
            txtBusinessContactMail.setVisibility(View.GONE);
        }

        // The free-text header and footer come from business parameters rather than from the
        // order.
        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_FREE_TEXT_HEADER)
                && !TextUtils.isEmpty(BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_HEADER))) {
            layoutHeader.setVisibility(View.VISIBLE);
            txtHeader.setText(
                BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_HEADER));
        } else {
            layoutHeader.setVisibility(View.GONE);
        }

        if (BusinessUtils.getBooleanParam(BusinessParamsDTO.ParamType.TICKET_SHOW_FREE_TEXT_FOOTER)
            && !TextUtils.isEmpty(
                BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_FOOTER))) {
            layoutFooter.setVisibility(View.VISIBLE);
            txtFooter.setText(
                BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_FOOTER));
        } else {
            layoutFooter.setVisibility(View.GONE);
        }

        // The same five-digit reference as in the dialogs, so the creation time's millisecond
        // string must have at least five digits.
        String millis = String.valueOf(order.getCreationDate().getMillis());
        txtLocalizer.setText(StringUtils.newBuilder("#").append(
                millis.substring(millis.length() - 5, millis.length())).toString());
        txtCreated.setText(OrderManager.formatDateTime(order));
        txtLocationName.setText(OrderManager.getTableName(order));
        txtStatus.setText(OrderManager.getStatusName(order));

        // Only non-deleted items whose order_id equals this order's id are queried.
        List<OrderItem> items = (order.getId() <= 0)
            ? new ArrayList<OrderItem>() : EntityRepository.queryNotDeleted(
                        OrderItem.class, new ArrayList<ColumnCondition>() { {
                            add(new ColumnCondition("order_id",
                                    order.getId(), 1));
                        }
                    });

        // Items are linked back to the in-memory order before isCountable and calculateItemTotal
        // read them.
        for (OrderItem item : items) {
            item.setOrder(order);
        }

        // Items that are not countable are left out. Each kept item adds a row with its quantity
        // formatted to 0 decimals, the product name and the line total.
        for (OrderItem item : items) {
            if (!OrderItemUtils.isCountable(item)) {
                continue;
            }
            View layoutOrderItem = LayoutInflater.from(context).inflate(
                    R.layout.order_item_for_export, null);
            // Rows are appended to one vertical list in order, so each item's "- name" modifier
            // rows appear directly under it.
            layoutOrderItems.addView(layoutOrderItem);
            TextView txtQuantity = (TextView) layoutOrderItem.findViewById(R.id.txt_quantity);
            TextView txtName = (TextView) layoutOrderItem.findViewById(R.id.txt_name);
            TextView txtItemTotalAmount = (TextView) layoutOrderItem.findViewById(R.id.txt_total_amount);
            txtQuantity.setText(
                DefaultDateFormat.formatNumber(Float.valueOf(item.getQuantity()), 0));
            txtName.setText(item.getProduct().getName());
            txtItemTotalAmount.setText(DefaultDateFormat.formatAmount(
                OrderItemUtils.calculateItemTotal(item, true, false)));
            for (ItemModifier itemModifier : item.getModifiers()) {
                View layoutItemModifier = LayoutInflater.from(context).inflate(
                    R.layout.item_modifier_for_export, null);
                layoutOrderItems.addView(layoutItemModifier);
                TextView txItemModifierName = (TextView) layoutItemModifier.findViewById(R.id.txt_name);
                txItemModifierName.setText(
                    StringUtils.newBuilder("- ").append(itemModifier.getName()).toString());
            }
        }

        // OrderManager computes the total for the order, separately from the rows drawn above.
        float totalAmount = OrderManager.computeTotal(order);
        txtTotalAmount.setText(DefaultDateFormat.formatAmount(totalAmount));

        // Taxed orders show the rate as a percentage and the taxed total; for example, a total of
        // 100 at 0.21 shows 21 % and 121. Untaxed orders hide both layouts.
        if (!TextUtils.isEmpty(order.getTaxName())) {
            txtTax.setText(
                DefaultDateFormat.getNumberFormat().format(
                    Float.valueOf(order.getTaxValue() * 100.0F))
                    + " %");
            lblTotalAmountTaxIncluded.setText(
                String.format(context.getString(R.string.lbl_total_amount_tax_included),
                    order.getTaxName()));
            txtTotalAmountTaxIncluded.setText(DefaultDateFormat.formatAmount(
                totalAmount * (1f + order.getTaxValue())));
        } else {
            layoutTax.setVisibility(View.GONE);
            layoutTotalAmountTaxIncluded.setVisibility(View.GONE);
        }

        // The view has no parent or window, so it must be measured and laid out by hand before it
        // can draw. The width is exactly 400 and the height at most 1600. The bitmap takes the
        // measured height, so a longer receipt is drawn only down to 1600 pixels.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // ARGB_8888 uses 4 bytes per pixel, so a full 400 by 1600 receipt takes 2,560,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(
                400, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Offsets the order id by 1000000 to form the notification key; for example, id 42 gives
     * 1000042. Both save paths in this class use it to cancel that notification.
     */
    public static int getOrderKey(Order order) {
        return order.getId() + 1000000;
    }

    /**
     * Appends the order label in brackets, so a title T becomes "T [label]".
     */
    public static String buildOrderTitle(
            String title,
            Order order,
            List<OrderItem> items) {
        return StringUtils.newBuilder(title, " [")
                .append(OrderManager.buildLabel(order, items, false)).append("]").toString();
    }

    /**
     * Before API 19, the image is sent to the cloud print app if its package is installed.
     * PrintDialogActivity is the fallback when the package is absent or sending fails. From API 19
     * on, the platform PrintManager is used, with the same fallback if it throws.
     */
    public static void printImage(
            Activity activity,
            Bitmap bitmap,
            Uri uri,
            String title,
            String mediaType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            boolean googleCloudPrintAvailable = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which is how availability is detected here.
                activity.getPackageManager().getPackageInfo(
                    "com.google.android.apps.cloudprint",
                        PackageManager.GET_ACTIVITIES);
                googleCloudPrintAvailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                googleCloudPrintAvailable = false;
            }
            if (googleCloudPrintAvailable) {
                try {
                    // The cloud print app is targeted directly by package name and receives the
                    // image stream, its media type and the title.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.google.android.apps.cloudprint");
                    sendIntent.setType(mediaType);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(sendIntent);
                } catch (Exception ex) {
                    openPrintDialog(activity, uri, title, mediaType);
                }
            } else {
                openPrintDialog(activity, uri, title, mediaType);
            }
        } else {
            try {
                printBitmapWithPrintManager(activity, title, bitmap);
            } catch (Exception ex) {
                openPrintDialog(activity, uri, title, mediaType);
            }
        }
    }

    public static void openPrintDialog(
            Activity activity,
            Uri uri, String title, String mediaType) {
        Intent printIntent = new Intent(activity, PrintDialogActivity.class);
        printIntent.setDataAndType(uri, mediaType);
        printIntent.putExtra("title", title);
        activity.startActivity(printIntent);
    }

    @TargetApi(19)
    public static void printBitmapWithPrintManager(
            final Context context,
            final String title,
            final Bitmap bitmap) {
        BitmapPrinter printer = new BitmapPrinter(context);
        printer.scaleMode = 3;
        printer.scaleFactor = 0.5F;
        printer.horizontalAlignment = 1;
        printer.verticalAlignment = 1;
        if (bitmap != null) {
            // "print" is the value of Context.PRINT_SERVICE.
            PrintManager printManager = (PrintManager) printer.context.getSystemService("print");
            PrintAttributes.MediaSize mediaSize = bitmap.getWidth() > bitmap.getHeight()
                    ? PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE : PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(mediaSize).setColorMode(printer.colorMode).build();
            printManager.print(title, new BitmapPrintAdapter(printer, title, bitmap, 3), attributes);
        }
    }

    /**
     * Recomputes all tip figures from the panel's current state. Example with base 100, tax 0.1,
     * 15 %, 4 guests and tax not included, which gives a raw tip of 3.75 per guest. Mode 0 rounds
     * the tip up to 4, giving a tip total of 16, a total of 126 and 31.5 per guest. Mode 2 keeps
     * 3.75 and a tip total of 15, giving 125 in all and 31.25 per guest, which rounds up to 32 and
     * 128 overall.
     */
    public static void recalculateTipAmounts(
            final TipPanelViews views,
            final float baseTotalPayment,
            float taxRate) {
        boolean includeTax = views.includeTaxOnTip.isChecked();
        // The wheel index is used directly as the percentage, so index 15 means 15 %.
        float tipPercentage = views.tipPercentage.getCurrentItem();
        // Wheel index 0 means one guest, so guests is at least 1 and the divisions below never
        // divide by zero.
        int guests = views.guestsQuantity.getCurrentItem() + 1;
        float totalWithTax = baseTotalPayment * (1f + taxRate);
        // 0: round the tip up, 1: exact, 2: round the total per guest up
        int tipMode = views.roundTip.isChecked() ? 0 : 1;
        if (views.exact.isChecked()) {
            tipMode = 1;
        }
        if (views.roundTotal.isChecked()) {
            tipMode = 2;
        }

        // The tip is based on the taxed or the untaxed total, depending on the checkbox, and is
        // split evenly per guest before any rounding.
        double baseTip = (includeTax ? totalWithTax : baseTotalPayment)
            * (tipPercentage / 100.0F) / guests;
        // Math.ceil rounds up to a whole unit, so mode 0 can only raise the tip.
        float tipPerGuest = (float) (tipMode == 0 ? Math.ceil(baseTip) : baseTip);
        float tipTotal = tipPerGuest * guests;
        // The final total always includes tax, whatever the include-tax option says; that option
        // only changes the base of the tip.
        float finalTotal = totalWithTax + tipTotal;
        float totalPerGuest = finalTotal / guests;
        // In mode 2 the per-guest total is rounded up and the full total is rebuilt from it, so it
        // can exceed finalTotal by almost one unit per guest.
        float roundedTotalPerGuest = (float) (tipMode == 2 ? Math.ceil(totalPerGuest) : totalPerGuest);
        float roundedTotalFull = roundedTotalPerGuest * guests;
        AmountFormatter.setAmount(tipPerGuest, views.guestTip);
        AmountFormatter.setAmount(tipTotal, views.guestTipTotal);
        AmountFormatter.setAmount(roundedTotalPerGuest, views.totalTipIncludedGuest);
        AmountFormatter.setAmount(roundedTotalFull, views.totalTipIncluded);

        // Clearing the guest payment fires its watcher, so the shown change is recomputed against
        // the new per-guest total.
        views.guestPayment.setText("");
    }

    /**
     * Wheel adapter that labels index i as i + 1, for counts that start at one.
     */
    public static class NumericWheelAdapter extends AbstractWheelAdapter {

        /**
         * Number of wheel entries, used as given.
         */
        public int count;

        public NumericWheelAdapter(Context context, int count) {
            super(context);
            this.count = count;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public CharSequence getItemText(int index) {
            return String.valueOf(index + 1);
        }
    }

    /**
     * Wheel adapter that labels index i as "i %". The constructor adds one so that the given count
     * is the highest percentage: 77 gives 78 entries, from 0 % to 77 %.
     */
    public static class PercentWheelAdapter extends AbstractWheelAdapter {

        public int count;

        public PercentWheelAdapter(Context context, int count) {
            super(context);
            this.count = count + 1;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public CharSequence getItemText(int index) {
            return index + " %";
        }
    }

    /**
     * Receives the extended status picked in showExtendedStatusDialog.
     */
    public interface ExtendedStatusCallback {
        void select(Order.OrderExtendedStatus status);
    }

    /**
     * Shares the rendered receipt as an image through ACTION_SEND, with the receipt text as both
     * title and subject. A null URI ends the method silently. Any exception, whether from
     * rendering, saving or finding no receiving app, shows the same information message.
     */
    public static void shareOrder(Activity activity, Order order) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(
                Intent.EXTRA_TITLE, new OrderViewModel(order).getReceiptText(false));
            sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT, new OrderViewModel(order).getReceiptText(false));

            Bitmap orderImage = renderOrderBitmap(activity, order);
            final Uri uri = UriUtils.saveBitmap(activity, orderImage, false);
            if (uri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(sharingIntent);
            }
        } catch (Exception e) {
            AppDialogs.showInfo(activity, activity.getString(R.string.information),
                "This device doesn't have any application through which to share this order.\n" +
                "By installing an app like a mailer will let you, for instance, share this order via email.");
        }
    }

    /**
     * Confirms a status change with a title, message, tone code and button label chosen per
     * status. Each message carries the five-digit reference and the formatted total. Statuses the
     * switch does not handle leave title, message and label null. On confirm, callable runs first,
     * and the tone and vibration follow only if it returns without throwing.
     */
    public static void showStatusConfirmation(
            final Context context,
            final Order order,
            List<OrderItem> items,
            final Order.OrderStatus status,
            final Callable<Integer> callable) {
        String orderTotal = OrderManager.formatTotal(order, items);
        String title = null;
        String message = null;
        // Each case sets the tone code played after confirmation; statuses the switch does not
        // handle keep 0.
        int statusCode = 0;
        String okButtonLabel = null;
        switch (status) {
            case OPEN: {
                title = context.getString(R.string.open_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.open_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 4;
                okButtonLabel = context.getString(R.string.cmd_order_open);
                break;
            }
            case LOCKED: {
                title = context.getString(R.string.lock_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.lock_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 5;
                okButtonLabel = context.getString(R.string.cmd_order_lock);
                break;
            }
            case CLOSED: {
                title = context.getString(R.string.close_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.close_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 6;
                okButtonLabel = context.getString(R.string.cmd_order_close);
                break;
            }
            case VERIFIED: {
                title = context.getString(R.string.verify_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.verify_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 7;
                okButtonLabel = context.getString(R.string.cmd_order_verify);
                break;
            }
            case PAID: {
                title = context.getString(R.string.pay_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.pay_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 8;
                okButtonLabel = context.getString(R.string.cmd_order_pay);
                break;
            }
            case CANCELED: {
                title = context.getString(R.string.cancel_order_title);
                String millis = String.valueOf(order.getCreationDate().getMillis());
                message = String.format(context.getString(R.string.cancel_order_message),
                        StringUtils.newBuilder("#").append(
                                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
                statusCode = 9;
                okButtonLabel = context.getString(R.string.cmd_order_cancel);
                break;
            }
        }
        // Copied into a final local so that the anonymous Callable can capture it.
        final int finalStatusCode = statusCode;
        AppDialogs.showConfirmFull(context, message,
            buildOrderTitle(title, order, items), true, okButtonLabel,
            context.getString(R.string.cancel), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    callable.call();
                    DialogHelper.playTone(finalStatusCode);
                    DialogHelper.vibrate(50L);
                    return null;
                }
            }, null);
    }

    /**
     * Asks before deleting an order. No item subset is passed, so the message and title use the
     * whole order. callable runs on confirm, and the tone and vibration follow only if it does not
     * throw.
     */
    public static void confirmDeleteOrder(
            final Context context,
            final Order order,
            final Callable<Integer> callable) {
        String orderTotal = OrderManager.formatTotal(order, null);

        String title = context.getString(R.string.delete_order_title);
        String millis = String.valueOf(order.getCreationDate().getMillis());
        String message = String.format(context.getString(R.string.delete_order_message),
                StringUtils.newBuilder("#").append(
                millis.substring(millis.length() - 5, millis.length())).toString(), orderTotal);
        String okButtonLabel = context.getString(R.string.cmd_order_delete);

        AppDialogs.showConfirmFull(context, message,
            buildOrderTitle(title, order, null), true, okButtonLabel,
                context.getString(R.string.cancel), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                callable.call();
                DialogHelper.playTone(11);
                DialogHelper.vibrate(50L);
                return null;
            }
        }, null);
    }

    /**
     * Lets the user set one extended status for the whole order, then applies the matching status
     * to every countable item. The current extended status is pre-checked. The save runs in a
     * SyncTask that checks the permission and every item before it changes any item, so one
     * refusing item blocks the whole change. callable is handed to the task.
     */
    public static void showExtendedStatusDialog(
            final Context context,
            final Order order,
            final Callable<Integer> callable) {
        final String title = context.getString(R.string.choose_extended_status_for) + " " +
            context.getString(R.string.order).toLowerCase() + " " +
                new OrderViewModel(order).getReceiptText(true);
        final Order.OrderExtendedStatus status = OrderManager.getExtendedStatus(order);
        ExtendedStatusCallback callback = new ExtendedStatusCallback() {
            public void select(final Order.OrderExtendedStatus selectedStatus) {
                AppDialogs.DialogTask task = new AppDialogs.SyncTask(context, R.string.saving,
                        R.string.saved, order, new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // The manager supplies both manager.order, checked here, and
                        // manager.items, edited below. It is released in finally whether the task
                        // succeeds or throws.
                        OrderManager manager = new OrderManager(order);
                        try {
                        Order managedOrder = manager.order;
                        PermissionsState.ensureLoaded();
                        boolean updateSuccess = false;
                        boolean allowed = false;
                        if (managedOrder != null) {
                            PermissionsState.RolePermissionState rules = PermissionsState.rolePermission;
                            // Rules are read after PermissionsState.ensureLoaded(). Whether the change is
                            // allowed depends on the order's main status and on the move from its
                            // current extended status to the selected one.
                            allowed = rules.extendedStatusMatrices.get(managedOrder.getStatus())
                                    .isLinked(OrderManager.getExtendedStatus(managedOrder), selectedStatus);
                        }
                        // The check uses a fresh repository query of this order's non-deleted
                        // items, separate from manager.items, which are the items changed
                        // afterwards.
                        if (allowed) {
                            List<OrderItem> items = (managedOrder == null || managedOrder.getId() <= 0)
                                ? new ArrayList<OrderItem>() : EntityRepository.queryNotDeleted(
                                    OrderItem.class, new ArrayList<ColumnCondition>() {{
                                            add(new ColumnCondition("order_id",
                                                    managedOrder.getId(), 1));
                                        }
                            });
                            for (OrderItem item : items) {
                                item.setOrder(managedOrder);
                            }
                            // updateSuccess becomes true only when items exist, so an order with
                            // no items, or a move that is not allowed, always ends in the error
                            // below. Each countable item must accept the mapped item status:
                            // PENDING maps to REQUESTED and the other four to the item status of
                            // the same name. Any other extended status fails.
                            if (items.size() > 0) {
                                updateSuccess = true;
                                for (OrderItem item : items) {
                                    if (!OrderItemUtils.isCountable(item)) {
                                        continue;
                                    }
                                    switch (selectedStatus) {
                                        case PENDING: {
                                            // &= keeps updateSuccess false once any item refuses,
                                            // while the later items are still checked.
                                            updateSuccess &= OrderItemUtils.canChangeStatus(
                                                item, OrderItem.OrderItemStatus.REQUESTED, true);
                                            break;
                                        }
                                        case PROCESSING: {
                                            updateSuccess &= OrderItemUtils.canChangeStatus(
                                                item, OrderItem.OrderItemStatus.PROCESSING, true);
                                            break;
                                        }
                                        case READY: {
                                            updateSuccess &= OrderItemUtils.canChangeStatus(
                                                item, OrderItem.OrderItemStatus.READY, true);
                                            break;
                                        }
                                        case SENDING: {
                                            updateSuccess &= OrderItemUtils.canChangeStatus(
                                                item, OrderItem.OrderItemStatus.SENDING, true);
                                            break;
                                        }
                                        case DELIVERED: {
                                            updateSuccess &= OrderItemUtils.canChangeStatus(
                                                item, OrderItem.OrderItemStatus.DELIVERED, true);
                                            break;
                                        }
                                        default: {
                                            updateSuccess = false;
                                        }
                                    }
                                }
                            }
                        }
                        // The exception carries a localized message and stops the task before any
                        // item is edited or saved.
                        if (!updateSuccess) {
                            throw new Exception(
                                    AppContext.context.getString(
                                            R.string.error_extended_status_cannot_be_applied));
                        }
                        // Each countable manager item is opened for editing and given the mapped
                        // status. Items that are not countable keep their status.
                        for (OrderItem item : manager.items) {
                            if (!OrderItemUtils.isCountable(item)) {
                                continue;
                            }
                            item.beginEdit();
                            switch (selectedStatus) {
                                case PENDING: {
                                    item.setStatus(
                                    OrderItem.OrderItemStatus.REQUESTED);
                                    break;
                                }
                                case PROCESSING: {
                                    item.setStatus(
                                    OrderItem.OrderItemStatus.PROCESSING);
                                    break;
                                }
                                case READY: {
                                    item.setStatus(
                                    OrderItem.OrderItemStatus.READY);
                                    break;
                                }
                                case SENDING: {
                                    item.setStatus(
                                    OrderItem.OrderItemStatus.SENDING);
                                    break;
                                }
                                case DELIVERED: {
                                    item.setStatus(
                                    OrderItem.OrderItemStatus.DELIVERED);
                                    break;
                                }
                            }
                        }
                        // One save for the whole order, after which the order's error notification
                        // is cleared.
                        manager.save();
                        ErrorNotifier.cancelNotification(getOrderKey(order));
                        } finally {
                            manager.release();
                        }
                        return null;
                    }
                }, callable);
                task.execute();
            }
        };
        // The labels follow the same order as the checkedItem indices below: pending 0, processing
        // 1, ready 2, sending 3, delivered 4. Changing one list means changing the other.
        List<CharSequence> labels = new ArrayList<CharSequence>();
        labels.add(context.getString(R.string.order_extended_status_pending));
        labels.add(context.getString(R.string.order_extended_status_processing));
        labels.add(context.getString(R.string.order_extended_status_ready));
        labels.add(context.getString(R.string.order_extended_status_sending));
        labels.add(context.getString(R.string.order_extended_status_delivered));
        CharSequence[] items = labels.toArray(new CharSequence[0]);
        int checkedItem = -1;
        // Any other current extended status leaves checkedItem at -1, so nothing is pre-checked.
        switch (status) {
            case PENDING: {
                checkedItem = 0;
                break;
            }
            case PROCESSING: {
                checkedItem = 1;
                break;
            }
            case READY: {
                checkedItem = 2;
                break;
            }
            case SENDING: {
                checkedItem = 3;
                break;
            }
            case DELIVERED: {
                checkedItem = 4;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(TextUtils.isEmpty(title)
            ? context.getString(R.string.extended_status) : title);
        // OrderStatusListener receives the tapped index together with the callback that starts the
        // save task.
        builder.setSingleChoiceItems(items, checkedItem,
            new OrderStatusListener(callback));
        builder.create().show();
    }

    /**
     * Opens the status picker for the order, titled with its receipt text and starting from its
     * current status. A StatusConfirmAction for the order, with no item subset, receives the
     * choice.
     */
    public static void showStatusDialog(
            final Context context,
            final Order order) {
        OrderActions.chooseOrderStatus(context,
        context.getString(R.string.choose_status_for) + " " +
            context.getString(R.string.order).toLowerCase() + " " +
                new OrderViewModel(order).getReceiptText(true),
                order.getStatus(), new StatusConfirmAction(context, order, null));
    }
}
