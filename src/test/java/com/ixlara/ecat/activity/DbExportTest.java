package com.ixlara.ecat.activity;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.os.Environment;

import com.ixlara.ecat.core.data.domainentities.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.DatabaseHelper;
import unnamed.EntityRepository;
import unnamed.PrefsHelper;
import unnamed.SettingsManager;

/**
 * DbManagementActivity copies data.db and the preferences file into the folder it was given.
 * The activity reads them from {@code Environment.getDataDirectory() + "/data/<package>/..."},
 * the app's data directory on a device; under Robolectric getDataDirectory() is the host's /data
 * and the app's data lives in a temporary folder, so the test lays out that device path (links
 * to where the database and the preferences really are) and points getDataDirectory() at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DbExportTest.DeviceDataDirectory.class)
public class DbExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Environment.getDataDirectory() as the test sets it. */
    @Implements(Environment.class)
    public static class DeviceDataDirectory extends ShadowEnvironment {
        static File root;

        @Implementation
        protected static File getDataDirectory() {
            return root;
        }
    }

    @Test
    public void exportCopiesDatabaseAndPreferencesToTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Menu menu = new Menu();
        menu.setName("Lunch");
        EntityRepository.saveEntityDefault(menu);
        SettingsManager.getInstance().save();
        QueuedWork.waitToFinish();

        // The database helper is opened once per process, possibly in an earlier test's folder.
        File db = new File(DatabaseHelper.getInstance().getReadableDatabase().getPath());
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/" + PrefsHelper.getPrefsName() + ".xml");
        File appData = new File(tmp.getRoot(), "system/data/" + app.getPackageName());
        appData.mkdirs();
        Files.createSymbolicLink(new File(appData, "databases").toPath(), db.getParentFile().toPath());
        Files.createSymbolicLink(new File(appData, "shared_prefs").toPath(), prefs.getParentFile().toPath());
        DeviceDataDirectory.root = new File(tmp.getRoot(), "system");

        File out = tmp.newFolder("export");
        Intent intent = new Intent(app, DbManagementActivity.class).putExtra("PATH", out.getPath());
        DbManagementActivity activity = Robolectric.buildActivity(DbManagementActivity.class, intent).setup().get();
        activity.views.exportButton.performClick();

        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(new File(out, "data.db").toPath()));
        assertArrayEquals(Files.readAllBytes(prefs.toPath()), Files.readAllBytes(new File(out, prefs.getName()).toPath()));
    }
}
