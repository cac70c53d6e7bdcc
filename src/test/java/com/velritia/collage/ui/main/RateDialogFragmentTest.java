/*
 * Shows the rating dialog on a bare FragmentActivity and works it through its views. Showing the
 * dialog already marks the app as rated, and back key events leave it open. The helper find walks
 * the dialog's view tree for the first view of a type, optionally matching button text, so the
 * test needs no view ids. A five-star rating, submit, and confirming the follow-up alert open the
 * store page and remove the fragment.
 */
package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {

    /**
     * Searches depth first in child order and returns the first match, or null if none is found.
     * When text is given, the matched view is cast to Button, so a text filter works only for
     * Button types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backKeepsItOpenAndFiveStarsGoToTheStore() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RateDialogFragment.showRateDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Showing the dialog is enough on its own to record the rated flag.
        assertTrue(VipUtils.ProStatusChecker.isRated(activity));

        // Both down and up events are sent because a dialog acts on back at key up, after tracking
        // it from key down.
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(rate.isShowing());

        View content = rate.getWindow().getDecorView();
        find(content, RatingBar.class, null).setRating(5);
        find(content, Button.class, "Submit").performClick();
        // Submitting five stars brings up a second alert, and its positive button leads to the
        // store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market://details?id=com.velritia.vhs.glitch",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The dialog was added under the empty tag, so a null here means it was dismissed once the
        // store opened.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }
}
