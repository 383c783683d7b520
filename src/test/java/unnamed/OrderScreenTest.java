/*
 * Tests the order screen: building a new order at a table, printing and sharing a receipt, moving
 * an order to another table, and showing the ad banner. Orders are opened either through the order
 * list or directly from OrderActivity.createIntent. Each test signs in against a StubServer with
 * table T1 and a Soup product at 5.30, with the list set to plain view. Results are checked
 * against reloaded orders, against print jobs caught by a proxy, and against the intents the
 * screens start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.activity.OrderListActivity;
import com.ixlara.ecat.activity.PrintBitmap;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order screen (OrderActivity) as the order list opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

    private final StubServer server = new StubServer();
    private Table table;
    private Product soup;

    @Before
    public void setUp() throws Exception {
        OrderFixture.signInWithBusiness(server);
        table = OrderFixture.table("T1");
        soup = OrderFixture.product("Soup", 5.30f);
        // Set for every test so any order list built here uses the plain list layout.
        SettingsManager.getInstance().getSettings().setOrderListViewType(SettingsDTO.OrderListViewType.PLAIN_LIST);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static OrderListActivity openList() {
        return Robolectric.buildActivity(OrderListActivity.class,
                OrderListActivity.createTableIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
    }

    @Test
    public void newOrderAtATableWithAnItemIsStored() throws Exception {
        // The modifier gets a name and no price, so it should leave the item's amount unchanged.
        Modifier cream = new Modifier();
        cream.setName("Cream");
        soup.setModifierPriceList(Collections.singletonList(cream));
        // The product is saved again so the item dialog offers the Cream modifier.
        EntityRepository.saveEntityDefault(soup);
        Table window = OrderFixture.table("Window");
        OrderListActivity list = openList();

        shadowOf(list).clickMenuItem(R.id.action_bar_add);
        // The add item asks for a table first, and only then queues the order screen's intent.
        OrderFixture.pickTable("Window");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_bar_add);
        Intent picked = new Intent().putExtra(Product.class.getName(), (android.os.Parcelable) soup);
        // The add item starts the product picker for a result; the test answers it with RESULT_OK
        // and the soup parcelled under Product's class name.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Dialog item = ShadowDialog.getLatestDialog();
        List<EditText> fields = OrderFixture.find(item.getWindow().getDecorView(), EditText.class);
        // The first field takes the quantity and the third the note, as the stored item asserts
        // below.
        fields.get(0).setText("3");
        fields.get(2).setText("no salt");
        OrderFixture.find(item.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
        ((AlertDialog) item).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_bar_done);
        // Saving a new order asks for its status first; OPEN is picked here.
        OrderFixture.choose(Order.OrderStatus.OPEN.getLabel());
        OrderFixture.settle();

        // Exactly one order is stored at Window, and it holds one item.
        List<Order> stored = OrderManager.getOrdersForTable(window, null);
        assertEquals(1, stored.size());
        List<OrderItem> items = new OrderManager(stored.get(0)).items;
        assertEquals(1, items.size());
        assertEquals(3f, items.get(0).getQuantity(), 0f);
        assertEquals("no salt", items.get(0).getNote());
        assertEquals("Cream", items.get(0).getModifiers().get(0).getName());
        // 3 × 5.30 = 15.90, so the unpriced Cream modifier adds nothing to the amount.
        assertEquals(15.90f, items.get(0).getAmount(), 0.001f);
    }

    @Test
    public void receiptOfASavedOrderIsPrintedThroughThePrintFrameworkAndShared() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 2, true);
        // The storage grants the screen asks for (the receipt is written to external storage).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.createIntent(RuntimeEnvironment.getApplication(), order)).setup().get();
        // The device's print service records the jobs it is handed; Robolectric's print manager
        // has none and does not know its activity.
        List<Object[]> jobs = new ArrayList<>();
        Class<?> service = Class.forName("android.print.IPrintManager");
        Object printManager = activity.getSystemService(Context.PRINT_SERVICE);
        // Points the print manager at this activity so it can start a print job from it.
        ReflectionHelpers.setField(printManager, "mContext", activity);
        ReflectionHelpers.setField(printManager, "mService",
                Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        jobs.add(args);
                    }
                    return null;
                }));

        // One more soup: printing asks to save the change first.
        ListView items = activity.findViewById(R.id.list_view);
        shadowOf(items).populateItems();
        // The plus button raises the stored two soups to three, leaving an unsaved change.
        items.getChildAt(0).findViewById(R.id.plus_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_bar_print);
        // Confirms the save that printing asks for; the reload then shows quantity 3.
        OrderFixture.confirm();
        assertEquals(3f, new OrderManager(OrderFixture.reload(order)).items.get(0).getQuantity(), 0f);
        Intent preview;
        // Skips queued intents until one targets PrintBitmap, the preview screen.
        do {
            preview = shadowOf(activity).getNextStartedActivity();
        } while (preview.getComponent() == null || !PrintBitmap.class.getName().equals(preview.getComponent().getClassName()));
        PrintBitmap printBitmap = Robolectric.buildActivity(PrintBitmap.class, preview).setup().get();
        // The preview activity holds the rendered receipt bitmap once setup finishes.
        assertNotNull("the preview shows the receipt", printBitmap.bitmap);
        List<Button> buttons = OrderFixture.find(printBitmap.getWindow().getDecorView(), Button.class);
        // The test clicks the last button of the preview layout to print it.
        buttons.get(buttons.size() - 1).performClick();

        assertEquals(1, jobs.size());
        // One job was sent. Its first argument, the job name, is the receipt text from a view
        // model over the saved order.
        assertEquals(new OrderViewModel(OrderFixture.reload(order)).getReceiptText(false), jobs.get(0)[0]);
        // The second argument wraps the app's adapter in the field mDocumentAdapter; its bitmap
        // has the preview's width.
        BitmapPrintAdapter adapter = ReflectionHelpers.getField(jobs.get(0)[1], "mDocumentAdapter");
        assertEquals(printBitmap.bitmap.getWidth(), adapter.bitmap.getWidth());

        shadowOf(activity).clickMenuItem(R.id.action_bar_share);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared intent carries the same Uri that was handed to the preview under Uri's class
        // name.
        assertEquals(preview.getParcelableExtra(Uri.class.getName()), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void orderMovedFromItsScreenIsStoredAtTheNewTable() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        OrderFixture.table("Balcony");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.createIntent(RuntimeEnvironment.getApplication(), order)).setup().get();

        // The transfer item on the order screen opens the same table picker as the list's transfer
        // entry.
        shadowOf(activity).clickMenuItem(R.id.order_transfer);
        OrderFixture.pickTable("Balcony");
        OrderFixture.settle();
        assertEquals("Balcony", EntityRepository.refresh(OrderFixture.reload(order).getTable()).getName());
    }

    @Test
    public void unlicensedOrderScreenShowsTheAdBox() throws Exception {
        Order order = OrderFixture.storedOrder(table, soup, 1, true);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.createIntent(RuntimeEnvironment.getApplication(), order)).setup().get();
        // Without a licence, the banner must exist and be visible.
        assertNotNull(activity.bannerView);
        assertTrue(activity.bannerView.isShown());
    }
}
