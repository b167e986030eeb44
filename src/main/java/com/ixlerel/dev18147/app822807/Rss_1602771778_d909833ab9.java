/*
 * Shows one RSS feed as a grid list with pull-to-refresh by filling in the hooks of
 * RSSActivityBase: a feed URL and title from string resources, a FeedEntryAdapter, fixed grid and
 * decoration numbers, a theme and the up-navigation target. setContentView() inflates rss_main and
 * keeps the SwipeRefreshLayout. onCreate() then ties a pull gesture to loadFeed(true), and
 * showProgress()/hideProgress() turn that same layout's spinner on and off. The two static fields
 * are shared by every instance of the class.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss_1602771778_d909833ab9 extends RSSActivityBase {

    /**
     * Static, so one helper serves every instance; only isParentReachable() uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Static and created lazily by getItemBindingUtils(), so all instances of this class reuse the
     * same object after the first call.
     */
    private static ItemBindingUtilsImpl itemBindingUtils;
    private boolean thumbnailsEnabled = true;
	    /**
	     * Package-visible and not final, so code in this package can change the mode;
	     * getLinkOpenMode() returns whatever value it holds at call time.
	     */
	    int linkOpenMode = RSSActivityBase.OpenMode.EXTERNAL_BROWSER;
    /**
     * Set only in setContentView(); it stays null before that runs, or if rss_main has no view
     * with id swipe_container, which is why every use checks for null.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    final protected int getLinkOpenMode() {
        return linkOpenMode;
    }

    @Override
    final protected String getFeedUrl() {
        return getString(R.string.Rss_1602771778_d909833ab9_rss_feed_url);
    }

    @Override
    final protected boolean isMediaSupportEnabled() {
        return thumbnailsEnabled;
    }

    /**
     * Passes this activity in three constructor slots, the thumbnail flag (true, because
     * thumbnailsEnabled starts true and nothing here changes it) and the ratio text "16:9".
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedEntryAdapter(this, this, this, this.isMediaSupportEnabled(), "16:9");
    }

    @Override
    final protected String getAnalyticsType() {
        return "RSS";
    }

    @Override
    final protected String getAnalyticsTitle() {
        return getString(R.string.Rss_1602771778_d909833ab9_activity_title);
    }

    /**
     * Stops the pull-to-refresh spinner; when the layout was not found, the call does nothing.
     */
    @Override
    final protected void hideProgress() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Starts the same spinner that a pull gesture shows, so a load started in code looks the same
     * as a manual refresh.
     */
    @Override
    final protected void showProgress() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * The grid numbers below are fixed: 4 spans at most in portrait and 5 in landscape, a minimum
     * span size of 180, at least 4 spans, 4 columns, a maximum span size of 0, style 0, and
     * decoration type 1 of size 4. How they combine is decided by RSSActivityBase.
     */
    @Override
    	protected int getLayoutMaxSpansPortrait() {
	    return 4;
	}

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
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
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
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
     * Builds the shared instance on first use and returns the same object on later calls, from any
     * instance of this class.
     */
    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingUtilsImpl();
        }
        return itemBindingUtils;
    }

    /**
     * Reads the parent class names from the activity_000_classes array resource, which the other
     * feed screens also use.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Tapped entries open in RSSClassicContentActivity.
     */
    @Override
    final protected Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    /**
     * Builds the up intent with this class as its source.
     */
    @Override
    final protected Intent getUpIntent() {
        return UpIntentHelper.createUpIntent(this, Rss_1602771778_d909833ab9.class);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    final protected int getThemeResourceId() {
        return R.style.ActivityTheme_Rss_1602771778_d909833ab9;
    }

        @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The layout must be inflated here so that swipeRefresh is set before onCreate() registers its
     * listener on it.
     */
    @Override
    protected void setContentView() {
                setContentView(R.layout.rss_main);
                this.swipeRefresh = findViewById(R.id.swipe_container);
            }

	/**
	 * super.onCreate() runs first so that the layout and swipeRefresh are in place before the
	 * title is set and the refresh listener is attached.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                    setToolbarTitle(R.string.Rss_1602771778_d909833ab9_activity_title);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A pull gesture reloads the feed through the base class with the flag true.
                    Rss_1602771778_d909833ab9.this.loadFeed(true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
            }

    /**
     * The list menu is inflated first, then super runs, so the base class sees these items and its
     * result decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

        @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
