/*
 * Callback for a tap, given the tapped view and its holder.
 */
package com.ixlerel.dev18147.app822807;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, ItemViewHolder holder);
}
