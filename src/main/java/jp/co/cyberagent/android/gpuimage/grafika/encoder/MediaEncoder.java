package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.util.CodecBufferUtils;

/**
 * One track of a recording: a codec whose output its own thread passes to the muxer. It registers
 * with the muxer on creation; the muxer prepares it, starts it and stops it.
 */
public abstract class MediaEncoder implements Runnable {
    private static final long TIMEOUT_US = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected boolean useCamera, endOfStream, requestStop;
    protected int trackIndex;
    protected MediaCodec mediaCodec;
    protected MediaEncoderListener listener;
    protected long lastPresentationTimeUs;
    private final MediaMuxerWrapper muxer;
    private final Object sync = new Object();
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private volatile boolean capturing, paused;
    private int requestDrain;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and starts the codec; false when this host has none for the track. */
    protected abstract boolean prepareEncoder() throws IOException;

    /** Tells the encoder thread that the codec has new input; false when not recording. */
    public boolean feedFrame() {
        synchronized (sync) {
            if (!capturing || requestStop || paused) return false;
            requestDrain++;
            sync.notifyAll();
            return true;
        }
    }

    /** A presentation time in microseconds, never before the last one written. */
    public long getPts() {
        return Math.max(System.nanoTime() / 1000L, lastPresentationTimeUs);
    }

    public void startRecording() {
        capturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    public void pauseRecording() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    void stopRecording() {
        synchronized (sync) {
            requestStop = true;
            sync.notifyAll();
        }
    }

    protected boolean isRecording() {
        synchronized (sync) {
            return capturing && !requestStop;
        }
    }

    @Override
    public void run() {
        while (true) {
            boolean stop;
            synchronized (sync) {
                stop = requestStop;
                if (!stop && requestDrain == 0) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                requestDrain = 0;
            }
            drain();
            if (stop) {
                signalEndOfStream();
                drain();
                break;
            }
        }
        release();
    }

    /** Queues what remains of buffer as input at pts, in pieces the codec's buffers hold; null ends the stream. */
    protected void encode(ByteBuffer buffer, long pts) {
        do {
            int index = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) return;
            ByteBuffer input = CodecBufferUtils.getInputBuffer(mediaCodec, index);
            input.clear();
            int size = buffer == null ? 0 : Math.min(buffer.remaining(), input.capacity());
            if (size > 0) {
                ByteBuffer piece = buffer.duplicate();
                piece.limit(piece.position() + size);
                input.put(piece);
                buffer.position(piece.limit());
            }
            mediaCodec.queueInputBuffer(index, 0, size, pts, size > 0 ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } while (buffer != null && buffer.hasRemaining());
    }

    protected void signalEndOfStream() {
        encode(null, getPts());
        endOfStream = true;
    }

    /**
     * Passes the codec's output to the muxer until the codec has none for a while; after the end of
     * the stream it waits up to a second for the last buffer.
     */
    private void drain() {
        int tries = 0;
        while (tries <= (endOfStream ? 100 : 5)) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
            } else if (index >= 0) {
                tries = 0;
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
                if (bufferInfo.size > 0 && muxer.awaitStart()) {
                    bufferInfo.presentationTimeUs = Math.max(bufferInfo.presentationTimeUs, lastPresentationTimeUs);
                    muxer.writeSampleData(trackIndex, CodecBufferUtils.getOutputBuffer(mediaCodec, index), bufferInfo);
                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    protected void release() {
        capturing = false;
        if (listener != null) listener.onStopped(this);
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        muxer.onEncoderStopped();
    }
}
