/*
 * Adds no behaviour to ViewPager; it has only the two-argument constructor that layout inflation
 * calls.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the detail screen, whose pages are web views.
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
