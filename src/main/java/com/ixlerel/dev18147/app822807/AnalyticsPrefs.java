/*
 * Loads the analytics preference screen and reacts to changes of its "analytics" switch. Each
 * change is logged as an event. When the shared FirebaseAnalytics instance exists, the new flag is
 * passed to one of two measurement setters, picked by that instance's c field.
 */
package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The analytics switch; its change listener turns measurement on or off.
 */
public final class AnalyticsPrefs extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.analytics_prefs, rootKey);
        findPreference("analytics").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object obj) {
                // The cast assumes the switch always delivers a Boolean; any other value type
                // would throw here.
                Boolean enabled = (Boolean) obj;
                boolean disabled = !enabled.booleanValue();
                // The event is logged before the null check, so it is sent even when the Firebase
                // instance is absent.
                AppAnalytics.logEvent("Analytics", disabled ? "Disabled in Prefs" : "Enabled in Prefs");
                if (AppAnalytics.firebaseAnalytics != null) {
                    FirebaseAnalytics analytics = AppAnalytics.firebaseAnalytics;
                    boolean measurementEnabled = !disabled;
                    if (analytics.c)
                    {
                        analytics.b.setMeasurementEnabled(measurementEnabled);
                    } else
                    {
                        analytics.a.d().a(measurementEnabled);
                    }
                }
                // Returning true accepts the change, so the preference keeps the new value.
                return true;
            }
        });
    }
}
