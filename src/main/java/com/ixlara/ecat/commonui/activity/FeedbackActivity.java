/*
 * Lets the signed-in user write a subject and a message and send them to the server as feedback.
 * onCreate sends users with no current user to sign-in; otherwise it shows their email and
 * restores the subject and message, first from saved state and then from the intent extras. Send
 * validates both fields and appends an app and device report to the message. It then submits a
 * SendFeedbackTask to the lock manager shared through BaseAppCompatActivity. onLockedWithMessage
 * clears the form, confirms the send and closes the screen, while onLockError shows the error.
 * Back and home go through confirmDiscard, which asks before dropping a non-empty message.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.UserDTO;
import com.ixlara.ecatmanager.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import unnamed.AccountDialogs;
import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.AppInfo2;
import unnamed.DrawableUtils;
import unnamed.SyncUtils;
import unnamed.ErrorHandler;
import unnamed.NetworkState;
import unnamed.NotEmptyValidator;
import unnamed.ServerApi;
import unnamed.ServerUrls;
import unnamed.Validator;

public class FeedbackActivity extends BaseAppCompatActivity{

    public static final int DEFAULT_VALUE = 0;

    /**
     * Inner, non-static class, so each task keeps a reference to its activity while it runs on the
     * lock manager.
     */
    public class SendFeedbackTask implements Callable<Object> {

        public String email;
        public String subject;
        public String message;

        public SendFeedbackTask(String email, String subject, String message) {
            super();
            this.email = email;
            this.subject = subject;
            this.message = message;
        }

        @Override
        public Object call() throws Exception {
            String email = this.email;
            String subject = this.subject;
            String message = this.message;
            User user = new User();
            // The sender is identified only by username; the caller passes the current user's
            // username here, not the text of the email field.
            user.setUsername(email);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ENTITY", SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(user)));
            map.put("SUBJECT", subject);
            map.put("MESSAGE", message);
            MessageDTO request = new MessageDTO(18, map, null, null);
            MessageDTO result = ServerApi.sendRequest(ServerUrls.getServiceUrl(), request, false);
            if (result.getType() == 12){
                throw new MessageDTO.KnownException(result.getErrorCode(), String.valueOf(result.getContent()));
            }
            return null;
        }
    }
    /**
     * Only subject and message are FormEditText with validators; email is a plain EditText that is
     * filled in but never validated or read when sending.
     */
    public static class FormHolder{
        public EditText email;
        public FormEditText subject;
        public FormEditText message;
    }
    /**
     * Assigned in onCreate, so it is null before that and every method using it must run after
     * onCreate.
     */
    public FormHolder holder;

    @Override
    public void onLockedWithMessage(String message) {
        // The fields are cleared before the dialog, so a draft is not restored if the screen is
        // recreated while the dialog is up; finish() only happens when the dialog's callback runs.
        holder.subject.setText("");
        holder.message.setText("");
        String title = getString(R.string.information);
        String text = getString(R.string.successful_message_sent);
        AppDialogs.showMessageDialog(this, title, text, R.attr.mdIcActionInfo, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                finish();
                return null;
            }
        });
    }
    @Override
    public void onLockError(Throwable t) {
        ErrorHandler.showError(FeedbackActivity.this, t);
    }
    /**
     * Only the message decides: a form with a subject but an empty message closes without asking,
     * and declining the question (null callback) keeps the screen open.
     */
    public final void confirmDiscard(){
        if (TextUtils.isEmpty(holder.message.getText().toString())){
            finish();
        } else {
            String message = getString(R.string.question_discard_message);
            AppDialogs.showQuestion(this, message, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    finish();
                    return null;
                }
            }, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never closes a non-empty message without
        // confirmation.
        confirmDiscard();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme comes from AppDialogs and is applied before super.onCreate so that the layout
        // is inflated with it.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        holder = new FormHolder();

        holder.email = (EditText) findViewById(R.id.txt_email);
        holder.subject = (FormEditText) findViewById(R.id.txt_subject);
        holder.message = (FormEditText) findViewById(R.id.txt_message);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.feedback);

        // Each validator reports the empty_field_error_message text when testValidity runs at send
        // time.
        holder.subject.addValidators(new Validator[]{new NotEmptyValidator(getString(R.string.empty_field_error_message))});
        holder.message.addValidators(new Validator[]{new NotEmptyValidator(getString(R.string.empty_field_error_message))});

        User user = NetworkState.getInstance().getCurrentUser();
        if (user == null) {
            // finish() and the sign-in screen are posted to run after onCreate returns; in this
            // branch the fields are left unfilled.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    finish();
                    AccountDialogs.openAccountSignIn(FeedbackActivity.this, null);
                }
            });
        } else {
            holder.email.setText(user.getEmail());

            Bundle i = getIntent() == null ? null : getIntent().getExtras();

            // Saved state wins over the intent. onSaveInstanceState stores "" for an empty field,
            // and "" is not null, so a subject the user cleared stays cleared after rotation
            // instead of being refilled from the extras.
            String subject = savedInstanceState == null ? null : savedInstanceState.getString("SUBJECT");
            if (subject == null) {
                subject = i == null ? null : i.getString("SUBJECT");
            }
            String message = savedInstanceState == null ? null : savedInstanceState.getString("MESSAGE");
            if (message == null) {
                message = i == null ? null : i.getString("MESSAGE");
            }
            holder.subject.setText(subject);
            holder.message.setText(message);
            // Focus goes to the subject when it is empty, otherwise straight to the message.
            if (TextUtils.isEmpty(subject)){
                holder.subject.requestFocus();
            } else {
                holder.message.requestFocus();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, R.string.send)
                .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionAccept))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmDiscard();
        } else if (id == R.id.action_bar_done){
            boolean valid = true;
            // The non-short-circuit & makes both validators run, so both fields show their errors
            // in one tap even when the first already failed.
            valid = holder.subject.testValidity() & valid;
            valid = holder.message.testValidity() & valid;
            if (valid){
                // getCurrentUser() is dereferenced here, so a signed-in user is required at send
                // time, not only at creation.
                String email = NetworkState.getInstance().getCurrentUser().getUsername();
                String subject = holder.subject.getText().toString();
                final String message;
                {
                    // the message is followed by a plain-text report about the app and the device
                    StringBuilder sb = new StringBuilder();
                    // Three newlines and a dashed line separate the user's text from the report;
                    // the build fields come from android.os.Build and the version values from
                    // AppInfo2.
                    sb.append(holder.message.getText().toString()).append("\n\n\n")
                            .append("----------------------------------------------------------------\n")
                            .append("APP_NAME = ").append(AppContext.appInfo.getAppName()).append("\n")
                            .append("APP_VERSION_CODE = ").append(AppInfo2.getVersionCode(AppContext.context)).append("\n")
                            .append("APP_VERSION_NAME = ").append(AppInfo2.getVersionName(AppContext.context)).append("\n")
                            .append("PHONE_MODEL = ").append(Build.MODEL).append("\n")
                            .append("BRAND = ").append(Build.BRAND).append("\n")
                            .append("ANDROID_VERSION = ").append(Build.VERSION.RELEASE).append("\n");
                    message = sb.toString();
                }
                processingMessage = R.string.sending;
                // The form is not cleared here; that happens only on success in
                // onLockedWithMessage, so a failed send keeps the draft.
                BaseAppCompatActivity.getLockManager().submit(new SendFeedbackTask(email, subject, message));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same SUBJECT and MESSAGE keys that onCreate reads first when
        // recreating.
        outState.putString("SUBJECT", holder.subject.getText().toString());
        outState.putString("MESSAGE", holder.message.getText().toString());
        super.onSaveInstanceState(outState);
    }

}
