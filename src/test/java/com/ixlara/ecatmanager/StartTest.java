/*
 * Robolectric test that the app starts with MyApplication, that the home dashboard has one child
 * per HomeEntry, and that tapping the orders entry starts ActionListActivity for order management.
 */
package com.ixlara.ecatmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.widgets.DashboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToHomeScreenWhoseEntriesOpenTheirScreens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DashboardLayout dashboard = activity.findViewById(R.id.dashboard);
        // The orders button is fetched by its enum ordinal below, which relies on the dashboard
        // holding exactly one child per HomeEntry.
        assertEquals(MainActivity.HomeEntry.values().length, dashboard.getChildCount());
        Button orders = (Button) dashboard.getChildAt(MainActivity.HomeEntry.ORDERS.ordinal());
        assertEquals(activity.getString(R.string.orders_management), orders.getText().toString());

        orders.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ActionListActivity.ActionParameter.ORDER_MANAGEMENT, started.getSerializableExtra("ACTION_PARAMETER"));
        // Building the started activity from the captured intent checks that the orders screen
        // itself sets up without throwing.
        Robolectric.buildActivity(ActionListActivity.class, started).setup();
    }
}
