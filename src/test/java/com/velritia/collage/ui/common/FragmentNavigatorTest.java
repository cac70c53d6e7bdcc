package com.velritia.collage.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.ui.crop.CropFragment;
import com.velritia.collage.ui.tusdk.edit.EditToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentNavigatorTest {

    @Test
    public void showHostsTheScreenInItsOwnActivityWhichBackClosesWhenTheScreenAllows() {
        FragmentActivity starter = Robolectric.setupActivity(FragmentActivity.class);
        EditToolHost host = new EditToolHost();
        CropFragment screen = CropFragment.newInstance(host.editor);
        screen.setBitmap(host.picture);
        FragmentNavigator.show(starter, screen);

        Intent started = shadowOf(starter).getNextStartedActivity();
        assertEquals(FragmentNavigator.HostActivity.class.getName(), started.getComponent().getClassName());
        FragmentNavigator.HostActivity activity = Robolectric.buildActivity(FragmentNavigator.HostActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isAdded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
