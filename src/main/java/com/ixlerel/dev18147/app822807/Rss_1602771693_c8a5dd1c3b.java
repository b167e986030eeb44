/*
 * Configures one RSS list screen on top of RSSActivityBase: its feed URL, title and theme come
 * from resources tied to this class, entries are shown by a FeedEntryAdapter in a grid whose span
 * limits these overrides return, and links open per linkOpenMode. setContentView inflates rss_main
 * and looks up the swipe container; onCreate then sets the toolbar title and, when the container
 * exists, makes a swipe reload the feed through loadFeed(true). Items open in
 * RSSClassicContentActivity, and Up navigation targets this class.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss_1602771693_c8a5dd1c3b extends RSSActivityBase {

    @Override
    protected final int getLinkOpenMode() {
        return this.linkOpenMode;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss_1602771693_c8a5dd1c3b_rss_feed_url);
    }

    @Override
    protected final boolean isMediaSupportEnabled() {
        // The same thumbnailsEnabled flag drives media support and the adapter's thumbnails.
        return this.thumbnailsEnabled;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // thumbnailsEnabled starts true and is never reassigned in this class, so the adapter gets
        // thumbnails turned on.
        return new FeedEntryAdapter(this, this, this, this.thumbnailsEnabled, "16:9");
    }

    @Override
    protected final String getAnalyticsType() {
        return "RSS";
    }

    @Override
    protected final String getAnalyticsTitle() {
        return getString(R.string.Rss_1602771693_c8a5dd1c3b_activity_title);
    }

    @Override
    protected final void hideProgress() {
        // swipeRefreshLayout is set with the content view, before RSSActivityBase.onCreate
        // loads the feed.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showProgress() {
        // The null check covers a layout without a swipe_container view, the same as hideProgress.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Static, so one ItemBindingUtilsImpl is created on first request and shared by every instance
     * of this activity class.
     */
    private static ItemBindingUtilsImpl itemBindings = null;

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindings == null) {
            itemBindings = new ItemBindingUtilsImpl();
        }
        return itemBindings;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private boolean thumbnailsEnabled = true;

    /**
     * Package-visible and read by getLinkOpenMode; defaults to opening links in the external
     * browser.
     */
    int linkOpenMode = OpenMode.EXTERNAL_BROWSER;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final Intent getUpIntent() {
        return UpIntentHelper.createUpIntent(this, Rss_1602771693_c8a5dd1c3b.class);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss_1602771693_c8a5dd1c3b;
    }

    /**
     * One NavigationHelper shared by all instances; isParentReachable queries it with the
     * "material" key.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss_1602771693_c8a5dd1c3b_activity_title);

        // Attached after super.onCreate, by which point setContentView has assigned the container
        // or left it null.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Each pull reloads the feed through the base class's loadFeed.
                    loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        // The list options menu is inflated first, then the base implementation decides the return
        // value.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These lifecycle overrides only call the superclass, so state saving, restoring and resuming
     * are left to RSSActivityBase.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
        // findViewById yields null when rss_main lacks swipe_container, which is why every use of
        // the field checks for null.
        swipeRefreshLayout = findViewById(R.id.swipe_container);
    }

}
