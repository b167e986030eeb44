package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which no registry here serves. It keeps the measurement flag it
 * is given and the events logged through it, and sends nothing anywhere. The fields
 * a, b and c carry the names the app's code reads.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** The in-process measurement service; d() gives its settings. */
    public final Service a = new Service();
    /** The proxy that measurement goes through when c is set. */
    public final Proxy b = new Proxy();
    /** True when measurement runs through the proxy b. */
    public boolean c;

    private boolean measurementEnabled = true;
    private final List<String> events = new ArrayList<String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the event with its parameters, as "name Bundle[{params}]". */
    public void logEvent(String name, Bundle params) {
        // Keeps the event in an in-memory list in this stub; the real Firebase Analytics queues it
        // for upload to Firebase.
        events.add(name + " " + params);
    }

    public boolean isMeasurementEnabled() {
        return measurementEnabled;
    }

    public List<String> getEvents() {
        return events;
    }

    public final class Service {
        public Settings d() {
            return new Settings();
        }
    }

    public final class Settings {
        public void a(boolean enabled) {
            measurementEnabled = enabled;
        }
    }

    public final class Proxy {
        public void setMeasurementEnabled(boolean enabled) {
            measurementEnabled = enabled;
        }
    }
}
