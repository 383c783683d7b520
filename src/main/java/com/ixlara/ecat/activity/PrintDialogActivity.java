package com.ixlara.ecat.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppDialogs;
import unnamed.OrderActions;

/**
 * Prints the image given as the intent's data (with extra "title" naming the job) through the
 * Android print framework; the screen closes when the print UI returns. Used when printing could
 * not start from the screen that asked for it; a failure is shown in an error dialog.
 */
public class PrintDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String title = getIntent().getStringExtra("title");
        Bitmap bitmap = PrintBitmap.loadBitmap(this, uri);
        if (bitmap == null) {
            finish();
            return;
        }
        try {
            OrderActions.printBitmapWithPrintManager(this, title, bitmap);
        } catch (Exception e) {
            AppDialogs.showErrorDialog(this, e, null);
        }
    }

    /** Back from the print UI: the job has been handed over, so this screen closes. */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
