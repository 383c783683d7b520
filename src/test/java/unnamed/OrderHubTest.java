/*
 * Drives the orders hub and the screens its rows open, checking what each screen shows and what it
 * starts. Each test signs in against a StubServer with a business and a stored "Soup" product at
 * 5.30, and stops that server afterwards. Screens are built with Robolectric from the same intents
 * the app builds. Helpers look up a fragment by type or tap a table by name, and the tests check
 * started intents, dialogs and stored orders.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.activity.OrderListGuestFragmentActivity;
import com.ixlara.ecat.activity.OrderListMonitorFragmentActivity;
import com.ixlara.ecat.activity.OrderLocationListActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders hub (refused behind licence 52) and the screens its rows open,
 * started with the intents its performAction builds.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHubTest {

    /**
     * The stub backend that signInWithBusiness signs in against; tearDown stops it so the next
     * test gets a fresh one.
     */
    private final StubServer server = new StubServer();
    private Product soup;

    @Before
    public void setUp() throws Exception {
        // Must run before any entity is stored, because the fixture's stored orders and products
        // depend on the signed-in business.
        OrderFixture.signInWithBusiness(server);
        soup = OrderFixture.product("Soup", 5.30f);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first attached fragment that is an instance of type, so a subclass also matches.
     * It walks the support manager's current list, so it must be called after setup() has attached
     * the fragments. It fails the test if none is found.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // An AssertionError, not null, so a missing fragment fails with the fragment's name
        // instead of a later NullPointerException.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** What the filter dialog's "all" boxes choose. */
    private static void showAll(SettingsDTO.OrderListFilter filter) {
        // Without these the filter may hide the freshly stored order, and the list checks below
        // would find nothing.
        filter.setAllOrders(true);
        filter.setAllOrderExtendedStatuses(true);
    }

    @Test
    public void hubListsEveryOrderScreenAndRefusesThemWithoutLicence() {
        // The ORDER_MANAGEMENT parameter makes the generic action list show the order rows;
        // setup() runs the lifecycle through resume so the adapter is filled.
        ActionListActivity hub = Robolectric.buildActivity(ActionListActivity.class, ActionListActivity.createIntent(
                RuntimeEnvironment.getApplication(), ActionListActivity.ActionParameter.ORDER_MANAGEMENT)).setup().get();
        ListView rows = hub.listHolder.listView;
        List<Integer> commands = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Reads each row's commandIndex in adapter order, so the next assertion checks both
            // the set of commands and their order.
            commands.add(((ActionListActivity.ActionItem) rows.getAdapter().getItem(i)).commandIndex);
        }
        // Seven rows with commands 0 to 6 in sequence; this is why row 6 can be checked by
        // position below.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), commands);
        assertEquals(hub.getString(R.string.order_locations), ((ActionListActivity.ActionItem) rows.getAdapter().getItem(6)).title);

        // The shadow ListView has no child views until populateItems lays them out, and
        // performItemClick needs them.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(5);
        // Row 5 is refused with the no-licence message in a dialog.
        assertTrue(OrderFixture.dialogText().contains(hub.getString(R.string.no_license_to_realize_this_action)));
        // The refused row starts nothing: no intent is queued.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void monitorShowsTheOrdersUnderItsOwnSort() throws Exception {
        // The final true stores the order with its item marked as requested, the same setup the
        // other tests use for a normal order.
        Order order = OrderFixture.storedOrder(OrderFixture.table("Monitor"), soup, 1, true);
        // These settings are read when the monitor builds its list, so they must be set before
        // buildActivity.
        SettingsManager.getInstance().getSettings().setOrderListMonitorSort(SettingsDTO.OrderListSort.TABLE_DESC);
        SettingsManager.getInstance().getSettings().setOrderItemListSort(SettingsDTO.OrderItemListSort.NAME_ASC);
        showAll(SettingsManager.getInstance().getSettings().getOrderListMonitorFilter());
        OrderListMonitorFragmentActivity monitor = Robolectric.buildActivity(OrderListMonitorFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListMonitorFragmentActivity.class)).setup().get();
        // Lets the list finish loading on the main looper before the adapter is read.
        OrderFixture.settle();
        OrderListFragment fragment = fragment(monitor, OrderListFragment.class);

        // The toolbar shows the title of the monitor's own sort, TABLE_DESC, not the general order
        // list sort.
        assertEquals(monitor.getString(SettingsDTO.OrderListSort.TABLE_DESC.getTitleResId()),
                fragment.views.toolbar.sortText.getText().toString());
        boolean listed = false;
        for (int i = 0; i < fragment.views.listView.getAdapter().getCount(); i++) {
            Object row = fragment.views.listView.getAdapter().getItem(i);
            // Rows may include non-Order items such as headers, so the type check comes before the
            // cast and the GUIDs are compared.
            listed |= row instanceof Order && order.getGuid().equals(((Order) row).getGuid());
        }
        assertTrue(listed);

        // A row's menu, long pressed and closed with no choice, leaves sync running again.
        shadowOf(fragment.views.listView).populateItems();
        // A long press on the first child opens the context menu, and while it is open sync is
        // paused.
        fragment.views.listView.showContextMenuForChild(fragment.views.listView.getChildAt(0));
        assertTrue(SyncManager.getInstance().isPaused());
        ShadowAlertDialog.getLatestDialog().dismiss();
        // Dismiss listeners run on the main looper, so the sync state is read only after idling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SyncManager.getInstance().isPaused());
    }

    @Test
    public void tappedGuestOrderOpensItsMenuAndItsStatusIsStored() throws Exception {
        Order order = OrderFixture.storedOrder(OrderFixture.table("Garden"), soup, 1, true);
        // beginEdit is called before the setter, and the order is saved again so the guest list
        // reads the new device UUID from storage.
        order.beginEdit();
        // The device UUID is set to the signed-in user's GUID.
        order.setDeviceUUID(SessionManager.getInstance().getUserGuid());
        EntityRepository.saveEntityDefault(order);
        showAll(SettingsManager.getInstance().getSettings().getOrderListGuestFilter());
        FragmentActivity guests = Robolectric.buildActivity(OrderListGuestFragmentActivity.class,
                OrderListGuestFragmentActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        OrderFixture.settle();
        // The guest screen hosts OrderListFragment2, not the monitor's OrderListFragment, so it is
        // looked up by that type.
        ListView list = fragment(guests, OrderListFragment2.class).views.listView;
        shadowOf(list).populateItems();

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Order && order.getGuid().equals(((Order) row).getGuid())) {
                // A plain tap on a guest row opens the order's menu, which the next three calls
                // drive.
                shadowOf(list).performItemClick(i);
            }
        }
        OrderFixture.choose(guests.getString(R.string.status));
        OrderFixture.choose(Order.OrderStatus.CLOSED.getLabel());
        OrderFixture.confirm();
        // The status is read back from storage after the confirm, and sync is no longer paused
        // once the menu has closed.
        assertEquals(Order.OrderStatus.CLOSED, OrderFixture.reload(order).getStatus());
        assertFalse(SyncManager.getInstance().isPaused());
    }

    @Test
    public void tableWithAnOrderOpensItAndAFreeTableOffersANewOne() throws Exception {
        Table taken = OrderFixture.table("Corner");
        Table free = OrderFixture.table("Door");
        // Only Corner gets an order; Door stays free, so the two taps take different paths.
        Order order = OrderFixture.storedOrder(taken, soup, 1, true);
        OrderLocationListActivity tables = Robolectric.buildActivity(OrderLocationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderLocationListActivity.class)).setup().get();
        OrderFixture.settle();

        tapTable(tables, "Corner");
        Intent opened = shadowOf(tables).getNextStartedActivity();
        // A table with an order starts OrderActivity directly, with the order parcelled under
        // Order's class name.
        assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(order.getGuid(), ((Order) opened.getParcelableExtra(Order.class.getName())).getGuid());

        tapTable(tables, "Door");
        // A free table first asks for confirmation, and only then starts a screen with the Table
        // parcelled under Table's class name.
        OrderFixture.confirm();
        opened = shadowOf(tables).getNextStartedActivity();
        assertEquals(free.getGuid(), ((Table) opened.getParcelableExtra(Table.class.getName())).getGuid());
    }

    /**
     * Finds the first row whose Table name equals name and clicks it, or fails the test if no row
     * matches.
     */
    private static void tapTable(OrderLocationListActivity tables, String name) {
        // currentView is typed AbsListView, so the same lookup works whichever list or grid the
        // screen currently shows.
        AbsListView view = tables.currentView;
        shadowOf(view).populateItems();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(((Table) view.getAdapter().getItem(i)).getName())) {
                // performItemClick on the view itself (position and id both i) needs the child at
                // i, which populateItems creates above.
                view.performItemClick(view.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no table " + name);
    }
}
