/*
 * Shows the AnalyticsPrefs fragment as the entire content of this screen.
 */
package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's settings screen, reached from the system's app settings.
 */
public class AnalyticsPrefsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AnalyticsPrefs()).commit();
        }
    }
}
