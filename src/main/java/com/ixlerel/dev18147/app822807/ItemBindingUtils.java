package com.ixlerel.dev18147.app822807;

import android.widget.ImageView;

import com.bumptech.glide.load.Key;

/**
 * What list screens hand their items for binding.
 */
public interface ItemBindingUtils {

    /**
     * Shows the image at the URL, the placeholder while it loads or when there is no URL, and the
     * error image when it fails.
     */
    void loadImage(ImageView view, String url, Key signature, int placeholderResId, int errorResId);
}
