/*
 * Shows the unlock and confirm dialog fragments on a plain FragmentActivity and clicks their
 * buttons. It checks which listener callbacks run and in what order, and when each fragment leaves
 * the FragmentManager. The confirm test also recreates an activity to check that the dialog does
 * not come back after a configuration change.
 */
package com.velritia.collage.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and manager.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final FragmentManager fm = activity.getSupportFragmentManager();

    private static void idle() {
        // Runs pending main-looper tasks, including the fragment transaction that creates the
        // dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockOkStaysOpenProStaysUnpaidCloseCloses() {
        List<String> calls = new ArrayList<>();
        UnlockDialog dialog = UnlockDialog.showSimple(fm, "unlock", new UnlockDialog.UnlockListener() {
            @Override
            public void onOkClick() {
                calls.add("ok");
            }

            @Override
            public void onCloseClick() {
                calls.add("close");
            }
        });
        // getView is null until the show transaction has run.
        idle();
        View root = dialog.getView();
        // OK reports to the listener but leaves the dialog open.
        root.findViewById(R.id.btn_ok).performClick();
        root.findViewById(R.id.btn_pro).performClick();
        idle();
        // The purchase fails under the test runner: the user stays non-VIP, a toast says so and
        // the dialog stays.
        assertFalse(VipUtils.isVip(activity));
        assertEquals("Purchase error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        // The no-ad state shows ly_no_ad and hides the OK button.
        dialog.showNoAdState();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ly_no_ad).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_ok).getVisibility());

        root.findViewById(R.id.btn_close).performClick();
        idle();
        // Only OK and close reach the listener, in click order; the pro button adds no call.
        assertEquals(Arrays.asList("ok", "close"), calls);
        // Close removes the fragment once the looper has run.
        assertNull(fm.findFragmentByTag("unlock"));
    }

    @Test
    public void confirmShowsItsMessageAndOkConfirmsAndCloses() {
        List<String> calls = new ArrayList<>();
        ConfirmDialog dialog = ConfirmDialog.showDialog(fm, "confirm", "Delete?", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add("ok");
            }

            @Override
            public void onCancel() {
                calls.add("close");
            }
        });
        idle();
        assertEquals("Delete?", ((TextView) dialog.getView().findViewById(R.id.tv_msg)).getText().toString());
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        // OK calls onConfirm only, never onCancel, and the fragment is removed.
        assertEquals(Arrays.asList("ok"), calls);
        assertNull(fm.findFragmentByTag("confirm"));

        // A turned screen closes the dialog, as its listener cannot come back.
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Shown with a null listener, then the activity is recreated as for a rotation.
        ConfirmDialog.showDialog(turned.get().getSupportFragmentManager(), "confirm", "Delete?", null);
        idle();
        turned.recreate();
        idle();
        // No fragment with the tag exists on the recreated activity's manager.
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
