package jp.co.cyberagent.android.gpuimage.export;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.encoder.CameraRecorder;

/**
 * Base of a camera screen: holds the camera view and the recorder the subclass creates.
 * Stand-in for the library's base, as these machines have no camera and no GL: the view is the
 * camera stand-in (see CameraGLSurfaceView), and a recording writes what this host's MediaCodec
 * and MediaMuxer can make of it, with no camera frames, and ends through the recorder's onEncodeFinished.
 */
public abstract class CameraCaptureActivity extends AppCompatActivity {

    public enum RecordResult {RESULT_SUCCESS, RESULT_FAIL_NOT_PREPARE, RESULT_FAIL_PERMISSION_DENY}

    protected BeautyCameraGLSurfaceView cameraView;
    protected CameraRecorder.Recorder recorder;
    /** True while no recording runs; the recorder's listener sets it again when one ends. */
    protected boolean recorderIdle = true;
    private boolean recordAudio;
    private int videoWidth = 640, videoHeight = 480;

    /** Takes the camera view; recordAudio records the microphone with the video. */
    protected void setCameraView(BeautyCameraGLSurfaceView view, CameraRecorder.Listener listener, boolean recordAudio) {
        cameraView = view;
        this.recordAudio = recordAudio;
    }

    /** Sets the view's first capture state; recordings take the screen's size (even sides). */
    protected void initCaptureState(int screenWidth, int screenHeight, CameraGLSurfaceView.CaptureState state) {
        videoWidth = screenWidth & ~1;
        videoHeight = screenHeight & ~1;
        cameraView.setCaptureState(state);
    }

    /** Starts recording into path. */
    protected RecordResult startRecorder(String path) {
        if (recordAudio && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return RecordResult.RESULT_FAIL_PERMISSION_DENY;
        }
        if (!recorderIdle || !recorder.start(path, videoWidth, videoHeight, recordAudio ? () -> runOnUiThread(this::onAudioRecordFailed) : null)) {
            return RecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        recorderIdle = false;
        return RecordResult.RESULT_SUCCESS;
    }

    /** Stops the recording; the recorder's onEncodeFinished follows when the file is finished. */
    protected void stopRecorder() {
        recorder.stop();
    }

    /** Called before the camera is switched. */
    protected void onBeforeSwitchCamera() {
        cameraView.setIsSwitchCamera(true);
    }

    /** A picture of the preview at scale, for subclasses that draw one. */
    protected Bitmap capturePreview(float scale) {
        return null;
    }

    /** The microphone failed during a recording. */
    protected void onAudioRecordFailed() {
    }

    /** A recording does not go on behind another screen. */
    @Override
    protected void onPause() {
        super.onPause();
        if (!recorderIdle) stopRecorder();
    }
}
