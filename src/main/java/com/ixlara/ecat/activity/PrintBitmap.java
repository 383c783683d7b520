package com.ixlara.ecat.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlara.ecatmanager.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import unnamed.AppDialogs;
import unnamed.Logger;
import unnamed.OrderActions;

/**
 * Print preview of a rendered order: shows the image saved at the Uri extra (key
 * {@code Uri.class.getName()}) with Print and Cancel buttons. Print sends it to
 * {@link OrderActions#printImage} (the Android print framework) and the preview closes. Extras
 * "TITLE" and "TYPE" name the print job and the image's media type.
 */
public class PrintBitmap extends AppCompatActivity {

    public static final String TAG = PrintBitmap.class.getSimpleName();

    /** The screen that asked for the preview; printing runs from it when it is still alive. */
    public static WeakReference<Activity> callerActivity;

    public Uri uri;
    public String title;
    public String mediaType;
    public Bitmap bitmap;
    public boolean printStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getParcelableExtra(Uri.class.getName());
        title = getIntent().getStringExtra("TITLE");
        mediaType = getIntent().getStringExtra("TYPE");
        if (title != null) {
            setTitle(title);
        }
        bitmap = loadBitmap(this, uri);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(this);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        scroll.addView(image, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button print = new Button(this);
        print.setText(R.string.print);
        print.setEnabled(bitmap != null);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
        buttons.addView(cancel);
        buttons.addView(print);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (printStarted) {
            finish();
        }
    }

    /** Prints from the caller screen when it is still there, else from this one, then closes. */
    public void print() {
        Activity activity = callerActivity != null ? callerActivity.get() : null;
        if (activity == null || activity.isFinishing()) {
            activity = this;
        }
        try {
            OrderActions.printImage(activity, bitmap, uri, title, mediaType);
            // A print job started from this screen needs it until the print UI returns.
            if (activity != this) {
                finish();
            } else {
                printStarted = true;
            }
        } catch (Exception e) {
            AppDialogs.showErrorDialog(this, e, null);
        }
    }

    /** Reads the image at uri; null when there is none or it cannot be read. */
    public static Bitmap loadBitmap(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }
}
