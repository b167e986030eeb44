/*
 * Immutable: the resource id is final and set once in the constructor.
 */
package com.ixlerel.dev18147.app822807;

/**
 * The layout resource an adapter inflates for each item.
 */
public final class ItemLayout {

    public final int resId;

    public ItemLayout(int resId) {
        this.resId = resId;
    }
}
