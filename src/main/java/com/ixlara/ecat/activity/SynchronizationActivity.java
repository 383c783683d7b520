/*
 * Lets the signed-in user choose a business and synchronize it. The accept action validates the
 * spinner choice and submits a SyncTask to the EntitySynchronizer executor. Progress, errors,
 * sign-in requests and success come back as local broadcasts, which syncReceiver turns into dialog
 * and menu changes. The receiver lives from onResume to onPause, and onResume replays the last
 * sync intent so a returning screen shows a running sync.
 */
package com.ixlara.ecat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountDialogs;
import unnamed.AddEntityClickListener;
import unnamed.AppDialogs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BusinessSerializer;
import unnamed.BusinessUtils;
import unnamed.ColumnCondition;
import unnamed.DrawableUtils;
import unnamed.EntitySaver;
import unnamed.EntitySynchronizer;
import unnamed.ErrorHandler;
import unnamed.LicenseAction;
import unnamed.LicenseEvent;
import unnamed.Logger;
import unnamed.MenuItemListHelper;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.SessionManager;
import unnamed.SignInRunnable;
import unnamed.SyncManager;
import unnamed.ValidationException;

/**
 * Synchronization activity
 */
public class SynchronizationActivity extends
		BaseAppCompatActivity {

	/**
	 * Static, so one dialog reference is shared by every instance of this activity;
	 * releaseResources dismisses and nulls it.
	 */
	public static Dialog progressDialog;
	/**
	 * onPrepareOptionsMenu hides the accept action while this is true, so each change is followed
	 * by invalidateOptionsMenu.
	 */
	public boolean syncing;

	public Views views = null;
	public BroadcastReceiver syncReceiver;

	@Override
	public void releaseResources() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AppDialogs.applyDefaultStyleToActivity(this);

		// Force garbage collection
		System.gc();
	}

	/**
	 * Marks syncing and swaps any open progress dialog for a new one with the given message, so
	 * this path never stacks two.
	 */
	public void showSyncDialog(int messageId) {
		syncing = true;
		invalidateOptionsMenu();
		showProgress();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = AppDialogs.createProgressDialog(this,
				getString(messageId), true);
		progressDialog.show();
	}

	/**
	 * Undoes showSyncDialog's state; the dialog is dismissed but the static reference is kept.
	 */
	public void clearSyncState() {
		syncing = false;
		invalidateOptionsMenu();
		hideProgress();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fills the spinner with Business entities whose userGuid column matches the session's user.
	 */
	public final void loadBusinesses() {
		AppDialogs.setEntitySpinner(views.businessSpinner, Business.class,
                R.string.businesses, new ColumnCondition(
                        "userGuid",
                        SessionManager.getInstance().getUserGuid(),
                        1));
	}

	/**
	 * An entity with id -1 counts as no selection and yields a validation error. Otherwise refresh
	 * flags come from comparing with the current state. Current menu id 5 and chosen menu id 7
	 * refreshes menus and businesses; same menu but another business id refreshes only businesses;
	 * else neither. A missing current menu or business counts as unchanged.
	 */
	public void saveSelectedBusiness() {
		List<String> validationErrors = new ArrayList<String>();
		final Business business = (Business) views.businessSpinner
				.getSelectedItem();
		Menu menu = null;

		if (business.getId() == -1) {
			validationErrors.add(getString(R.string.no_business_is_selected));
		} else {
            menu = business.getMenu();
        }

		if (validationErrors.size() != 0) {
			String validationErrorDescription = EntitySaver
					.aggregateMessages(validationErrors);
			ErrorHandler
					.showError(this, new ValidationException(
                            validationErrorDescription));

		} else {

			final boolean isMenuChanged = MenuItemListHelper.loadCurrentMenu() != null ? (menu.getId() != MenuItemListHelper
					.loadCurrentMenu().getId()) : false;
            final boolean isBusinessChanged = BusinessUtils.getCurrentBusiness() != null ? (business
					.getId() != BusinessUtils.getCurrentBusiness()
					.getId()) : false;

			final EntitySynchronizer.SyncOptions syncOptions = new EntitySynchronizer.SyncOptions();
			syncOptions.forceRefresh = true;
			syncOptions.menu = menu;
			syncOptions.business = business;

			if (isMenuChanged) {
				syncOptions.refreshMenus = true;
				syncOptions.refreshBusinesses = true;

			} else if (isBusinessChanged) {
				syncOptions.refreshMenus = false;
				syncOptions.refreshBusinesses = true;

			} else {
				syncOptions.refreshMenus = false;
				syncOptions.refreshBusinesses = false;
			}

            EntitySynchronizer sync = EntitySynchronizer.getInstance();
            sync.getExecutor().submit(sync.new SyncTask(syncOptions));
			invalidateOptionsMenu();

		}
	}

    /**
     * Request 10009 is the sign-in opened for events 18 and 19: success retries
     * saveSelectedBusiness, anything else clears the syncing state. Other successful results are
     * checked for a Business in the ENTITY extra.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != 10009) {
            if (resultCode == RESULT_OK) {
                final Bundle extras = data == null? null : data.getExtras();
                final BaseEntity item = extras == null? null : (BaseEntity) extras.getParcelable("ENTITY");
                if (item instanceof Business) {
                    // The selection is captured before reloading and then reselected, so adding a
                    // business keeps the one already picked.
                    final Business selectedItem = (Business) views.businessSpinner.getSelectedItem();
                    loadBusinesses();
                    ((ArrayAdapter<?>) views.businessSpinner.getAdapter()).notifyDataSetChanged();
                    AppDialogs.selectSpinnerEntity(views.businessSpinner, selectedItem, 1);
                }
            }
        } else {
            // Result of the sign in requested during synchronization
            if (resultCode == RESULT_OK) {
                saveSelectedBusiness();
            } else {
                clearSyncState();
            }
        }
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		setTheme(AppDialogs.getAppTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronize);

		// Get views
		views = new Views();
		views.userNameText = (EditText) findViewById(R.id.user_name_text);
		views.businessSpinner = (Spinner) findViewById(R.id.business_list);
		views.addBusinessButton = findViewById(R.id.add_business_button);

		// Set up a Toolbar / actionBar.
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Hide the progress indicator
		hideProgress();

		// Set the title
		setTitle(R.string.choose_current_business);

		// Support "Add" for businesses
		final View addButton = views.addBusinessButton;
		// The Add button's tag holds a new Business entity key; the button is optional in the
		// layout, so a missing view is skipped.
		final IEntityWithKey entityKey = BusinessSerializer.createEntity(Business.class);
		if (addButton != null) {
			addButton.setTag(entityKey);
			addButton.setOnClickListener(new AddEntityClickListener(this, null));
		}

		views.businessSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
											   View selectedItemView, int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		// Broadcast receiver to monitor sync events
		syncReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The LicenseEvent extra holds an integer code. 14, 20, 26 and 29 open the sync
				// dialog, and 15 updates progress from PROGRESS, defaulting to 0. 17, 22 and 28
				// end the sync with the carried Exception, and 30 ends it with success. 18 and 19
				// start sign-in with request 10009; other codes are ignored.
				final int action = (Integer) intent
						.getSerializableExtra(LicenseEvent.class.getName());
				switch (action) {
				case 14:
				case 20:
				case 26:
				case 29:
					showSyncDialog(R.string.synchronizing);
					break;

				case 15:
					final int progress = intent.getIntExtra("PROGRESS", 0);
					syncing = true;
					invalidateOptionsMenu();
					showProgress();
					progressDialog = AppDialogs.updateProgressDialog(SynchronizationActivity.this,
							progressDialog, progress);
					progressDialog.show();
					break;

				case 17:
				case 22:
				case 28:
					final Exception e = (Exception) intent
							.getSerializableExtra(Exception.class.getName());
					clearSyncState();
					ErrorHandler.showError(SynchronizationActivity.this,
                            e);
					break;

				case 30:
					clearSyncState();

					Toast.makeText(
							SynchronizationActivity.this,
							getString(R.string.successful_synchronization_process),
							Toast.LENGTH_LONG).show();
                    // Without a calling activity the main screen is opened with CLEAR_TOP; when
                    // started for a result, this activity just finishes.
                    if(getCallingActivity() == null) {
                        // Go to the main screen
                        final Context current = SynchronizationActivity.this;
                        if (!(current instanceof MainActivity)) {
                            final Intent mainIntent = new Intent(current, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            current.startActivity(mainIntent);
                        }
                    } else {
                        finish();
                    }
					break;

				case 18:
				case 19:
		            AccountDialogs.openAccountSignIn(SynchronizationActivity.this, 10009);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0, R.id.action_bar_sync, 0, R.string.accept)
				.setIcon(
						DrawableUtils.getThemeDrawable(this,
								R.attr.mdIcActionAccept))
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	/**
	 * Back and home both leave through finishUnlessMain; every item, handled or not, is reported
	 * consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == R.id.action_bar_back) {
			NavigationHelper.finishUnlessMain(SynchronizationActivity.this);
		} else if (itemId == R.id.action_bar_sync) {
			saveSelectedBusiness();
		} else if (itemId == android.R.id.home) {
			// Handle the "home" button of the action bar
			NavigationHelper.finishUnlessMain(SynchronizationActivity.this);
		}

		return true;
	}

	@Override
	public void onPause() {
		// An unregister failure is only logged, so clearSyncState and the rest of onPause still
		// run.
		try {
			LocalBroadcastManager.getInstance(SynchronizationActivity.this).unregisterReceiver(syncReceiver);
		} catch (Exception e) {
			Logger.error("SynchronizationActivity", e);
		}
		clearSyncState();

		// The SyncManager started in onResume is stopped only when the activity is finishing, not
		// on an ordinary pause.
		if (isFinishing()) {
            SyncManager.getInstance().stop();
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		menu.findItem(R.id.action_bar_sync).setVisible(!syncing);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

        SyncManager.getInstance().start();

		// With no signed-in user, sign-in is posted to run after onResume returns and the fields
		// stay unfilled; otherwise the current business is preselected.
		if (NetworkState.getInstance().getCurrentUser() == null) {
			new Handler().post(new SignInRunnable(this));
		} else {
			views.userNameText.setText(NetworkState.getInstance().getCurrentUser()
					.getUsername());
			loadBusinesses();
			AppDialogs.selectSpinnerEntity(views.businessSpinner,
					BusinessUtils.getCurrentBusiness(), 1);

		}

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LicenseAction.ACTION);
		LocalBroadcastManager.getInstance(SynchronizationActivity.this).registerReceiver(syncReceiver,
                intentFilter);

        // Replays the synchronizer's last intent so a returning screen shows the dialog or
        // progress. Only codes 14, 20, 26 and 15 are handled here; errors, success, sign-in
        // requests and 29 are not.
        final Intent lastIntent = EntitySynchronizer.getInstance().getIntent();
		if(lastIntent != null) {
			final int action = (Integer) lastIntent
					.getSerializableExtra(LicenseEvent.class.getName());
			switch (action) {
				case 14:
					showSyncDialog(R.string.synchronizing);
					break;

				case 20:
				case 26:
					showSyncDialog(R.string.synchronizing);
					break;

				case 15:
					final int progress = lastIntent.getIntExtra("PROGRESS", 0);
					syncing = true;
					invalidateOptionsMenu();
					showProgress();
					progressDialog = AppDialogs.updateProgressDialog(SynchronizationActivity.this,
							progressDialog, progress);
					progressDialog.show();
					break;
			}
		}

		super.onResume();
	}

	public static class Views {
		// Labels
		public TextView userNameText;

		// Input
		public Spinner businessSpinner;
		public View addBusinessButton;// An add button
	}

}
