/*
 * Drives the business profile editor the way a user reaches it from the home screen, and checks
 * what a save writes to the stored Business. Each test opens the editor with openProfile, types
 * into its tab fragments, which the activity holds by position in its fragments list, and submits
 * with the inherited save. The Business is then reread from EntityRepository by the fixture's
 * business id, so the assertions see stored values rather than the editor's state. Refused input
 * follows the same path: the editor stays open and the field carries the error text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.BusinessEditActivity;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecatmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The business profile from the home screen's "Business profile", all seven tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessEditTest extends SignedInBusinessFixture {

    /**
     * Follows the user's route: the Business profile entry opens an action list, its row 0 gives
     * the edit intent, and setup() runs the editor through its lifecycle so its tab fragments
     * exist before a test reaches into them.
     */
    private BusinessEditActivity openProfile() {
        ActionListActivity profile = openHomeEntry(MainActivity.HomeEntry.BUSINESS_PROFILE);
        ListView rows = profile.findViewById(R.id.list_view);
        Intent editIntent = tapRow(profile, rows, 0);
        return Robolectric.buildActivity(BusinessEditActivity.class, editIntent).setup().get();
    }

    @Test
    public void oneFieldOfEachTabIsSavedIntoTheBusiness() throws Exception {
        BusinessEditActivity editor = openProfile();
        // The tab positions cast below (0 general, 1 geo, 2 contact, 3 formats and taxes, 5 order
        // placement, 6 ticket) rely on this count of seven; tab 4 is not touched.
        assertEquals(7, editor.fragments.size());
        ((BusinessGeneralConfigFragment) editor.fragments.get(0)).views.titleText.setText("Cafe Bea");
        ((BusinessGeoFragment) editor.fragments.get(1)).views.cityField.setText("Lyon");
        ((BusinessContactInfoFragment) editor.fragments.get(2)).views.mainPhoneField.setText("555 1234");
        ((BusinessFormatsAndTaxesFragment) editor.fragments.get(3)).views.numberFormatFields.currencySymbolField.setText("EUR ");
        CheckBox guestOrders = ((BusinessOrderPlacementFragment) editor.fragments.get(5)).checkBoxes.get(1);
        // The box's starting state is read first so the assertion expects its inverse whatever the
        // fixture stored; performClick toggles it as a tap does.
        boolean guestOrdersBefore = guestOrders.isChecked();
        guestOrders.performClick();
        BusinessTicketCustomizationFragment ticket = (BusinessTicketCustomizationFragment) editor.fragments.get(6);
        boolean showIconBefore = ticket.checkBoxes.get(0).isChecked();
        ticket.checkBoxes.get(0).performClick();
        ticket.texts.get(0).setText("Welcome to Cafe Bea");
        save(editor);

        // A finishing editor shows that validation passed and the save ran; the refused cases
        // below assert the opposite.
        assertTrue(editor.isFinishing());
        Business saved = EntityRepository.getById(Business.class, business.getId());
        assertEquals("Cafe Bea", saved.getName());
        assertEquals("Lyon", saved.getCity());
        assertEquals("555 1234", saved.getMainPhone());
        BusinessParamsDTO params = saved.getBusinessParams();
        assertEquals("EUR ", params.getString(BusinessParamsDTO.ParamType.CURRENCY_SYMBOL));
        assertEquals(!guestOrdersBefore, params.getBoolean(BusinessParamsDTO.ParamType.ALLOW_TAKING_ORDERS_BY_GUESTS_PUBLIC_PROFILE));
        assertEquals(!showIconBefore, params.getBoolean(BusinessParamsDTO.ParamType.TICKET_SHOW_BUSINESS_ICON));
        assertEquals("Welcome to Cafe Bea", params.getString(BusinessParamsDTO.ParamType.TICKET_FREE_TEXT_HEADER));

        // The form's own check: an empty name is refused on its field and nothing is stored.
        BusinessEditActivity emptied = openProfile();
        BusinessGeneralConfigFragment general = (BusinessGeneralConfigFragment) emptied.fragments.get(0);
        general.views.titleText.setText("");
        save(emptied);
        assertFalse(emptied.isFinishing());
        assertEquals(emptied.getString(R.string.empty_field_error_message), String.valueOf(general.views.titleText.getError()));
        // The name read back is still the one the first half saved, which shows the refused save
        // wrote nothing.
        assertEquals("Cafe Bea", EntityRepository.getById(Business.class, business.getId()).getName());
    }

    @Test
    public void decimalCommasAnEmptyLongitudeAndTheStoredTimeZoneAreSaved() throws Exception {
        // Not the first zone listed for its offset, which names the spinner's entry.
        BusinessParamsDTO params = business.getBusinessParams();
        params.setValue(BusinessParamsDTO.ParamType.TIME_ZONE_ID, "Europe/Paris");
        business.setBusinessParams(params);
        // Saved before openProfile so the editor loads this id; the last assertion of the first
        // half then shows the save kept it unchanged.
        EntityRepository.saveEntityDefault(business);
        BusinessEditActivity editor = openProfile();
        BusinessGeoFragment geo = (BusinessGeoFragment) editor.fragments.get(1);
        // Comma decimals must be accepted: "40,4" is expected back as 40.4 and "1,5" as a
        // multiplier of 1.5, while the empty longitude is stored as 0 instead of being refused.
        geo.views.latitudeField.setText("40,4");
        geo.views.longitudeField.setText("");
        FormEditText multiplier = ((BusinessFormatsAndTaxesFragment) editor.fragments.get(3)).views.priceMultiplierField;
        multiplier.setText("1,5");
        save(editor);

        assertTrue(editor.isFinishing());
        Business saved = EntityRepository.getById(Business.class, business.getId());
        assertEquals(40.4, saved.getLat(), 1e-9);
        assertEquals(0, saved.getLng(), 0);
        assertEquals(1.5f, saved.getBusinessParams().getFloat(BusinessParamsDTO.ParamType.PRICE_MULTIPLIER), 1e-6f);
        assertEquals("Europe/Paris", saved.getBusinessParams().getString(BusinessParamsDTO.ParamType.TIME_ZONE_ID));

        // A multiplier that is no number is refused on its field, beside another change.
        BusinessEditActivity dashed = openProfile();
        ((BusinessGeoFragment) dashed.fragments.get(1)).views.cityField.setText("Nice");
        // The field is looked up again on the new editor; only the local variable is reused.
        multiplier = ((BusinessFormatsAndTaxesFragment) dashed.fragments.get(3)).views.priceMultiplierField;
        multiplier.setText("-");
        save(dashed);
        // The valid city change beside it does not let the save through; the editor stays open
        // with the multiplier's error.
        assertFalse(dashed.isFinishing());
        assertEquals(dashed.getString(R.string.invalid_characters_error_message), String.valueOf(multiplier.getError()));
    }
}
