// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served here and no ad service is rebuilt): a banner view that shows a plain grey "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Banner ad view; see {@link BaseAdView} for what the stand-in shows.
 */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
