/*
 * Hosts an order list fragment under a toolbar and routes the fragment's order events to shared
 * order actions and dialogs. onCreate either builds the fragment or, after recreation, recovers it
 * by TAG. A new fragment gets the app theme and an optional order GUID from the intent, and the
 * fragment is then placed in the frame container. Save and transfer callbacks end by refreshing
 * the fragment through the listFragment field, so onCreate must run before any of them. The print
 * callback opens a table picker, and its TableSelectionHandler saves the chosen table and reloads
 * the list through a SyncTask.
 */
package com.ixlara.ecat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import unnamed.ActionBarHost;
import unnamed.AppDialogs;
import unnamed.NavigationHelper;
import unnamed.OrderActions;
import unnamed.OrderActivityCallbacks;
import unnamed.OrderEditFragment;
import unnamed.OrderListFragment2;
import unnamed.OrderManager;
import unnamed.SyncManager;
import unnamed.Callbacks;

/** Activity hosting OrderListFragment2 to show the orders for a guest.
 */

public class OrderListGuestFragmentActivity extends com.ixlara.ecat.commonui.activity.BaseWithBannerAdsFromAdmobActivity 
	implements OrderActivityCallbacks, OrderListFragment2.OrderListHost, OrderEditFragment.OrderEditListener {

	/**
	 * Fragment tag built from the fragment's class name, uppercased, with "_TAG" appended;
	 * onCreate uses it both to register the fragment and to find it again after recreation.
	 */
	public static final String TAG = OrderListFragment2.class.getName().toUpperCase() + "_TAG";
	
	/** Fragment dealing with orders */
	public OrderListFragment2 listFragment;
	
	public static Intent createIntent(Context ctx) {
		return createIntentWithOrder(ctx, null);
	}
	/**
	 * The GUID may be null, as createIntent passes it; onCreate then reads a null ORDER_GUID_KEY
	 * and forwards it unchanged into the fragment arguments.
	 */
	public static Intent createIntentWithOrder(Context ctx, String orderGuid) {
		
		Intent intent = new Intent(ctx, OrderListGuestFragmentActivity.class);
		intent.putExtra("ORDER_GUID_KEY", orderGuid);
		// FLAG_ACTIVITY_NO_HISTORY keeps this activity out of the back stack once the user
		// navigates away from it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}
	
	@Override
	public void showProgress() {
		super.showProgress();
	}
	@Override
	public void setTitle(String title) {
		super.setTitle((CharSequence) title);
	}
	@Override
	public void hideProgress() {
		super.hideProgress();
	}
	/**
	 * Saves the edited details with the boolean argument set to true, then refreshes the list with
	 * progress shown once the callback runs; the Callable returns null and carries no result.
	 */
	@Override
	public void saveOrder(final ActionBarHost header, final String guest, final String tableGuid, final int partyOfNum, final DateTime reserved, final Order order) {
		OrderActions.saveOrderDetails(header, guest, tableGuid, partyOfNum, reserved, order, true, new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				listFragment.refresh(true);
				return null;
			}
		});
	}
	@Override
	public void refresh(boolean showProgress) {
		listFragment.refresh(showProgress);
	}
	@Override
	public void onOrderShared(Order order) {
		OrderActions.showStatusDialog(this, order);
	}
	@Override
	public void onOrderTransferred(Order order) {
		OrderActions.showExtendedStatusDialog(this, order, new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				listFragment.refresh(true);
				return null;
			}
		});
	}
	/**
	 * This callback starts a table transfer: a transferable order opens the location picker at its
	 * current table, and any other order gets an error dialog.
	 */
	@Override
	public void onOrderPrinted(final Order order) {
		
		// Handle transfer order to another table
		if(OrderManager.canTransfer(order)) {
			OrderListActivity.showLocationPicker(this, order.getTable(), new TableSelectionHandler(this, order), false);

		} else {
			AppDialogs.handleError(OrderListGuestFragmentActivity.this, new Exception(getString(R.string.order_can_not_be_transferred)));
		}
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		// Sets the static deferErrors flag on the fragment class before sync resumes and runs;
		// because it is static, it is not tied to this activity's fragment instance.
		OrderListFragment2.deferErrors = true;
		// Sync, paused by the fragment while the menu was open, resumes.
		SyncManager.getInstance().resume();
		// Attempt sync just in case spinner was clicked
		SyncManager.getInstance().sync(); 
	}

	@Override
        public void onCreate(Bundle savedInstanceState){
			
		// The theme is set before super.onCreate and setContentView so the toolbar layout inflates
		// with it.
		setTheme(AppDialogs.getAppTheme());
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        setTitle(R.string.orders);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by TAG rather than built anew, keeping its state.
        if (savedInstanceState!=null) {
        	// Check for reload
        	listFragment = (OrderListFragment2)getSupportFragmentManager().findFragmentByTag(TAG);
        }
        
        // Get any order passed into the activity
        String orderGuid = getIntent()!=null && getIntent().getExtras()!=null?
        		getIntent().getExtras().getString("ORDER_GUID_KEY"):null;

        // A new fragment receives the theme and the possibly null order GUID as arguments; a
        // restored one keeps the arguments it already had.
        if (listFragment==null) {
        	// New fragment
        	listFragment = new OrderListFragment2();
	        int theme = AppDialogs.getAppTheme();
        	// Create the arguments for this fragment
	        Bundle args = new Bundle();
	        args.putInt("THEME", theme);
	        args.putString("ORDER_GUID_KEY", orderGuid);
	        listFragment.setArguments(args);
        }

        FragmentManager manager = getSupportFragmentManager();
        
        FragmentTransaction ft = manager.beginTransaction();
        // Replacing under the same TAG leaves a single list fragment in the container, whether it
        // was restored or newly built.
        ft.replace(R.id.frg_container, listFragment, TAG);
        ft.commit();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }
    
    // Handle back navigation
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the back item is handled here: it finishes unless this is the main activity,
            // and the item still passes to the superclass.
            case R.id.action_bar_back: 
            	NavigationHelper.finishUnlessMain(this);
        }
        return super.onOptionsItemSelected(item);
    }
    

    /**
     * This handles the Search key being pressed
     */
	@Override
	public boolean onSearchRequested() {
		
		// Search is handed to the fragment; returning true stops the system from starting its
		// default search.
		listFragment.startItemSearch();
		// Return true to indicate that search has been handled
		return true;
	}

	/**
	 * Moves a guest order to the table picked in the location picker: the table is saved, then
	 * the list fragment reloads, both through a SyncTask.
	 */
	public static class TableSelectionHandler implements Callbacks.ResultCallback<Table> {
		public final OrderListGuestFragmentActivity outer;
		public final Order order;

		public TableSelectionHandler(OrderListGuestFragmentActivity outer, Order order) {
			this.outer = outer;
			this.order = order;
		}

		@Override
		public void onResult(Table table) {
			// The SyncTask shows saving and saved messages for this order, runs the save of the
			// picked table and then the list refresh.
			new AppDialogs.SyncTask(outer, R.string.saving, R.string.saved, order,
					new GuestOrderListTableSaveTask(this, table),
					new GuestOrderListRefreshTask(this)).execute();
		}
	}
}
