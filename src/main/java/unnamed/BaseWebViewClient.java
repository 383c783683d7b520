package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that gives up on a page that has not finished loading within a time limit
 * (onLoadTimeout) and can load the last web page again (retry).
 */
public class BaseWebViewClient extends WebViewClient {

    protected final Context context;

    private final int timeoutMillis;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable pendingTimeout;

    /** Last http(s) page started in the view; retry loads it again. */
    private String lastUrl;

    public BaseWebViewClient(Context context, int timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url != null && url.startsWith("http")) {
            lastUrl = url;
        }
        cancelTimeout();
        pendingTimeout = new Runnable() {
            @Override
            public void run() {
                pendingTimeout = null;
                view.stopLoading();
                onLoadTimeout(view, url);
            }
        };
        handler.postDelayed(pendingTimeout, timeoutMillis);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        cancelTimeout();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        cancelTimeout();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /** Runs on the main thread when the page has not finished loading in time; loading is stopped. */
    public void onLoadTimeout(WebView view, String url) {
    }

    /** Loads the last web page again, through onRetry. */
    public void retry(WebView view, String url) {
        onRetry(view, lastUrl);
    }

    /**
     * Loads the page again: lastUrl, the last web page started in the view (null when none), or
     * else the view's current page.
     */
    public void onRetry(WebView view, String lastUrl) {
        if (lastUrl != null) {
            view.loadUrl(lastUrl);
        } else {
            view.reload();
        }
    }

    private void cancelTimeout() {
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }
}
