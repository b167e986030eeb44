package com.ixlerel.dev18147.app822807;

/**
 * Declares no members; the preference listener lives in AnalyticsPrefs$1.
 */
final class AnalyticsPrefs {
}
