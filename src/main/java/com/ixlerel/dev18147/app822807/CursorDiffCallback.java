/*
 * Lets DiffUtil work out inserts, removals, moves and changes between two cursors of entry rows.
 * Identity comes from the _id column; contents count as equal when every shown text column
 * matches. Both counts are fixed when the callback is made.
 */
package com.ixlerel.dev18147.app822807;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

/**
 * Compares two cursors of entries: the same item by _id, the same contents by the columns a card
 * shows.
 */
public class CursorDiffCallback extends DiffUtil.Callback {

    /**
     * A change in any other column, such as content, is not reported, so the card is not bound
     * again.
     */
    private static final String[] SHOWN_COLUMNS = { "title", "summary", "pubdate", "thumb", "media_link" };

    private final Cursor oldCursor;
    private final Cursor newCursor;
    private final int oldCount;
    private final int newCount;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldCount = oldCount;
        this.newCount = newCount;
    }

    @Override
    public int getOldListSize() {
        return oldCount;
    }

    @Override
    public int getNewListSize() {
        return newCount;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Both cursors are moved on every call; they are shared with the adapter, so nothing else
        // should depend on their position while the diff runs.
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        return oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id"))
                == newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        for (String column : SHOWN_COLUMNS) {
            // TextUtils.equals counts two nulls as equal. Example: rows with the same title,
            // summary, thumb and media_link but different pubdate text count as changed, so the
            // card is bound again.
            if (!TextUtils.equals(oldCursor.getString(oldCursor.getColumnIndexOrThrow(column)),
                    newCursor.getString(newCursor.getColumnIndexOrThrow(column)))) {
                return false;
            }
        }
        return true;
    }
}
