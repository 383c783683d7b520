/*
 * Turns an incoming link into a stack of activities. With no link data the activity just closes.
 * In offline mode it stores the link as a referrer and opens the main screen. Otherwise
 * parseDeepLink reads the path segments for home, catalog, category and item targets, starts the
 * resulting back stack, then clears the stored referrer. onCreate finishes this activity on every
 * path.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.commonui.InstallReferrerBroadcastReceiver;
import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BusinessUtils;
import unnamed.ColumnNames;
import unnamed.DecodeException;
import unnamed.EntityRepository;
import unnamed.FolderUtils;

public class ParseDeepLinkActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);

        final Intent in = getIntent();

        // A missing intent or a link without data leaves nothing to open.
        if ((in == null) || (in.getData() == null))
            finish();
        else if (!BusinessUtils.isOfflineMode()) {
            parseDeepLink(in.getData());

            finish();
        }
        else {
            // The link text is stored through storeReferrer before the main screen is started.
            InstallReferrerBroadcastReceiver.storeReferrer(in.getData().toString());

            final Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);

            finish();
        }
    }

    /**
     * The stack is built in a fixed order: home (when present), then the catalog folder, then the
     * item view, with the main screen as the fallback when nothing was added. Because
     * TaskStackBuilder starts the last intent on top, back from the item leads to the catalog.
     */
    private static void parseDeepLink (final Uri uri) {
        Product product = null;
        String categoryGuid = null;
        String itemGuid = null;
        boolean reloadCatalog = false;
        Uri appLink = uri;
        final TaskStackBuilder intentBuilder = TaskStackBuilder.create(AppContext.context);
        final List<String> paths = appLink.getPathSegments();
        if (paths != null) {
            for (final String path : paths) {
                Intent intent = null;
                // paths.indexOf returns the first match, so a repeated segment always reads the
                // value after its first occurrence: for /category/a/category/b, categoryGuid is
                // "a" both times. A target segment at the end of the path with no value after it
                // is skipped.
                if ("home".equals(path))
                    intent = new Intent(AppContext.context, MainActivity.class);
                else if ("catalog".equals(path))
                    reloadCatalog = true;
                else if ("category".equals(path) && paths.indexOf(path) + 1 < paths.size())
                    categoryGuid = paths.get(paths.indexOf(path) + 1);
                else if ("item".equals(path) && paths.indexOf(path) + 1 < paths.size()) {
                    itemGuid = paths.get(paths.indexOf(path) + 1);
                    // A 22-character id is decoded into the 16 bytes of a UUID
                    if (itemGuid.length() == 22) {
                        // If decoding throws DecodeException, the raw 22-character segment stays
                        // as itemGuid.
                        try {
                            final byte[] bytes = itemGuid.getBytes();
                            final ByteBuffer buffer = ByteBuffer.wrap(ColumnNames.decode(bytes, 0, bytes.length, ColumnNames.DECODER));
                            // The first 8 decoded bytes become the UUID's most significant bits
                            // and the next 8 its least significant bits.
                            itemGuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
                        } catch (final DecodeException ignored) {
                        }
                    }
                }

                if (intent != null)
                    intentBuilder.addNextIntent(intent);
            }
        }

        // The folder comes from the category id first, then from the item's folder, then from the
        // root. For /catalog/item/X, the catalog opens on X's folder, or on the root if X is not
        // found.
        if (!TextUtils.isEmpty(categoryGuid) || reloadCatalog) {
            Folder folder = null;
            if (!TextUtils.isEmpty(categoryGuid)) {
                folder = EntityRepository.findByGuidWithUser(Folder.class, null, categoryGuid);
            } else if (!TextUtils.isEmpty(itemGuid)) {
                product = EntityRepository.findByGuidWithUser(Product.class, null, itemGuid);

                if (product != null)
                    folder = product.getFolder();
            }

            if (folder == null)
                folder = FolderUtils.getRootFolder();

            intentBuilder.addNextIntent(AppDialogs.catalogIntent(AppContext.context, folder));
        }

        // The item intent is added after the catalog intent, so it ends up on top of the stack.
        if (!TextUtils.isEmpty(itemGuid)) {
            product = EntityRepository.findByGuidWithUser(Product.class, null, itemGuid);

            if (product != null) {
                final Intent intent = ItemViewV2SliderFragmentActivity.createIntent(AppContext.context, product);

                intentBuilder.addNextIntent(intent);
            }
        }

        // Without this fallback, a link with no recognised target would start nothing.
        if (intentBuilder.getIntentCount() == 0) {
            final Intent intent = new Intent(AppContext.context, MainActivity.class);

            intentBuilder.addNextIntent(intent);
        }


        intentBuilder.startActivities();

        // The referrer is cleared once the stack has been started.
        InstallReferrerBroadcastReceiver.storeReferrer(null);
    }
}
