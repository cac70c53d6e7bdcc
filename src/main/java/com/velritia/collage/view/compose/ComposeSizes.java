/*
 * Cell and row sizes in dp, derived from the screen width.
 */
package com.velritia.collage.view.compose;

import android.content.Context;

import com.velritia.photoselector.util.ScreenUtils;

public class ComposeSizes {

    public static int getCellSize(Context context) {
        // On a 360 dp screen, (360 − 84) / 6 = 46, minus 1 gives 45, and the row height is then
        // 110.
        return (int) ((ScreenUtils.getScreenWidthDp(context) - 84) / 6.0f) - 1;
    }

    public static int getRowHeight(Context context) {
        return getCellSize(context) * 2 + 8 + 8 + 4;
    }
}
