/*
 * Serves a four-item RSS feed to a list screen and runs the services so the items are stored. It
 * then taps or long-presses cards and inspects the intents started. The detail tests build
 * RSSClassicContentActivity from the intent a tap produced and read each pager page's WebView,
 * checking the order, HTML, menus, sharing, Up handling and theming. Items are built so that each
 * case shows up. Alpha is dated two hours back so it shows a relative date. Beta has an ampersand
 * and no date. Gamma's description is escaped markup. One entry is untitled, so sharing it sends
 * its link alone.
 */
package com.ixlerel.dev18147.app822807;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Clicks on the list's cards and the detail screen they open, on entries the feed service wrote. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    static final String L = "http://localhost:8080/";
    /**
     * Shorthand for the two open modes that start the detail screen.
     */
    static final int DETAIL = RSSActivityBase.OpenMode.DETAIL_ACTIVITY, IN_APP = RSSActivityBase.OpenMode.IN_APP_BROWSER;
    // In the list's order: Alpha (two hours ago), Gamma, an untitled entry, Beta (no date).
    static final String ITEMS = item("Alpha", "a", "Alpha desc", "<content:encoded>&lt;p&gt;Alpha body&lt;/p&gt;</content:encoded>"
            + "<pubDate>" + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(
                    new Date(System.currentTimeMillis() - 7200000)) + "</pubDate>")
            + item("Beta &amp; co", "b", "Beta desc", "")
            + item("Gamma", "c", "&lt;b&gt;Gamma&lt;/b&gt;", "<pubDate>Mon, 06 May 2024 10:00:00 GMT</pubDate>")
            + item("", "d", "", "<pubDate>Sun, 05 May 2024 10:00:00 GMT</pubDate>");
    private HttpServer server;

    /**
     * Builds one RSS item whose link is under L; more appends extra elements such as
     * content:encoded or pubDate.
     */
    static String item(String title, String link, String desc, String more) {
        return "<item><title>" + title + "</title><link>" + L + link + "</link><description>" + desc + "</description>"
                + more + "</item>";
    }

    /**
     * Stops the server after each test so the next one can serve a new feed.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** The list screen at index 0 or 1 of activity_000_classes, its feed of the items served and loaded. */
    private RSSActivityBase list(int screen, String items) throws Exception {
        // Each call serves a new feed, so any server from an earlier call in the same test is
        // stopped first.
        if (server != null) server.stop(0);
        // Screen index 0 serves /feed1.xml and index 1 serves /feed2.xml.
        server = TestHost.serve("/feed" + (screen + 1) + ".xml", "<?xml version=\"1.0\"?><rss version=\"2.0\" "
                + "xmlns:content=\"c\"><channel><title>T</title>" + items + "</channel></rss>");
        Class<? extends RSSActivityBase> c = screen == 0 ? Rss_1602771469_ec45f8a176.class : Rss_1602771693_c8a5dd1c3b.class;
        RSSActivityBase list = Robolectric.buildActivity(c).setup().get();
        // Runs the queued feed service so the items are parsed and stored before the list is
        // returned.
        TestHost.runServices();
        return list;
    }

    /** Taps the card in the link mode; the intent the tap started. */
    private static Intent click(RSSActivityBase list, int mode, int card) {
        // The open mode is set on whichever of the two list classes this is, before the tap reads
        // it.
        if (list instanceof Rss_1602771469_ec45f8a176) ((Rss_1602771469_ec45f8a176) list).linkOpenMode = mode;
        else ((Rss_1602771693_c8a5dd1c3b) list).linkOpenMode = mode;
        TestHost.list(list).getChildAt(card).performClick();
        // Null when the tap started no activity, as when the link cannot be opened.
        return shadowOf(list).getNextStartedActivity();
    }

    private static RSSClassicContentActivity detail(Intent intent) {
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        // Lets pending work finish before the pages and menus are inspected.
        TestHost.settle();
        return detail;
    }

    private static ShadowWebView page(RSSClassicContentActivity detail, int i) {
        // instantiateItem returns the page fragment at i, already added or new; its view is the
        // WebView that RSSContentFragment inflates.
        return shadowOf((WebView) ((Fragment) detail.pagerAdapter.instantiateItem(detail.pager, i)).getView());
    }

    private static Toolbar toolbar(RSSClassicContentActivity detail) {
        return (Toolbar) detail.findViewById(R.id.toolbar);
    }

    /**
     * Fails unless the intent is ACTION_SEND, then returns the shared text.
     */
    private static String sent(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tapOpensLinkInBrowserOrToastsWithoutApp() throws Exception {
        RSSActivityBase list = list(0, ITEMS);
        Intent view = click(list, RSSActivityBase.OpenMode.EXTERNAL_BROWSER, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(L + "a", view.getDataString());

        // From here on, startActivity fails when no activity resolves the intent, so the second
        // tap starts nothing and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(list, RSSActivityBase.OpenMode.EXTERNAL_BROWSER, 1));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapInAppModesStartDetailScreenWithExtras() throws Exception {
        RSSActivityBase list = list(0, ITEMS);
        // Card 2 is the untitled entry, so POSITION is 2. CHANNELID is 1 because this is the first
        // channel stored.
        Intent intent = click(list, DETAIL, 2);
        assertEquals(RSSClassicContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("POSITION", -1));
        assertEquals(1, intent.getLongExtra("CHANNELID", -1));
        assertEquals("Top Stories", intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertEquals(Rss_1602771469_ec45f8a176.class.getName(),
                ((Intent) intent.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        assertEquals(R.style.ActivityTheme_Rss_1602771469_ec45f8a176, intent.getIntExtra("ThemeResourceId", 0));
        // DETAIL mode passes false here, and IN_APP mode passes true.
        assertFalse(intent.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertTrue(click(list, IN_APP, 2).getBooleanExtra("OPEN_LINK_IN_APP", false));
    }

    @Test
    public void longPressSharesTitleAndLinkOrLinkAlone() throws Exception {
        RSSActivityBase list = list(0, ITEMS);
        // Checks cards 0 and 2 only: Alpha shares "title: link", and the untitled entry shares its
        // link alone.
        for (int card = 0; card < 3; card += 2) {
            TestHost.list(list).getChildAt(card).performLongClick();
            Intent chooser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(card == 0 ? "Alpha: " + L + "a" : L + "d", sent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        }
    }

    @Test
    public void detailPagesEntriesInListOrderFromPosition() throws Exception {
        RSSActivityBase list = list(0, ITEMS);
        // Tapping card 1 (Gamma) opens the pager on page 1 of 4.
        RSSClassicContentActivity detail = detail(click(list, DETAIL, 1));
        assertEquals(4, detail.pagerAdapter.getCount());
        assertEquals(1, detail.pager.getCurrentItem());
        for (int i = 0; i < 4; i++) {
            CharSequence title = ((TextView) TestHost.list(list).getChildAt(i).findViewById(R.id.title)).getText();
            // Each page starts with the encoded title of the list card at the same index, which
            // proves the pages follow the list's order.
            assertTrue(page(detail, i).getLastLoadDataWithBaseURL().data.startsWith("<h2>" + TextUtils.htmlEncode(title.toString())));
        }
        assertEquals(L + "a", page(detail, 0).getLastLoadDataWithBaseURL().baseUrl);
        // Alpha's page ends with the relative date and uses content:encoded rather than the
        // description.
        assertTrue(page(detail, 0).getLastLoadDataWithBaseURL().data.endsWith("<p>2 hours ago</p><p>Alpha body</p>"));
        // Gamma has no content, so its unescaped description is shown, after an absolute date.
        assertTrue(page(detail, 1).getLastLoadDataWithBaseURL().data.endsWith("<p>May 6, 2024</p><b>Gamma</b>"));
        // Beta has no date, so its date paragraph is empty.
        assertTrue(page(detail, 3).getLastLoadDataWithBaseURL().data.endsWith("<p></p>Beta desc"));
        // In DETAIL mode no page turns on its options menu, so refresh is absent.
        assertNull(toolbar(detail).getMenu().findItem(R.id.refresh));
    }

    @Test
    public void linkInAppLoadsThePageAndRefreshReloadsIt() throws Exception {
        // In IN_APP mode each page loads its entry's link, and refresh appears in the toolbar.
        RSSClassicContentActivity detail = detail(click(list(0, ITEMS), IN_APP, 1));
        assertEquals(L + "c", page(detail, 1).getLastLoadedUrl());
        assertNotNull(toolbar(detail).getMenu().findItem(R.id.refresh));
        assertTrue(shadowOf(detail).clickMenuItem(R.id.refresh));
        // Refresh reloads only the current page (1), not its neighbour (0).
        assertEquals(1, page(detail, 1).getReloadInvocations());
        assertEquals(0, page(detail, 0).getReloadInvocations());
    }

    @Test
    public void shareSendsCurrentPageAndUpGoesToList() throws Exception {
        Intent intent = click(list(0, ITEMS), DETAIL, 1);
        RSSClassicContentActivity detail = detail(intent);
        // Share sends the current page, Gamma, as "title: link"; after moving to the untitled page
        // 2 it sends only the link.
        shadowOf(detail).clickMenuItem(R.id.share);
        assertEquals("Gamma: " + L + "c", sent(shadowOf(detail).getNextStartedActivity()));
        detail.pager.setCurrentItem(2);
        shadowOf(detail).clickMenuItem(R.id.share);
        assertEquals(L + "d", sent(shadowOf(detail).getNextStartedActivity()));

        // With UP_INTENT, Home is handled and starts the list screen.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(Rss_1602771469_ec45f8a176.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Without UP_INTENT, Home is not handled and nothing is started.
        intent.removeExtra("UP_INTENT");
        detail = detail(intent);
        assertFalse(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void onlyItemsInFeedLimitsPagesToLastRefresh() throws Exception {
        RSSActivityBase list = list(0, ITEMS);
        // Sleeps just over a second so the refresh's stored time differs from that of the first
        // load.
        Thread.sleep(1100); // dates are stored to the second
        server.stop(0);
        server = TestHost.serve("/feed1.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
                + item("Alpha", "a", "Alpha desc", "") + "</channel></rss>");
        // The refreshed feed holds only Alpha; no removal flag is sent, so all four entries stay
        // stored.
        shadowOf(list).clickMenuItem(R.id.refresh);
        TestHost.runServices();
        Intent intent = click(list, DETAIL, 0);
        assertEquals(4, detail(intent).pagerAdapter.getCount());
        // With this extra, only the entries the last refresh wrote are paged, here Alpha alone.
        RSSClassicContentActivity detail = detail(intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", true));
        assertEquals(1, detail.pagerAdapter.getCount());
        assertTrue(page(detail, 0).getLastLoadDataWithBaseURL().data.startsWith("<h2>Alpha"));
    }

    @Test
    public void emptyChannelKeepsMenuOnRotation() {
        // Channel 1 has no stored entries here, so the pager is empty.
        ActivityController<RSSClassicContentActivity> controller = Robolectric.buildActivity(RSSClassicContentActivity.class,
                new Intent().putExtra("CHANNELID", 1L).putExtra("OPEN_LINK_IN_APP", true)).setup();
        TestHost.settle();
        // Recreating the activity must rebuild its menu even without pages.
        controller.recreate();
        TestHost.settle();
        // Share stays in the toolbar, while refresh, which pages add only in link mode, is absent
        // because there are no pages.
        assertNotNull(toolbar(controller.get()).getMenu().findItem(R.id.share));
        assertNull(toolbar(controller.get()).getMenu().findItem(R.id.refresh));
    }

    @Test
    public void detailTakesListsThemeAndTitle() throws Exception {
        // Screen index 1's tap passes its title and theme, which the detail toolbar shows.
        RSSClassicContentActivity detail = detail(click(list(1, ITEMS), DETAIL, 0));
        assertEquals("Science", toolbar(detail).getTitle().toString());
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar(detail).getBackground()).getColor());
        // With no title extra, the action bar title is empty.
        assertEquals("", detail(new Intent().putExtra("CHANNELID", 1L)).getSupportActionBar().getTitle());
    }
}
