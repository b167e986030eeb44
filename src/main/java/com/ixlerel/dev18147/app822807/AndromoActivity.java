/*
 * Gives every screen one creation sequence: the theme from the intent, the subclass's content
 * view, the layout's toolbar as action bar, and an Up button. After creation it records an
 * analytics event with the subclass's type and title. Subclasses provide the layout and answer the
 * boolean hooks, which all default to off. NavigationHelper works out whether a screen has a
 * parent by comparing its class against getParentClassNamesArray.
 */
package com.ixlerel.dev18147.app822807;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.Arrays;

/**
 * Base for every screen: applies the ThemeResourceId extra, sets the content view, uses the
 * layout's toolbar as the action bar, shows Up when a parent is reachable, and logs the screen
 * view.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Called from onCreate after super.onCreate and before the toolbar lookup, so the layout it
     * sets must contain R.id.toolbar when isToolbarEnabled is true.
     */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return "";
    }

    public void onDelayedAdLoad() {
    }

    /**
     * The class names, relative to the package, of the app's top-level screens.
     */
    public String[] getParentClassNamesArray() {
        // Empty by default, so NavigationHelper finds no match and treats every screen as having a
        // parent.
        return new String[] {};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are made.
        int themeResourceId = getIntent().getIntExtra("ThemeResourceId", 0);
        // 0 means the intent carried no theme, so the manifest theme stays.
        if (themeResourceId != 0) {
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The toolbar is installed first so that getSupportActionBar below returns it; if the
        // layout has no toolbar view, nothing is installed.
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, for example a theme with none and no toolbar, Up is not shown.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Logged once the subclass's onCreate has set the values the title may come from.
        AppAnalytics.logEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
    }

    /**
     * Falls back to the activity title when there is no action bar, so the text is still applied
     * somewhere.
     */
    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    /**
     * Decides whether a screen shows Up. A screen listed among its top-level screens has no
     * parent to go up to; any other screen has.
     */
    static class NavigationHelper {

        /**
         * Compares full class names: an entry X matches only a class named <package>.X, so a
         * screen in a subpackage needs the subpackage in its entry.
         */
        boolean isParentReachable(AndromoActivity activity, String style) {
            String prefix = activity.getPackageName() + ".";
            String ownClassName = activity.getClass().getName();
            for (String simpleClassName : activity.getParentClassNamesArray()) {
                if (ownClassName.equals(prefix + simpleClassName)) {
                    return false;
                }
            }
            // Also reached when the array is empty.
            return true;
        }
    }
}
