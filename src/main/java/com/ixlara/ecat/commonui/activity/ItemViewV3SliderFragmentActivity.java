/*
 * Hosts one slideshow fragment as the activity's whole content, passing it a slideshow key taken
 * from saved state or, failing that, from the launch intent's extras. After recreation, the
 * fragment already attached under its tag is reused instead of building a new one. A launch
 * without extras closes the activity at once.
 */
package com.ixlara.ecat.commonui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.PlaySlidesFragment;

@SuppressWarnings({"unused", "DefaultFileTemplate"})
public class ItemViewV3SliderFragmentActivity extends BaseAppCompatActivity {

    public Fragment contentFragment;

    /**
     * Called when the activity is first created.
     */

     @Override
     public void onCreate(final Bundle savedInstanceState) {
         // The theme is set before super.onCreate so that it is in effect when the window and
         // views are created.
         setTheme (R.style.Theme_MenuDroid);
         super.onCreate(savedInstanceState);
         Bundle extras = null;
         if (getIntent() != null) {
             extras = getIntent().getExtras();
         }

         final Bundle bundle = extras;

         if (bundle == null) {
             // Without extras there is no slideshow to show, so nothing else in this method runs.
             finish();
         }
         else {
             // A key saved in instance state takes priority over the one in the intent extras.
             String slideshowKey = savedInstanceState == null ? null : savedInstanceState.getString("PLAY_SLIDES_PARAMS_KEY");
             if (slideshowKey == null) {
                 slideshowKey = bundle.getString("PLAY_SLIDES_PARAMS_KEY");
             }

             if (savedInstanceState != null) {
                 // After recreation the fragment manager has already restored the fragment, so it
                 // is looked up by its tag instead of being rebuilt.
                 contentFragment = getSupportFragmentManager().findFragmentByTag("ITEM_VIEW_V3_SLIDER_CONTENT_FRAGMENT_TAG");
             }

             if (contentFragment == null) {
                 contentFragment = new PlaySlidesFragment();
                 Bundle args = new Bundle();
                 args.putInt("THEME", R.style.Theme_MenuDroid);
                 args.putString("PLAY_SLIDES_PARAMS_KEY", slideshowKey);
                 args.putBoolean("SHOW_LICENSE_INDICATOR_KEY", true);
                 contentFragment.setArguments(args);
             }

             FragmentManager fm = getSupportFragmentManager();
             FragmentTransaction tx = fm.beginTransaction();
             // Replacing under the same tag lets the lookup above find this fragment the next time
             // the activity is recreated.
             tx.replace(android.R.id.content, contentFragment, "ITEM_VIEW_V3_SLIDER_CONTENT_FRAGMENT_TAG");
             tx.commit();

             AppDialogs.fadeIn(findViewById(android.R.id.content));
         }
     }
     
}
