/*
 * Looks up colour attributes in a context's theme and returns 0 when the lookup fails.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

    /**
     * The colour the context's theme gives the attribute, or 0 when it gives none.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // resolveRefs is true, so an attribute that points to a colour resource yields the colour
        // value itself in data.
        return value.data;
    }
}
