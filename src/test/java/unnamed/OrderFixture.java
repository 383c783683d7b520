package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.UserRoles;

import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Data the order tests start from, stored through the app's own repository and order session:
 * the selected business, tables, a product with one price and stored orders.
 */
final class OrderFixture {

    private OrderFixture() {
    }

    /**
     * Starts the server stand-in, points the app's settings at it and signs in (the order lists
     * ask for an active account), then makes a new business current, as SyncTest does.
     */
    static Business signInWithBusiness(StubServer server) throws Exception {
        Screens.startAndPointAppAt(server);
        // The device's owner, the role the app gives a device nobody has set a role on.
        PermissionsState.setRoles(Collections.singletonList(UserRoles.Role.SUPERUSER), null);
        server.addAccount("ana@example.com", "secret-1", true);
        Screens.signIn("ana@example.com", "secret-1");
        return business();
    }

    /** A business made current in the session (the order screens read its formats and taxes). */
    static Business business() {
        Business business = new Business();
        business.setName("Cafe Ana");
        EntityRepository.saveEntityDefault(business);
        SessionManager.getInstance().getDevice().setBusinessGuid(business.getGuid());
        SessionManager.getInstance().save();
        return business;
    }

    static Table table(String name) {
        Table table = new Table();
        table.setName(name);
        EntityRepository.saveEntityDefault(table);
        return table;
    }

    static Product product(String name, float amount) {
        Product product = new Product();
        product.setName(name);
        Price price = new Price();
        price.setName("Regular");
        price.setAmount(amount);
        product.setPriceList(Collections.singletonList(price));
        EntityRepository.saveEntityDefault(product);
        return product;
    }

    /** An order saved at the table with quantity of the product, requested or left open. */
    static Order storedOrder(Table table, Product product, int quantity, boolean requested) throws Exception {
        OrderManager session = new OrderManager(null);
        session.order.setTable(table);
        OrderItem item = session.addOrUpdateItem(product, product.getPriceList().get(0), quantity, null, null, null);
        if (requested) {
            OrderItemUtils.changeStatus(item, OrderItem.OrderItemStatus.REQUESTED, false);
        }
        session.save();
        Order order = session.order;
        session.release();
        return EntityRepository.refresh(order);
    }

    /** The stored order as the database has it now. */
    static Order reload(Order order) {
        return EntityRepository.findByGuid(Order.class, order.getGuid());
    }

    /**
     * Lets background tasks (AppDialogs.SyncTask, list filters) finish and their results reach the
     * main thread, a few rounds as a result may start the next task.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with this label in the list of the dialog on top (a context menu or a choice). */
    static void choose(String label) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Taps the table with this name in the location picker on top. */
    static void pickTable(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Table) list.getAdapter().getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no table " + name);
    }

    /** The views of a class under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** All text shown in the dialog on top. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
