/*
 * Manages the caption row under a TextInputLayout: addCaptionView and removeCaptionView place
 * caption views in a horizontal row added to the layout, and setCaptionState switches which
 * caption is visible, either at once or with a fade and slide. States are ints that getCaptionView
 * maps to views, 1 to the error view and 2 to the helper view, with 0 meaning no caption.
 * captionState holds what is shown and pendingState what is requested. updateCaptionState derives
 * a new pending state and passes both to setCaptionState, which in the animated path updates
 * captionState only when its AnimatorSet ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.ecatmanager.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public final class HelperTextManager
{
    public final TextInputLayout inputLayout;
    public ColorStateList helperTextColors;
    public int helperTextIndex;
    public final Context context;
    public Typeface captionTypeface;
    public CharSequence hintText;
    public boolean helperTextEnabled;
    public ColorStateList errorTextColors;
    public TextView helperView;
    /**
     * Set while an animated switch runs and reset to null in that switch's end callback;
     * cancelCaptionAnimator cancels it.
     */
    public Animator captionAnimator;
    /**
     * Number of views added through addCaptionView minus those removed through removeCaptionView;
     * the row is hidden when it reaches zero.
     */
    public int captionCount;
    public LinearLayout captionLayout;
    /**
     * State currently shown; in the animated path it lags behind the request until the animator
     * ends or is cancelled.
     */
    public int captionState;
    public CharSequence errorText;
    public TextView errorView;
    public FrameLayout captionFrame;
    public CharSequence helperText;
    public boolean errorVisible;
    /**
     * Read once from resources in pixels; an entering caption starts this distance above its
     * resting place and slides down to zero.
     */
    public final float captionTranslationY;
    /**
     * Requested state; isErrorShowing and shouldAnimateCaption read it, and updateCaptionState
     * rewrites it only while the error caption is the one shown.
     */
    public int pendingState;
    public int captionIndex;
    
    public HelperTextManager(final TextInputLayout inputLayout) {
        super();
        this.context = inputLayout.getContext();
        this.inputLayout = inputLayout;
        this.captionTranslationY = this.context.getResources().getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
    }
    
    /**
     * Appends animators for one caption view to the list, and does nothing when the view is null
     * or its caption type is disabled. Example switching from 1 to 2: the error view (viewState 1)
     * equals fromState, so it gets a single alpha animator to 0, while the helper view (viewState
     * 2) equals toState, so it gets an alpha animator to 1 plus the slide below.
     */
    public final void addCaptionAnimators(final List<Animator> animators, final boolean enabled, final TextView captionView, final int viewState, final int fromState, final int toState) {
        if (captionView == null) {
            return;
        }
        if (enabled) {
            // Only the caption that is leaving or entering gets animated
            if (viewState != toState) {
                if (viewState != fromState) {
                    return;
                }
            }
            int entering;
            if (toState == viewState) {
                entering = 1;
            }
            else {
                entering = 0;
            }
            float targetAlpha;
            if (entering != 0) {
                targetAlpha = 1.0f;
            }
            else {
                targetAlpha = 0.0f;
            }
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(captionView, View.ALPHA, new float[] { targetAlpha });
            alphaAnimator.setDuration(167L);
            alphaAnimator.setInterpolator(q1.a);
            animators.add(alphaAnimator);
            if (toState == viewState) {
                // Only the entering view slides, from -captionTranslationY to 0; the leaving one
                // fades in place.
                final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(captionView, View.TRANSLATION_Y, new float[] { -this.captionTranslationY, 0.0f });
                translationAnimator.setDuration(217L);
                translationAnimator.setInterpolator(q1.d);
                animators.add(translationAnimator);
            }
        }
    }
    
    /**
     * Maps 1 to errorView, 2 to helperView and anything else, including 0, to null, so every
     * caller must handle null.
     */
    public final TextView getCaptionView(final int state) {
        if (state != 1) {
            if (state != 2) {
                return null;
            }
            return this.helperView;
        }
        else {
            return this.errorView;
        }
    }
    
    /**
     * Returns the pixel size of dimenRes when useResource is true, otherwise the fallback
     * unchanged.
     */
    public final int getPaddingPx(final boolean useResource, final int dimenRes, final int fallback) {
        if (useResource) {
            return this.context.getResources().getDimensionPixelSize(dimenRes);
        }
        return fallback;
    }
    
    /**
     * Equal states return at once and skip the three inputLayout calls at the end. With animate,
     * both captions' animators go into one AnimatorSet kept in captionAnimator. captionState
     * changes only in onAnimationEnd, so the inputLayout calls below run while it still holds
     * fromState. Without animate, the views switch immediately and captionState is set before
     * those calls.
     */
    public final void setCaptionState(final int fromState, final int toState, final boolean animate) {
        if (fromState == toState) {
            return;
        }
        if (animate) {
            final AnimatorSet captionAnimator = new AnimatorSet();
            this.captionAnimator = captionAnimator;
            final ArrayList<Animator> list = new ArrayList<Animator>();
            this.addCaptionAnimators(list, this.helperTextEnabled, this.helperView, 2, fromState, toState);
            this.addCaptionAnimators(list, this.errorVisible, this.errorView, 1, fromState, toState);
            u1.N(captionAnimator, list);
            final TextView captionView = this.getCaptionView(fromState);
            final TextView captionView2 = this.getCaptionView(toState);
            // Because Animator.cancel also delivers onAnimationEnd, a cancelled switch still lands
            // on toState with the incoming view fully opaque and in place.
            captionAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    final HelperTextManager manager = HelperTextManager.this;
                    manager.captionState = toState;
                    manager.captionAnimator = null;
                    if (captionView != null) {
                        // Set to INVISIBLE rather than GONE so the caption keeps its space; a
                        // leaving error caption also loses its text.
                        captionView.setVisibility(4);
                        if (fromState == 1) {
                            final TextView errorView = HelperTextManager.this.errorView;
                            if (errorView != null) {
                                errorView.setText(null);
                            }
                        }
                    }
                    if (captionView2 != null) {
                        captionView2.setTranslationY(0.0f);
                        captionView2.setAlpha(1.0f);
                    }
                }
                
                @Override
                public void onAnimationStart(final Animator animator) {
                    if (captionView2 != null) {
                        // Made visible at the start so the alpha animator's fade-in can be seen.
                        captionView2.setVisibility(0);
                    }
                }
            });
            captionAnimator.start();
        }
        else if (fromState != toState) {
            // State 0 has no view, so each side is skipped when it is 0.
            if (toState != 0) {
                final TextView captionView3 = this.getCaptionView(toState);
                if (captionView3 != null) {
                    captionView3.setVisibility(0);
                    captionView3.setAlpha(1.0f);
                }
            }
            if (fromState != 0) {
                final TextView captionView4 = this.getCaptionView(fromState);
                if (captionView4 != null) {
                    captionView4.setVisibility(4);
                    if (fromState == 1) {
                        captionView4.setText(null);
                    }
                }
            }
            this.captionState = toState;
        }
        this.inputLayout.y();
        this.inputLayout.A(animate, false);
        this.inputLayout.H();
    }
    
    /**
     * True only when ro0.x accepts the layout, the layout is enabled, and something would visibly
     * change: the pending state differs from the shown one, no view is given, or the view's text
     * differs from the new text. Example: error shown (1), pending 1 and the same text gives
     * false.
     */
    public final boolean shouldAnimateCaption(final TextView textView, final CharSequence charSequence) {
        return ro0.x(this.inputLayout) && this.inputLayout.isEnabled() && (this.pendingState != this.captionState || textView == null || !TextUtils.equals(textView.getText(), charSequence));
    }
    
    /**
     * On the first call, builds a horizontal row spanning the layout's width, with a frame inside
     * it of zero width and weight 1, so the frame takes all the room the other row children leave.
     * Padding is applied now only if the edit text already exists. Every call increments
     * captionCount.
     */
    public void addCaptionView(final TextView textView, final int i) {
        if (this.captionLayout == null) {
            if (this.captionFrame == null) {
                this.captionLayout = new LinearLayout(this.context);
                this.captionLayout.setOrientation(0);
                this.inputLayout.addView(this.captionLayout, -1, -2);
                this.captionFrame = new FrameLayout(this.context);
                final LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                this.captionLayout.addView(this.captionFrame, frameParams);
                if (this.inputLayout.getEditText() != null) {
                    this.updateCaptionPadding();
                }
            }
        }
        // Indexes 0 and 1 share the weighted frame, others are appended to the row
        boolean b;
        if (i == 0) {
            b = true;
        }
        else {
            b = (i == 1);
        }
        if (b) {
            this.captionFrame.setVisibility(0);
            this.captionFrame.addView(textView);
        }
        else {
            this.captionLayout.addView(textView, new LinearLayout.LayoutParams(-2, -2));
        }
        this.captionLayout.setVisibility(0);
        this.captionCount++;
    }
    
    /**
     * Cancelling routes through the animator's end callback, so captionState settles on the target
     * of the interrupted switch.
     */
    public void cancelCaptionAnimator() {
        final Animator captionAnimator = this.captionAnimator;
        if (captionAnimator != null) {
            captionAnimator.cancel();
        }
    }
    
    /**
     * Returns the error view's current text color, or -1 when no error view has been created.
     */
    public int getErrorTextColor() {
        final TextView errorView = this.errorView;
        int currentTextColor;
        if (errorView != null) {
            currentTextColor = errorView.getCurrentTextColor();
        }
        else {
            currentTextColor = -1;
        }
        return currentTextColor;
    }
    
    /**
     * Reads pendingState, so it reports a requested error even while the animation toward it is
     * still running; an empty errorText counts as no error.
     */
    public boolean isErrorShowing() {
        return this.pendingState == 1 && this.errorView != null && !TextUtils.isEmpty(this.errorText);
    }
    
    /**
     * Indexes 0 and 1 are taken out of the frame when it exists, and others out of the row. When
     * the count falls to zero the row is set to GONE and takes no space. Without a row, nothing
     * happens and the count is unchanged.
     */
    public void removeCaptionView(final TextView textView, final int n) {
        final LinearLayout captionLayout = this.captionLayout;
        if (captionLayout == null) {
            return;
        }
        final FrameLayout captionFrame = this.captionFrame;
        if ((n == 0 || n == 1) && captionFrame != null) {
            captionFrame.removeView(textView);
        }
        else {
            captionLayout.removeView(textView);
        }
        --this.captionCount;
        if (this.captionCount == 0) {
            this.captionLayout.setVisibility(8);
        }
    }
    
    /**
     * Needs both the row and the edit text. When sz.f returns true, the font_1_3 dimensions supply
     * the first three values passed to ro0.Q. Otherwise the first and third come from ro0.s and
     * ro0.r of the edit text, and the second from the default-top dimension. The fourth value is
     * always 0.
     */
    public void updateCaptionPadding() {
        final LinearLayout captionLayout = this.captionLayout;
        if (captionLayout != null && this.inputLayout.getEditText() != null) {
            final EditText editText = this.inputLayout.getEditText();
            final boolean fontScaled = sz.f(this.context);
            ro0.Q(this.captionLayout, this.getPaddingPx(fontScaled, R.dimen.material_helper_text_font_1_3_padding_horizontal, ro0.s(editText)), this.getPaddingPx(fontScaled, R.dimen.material_helper_text_font_1_3_padding_top, this.context.getResources().getDimensionPixelSize(R.dimen.material_helper_text_default_padding_top)), this.getPaddingPx(fontScaled, R.dimen.material_helper_text_font_1_3_padding_horizontal, ro0.r(editText)), 0);
        }
    }
    
    /**
     * Clears the error and cancels any running switch first, so captionState already holds the
     * last target when it is compared. Only while the error is shown does pendingState change: to
     * 2 if helper text is enabled and non-empty, else to 0. The error view's text is compared with
     * null, so the text test counts as a change whenever that view exists.
     */
    public void updateCaptionState() {
        this.errorText = null;
        this.cancelCaptionAnimator();
        if (this.captionState == 1) {
            if (this.helperTextEnabled && !TextUtils.isEmpty(this.helperText)) {
                this.pendingState = 2;
            }
            else {
                this.pendingState = 0;
            }
        }
        this.setCaptionState(this.captionState, this.pendingState, this.shouldAnimateCaption(this.errorView, null));
    }
}
