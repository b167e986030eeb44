/*
 * Binds item images with Glide, using the caller's signature as part of the cache key so that a
 * changed key forces a fresh load instead of a cached image.
 */
package com.ixlerel.dev18147.app822807;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

/**
 * Loads item images with Glide.
 */
public class ItemBindingUtilsImpl implements ItemBindingUtils {

    @Override
    public void loadImage(ImageView view, String url, Key signature, int placeholderResId, int errorResId) {
        // Glide.clear cancels an earlier load still attached to a recycled view, so it cannot
        // later overwrite the placeholder.
        if (url == null || url.equals("")) {
            Glide.clear(view);
            view.setImageResource(placeholderResId);
            return;
        }
        Glide.with(view.getContext()).load(url).signature(signature).placeholder(placeholderResId)
                .error(errorResId).into(view);
    }
}
