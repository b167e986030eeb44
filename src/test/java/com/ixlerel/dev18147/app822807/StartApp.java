/*
 * Starts the app against a Python HTTP server rather than TestHost, and waits up to five seconds
 * for its port to open. It finds the launcher class from the launch intent by reflection, so it
 * follows whatever activity the manifest names. It then lays out the window at a fixed 480 by 800
 * pixels and draws it into a bitmap. The Python process is always killed in the finally block,
 * even when a step throws.
 */
package com.ixlerel.dev18147.app822807;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

/**
 * Starts the app as a user would, with Robolectric as the host: serves the sample feeds from
 * stubs/feeds, opens the manifest's launcher screen, runs the feed service it starts, prints the
 * screen's title and cards, and writes target/screenshot.png. Run with `mvn -q test -Dtest=StartApp`;
 * it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Needs python3 on the PATH and an existing target directory, because start() fails when
        // the log file cannot be opened.
        Process feeds = new ProcessBuilder("python3", "-m", "http.server", "8080", "--bind", "127.0.0.1",
                "--directory", "stubs/feeds").redirectErrorStream(true).redirectOutput(new File("target/feeds.log")).start();
        try {
            // Polls at most 50 times with 100 ms between tries, about 5 s in all, and then goes on
            // without failing even if nothing is listening.
            for (int i = 0; i < 50 && !reachable(); i++) {
                Thread.sleep(100);
            }
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // getLaunchIntentForPackage gives null when the manifest declares no launcher
            // activity, which would make the next line throw a NullPointerException.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the launch intent lets the activity see the same intent that a launcher tap
            // would give it.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            TestHost.runServices();

            System.out.println("Screen: " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
            RecyclerView list = TestHost.list(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                // text() casts without a check, so a card missing any of the three ids makes this
                // line throw.
                System.out.println("- " + text(card, R.id.title) + "\n  " + text(card, R.id.description) + "\n  "
                        + text(card, R.id.date));
            }

            View root = activity.getWindow().getDecorView();
            // EXACTLY specs fix the size at 480x800, so the PNG does not depend on Robolectric's
            // default display; NATIVE graphics mode makes the draw produce real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/screenshot.png");
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            // Killing the server frees port 8080 for later runs and for TestHost.bind.
            feeds.destroy();
        }
    }

    private static boolean reachable() {
        // The connect succeeds only once the server is listening; try-with-resources closes the
        // probe socket straight away.
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static CharSequence text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText();
    }
}
