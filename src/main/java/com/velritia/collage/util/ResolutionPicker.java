/*
 * Shows a single-choice dialog of three resolutions with the stored one pre-selected. On a tap it
 * saves the choice through VipUtils, closes the dialog and tells the optional listener.
 */
package com.velritia.collage.util;

import android.app.Activity;
import android.app.AlertDialog;

import vip.VipUtils;

/**
 * Lets the user pick the output resolution (0 low, 1 regular, 2 high) and stores it where
 * VipUtils.getResolution reads it.
 */
public class ResolutionPicker {

    public interface OnResolutionPicked {
        void onPicked(int resolution);
    }

    public static void show(final Activity activity, final OnResolutionPicked listener) {
        String[] items = {"Low Resolution", "Regular Resolution", "High Resolution"};
        // Clamps the stored value to 0..2 so that any stored value still checks a valid row: 5
        // selects High, and -1 selects Low.
        int current = Math.min(Math.max(VipUtils.getResolution(activity), 0), 2);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, current, (dialog, which) -> {
                    // which is the tapped row index, so the value stored is 0, 1 or 2.
                    VipUtils.setResolution(activity, which);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPicked(which);
                    }
                })
                .show();
    }
}
