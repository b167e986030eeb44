/*
 * Backs a RecyclerView with a cursor. The item count and ids come from the cursor, and each bind
 * asks the subclass's buildEntry for a ListItem for the row, which then binds the holder.
 * swapCursor replaces the cursor and uses the subclass's diff when the old and new cursors can
 * both be read, and a full refresh otherwise. style, primaryStyle and secondaryStyle are for
 * subclasses to pass into the items they build.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Lists the rows of a cursor, one ListItem a row, built by the subclass and bound into the
 * item layout.
 */
public abstract class CursorListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /** When set, getItemId gives each row's _id. */
    protected boolean hasStableIds;
    protected final Style style = new Style();
    /** Text appearances of the first and the other lines of an item. */
    protected int primaryStyle = R.style.TextAppearance_AppCompat_Subhead;
    protected int secondaryStyle = R.style.TextAppearance_AppCompat_Body1;
    /**
     * Its resId is inflated for every row; there is one view type.
     */
    protected final ItemLayout layout;
    private Cursor cursor;

    /**
     * The tag names the image ratio, such as "16:9"; the square item layout has one ratio only.
     */
    protected CursorListAdapter(ItemLayout layout, String tag) {
        this.layout = layout;
    }

    public abstract ListItem buildEntry(Context context, Cursor cursor, int position);

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount);

    /**
     * The cursor moved to the position, or null when there is no row there.
     */
    public Cursor getCursorAt(int position) {
        // moveToPosition returns false for a position out of range, including any position when
        // the cursor is empty.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        // Returns the shared cursor itself, so a caller must read its columns before anything else
        // calls getCursorAt.
        return cursor;
    }

    /**
     * Shows the new cursor's rows and dispatches only what changed from the old one. The cursor
     * stays owned by its loader.
     */
    public void swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        // Also covers null replaced by null.
        if (oldCursor == newCursor) {
            return;
        }
        cursor = newCursor;
        // A full refresh when no diff is possible: there were no rows before, there are none now,
        // or the old rows can no longer be read because the old cursor is closed.
        if (oldCursor == null || newCursor == null || oldCursor.isClosed()) {
            notifyDataSetChanged();
        } else {
            // The field already points to the new cursor while updates are dispatched. Example:
            // old 10 rows, new 11 with one new _id at the top, gives one insert at position 0.
            calculateDiff(oldCursor, newCursor, oldCursor.getCount(), newCursor.getCount()).dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids every row answers NO_ID.
        Cursor row = hasStableIds ? getCursorAt(position) : null;
        return row == null ? RecyclerView.NO_ID : row.getLong(row.getColumnIndexOrThrow("_id"));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout.resId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // buildEntry receives null when the position has no row; a null item leaves the holder
        // unbound.
        ListItem item = buildEntry(holder.itemView.getContext(), getCursorAt(position), position);
        if (item != null) {
            item.bind(holder);
        }
    }

    /**
     * Per-adapter settings passed on to the items a subclass builds.
     */
    public static final class Style {
        /** 0 means none. */
        int accentColor;

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }
    }
}
