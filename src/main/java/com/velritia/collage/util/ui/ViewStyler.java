package com.velritia.collage.util.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives buttons a pressed look: a button dims while a finger is on it.
 */
public class ViewStyler {

    public static void apply(View view) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            // The click itself is left to the view.
            return false;
        });
    }

    public static void applyStyle(View view) {
        apply(view);
    }
}
