/*
 * Turns rows of an entries cursor into card list items and routes card clicks back to the caller.
 * Title HTML is parsed with embedded images replaced by a transparent drawable. A summary equal to
 * the title is dropped, and the thumbnail comes from either the media_link or the thumb column.
 * The pubdate string is parsed for display and also serves as the image cache signature. Clicks
 * and long clicks are resolved to the cursor at the holder's adapter position and forwarded to the
 * listeners given at construction.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class FeedEntryAdapter extends CursorListAdapter implements OnItemLongClickListener, OnItemClickListener {
    /**
     * Transparent, shared by every image found in titles.
     */
    protected static ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
    // Replaces images embedded in titles with an empty drawable
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public final Drawable getDrawable(String source) {
            return emptyDrawable;
        }
    };
    /**
     * Only matters when showThumbnails is set; a non-empty media_link then wins over thumb.
     */
    protected boolean preferMedia;
    protected boolean selected;
    protected boolean showThumbnails;
    private ClickListener clickListener;
    private int colorPrimary;
    private LongClickListener longClickListener;
    /**
     * Serves both as the thumbnail's error drawable and as the image placeholder.
     */
    private int placeholderResId;


public FeedEntryAdapter(Context context, ClickListener clickListener, LongClickListener longClickListener, boolean showThumbnails, String tag) {
        super(new ItemLayout(R.layout.list_square_title_desc_date_01), tag);
        hasStableIds = true;
        style.setAccentColor(ThemeColors.accentColor);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.showThumbnails = showThumbnails;
        selected = false;
        // Fallback accent colour, used when ThemeColors.accentColor is 0.
        colorPrimary = ThemeUtils.resolveColor(context, R.attr.colorPrimary);
        placeholderResId = R.drawable.ic_rss_feed_black_48dp;
    }

    // Image cache signature for the value, or the empty signature when blank
    private static Key urlKey(String value)
    {
        // Both null and "" map to EmptySignature, so every entry without a pubdate shares one
        // signature.
        if (value != null && !value.equals(""))
        {
            return new com.bumptech.glide.signature.StringSignature(value);
        } else
        {
            return com.bumptech.glide.signature.EmptySignature.obtain();
        }
    }


    @Override
    public final ListItem buildEntry(Context context, Cursor cursor, int position) {
        // A null cursor yields a null item rather than throwing.
        if (cursor == null)
            return null;
        String thumbnailUrl = null;
        String mediaLink = null;
        if (showThumbnails)
        {
            // media_link is read only here; with thumbnails off, both URLs stay null and the card
            // gets neither thumbnail nor image.
            mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            // For example, with preferMedia true but media_link "", this falls back to the thumb
            // column.
            if (preferMedia && mediaLink != null && !mediaLink.equals(""))
                thumbnailUrl = mediaLink;
            else
            thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        } else
        {
            thumbnailUrl = null;
        }
        int errorResId = placeholderResId;
        Spanned spanned = Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("title")), imageGetter, null);
        String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        if (summary != null)
        {
            // The summary is compared with the title's plain text before leading whitespace is
            // stripped. So "Title" against title "Title" becomes null, but " Title" survives as
            // "Title".
            if (!summary.equals(spanned.toString()) && !summary.equals(""))
                summary = summary.replaceAll("^\\s+", "");
            else
                summary = null;
        }
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        Date date = null;
        // Only a non-empty pubdate is parsed; otherwise the card gets a null date.
        if (pubDate != null && !pubDate.equals(""))
            date = DateUtils.parseDate(pubDate);
        return new CardItem.Builder()
            .title(spanned)
            .description(summary)
            .date(date)
            .thumbnail(thumbnailUrl, urlKey(pubDate), errorResId)
            .image(mediaLink, urlKey(pubDate), placeholderResId)
            .primaryStyle(primaryStyle)
            .secondaryStyle(secondaryStyle)
            .layout(layout.resId)
            .context(context)
            .position(position)
            .longClickListener(this)
            .clickListener(this)
            .accentColor(ThemeColors.accentColor != 0 ? ThemeColors.accentColor : colorPrimary)
            .build();
    }

    @Override
    public final boolean onItemLongClick(ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        Cursor cursor = getCursorAt(position);
        if (longClickListener != null)
        {
            longClickListener.onItemLongClick(cursor, position);
            // The long click counts as handled only when a listener was supplied.
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public final void onItemClick(View view, ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        Cursor cursor = getCursorAt(position);
        if (clickListener != null)
            clickListener.onEntryClick(cursor, position);
    }

    @Override
    protected final android.support.v7.util.DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount) {
        // The false argument turns off DiffUtil's move detection, which is cheaper but reports
        // moved rows as removals plus insertions.
        return android.support.v7.util.DiffUtil.calculateDiff(
                new CursorDiffCallback(oldCursor, newCursor, oldCount, newCount), false);
    }

    public static interface LongClickListener {
        public abstract void onItemLongClick(Cursor cursor, int position);
    }

    public static interface ClickListener {
        public abstract void onEntryClick(Cursor cursor, int position);
    }

}
