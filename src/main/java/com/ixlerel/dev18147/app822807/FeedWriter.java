/*
 * Receives parser callbacks for one feed update. startUpdate records the update time; each
 * startEntry, put and endEntry cycle fills one ContentValues and writes it through the
 * ContentResolver to the entries table, updating a row with the same channel and link or title, or
 * inserting. Calls are expected in the order startUpdate, the entries, then finishUpdate. The
 * media and pinterest flags decide which image columns are kept.
 */
package com.ixlerel.dev18147.app822807;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the fields of one entry at a time from the parsers and writes each finished entry to
 * the channel's rows: an entry whose link (or, without a link, whose title) is already in the
 * channel is updated, any other is inserted.
 */
public class FeedWriter {

    /**
     * has() and endEntry read these columns without null checks, so each starts as empty text.
     */
    private static final String[] COLUMNS = { "title", "link", "description", "content", "pubdate", "media_link", "thumb" };
    /**
     * Captures the quoted src of the first img tag; src must follow whitespace, so an attribute
     * such as data-src does not match.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean media;
    private final boolean pinterest;
    /**
     * Stamped into last_update of every entry written by this update.
     */
    private String lastUpdate;
    /**
     * The open entry, or null between entries.
     */
    private ContentValues entry;

    public FeedWriter(ContentResolver resolver, long channelId, boolean media, boolean pinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.media = media;
        this.pinterest = pinterest;
    }

    public void startUpdate() {
        lastUpdate = DateUtils.getCurrentDate();
        // Drops any entry left over from a previous update.
        entry = null;
    }

    /**
     * Drops an entry left unfinished by a stopped or failed parse.
     */
    public void finishUpdate() {
        entry = null;
    }

    public void startEntry() {
        entry = new ContentValues();
        for (String column : COLUMNS) {
            entry.put(column, "");
        }
    }

    /**
     * Sets a column of the open entry; a null value is ignored.
     */
    public void put(String column, String value) {
        if (entry != null && value != null) {
            // Stored trimmed; a later put to the same column replaces the value.
            entry.put(column, value.trim());
        }
    }

    /**
     * Whether the open entry has a non-empty value in the column.
     */
    public boolean has(String column) {
        // Only meaningful for the columns in COLUMNS or ones already put, since others have no
        // value to measure.
        return entry != null && entry.getAsString(column).length() > 0;
    }

    public void endEntry() {
        ContentValues values = entry;
        // Cleared first, so puts after an end tag are ignored until the next startEntry.
        entry = null;
        if (values == null) {
            return;
        }
        // Never null here, because startEntry fills the column with "".
        String description = values.getAsString("description");
        // The description's text without tags and image placeholders, for the list.
        values.put("summary", Html.fromHtml(description).toString().replace('\uFFFC', ' ').trim());
        Matcher img = IMG.matcher(description);
        // With pinterest, the first image in the description replaces any thumbnail from media
        // elements; a description with '<img class="x" src="a.jpg">' gives "a.jpg".
        if (pinterest && img.find()) {
            values.put("thumb", img.group(1));
        }
        // Removing the columns, rather than emptying them, leaves stored values of an existing row
        // untouched on update.
        if (!media) {
            values.remove("media_link");
            values.remove("thumb");
        }
        values.put("channel_id", channelId);
        values.put("last_update", lastUpdate);
        // An entry without a link is matched by title, so two link-less entries with the same
        // title in one channel share one row.
        String key = values.getAsString("link").length() > 0 ? "link" : "title";
        String[] args = { String.valueOf(channelId), values.getAsString(key) };
        // update returns the number of rows changed; 0 means the entry is new and is inserted.
        // Several matching rows would all be updated.
        if (resolver.update(RssFeedContract.Entries.CONTENT_URI, values, "channel_id = ? AND " + key + " = ?", args) == 0) {
            resolver.insert(RssFeedContract.Entries.CONTENT_URI, values);
        }
    }
}
