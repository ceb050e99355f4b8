/*
 * Tells whether the configuration is right to left, so FastScrollRecyclerView draws its thumb at
 * the left edge.
 */
package com.syvavan.musicplayer.addon.fastscrollrecyclerview;

import android.content.res.Resources;
import android.view.View;

public class LayoutDirectionUtils {
    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
