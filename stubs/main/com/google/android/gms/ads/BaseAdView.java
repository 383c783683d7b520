// Stand-in for Google Mobile Ads' BaseAdView (play-services-ads is not served here and no ad service is rebuilt): loading an ad shows a plain grey "Ad" placeholder of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A view that holds a banner ad. Nothing is fetched: {@link #loadAd(AdRequest)} shows a grey
 * placeholder labelled "Ad", as tall as the ad size, until {@link #destroy()}.
 */
public class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private TextView placeholder;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Shows the placeholder (once; later requests keep it). Throws IllegalStateException when the
     * ad size or unit id is not set, as the real SDK does.
     */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    adSize.getHeight(), getResources().getDisplayMetrics()));
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /** Removes the placeholder; the view shows nothing afterwards. */
    public void destroy() {
        if (placeholder != null) {
            removeView(placeholder);
            placeholder = null;
        }
    }
}
