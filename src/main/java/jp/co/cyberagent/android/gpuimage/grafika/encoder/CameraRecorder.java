package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import java.io.IOException;

/**
 * The camera's recorder.
 */
public class CameraRecorder {

    /** Told of a recording: onEncodeStarted when it starts, onProgressUpdate per drawn frame, onEncodeFinished when it ends. */
    public interface Listener {
        void onEncodeStarted(String path);

        void onProgressUpdate(int frames);

        /** aborted is set when the microphone failed. */
        void onEncodeFinished(boolean aborted);
    }

    /**
     * Records the camera's frames (MediaVideoEncoder) and, if asked, the microphone into an MP4 file.
     * A track this device has no codec for is left out.
     */
    public static class Recorder implements MediaMuxerWrapper.MuxerListener, MediaEncoder.MediaEncoderListener {
        private final Listener listener;
        private MediaMuxerWrapper muxer;
        private volatile boolean aborted;

        public Recorder(Listener listener) {
            this.listener = listener;
        }

        /**
         * Starts recording into path; onAudioFailed, when given, records sound too and runs if the
         * microphone fails, which ends the recording. False when the file cannot be made.
         */
        public boolean start(String path, int width, int height, final Runnable onAudioFailed) {
            aborted = false;
            try {
                final MediaMuxerWrapper.MuxerListenerAdapter adapter = new MediaMuxerWrapper.MuxerListenerAdapter(this);
                final MediaMuxerWrapper muxer = new MediaMuxerWrapper(path, adapter);
                muxer.setHasAudio(onAudioFailed != null);
                new MediaVideoEncoder(muxer, this, width, height, true, adapter);
                new MediaAudioEncoder(muxer, this, () -> {
                    aborted = true;
                    onAudioFailed.run();
                    muxer.stopRecording();
                });
                muxer.prepare();
                muxer.startRecording();
                this.muxer = muxer;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        public void stop() {
            if (muxer != null) {
                muxer.stopRecording();
                muxer = null;
            }
        }

        @Override
        public void onStarted(String path) {
            listener.onEncodeStarted(path);
        }

        @Override
        public void onProgressUpdate(int frames) {
            listener.onProgressUpdate(frames);
        }

        @Override
        public void onFinished(String path) {
            listener.onEncodeFinished(aborted);
        }

        @Override
        public void onPrepared(MediaEncoder encoder) {
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
        }
    }
}
