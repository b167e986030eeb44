/*
 * Finds a screen's title by turning an index into the class-name array into a full activity name
 * and reading that activity's label through the package manager.
 */
package com.ixlerel.dev18147.app822807;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ActivityTitles {

    /**
     * The title of the screen at the index of R.array.activity_000_classes: its label in the
     * manifest. "" for -1 or a screen the manifest does not list.
     */
    public static String getTitle(Context context, int index) {
        if (index < 0) {
            return "";
        }
        // Array entries are relative to the package, so an entry X names the activity <package>.X.
        String className = context.getPackageName() + "."
                + context.getResources().getStringArray(R.array.activity_000_classes)[index];
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getActivityInfo(new ComponentName(context, className), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
