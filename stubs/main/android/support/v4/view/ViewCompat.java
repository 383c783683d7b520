// Stand-in for the old support library's ViewCompat (not on AndroidX builds): the daimajia animation library calls it.
package android.support.v4.view;

import android.view.View;

/**
 * The members of support-v4's ViewCompat that the daimajia animations (BaseViewAnimator, YoYo)
 * call, forwarded to the View methods that AndroidX's ViewCompat also uses.
 */
public final class ViewCompat {

    private ViewCompat() {
    }

    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }

    public static void setRotationX(View view, float value) {
        view.setRotationX(value);
    }

    public static void setRotationY(View view, float value) {
        view.setRotationY(value);
    }

    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }
}
