/*
 * Detail screen base that reads the extras sent by the list screen, builds its pager and adapter
 * through subclass hooks, and loads the channel's entries with loader id 1 into the adapter. When
 * the loader delivers a cursor, the pager jumps to the row that was tapped in the list. The menu
 * is inflated from the subclass resource and a share item is added. Share sends "title: link" for
 * the page on screen, and home launches the UP_INTENT passed in.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends AndromoActivity implements LoaderManager.LoaderCallbacks< Cursor >, ViewPager.OnPageChangeListener {
	
	String activityTitle="";
	boolean openLinkInApp=false;
	int currentPosition=-1;
    
    private Intent upIntent;
    
    /**
     * Stays 0 when the Intent has no extras, and becomes -1 when extras exist without CHANNELID.
     */
    private long channelId = 0;
    
    // The index in the Cursor of the item to display
    private int initialPosition = -1;
    
    private boolean suppressAdmob, suppressAds;
    
    private boolean onlyShowItemsInFeed=false;

        
    protected BasePagerAdapter pagerAdapter;
    protected ViewPager pager;
	
    protected abstract int getMenuResource();
    protected abstract BasePagerAdapter createPagerAdapter();
    protected abstract ViewPager createPager();
    
    /**
     * Falls back from content to description to summary when a column is null or empty, and turns
     * a null summary into an empty string.
     */
    protected static String getContentText(Cursor cursor) {
		String theContent = cursor
				.getString(cursor
						.getColumnIndexOrThrow("content"));
		
		if (theContent==null || theContent.equals("")) {
			
			theContent = cursor.getString(cursor
					.getColumnIndexOrThrow("description"));
		}
		
		if (theContent==null || theContent.equals("")) {
			
			theContent = cursor.getString(cursor
					.getColumnIndexOrThrow("summary"));
			if (theContent==null) {
				theContent="";
			}
		}
		
		
		return theContent;
    }
    
    public void onClick(View v) {
    }

	@Override
	protected String getActivityTitleForAnalytics() {		
		return activityTitle; 
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}	
	
	@Override
	public final void onPageSelected(int value) {
	}

	@Override
	public final void onPageScrollStateChanged(int value) {
		
	}	
	
    /*
     * Loader methods
     */
    
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    	
        // Choose the columns to return from the query
        final String[] projection = {
        		"_id",
        		"title",
        		"summary",
        		"description",
        		"content",
        		"link",
        		"media_link", 
        		"pubdate",
        		"_data",
        		"thumb"  	    
        };

        String selection = "channel_id = ?";
        
        String channelId_str = Long.toString(channelId);
        
        String[] selectionArgs={channelId_str};
        
        // The per-channel date is read from the RssRefreshDates preferences, keyed by the channel
        // id as a string; when it exists, only rows whose last_update is at or after it are
        // selected.
        if (onlyShowItemsInFeed) {
        	// fetch last update date
        	
        	SharedPreferences settings = this.getSharedPreferences("com.ixlerel.dev18147.app822807.RssRefreshDates", MODE_PRIVATE);
        	String last_update_str = null;
        	if(settings!=null) {
        		last_update_str = settings.getString(channelId_str, null);
        	}
        	
        	if (last_update_str!=null) {
        		
	        	selection += " AND last_update >= ?";
	        	
	        	selectionArgs = new String[]{ channelId_str, last_update_str };        		
        	}
        }
        
        
        return new android.support.v4.content.CursorLoader(this, RssFeedContract.Entries.CONTENT_URI,
        		projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Assumes onCreate has already built pagerAdapter.
		pagerAdapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 1:
			if (pagerAdapter!=null) {
				
				pagerAdapter.changeCursor(cursor);
			}
			if (pager!=null) {
	            // jump to the item that was selected in the list
	            pager.setCurrentItem(initialPosition, false);
			}
			break;        	
		}
	}	
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the item information		
		Intent intent = getIntent();	
		
		Bundle extras = intent.getExtras();
		
		
		if (extras != null) {	
			// POSITION defaults to 0 and CHANNELID to -1 when these keys are absent from present
			// extras.
			initialPosition = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			
			upIntent=extras.getParcelable("UP_INTENT");
			
			onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
			
		}
				
		// getString returns null for a missing key, and the toolbar title needs a string.
		if (activityTitle==null) {
			activityTitle="";
		}
		
		setToolbarTitle(activityTitle);		
		
        // Pager and adapter must exist before initLoader, because onLoadFinished hands the cursor
        // to both; two offscreen pages are kept alive on each side.
        pager = createPager();
        pager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
		
		// Initialize loader
		getSupportLoaderManager().initLoader(1, null /* optional params */, this);
		
        // Content ads are skipped entirely when the caller sent SUPPRESS_ADS true.
        if (!suppressAds) {
        	findViewById(R.id.contentAdLayout);
        	
        	AdHelper.loadContentAd(suppressAdmob);
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDelayedAdLoad() {
		
		super.onDelayedAdLoad();
		
		if (!suppressAds) {
			findViewById(R.id.contentAdLayout);
			
			AdHelper.loadContentAd(suppressAdmob);
			
		}		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(getMenuResource(), menu);

		
		// The share item is added at runtime with id R.id.share, which onOptionsItemSelected
		// handles.
		MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		if (shareItem != null) {
			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}			
		}	
		
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			
			
			// Without an UP_INTENT, home falls through to the superclass handler.
			if (upIntent!=null) {
				
        		IntentLauncher.launch(this, upIntent);
	        	
	        	return true;
    		}
			
			break;
			
		case R.id.share:
			
			int index = pager.getCurrentItem();
			Intent intent = null;
			Cursor cursor = pagerAdapter.getCursor();
			// With an empty or missing cursor no intent is built, yet the item still counts as
			// handled.
			if (index >= 0 && cursor != null && cursor.getCount()>0) {		
				cursor.moveToPosition(index);
				
		    	String theTitle = cursor.getString(cursor
		    			.getColumnIndexOrThrow("title"));
				String theLink = cursor.getString(cursor
						.getColumnIndexOrThrow("link"));
		    		    	
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				
				String title = String.valueOf(theTitle);
				if (!title.equals("")) {
					title+=": ";
				}
				title+=theLink;
				
				intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
			}
			
			if (intent != null) {
				// Unlike the list screen's long press, this starts ACTION_SEND directly without a
				// chooser.
				startActivity(intent);
			}
			
			return true;
	        
		}
		
		return super.onOptionsItemSelected(item);
	}	
	
}
