/*
 * Tests the order screen for a stored order opened through the list's "Order items" entry.
 * openFromList builds the list, taps the order, takes the intent it started and builds
 * OrderActivity from it. chooseStatus goes through the status bar and the details dialog to a
 * status. After a status or item change, the done menu item saves it, and the tests settle the
 * looper, reload the order and check the stored status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;
import com.ixlara.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the order screen: a stored order opened from the order list, its status chosen from the
 * details dialog (the status bar), paid with the tip calculator, and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

    private final StubServer server = new StubServer();
    private Table table;
    private Product soup;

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

    /** The order screen the list's "Order items" entry opens for the order. */
    private OrderActivity openFromList(Order order) {
        // The plain list must be selected before the list activity is built so list_view exists.
        SettingsManager.getInstance().getSettings().setOrderListViewType(SettingsDTO.OrderListViewType.PLAIN_LIST);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createTableIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (order.getGuid().equals(((Order) rows.getAdapter().getItem(i)).getGuid())) {
                // Clicks each row whose GUID matches. With one stored order that is a single
                // click, which opens the context menu chosen from below.
                shadowOf(rows).performItemClick(i);
            }
        }
        OrderFixture.choose(list.getString(R.string.order_items));
        // The list only queues the intent, so the test builds the order screen itself from that
        // same intent.
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(OrderActivity.class, started).setup().get();
    }

    /** Status bar, then the status entry of the details dialog, then the status. */
    private void chooseStatus(OrderActivity activity, Order.OrderStatus status) {
        // The tap shows the details dialog through the main looper, so the looper is idled before
        // the fragment is looked up.
        activity.views.slimStatusBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ORDER_DETAILS_DIALOG_FRAGMENT_TAG")).getDialog();
        ((RadioButton) details.findViewById(R.id.chk_status)).performClick();
        // The status radio opens the status chooser, which also needs an idle looper before choose
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        OrderFixture.choose(status.getLabel());
    }

    @Test
    public void guestPayingTwentyGetsChangeOfHisShareAndThePaidOrderIsStored() throws Exception {
        // Five soups at 5.30 make an order total of 26.50 for the tip calculator.
        Order order = OrderFixture.storedOrder(table, soup, 5, true);
        OrderActivity activity = openFromList(order);

        chooseStatus(activity, Order.OrderStatus.PAID);
        // Choosing PAID opens the tip calculator as the latest dialog.
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.opt_exact).performClick();
        ((WheelView) payment.findViewById(R.id.pkr_tip_percentage)).setCurrentItem(10);
        ((WheelView) payment.findViewById(R.id.pkr_guests_quantity)).setCurrentItem(1);
        ((EditText) payment.findViewById(R.id.txt_guest_payment)).setText("20");
        // The expected change goes through the app's own formatAmount, so it matches the screen's
        // number format for 5.43.
        assertEquals(DefaultDateFormat.formatAmount(5.43f),
                ((TextView) payment.findViewById(R.id.txt_guest_change)).getText().toString());
        OrderFixture.confirm();

        // The status chosen in the dialogs is stored only when the done item saves the screen.
        shadowOf(activity).clickMenuItem(R.id.action_bar_done);
        OrderFixture.settle();
        assertEquals(Order.OrderStatus.PAID, OrderFixture.reload(order).getStatus());
    }

    @Test
    public void cancelChosenOnTheOrderScreenIsStored() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        OrderActivity activity = openFromList(order);

        chooseStatus(activity, Order.OrderStatus.CANCELED);
        OrderFixture.confirm();
        shadowOf(activity).clickMenuItem(R.id.action_bar_done);
        OrderFixture.settle();
        assertEquals(Order.OrderStatus.CANCELED, OrderFixture.reload(order).getStatus());
    }

    @Test
    public void itemProgressChosenOnTheOrderScreenIsStoredWithTheOrders() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        OrderActivity activity = openFromList(order);
        ListView items = activity.findViewById(R.id.list_view);
        shadowOf(items).populateItems();

        // Row 0 is the single soup item; a tap opens its menu.
        shadowOf(items).performItemClick(0);
        OrderFixture.choose(activity.getString(R.string.status));
        OrderFixture.choose(OrderItem.OrderItemStatus.PROCESSING.getLabel());
        shadowOf(activity).clickMenuItem(R.id.action_bar_done);
        OrderFixture.settle();

        // The item's stored status is read through an OrderManager over the reloaded order.
        assertEquals(OrderItem.OrderItemStatus.PROCESSING, new OrderManager(OrderFixture.reload(order)).items.get(0).getStatus());
        // The item's PROCESSING status is also reflected in the stored order's extended status.
        assertEquals(Order.OrderExtendedStatus.PROCESSING, OrderFixture.reload(order).getExtendedStatus());
    }
}
