package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;

import java.util.concurrent.Callable;

/**
 * Shared UI helpers: links in texts, list scrolling and sizing, sound and vibration feedback,
 * opening external apps, restarting screens. AppDialogs extends it.
 */
public class DialogHelper {

    private static final String TAG = "DialogHelper";

    private static ToneGenerator toneGenerator;

    /** Visits a view. */
    public interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Shows the text with each of linkTexts[i] in it turned into a link that runs callables[i]
     * (a Callable). Link texts not found in the text are skipped.
     */
    public static void setLinks(TextView textView, String text, Object[] linkTexts, Object[] callables) {
        if (textView == null || text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; linkTexts != null && i < linkTexts.length && i < callables.length; i++) {
            String linkText = linkTexts[i] != null ? linkTexts[i].toString() : null;
            int start = TextUtils.isEmpty(linkText) ? -1 : text.indexOf(linkText);
            if (start < 0) {
                continue;
            }
            final Callable<?> callable = (Callable<?>) callables[i];
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the text with linkText in it turned into a link that runs the callable. */
    public static void setLink(TextView textView, String text, String linkText, Callable<?> callable) {
        setLinks(textView, text, new Object[] {linkText}, new Object[] {callable});
    }

    /** Shows text with linkText in its %1$s placeholder, the link text being a link that runs the callable. */
    public static void setLinkText(TextView textView, String text, String linkText, Callable<?> callable) {
        setLink(textView, String.format(text, linkText), linkText, callable);
    }

    /**
     * Opens the mail app with the address, subject and text filled in.
     *
     * @param chooserTitle when not null, the mail app is chosen from a chooser with this title
     */
    public static void sendEmail(Context context, String to, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        startExternal(context, chooserTitle != null ? Intent.createChooser(intent, chooserTitle) : intent);
    }

    /** Opens the URL in the browser (or the app registered for it). */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            startExternal(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens a store page, e.g. "details?id=package": in the store app, or on the store web site
     * when no store app is installed.
     */
    public static void openMarket(Context context, String marketPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + marketPath));
        }
        startExternal(context, intent);
    }

    private static void startExternal(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, e);
        }
    }

    /**
     * Scrolls the list to its first selected item (an adapter item that is an ISelectable and
     * selected). Nothing happens when no item is selected.
     */
    public static void scrollToHighlighted(ListView listView) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ISelectable && ((ISelectable) item).isSelected()) {
                if (i < listView.getFirstVisiblePosition() || i > listView.getLastVisiblePosition()) {
                    listView.setSelection(i);
                }
                return;
            }
        }
    }

    /** Sets the list's height to the height of all its rows, for lists inside scrolling layouts. */
    public static void fitToContent(ListView listView) {
        ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(
                Math.max(0, listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight()),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            listView.setLayoutParams(params);
        }
    }

    /** Styles a list shown inside a dialog: no dividers, scroll bars over the rows. */
    public static void styleList(ListView listView) {
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /** Runs the visitor on the view and, for a ViewGroup, on every view under it. */
    public static void applyTo(View view, ViewVisitor visitor) {
        if (view == null) {
            return;
        }
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i), visitor);
            }
        }
    }

    /**
     * Plays a short tone when sounds are on in the settings: 1 something added or increased, 2
     * something removed or decreased, 3 a new item, any other value a status change.
     */
    public static synchronized void playTone(int type) {
        try {
            if (!SettingsManager.getInstance().getSettings().isSounds()) {
                return;
            }
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            int tone;
            switch (type) {
                case 1:
                    tone = ToneGenerator.TONE_PROP_BEEP;
                    break;
                case 2:
                    tone = ToneGenerator.TONE_PROP_BEEP2;
                    break;
                case 3:
                    tone = ToneGenerator.TONE_PROP_ACK;
                    break;
                default:
                    tone = ToneGenerator.TONE_PROP_PROMPT;
                    break;
            }
            toneGenerator.startTone(tone, 150);
        } catch (Exception e) {
            // no audio hardware or service
            Logger.debug(TAG, e);
        }
    }

    /** Vibrates for the time when vibration is on in the settings. */
    public static void vibrate(long millis) {
        try {
            if (!SettingsManager.getInstance().getSettings().isVibrate()) {
                return;
            }
            Vibrator vibrator = (Vibrator) AppContext.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            // e.g. missing VIBRATE permission
            Logger.debug(TAG, e);
        }
    }

    /** Rebuilds the activity, e.g. after the user roles changed. */
    public static void refreshActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }

    /**
     * Restarts the app's screens from the launcher activity in a new task, e.g. after the theme
     * setting changed.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            activity.recreate();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
