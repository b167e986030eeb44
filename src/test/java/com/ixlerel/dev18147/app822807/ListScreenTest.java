/*
 * Checks that the launcher activity Rss_1602771469_ec45f8a176 reads the two-item RSS feed that
 * TestHost serves at /feed1.xml and fills its RecyclerView with one card per item, in feed order.
 * The server must be started before the activity is built, and TestHost.runServices must run
 * before the list is read. The description check shows that markup is removed: the escaped text
 * decodes to "First <b>one</b>", and the card shows "First one".
 */
package com.ixlerel.dev18147.app822807;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // server stays null when serve threw before returning, for example when port 8080 could
        // not be bound.
        if (server != null) {
            // A zero delay frees port 8080 at once, so the next test's bind does not have to wait
            // for it.
            server.stop(0);
        }
    }

    @Test
    public void launcherScreenListsItsFeedsEntries() throws Exception {
        server = TestHost.serve("/feed1.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
                + "<item><title>Newer</title><link>http://localhost:8080/a</link><description>First &lt;b&gt;one&lt;/b&gt;</description>"
                + "<pubDate>Tue, 07 May 2024 10:00:00 GMT</pubDate></item>"
                + "<item><title>Older</title><link>http://localhost:8080/b</link><description>Second</description>"
                + "<pubDate>Mon, 06 May 2024 10:00:00 GMT</pubDate></item></channel></rss>");
        Rss_1602771469_ec45f8a176 activity = Robolectric.buildActivity(Rss_1602771469_ec45f8a176.class).setup().get();
        // Building the activity only queues the RssService intent; this runs the service and idles
        // the main looper so the list has been filled before it is read.
        TestHost.runServices();

        RecyclerView list = TestHost.list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // getChildAt reads the laid-out row views, so index 0 is the first visible card, not just
        // the first adapter position.
        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("First one", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        assertEquals("Older", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }
}
