/*
 * Binds one feed card into a recycled item view: text styles, title, description, relative date,
 * accent color, image and click handlers. All values come from a Builder that the card keeps by
 * reference. The image is loaded through the host activity's ItemBindingUtils when the builder's
 * context is an AndromoRecyclerActivity; any other context gets only the placeholder.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * A card with a title, a description, a date and a thumbnail, bound into an item layout with the
 * title, description, date and image views.
 */
public final class CardItem extends ListItem {

    /**
     * Held by reference, not copied, so setters called on the builder after build() change what
     * later binds show.
     */
    private final Builder b;

    private CardItem(Builder builder) {
        this.b = builder;
    }

    @Override
    public void bind(final ItemViewHolder holder) {
        // The item layout must contain R.id.title, description, date and image; a missing one
        // would make the calls below fail on null.
        View view = holder.itemView;
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        TextView date = view.findViewById(R.id.date);
        // Reapplied on every bind because holders are recycled and might carry another card's
        // settings.
        TextViewCompat.setTextAppearance(title, b.primaryStyle);
        TextViewCompat.setTextAppearance(description, b.secondaryStyle);
        title.setText(b.title);
        description.setText(b.description);
        // Only null hides the description; an empty string keeps the view visible with no text.
        description.setVisibility(b.description == null ? View.GONE : View.VISIBLE);
        // Relative to the moment of binding, for example "2 hours ago", so the text stays the same
        // until the card is bound again.
        date.setText(b.date == null ? null : DateUtils.formatRelative(b.date, new Date()));
        date.setVisibility(b.date == null ? View.GONE : View.VISIBLE);
        // With the default 0, a fully transparent color, the date text is not visible.
        date.setTextColor(b.accentColor);
        ImageView image = view.findViewById(R.id.image);
        // The thumbnail's URL, cache key and error resource go to the loader, together with the
        // placeholder given through image().
        if (b.context instanceof AndromoRecyclerActivity) {
            ((AndromoRecyclerActivity) b.context).getItemBindingUtils().loadImage(image, b.thumbnailUrl,
                    b.thumbnailKey, b.imagePlaceholderResId, b.thumbnailErrorResId);
        } else {
            image.setImageResource(b.imagePlaceholderResId);
        }
        // Both listeners are set on every bind, replacing those of the view's previous card. The
        // holder is passed so a listener can ask for its position at the time of the click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.clickListener != null) {
                    b.clickListener.onItemClick(v, holder);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press counts as unhandled.
                return b.longClickListener != null && b.longClickListener.onItemLongClick(holder);
            }
        });
    }

    /**
     * Every setter is optional: unset ints stay 0 and references stay null, and bind treats a null
     * description or date as hidden.
     */
    public static final class Builder {
        private CharSequence title;
        private String description;
        private Date date;
        private String thumbnailUrl;
        private Key thumbnailKey;
        private int thumbnailErrorResId;
        private String imageUrl;
        private Key imageKey;
        private int imagePlaceholderResId;
        private int primaryStyle;
        private int secondaryStyle;
        private int layout;
        private Context context;
        private int position;
        private OnItemLongClickListener longClickListener;
        private OnItemClickListener clickListener;
        private int accentColor;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder date(Date date) {
            this.date = date;
            return this;
        }

        /**
         * The Glide Key identifies this image in Glide's cache, so a changed key makes the same
         * URL load again.
         */
        public Builder thumbnail(String url, Key key, int errorResId) {
            this.thumbnailUrl = url;
            this.thumbnailKey = key;
            this.thumbnailErrorResId = errorResId;
            return this;
        }

        /**
         * The larger image of layouts that show one; this card shows its placeholder while the
         * thumbnail loads.
         */
        public Builder image(String url, Key key, int placeholderResId) {
            this.imageUrl = url;
            this.imageKey = key;
            this.imagePlaceholderResId = placeholderResId;
            return this;
        }

        public Builder primaryStyle(int primaryStyle) {
            this.primaryStyle = primaryStyle;
            return this;
        }

        public Builder secondaryStyle(int secondaryStyle) {
            this.secondaryStyle = secondaryStyle;
            return this;
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Decides in bind whether the thumbnail is loaded or only the placeholder is shown.
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public Builder longClickListener(OnItemLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
            return this;
        }

        public Builder clickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder accentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        /**
         * The card keeps this builder itself, so a builder should not be reused for another card.
         */
        public CardItem build() {
            return new CardItem(this);
        }
    }
}
