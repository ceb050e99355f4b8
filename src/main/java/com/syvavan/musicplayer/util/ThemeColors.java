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

    public static void setAccentColor(final int n) {
        ThemeColors.accentColor = pickAccentForColor(n);
    }

    public static void setThemeColor(final int themeColor) {
        ThemeColors.themeColor = themeColor;
    }

    // Maps the hue of the colour to one of eight accent colours
    public static int pickAccentForColor(final int n) {
        final float[] array = new float[3];
        Color.colorToHSV(n, array);
        float n2 = array[1];
        final float n3 = array[0] / 45.0f + 0.5f;
        if (n3 <= 1.0f | n3 > 8.0f) {
            return -50384;
        }
        if (n3 <= 2.0f) {
            return -27392;
        }
        if (n3 <= 3.0f) {
            return -13312;
        }
        if (n3 <= 4.0f) {
            return -11740828;
        }
        if (n3 <= 5.0f) {
            return -10827526;
        }
        if (n3 <= 6.0f) {
            return -16745729;
        }
        if (n3 <= 7.0f) {
            return -10988074;
        }
        return -53931;
    }
}
