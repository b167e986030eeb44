/*
 * Robolectric checks for two things. The first test checks that opening a list screen logs a view
 * event. It then checks that the analytics preference switch toggles measurement and logs each
 * change, and that the change is only written to the log once the shared analytics instance is
 * null. The second test draws each main layout before and after applying window insets. It
 * compares sample pixels inside the insets and in the middle.
 */
package com.ixlerel.dev18147.app822807;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsAndScrimTest {

    @Test
    public void screensLogTheirViewAndTheSwitchTurnsMeasurementOffAndOn() {
        // The same events list is read after each later action, so these checks rely on it growing
        // as events are logged.
        FirebaseAnalytics analytics = AppAnalytics.firebaseAnalytics;
        List<String> events = analytics.getEvents();
        Robolectric.buildActivity(Rss_1602771469_ec45f8a176.class).setup();
        // Opening the list screen logs its view with the Top Stories action as the most recent
        // event.
        assertEquals("RSS Bundle[{action=Top Stories}]", events.get(events.size() - 1));

        AppCompatActivity settings = Robolectric.buildActivity(AnalyticsPrefsActivity.class).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        TwoStatePreference analyticsSwitch = (TwoStatePreference) prefs.findPreference("analytics");

        // The switch starts checked; one click unchecks it, turns measurement off and logs
        // Disabled.
        analyticsSwitch.performClick();
        assertFalse(analyticsSwitch.isChecked());
        assertFalse(analytics.isMeasurementEnabled());
        assertEquals("Analytics Bundle[{action=Disabled in Prefs}]", events.get(events.size() - 1));

        // Measurement going through the proxy is switched there.
        analytics.c = true;
        // The second click checks the switch again, so measurement is back on and Enabled is
        // logged.
        analyticsSwitch.performClick();
        assertTrue(analytics.isMeasurementEnabled());
        assertEquals("Analytics Bundle[{action=Enabled in Prefs}]", events.get(events.size() - 1));

        // Never set up: the event is only logged.
        AppAnalytics.firebaseAnalytics = null;
        // With no analytics instance, the click still toggles the switch, and the message goes to
        // the AppAnalytics log tag.
        analyticsSwitch.performClick();
        assertFalse(analyticsSwitch.isChecked());
        assertEquals("Analytics: Disabled in Prefs", ShadowLog.getLogsForTag("AppAnalytics").get(0).msg);
    }

    @Test
    public void scrimLayoutsPaintTheirForegroundOverTheInsets() {
        AppCompatActivity activity = Robolectric.buildActivity(AnalyticsPrefsActivity.class).setup().get();
        // Both the list layout and the detail layout must behave the same way.
        for (int layout : new int[] { R.layout.rss_main, R.layout.rss_details_main }) {
            View root = LayoutInflater.from(activity).inflate(layout, null);
            Bitmap plain = draw(root);
            // Inset of 20 px at the top and 30 px at the bottom on a 200 by 400 view, so rows 0 to
            // 19 and 370 to 399 lie inside the insets.
            root.dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                    .setSystemWindowInsets(android.graphics.Insets.of(0, 20, 0, 30)).build());
            Bitmap scrimmed = draw(root);
            // y=10 is in the top inset and y=385 in the bottom inset, so both must change once the
            // scrim is drawn.
            assertNotEquals(plain.getPixel(50, 10), scrimmed.getPixel(50, 10));
            assertNotEquals(plain.getPixel(50, 385), scrimmed.getPixel(50, 385));
            // y=200 is outside both insets and must look the same as the plain drawing.
            assertEquals(plain.getPixel(50, 200), scrimmed.getPixel(50, 200));
        }
    }

    /**
     * Measures and lays out the view at exactly 200 by 400 each time, so pixels of separate
     * drawings line up and can be compared.
     */
    private static Bitmap draw(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 400);
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
