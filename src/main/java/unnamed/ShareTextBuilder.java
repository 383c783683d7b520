package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Plain text describing a product for the share intent.
 */
public class ShareTextBuilder {

    /**
     * The product's name, its description when it has one, then one line per price ("name:
     * amount", or just the amount for an unnamed price), then the current business's name.
     */
    public static String buildShareText(Product product) {
        StringBuilder text = new StringBuilder();
        text.append(product.getName()).append("\n");
        if (!TextUtils.isEmpty(product.getDescription())) {
            text.append(product.getDescription()).append("\n");
        }
        if (product.getPriceList() != null) {
            for (Price price : product.getPriceList()) {
                if (!TextUtils.isEmpty(price.getName())) {
                    text.append(price.getName()).append(": ");
                }
                text.append(DefaultDateFormat.formatAmount(price.getAmount())).append("\n");
            }
        }
        String business = BusinessUtils.getCurrentDisplayName();
        if (!TextUtils.isEmpty(business)) {
            text.append("\n").append(business);
        }
        return text.toString();
    }
}
