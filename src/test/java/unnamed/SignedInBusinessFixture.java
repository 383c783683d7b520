package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.GenericListForEditing;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecatmanager.R;
import com.ixlara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The state the editing screens need, as SyncTest builds it: the app signed in to the local server
 * stand-in, and a stored business with its catalog chosen as the current one. Helpers open the
 * home screen's entries and tap rows the way the user does.
 */
public abstract class SignedInBusinessFixture {

    protected final StubServer server = new StubServer();
    protected Menu menu;
    protected Business business;

    @Before
    public void signInWithCurrentBusiness() throws Exception {
        Screens.startAndPointAppAt(server);
        server.addAccount("ana@example.com", "secret-1", true);
        Screens.signIn("ana@example.com", "secret-1");

        menu = new Menu();
        menu.setName("Lunch");
        EntityRepository.saveEntityDefault(menu);
        business = BusinessUtils.createDefaultBusiness();
        business.setName("Cafe Ana");
        business.setMenu(menu);
        EntityRepository.saveEntityDefault(business);
        BusinessUtils.setCurrentBusiness(business);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the home screen and opens the list of actions it starts. */
    protected static ActionListActivity openHomeEntry(MainActivity.HomeEntry entry) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open(entry);
        return Robolectric.buildActivity(ActionListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of a list and returns the intent of the screen it started. */
    protected static Intent tapRow(Activity activity, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row with the given title in a list of actions. */
    protected static Intent tapAction(ActionListActivity actions, int titleRes) {
        ListView rows = actions.findViewById(R.id.list_view);
        for (int i = 0; i < rows.getCount(); i++) {
            if (actions.getString(titleRes).equals(((ActionListActivity.ActionItem) rows.getItemAtPosition(i)).title)) {
                return tapRow(actions, rows, i);
            }
        }
        throw new AssertionError("no row " + actions.getString(titleRes));
    }

    protected static GenericListForEditing openList(Intent listIntent) {
        return Robolectric.buildActivity(GenericListForEditing.class, listIntent).setup().get();
    }

    /** Taps the row of an entity in a list for editing. */
    protected static Intent tapEntity(GenericListForEditing list, BaseEntity entity) {
        return tapRow(list, list.views.listView, list.entities.indexOf(entity));
    }

    /** Taps Save of an edit screen and waits for the save that runs behind the lock. */
    protected static void save(Activity editor) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_bar_done);
        waitForLockedWork();
    }

    /** Runs the main looper until the condition holds (work of background tasks). */
    protected static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the work run behind the lock manager has ended and reported back. */
    protected static void waitForLockedWork() throws Exception {
        waitUntil(() -> BaseAppCompatActivity.getLockManager().isIdle());
    }
}
