package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Price rows of catalog and price lists, and the dialogs that add a product to an order: choose
 * one of its prices, then quantity, modifiers, tags and note.
 */
public class PriceViews {

    public PriceViews() {
    }

    /** Views of one price: its layout, the struck-through undiscounted price and the price. */
    public static class PriceViewHolder {
        public View priceLayout;
        public TextView priceWithoutDiscountText;
        public TextView priceText;
        public ImageView addOrderItemButton;
        public TextView quantityText;
    }

    /** How catalog rows show a product's price. */
    public enum PriceDisplayMode {
        WITHOUT_TAX, WITH_TAX
    }

    public interface PriceSelectedListener {
        void onPriceSelected(Product product, Price price);
    }

    /** Receives the order item the dialogs added or changed. */
    public interface ResultListener {
        void onResult(OrderItem orderItem);
    }

    /** Receives what the item dialog chose for a product. */
    public interface OnPriceActionListener {
        void onPriceAction(Product product, Price price, int quantity, List<ItemModifier> modifiers, String tags, String note);
    }

    /** Tax is shown when the business sets SHOW_TAX. */
    public static PriceDisplayMode getPriceDisplayMode() {
        return BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX) ? PriceDisplayMode.WITH_TAX : PriceDisplayMode.WITHOUT_TAX;
    }

    /** The enabled tax rate in WITH_TAX mode, otherwise null. */
    public static Float getTaxRate(PriceDisplayMode mode) {
        if (mode != PriceDisplayMode.WITH_TAX) {
            return null;
        }
        Tax tax = BusinessUtils.getEnabledTax();
        return tax == null ? null : Float.valueOf(tax.getValue());
    }

    /**
     * Shows the unit price for one unit (discount and tax rate applied) and, when a discount
     * applies, the undiscounted price beside it. A null price hides the layout.
     */
    public static void bindPrice(PriceViewHolder holder, Float taxRate, Price price) {
        if (holder == null) {
            return;
        }
        if (price == null) {
            setVisible(holder.priceLayout, false);
            return;
        }
        setVisible(holder.priceLayout, true);
        float amount = PriceResolver.calculatePrice(price, 1.0F, taxRate);
        float undiscounted = PriceResolver.calculatePrice(price, null, taxRate);
        if (holder.priceText != null) {
            AmountFormatter.setAmount(amount, holder.priceText);
        }
        if (holder.priceWithoutDiscountText != null) {
            if (undiscounted != amount) {
                holder.priceWithoutDiscountText.setVisibility(View.VISIBLE);
                setStrikeThrough(holder.priceWithoutDiscountText);
                AmountFormatter.setAmount(undiscounted, holder.priceWithoutDiscountText);
            } else {
                holder.priceWithoutDiscountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the product's first choosable price, the quantity of it already in the kiosk order
     * (hidden at 0), and shows the add button only when the kiosk order may take the product.
     */
    public static void bindProductPrice(PriceViewHolder holder, PriceDisplayMode mode, Product product) {
        List<Price> prices = PriceResolver.getPrices(product);
        bindPrice(holder, getTaxRate(mode), prices.isEmpty() ? null : prices.get(0));
        OrderManager2 cart = OrderManager2.getInstance();
        if (holder.quantityText != null) {
            int quantity = cart.getQuantity(product);
            holder.quantityText.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
            holder.quantityText.setText(String.valueOf(quantity));
        }
        if (holder.addOrderItemButton != null) {
            setVisible(holder.addOrderItemButton, !prices.isEmpty() && cart.canModify(product));
        }
    }

    /**
     * As bindProductPrice; the add button then lets the user choose a price and the item details,
     * and hands the result to the listener.
     */
    public static void bindPriceViews(final Activity activity, PriceViewHolder holder, final Product product, final OnPriceActionListener listener) {
        bindProductPrice(holder, getPriceDisplayMode(), product);
        if (holder.addOrderItemButton != null) {
            holder.addOrderItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPrice(activity, null, product, new PriceSelectedListener() {
                        @Override
                        public void onPriceSelected(final Product chosen, final Price price) {
                            showItemDialog(activity, chosen, price, 1, null, null, null, listener);
                        }
                    });
                }
            });
        }
    }

    /**
     * Calls the listener with the product's only price at once; with several prices the user
     * picks one. A product without prices is passed with a null price.
     */
    public static void selectPrice(Context context, Order order, final Product product, final PriceSelectedListener listener) {
        final List<Price> prices = PriceResolver.getPrices(product);
        if (prices.size() <= 1) {
            listener.onPriceSelected(product, prices.isEmpty() ? null : prices.get(0));
            return;
        }
        Float taxRate = getTaxRate(getPriceDisplayMode());
        CharSequence[] labels = new CharSequence[prices.size()];
        for (int i = 0; i < prices.size(); i++) {
            labels[i] = prices.get(i).getName() + "  " + DefaultDateFormat.formatAmount(PriceResolver.calculatePrice(prices.get(i), 1.0F, taxRate));
        }
        new AlertDialog.Builder(context)
                .setTitle(product.getName())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPriceSelected(product, prices.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks quantity, modifiers, tags and note for the product at the price and adds it to the
     * kiosk order (OrderManager2); the listener then gets the changed order item.
     */
    public static void applyPrice(Activity activity, Order order, Product product, Price price, final ResultListener listener) {
        showItemDialog(activity, product, price, 1, null, null, null, new OnPriceActionListener() {
            @Override
            public void onPriceAction(Product p, Price pr, int quantity, List<ItemModifier> modifiers, String tags, String note) {
                OrderManager2 cart = OrderManager2.getInstance();
                cart.addItem(p, pr, quantity, modifiers, note, tags, true);
                if (listener != null) {
                    List<OrderItem> items = cart.orderState.findItemsForProductPrice(p, pr, null);
                    listener.onResult(items.isEmpty() ? null : items.get(items.size() - 1));
                }
            }
        });
    }

    /**
     * Adds a product to the order being edited in OrderActivity (its static edit session): price,
     * then quantity, modifiers, tags and note. Errors are shown in a dialog.
     */
    public static void addProductToOrder(final Activity activity, Order order, Product product, final ProductAddedListener listener) {
        if (product == null) {
            return;
        }
        selectPrice(activity, order, product, new PriceSelectedListener() {
            @Override
            public void onPriceSelected(Product chosen, Price price) {
                showItemDialog(activity, chosen, price, 1, null, null, null, new OnPriceActionListener() {
                    @Override
                    public void onPriceAction(Product p, Price pr, int quantity, List<ItemModifier> modifiers, String tags, String note) {
                        try {
                            OrderItem item = com.ixlara.ecat.activity.OrderActivity.editSession.addOrUpdateItem(p, pr, quantity, modifiers, tags, note);
                            listener.onProductAdded(item);
                        } catch (Exception e) {
                            AppDialogs.handleError(activity, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Edits an existing order item: quantity, modifiers, tags and note. The listener gets the new
     * values; the item itself is changed by the listener. The last three arguments are unused
     * hooks that callers pass as null.
     */
    public static void showItemPrice(Activity activity, final OrderItem item, final OrderItemEditor.OnOrderItemChangedListener listener,
                                     Object unused1, Object unused2, Object unused3) {
        Price price = PriceResolver.resolvePrice(item.getProduct(), item.getSelectedPriceName());
        showItemDialog(activity, item.getProduct(), price, (int) item.getQuantity(), item.getModifiers(), item.getTags(), item.getNote(),
                new OnPriceActionListener() {
                    @Override
                    public void onPriceAction(Product p, Price pr, int quantity, List<ItemModifier> modifiers, String tags, String note) {
                        listener.onOrderItemChanged(item, quantity, modifiers, tags, note);
                    }
                });
    }

    /**
     * The item dialog: a quantity field, one check box per product modifier (checked when in
     * current), and tags and note fields. Accept passes the values to the listener.
     */
    public static void showItemDialog(Context context, final Product product, final Price price, int quantity,
                                      List<ItemModifier> current, String tags, String note, final OnPriceActionListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);

        final EditText quantityEdit = addField(context, layout, context.getString(R.string.quantity), String.valueOf(quantity));
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        final List<Modifier> modifiers = product.getModifierPriceList() == null ? new ArrayList<Modifier>() : product.getModifierPriceList();
        final List<android.widget.CheckBox> boxes = new ArrayList<>();
        if (!modifiers.isEmpty()) {
            addLabel(context, layout, context.getString(R.string.modifiers));
            for (Modifier modifier : modifiers) {
                android.widget.CheckBox box = new android.widget.CheckBox(context);
                box.setText(modifier.getName());
                box.setChecked(findModifier(current, modifier.getName()) != null);
                layout.addView(box);
                boxes.add(box);
            }
        }
        final EditText tagsEdit = addField(context, layout, context.getString(R.string.tags), tags);
        final EditText noteEdit = addField(context, layout, context.getString(R.string.note), note);

        android.widget.ScrollView scroll = new android.widget.ScrollView(context);
        scroll.addView(layout);
        String title = product.getName() + (price == null || TextUtils.isEmpty(price.getName()) ? "" : " - " + price.getName());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scroll)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newQuantity;
                        try {
                            newQuantity = Integer.parseInt(quantityEdit.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            newQuantity = 0;
                        }
                        List<ItemModifier> chosen = new ArrayList<>();
                        for (int i = 0; i < boxes.size(); i++) {
                            if (boxes.get(i).isChecked()) {
                                chosen.add(toItemModifier(modifiers.get(i)));
                            }
                        }
                        listener.onPriceAction(product, price, Math.max(newQuantity, 0), chosen,
                                emptyToNull(tagsEdit.getText().toString()), emptyToNull(noteEdit.getText().toString()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Draws the text struck through, as for a price before its discount. */
    public static void setStrikeThrough(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** An order item's copy of a product modifier, quantity 1. */
    public static ItemModifier toItemModifier(Modifier modifier) {
        ItemModifier itemModifier = new ItemModifier();
        itemModifier.setName(modifier.getName());
        itemModifier.setAmount(modifier.getAmount());
        itemModifier.setQuantity(1.0F);
        itemModifier.setValue(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE, modifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE));
        return itemModifier;
    }

    private static ItemModifier findModifier(List<ItemModifier> list, String name) {
        if (list != null) {
            for (ItemModifier m : list) {
                if (m != null && TextUtils.equals(m.getName(), name)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text == null ? null : text.trim()) ? null : text.trim();
    }

    private static void addLabel(Context context, LinearLayout layout, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        layout.addView(label);
    }

    private static EditText addField(Context context, LinearLayout layout, String label, String value) {
        addLabel(context, layout, label);
        EditText edit = new EditText(context);
        edit.setText(value == null ? "" : value);
        layout.addView(edit);
        return edit;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
