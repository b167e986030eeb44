/*
 * Starts the given intent from the context, adding no checks or flags.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.content.Intent;

public final class IntentLauncher {

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
