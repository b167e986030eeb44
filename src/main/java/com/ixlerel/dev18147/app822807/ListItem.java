/*
 * Each subclass decides how its row fills an ItemViewHolder's views.
 */
package com.ixlerel.dev18147.app822807;

/**
 * One row of a list, able to bind itself into a view holder.
 */
public abstract class ListItem {

    public abstract void bind(ItemViewHolder holder);
}
