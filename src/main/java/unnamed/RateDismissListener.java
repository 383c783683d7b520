/*
 * Handles dismissal of a rate prompt. It cancels the dialog, counts one more presentation,
 * restarts the stored install time at the current trusted time, and pushes the stored use count
 * below zero, all written through one preferences editor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class RateDismissListener implements DialogInterface.OnClickListener {

  public final Activity activity;

  public RateDismissListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();

    Context context = this.activity;
    String appPackage = IntentUtils.getPackageName();
    SharedPreferences prefs = context.getSharedPreferences(appPackage + ".APP_PREFS_NE", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    int timesPresented = prefs.getInt(appPackage + ".a2r_TIMES_MESSAGE_PRESENTED", 0);
    int uses = prefs.getInt(appPackage + ".a2r_APP_USES", 0);
    timesPresented++;
    editor.putInt(appPackage + ".a2r_TIMES_MESSAGE_PRESENTED", timesPresented);

    // Reset Install Date and set APP_USES below zero.
    editor.putLong(appPackage + ".a2r_INSTALL_DATE", TrustedTime.now().getMillis());
    // The use count becomes negative and grows with each dismissal. Example: 10 uses with
    // timesPresented now 2 stores -20.
    editor.putInt(appPackage + ".a2r_APP_USES", -(uses * timesPresented));
    PrefsHelper.applyOrCommit(editor);
  }
}
