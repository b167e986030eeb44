/*
 * At startup, stores the analytics instance in the static AppAnalytics.firebaseAnalytics field,
 * which the rest of the app reads.
 */
package com.ixlerel.dev18147.app822807;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sets up analytics when the app starts.
 */
public class RssApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppAnalytics.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
