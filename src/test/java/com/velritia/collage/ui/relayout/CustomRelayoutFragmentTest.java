/*
 * A Robolectric test of the square relayout fragment. setUp hosts it in
 * FragmentNavigator.HostActivity with a 40 x 20 red bitmap and a listener that keeps the
 * CustomPhotoResult it receives. The test picks blur, then a colour swatch, as the fill. After
 * each completion it checks a pixel in the band above the photo and one at its centre. Completion
 * hands its result back from another thread, so complete polls with real sleeps, and result is set
 * back to null before the second wait.
 */
package com.velritia.collage.ui.relayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.vhs.glitch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomRelayoutFragmentTest {

    private CustomRelayoutFragment fragment;
    private CustomPhotoResult result;

    /**
     * A red photo, wider than tall, so the square keeps a band of background above it.
     */
    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentNavigator.HostActivity.class).setup().get();
        // Fitted to the square's width, the 40 x 20 photo fills the middle half of the height,
        // leaving a quarter of the square as background above and below.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        fragment = CustomRelayoutFragment.newInstance();
        fragment.setBitmap(photo);
        fragment.setListener2((source, photoResult) -> result = photoResult);
        FragmentNavigator.showWithTransition(activity, fragment, TransitionType.fade, TransitionType.fade);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Clicks after the half second in which the buttons ignore a second click.
     */
    private void click(int id) {
        // Half a second of looper time passes before each click so the buttons' double-click guard
        // lets it through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view(id).performClick();
    }

    /**
     * Completes and waits for the result that the worker thread hands to the main thread.
     */
    private Bitmap complete() throws InterruptedException {
        click(R.id.lsq_completeButton);
        // The loop allows up to 200 rounds of 10 ms, about two seconds of real time. If no result
        // arrives by then, the next line throws NullPointerException.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = result.bitmap;
        // The saved bitmap must be square and as wide as the image container on screen.
        int size = view(R.id.image_container).getWidth();
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
        return bitmap;
    }

    @Test
    public void theBlurOfThePhotoOrAColourFillsTheSquareAroundIt() throws InterruptedException {
        ImageView background = (ImageView) view(R.id.iv_bg_view);
        // The blurred background is built asynchronously; blur is clicked again, each time after
        // click's half second, until the ImageView has a drawable.
        for (int i = 0; i < 200 && background.getDrawable() == null; i++) {
            Thread.sleep(10);
            click(R.id.btn_blur);
        }
        Bitmap bitmap = complete();
        // Row 2 at mid width lies in the top band, which the blur of an all-red photo fills with
        // red.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, 2));

        result = null;
        // The sixth swatch in the colour bar, whose ColorDrawable colour is the one expected in
        // the band.
        View swatch = ((ViewGroup) view(R.id.color_select_view).findViewById(R.id.layout_color_container)).getChildAt(5);
        swatch.performClick();
        bitmap = complete();
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), bitmap.getPixel(bitmap.getWidth() / 2, 2));
        // The centre still shows the red photo, so only the band changed.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
