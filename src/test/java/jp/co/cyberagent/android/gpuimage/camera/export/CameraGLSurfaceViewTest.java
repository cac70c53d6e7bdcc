package jp.co.cyberagent.android.gpuimage.camera.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraGLSurfaceViewTest {

    @Test
    public void aTakenPictureReachesK0OnTheMainThreadAtThePreviewSize() {
        BeautyCameraGLSurfaceView camera = new BeautyCameraGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        final byte[][] taken = new byte[1][];
        camera.setCameraCaptureCallBack(new CameraGLSurfaceView.u_2() {
            @Override
            public void K0(byte[] data) {
                taken[0] = data;
            }

            @Override
            public void w(Bitmap bitmap) {
            }

            @Override
            public void u0(float itime) {
            }
        });
        camera.B(40, 30);
        camera.H();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap picture = BitmapFactory.decodeByteArray(taken[0], 0, taken[0].length);
        assertEquals(40, picture.getWidth());
        assertEquals(30, picture.getHeight());
        // the left half differs from the right, so a mirrored picture can be told apart
        int left = picture.getPixel(5, 15), right = picture.getPixel(35, 15);
        assertEquals(true, Color.red(left) > 200 && Color.blue(right) > 150);
    }
}
