/*
 * Content URIs of the RSS feed provider's channel and entry collections. The nested classes
 * inherit the _ID and _COUNT column names from BaseColumns.
 */
package com.ixlerel.dev18147.app822807;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract {

    public static final class Channels implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.ixlerel.dev18147.app822807.provider.RSSFeed/channels");
    }

    public static final class Entries implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.ixlerel.dev18147.app822807.provider.RSSFeed/entries");
        /**
         * A separate entries URI on the entrieslist path, distinct from CONTENT_URI.
         */
        public static final Uri CONTENT_LIST_URI = Uri
                .parse("content://com.ixlerel.dev18147.app822807.provider.RSSFeed/entrieslist");
    }
}
