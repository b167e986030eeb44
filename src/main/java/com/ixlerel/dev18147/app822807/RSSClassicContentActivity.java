/*
 * Pages through one channel's entries using the pager from the rss_details_main layout, building
 * one fragment per cursor row from its title, link, content text and a relative publish date. The
 * menu offers refresh only when links open in-app and the page on screen has a non-empty link.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
	
	@Override
	protected void setContentView(){
		setContentView(R.layout.rss_details_main);
	}
	
	@Override
	protected final int getMenuResource(){
		
		// The empty default makes a missing cursor, pager or row fall through to the menu without
		// refresh.
		String urlLink="";
		Cursor cursor = pagerAdapter.getCursor();		
		
		// Moves to the page currently shown so its link decides the menu; an empty channel has none.
		if (cursor!=null && pager!=null && cursor.moveToPosition(pager.getCurrentItem())) {
	        urlLink = cursor.getString(cursor
	                .getColumnIndexOrThrow("link"));
		}
		        
        // With openLinkInApp false the no-refresh menu is chosen whatever the link holds.
        boolean containsUri = (openLinkInApp && urlLink != null && !urlLink.equals(""));
		
		return containsUri==true ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
	}	
	
    /*
     * Create the ViewPager.
     */
    
	@Override
	protected final ViewPager createPager() {
        return findViewById(R.id.pager);		
	}	
	
	
    /*
     * ContentPagerAdapter class
     * 
     */

    public final class ContentPagerAdapter extends BasePagerAdapter {
        

    	public ContentPagerAdapter(Context context, FragmentManager fm) {  
    	     
    		super(context, fm);      
    	}
    	
    	@Override
		public final Fragment getItem(Cursor cursor) {
			
			String theTitle = cursor
					.getString(cursor
							.getColumnIndexOrThrow("title"));
			String theLink = cursor.getString(cursor
					.getColumnIndexOrThrow("link"));
			
			// Content comes from getContentText, which falls back from content to description to
			// summary.
			String theContent = getContentText(cursor);
			String date = "";
			String theDate = cursor
					.getString(cursor
							.getColumnIndexOrThrow("pubdate"));
			// The date text stays empty when pubdate is missing or cannot be parsed; otherwise it
			// is formatted relative to the moment the page is built.
			if (theDate != null && !theDate.equals("")) {
				Date pubDate = DateUtils.parseDate(theDate);
				Date nowDate = new Date();
				if (pubDate != null) {
					date = DateUtils.formatRelative(pubDate, nowDate);
				}
			}

			return RSSContentFragment.newInstance(theTitle, theLink, theContent, date, openLinkInApp);			
		}
    }
    
    /*
     *  Create ContentPagerAdapter
     */
    
	@Override
	protected final BasePagerAdapter createPagerAdapter() {
        return new ContentPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}		
	
	@Override
	public String[] getParentClassNamesArray() {
		return new String[] { };
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "RSS Content";
	}	
}
