/*
 * Lists the ticket page's fields: five switches for what the printed ticket shows and two free
 * texts, each bound to a business parameter, plus the page title.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

/**
 * Business page "ticket customization": what the printed ticket shows, and its free header and
 * footer texts.
 */
public class BusinessTicketCustomizationFragment extends BusinessParamsFragment {

    @Override
    public void addFields() {
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_ICON, R.string.field_ticket_show_business_icon);
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_ADDRESS, R.string.field_ticket_show_business_address);
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_MAIN_PHONE, R.string.field_ticket_show_business_main_phone);
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_CONTACT_EMAIL, R.string.field_ticket_show_business_contact_email);
        // Each free text follows its own show switch, so it sits right below it on screen. Checks
        // and texts have separate index lists, so mixing the calls keeps both in step.
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_FREE_TEXT_HEADER, R.string.field_ticket_show_free_text_header);
        addText(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_HEADER, R.string.field_ticket_free_text_header);
        addCheck(BusinessParamsDTO.ParamType.TICKET_SHOW_FREE_TEXT_FOOTER, R.string.field_ticket_show_free_text_footer);
        addText(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_FOOTER, R.string.field_ticket_free_text_footer);
    }

    @Override
    public int getTitleResId() {
        return R.string.ticket_customization;
    }
}
