/*
 * Checks the feed pipeline end to end against local HTTP servers. RssService is run on request
 * intents like those the list screen sends, and the checks read the rows RSSFeedProvider stored,
 * the toasts and the PROCESSED broadcasts. The tests cover parsing of RSS, Atom and RDF, dates,
 * media, updates and removals, and failures. They also cover stopping a held request, the batch
 * yield limit, and how the list screen starts, stops and shows loads based on the channel's
 * last_update. Some requests run on a worker thread so the test can act while a response is held
 * open.
 */
package com.ixlerel.dev18147.app822807;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class FeedPipelineTest {

    /**
     * PAD is an XML comment of 2000 spaces, pushing the feed's root element past the first bytes
     * read. NO_HOST uses the reserved .invalid top-level domain, so it never resolves.
     */
    static final String HOST = "http://localhost:8080/", URL = HOST + "feed1.xml", NO_HOST = "http://no.invalid/",
            PAD = "<!--" + new String(new char[2000]).replace('\0', ' ') + "-->";
    static final Uri ENTRIES = RssFeedContract.Entries.CONTENT_URI, CHANNELS = RssFeedContract.Channels.CONTENT_URI;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private HttpServer server;
    /**
     * Set by aside() so a test can join the thread running the held request.
     */
    private Thread worker;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The link is built from the title, so items with distinct titles have distinct links.
     */
    static String item(String title, String more) {
        return "<item><title>" + title + "</title><link>http://h/" + title + "</link>" + more + "</item>";
    }

    static String rss(String... items) {
        return "<rss><channel>" + String.join("", items) + "</channel></rss>";
    }

    /** The intent loadFeed builds, plus flags. */
    private Intent request(String url, long channel, boolean media, String... flags) {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channel)
                .putExtra("MEDIA_SUPPORT", media);
        // Each flag name becomes a boolean extra set to true.
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        return intent;
    }

    /** Runs the request on the worker thread; returns the service. */
    private RssService aside(Intent intent) {
        // Runs onHandleIntent on its own thread, so the test can go on while the server holds the
        // response.
        RssService service = Robolectric.buildIntentService(RssService.class, intent).create().get();
        (worker = new Thread(() -> service.onHandleIntent(intent))).start();
        return service;
    }

    private void load(String url, long channel, boolean media, String... flags) {
        // Runs the request to completion, then destroys the service.
        Robolectric.buildIntentService(RssService.class, request(url, channel, media, flags)).create().handleIntent()
                .destroy();
        // Idles the main looper so toasts and broadcasts posted by the service are delivered
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel's entries in the provider's order, the columns joined by "|". */
    private String rows(long channel, String... columns) {
        // With a null sort order, rows come back newest first, the provider's default for entries.
        Cursor c = resolver.query(ENTRIES, columns, "channel_id = ?", new String[] { "" + channel }, null);
        String rows = "";
        while (c.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                // Null columns appear as the text "null"; for example a row with values A and null
                // becomes "A|null".
                rows += (i == 0 ? "" : "|") + c.getString(i);
            }
            rows += "\n";
        }
        return rows;
    }

    /** Serves the pairs beside /bad (malformed), /cut (cut short), /empty (204, no body) and /loop (redirects to itself). */
    private void serveWithFailures(String... pathsAndBodies) throws Exception {
        server = TestHost.serve(pathsAndBodies);
        server.createContext("/bad", x -> TestHost.reply(x, 200, 0, "<rss><channel><item><title>x</rss>".getBytes()));
        // The reply sends less than it declares, so the parser hits the end of the stream in
        // mid-document.
        server.createContext("/cut", x -> TestHost.reply(x, 200, 999, rss(item("1", "")).getBytes()));
        server.createContext("/empty", x -> TestHost.reply(x, 204, -1, new byte[0]));
        server.createContext("/loop", x -> {
            x.getResponseHeaders().add("Location", HOST + "loop");
            TestHost.reply(x, 302, -1, new byte[0]);
        });
    }

    private long processed() {
        // Counts the PROCESSED broadcasts sent so far, over the whole test.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("PROCESSED")).count();
    }

    @Test
    public void gzipRssWithMedia() throws Exception {
        server = TestHost.serve("/feed.xml.gz", rss(item("One", "<description>&lt;b&gt;Hi&lt;/b&gt; you</description>"
                + "<content:encoded>C</content:encoded><pubDate>Tue, 02 Jan 2024 10:00:00 +0100</pubDate>"
                + "<media:content url=\"http://h/v\"/><media:thumbnail url=\"http://h/t\"/>"), item("Two",
                "<pubDate>1 Jan 2024 10:00 GMT</pubDate><enclosure url=\"http://h/e\" type=\"image/x\"/>")));
        // Media support is on, so media columns are filled.
        load(HOST + "feed.xml.gz", 1, true);
        // The summary is the description with tags removed: "<b>Hi</b> you" becomes "Hi you". A
        // time of 10:00 at +0100 is stored as 09:00:00. The second item's image enclosure fills
        // both media_link and thumb.
        assertEquals("One|http://h/One|<b>Hi</b> you|Hi you|C|2024-01-02 09:00:00|http://h/v|http://h/t\n"
                + "Two|http://h/Two||||2024-01-01 10:00:00|http://h/e|http://h/e\n",
                rows(1, "title", "link", "description", "summary", "content", "pubdate", "media_link", "thumb"));
        // A successful load records a refresh time for the channel under key "1".
        assertNotNull(app.getSharedPreferences(app.getPackageName() + ".RssRefreshDates", 0).getString("1", null));
    }

    @Test
    public void reloadUpdatesByLinkRemovesOnlyGone() throws Exception {
        serveWithFailures("/a", rss(item("1", ""), item("2", "")), "/b", rss(item("1", "<description>new</description>")));
        // The first load stores items 1 and 2; the first line of ids is item 1's id.
        load(HOST + "a", 1, false);
        String ids = rows(1, "_id");
        ContentValues old = new ContentValues();
        old.put("last_update", "2000-01-01 00:00:00");
        // Marks every entry as last updated long ago, so whatever the next load does not touch
        // counts as gone.
        resolver.update(ENTRIES, old, null, null);
        // The second feed has only item 1, with a new description.
        load(HOST + "b", 1, false, "REMOVE_ITEMS_NOT_IN_FEED");
        String kept = ids.substring(0, ids.indexOf('\n')) + "|new\n";
        // Item 1 keeps its id and takes the new description, so it was updated in place by link;
        // item 2 was removed.
        assertEquals(kept, rows(1, "_id", "description"));
        // A feed that could not be read removes nothing.
        resolver.update(ENTRIES, old, null, null);
        // Unresolvable, malformed and truncated feeds all fail before removal, so every row
        // survives.
        for (String failing : new String[] { NO_HOST, HOST + "bad", HOST + "cut" }) {
            load(failing, 1, false, "REMOVE_ITEMS_NOT_IN_FEED");
        }
        assertEquals(kept, rows(1, "_id", "description"));
    }

    @Test
    public void atomRdfAndUnprobedFeedsNewestFirst() throws Exception {
        // Only the link without a rel attribute is used. The published time wins over updated:
        // 08:00 at +01:00 is stored as 07:00:00.
        String atom = "<feed><entry><title>A</title><link href=\"http://h/a\"/><link rel=\"self\" href=\"http://h/s\"/>"
                + "<summary>S &lt;i&gt;x&lt;/i&gt;</summary><content>C</content>"
                + "<published>2024-01-01T08:00+01:00</published><updated>2024-01-05T09:00:00Z</updated></entry></feed>";
        server = TestHost.serve("/atom", atom, "/late", PAD + atom, "/rdf", "<rdf:RDF><channel>"
                + item("In", "<dc:date>2024-01-02</dc:date>") + "</channel>"
                + item("Beside", "<dc:date>2024-01-03T10:00:00.5+01:00</dc:date>") + "</rdf:RDF>");
        load(HOST + "atom", 1, true);
        // /late puts the root element past the probe, yet it is parsed the same as /atom.
        load(HOST + "late", 2, true);
        load(HOST + "rdf", 3, true);
        String entry = "A|http://h/a|S <i>x</i>|S x|C|2024-01-01 07:00:00\n";
        String[] columns = { "title", "link", "description", "summary", "content", "pubdate" };
        assertEquals(entry + entry, rows(1, columns) + rows(2, columns));
        // Items both inside and beside the RDF channel are read, newest first. The fractional
        // second is dropped, and a date-only value is stored with time 00:00:00.
        assertEquals("Beside|2024-01-03 09:00:00\nIn|2024-01-02 00:00:00\n", rows(3, "title", "pubdate"));
    }

    @Test
    public void mediaOnlyWhenOnPinterestFlickr() throws Exception {
        String feed = rss(item("M", "<description>&lt;img src=\"http://h/p\"&gt;</description>"
                + "<media:thumbnail url=\"http://h/t\"/><enclosure url=\"http://h/e\" type=\"audio/mpeg\"/>"));
        server = TestHost.serve("/m", feed, "/www.pinterest.com/m", feed);
        // Channel 1 has media support off and no flag, so both media columns stay null.
        load(HOST + "m", 1, false);
        // With media support and the special host in the path, the enclosure gives media_link and
        // the description's img gives thumb, instead of media:thumbnail.
        load(HOST + "www.pinterest.com/m", 2, true);
        // The flag alone fills media: thumb comes from media:thumbnail.
        load(HOST + "m", 3, false, "FLICKR_ACTIVITY");
        String[] media = { "media_link", "thumb" };
        assertEquals("null|null\nhttp://h/e|http://h/p\nhttp://h/e|http://h/t\n",
                rows(1, media) + rows(2, media) + rows(3, media));
    }

    @Test
    public void failuresToastAndEndRequest() throws Exception {
        serveWithFailures();
        String unread = app.getString(R.string.error_parsing_xml), invalid = app.getString(R.string.invalid_url_unable_to_process_data);
        // Pairs of URL and expected toast text: an unresolvable host, a truncated body, a closed
        // local port, a redirect loop, a space in the host, a 204 with no body, a URL without
        // scheme, malformed XML and a null URL.
        String[] cases = { NO_HOST, app.getString(R.string.unable_to_resolve_host), HOST + "cut", unread,
                "http://127.0.0.1:1/", "refused", HOST + "loop", unread, "http://bad host/", "bad host",
                HOST + "empty", invalid, "x.xml", invalid, HOST + "bad", unread, null, invalid };
        for (int i = 0; i < cases.length; i += 2) {
            load(cases[i], 1, false);
            assertTrue(ShadowToast.getTextOfLatestToast().contains(cases[i + 1]));
            // Every failed request still ends with exactly one PROCESSED broadcast, so the count
            // rises by one per pair.
            assertEquals(i / 2 + 1, processed());
        }
    }

    @Test
    public void destroyStopsParseLastRequestEnds() throws Exception {
        // Held until the test releases it, so the response stays open.
        CountDownLatch release = new CountDownLatch(1);
        // Past the 1024-byte probe, so the parser has One before the rest comes.
        server = TestHost.serveHeld("/held", "<rss><channel>" + PAD + item("One", ""),
                item("Two", "") + "</channel></rss>", new CountDownLatch(1), release);
        RssService held = aside(request(HOST + "held", 1, false));
        // Polls for up to 200 times 50 ms, that is 10 s, until One is stored.
        for (int i = 0; i < 200 && rows(1, "title").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Destroying the service while it is blocked mid-feed stops the parse, so Two is never
        // stored.
        held.onDestroy();
        load(NO_HOST, 2, false);
        // The held request is still open, so the finished request on channel 2 sends no PROCESSED
        // broadcast.
        assertEquals(0, processed());
        release.countDown();
        worker.join();
        // Once the held request ends, one PROCESSED broadcast is sent in total, for the last open
        // request.
        assertEquals(1, processed());
        assertEquals("One\n", rows(1, "title"));
    }

    private void batch(int count, int yieldAt) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Only the operation at yieldAt may yield; -1 means none does.
            operations.add(ContentProviderOperation.newInsert(ENTRIES).withValue("channel_id", 1)
                    .withYieldAllowed(i == yieldAt).build());
        }
        resolver.applyBatch(RSSFeedProvider.AUTHORITY, operations);
    }

    @Test
    public void applyBatchAllows500PerYield() throws Exception {
        batch(500, -1);
        // 501 operations with a yield at 250 are split into runs of at most 500, so the batch
        // succeeds.
        batch(501, 250);
        try {
            batch(501, -1);
            fail();
        } catch (OperationApplicationException e) {
            // A 501-operation batch with no yield fails and stores none of its rows: 500 + 501 =
            // 1001 rows remain.
            assertEquals(1001, resolver.query(ENTRIES, null, null, null, null).getCount());
        }
    }

    /** Inserts the screen's channel by link, as loadFeed does, with this last_update. */
    private void setLastUpdate(String value) {
        ContentValues values = new ContentValues();
        values.put("link", URL);
        // Inserting by link returns the existing channel when there is one, so the update goes to
        // the screen's channel.
        Uri channel = resolver.insert(CHANNELS, values);
        values.put("last_update", value);
        resolver.update(channel, values, null, null);
    }

    private String lastUpdate() {
        Cursor c = resolver.query(CHANNELS, new String[] { "last_update" }, "link = ?", new String[] { URL }, null);
        c.moveToFirst();
        return c.getString(0);
    }

    private static String minutesAgo(int minutes) {
        // Builds a stored-format date the given number of minutes back from now.
        return DateUtils.toStoredDate(java.time.Instant.now().minusSeconds(60 * minutes).toString());
    }

    private static boolean swiping(android.app.Activity screen) {
        return ((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing();
    }

    private String startedUrl() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getStringExtra("URL");
    }

    private static ActivityController<Rss_1602771469_ec45f8a176> screen() {
        return Robolectric.buildActivity(Rss_1602771469_ec45f8a176.class);
    }

    @Test
    public void openingLoadsStaleWithProgressPauseStops() {
        // A null, an unparseable value and six minutes ago all count as stale; four minutes ago
        // counts as fresh.
        String[] lastUpdates = { null, "soon", minutesAgo(6), minutesAgo(4) };
        for (String value : lastUpdates) {
            setLastUpdate(value);
            ActivityController<?> screen = screen().setup();
            // Reference comparison: only the fresh value, element 3, expects no load.
            boolean stale = value != lastUpdates[3];
            assertEquals(value, stale ? URL : null, startedUrl());
            // A load started on opening shows the swipe spinner.
            assertEquals(value, stale, swiping(screen.get()));
            screen.pause();
            // Pausing stops the service and unregisters every receiver.
            assertNotNull(shadowOf(app).getNextStoppedService());
            assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
            screen.stop().destroy();
        }
    }

    @Test
    public void refreshAndPullForceReloadNoProgress() throws Exception {
        server = TestHost.serve("/feed1.xml", rss(item("A", "")));
        // A current last_update means opening the screen starts no load.
        setLastUpdate(DateUtils.getCurrentDate());
        RSSActivityBase screen = screen().setup().get();
        TestHost.settle();
        assertNull(startedUrl());
        // Refresh forces a load of the screen's URL without showing the swipe spinner.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals(URL, shadowOf(app).peekNextStartedService().getStringExtra("URL"));
        assertFalse(swiping(screen));
        TestHost.runServices();
        assertEquals(1, TestHost.list(screen).getAdapter().getItemCount());

        // Reads SwipeRefreshLayout's private listener by reflection to trigger a pull directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
        assertEquals(URL, startedUrl());
        // A pull also reloads without the screen turning the spinner on itself.
        assertFalse(swiping(screen));
    }

    @Test
    public void spinnerBetweenStartAndEndOfOwnFeed() throws Exception {
        CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
        server = TestHost.serveHeld("/feed1.xml", "<rss>", "</rss>", requested, release);
        // The screen is never made visible, so its menu does not exist yet when its load starts.
        ActivityController<?> controller = screen().create().start().resume();
        Intent own = shadowOf(app).getNextStartedService();
        // A request on another channel (9) leaves this screen's last_update at the empty value.
        load(NO_HOST, 9, false);
        assertEquals("", lastUpdate());

        aside(own);
        // Waits up to 9 s for the held server to receive the request.
        assertTrue(requested.await(9, TimeUnit.SECONDS));
        TestHost.settle();
        // This start came before the menu existed: it is replayed.
        controller.visible();
        TestHost.settle();
        MenuItem refresh = shadowOf(controller.get()).getOptionsMenu().findItem(R.id.refresh);
        // The refresh action view is expanded while the screen's own feed is loading.
        assertTrue(refresh.isActionViewExpanded());
        release.countDown();
        worker.join();
        TestHost.settle();
        // The end of the screen's own request collapses the action view and stores a readable
        // last_update.
        assertFalse(refresh.isActionViewExpanded());
        assertNotNull(DateUtils.parseDate(lastUpdate()));
        load(NO_HOST, 9, false);
        // The end of another channel's request leaves the action view collapsed.
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void screenKeepsFeedAfterAnother() {
        ActivityController<?> first = screen().setup().pause();
        // A second list screen opens and pauses over the first; the recorded started services are
        // then cleared.
        Robolectric.buildActivity(Rss_1602771693_c8a5dd1c3b.class).setup().pause();
        shadowOf(app).clearStartedServices();
        first.resume();
        // Resuming the first screen starts a load of its own feed URL again, not the other
        // screen's.
        assertEquals(URL, startedUrl());
    }
}
