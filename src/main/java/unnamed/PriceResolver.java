package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.PriceDiscount;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Tax;
import com.ixlara.ecat.core.data.domainentities.UserRoles.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * Price lookups and price arithmetic. Amounts are stored without tax; discounts and tax rates are
 * fractions (0.1 = 10 %). A price's quantity discounts are tiers: the tier with the highest
 * quantity not above the ordered quantity applies.
 */
public final class PriceResolver {

    private PriceResolver() {
    }

    /**
     * The net amount used for an order item: the stored amount rounded to cents. For example,
     * 2.499 gives 2.5.
     */
    public static float resolveAmount(float amount) {
        return Math.round(amount * 100.0F) / 100.0F;
    }

    /** The net amount plus the tax; a null tax adds nothing. */
    public static float resolveWithTax(float amount, Tax tax) {
        float net = resolveAmount(amount);
        return tax == null ? net : net * (1.0F + tax.getValue());
    }

    /**
     * The discount fraction of the price for the quantity: 0 for a null price or quantity, or when
     * no tier is reached. Tiers {2 → 0.05, 10 → 0.1} give 0.05 for 5 units and 0.1 for 12.
     */
    public static float calculateDiscount(Price price, Float quantity) {
        if (price == null || quantity == null) {
            return 0.0F;
        }
        float discount = 0.0F;
        int reached = 0;
        for (PriceDiscount tier : price.getPriceDiscounts()) {
            if (tier != null && tier.getQuantity() > 0 && tier.getQuantity() <= quantity && tier.getQuantity() >= reached) {
                reached = tier.getQuantity();
                discount = tier.getAmount();
            }
        }
        return discount;
    }

    /**
     * The unit price for the quantity with its discount and the tax rate applied. A null quantity
     * gives the undiscounted price, a null rate the price without tax.
     */
    public static float calculatePrice(Price price, Float quantity, Float taxRate) {
        if (price == null) {
            return 0.0F;
        }
        float amount = resolveAmount(price.getAmount()) * (1.0F - calculateDiscount(price, quantity));
        return taxRate == null ? amount : amount * (1.0F + taxRate);
    }

    /**
     * The product's prices the current user may choose. Guests and anonymous users only get the
     * prices marked visible for them.
     */
    public static ArrayList<Price> getPrices(Product product) {
        ArrayList<Price> result = new ArrayList<>();
        if (product == null || product.getPriceList() == null) {
            return result;
        }
        boolean restricted = PermissionsState.hasRole(Role.GUEST) || PermissionsState.hasRole(Role.ANONYMOUS);
        for (Price price : product.getPriceList()) {
            if (price != null && (!restricted || price.getBoolean(Price.ParamType.VISIBLE_FOR_GUEST_AND_ANONYMOUS_ROLES))) {
                result.add(price);
            }
        }
        return result;
    }

    /** The product's price with the given name (null when absent or the name is empty). */
    public static Price resolvePrice(Product product, String name) {
        if (product == null || product.getPriceList() == null || TextUtils.isEmpty(name)) {
            return null;
        }
        List<Price> prices = product.getPriceList();
        for (Price price : prices) {
            if (price != null && name.equals(price.getName())) {
                return price;
            }
        }
        return null;
    }
}
