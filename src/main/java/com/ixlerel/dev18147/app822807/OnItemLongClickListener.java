/*
 * Callback for a long press on a row, given its holder.
 */
package com.ixlerel.dev18147.app822807;

public interface OnItemLongClickListener {
    /** Returns true when the long press was consumed. */
    boolean onItemLongClick(ItemViewHolder holder);
}
