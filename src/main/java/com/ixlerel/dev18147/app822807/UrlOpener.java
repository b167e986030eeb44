/*
 * Hands a URL to whichever app handles ACTION_VIEW. Uri.parse does not validate its input, so a
 * malformed string fails only at launch.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UrlOpener {

    /**
     * Opens the URL in the app that views it; throws ActivityNotFoundException when there is none.
     */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
