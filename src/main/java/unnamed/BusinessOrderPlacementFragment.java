/*
 * Declares the six order-placement switches of a business edit page, each bound to one business
 * parameter through BusinessParamsFragment, and gives the page title.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

/**
 * Business page "order placement": what guests may do when ordering, in the private and the
 * public profile.
 */
public class BusinessOrderPlacementFragment extends BusinessParamsFragment {

    @Override
    public void addFields() {
        // Each guest permission comes as a private and public profile pair. The order of these
        // calls is the order on screen. It is also the index order used when loading, saving and
        // restoring the values.
        addCheck(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PRIVATE_PROFILE, R.string.field_allow_taking_orders_by_guests_private);
        addCheck(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE, R.string.field_allow_taking_orders_by_guests_public);
        addCheck(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PRIVATE_PROFILE, R.string.field_allow_entering_guest_identifier_private);
        addCheck(BusinessParamsDTO.ParamType.ALLOW_ENTERING_GUEST_IDENTIFIER_PUBLIC_PROFILE, R.string.field_allow_entering_guest_identifier_public);
        addCheck(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PRIVATE_PROFILE, R.string.field_allow_entering_delivery_date_private);
        addCheck(BusinessParamsDTO.ParamType.ALLOW_ENTERING_DELIVERY_DATE_PUBLIC_PROFILE, R.string.field_allow_entering_delivery_date_public);
    }

    @Override
    public int getTitleResId() {
        return R.string.order_placement_behavior_title;
    }
}
