package unnamed;

import com.ixlara.ecatmanager.R;

/**
 * The built-in icons an entity can show instead of an image. {@code value} is the stored code
 * (saved state, gallery selection); CUSTOM means the entity shows its own image and has the
 * UNDEFINED icon as fallback. Each icon has a normal variant and an inverted one for dark
 * backgrounds (see {@link ImageBinder#isDarkImageType}).
 */
public enum DefaultIcon {
    UNDEFINED(0, R.drawable.ic_default_undefined, R.drawable.ic_default_undefined_inverted),
    CUSTOM(1, R.drawable.ic_default_undefined, R.drawable.ic_default_undefined_inverted),
    CATEGORY(2, R.drawable.ic_default_category, R.drawable.ic_default_category_inverted),
    CATEGORY_UP(3, R.drawable.ic_default_category_up, R.drawable.ic_default_category_up_inverted),
    LOCATION(4, R.drawable.ic_default_location, R.drawable.ic_default_location_inverted),
    LOCATION_EMPTY(5, R.drawable.ic_default_location_empty, R.drawable.ic_default_location_empty_inverted),
    ORDER(6, R.drawable.ic_default_order, R.drawable.ic_default_order_inverted),
    BACKED(10, R.drawable.ic_default_backed, R.drawable.ic_default_backed_inverted),
    BEVERAGE(11, R.drawable.ic_default_beverage, R.drawable.ic_default_beverage_inverted),
    BREAKFAST(12, R.drawable.ic_default_breakfast, R.drawable.ic_default_breakfast_inverted),
    BURGER(13, R.drawable.ic_default_burger, R.drawable.ic_default_burger_inverted),
    CHICKEN(14, R.drawable.ic_default_chicken, R.drawable.ic_default_chicken_inverted),
    DESSERT(15, R.drawable.ic_default_dessert, R.drawable.ic_default_dessert_inverted),
    DRINKS(16, R.drawable.ic_default_drinks, R.drawable.ic_default_drinks_inverted),
    EMPTY(17, R.drawable.ic_default_empty, R.drawable.ic_default_empty_inverted),
    FISH(18, R.drawable.ic_default_fish, R.drawable.ic_default_fish_inverted),
    MEAT(19, R.drawable.ic_default_meat, R.drawable.ic_default_meat_inverted),
    PASTA(20, R.drawable.ic_default_pasta, R.drawable.ic_default_pasta_inverted),
    PIZZA(21, R.drawable.ic_default_pizza, R.drawable.ic_default_pizza_inverted),
    SUSHI(22, R.drawable.ic_default_sushi, R.drawable.ic_default_sushi_inverted),
    TRAY(23, R.drawable.ic_default_tray, R.drawable.ic_default_tray_inverted),
    WINE(24, R.drawable.ic_default_wine, R.drawable.ic_default_wine_inverted);

    public final int value;
    public final int normalRes;
    public final int invertedRes;

    DefaultIcon(int value, int normalRes, int invertedRes) {
        this.value = value;
        this.normalRes = normalRes;
        this.invertedRes = invertedRes;
    }

    public int getIconResource(boolean inverted) {
        return inverted ? invertedRes : normalRes;
    }

    /**
     * Unknown codes, including 0 read from a missing key, give UNDEFINED.
     */
    public static DefaultIcon fromValue(int value) {
        for (DefaultIcon icon : values()) {
            if (icon.value == value)
                return icon;
        }
        return UNDEFINED;
    }
}
