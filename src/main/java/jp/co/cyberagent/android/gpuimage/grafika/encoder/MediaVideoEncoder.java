/*
 * Encodes frames into H.264 ("video/avc") through a MediaCodec fed from an input Surface rather
 * than from byte buffers. prepareEncoder picks the first encoder codec that lists the surface
 * color format, configures bitrate, frame rate and key-frame interval, creates the input surface,
 * starts the codec and calls the listener's onPrepared. The listener then passes the GL context to
 * setupEglContext, which gives the EncoderGlRenderer that context and the input surface. After
 * that each feedFrame, encodeDecodedFrame or encodeCameraFrame call that the superclass accepts
 * makes the renderer draw one frame into the surface. The renderer's frame-available callback
 * sends message 2 to the muxer adapter's Handler.
 */
package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.os.Handler;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.SessionParams;
import jp.co.cyberagent.android.gpuimage.grafika.decoder.MediaDecoder;
import jp.co.cyberagent.android.gpuimage.grafika.glutils.EncoderGlRenderer;

@SuppressLint("NewApi")
public class MediaVideoEncoder extends MediaEncoder {
    private static final boolean DEBUG = true;
    private static final String TAG = "MediaVideoEncoder";

    private static final String MIME_TYPE = "video/avc";
    // parameters for recording
    public static final int FRAME_RATE = 25;
    private static final float BITS_PER_PIXEL = 0.25f;
    private static final int I_FRAME_INTERVAL = 2;
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    // color formats accepted when selecting a codec
    protected static int[] RECOGNIZED_COLOR_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    };

    private Surface inputSurface;
    private final int width;
    private final int height;
    private EncoderGlRenderer renderer;
    // upper limit for the bitrate
    private static final int loaderror = android.R.raw.loaderror;

    private int rotation;

    public MediaVideoEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                             final int width, final int height,
                             final boolean useCamera,
                             final MediaMuxerWrapper.MuxerListenerAdapter muxerListenerAdapter) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.useCamera = useCamera;

        // Publishes the encoder size into the shared SessionParams slots 2 and 3.
        SessionParams.getInstance().dimensions[2] = width;
        SessionParams.getInstance().dimensions[3] = height;

        renderer = EncoderGlRenderer.create("MediaVideoEncoder", width, height, useCamera,
                new EncoderGlRenderer.FrameAvailableListener() {
                    @Override
                    public void onFrameAvailable() {
                        // The adapter is a Handler, so the notice is posted to the thread that
                        // owns that handler rather than handled on the renderer's thread.
                        final Handler handler = muxerListenerAdapter;
                        if (handler != null)
                            handler.sendEmptyMessage(2);
                    }
                });
    }

    private int calcBitrate() {
        // For example, 640x480 gives 0.25 * 25 * 640 * 480 = 1,920,000 bits per second, which is
        // kept unless it exceeds loaderror.
        int bitrate = (int) (BITS_PER_PIXEL * FRAME_RATE * width * height);
        if (bitrate > loaderror)
            bitrate = loaderror;

        jp.co.cyberagent.android.gpuimage.export.LogUtils.log(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }


    /**
     * Linear scan of RECOGNIZED_COLOR_FORMATS; a null table counts as empty, so every format is
     * then rejected.
     */
    private static final boolean isRecognizedFormat(final int colorFormat) {
        new StringBuilder().append("isRecognizedViewoFormat:colorFormat=").append(colorFormat);
        final int n = RECOGNIZED_COLOR_FORMATS != null ? RECOGNIZED_COLOR_FORMATS.length : 0;
        for (int i = 0; i < n; i++) {
            if (RECOGNIZED_COLOR_FORMATS[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    // Returns the first recognized color format the codec supports for the MIME type,
    // or 0 if there is none.
    @SuppressLint("NewApi")
    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities;
        try {
            // Thread priority is raised only around the capability query; the finally block always
            // sets it to NORM_PRIORITY, not back to whatever it was before.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        int result = 0;
        // Takes the first match in the codec's own order, so with only COLOR_FormatSurface
        // recognized the result is that value or 0.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            final int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                result = colorFormat;
                break;
            }

        }

        if (result == 0)
            jp.co.cyberagent.android.gpuimage.export.LogUtils.log(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    // Returns the first codec capable of encoding the specified MIME type, or null if no
    // match was found.
    @SuppressLint("NewApi")
    protected static final MediaCodecInfo selectCodec(final String mimeType) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {    // skip decoders
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    new StringBuilder().append("codec:").append(codecInfo.getName()).append(",MIME=").append(types[j]);
                    final int format = selectColorFormat(codecInfo, mimeType);
                    if (format > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    private void logCapabilities(MediaCodecInfo.CodecCapabilities capabilities) {
        System.out.print("supported color format: ");
        for (int c : capabilities.colorFormats) {
            System.out.print(c + "\t");
        }
        System.out.println();
    }

    @Override
    public boolean feedFrame() {
        // The superclass decides whether this frame is accepted; drawing happens only when it
        // returns true.
        boolean ret = super.feedFrame();
        if (ret) {
            if (useCamera) {
                // The camera path reuses the rotation stored by the last encodeCameraFrame, with
                // no frame source or callback.
                renderer.drawCameraFrame(null, null, getPts(), rotation);
            } else {
                renderer.drawFrame(null);
            }
        }
        return ret;
    }

    @Override
    public void pauseRecording() {
        jp.co.cyberagent.android.gpuimage.export.LogUtils.log("pauseRecording", "MediaVideoEncoder, pauseRecording");
        // The renderer is paused before the superclass pauses, so it stops drawing frames first.
        renderer.paused = true;
        super.pauseRecording();
    }

    @Override
    @SuppressLint("NewApi")
    protected boolean prepareEncoder() throws IOException {
        // Resets the per-run state so the same instance can be prepared again after a previous
        // run.
        trackIndex = -1;
        endOfStream = false;
        requestStop = false;
        final MediaCodecInfo videoCodecInfo = selectCodec(MIME_TYPE);
        if (videoCodecInfo == null) {
            jp.co.cyberagent.android.gpuimage.export.LogUtils.log(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return false;
        }
        new StringBuilder().append("selected codec: ").append(videoCodecInfo.getName());
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Surface input needs COLOR_FormatSurface here; KEY_I_FRAME_INTERVAL is in seconds, so a
        // key frame about every 2 seconds, or every 50 frames at 25 fps.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        new StringBuilder().append("format: ").append(format);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        if (mediaCodec == null) {
            return false;
        }
        try {
            // MediaCodec requires configure before createInputSurface, and both before start; any
            // failure here is reported to Crashlytics and the encoder reports not prepared.
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // get Surface for encoder input
            inputSurface = mediaCodec.createInputSurface();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }

        mediaCodec.start();
        // onPrepared runs only after inputSurface exists, because the listener leads to
        // setupEglContext, which passes that surface to the renderer. Without a listener the codec
        // stays started but false is returned.
        if (listener != null) {
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                // failures in the listener are ignored
            }
            return true;
        }
        return false;
    }


    @Override
    protected void release() {
        jp.co.cyberagent.android.gpuimage.export.LogUtils.log(TAG, "MediaVideoEncoder release:");
        // The superclass releases first; fields are then nulled so a second release skips them.
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

    }

    @Override
    public void resumeRecording() {
        renderer.paused = false;
        super.resumeRecording();
    }

    @Override
    protected void signalEndOfStream() {
        // With surface input there are no input buffers to mark, so end of stream is signalled on
        // the codec itself.
        mediaCodec.signalEndOfInputStream();
        endOfStream = true;
    }

    @Override
    public void startRecording() {
        jp.co.cyberagent.android.gpuimage.export.LogUtils.log("startRecording", "MediaVideoEncoder, startRecording");
        super.startRecording();
    }

    public boolean encodeDecodedFrame(final MediaDecoder decoder, final int texId, final long pts) {
        boolean ret = super.feedFrame();
        if (ret) {
            // The decoder's own timestamp becomes the presentation time, unlike the camera paths
            // which take it from getPts().
            lastPresentationTimeUs = pts;
            renderer.drawDecodedFrame(decoder, texId, pts);
        }
        return ret;
    }

    public boolean encodeCameraFrame(final EncoderGlRenderer.FrameSource frameSource, final CameraGLSurfaceView.FrameCallback callback, final int rotation) {
        boolean ret = super.feedFrame();
        if (ret) {
            // Stored so later plain feedFrame calls draw camera frames with the same rotation.
            this.rotation = rotation;
            renderer.drawCameraFrame(frameSource, callback, getPts(), rotation);
        }
        return ret;
    }

    public void setupEglContext(final EGLContext context, final int texId) {
        if (renderer != null) {
            // Does nothing after release; if called before prepareEncoder has created it,
            // inputSurface is still null when handed to the renderer.
            renderer.setEglContext(context, texId, inputSurface, width, height, true);
        }
    }
}
