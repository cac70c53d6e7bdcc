package com.velritia.collage.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final FragmentManager fm = activity.getSupportFragmentManager();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void proPurchaseGoesToBillingAndStaysUnpaid() {
        ProUpgradeDialog.showProDialog(fm, "home_pro_dialog");
        idle();
        ProUpgradeDialog dialog = (ProUpgradeDialog) fm.findFragmentByTag("home_pro_dialog");
        assertEquals("$1.99", ((TextView) dialog.getView().findViewById(R.id.tv_price)).getText().toString());

        dialog.getView().findViewById(R.id.btn_pro).performClick();
        idle();
        assertFalse(VipUtils.isVip(activity));
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(dialog.getDialog().isShowing());
    }
}
