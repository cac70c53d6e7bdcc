package com.velritia.collage.ui.tusdk.edit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.vhs.glitch.R;

import org.robolectric.Robolectric;

/**
 * Opens an edit tool on a test picture in the editor's host activity, as the editors do, works
 * its controls and keeps what it hands back.
 */
public class EditToolHost {

    public final FragmentActivity activity = Robolectric.buildActivity(FragmentNavigator.HostActivity.class).setup().get();
    public final Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    public CustomPhotoResult result;
    public boolean canceled;
    private BaseEditFragment tool;

    /** The photo editor's side: the tool is applied, its result has a file for the history. */
    public final OnFilterActionListener editor = (fragment, photoResult) -> {
        result = photoResult;
        fragment.apply();
    };

    /** The free collage's side. */
    public final OnEditResultListener collage = new OnEditResultListener() {
        @Override
        public void onEditResult(BaseEditFragment fragment, EditResult editResult) {
            result = editResult;
            fragment.close();
        }

        @Override
        public void onEditCanceled() {
            canceled = true;
        }
    };

    public EditToolHost() {
        // Red grows to the right, green downwards; blue alternates 100/120, a fine texture.
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                picture.setPixel(x, y, Color.rgb(x * 4, y * 4, 100 + 20 * ((x + y) & 1)));
            }
        }
    }

    public <T extends BaseEditFragment> T open(T fragment) {
        tool = fragment;
        fragment.setBitmap(picture);
        FragmentNavigator.showWithTransition(activity, fragment, TransitionType.fade, TransitionType.fade);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A finger at the picture's pixel (x, y). */
    public void touch(int action, float x, float y) {
        View view = tool.getView().findViewById(R.id.lsq_imageView);
        float scale = Math.min(view.getWidth() / 40f, view.getHeight() / 30f);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (view.getWidth() - 40 * scale) / 2 + x * scale,
                (view.getHeight() - 30 * scale) / 2 + y * scale, 0));
    }

    public void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    public void click(int id) {
        tool.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean toolShown() {
        return tool.isAdded();
    }
}
