/*
 * Serves feed channels and entries from one SQLite database. Each URI maps to a match code, and
 * that code indexes the TABLES array; id URIs add an _id condition and the matching argument to
 * the caller's selection. Writes go through insertInternal, updateInternal and deleteInternal,
 * which queue change URIs for the table they touched. A change to entries queues both the entries
 * URI and the list URI. Queries on entries default to newest first and register the requested URI
 * for change notification.
 */
package com.ixlerel.dev18147.app822807;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feed channels and their entries. URIs: channels, channels/#, entries, entries/# and
 * entrieslist (the entries, for lists). An id URI adds its id to the selection.
 */
public class RSSFeedProvider extends SQLiteContentProvider {

    static final String AUTHORITY = "com.ixlerel.dev18147.app822807.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;
    private static final int ENTRIES_LIST = 5;
    /** Table of each URI match, indexed by the match code. */
    private static final String[] TABLES = { null, "channels", "channels", "entries", "entries", "entries" };
    /** Default order of entries, the same for the list and the detail screens. */
    private static final String ENTRIES_ORDER = "pubdate DESC, _id ASC";
    /**
     * With NO_MATCH (-1) as the root code, unregistered URIs return -1, which match() rejects.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
        // The # wildcard matches only digits, so a URI such as channels/abc gets NO_MATCH and is
        // rejected.
        MATCHER.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
        MATCHER.addURI(AUTHORITY, "entries/#", ENTRY_ID);
        MATCHER.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
    }

    /**
     * Schema version 1. channels.link is UNIQUE; insertInternal looks the link up first, so adding
     * a duplicate returns the existing row instead of failing on the constraint.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "rssfeed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, "
                    + "last_update TEXT)");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, "
                    + "link TEXT, description TEXT, summary TEXT, content TEXT, pubdate TEXT, media_link TEXT, "
                    + "thumb TEXT, _data TEXT, last_update TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables and recreates them, so all stored channels and
            // entries are lost.
            db.execSQL("DROP TABLE IF EXISTS channels");
            db.execSQL("DROP TABLE IF EXISTS entries");
            onCreate(db);
        }
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return new DatabaseHelper(context);
    }

    /**
     * Throws IllegalArgumentException for unknown URIs, so TABLES is never indexed with -1.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean byId(int match) {
        return match == CHANNEL_ID || match == ENTRY_ID;
    }

    private static String where(int match, String selection) {
        // For entries/7 with selection "channel_id = ?", the clause becomes "(channel_id = ?) AND
        // (_id = ?)"; with a null or empty selection it is just "_id = ?".
        return byId(match) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    /** The selection arguments, followed by the URI's id for an id URI. */
    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        // For entries/7 with arguments ["3"], the result is ["3", "7"], in step with the clause
        // order produced by where().
        return byId(match) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
                : selectionArgs;
    }

    /** Queues the change notification for the table of the match. */
    private void changed(int match) {
        // Codes 1 and 2 are channel URIs. Codes 3 to 5 all write the entries table, so they queue
        // both entry URIs, because list cursors read that same table.
        if (match <= CHANNEL_ID) {
            addPendingUri(RssFeedContract.Channels.CONTENT_URI);
        } else {
            addPendingUri(RssFeedContract.Entries.CONTENT_URI);
            addPendingUri(RssFeedContract.Entries.CONTENT_LIST_URI);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // Codes 3 to 5 all read entries and get the shared default order. Channel queries with no
        // sort order are returned in whatever order SQLite produces.
        if (sortOrder == null && match >= ENTRIES) {
            sortOrder = ENTRIES_ORDER;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLES[match], projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        // The cursor watches the URI as requested, for example entries/5 or entrieslist, not a
        // fixed table URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        // For entries/3 the result is "vnd.android.cursor.item/vnd." plus the authority plus
        // ".entries"; for entrieslist it is the dir form of the same string.
        return (byId(match) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + AUTHORITY + "."
                + TABLES[match];
    }

    /**
     * A channel whose link is already stored is not inserted again: its URI is returned and its
     * row, last_update included, stays as it is.
     */
    @Override
    public Uri insertInternal(Uri uri, ContentValues contentValues) {
        int match = match(uri);
        // Id URIs are rejected for inserts. entrieslist is accepted and writes to the entries
        // table.
        if (byId(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String link = contentValues.getAsString("link");
        // The lookup runs only for channels that have a link; a null link skips it, and a new row
        // is inserted.
        if (match == CHANNELS && link != null) {
            Cursor cursor = db.query("channels", new String[] { "_id" }, "link = ?", new String[] { link }, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // Returns before changed(), so a duplicate queues no notification.
                    return ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // insertOrThrow throws SQLException on failure instead of returning -1, so id is always a
        // real row id here.
        long id = db.insertOrThrow(TABLES[match], null, contentValues);
        changed(match);
        // A row inserted through entrieslist also gets an entries/<id> URI back.
        return ContentUris.withAppendedId(match == CHANNELS ? RssFeedContract.Channels.CONTENT_URI
                : RssFeedContract.Entries.CONTENT_URI, id);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = dbHelper.getWritableDatabase().update(TABLES[match], contentValues, where(match, selection),
                whereArgs(match, uri, selectionArgs));
        // An update or delete that matched no row queues no notification.
        if (count > 0) {
            changed(match);
        }
        return count;
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = dbHelper.getWritableDatabase().delete(TABLES[match], where(match, selection),
                whereArgs(match, uri, selectionArgs));
        if (count > 0) {
            changed(match);
        }
        return count;
    }
}
