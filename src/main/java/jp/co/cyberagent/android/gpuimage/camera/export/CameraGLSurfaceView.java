package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource;

/**
 * Stand-in for the library's camera preview view: these machines have no camera device and no GL,
 * so nothing is drawn and no GL call is made. It keeps the capture state, ratio, preview size and
 * facing it is given, and takePhoto() takes a picture as a camera would: the JPEG bytes go to the capture
 * callback's onPictureTaken on the main thread. The picture is the image file named by the system property
 * {@code camera.stub.picture}, or else one the stand-in makes at the preview size (two colour
 * halves, so a mirror shows).
 */
public class CameraGLSurfaceView extends GLSurfaceView {

    public enum CaptureState {STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD}

    public enum PreviewRatio {Ratio_four2three, Ratio_one2one, Ratio_fullscreen}

    /** Capture callbacks: a taken picture, a preview frame, the animated filter's time. */
    public interface CaptureCallback {
        void onPictureTaken(byte[] data);

        void onPreviewFrame(Bitmap bitmap);

        void onFilterTime(float itime);
    }

    /** Camera callbacks: the device orientation, a finished camera switch, a flash change. */
    public interface OperateCallback {
        void onOrientationChanged(int orientation);

        void onCameraSwitched();

        void onFlashChanged();
    }

    /** Called by the recorder with each camera frame drawn into the encoder. */
    public interface FrameCallback {
    }

    private CaptureState captureState = CaptureState.STATE_TAKE_PHOTO;
    private PreviewRatio previewRatio = PreviewRatio.Ratio_four2three;
    private int previewWidth = 640, previewHeight = 480;
    private boolean front;
    private CaptureCallback captureCallBack;
    private OperateCallback operateCallBack;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a picture; onPictureTaken gets it on the main thread. */
    public void takePhoto() {
        final byte[] data = takePicture();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (captureCallBack != null) captureCallBack.onPictureTaken(data);
        });
    }

    private byte[] takePicture() {
        String path = System.getProperty("camera.stub.picture");
        if (path != null) {
            try {
                return Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap picture = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40, 110, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 190, 40));
        canvas.drawRect(0, 0, previewWidth / 2f, previewHeight, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Reopens the camera of the other facing than front, then reports the switch. */
    public void switchCamera(boolean front, boolean restart) {
        this.front = !front;
        if (operateCallBack != null) operateCallBack.onCameraSwitched();
    }

    public boolean isFront() {
        return front;
    }

    /** The preview image size, which is also the size of a made picture. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setCaptureState(CaptureState state) {
        captureState = state;
    }

    public CaptureState getCaptureState() {
        return captureState;
    }

    public void setPreviewRatio(PreviewRatio ratio) {
        previewRatio = ratio;
    }

    public PreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    /** The back camera's flash modes; the front camera has none. */
    public ArrayList<String> getFlashLightList() {
        return front ? new ArrayList<>() : new ArrayList<>(Arrays.asList(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO));
    }

    /** No camera device is open here. */
    public Camera getCamera() {
        return null;
    }

    public void setCameraCaptureCallBack(CaptureCallback callBack) {
        captureCallBack = callBack;
    }

    public void setCameraOperateCallBack(OperateCallback callBack) {
        operateCallBack = callBack;
    }

    // Settings of the camera device and the GL preview: nothing to apply them to here.

    public void setFilterSource(FilterProgramSource filterSource, String name) {
    }

    public void setFilterLevel(float level) {
    }

    public void applyPreviewRatio(PreviewRatio ratio) {
    }

    public void M(float r, float g, float b) {
    }

    public void setCamDisplayOrientation(int degrees) {
    }

    public void setIsTakingPhoto(boolean takingPhoto) {
    }

    public void setIsSwitchCamera(boolean switching) {
    }

    public void setCameraFlashlight(String mode) {
    }

    public void setNeedTestFPS(boolean needTestFPS) {
    }

    public void setSoundOn(boolean soundOn) {
    }

    public void setSoftVirtualOpen(boolean open) {
    }

    public void setUseAutoFocus(boolean useAutoFocus) {
    }
}
