package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The analytics switch; its change listener is AnalyticsPrefs$1.
 */
public final class AnalyticsPrefs extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.analytics_prefs, rootKey);
        findPreference("analytics").setOnPreferenceChangeListener(new AnalyticsPrefs$1(this));
    }
}
