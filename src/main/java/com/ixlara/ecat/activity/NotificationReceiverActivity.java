/*
 * Shows a notification over a transparent, title-less, full-screen window. onCreate reads the
 * type, title, message and data extras and passes them to ErrorHandler.show. A tap anywhere on the
 * empty layout finishes the activity, and with no extras only that bare layout appears.
 */
package com.ixlara.ecat.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.ErrorHandler;
import unnamed.ErrorNotifier;

public class NotificationReceiverActivity extends Activity {
    //region Activity Override Functions
    @Override
    public void onCreate(Bundle instance) {
        // The theme and the no-title feature are set before super.onCreate, since window features
        // must be requested before content is added.
        setTheme(AppDialogs.getAppTheme());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(instance);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(getResources().getColor(R.color.transparent));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationReceiverActivity.this.finish();
            }
        });
        setContentView(layout);

        // Any of the four extras may be absent and is then passed on as null.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            ErrorNotifier.NotificationType notificationType = (ErrorNotifier.NotificationType) extras.getSerializable("NOTIFICATION_TYPE");
            String notificationTitle = extras.getString("NOTIFICATION_TITLE");
            String notificationMessage = extras.getString("NOTIFICATION_MESSAGE");
            Object notificationData = extras.getSerializable("NOTIFICATION_DATA");

            ErrorHandler.show(this, notificationType, notificationTitle, notificationMessage, notificationData);
        }
    }
    //endregion
}
