package unnamed;

import static org.junit.Assert.assertTrue;

import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.util.UUID;

/**
 * Test helper: a new user signed in to the server stand-in (as SyncTest does) and, once
 * {@link #addBusiness()} ran, a current business whose catalog has two folders, a product in each
 * and one at the root. App singletons and the database outlive a test under Robolectric, so the
 * account is new each time and tests find rows by entity rather than by position.
 */
public class SignedInCatalog extends ExternalResource {

    public final StubServer server = new StubServer();
    public Business business;
    public Folder drinks;
    public Folder food;
    public Product tea;
    public Product soup;
    public Product bread;

    @Override
    protected void before() throws Exception {
        Screens.startAndPointAppAt(server);
        String user = UUID.randomUUID() + "@example.com";
        server.addAccount(user, "secret-1", true);
        Screens.signIn(user, "secret-1");
        assertTrue(NetworkState.hasActiveAccount());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Makes a business with its catalog and chooses it. */
    public void addBusiness() {
        Menu menu = new Menu();
        menu.setName("Lunch");
        EntityRepository.saveEntityDefault(menu);
        business = new Business();
        business.setName("Cafe Ana");
        business.setMenu(menu);
        EntityRepository.saveEntityDefault(business);
        BusinessUtils.setCurrentBusiness(business);

        Folder root = FolderUtils.getRootFolder();
        drinks = folder("Drinks", root);
        food = folder("Food", root);
        tea = product("Tea", drinks);
        soup = product("Soup", food);
        bread = product("Bread", root);
    }

    private static Folder folder(String name, Folder parent) {
        Folder folder = new Folder();
        folder.setName(name);
        folder.setParent(parent);
        EntityRepository.saveEntityDefault(folder);
        return folder;
    }

    private static Product product(String name, Folder folder) {
        Product product = new Product();
        product.setName(name);
        product.setFolder(folder);
        EntityRepository.saveEntityDefault(product);
        return product;
    }
}
