package com.ixlerel.dev18147.app822807;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reacts to the analytics toggle; the new value arrives as a Boolean.
 */
final class AnalyticsPrefs$1 implements Preference.OnPreferenceChangeListener {
    final PreferenceFragmentCompat fragment;

    AnalyticsPrefs$1(PreferenceFragmentCompat fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a non-null Boolean, or the cast or unboxing throws.
        Boolean enabled = (Boolean) obj;
        boolean disabled = !enabled.booleanValue();
        fragment.getActivity();
        // Logged before measurement is switched, whichever way the toggle goes.
        AppAnalytics.logEvent("Analytics", disabled ? "Disabled in Prefs" : "Enabled in Prefs");
        // When analytics was never set up, only the event is logged.
        if (AppAnalytics.firebaseAnalytics != null) {
            FirebaseAnalytics analytics = AppAnalytics.firebaseAnalytics;
            boolean measurementEnabled = Boolean.valueOf(!disabled).booleanValue();
            if (analytics.c)
            {
                analytics.b.setMeasurementEnabled(measurementEnabled);
            } else
            {
                analytics.a.d().a(measurementEnabled);
            }
        }
        enabled.booleanValue();
        return true;
    }
}
