package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.BusinessLightweight;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.MenuItem;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database "data.db", reached through ORMLite. Tables carry ORMLite's default
 * names (the lower-case class name) and are created when the database is first opened.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "data.db";
    public static final int DATABASE_VERSION = 1;

    /** The stored entity classes, one table each. */
    public static final Class<?>[] ENTITY_CLASSES = {
            EntityImage.class, User.class, Menu.class, MenuItem.class, Folder.class, Product.class,
            Business.class, BusinessLightweight.class, Table.class, Order.class, OrderItem.class
    };

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(AppContext.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the one helper of the app, opened on the application context.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * There is one schema version so far; an upgrade only adds tables that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private static void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> clazz : ENTITY_CLASSES) {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
        } catch (SQLException e) {
            Logger.error("DatabaseHelper", e);
            throw new IllegalStateException("Cannot create the database tables", e);
        }
    }

    /**
     * Reloads the fields of a stored entity from its row. Failures are logged and reported, not
     * thrown.
     */
    @SuppressWarnings("unchecked")
    public void refresh(Object entity) {
        if (entity == null) {
            return;
        }
        try {
            getDao((Class<Object>) entity.getClass()).refresh(entity);
        } catch (SQLException e) {
            Logger.error("DatabaseHelper", e);
            AppContext.reportException(e);
        }
    }
}
