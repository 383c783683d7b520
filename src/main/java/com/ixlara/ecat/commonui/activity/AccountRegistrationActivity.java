/*
 * Registers a new account from a form with the e-mail entered twice, first and last names, a
 * country with autocompletion, and a hidden referrer. onCreate sets up the validators, pre-fills
 * the e-mail from saved state or the launching intent, and makes the Done key, Enter, the
 * container and the toolbar item all call attemptRegistration. That method validates the form,
 * builds a User with a random guid and a generated password, and maps the country name to its
 * code. It then stores the username in the settings, checks that both e-mails match, saves the
 * user and submits a CreateUserTask. The task's success or error text is shown in an information
 * dialog that then opens sign-in and closes this screen.
 */
package com.ixlara.ecat.commonui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DimensionUtils;
import unnamed.EntitySaver;
import unnamed.ErrorHandler;
import unnamed.IdGenerator;
import unnamed.NavigationHelper;
import unnamed.RegexValidator;
import unnamed.ServerApi;
import unnamed.SettingsManager;
import unnamed.SpinnerAdapter2;
import unnamed.ValidationException;
import unnamed.Validator;

/**
 * Screen for registering a new user account.
 */
public class AccountRegistrationActivity extends BaseAppCompatActivity {

    /**
     * Filled in onCreate and read by attemptRegistration and the editor listeners.
     */
    public AccountRegistrationViews views = new AccountRegistrationViews();

    public static final int DEFAULT_ID = 0;

    /**
     * An inner class so call can read string resources through the enclosing activity; like the
     * activation task, it always ends by throwing.
     */
    public class CreateUserTask implements Callable<Object> {

        public User user;

        public CreateUserTask(User user) {
            this.user = user;
        }

        @Override
        public Object call() throws Exception {
            // Null means addUser succeeded; a ResponseException with an empty message is also
            // taken as success by the check below.
            String errorMessage = null;
            try {
                ServerApi.addUser(user);
            } catch (ServerApi.ResponseException ex) {
                errorMessage = ex.getMessage();
            }
            if (TextUtils.isEmpty(errorMessage)) {
                // The success text is formatted with the user's e-mail, for example the address
                // typed into the username field.
                errorMessage = String.format(AccountRegistrationActivity.this.getString(R.string.successful_create_user_process), user.getEmail());
            }
            // The resulting message is handed back through the exception
            throw new ServerApi.ResponseException(errorMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ends up as the saved-state value, else the intent extra, else an empty string.
        String userName = "";
        setTheme(R.style.Theme_MenuDroid_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_registration);
        // Set up the registration form.
        views.usernameView = (FormEditText) findViewById(R.id.txt_username);
        views.emailConfirmationView = (FormEditText) findViewById(R.id.txt_email_confirmation);
        views.firstNameView = (FormEditText) findViewById(R.id.txt_first_name);
        views.lastNameView = (FormEditText) findViewById(R.id.txt_last_name);
        views.countryView = (AutoCompleteTextView) findViewById(R.id.txt_country);
        views.referrerView = (FormEditText) findViewById(R.id.txt_referrer);
        views.containerView = findViewById(R.id.lyt_signup);
        views.imageView = (ImageView) findViewById(R.id.img_signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.new_user_registration_title);

        // The username field is checked as an e-mail address, as is its confirmation; the first
        // name is required and printable, while the last name only has to be printable.
        views.usernameView.addValidators(User.Validators.getEmailValidators());
        views.emailConfirmationView.addValidators(User.Validators.getEmailValidators());
        views.firstNameView.addValidators(User.Validators.getRequiredPrintableValidators());
        views.lastNameView.addValidators(User.Validators.getPrintableValidators());
        // Two patterns for the referrer: the first allows any run of printable characters, the
        // second at most 100, with "100" also inserted into the error text; a 101-character
        // printable entry fails only the second.
        Validator[] nameValidators = new Validator[]{
                //Invalid characters
                new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                //Field is too long
                new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message),
                        "100"), "\\p{Print}{0,100}"),
        };
        views.referrerView.addValidators(nameValidators);

        // The username is restored under the key USER_NAME; when that gives nothing, the intent
        // extra with the same key is tried below.
        if (savedInstanceState == null) {
            userName = "";
        } else {
            userName = (String) savedInstanceState.getSerializable("USER_NAME");
        }

        if (TextUtils.isEmpty(userName)) {
            // The intent and its extras may both be absent, and either case falls back to an empty
            // string.
            Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
            userName = extras != null ? (String) extras.get("USER_NAME") : "";
        }

        views.usernameView.setText(userName);

        // This array feeds the suggestions, and attemptRegistration reads it again to find codes
        // by position, so it must stay aligned with country_code_array.
        String[] countries = getResources().getStringArray(R.array.country_array);

        // Create the adapter and set it to the AutoCompleteTextView
        SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(this, countries);
        views.countryView.setAdapter(adapter);
        processingMessage = R.string.create_account_process_message;
        // Done, or an Enter key-down, in the country field submits the form.
        views.countryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    attemptRegistration();
                    return true;
                }
                return false;
            }
        });
        // Hidden, so its text normally stays empty and its validators are skipped in
        // attemptRegistration; its editor listener still submits like the others.
        views.referrerView.setVisibility(View.GONE);
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    attemptRegistration();
                    return true;
                }
                return false;
            }
        };
        views.referrerView.setOnEditorActionListener(listener);

        // Same white tint at alpha 255 on a mutated drawable as on the activation screen, so the
        // shared resource is not changed.
        ContextThemeWrapper contextTheme = new ContextThemeWrapper(this, BusinessUtils.getDefaultThemeResource(true));
        DimensionUtils.setBackground(views.containerView, DimensionUtils.resolveBackground(contextTheme));
        int color = getResources().getColor(R.color.white_100);
        Integer dim = 255;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_signup_black);
        drawable.mutate();
        ColorUtils.tint(drawable, color, dim);
        views.imageView.setImageDrawable(drawable);

        if (views.containerView != null) {
            // A tap anywhere on the sign-up container starts a registration attempt.
            views.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptRegistration();
                }
            });
        }
    }

    @Override
    public void onLockError(Throwable exception) {
        // Errors are shown without closing the screen, so the form can be corrected.
        ErrorHandler.showError(this, exception);
    }

    @Override
    public void onLockedWithMessage(String message) {
        // Every message passed here, success or failure, is shown as information; once the
        // dialog's callback runs, sign-in opens with no preset value and this screen finishes.
        AppDialogs.showMessageDialog(AccountRegistrationActivity.this,
                getString(R.string.information),
                message,
                R.attr.mdIcActionInfo, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        AccountDialogs.openAccountSignIn(AccountRegistrationActivity.this, null);
                        AccountRegistrationActivity.this.finish();
                        return null;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item and the home arrow both go through finishUnlessMain, and done starts
        // registration; super.onOptionsItemSelected is still called in every case.
        int id = item.getItemId();
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_done) {
            attemptRegistration();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the registration form and, if it is valid, stores the new user
     * and starts its creation. Otherwise the errors are presented.
     */
    public final void attemptRegistration() {

        // The single & runs every testValidity call, so each invalid field shows its own error
        // rather than only the first one.
        boolean valid = views.usernameView.testValidity() &
                views.emailConfirmationView.testValidity() &
                views.firstNameView.testValidity() &
                views.lastNameView.testValidity();
        // The referrer is optional and only validated when filled in
        if (TextUtils.isEmpty(views.referrerView.getText().toString()) == false) {
            // &= keeps valid false once any earlier field has failed.
            valid &= views.referrerView.testValidity();
        }

        if (valid == false) {
            // Only a general message is shown here; the per-field errors come from testValidity
            // above.
            ErrorHandler.showError(this, new ValidationException(getString(R.string.validation_error_message)));
        } else {
            User user = new User();
            // The guid is a random UUID, the e-mail doubles as the username, and the password comes
            // from IdGenerator because the form asks for none.
            user.setGuid(UUID.randomUUID().toString());
            user.setEmail(views.usernameView.getText().toString());
            user.setUsername(user.getEmail());
            user.setPassword(IdGenerator.generate());
            user.setFirstNames(views.firstNameView.getText().toString());
            user.setLastNames(views.lastNameView.getText().toString());
            user.setReferrer(views.referrerView.getText().toString());
            String country = views.countryView.getText().toString();
            String[] countries = getResources().getStringArray(R.array.country_array);
            String[] countryCodes = getResources().getStringArray(R.array.country_code_array);
            // Case-insensitive linear search: with ["Chile","Peru"], typing "peru" stops at index
            // 1 and uses the code at index 1, while "Atlantis" runs to 2, which equals the length
            // and selects the branch below.
            int selectedCountry = 0;
            for (String c : countries) {
                if (c.equalsIgnoreCase(country)) {
                    break;
                }
                selectedCountry++;
            }
            if (selectedCountry < countries.length) {
                // The stored country name is the list's own spelling, not the typed text, so
                // "peru" is saved as "Peru".
                user.setCountryCode(countryCodes[selectedCountry]);
                user.setCountry(countries[selectedCountry]);
            } else {
                //User didn't select one from the list
                user.setCountryCode("ZZ");
                // The typed text is kept as the country name, paired with the fixed code on the
                // line above.
                user.setCountry(country);
            }
            // The username is saved in the settings before the e-mail confirmation check below, so
            // it is stored even when that check fails.
            SettingsManager.getInstance().getSettings().setUsername(views.usernameView.getText().toString());
            SettingsManager.getInstance().save();

            ArrayList<String> messages = new ArrayList<>();

            if (views.usernameView.getText().toString().equals(views.emailConfirmationView.getText().toString()) == false) {
                messages.add(getString(R.string.emails_do_not_match));
            }
            if (messages.size() != 0) {
                String aggregatedMessages = EntitySaver.aggregateMessages(messages);
                ErrorHandler.showError(this, new ValidationException(aggregatedMessages));
            } else {
                try {
                    // The user is saved locally first; if save throws, the task is not submitted
                    // and the exception is shown.
                    EntitySaver.save(user);
                    BaseAppCompatActivity.getLockManager().submit(new CreateUserTask(user));
                } catch (Exception ex) {
                    ErrorHandler.showError(this, ex);
                }
            }
        }
    }

    /**
     * A plain holder so the views are looked up once in onCreate.
     */
    public static class AccountRegistrationViews {
        public FormEditText usernameView;
        public FormEditText emailConfirmationView;
        public FormEditText firstNameView;
        public FormEditText lastNameView;
        public AutoCompleteTextView countryView;
        public FormEditText referrerView;
        public View containerView;
        public ImageView imageView;
    }
}
