/*
 * Drives a kiosk purchase end to end through the customer catalog browser against a StubServer,
 * then checks the database. setUp signs in with a fresh current business before each test, and
 * tearDown stops the server. The test stores a priced product in the root folder and adds two of
 * it to the cart from its list row. It then walks the two checkout dialogs with next and confirms
 * the close. The order's guid is read from the OrderManager2 singleton before checkout, so the
 * order can be reloaded afterwards and its status and stored quantity checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.commonui.fragment.CatalogBrowserForCustomerFragmentActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragment;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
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

/**
 * The kiosk checkout from the customer browser (the intent AppDialogs builds for catalog
 * layout 1): a product at the catalog's root goes to the cart, then checkout step 1, step 2 and
 * "Close order".
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        OrderFixture.signInWithBusiness(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses the action button (the rightmost) of a checkout step's dialog. */
    private static void next(FragmentActivity activity, String tag) {
        // Idling first runs the pending fragment transaction that shows this step, so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog step = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        step.findViewById(R.id.btn_dialog_action).performClick();
        // Idling after the click lets the next step's dialog or the confirmation appear before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootProductAddedToTheCartIsStoredClosedByCheckout() throws Exception {
        Product tea = OrderFixture.product("Kiosk tea", 2.5f);
        // Placed in the root folder so it is listed on the browser's first screen without opening
        // a folder.
        tea.setFolder(FolderUtils.getRootFolder());
        EntityRepository.saveEntityDefault(tea);
        FragmentActivity browser = Robolectric.buildActivity(CatalogBrowserForCustomerFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatalogBrowserForCustomerFragmentActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CatalogBrowserFragment catalog = (CatalogBrowserFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(CatalogBrowserForCustomerFragmentActivity.FRAGMENT_TAG);
        ListView items = catalog.views.itemList;
        // populateItems makes the ListView create its row views under Robolectric; without it
        // getChildCount is zero and no row is found.
        shadowOf(items).populateItems();

        View row = null;
        // Rows are matched by the product guid held in each row's view-holder tag; the loop has no
        // break, so the last matching row is used.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (tea.getGuid().equals(((CatalogBrowserFragment.ItemAdapter.ItemViewHolder) items.getChildAt(i).getTag()).entity.getGuid())) {
                row = items.getChildAt(i);
            }
        }
        row.findViewById(R.id.btn_add_order_item).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        // The first EditText in the item dialog takes the quantity; the "2" set here is what the
        // final assertion expects.
        OrderFixture.find(item.getWindow().getDecorView(), EditText.class).get(0).setText("2");
        ((AlertDialog) item).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Read now, while the cart's order is the session's current order, so it can be reloaded
        // by guid after checkout.
        String guid = OrderManager2.getInstance().orderState.order.getGuid();

        catalog.views.orderButton.performClick();
        next(browser, OrderCheckoutDialog.TAG);
        next(browser, OrderCheckoutStep2Fragment.TAG);
        // confirm presses the positive button of the dialog on top, the close-order question, then
        // settles background tasks.
        OrderFixture.confirm();

        Order closed = EntityRepository.findByGuid(Order.class, guid);
        assertEquals(Order.OrderStatus.CLOSED, closed.getStatus());
        // Sums the quantity over every stored item of this product, so the check holds whether the
        // order kept one line of 2 or several lines adding up to 2.
        float quantity = 0;
        for (OrderItem stored : new OrderManager(closed).items) {
            quantity += tea.getGuid().equals(stored.getProduct().getGuid()) ? stored.getQuantity() : 0;
        }
        assertEquals(2f, quantity, 0f);
    }
}
