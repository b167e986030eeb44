/*
 * Builds a grid list on top of the base screen setup. After the base onCreate has set the content
 * view, it finds R.id.list, computes one span size for all items from the screen width and the
 * subclass's layout values, adds even spacing, and attaches the adapter from createAdapter. Later
 * cursors arrive through swapCursor, which passes them on only when that adapter is a
 * CursorListAdapter.
 */
package com.ixlerel.dev18147.app822807;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base for list screens: lays out the layout's RecyclerView as a grid from the getLayout... and
 * getDecoration... values and hands cursors to the adapter from createAdapter().
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    /**
     * Kept so swapCursor can reach the adapter made in onCreate; null before then.
     */
    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the base onCreate sets the content view, and findViewById would find no
        // list before that.
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.list);
        final int columns = getLayoutColumns();
        float density = getResources().getDisplayMetrics().density;
        // Each column's width in dp: a 360dp-wide screen with 4 columns gives 90dp.
        float columnWidth = getResources().getConfiguration().screenWidthDp / (float) columns;
        // The orientation's span limit, never more than the grid's column count.
        int maxSpans = Math.min(columns,
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait());
        // Every item spans as many columns as its minimum width needs, within the min and max spans.
        final int spanSize = Math.max(Math.min(getLayoutMinSpans(), maxSpans),
                Math.min((int) Math.ceil(getLayoutMinSpanSize() / columnWidth), maxSpans));
        // Worked example of spanSize: with 4 columns of 90dp, a minimum span size of 150, minimum
        // spans 1 and maxSpans 3, ceil(150/90) is 2, giving max(1, 2) = 2, so two items fit in
        // each row; a minimum spans above maxSpans is cut down to maxSpans.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        // Every position gets the same span, so all rows hold the same number of items.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Type 0 means no spacing.
        if (getDecorationType() != 0) {
            // Converts dp to pixels: 4dp at density 2.0 gives 8px. Every side of every item gets
            // this, so the gap between two items is twice it.
            final int space = Math.round(getDecorationSize() * density);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void swapCursor(Cursor cursor) {
        // Any other adapter ignores the cursor.
        if (adapter instanceof CursorListAdapter) {
            ((CursorListAdapter) adapter).swapCursor(cursor);
        }
    }
}
