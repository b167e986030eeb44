/*
 * Adds nothing to RecyclerView.ViewHolder; ListItem.bind and both listeners share this type.
 */
package com.ixlerel.dev18147.app822807;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds an inflated item layout.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
