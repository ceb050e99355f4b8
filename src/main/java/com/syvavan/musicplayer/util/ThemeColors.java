/*
 * Holds the app's current theme and accent colours as static ARGB ints with fixed defaults, keeps
 * those defaults in initialThemeColor and initialAccentColor, and keeps two scale factors that
 * start at 1. setThemeColor stores its colour as given, while setAccentColor stores not its
 * argument but one of eight preset accents that pickAccentForColor chooses from that colour's hue.
 */
package com.syvavan.musicplayer.util;

import android.graphics.Color;

public class ThemeColors {
    public static float widthScale = 1.0f;
    public static float heightScale = 1.0f;
    private static int themeColor;
    private static int accentColor;

    static {
        ThemeColors.themeColor = -49023;
        ThemeColors.accentColor = -16745729;
    }

    /**
     * Static initializers run in textual order, so these come after the block that sets the
     * defaults they copy.
     */
    public static int initialThemeColor = getThemeColor();
    public static int initialAccentColor = getAccentColor();

    public static int getAccentColor() {
        return ThemeColors.accentColor;
    }

    public static int getThemeColor() {
        return ThemeColors.themeColor;
    }

    public static void setAccentColor(final int color) {
        ThemeColors.accentColor = pickAccentForColor(color);
    }

    public static void setThemeColor(final int themeColor) {
        ThemeColors.themeColor = themeColor;
    }

    // Maps the hue of the colour to one of eight accent colours
    public static int pickAccentForColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue runs from 0 to 360 and is cut into 45-degree sectors offset by half a sector, e.g.
        // hue 100 gives 100/45 + 0.5 ≈ 2.72, which falls in the third band.
        final float hueSector = hsv[0] / 45.0f + 0.5f;
        // A hue above 337.5 gives a value over 8, so it wraps round and shares the first band with
        // hues up to 22.5.
        if (hueSector <= 1.0f | hueSector > 8.0f) {
            return -50384;
        }
        if (hueSector <= 2.0f) {
            return -27392;
        }
        if (hueSector <= 3.0f) {
            return -13312;
        }
        if (hueSector <= 4.0f) {
            return -11740828;
        }
        if (hueSector <= 5.0f) {
            return -10827526;
        }
        if (hueSector <= 6.0f) {
            return -16745729;
        }
        if (hueSector <= 7.0f) {
            return -10988074;
        }
        return -53931;
    }
}
