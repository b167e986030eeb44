package com.ixlerel.dev18147.app822807;

/**
 * Stand-in for the ad network's loader: the ad network is not part of this build, so no ad is
 * loaded or shown and the ad containers stay empty.
 */
final class AdHelper {

    static void loadAd() {
    }

    static void loadContentAd(boolean suppressAdmob) {
    }
}
