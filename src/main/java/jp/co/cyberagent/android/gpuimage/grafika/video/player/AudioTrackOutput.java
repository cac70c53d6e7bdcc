/*
 * Plays decoded 16-bit PCM through an AudioTrack and acts as the audio clock for video sync. The
 * decoder first calls configure, which opens a streaming track at the decoded rate and channel
 * count, then calls process for each frame. process splits a frame into chunks no larger than the
 * track buffer. It offers each chunk's start time to the sync gate and then does a blocking write,
 * and positionUs sums the microseconds written.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackOutput implements AudioSink, PresentationGate {
    private AudioTrack track;
    private int channelCount;
    private int sampleRate;
    /**
     * Track buffer size in bytes; also the largest chunk written in one call.
     */
    private int bufferSize;
    private int bytesWritten;
    /**
     * Played time in microseconds, summed from written chunk sizes and reset to zero when
     * timestamps go backwards.
     */
    private long positionUs;
    private byte[] pcmBuffer;
    private float volume = 1.0f;
    private float speed = 1.0f;
    private float tempo = 1.0f;
    private float pitch = 1.0f;
    private boolean resetOnBackwardSeek = true;
    private long lastPresentationTime;
    private PresentationGate syncGate;

    /**
     * Assumes 2 bytes per sample. For stereo at 44100 Hz, 17640 bytes is 4410 frames, or 100000 us
     * at speed 1.
     */
    private long bytesToUs(long bytes) {
        long frames = bytes / (channelCount * 2);  // process 16-bit samples
        return (long) (frames * 1000000L * speed / sampleRate);
    }

    private void writeSamples(MediaFrame frame) {
        // only unmodified playback is written
        if (tempo != 1.0f || pitch != 1.0f || speed != 1.0f) {
            return;
        }

        final int bytes = frame.size;
        final long durationUs = bytesToUs(bytes);
        int written = 0;

        do {
            final int size = Math.min(bytes - written, bufferSize);

            // Gives presentationTimeUs plus the share of durationUs already written. A 100000 us
            // frame at 1000000 written in two halves gives 1000000, then 1050000.
            canProceed(frame.presentationTimeUs + durationUs - (long) (durationUs * ((float) (bytes - written) / (float) frame.size)));

            // With no track, or a stopped one, the chunk is skipped, but written still advances so
            // the loop ends.
            if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                track.write(frame.buffer, size, AudioTrack.WRITE_BLOCKING);
                bytesWritten += size;
                positionUs += bytesToUs(size);
            }

            written += size;
        } while (written < bytes);
    }

    @Override
    public MediaFrame process(MediaFrame input) {
        // A timestamp lower than the last one, as after a rewind or seek, resets positionUs to
        // zero.
        if (resetOnBackwardSeek && input.presentationTimeUs < lastPresentationTime) {
            positionUs = 0;
        }
        lastPresentationTime = input.presentationTimeUs;
        writeSamples(input);
        return input;
    }

    @Override
    public boolean canProceed(long presentationTimeUs) {
        return (syncGate == null || syncGate.canProceed(presentationTimeUs));
    }

    @Override
    public void configure(int sampleRate, int channelCount) {
        open(sampleRate, channelCount);
    }

    public long getPositionUs() {
        return positionUs;
    }

    public void open(int sampleRate, int channelCount) {
        final int channelConfig = channelCount == 1 ?
                AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // Fallback of 100 ms of 16-bit audio: 44100 Hz stereo gives 44100*2*2*100/1000 = 17640
            // bytes.
            bufferSize = sampleRate * channelCount * 2 * 100 / 1000; // 100ms
        }
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
        // Reapplies the stored volume, since setVolume before open only records it.
        setVolume(volume);
        track.play();
    }

    public void setSyncGate(PresentationGate syncGate) {
        this.syncGate = syncGate;
    }

    public void setVolume(float volume) {
        if (track != null) {
            track.setVolume(volume);
        }
        this.volume = volume;
    }

    @Override
    public void release() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
