/*
 * Builds intents for the Up action that return to an existing parent screen.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.content.Intent;

public final class UpIntentHelper {

    /**
     * An intent that goes back to the screen of the class, clearing the screens above it.
     */
    public static Intent createUpIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // With both flags, an existing instance of the class receives the intent in onNewIntent
        // instead of being recreated, and the screens above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
