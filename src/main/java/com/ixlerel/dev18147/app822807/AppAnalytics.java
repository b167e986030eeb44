/*
 * Sends screen events to Firebase Analytics once the static instance is set, and writes them to
 * the log before that.
 */
package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records the app's events through Firebase Analytics once RssApplication has set it up.
 */
final class AppAnalytics {

    /**
     * Assigned from outside; while null, every event goes to the log.
     */
    static FirebaseAnalytics firebaseAnalytics;

    static void logEvent(String category, String action) {
        if (firebaseAnalytics == null) {
            Log.i("AppAnalytics", category + ": " + action);
        } else {
            Bundle params = new Bundle();
            params.putString("action", action);
            // The category becomes the event name and the action its single "action" parameter.
            firebaseAnalytics.logEvent(category, params);
        }
    }
}
