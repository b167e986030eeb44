package com.ixlerel.dev18147.app822807;

/**
 * Stand-in for the ad network's settings: only the ad unit kinds the screens name.
 */
final class AdSettings {

    static final class AdUnit {
        static final int AD_UNIT_CONTENT = 1;
    }
}
