/*
 * Tests the order list on stored orders, shown as a plain list, by tapping a row and choosing from
 * its context menu. openList builds the screen and must run before onOrder, which reads the list
 * through the activity it stores. Menu choices lead into dialogs, and each test then reloads the
 * order to check what was saved: status, extended status, table, details, deletion, or which rows
 * the search keeps. Each test signs in against a StubServer with one table and a Soup product.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;
import com.ixlara.widget.IntPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The order list as the hub's row 1 opens it (OrderListActivity.createTableIntent),
 * shown as a plain list, on stored orders; a tap on a row opens the order's context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private final StubServer server = new StubServer();
    private Table table;
    private Product soup;
    /**
     * Set by openList and read by onOrder, so onOrder must not run before openList.
     */
    private OrderListActivity activity;

    @Before
    public void setUp() throws Exception {
        OrderFixture.signInWithBusiness(server);
        table = OrderFixture.table("T1");
        soup = OrderFixture.product("Soup", 5.30f);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView openList() {
        // Set before the activity is built so it inflates the plain list with list_view, the view
        // every lookup below expects.
        SettingsManager.getInstance().getSettings().setOrderListViewType(SettingsDTO.OrderListViewType.PLAIN_LIST);
        activity = Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createTableIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Creates the child views that shadowOf(list).performItemClick needs.
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps the order's row and picks the entry of its context menu. */
    private void onOrder(Order order, int entry) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (order.getGuid().equals(((Order) list.getAdapter().getItem(i)).getGuid())) {
                shadowOf(list).performItemClick(i);
                OrderFixture.choose(activity.getString(entry));
                return;
            }
        }
        throw new AssertionError("order not listed");
    }

    @Test
    public void progressAndStatusChosenInTheListAreStored() throws Exception {
        // Two soups stored with their items requested, so closing is allowed later in the test.
        Order order = OrderFixture.storedOrder(table, soup, 2, true);
        openList();

        onOrder(order, R.string.extended_status);
        OrderFixture.choose(activity.getString(R.string.order_extended_status_processing));
        // The extended status is saved by background work, so the main looper is settled before
        // the order is reloaded.
        OrderFixture.settle();
        assertEquals(Order.OrderExtendedStatus.PROCESSING, OrderFixture.reload(order).getExtendedStatus());

        // CLOSED then VERIFIED, each through a fresh tap and menu, so the second change starts
        // from the stored CLOSED order.
        for (Order.OrderStatus status : new Order.OrderStatus[] {Order.OrderStatus.CLOSED, Order.OrderStatus.VERIFIED}) {
            onOrder(order, R.string.status);
            OrderFixture.choose(status.getLabel());
            OrderFixture.confirm();
            assertEquals(status, OrderFixture.reload(order).getStatus());
        }
    }

    @Test
    public void orderWithoutRequestedItemIsNotClosed() throws Exception {
        // The false stores the item as not requested, and closing must then be refused.
        Order order = OrderFixture.storedOrder(table, soup, 1, false);
        openList();

        onOrder(order, R.string.status);
        OrderFixture.choose(Order.OrderStatus.CLOSED.getLabel());
        OrderFixture.confirm();

        assertEquals(activity.getString(R.string.error_order_does_not_have_any_item_requested),
                String.valueOf(ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The refused change leaves the stored status at OPEN.
        assertEquals(Order.OrderStatus.OPEN, OrderFixture.reload(order).getStatus());
    }

    @Test
    public void orderMovedToAnotherTableThenDeleted() throws Exception {
        // T2 must exist before the list opens so the table picker can offer it.
        OrderFixture.table("T2");
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        openList();

        onOrder(order, R.string.transfer);
        OrderFixture.pickTable("T2");
        OrderFixture.settle();
        // The reloaded order's table is refreshed from storage to read its name.
        assertEquals("T2", EntityRepository.refresh(OrderFixture.reload(order).getTable()).getName());

        onOrder(order, R.string.delete);
        OrderFixture.confirm();
        Order deleted = OrderFixture.reload(order);
        // Either outcome counts as deleted: the row is gone, or it is kept with the deleted flag
        // set.
        assertTrue(deleted == null || deleted.isDeleted());
    }

    @Test
    public void detailsEditedFromTheListAreStored() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        openList();

        onOrder(order, R.string.properties);
        // The properties entry shows its dialog as a DialogFragment under this tag, and the fields
        // are read from that fragment's dialog.
        Dialog details = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ORDER_DETAILS_DIALOG_FRAGMENT_TAG")).getDialog();
        ((EditText) details.findViewById(R.id.txt_client_identifier)).setText("Ana");
        ((EditText) details.findViewById(R.id.txt_note)).setText("Window seat");
        IntPicker guests = details.findViewById(R.id.pckr_guests_quantity);
        guests.views.plusButton.performClick();
        guests.views.plusButton.performClick();
        // The shown count is read from the picker instead of being assumed, because the test does
        // not fix its starting value.
        int shown = Integer.parseInt(guests.views.valueText.getText().toString());
        details.findViewById(R.id.btn_dialog_action).performClick();
        OrderFixture.settle();

        Order stored = OrderFixture.reload(order);
        assertEquals("Ana", stored.getClient());
        assertEquals("Window seat", stored.getNote());
        // The saved guest count equals what the picker showed, and two plus taps must have left it
        // at 2 or more.
        assertEquals(shown, stored.getGuestsQuantity());
        assertTrue(shown >= 2);
    }

    @Test
    public void searchKeepsTheOrdersOfTheTableSearchedFor() throws Exception {
        Order patio = OrderFixture.storedOrder(OrderFixture.table("Patio"), soup, 1, true);
        Order terrace = OrderFixture.storedOrder(OrderFixture.table("Terrace"), soup, 3, true);
        ListView list = openList();
        assertTrue(listed(list, patio) && listed(list, terrace));

        // The lowercase "patio" still matches the table named "Patio", and the Terrace order is
        // filtered out.
        activity.views.searchView.setText("patio");
        // The filter is applied by queued work, so the looper is settled before the adapter is
        // read again.
        OrderFixture.settle();
        assertTrue(listed(list, patio));
        assertFalse(listed(list, terrace));
    }

    /**
     * Scans the adapter as it currently stands, so it reflects the filtered rows after a search;
     * rows are compared by GUID.
     */
    private static boolean listed(ListView list, Order order) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (order.getGuid().equals(((Order) list.getAdapter().getItem(i)).getGuid())) {
                return true;
            }
        }
        return false;
    }
}
