/*
 * Feeds a view pager one fragment per cursor row. changeCursor replaces the data and notifies the
 * pager; because getItemPosition always answers POSITION_NONE, the pager drops every existing page
 * and asks getItem again for the new rows.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

/**
 * Pages through the rows of a cursor, one fragment a row.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements ItemCounter {

    /**
     * Null until changeCursor is called; getCount then reports 0, so the pager asks for no pages.
     */
    private Cursor cursor;

    public BasePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    /**
     * The page's fragment, from the cursor moved to the page's row.
     */
    public abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // Page positions map one to one onto rows. The subclass gets the shared cursor and should
        // read what it needs before returning, since the next page moves it.
        cursor.moveToPosition(position);
        return getItem(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * A new cursor rebuilds every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }
}
