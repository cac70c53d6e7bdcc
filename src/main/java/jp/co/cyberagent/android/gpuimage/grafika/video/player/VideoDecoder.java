/*
 * Decodes a video track on its own thread into a Surface and shows frames in step with an audio
 * clock. The audio side calls canProceed with its time. That call blocks while a video seek is
 * still decoding toward its target, records the clock, and then either wakes the render wait or,
 * when video is over 400 ms ahead, seeks video to the clock. The decode loop flushes on a seek and
 * skips frames before the target. It draws the first frame after a source or seek at once and
 * holds later frames until the clock reaches them. pauseLock guards pause and seek state,
 * renderLock guards the wait for the clock, and seekLock guards the audio wait for seek
 * completion.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.util.CodecBufferUtils;

@TargetApi(16)
public class VideoDecoder extends BaseVideoPlayer implements Runnable {
    /**
     * Checked by the decode loop; cleared by stop, or at end of stream when not looping.
     */
    private volatile boolean running = false;
    private int timeoutUs = 1000;
    private Thread thread;
    private final Object pauseLock = new Object();
    private final Object renderLock = new Object();
    private final Object seekLock = new Object();
    private boolean looping = true;
    /**
     * True after a source or seek, so one frame is decoded and drawn even while paused.
     */
    private boolean firstFrame = true;
    /**
     * Timestamp of the last decoded output frame, compared against the audio clock.
     */
    private long lastPresentationUs;
    /**
     * Last audio time received through canProceed.
     */
    private long clockTimeUs;
    /**
     * The 400 ms limit used both to resync video that runs ahead and to skip drawing frames that
     * fall behind.
     */
    private final long syncThresholdUs = 400000;
    /**
     * Target of a seek the codec is still decoding toward; -1 when none is in progress.
     */
    private long pendingSeekUs = -1;

    private boolean waitWhilePaused() {
        // Tested again under the lock because a seek or start may change the state between the two
        // tests. The firstFrame exemption lets a paused player decode the frame after a seek.
        if (paused && !firstFrame) {
            synchronized (pauseLock) {
                try {
                    if (paused && !firstFrame) {
                        pauseLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    private void applyPendingSeek(MediaCodec codec) {
        // A new seek waits until the previous one reaches its target. The flush drops queued input
        // and output, so no frames from the old position appear.
        if (seekPositionUs >= 0 && pendingSeekUs == -1) {
            synchronized (pauseLock) {
                codec.flush();
                extractor.seekTo(seekPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                pendingSeekUs = seekPositionUs;
                seekPositionUs = -1;
            }
        }
    }

    private void feedInput(MediaCodec codec) {
        int inputIndex = codec.dequeueInputBuffer(timeoutUs);
        if (inputIndex >= 0) {
            ByteBuffer buffer = CodecBufferUtils.getInputBuffer(codec, inputIndex);
            ((Buffer) buffer).position(0);
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            Log.d("VideoDecoder", "video codecInput time = " + time);
            if (size == -1) {
                // reached end of stream, queue an empty buffer with EOS flag
                codec.queueInputBuffer(inputIndex, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(inputIndex, 0, size, time, extractor.getSampleFlags());
            }
            extractor.advance();
        }
    }

    @Override
    public void setSource(MediaExtractor extractor, MediaFormat format, SurfaceTexture surfaceTexture) {
        super.setSource(extractor, format, surfaceTexture);
        if (seekPositionUs == -1) {
            seekTo(0);
        }
        // Starts paused, but firstFrame still lets one frame be decoded and drawn.
        paused = true;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public boolean canProceed(long clockUs) {

        // wait until the decoder has reached the pending seek position
        synchronized (seekLock) {
            // Holds the audio thread until the decode loop reaches the seek target and notifies,
            // so audio does not run on while video is still seeking.
            if (pendingSeekUs != -1) {
                try {
                    seekLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        long deltaUs;
        clockTimeUs = clockUs;

        // Positive when the last video frame is ahead of audio. For a frame at 2000000 us and a
        // clock of 1500000, the gap of 500000 exceeds the limit, so video seeks to 1500000 unless
        // another seek is queued or running.
        deltaUs = lastPresentationUs - clockUs;
        if (deltaUs > syncThresholdUs) {
            if (seekPositionUs == -1 && pendingSeekUs == -1) {
                seekTo(clockUs); // Reset the video pointer to current audio pointer
                synchronized (renderLock) {
                    renderLock.notifyAll();
                }
            }
        } else if (deltaUs < 0) {
            // Signal to resume
            synchronized (renderLock) {
                // Audio has passed the last frame, so the render wait can go on to draw it.
                renderLock.notifyAll();
            }
        }

        // Between 0 and the limit nothing is signalled, so a frame ahead of audio keeps waiting
        // for a later call.
        return true;
    }

    @Override
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Configured with the Surface, so releasing a buffer with render set to true sends the
        // frame straight to it.
        codec.configure(format, surface, null, 0);
        codec.start();

        while (running) {
            applyPendingSeek(codec);
            if (waitWhilePaused())
                continue;
            feedInput(codec);

            int outputIndex;
            while (true) {
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (outputIndex >= 0) {
                    lastPresentationUs = bufferInfo.presentationTimeUs;

                    // During a seek, frames before the target are released unrendered and the
                    // drain continues. The first frame at or past the target, or end of stream,
                    // ends the seek and wakes an audio thread held in canProceed.
                    if (pendingSeekUs != -1) {
                        synchronized (pauseLock) {
                            if (lastPresentationUs < pendingSeekUs && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                                codec.releaseOutputBuffer(outputIndex, false);
                                continue;
                            }
                        }
                        synchronized (seekLock) {
                            pendingSeekUs = -1;
                            seekLock.notifyAll();
                        }
                    }

                    // render and release
                    codec.releaseOutputBuffer(outputIndex, true);

                    // The first frame after a source or seek is drawn at once, whatever the clock
                    // says.
                    if (firstFrame) {
                        if (videoRenderer != null) {
                            videoRenderer.renderFrame(0);
                        }
                        firstFrame = false;
                    } else {
                        // A frame ahead of the audio clock waits until canProceed sees audio pass
                        // it, or until a seek or stop signals renderLock. The running check avoids
                        // waiting once stop has begun.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && lastPresentationUs > clockTimeUs) {
                            synchronized (renderLock) {
                                if (running) {
                                    try {
                                        renderLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Drawn only if less than the limit behind audio: with the clock at
                        // 3000000 and the frame at 2500000, the gap of 500000 skips drawing.
                        if (videoRenderer != null && clockTimeUs - lastPresentationUs < syncThresholdUs) {
                            videoRenderer.renderFrame(0);
                        }
                    }

                    // stop at the end of the frame
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // looping is set at construction and not changed in this class, so end of
                        // stream rewinds to zero and decoding continues.
                        if (looping) {
                            seekTo(0);
                            break;
                        }
                        else {
                            running = false;
                            break;
                        }
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Subsequent data will conform to new format.
                    // Can ignore if using getOutputFormat(outputBufferId)
                    codec.getOutputFormat();
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else {
                    // ignore unknown
                }
            }
        }

        // Clears any unfinished seek and wakes the audio thread, so it is not left blocked in
        // canProceed after the decoder stops.
        synchronized (seekLock) {
            pendingSeekUs = -1;
            seekLock.notifyAll();
        }

        codec.flush();
        codec.stop();
        codec.release();
    }

    @Override
    public void seekTo(long position) {
        // Records the target, marks the next frame to be drawn at once, and wakes a paused thread
        // to apply it. renderLock is woken too, so a frame waiting on the clock lets the loop
        // reach the seek.
        synchronized (pauseLock) {
            super.seekTo(position);
            firstFrame = true;
            pauseLock.notifyAll();
        }
        synchronized (renderLock) {
            renderLock.notifyAll();
        }
    }

    @Override
    public void start() {
        // A live thread is just unpaused; otherwise a new thread is started, rewinding to zero
        // when no seek is pending.
        if (running) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notifyAll();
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
        // Clears running and wakes both waits so the thread leaves its loop; after join, the clock
        // state is reset for a later start.
        running = false;
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        synchronized (renderLock) {
            renderLock.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        lastPresentationUs = 0;
        clockTimeUs = 0;
    }


}
