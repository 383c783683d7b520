/*
 * Activates the signed-in user's account by collecting a new password twice. onCreate takes the
 * current user from NetworkState, pre-fills the username, secret question and secret answer, and
 * closes the screen at once if there is no such user. attemptActivation validates the fields and
 * submits an ActivateUserTask to the shared lock manager. The task calls the server, stores the
 * password on the current user only on success, and always ends by throwing a ResponseException
 * that carries either the server's error or the success text. onLockedWithMessage uses that text
 * to choose between showing an error and saving the sign-in credentials and finishing.
 */
package com.ixlara.ecat.commonui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DimensionUtils;
import unnamed.EntitySaver;
import unnamed.ErrorHandler;
import unnamed.NavigationHelper;
import unnamed.NetworkState;
import unnamed.ServerApi;
import unnamed.ValidationException;

/**
 * Screen that activates the current user's account by setting its password.
 */
public class AccountActivationActivity extends BaseAppCompatActivity {

    /**
     * Filled in onCreate and read by attemptActivation, so onCreate must have run before any
     * activation attempt.
     */
    public AccountActivationViews views = new AccountActivationViews();

    public static final int DEFAULT_ID = 0;

    /**
     * An inner class rather than a static one, so call can read string resources through the
     * enclosing activity.
     */
    public class ActivateUserTask implements Callable<Object> {

        public User user;

        public ActivateUserTask(User user) {
            this.user = user;
        }

        @Override
        public Object call() throws Exception {
            // Null stands for success; a ResponseException with an empty message also counts as
            // success, because TextUtils.isEmpty treats "" like null.
            String errorMessage = null;
            try {
                ServerApi.activateUser(user);
            } catch (ServerApi.ResponseException ex) {
                errorMessage = ex.getMessage();
            }
            boolean activated = TextUtils.isEmpty(errorMessage);
            if (activated) {
                errorMessage = AccountActivationActivity.this.getString(R.string.successful_user_activation_process);
            }
            // The stored current user takes the entered password only when the server call
            // above reported no error.
            if (activated) {
                // The entered password is written onto the object returned by getCurrentUser, put
                // back into state.currentUser under a lock on the NetworkState instance, and then
                // persisted by save().
                User newUser = NetworkState.getInstance().getCurrentUser();
                newUser.setPassword(user.getPassword());
                NetworkState state = NetworkState.getInstance();
                synchronized (state) {
                    state.currentUser = newUser;
                }
                NetworkState.getInstance().save();
            }
            // The resulting message is handed back through the exception
            throw new ServerApi.ResponseException(errorMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout is
        // styled with it.
        setTheme(R.style.Theme_MenuDroid_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activation);
        // Set up the activation form.
        views.usernameView = (EditText) findViewById(R.id.txt_username);
        views.passwordView = (FormEditText) findViewById(R.id.txt_password);
        views.repeatPasswordView = (FormEditText) findViewById(R.id.txt_password_repeated);
        views.secretQuestionView = (EditText) findViewById(R.id.txt_secret_question);
        views.secretAnswerView = (EditText) findViewById(R.id.txt_secret_answer);
        views.containerView = findViewById(R.id.lyt_activate_user);
        views.imageView = (ImageView) findViewById(R.id.img_activate_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.user_activation_process_title);
        //Set validators
        views.passwordView.addValidators(User.Validators.getEmailCharsValidators());
        views.repeatPasswordView.addValidators(User.Validators.getEmailCharsValidators());

        // Without a current user nothing is set up, and finish is posted through a Handler so it
        // runs after onCreate has returned.
        User user = NetworkState.getInstance().getCurrentUser();
        if (user != null) {
            views.usernameView.setText(user.getUsername());
            views.secretQuestionView.setText(user.getSecretQuestion());
            views.secretAnswerView.setText(user.getSecretAnswer());

            // The Done action, or an Enter key-down, on the repeat field submits the form in the
            // same way as the toolbar's done item.
            views.repeatPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                            && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        attemptActivation();
                        return true;
                    }
                    return false;
                }
            });

            ContextThemeWrapper contextTheme = new ContextThemeWrapper(this, BusinessUtils.getDefaultThemeResource(true));
            DimensionUtils.setBackground(views.containerView, DimensionUtils.resolveBackground(contextTheme));
            // The icon is tinted white at alpha 255; mutate is called first so the tint does not
            // alter other users of the same drawable resource.
            int color = getResources().getColor(R.color.white_100);
            Integer dim = 255;
            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_user_activate_black);
            drawable.mutate();
            ColorUtils.tint(drawable, color, dim);
            views.imageView.setImageDrawable(drawable);

            if (views.containerView != null) {
                // A tap anywhere on the activation container starts an activation attempt.
                views.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptActivation();
                    }
                });
            }
            // Set only when a user exists, as the text shown while the task runs.
            processingMessage = R.string.user_activation_process_message;
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AccountActivationActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onLockError(Throwable exception) {
        ErrorHandler.showError(this, exception);
    }

    @Override
    public void onLockedWithMessage(String message) {
        // Any message other than the success text is shown as an error and the screen stays open.
        if (!getString(R.string.successful_user_activation_process).equals(message)) {
            // Wrapped in a ResponseException so ErrorHandler shows it like a server error, and the
            // user can correct the password and try again.
            ErrorHandler.showError(this, new ServerApi.ResponseException(message));
            return;
        }
        // The username and password now stored on the current user, including the password set by
        // the task, become the sign-in credentials.
        NetworkState.getInstance().setSignInCredentials(NetworkState.getInstance().getCurrentUser().getUsername(),
                NetworkState.getInstance().getCurrentUser().getPassword());
        // Finishes only after the credentials have been stored.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item and the home arrow both go through finishUnlessMain, and done starts
        // activation; super.onOptionsItemSelected is still called in every case.
        int id = item.getItemId();
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_done) {
            attemptActivation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the password fields and, if they are valid, starts the
     * activation of the account. Otherwise the errors are presented.
     */
    public final void attemptActivation() {

        // The single & evaluates both testValidity calls, so both fields show their errors; with
        // && a failing first field would hide the second field's error.
        if (views.passwordView.testValidity() & views.repeatPasswordView.testValidity()) {
            // Check for a valid passwords, if the user entered one.

            ArrayList<String> messages = new ArrayList<>();
            // An empty password is reported ahead of a mismatch, so the list holds at most one
            // message; for example "abc" against "abd" yields only the mismatch text.
            if (views.passwordView.getText().toString().length() == 0) {
                messages.add(getString(R.string.login_password_is_missing));
            } else if (!views.passwordView.getText().toString().equals(views.repeatPasswordView.getText().toString())) {
                messages.add(getString(R.string.passwords_do_not_match));
            }
            if (messages.size() != 0) {
                String aggregatedMessages = EntitySaver.aggregateMessages(messages);
                ErrorHandler.showError(this, new ValidationException(aggregatedMessages));
            } else {
                // A new User carries the entered password and the pre-filled, possibly edited,
                // username, secret question and secret answer to the server.
                User user = new User();
                user.setUsername(views.usernameView.getText().toString());
                user.setPassword(views.passwordView.getText().toString());
                user.setSecretQuestion(views.secretQuestionView.getText().toString());
                user.setSecretAnswer(views.secretAnswerView.getText().toString());
                // Submitting returns at once; the outcome arrives later through onLockError or
                // onLockedWithMessage.
                BaseAppCompatActivity.getLockManager().submit(new ActivateUserTask(user));
            }
        }
    }

    /**
     * A plain holder so the views are looked up once in onCreate rather than on every attempt.
     */
    public static class AccountActivationViews {

        public TextView usernameView;

        public FormEditText passwordView;

        public FormEditText repeatPasswordView;

        public TextView secretQuestionView;

        public TextView secretAnswerView;

        public View containerView;

        public ImageView imageView;
    }
}
