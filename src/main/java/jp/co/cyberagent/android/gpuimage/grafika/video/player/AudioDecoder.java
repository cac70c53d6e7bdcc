/*
 * Decodes a compressed audio track on its own thread and pushes each PCM buffer to an AudioSink,
 * which paces playback. setSource creates the thread paused, and start, pause, seekTo and stop
 * change the shared flags under lock and wake the thread waiting on it. Each loop iteration
 * applies a pending seek, waits while paused, queues one extractor sample, then drains decoder
 * output until the decoder reports no more. After the sink consumes a buffer, its timestamp goes
 * to the sync gate. At end of stream the track rewinds to zero when looping; otherwise the loop
 * ends and the codec is released.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.util.CodecBufferUtils;

@TargetApi(16)
public class AudioDecoder extends BaseAudioPlayer implements Runnable {
    /**
     * Read by the decode thread on each loop; cleared by stop, or at end of stream when not
     * looping.
     */
    private volatile boolean running = false;
    /**
     * A 1 ms wait for each input or output dequeue, so the loop keeps re-checking seek, pause and
     * stop.
     */
    private int timeoutUs = 1000;
    private Thread thread;
    private MediaCodec codec;
    /**
     * Guards paused and seekPositionUs, and is the monitor the paused thread waits on.
     */
    private final Object lock = new Object();
    /**
     * Reused for every output dequeue; only read between a dequeue and the matching release.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Blocks while paused until start, stop or seekTo notifies. It returns true after a wait so
     * the caller restarts its loop and re-checks running and any new seek before decoding.
     */
    private boolean waitWhilePaused() {
        synchronized (lock) {
            if (paused) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the extractor to the sync sample at or before the requested time, then clears the
     * request to -1, meaning none pending.
     */
    private void applyPendingSeek() {
        if (seekPositionUs >= 0) {
            synchronized (lock) {
                extractor.seekTo(seekPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                seekPositionUs = -1;
            }
        }
    }

    @Override
    public void setSource(MediaExtractor extractor, MediaFormat format) {
        super.setSource(extractor, format);
        // Rewinds to zero unless a seek was already requested, so the first decoded samples start
        // at the chosen position.
        if (seekPositionUs == -1) {
            seekTo(0);
        }
        // The thread starts paused and blocks until start is called.
        paused = true;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    public void run() {
        try {
            // The codec is built on the decode thread from the track MIME type; if it cannot be
            // created, the thread just returns.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        codec.configure(format, null, null, 0);
        codec.start();

        while (running) {
            // apply any pending seek
            applyPendingSeek();

            // if we're paused, wait for start() or stop()
            if (waitWhilePaused())
                continue;

            // queue decoder input
            int index = codec.dequeueInputBuffer(timeoutUs);
            if (index >= 0) {
                ByteBuffer buffer = CodecBufferUtils.getInputBuffer(codec, index);
                ((Buffer) buffer).position(0);
                // readSampleData returns -1 once the track has no more samples, and that case
                // queues an empty end-of-stream buffer.
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size == -1) {
                    // reached end of stream, queue an empty buffer with EOS flag
                    codec.queueInputBuffer(index, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    codec.queueInputBuffer(index, 0, size, time, extractor.getSampleFlags());
                }
                extractor.advance();
            }

            int outIndex;
            // Drains every ready output buffer before feeding more input, and leaves only on
            // try-again-later or end of stream.
            while (true) {
                outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (outIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // codec config data - release without output
                        codec.releaseOutputBuffer(outIndex, false);
                        continue;
                    }
                    ByteBuffer buffer = CodecBufferUtils.getOutputBuffer(codec, outIndex);
                    if (audioSink != null) {
                        // The frame shares the codec output buffer, which is released right after
                        // process returns, so a sink must finish with it inside process.
                        MediaFrame frame = new MediaFrame();
                        frame.buffer = buffer;
                        frame.size = bufferInfo.size;
                        frame.offset = bufferInfo.offset;
                        frame.presentationTimeUs = bufferInfo.presentationTimeUs;
                        frame.flags = bufferInfo.flags;

                        audioSink.process(frame);

                        // Hands the frame time to the sync gate only after the sink has consumed
                        // the frame.
                        canProceed(frame.presentationTimeUs);
                    }

                    // release the buffer back to the codec
                    codec.releaseOutputBuffer(outIndex, false);

                    // stop at the end of the audio frame
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // Looping requests a rewind and flushes the codec, so no data from before
                        // the rewind is decoded after the restart.
                        if (looping) {
                            seekTo(0);
                            codec.flush();
                            break;
                        }
                        else {
                            running = false;
                            break;
                        }
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    // The output format gives the actual sample rate and channel count; the sink
                    // opens its output from these before PCM data arrives.
                    MediaFormat outFormat = codec.getOutputFormat();
                    if (audioSink != null) {
                        int sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int channelCount = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        audioSink.configure(sampleRate, channelCount);
                    }
                } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else {
                    // ignore unknown status
                }
            }
        }

        // Reached once running is false, whether from stop or from end of stream without looping.
        codec.stop();
        codec.release();
    }

    @Override
    public void seekTo(long position) {
        // The notify wakes a paused thread so the new position is applied at once; the thread then
        // pauses again while paused is still set.
        synchronized (lock) {
            super.seekTo(position);
            lock.notifyAll();
        }
    }

    @Override
    public void start() {
        // A live thread is just unpaused; otherwise a new thread is started, rewinding to zero
        // when no seek is pending.
        if (running) {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        } else {
            if (seekPositionUs == -1) {
                seekTo(0);
            }
            paused = false;
            running = true;
            thread = new Thread(this);
            thread.start();
        }

    }

    @Override
    public void stop() {
        // Cleared before unpausing so the woken thread leaves its loop; join then waits until the
        // codec is released.
        running = false;
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
