/*
 * Exercises the kitchen's order item list and its grouped list against a StubServer, checking what
 * each action stores. setUp signs in with a current business and stores a table named Bar, and
 * tearDown stops the server. Orders are stored through OrderFixture with their item already
 * requested. tapKitchenRow opens the kitchen list and taps the order's row, which leaves the
 * item's menu on top for OrderFixture.choose to pick a command. markReady opens the grouped list,
 * raises the count on a product's row and presses Ready. Each test then reloads the order by guid
 * and reads its first item's status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.activity.GroupedOrderItemListActivity;
import com.ixlara.ecat.activity.OrderItemListActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kitchen list of order items (hub command 5) and the items grouped by product and
 * status with their batch status (hub row 2), started with the intents the hub builds.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

    private final StubServer server = new StubServer();
    /**
     * Every order in these tests is stored at this table.
     */
    private Table table;

    @Before
    public void setUp() throws Exception {
        OrderFixture.signInWithBusiness(server);
        table = OrderFixture.table("Bar");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static OrderItem storedItem(Order order) {
        // Reloads the order from the database and returns its first item; each order in these
        // tests has exactly one item, so index 0 is that item.
        return new OrderManager(OrderFixture.reload(order)).items.get(0);
    }

    /** Opens the kitchen list and taps the row of the order's item, which opens its menu. */
    private static View tapKitchenRow(Order order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderItemListActivity.class);
        intent.putExtra(Order.class.getName(), (Parcelable) null);
        OrderItemListActivity activity = Robolectric.buildActivity(OrderItemListActivity.class, intent).setup().get();
        // settle waits for the list's background load to finish and reach the main thread before
        // the rows are populated.
        OrderFixture.settle();
        ListView list = activity.views.list;
        shadowOf(list).populateItems();

        View tapped = null;
        // Rows are matched by the guid of each item's order; the loop has no break, so each
        // matching row is tapped and the last one is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (order.getGuid().equals(((OrderItem) list.getAdapter().getItem(i)).getOrder().getGuid())) {
                tapped = list.getChildAt(i);
                shadowOf(list).performItemClick(i);
            }
        }
        return tapped;
    }

    @Test
    public void itemStatusChangedInTheKitchenListIsStored() throws Exception {
        Order order = OrderFixture.storedOrder(table, OrderFixture.product("Stew", 7f), 2, true);
        View row = tapKitchenRow(order);
        // The row shows the unit price and the item's total.
        assertEquals(DefaultDateFormat.formatAmount(7f), ((TextView) row.findViewById(R.id.price_amount_text)).getText().toString());
        assertEquals(DefaultDateFormat.formatAmount(14f), ((TextView) row.findViewById(R.id.total_amount_text)).getText().toString());
        OrderFixture.choose(RuntimeEnvironment.getApplication().getString(R.string.cmd_order_item_begin_preparation));
        // The status change finishes in the background, so settle lets it be stored before the
        // order is reloaded.
        OrderFixture.settle();

        assertEquals(OrderItem.OrderItemStatus.PROCESSING, storedItem(order).getStatus());
    }

    @Test
    public void itemOfAnOpenOrderDeletedInTheKitchenListIsGone() throws Exception {
        Order order = OrderFixture.storedOrder(table, OrderFixture.product("Pie", 3f), 1, true);
        tapKitchenRow(order);
        OrderFixture.choose(RuntimeEnvironment.getApplication().getString(R.string.cmd_order_item_delete));
        OrderFixture.settle();

        // After the delete, the reloaded order has no items at all.
        assertTrue(new OrderManager(OrderFixture.reload(order)).items.isEmpty());
    }

    /** On the grouped list, taps + on the product's row as often as given, then Ready, and confirms. */
    private static void markReady(String productName, int taps) throws Exception {
        GroupedOrderItemListActivity activity = Robolectric.buildActivity(GroupedOrderItemListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupedOrderItemListActivity.class)).setup().get();
        OrderFixture.settle();
        ListView list = activity.findViewById(R.id.list_view);
        shadowOf(list).populateItems();

        // Rows are matched by the product name they show; each + tap raises how many of that
        // product's items Ready applies to.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (productName.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                for (int tap = 0; tap < taps; tap++) {
                    row.findViewById(R.id.btn_plus).performClick();
                }
            }
        }
        activity.findViewById(R.id.btn_ready).performClick();
        // Ready asks for confirmation; confirm accepts it and then settles the background save.
        OrderFixture.confirm();
    }

    @Test
    public void batchStatusOfGroupedItemsIsStoredForEachItem() throws Exception {
        Product tea = OrderFixture.product("Tea", 2f);
        Order first = OrderFixture.storedOrder(table, tea, 1, true);
        Order second = OrderFixture.storedOrder(table, tea, 1, true);
        // Two orders with one tea each share one grouped row, so two taps cover both items.
        markReady("Tea", 2);

        assertEquals(OrderItem.OrderItemStatus.READY, storedItem(first).getStatus());
        assertEquals(OrderItem.OrderItemStatus.READY, storedItem(second).getStatus());
    }

    @Test
    public void batchStatusReachesAnItemOrderedWithoutAPrice() throws Exception {
        OrderManager session = new OrderManager(null);
        session.order.setTable(table);
        // The null second argument leaves the item without a price, whereas storedOrder passes the
        // product's first price.
        OrderItem item = session.addOrUpdateItem(OrderFixture.product("Water", 1f), null, 1, null, null, null);
        // Marked requested by hand, as storedOrder does when requested is true.
        OrderItemUtils.changeStatus(item, OrderItem.OrderItemStatus.REQUESTED, false);
        session.save();
        Order order = session.order;
        session.release();
        markReady("Water", 1);

        assertEquals(OrderItem.OrderItemStatus.READY, storedItem(order).getStatus());
    }
}
