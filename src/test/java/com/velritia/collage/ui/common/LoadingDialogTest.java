/*
 * Shows two loading dialogs, one without and one with its text, and checks that the text's
 * visibility follows the show method used and can be switched afterwards on the dialog's window.
 */
package com.velritia.collage.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    private static int textVisibility(LoadingDialog dialog) {
        // Reads the view from the shown Dialog's window, not the fragment's own view.
        return dialog.getDialog().findViewById(R.id.tv_loading).getVisibility();
    }

    @Test
    public void loadingTextShowsOnlyWhenAskedForOnTheShownView() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        LoadingDialog plain = LoadingDialog.showLoading(activity.getSupportFragmentManager(), "plain");
        LoadingDialog content = LoadingDialog.showLoadingContent(activity.getSupportFragmentManager(), "content");
        // Runs both show transactions so the dialogs and their views exist.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, textVisibility(plain));
        assertEquals(View.VISIBLE, textVisibility(content));
        // Each dialog is switched to the opposite of its starting state, so both calls are checked
        // against a real change.
        content.hideContent();
        plain.showContent();
        assertEquals(View.INVISIBLE, textVisibility(content));
        assertEquals(View.VISIBLE, textVisibility(plain));
    }
}
