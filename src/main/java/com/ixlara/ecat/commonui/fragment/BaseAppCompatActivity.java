/*
 * Base activity that links each screen to a shared LockManager and watches screen inactivity.
 * While the manager is not idle, a progress dialog (alternate or standard, chosen by
 * isAlternateLockScreen) is shown. The auth callbacks dismiss it and pass a server error message
 * or a throwable to overridable hooks. onResume makes this activity the manager's listener and
 * registers a receiver for screen stats, and onPause undoes both. So only the resumed activity
 * gets callbacks. The screen stats can reduce a superuser to the anonymous role after the screen
 * has been off longer than a configured number of seconds.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlara.ecat.commonui.ScreenMonitorService;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.Arrays;

import org.joda.time.Seconds;

import unnamed.AppDialogs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.DialogFragmentHelper;
import unnamed.AutoplayManager;
import unnamed.ProgressDialogFragment;
import unnamed.AuthOperation;
import unnamed.LockManager;
import unnamed.Logger;
import unnamed.AlternateProgressDialogFragment;
import unnamed.ServerApi;
import unnamed.BusinessUtils;
import unnamed.NetworkState;
import unnamed.LicenseAction;
import unnamed.PermissionsState;
import unnamed.SettingsManager;

public abstract class BaseAppCompatActivity extends AppCompatActivity
  implements LockManager.Listener {

  /**
   * Called from onDestroy before the superclass; it resets the activity's style and requests a
   * garbage collection.
   */
  public void releaseResources() {
    AppDialogs.applyDefaultStyleToActivity(this);
    System.gc();
  }

  @Override
  public void onDestroy() {
    releaseResources();
    super.onDestroy();
  }

  /**
   * Returns the shared lock manager, creating it on first use.
   */
  public static LockManager getLockManager() {
    // Created lazily and kept in a static field, so every activity shares one manager and its
    // listener.
    if (lockManagerInstance == null) {
      lockManagerInstance = new LockManager(null);
    }
    return lockManagerInstance;
  }

  public static LockManager lockManagerInstance;

  // String resource shown in the processing dialog.
  public int processingMessage = R.string.processing;
  public boolean isAlternateLockScreen = false;

  private void startLockActivity() {
    // Dismisses the progress dialog of the same class that lockScreenIfNeeded would show.
    if (isAlternateLockScreen) {
      DialogFragmentHelper.dismiss(BaseAppCompatActivity.this,
              AlternateProgressDialogFragment.class);
    } else {
      DialogFragmentHelper.dismiss(BaseAppCompatActivity.this,
              ProgressDialogFragment.class);
    }
  }

  public final void lockScreenIfNeeded() {
    try {
      // Shows a dialog only while work is pending and only if one of that class isn't already up,
      // so repeated calls never stack dialogs. Any exception is logged at debug level and
      // otherwise ignored.
      if (!getLockManager().isIdle()) {
        if (isAlternateLockScreen) {
          if (!DialogFragmentHelper.isShowing(BaseAppCompatActivity.this,
                  AlternateProgressDialogFragment.class)) {
            DialogFragmentHelper.show(BaseAppCompatActivity.this,
                    AlternateProgressDialogFragment.class,
                    processingMessage, null,
                            dismissOnLock,
                            lockOnBackground);
          }
        } else {
          if (!DialogFragmentHelper.isShowing(BaseAppCompatActivity.this,
                  ProgressDialogFragment.class)) {
            DialogFragmentHelper.show(BaseAppCompatActivity.this,
                    ProgressDialogFragment.class,
                    processingMessage, null,
                            dismissOnLock,
                            lockOnBackground);
          }
        }
      }
    } catch (Exception e) {
      Logger.debug(BaseAppCompatActivity.class.getSimpleName(), e);
    }
  }

  // Flags passed on to the processing dialog.
  public boolean dismissOnLock = true;
  public boolean lockOnBackground = true;

  // Receives screen activity broadcasts from ScreenMonitorService.
  public BroadcastReceiver screenMonitorReceiver;
  public int delayMillis = 1000;

  public final void lockAfterDelay(boolean delayed) {
    // The delayed path posts to a Handler on the calling thread's looper and runs after
    // delayMillis, 1000 ms unless changed.
    if (delayed) {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          lockScreenIfNeeded();
        }
      }, delayMillis);
    } else {
      lockScreenIfNeeded();
    }
  }

  /**
   * Called when an operation has finished, with the error message of a failed
   * server response or null. Subclasses that want to show the message should override it.
   */
  public void onLockedWithMessage(String errorMessage){}

  public void onLockError(Throwable t){}

  public void onAuthSuccess(AuthOperation successOperation) {
    startLockActivity();
    onLockedWithMessage(null);
  }

  @Override
  public void onAuthResult(AuthOperation successOperation, Object newRole) {
    startLockActivity();
    onLockedWithMessage(null);
  }

  @Override
  public void onAuthError(AuthOperation failureOperation, Throwable throwable) {
    // Both branches dismiss the dialog first. A server ResponseException passes its message to
    // onLockedWithMessage; any other throwable goes to onLockError.
    if (!(throwable instanceof ServerApi.ResponseException)) {
      startLockActivity();
      onLockError(throwable);
    } else {
      String errorMessage = (throwable).getMessage();
      startLockActivity();
      onLockedWithMessage(errorMessage);
    }
  }

  public void showProgress() {
    // The bar appears only when the SHOW_PROGRESS setting is on or the app is offline.
    // hideProgress hides it in every case, and both do nothing when the layout has no progressBar.
    if (SettingsManager.getBooleanSetting(SettingsDTO.SettingType.SHOW_PROGRESS) ||
        BusinessUtils.isOfflineMode()) {
      View progressBar = findViewById(R.id.progressBar);
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  public void hideProgress() {
    View progressBar = findViewById(R.id.progressBar);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The receiver is only built here; it is registered in onResume and unregistered in onPause.
    screenMonitorReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final ScreenMonitorService.ScreenStats dto =
                (ScreenMonitorService.ScreenStats) intent.getSerializableExtra(
                ScreenMonitorService.ScreenStats.class.getName());
        long maxIdleSeconds =
          SettingsManager.getLongSetting(SettingsDTO.SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS);
        // A negative setting turns the inactivity check off; onPause and onResume use the
        // equivalent test of zero or more.
        if (maxIdleSeconds > -1) {
          // When the stats report a count of 1, the role is dropped at once with no timing check.
          if (dto.count == 1) {
            applyAnonymousRoleIfSuperuser();
          } else {
            // Only checked while the screen is on: the time it was last off counts as idle. With
            // a limit of 300, a span of 301 seconds triggers; exactly 300 does not.
            if (dto.screenOn) {
              final Seconds secondsBetween =
                Seconds.secondsBetween(dto.lastScreenOff, dto.lastScreenOn);
              if (secondsBetween.getSeconds() > maxIdleSeconds) {
                // Resets the service's stats before dropping the role, so the same off period is
                // not counted again.
                String action = LicenseAction.SCREEN_STATS_RESET;
                Intent serviceIntent = new Intent(BaseAppCompatActivity.this,
                        ScreenMonitorService.class);
                serviceIntent.setAction(action);
                startService(serviceIntent);
                applyAnonymousRoleIfSuperuser();
              }
            }
          }
        }
      }
    };

    // Hides the bar if the layout already has one.
    View progressBar = findViewById(R.id.progressBar);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  public final void applyAnonymousRoleIfSuperuser() {
    // Changes roles only when online and the user is a superuser, replacing all roles with
    // ANONYMOUS alone.
    if (NetworkState.isOnline() &&
        PermissionsState.hasRole(UserRoles.Role.SUPERUSER)) {
      PermissionsState.setRoles(Arrays.asList(UserRoles.Role.ANONYMOUS), null);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // Detaches this activity so LockManager callbacks stop reaching it while paused.
    getLockManager().listener = null;
    startLockActivity();

    // Uses the same condition as the registration in onResume. Any exception while unregistering
    // is logged and ignored.
    if (SettingsManager.getLongSetting(SettingsDTO.SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS) >= 0) {
      try {
        LocalBroadcastManager.getInstance(BaseAppCompatActivity.this)
          .unregisterReceiver(screenMonitorReceiver);
      } catch (Exception e) {
        Logger.debug(BaseAppCompatActivity.class.getSimpleName(), e);
      }
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    // Makes this activity the listener. If work is still pending, the dialog is shown again after
    // the usual delay.
    getLockManager().listener = this;

    if (!getLockManager().isIdle()) {
      lockAfterDelay(true);
    }

    if (SettingsManager.getLongSetting(SettingsDTO.SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS) >= 0) {
      // The receiver is registered before the stats request is sent 100 ms later, so broadcasts
      // sent after the request can reach it.
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(LicenseAction.SCREEN_STATS_REQUEST);
      LocalBroadcastManager.getInstance(this)
        .registerReceiver(screenMonitorReceiver, intentFilter);
      // Start the screen monitor after a short delay.
      new android.os.Handler().postDelayed(
        new Runnable() {
          public void run() {
            String action = LicenseAction.SCREEN_STATS_REQUEST;
            Intent intent = new Intent(BaseAppCompatActivity.this,
                    ScreenMonitorService.class);
            intent.setAction(action);
            startService(intent);
          }
        },
        100);
    }

    // Guest and anonymous users get immersive mode on every resume.
    if (PermissionsState.hasRole(UserRoles.Role.GUEST) ||
        PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
      AppDialogs.applyImmersiveMode(this);
    }
    super.onResume();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // Each user interaction reschedules the autoplay task with its own delay while holding the
    // manager's lock.
    AutoplayManager autoplayManager = AutoplayManager.getInstance();
    synchronized (autoplayManager) {
      autoplayManager.schedule(autoplayManager.delayMillis, autoplayManager.task);
    }
  }
}
