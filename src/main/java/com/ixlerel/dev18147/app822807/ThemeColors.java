/*
 * Single app-wide static value, read and written directly by other classes.
 */
package com.ixlerel.dev18147.app822807;

/**
 * Colours set for the whole app; 0 means none, so the theme's own colours are used.
 */
public final class ThemeColors {

    public static int accentColor = 0;
}
