/*
 * Holds a width and a height, either given directly or copied from a view's layout params, where
 * they can be MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
 */
package com.velritia.collage.ui.common;

import android.view.View;
import android.view.ViewGroup;

public class ViewSize {

    public int width;
    public int height;

    public static ViewSize fromView(View view) {
        return new ViewSize(view);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ViewSize(int w, int h) {
        width = w;
        height = h;
    }

    public ViewSize(View view) {
        // A null view, or a view without layout params, leaves both sizes at 0. Because the fields
        // start at 0, the checks below always copy the params.
        if (null == view)
            return;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (null == lp)
            return;

        if (width < 1) {
            width = lp.width;
        }

        if (height < 1) {
            height = lp.height;
        }
    }

}
