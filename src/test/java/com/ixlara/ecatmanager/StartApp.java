package com.ixlara.ecatmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.Screens;
import unnamed.SettingsManager;
import unnamed.TimeKeeper;

/**
 * Starts the app under Robolectric as a user would: MyApplication, then the launcher activity.
 * Prints what the home screen shows and writes a screenshot to target/home.png. A start, not a
 * test: run it with the README's start commands. With -Decat.server=URI, -Decat.key=KEY and
 * -Decat.time=HOST:PORT it points the app at a running server stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("ecat.server");
        if (server != null) {
            SettingsManager.setSetting(SettingsDTO.SettingType.SERVER_BASE_URI, server);
            SettingsManager.setSetting(SettingsDTO.SettingType.SERVER_SHARED_KEY, System.getProperty("ecat.key"));
            SettingsManager.setSetting(SettingsDTO.SettingType.TIME_SERVER_HOST, System.getProperty("ecat.time"));
            SettingsManager.getInstance().save();
            System.out.println("Server: " + server + ", time synced: " + TimeKeeper.INSTANCE.sync(activityContext()));
        }
        // The device's Play billing service is the billing stand-in (see the licence screen).
        Screens.registerBilling();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen: " + activity.getTitle());
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
