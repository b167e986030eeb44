package com.ixlerel.dev18147.app822807;

/**
 * Single method returning an implementer's item count.
 */
public interface ItemCounter {
    int getCount();
}
