/*
 * Drives one recording into a file at a given path: start builds a MediaMuxerWrapper, attaches a
 * MediaVideoEncoder sized by setVideoSize, then prepares and starts the muxer, and stop ends the
 * recording and drops the muxer. The video encoder is not kept from its constructor; it reports
 * back through the MediaEncoderListener, whose onPrepared stores it and queues EGL context setup
 * on the GLSurfaceView thread and whose onStopped clears it. Decoder callbacks go on to the
 * MuxerListener, with frame times turned into a percent of durationMs.
 */
package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.grafika.decoder.DecoderListener;

public class EncoderController implements DecoderListener {
    private static final String TAG = "e";
    private GLSurfaceView glView;
    boolean useAudio = false;
    private MediaVideoEncoder videoEncoder = null;
    private MediaAudioEncoder audioEncoder = null;
    private MediaMuxerWrapper.MuxerListener listener;
    /**
     * Wraps listener; the same adapter is handed to the muxer and to the video encoder, so both
     * report through it.
     */
    private MediaMuxerWrapper.MuxerListenerAdapter muxerListenerAdapter;
    private MediaMuxerWrapper muxer;
    private boolean started = false;
    private MediaEncoder.MediaEncoderListener encoderListener;
    private int width;
    private int height;
    private boolean prepared = false;

    /**
     * Total length in milliseconds; onFrame divides by it, so setDurationMs should give a non-zero
     * value before frames arrive.
     */
    private long durationMs = 0;

    public EncoderController(GLSurfaceView glSurfaceView, MediaMuxerWrapper.MuxerListener listener) {
        this.listener = listener;
        muxerListenerAdapter = new MediaMuxerWrapper.MuxerListenerAdapter(listener);
        this.glView = glSurfaceView;
        encoderListener = new MediaEncoder.MediaEncoderListener() {
            @Override
            public void onStopped(MediaEncoder encoder) {
                new StringBuilder().append("onStopped:encoder=").append(encoder);
                // Passing null clears videoEncoder; the queued GL task then skips EGL setup
                // because the encoder is null.
                EncoderController.this.updateVideoEncoder(null);
            }

            @Override
            public void onPrepared(MediaEncoder encoder) {
                new StringBuilder().append("onPrepared:encoder=").append(encoder);
                // Only a video encoder is stored and bound to the GL context; any other encoder
                // reaching here is ignored.
                if (encoder instanceof MediaVideoEncoder) EncoderController.this.updateVideoEncoder((MediaVideoEncoder) encoder);

            }
        };
    }

    /**
     * Builds a fresh muxer each call, replacing any earlier one, and returns whether the muxer
     * reports encoders after the video encoder has been created with it.
     */
    private boolean prepare(String outputPath) throws IOException {
        useAudio = false;

        muxer = new MediaMuxerWrapper(outputPath, muxerListenerAdapter);
        muxer.setHasAudio(useAudio);

        // the video encoder reports itself through onPrepared
        new MediaVideoEncoder(muxer, encoderListener, width, height, false, muxerListenerAdapter);
        // for audio capturing
        if (useAudio) {
            audioEncoder = new MediaAudioEncoder(muxer, encoderListener, null);
        }
        // The encoder is expected to reach the muxer through its constructor, so this reflects
        // whether that registration happened.
        if (!muxer.hasEncoders()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Stores the encoder now, but reads the EGL context on the GL thread, because
     * eglGetCurrentContext only returns the view's context on the thread that holds it current.
     */
    private void updateVideoEncoder(final MediaVideoEncoder  encoder) {
        videoEncoder = encoder;

        queueOnGlThread(new Runnable() {
            @Override
            @TargetApi(17)
            public void run() {
                new StringBuilder().append("current thread = ").append(Thread.currentThread().getName())
                        .append(", encoder = ").append(encoder);
                if (encoder != null) encoder.setupEglContext(EGL14.eglGetCurrentContext(), 0);
            }
        });
    }

    /**
     * Returns the audio encoder field, which prepare sets only when useAudio is true.
     */
    public MediaAudioEncoder getMuxer() {
        return audioEncoder;
    }

    @Override
    public void onStart(String timeStr) {
        if (listener != null) listener.onStarted(timeStr);
    }

    @Override
    public void onFrame(long percentage, int reservedPlayback, boolean finished, int error) {
        // percentage is compared with durationMs times 1000, so it is read in microseconds; for
        // example 5,000,000 with durationMs 10,000 gives 500,000,000 / 10,000,000 = 50.
        if (listener != null) listener.onProgressUpdate((int) ((percentage * 100f) / (durationMs * 1000L)));
    }

    @Override
    public void onFinished(String timeStr) {
        if (listener != null) listener.onFinished(timeStr);
    }

    public MediaVideoEncoder getVideoEncoder() {
        return videoEncoder;
    }


    /**
     * Without a view the runnable is dropped, so the encoder is never bound to an EGL context.
     */
    protected void queueOnGlThread(final Runnable runnable) {
        if (glView != null)
            glView.queueEvent(runnable);
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean start(String path) {
        // A second start() is refused until stop() resets started. Otherwise it returns false
        // if prepare threw, and true whether or not prepare found encoders.
        if (started) return false;

        started = true;

        try {
            prepared = prepare(path);
        } catch (IOException e) {
            e.printStackTrace();
            prepared = false;
            started = false;
            return false;
        }

        // prepare must run before startRecording.
        muxer.prepare();
        muxer.startRecording();

        return true;
    }

    public void stop() {
        if (muxer != null) {
            muxer.stopRecording();
            // Dropping the muxer lets a later start build a new one for a new path.
            muxer = null;
        }

        started = false;
    }
}
