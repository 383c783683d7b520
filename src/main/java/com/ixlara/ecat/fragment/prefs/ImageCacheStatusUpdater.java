/*
 * Rewrites the image-caching preference summary from the ImageCacheManager counts. It runs on
 * whatever thread owns the CacheCallable's handler, and uses its activity for strings.
 */
package com.ixlara.ecat.fragment.prefs;

import com.ixlara.ecatmanager.R;

import unnamed.ImageCacheManager;

public class ImageCacheStatusUpdater implements Runnable
{
    public final CacheCallable callable;
    public ImageCacheStatusUpdater(CacheCallable callable)
    {this.callable = callable;}

    @Override
    public void run()
    {String msg = (ImageCacheManager.getInstance().getTotalCount() - ImageCacheManager.getInstance().getCachedCount()) == 0 ?
            callable.activity.getString(R.string.all_images_are_cached):
            (callable.activity.getString(R.string.caching_images) + " (" +
                    String.valueOf(ImageCacheManager.getInstance().getCachedCount()) + "/" + String.valueOf(ImageCacheManager.getInstance().getTotalCount()) + ")");
        // Worked case: total 10, cached 7 gives the caching text plus " (7/10)". Total 10, cached
        // 10 gives the all-cached text, and so does 0 of 0.
        callable.prefs.cachingImagesPref.setSummary(msg);}
}
