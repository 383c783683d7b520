package com.ixlara.ecat.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

import unnamed.AppDialogs;
import unnamed.DrawableUtils;
import unnamed.ErrorHandler;
import unnamed.NavigationHelper;
import unnamed.PlaySlidesConfigFragment;
import unnamed.SettingsManager;
import unnamed.ValidationException;

/**
 * Slide player settings: hosts {@link PlaySlidesConfigFragment} for the setting type passed as the
 * extra {@code SettingsDTO.SettingType.class.getName()} (default PLAY_SLIDES_PARAMS_CONFIG_01).
 * Save stores the form in that setting; Play shows the slides of the form as it is (full screen
 * only with licence 73, see {@link SlideHelper#launchSlidePlayer}).
 */
public class SlidePlayerFragmentActivity extends BaseAppCompatActivity {

    public static final String CONTENT_FRAGMENT_TAG = "SLIDE_PLAYER_CONFIG_CONTENT_FRAGMENT_TAG";

    public PlaySlidesConfigFragment contentFragment;
    public SettingsDTO.SettingType settingType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_plus_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.configure_slides_player);

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        settingType = extras == null ? null
                : (SettingsDTO.SettingType) extras.getSerializable(SettingsDTO.SettingType.class.getName());
        if (settingType == null) {
            settingType = SettingsDTO.SettingType.PLAY_SLIDES_PARAMS_CONFIG_01;
        }

        // After recreation the fragment manager has restored the form with its own state.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
            if (restored instanceof PlaySlidesConfigFragment) {
                contentFragment = (PlaySlidesConfigFragment) restored;
            }
        }
        if (contentFragment == null) {
            contentFragment = new PlaySlidesConfigFragment();
            Bundle args = new Bundle();
            args.putInt("THEME", AppDialogs.getAppTheme());
            args.putSerializable(SettingsDTO.SettingType.class.getName(), settingType);
            contentFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frg_container, contentFragment, CONTENT_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem play = menu.add(Menu.NONE, R.id.action_bar_play_slides, Menu.NONE, R.string.play_slides);
        play.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem save = menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, R.string.save);
        save.setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept));
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmExit();
            return true;
        } else if (id == R.id.action_bar_done) {
            saveChanges();
            return true;
        } else if (id == R.id.action_bar_play_slides) {
            playSlides();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /** Asks to save when the form differs from the stored setting, then leaves. */
    public void confirmExit() {
        boolean modified;
        try {
            modified = contentFragment != null && contentFragment.views != null && contentFragment.isModified();
        } catch (Exception e) {
            // A delay that does not parse counts as a change: the user decides whether to save.
            modified = true;
        }
        if (!modified) {
            NavigationHelper.finishUnlessMain(this);
            return;
        }
        AppDialogs.showConfirm(this,
                getString(R.string.question_save_modified_data),
                getString(R.string.warning),
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        saveChanges();
                        return null;
                    }
                },
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        NavigationHelper.finishUnlessMain(SlidePlayerFragmentActivity.this);
                        return null;
                    }
                });
    }

    /** Validates the form, stores it in the setting and leaves. */
    public void saveChanges() {
        SlideHelper.PlaySlidesParams params = readValidForm();
        if (params == null) {
            return;
        }
        SettingsManager.setSetting(settingType, params.toString());
        SettingsManager.getInstance().save();
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        NavigationHelper.finishUnlessMain(this);
    }

    /** Plays the slides of the form as it is, without saving it. */
    public void playSlides() {
        SlideHelper.PlaySlidesParams params = readValidForm();
        if (params == null) {
            return;
        }
        if (!SlideHelper.launchSlidePlayer(this, params)) {
            AppDialogs.showWarning(this, getString(R.string.no_items_for_slide_player));
        }
    }

    /** The params of the form, or null (with the error shown) when a field is not valid. */
    private SlideHelper.PlaySlidesParams readValidForm() {
        if (contentFragment == null || contentFragment.views == null) {
            return null;
        }
        try {
            if (contentFragment.hasValidInputs()) {
                return contentFragment.buildPlaySlidesParams();
            }
        } catch (Exception e) {
            // a delay that does not parse as a number
        }
        ErrorHandler.showError(this, new ValidationException(getString(R.string.validation_error_message)));
        return null;
    }
}
