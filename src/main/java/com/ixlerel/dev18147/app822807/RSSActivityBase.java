/*
 * Shows one channel's feed entries and keeps them fresh by handing downloads to RssService and
 * listening for its broadcasts. onCreate and onResume register a start receiver and call loadFeed.
 * loadFeed inserts the channel row and checks its last_update column to decide whether a reload is
 * due. If one is due, it registers a response receiver, blanks last_update and starts the service.
 * A matching FEED_PROCESSED broadcast without STARTING stops the animation, unregisters the
 * response receiver and stamps last_update; loader id 1 feeds the channel's entries to the list,
 * taps open a detail screen or browser, and long presses share; onPause unregisters both receivers
 * and stops the service.
 */
package com.ixlerel.dev18147.app822807;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends AndromoRecyclerActivity implements LoaderManager.LoaderCallbacks< Cursor >, FeedEntryAdapter.ClickListener, FeedEntryAdapter.LongClickListener {
	
    /**
     * Set from getFeedUrl in onCreate; both receivers compare the broadcast's URL extra against
     * it, and loadFeed does nothing while it is null or empty.
     */
    private String feedUrl;
    /**
     * Position of this class's simple name in R.array.activity_000_classes, found in onCreate;
     * stays -1 when no entry matches, and is used to look up the title passed to the detail
     * screen.
     */
    int activityIndex = -1;
    /**
     * Row id of this feed's channel, parsed from the URI returned by the insert in loadFeed; it
     * binds the loader's channel_id selection and the last_update updates.
     */
    private long channelId = -1;    
    /**
     * A non-null receiver field means that receiver is currently registered.
     */
    private RSSStartReceiver startReceiver;
    private RSSResponseReceiver responseReceiver;

    /**
     * Set in onCreateOptionsMenu; startRefreshAnimation can run before the menu exists, so
     * refreshPending records the request and the menu callback replays it.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;    

    protected abstract String getFeedUrl();
    protected abstract int getThemeResourceId();
    protected abstract boolean isMediaSupportEnabled();  
    protected abstract Intent getUpIntent();    
    protected abstract void showProgress();
    protected abstract void hideProgress();
    protected abstract String getAnalyticsTitle();
    protected abstract String getAnalyticsType();
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
    @Override
    protected boolean isDetailActivity() {
    	return false;
    }
    
    /**
     * Values returned by getLinkOpenMode; onEntryClick switches on them to decide how a tapped
     * entry's link is opened.
     */
    public static final class OpenMode {
    	public static final int DETAIL_ACTIVITY = 1;
    	public static final int IN_APP_BROWSER = 2;
    	public static final int EXTERNAL_BROWSER = 3;
    }
    
    protected abstract int getLinkOpenMode();
    
    protected abstract Class<?> getDetailActivityClass();
    
    /*
     *  Click/LongClick methods
     */
    
    @Override
    public final void onEntryClick(Cursor cursor, int position) {
    	
    	// A negative position means there is no row to read.
    	if (position<0) {
    		return;
    	}

    	String targetUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));    	
    	Intent intent = null; 	
    	
    	switch(getLinkOpenMode()) {
    	case OpenMode.IN_APP_BROWSER:{
    		
    		// Both this mode and DETAIL_ACTIVITY launch the same detail class; only
    		// OPEN_LINK_IN_APP differs, and RSSContentActivity reads it into openLinkInApp.
    		intent=new Intent(this, getDetailActivityClass());
			// clear back stack
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			intent.putExtra("OPEN_LINK_IN_APP", true);
    		
    	}
    	break;
    	case OpenMode.DETAIL_ACTIVITY:{
    		
    		intent=new Intent(this, getDetailActivityClass());
			// clear back stack
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			intent.putExtra("OPEN_LINK_IN_APP", false);
    	}
    	break;
    	// This mode builds no Intent, so the extras block below is skipped; a device with no
    	// browser gets a toast instead.
    	case OpenMode.EXTERNAL_BROWSER:{
    		try {
    			UrlOpener.openInBrowser(this, targetUrl);
    		} catch (ActivityNotFoundException ex) {
    			Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
    		}	
    	}
    	break;    	
    	}   	
    	    	
    	if (intent!=null) {
    		// These keys must match what RSSContentActivity.onCreate reads: POSITION becomes the
    		// pager's starting page and CHANNELID selects the rows it loads.
    		intent.putExtra("POSITION", position);	    	    				
    		intent.putExtra("CHANNELID", channelId);
    		
    		intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityTitles.getTitle(this, activityIndex));
    		
    		intent.putExtra("SUPPRESS_ADMOB", false);
    		intent.putExtra("SUPPRESS_ADS", false);
    		
    		intent.putExtra("UP_INTENT", getUpIntent());
    		
    		// False keeps the detail loader from adding its last_update filter, so every row of
    		// the channel is paged.
    		intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
    		
    		intent.putExtra("ThemeResourceId", getThemeResourceId());
    		
    		try {
    			IntentLauncher.launch(this, intent);
    		} catch (ActivityNotFoundException ex) {
    		}
    	}

    }
    
	@Override
	public final void onItemLongClick(Cursor cursor, int position) {
		if (position<0) {
			return;
		}
		
		// share
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Builds "title: link", or just the link when the title is empty; for a title of "Hello"
		// the text is "Hello: " followed by the link.
		String text = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		if (!text.equals("")) {
			text+=": ";
		}
		text+=cursor.getString(cursor.getColumnIndexOrThrow("link"));
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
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

        // Only entries of this screen's channel are returned; the null sort order leaves ordering
        // to the provider.
        final String selection = "channel_id = ?";
        
        String[] selectionArgs={Long.toString(channelId)};
        

        return new android.support.v4.content.CursorLoader(this, RssFeedContract.Entries.CONTENT_URI,
        		projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> arg0) {
		// Drops the adapter's cursor so nothing reads a cursor the loader is about to close.
		swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		// Only loader 1, started in onCreate, is handled; results from any other id are ignored.
		switch (loader.getId()) {
		case 1:
			swapCursor(cursor);
			break;        	
		}
	}
	
	private void registerStartReceiver() {
        
		// onCreate and onResume both call this, so the null check stops a second registration;
		// onPause unregisters and clears the field.
		if (startReceiver == null) {
			
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev18147.app822807.intent.action.FEED_STARTING");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			startReceiver = new RSSStartReceiver();
	        registerReceiver(startReceiver, intentFilter);				
		}
	}
    
    public class RSSStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			// Broadcasts for other feeds are ignored so only this screen's refresh indicator
			// starts.
			if (url!=null && url.equals(feedUrl)) {
				startRefreshAnimation();
			}
        }

    }	

    public class RSSResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	String url = intent.getStringExtra("URL");
        	boolean starting = intent.getBooleanExtra("STARTING", false);
        	
			// A broadcast for this URL whose STARTING extra is true restarts the animation; any
			// other broadcast for this URL is treated as the end of the download.
			if (intent.getAction().equals("com.ixlerel.dev18147.app822807.intent.action.FEED_STARTING") || (url!=null && url.equals(feedUrl) && starting)) {
				
				startRefreshAnimation();
				
			} else if (url!=null && url.equals(feedUrl)){
	
	        	stopRefreshAnimation();
	
	        	// Clearing responseReceiver here is what lets loadFeed start another download
	        	// later.
	        	unregisterResponseReceiver();
	        	
	        	// Stamps last_update with the current date so loadFeed's five-minute check can
	        	// skip reloads until it has passed.
	        	String nowDate = DateUtils.getCurrentDate();
	        	ContentResolver resolver = getContentResolver();
	        	ContentValues values = new ContentValues();
	        	values.put("last_update", nowDate);
	        	resolver.update(RssFeedContract.Channels.CONTENT_URI, values, "_id=?",
						new String[] { channelId + ""});       	
	        	        	
			}
        }

    }	
	
    protected final void unregisterResponseReceiver() {    	
    	// Calling this more than once is harmless; the null check and reset keep
    	// unregisterReceiver from running on an already removed receiver.
    	if (responseReceiver!=null) {
    		unregisterReceiver(responseReceiver);
    		responseReceiver=null;
    	}    	
    }
    
    protected final void startRefreshAnimation() {
    	if (refreshItem!=null) {
	    	// Expanding the refresh item's action view is the visible spinner; if the menu is not
	    	// built yet, the request is parked in refreshPending.
	    	android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);    		
	    	refreshPending=false;
    	} else {
    		refreshPending=true;
    	}
    }	
    
    protected final void stopRefreshAnimation() {
    	
    	if (refreshItem!=null) {
	    	android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);    		
    	} 
    	
    	// Also hides the progress view that loadFeed shows for automatic loads, and drops any
    	// parked start request.
    	hideProgress();
    	
    	refreshPending=false;   	
    }   


	@Override
	protected String getActivityTypeForAnalytics() {		
		return getAnalyticsType();
	}
    
	@Override
	protected String getActivityTitleForAnalytics() {		
		return getAnalyticsTitle(); 
	}
		
	public final void loadFeed(boolean forceRefresh) {
		
    	// A registered response receiver means a download is already in flight, so a second call
    	// while one runs does nothing.
    	if (responseReceiver!=null || feedUrl==null || feedUrl.equals("")) {
    		return;
    	}
    	
    	// INSERT ROW INTO CHANNELS TABLE
    	ContentResolver resolver = this.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", feedUrl);
        values.put("link", feedUrl);
        
        // The returned URI is queried next, and its id becomes channelId.
        Uri channelUri = resolver.insert(RssFeedContract.Channels.CONTENT_URI, values);

        // Now we have to load the data if necessary
        String nowDate = DateUtils.getCurrentDate();
        boolean needToLoad = false;        
        
        Cursor cursor = resolver.query(channelUri, null, null, null, null); 
        // If the query yields no row, needToLoad stays false and channelId keeps its previous
        // value.
        if (cursor != null && cursor.moveToFirst()) {

            channelId = ContentUris.parseId(channelUri);
            if (!forceRefresh) {
	            // Check whether or not the data needs to be refreshed
	            String lastUpdate = cursor.getString(cursor
	                    .getColumnIndexOrThrow("last_update"));
	            if (lastUpdate == null || lastUpdate.equals("")) {
	            	needToLoad = true;
	            } else {
		            // If last_update parses to time T, reloadAfter is T plus 5 minutes; at T+3
		            // compareTo is positive and nothing reloads, at T+6 it is negative and a
		            // reload starts.
		            Date realLastUpdate = DateUtils.parseDate(lastUpdate);
		            if (realLastUpdate != null) {
		                Calendar calendar = Calendar.getInstance();
		                calendar.setTime(realLastUpdate);
		                calendar.add(Calendar.MINUTE, 5);
		                
		                Date reloadAfter = calendar.getTime();
		                Date nowDateDate = DateUtils.parseDate(nowDate);
		    
		                // Starting at -1 means a current date that cannot be parsed counts as due.
		                int comparison = -1;
		                if (reloadAfter != null && nowDateDate != null) {
		                     comparison = reloadAfter.compareTo(nowDateDate);
		                }
		     
		                if (comparison < 0) {
		                    needToLoad = true;
		                }
		            } else {
		                needToLoad = true;
		            }   
	            }
            } else {
            	needToLoad = true;
            }
            
            cursor.close();
        }
        
        if (needToLoad) {     
        	
        	// Only automatic loads show the progress view; a forced load from the refresh item
        	// does not.
        	if (!forceRefresh) {
        		showProgress();
        	}
        	    	    	
    		IntentFilter resIntentFilter = new IntentFilter("com.ixlerel.dev18147.app822807.intent.action.FEED_PROCESSED");
    		resIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		// Registered before the service starts so the finish broadcast cannot be missed, and
    		// the non-null field blocks re-entry into loadFeed.
    		responseReceiver = new RSSResponseReceiver();
            registerReceiver(responseReceiver, resIntentFilter);

            ContentValues changeValues = new ContentValues();
			// Blanking last_update means a download cut short, for example by onPause stopping the
			// service, is seen as never finished and is retried on the next call.
			changeValues.put("last_update", "");
			resolver.update(RssFeedContract.Channels.CONTENT_URI, changeValues, "_id=?",
					new String[] { channelId + ""});
			
        	// Start the service
        	Intent intent = new Intent(this, RssService.class);
        	// RssService receives the feed URL, the channel to fill, the media flag, and false for
        	// REMOVE_ITEMS_NOT_IN_FEED.
        	intent.putExtra("URL", feedUrl);
        	intent.putExtra("CHANNEL_ID", channelId);
        	intent.putExtra("MEDIA_SUPPORT", isMediaSupportEnabled());
        	intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
        	startService(intent);
        	
        } else {
        	unregisterResponseReceiver();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		
		// The refresh item is remembered for the animation methods, and a start requested before
		// the menu existed is replayed now.
		refreshItem = menu.findItem(R.id.refresh);
		if(refreshPending){
			startRefreshAnimation();
		}
		
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.refresh:
			
			// Forcing skips the five-minute check; the call is still ignored while a download is
			// running.
			loadFeed(true);			
			
	        return true;
	        
		}
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 feedUrl = getFeedUrl();
		 
		 if (activityIndex==-1) {
			 String[] classNamesArray = getResources()
						.getStringArray(R.array.activity_000_classes);
			
				int i = -1;
				String ownClassName = getClass().getName();
				String checkClassName;

				// Names in the array are simple, so each is prefixed with the package name; an
				// entry "Feed" becomes the package name plus ".Feed" before comparison with
				// getClass().getName().
				String prefix = getPackageName() + ".";
				for (String simpleClassName : classNamesArray) {
					i++;
					checkClassName = prefix + simpleClassName;
					if (ownClassName.equals(checkClassName)) {									
						activityIndex = i;
						break;
					}
				}		 
		 }
		 
		 registerStartReceiver();
		 
		 // loadFeed runs before initLoader so channelId already holds the real row id when the
		 // loader builds its selection.
		 loadFeed(false);
		 
		 if (feedUrl!=null && !feedUrl.equals("")) {
			 // Initialize loader 
			 getSupportLoaderManager().initLoader(1, null, this);
		 }
		 
		 
	        findViewById(R.id.contentAdLayout);
	        AdHelper.loadAd();
		 
	 }
	
	 @Override
	 public void onStart() {
	 	super.onStart();
	 	
	 	
	 }

	 @Override
	 public void onResume() {
		 super.onResume();
		 
		 // Together with onPause, this restarts any download that pausing interrupted, since
		 // blanked last_update forces a reload.
		 registerStartReceiver();
		 loadFeed(false);
		 
	 }
	 
	 @Override
	 public void onPause() {
	 	super.onPause();
	 	
	 	// Receivers registered with this activity are removed on every pause and re-registered in
	 	// onResume.
	 	if (startReceiver!=null) {
	 		unregisterReceiver(startReceiver);
	 		startReceiver=null;
	 	}
	 	
	 	// Ensure receiver is turned off
	 	unregisterResponseReceiver();
	 	stopRefreshAnimation();
	 	
	 	// Stopping the service while paused leaves last_update blank, so the next loadFeed fetches
	 	// again.
	 	stopService(new Intent(this, RssService.class));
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
	 	
	 	findViewById(R.id.contentAdLayout);
	 	AdHelper.loadAd();
	 	
	 }
}
