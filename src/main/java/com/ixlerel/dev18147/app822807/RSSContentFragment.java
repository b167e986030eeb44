/*
 * Renders one feed entry inside a WebView. newInstance packs title, link, content, date and the
 * in-app flag into the arguments, and onCreateView reads them back. In in-app mode the view loads
 * the entry's link directly and turns on the options menu, which enables the refresh action.
 * Otherwise the view renders a small HTML page built from the entry's fields.
 */
package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One entry of the detail pager: its title, date and content in a web view, or the page at its
 * link when links open in the app.
 */
public class RSSContentFragment extends Fragment {

    /**
     * Set in onCreateView; stays null until the view exists, which the refresh handler checks.
     */
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String content, String date,
            boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("date", date);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The layout's root must itself be a WebView, or this cast throws ClassCastException.
        webView = (WebView) inflater.inflate(R.layout.rss_content_fragment, container, false);
        String link = args.getString("link");
        if (args.getBoolean("openLinkInApp")) {
            // Only this mode joins the options menu, so refresh reaches this fragment only when
            // the page is a live link.
            setHasOptionsMenu(true);
            webView.loadUrl(link);
        } else {
            // String.valueOf turns a null title into the text "null", because htmlEncode needs a
            // non-null string; the date is passed as is, and the content goes in as HTML, so its
            // markup renders.
            String html = "<h2>" + TextUtils.htmlEncode(String.valueOf(args.getString("title"))) + "</h2><p>"
                    + TextUtils.htmlEncode(args.getString("date")) + "</p>" + args.getString("content");
            // Using the link as base URL makes relative links and images in the content resolve
            // against the entry's page.
            webView.loadDataWithBaseURL(link, html, "text/html", "UTF-8", null);
        }
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the click; other items fall through to the default handling.
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
