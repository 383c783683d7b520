// Stand-in for FormEditText of the android-form-edittext library (com.andreabaccega), which no Maven registry serves.
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ixlara.ecatmanager.R;

import unnamed.Validator;

/**
 * An EditText that checks its text against the validators added to it. A failed check shows the
 * validator's message as the field's error; Android clears it when the user edits the text.
 */
public class FormEditText extends EditText {

    private final List<Validator> validators = new ArrayList<>();

    /** The emptyAllowed attribute, named after the library's: an optional field may stay empty. */
    private final boolean emptyAllowed;

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
        emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
        a.recycle();
    }

    /**
     * Adds validators after the ones already added. All of them must pass, in order.
     */
    public void addValidators(Validator... validators) {
        Collections.addAll(this.validators, validators);
    }

    /**
     * Runs the validators in order. On the first failure it sets that validator's message as the
     * error and returns false; when all pass it clears the error and returns true. An empty
     * field with emptyAllowed passes without running them.
     */
    public boolean testValidity() {
        if (emptyAllowed && TextUtils.isEmpty(getText())) {
            setError(null);
            return true;
        }
        for (Validator validator : validators) {
            if (!validator.isValid(this)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }
}
