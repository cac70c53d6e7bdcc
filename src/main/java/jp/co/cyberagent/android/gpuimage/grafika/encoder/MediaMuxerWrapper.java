package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tracks of one recording into an MP4 file. The file starts once every prepared encoder
 * has its track, and is finished when the last encoder stops.
 */
public class MediaMuxerWrapper {

    public interface MuxerListener {
        void onStarted(String path);

        void onProgressUpdate(int progress);

        void onFinished(String path);
    }

    /** Hands the recording's events to a MuxerListener on the main thread; message 2 is a drawn frame. */
    public static class MuxerListenerAdapter extends Handler {
        static final int MSG_STARTED = 1, MSG_FRAME = 2, MSG_FINISHED = 3;
        private final MuxerListener listener;
        private int frames;

        public MuxerListenerAdapter(MuxerListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (listener == null) return;
            if (msg.what == MSG_STARTED) {
                frames = 0;
                listener.onStarted((String) msg.obj);
            } else if (msg.what == MSG_FRAME) {
                listener.onProgressUpdate(++frames);
            } else if (msg.what == MSG_FINISHED) {
                listener.onFinished((String) msg.obj);
            }
        }
    }

    private final String path;
    private final MuxerListenerAdapter adapter;
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private boolean hasAudio = true;
    private int tracks, running;
    private boolean started, stopping;

    public MediaMuxerWrapper(String path, MuxerListenerAdapter adapter) throws IOException {
        this.path = path;
        this.adapter = adapter;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Without audio, an audio encoder is left out of the file. */
    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        if (hasAudio || !(encoder instanceof MediaAudioEncoder)) encoders.add(encoder);
    }

    public synchronized boolean hasEncoders() {
        return !encoders.isEmpty();
    }

    /** Prepares each encoder; one that cannot be prepared (no codec on this device) is left out. */
    public synchronized void prepare() {
        for (MediaEncoder encoder : new ArrayList<>(encoders)) {
            boolean prepared = false;
            try {
                prepared = encoder.prepareEncoder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!prepared) encoders.remove(encoder);
        }
    }

    public synchronized void startRecording() {
        running = encoders.size();
        for (MediaEncoder encoder : encoders) encoder.startRecording();
        send(MuxerListenerAdapter.MSG_STARTED);
        if (running == 0) finish();
    }

    public synchronized void stopRecording() {
        stopping = true;
        notifyAll();
        for (MediaEncoder encoder : encoders) encoder.stopRecording();
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracks == encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return track;
    }

    /** Waits until every track is in; false when the recording stops first. */
    synchronized boolean awaitStart() {
        while (!started && !stopping) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(track, data, info);
    }

    synchronized void onEncoderStopped() {
        if (--running == 0) finish();
    }

    private void finish() {
        if (started) muxer.stop();
        muxer.release();
        send(MuxerListenerAdapter.MSG_FINISHED);
    }

    private void send(int what) {
        if (adapter != null) adapter.obtainMessage(what, path).sendToTarget();
    }
}
