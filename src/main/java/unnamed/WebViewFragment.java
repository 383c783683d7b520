/*
 * Fragment that shows either a remote URL or a raw-folder HTML resource in a WebView. When loading
 * fails it falls back to local content or to a server-unreachable page. The URL, resource id and
 * colour id come from saved state in onCreateView, or, if still null, from the arguments in
 * onStart. onStart also finds the views and installs the web client. onResume loads the URL, or
 * the raw resource when the URL is empty, unless pageLoaded shows a finished load. Client
 * callbacks set pageLoaded, hide the loading layout and switch to fallback content.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixlara.ecatmanager.R;

import java.io.IOException;

/**
 * Fragment class for displaying web pages.
 *
 */
public class WebViewFragment extends Fragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Web content URL.
     */
    public String contentUrl;

    /**
     * Resource Id of html, which is in the local raw folder.
     */
    public Integer localResId;

    /**
     * Background color of the WebView object.
     */
    public Integer bgColorResId;

    /**
     * Flag for the information, if the web content was loaded successfully.
     */
    public Boolean pageLoaded;

    // regular widgets
    public WebView webView;
    public View loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over arguments. getInt returns 0 for a missing key, so once
        // a bundle exists both ints are non-null and onStart will not read them from the
        // arguments.
        contentUrl = savedInstanceState == null ? null : savedInstanceState.getString("CONTENT_URL");
        localResId = savedInstanceState == null ? null : savedInstanceState.getInt("LOCAL_RES_ID");
        bgColorResId = savedInstanceState == null ? null : savedInstanceState.getInt("BG_COLOR_RES_ID");

        // Reset here so the next onResume starts a load.
        pageLoaded = null;
        return inflater.inflate(R.layout.web_view, container, false);
    }

    @Override
    public void onResume() {
        // Null means no finished load yet, either on first start or after a retry. Only
        // onPageFinished sets it to true.
        if (pageLoaded == null || !pageLoaded) {
            if (TextUtils.isEmpty(contentUrl)) {
                String content = null;
                try {
                    // Read failures are only logged and leave content null, and that null content
                    // is still loaded below.
                    content = HttpUtils.readStream(getResources().openRawResource(localResId)).toString();
                    content = content.replace("%", "&#37;");
                } catch (Resources.NotFoundException e) {
                    Logger.error(TAG, e);
                } catch (IOException e) {
                    Logger.error(TAG, e);
                } catch (IllegalStateException e) {
                    Logger.error(TAG, e);
                }
                // Using the asset folder as the base URL lets relative links in the HTML resolve
                // against the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
            } else {
                webView.loadUrl(contentUrl);
            }
        } else {
            // Already loaded, for example when returning to the fragment. Nothing is reloaded;
            // only the loading layout is hidden.
            loadingLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Stores contentUrl, localResId, bgColorResId to the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are stored. A missing key later reads back as null from getString
        // or 0 from getInt.
        if (contentUrl != null) {
            outState.putString("CONTENT_URL", contentUrl);
        }
        if (localResId != null) {
            outState.putInt("LOCAL_RES_ID", localResId);
        }
        if (bgColorResId != null) {
            outState.putInt("BG_COLOR_RES_ID", bgColorResId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        webView = (WebView) getActivity().findViewById(R.id.web_view);
        loadingLayout = (View) getActivity().findViewById(R.id.loading_layout);
        Bundle arguments = getArguments();

        // Arguments only fill fields that are still null, and a missing int argument yields 0.
        if (contentUrl == null) {
            contentUrl = arguments == null ? null : arguments.getString("CONTENT_URL");
        }

        if (localResId == null) {
            localResId = arguments == null ? null : arguments.getInt("LOCAL_RES_ID");
        }

        if (bgColorResId == null) {
            bgColorResId = arguments == null ? null : arguments.getInt("BG_COLOR_RES_ID");
        }

        // Null and 0 both fall back to white. For example, a missing BG_COLOR_RES_ID argument
        // reads as 0 and becomes R.color.white.
        bgColorResId = bgColorResId == null || bgColorResId == 0 ? R.color.white : bgColorResId;

        webView.setBackgroundColor(getResources().getColor(bgColorResId));

        // The anonymous client reads and writes the fragment's fields directly, so its callbacks
        // always see the current URL, resource id and load flag.
        webView.setWebViewClient(new UrlRoutingWebViewClient(getActivity()) {
            //while loading show the loading layout and reload
            @Override
            public void onRetry(WebView view, String url) {
                // Clearing the flag keeps onResume out of the already-loaded branch. The direct
                // onResume call then starts a fresh load while the loading layout shows.
                loadingLayout.setVisibility(View.VISIBLE);
                pageLoaded = null;
                onResume();
            }

            //when loading finished show the local content and hide the loading layout
            @Override
            public void onLoadTimeout(WebView view, String url) {
                // On timeout the fallback content replaces the page. The loading layout is hidden
                // only while the fragment still has an activity.
                showLocalFallback(view);
                if (WebViewFragment.this.getActivity() != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            /**
             * Shows page that explain to the customer that selected server is not reachable
             */
            public void showUnreachablePage(WebView view) {
                // As in onResume, read failures are only logged and a null content is still
                // loaded.
                String content = null;
                try {
                    content = HttpUtils.readStream(getResources().openRawResource(R.raw.server_unreachable)).toString();
                    content = content.replace("%", "&#37;");
                } catch (Resources.NotFoundException e) {
                    Logger.error(TAG, e);
                } catch (IOException e) {
                    Logger.error(TAG, e);
                } catch (IllegalStateException e) {
                    Logger.error(TAG, e);
                }
                view.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);

            }

            /**
             * Shows offline content if available. Shows the unreachable page instead if such
             * is not found
             */
            public void showLocalFallback(WebView view) {
                //offline content
                if (localResId == null || localResId == 0) {
                    // With no offline resource, meaning null or 0, the unreachable page is shown.
                    showUnreachablePage(view);
                } else {
                    String content = null;
                    try {
                        // Any failure while reading the resource, not just the three types caught
                        // elsewhere, switches to the unreachable page. Because of this, content is
                        // never null when it is loaded below.
                        content = HttpUtils.readStream(getResources().openRawResource(localResId)).toString();
                        content = content.replace("%", "&#37;");
                    }catch(Exception e){
                        showUnreachablePage(view);
                        return;
                    }
                    view.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
                }
            }

            //when loading page is finished, hide the loading layout and mark the page as loaded
            @Override
            public void onPageFinished(WebView view, String url) {
                if (WebViewFragment.this.getActivity() != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Set for whichever page finished, so afterwards onResume only hides the loading
                // layout.
                pageLoaded = true;
                super.onPageFinished(view, url);
            }

            //on error show the local fallback content in the same view
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error loads the fallback into the same WebView before the base class handles
                // it.
                showLocalFallback(view);
                if (WebViewFragment.this.getActivity() != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        super.onStart();
    }
}
