/*
 * Records mono 16-bit PCM from the microphone at 44.1 kHz on a thread of its own and feeds it to
 * an AAC encoder, whose output the base class's drain thread hands to the muxer. startRecording
 * starts both threads. The recording loop queues each chunk it reads with encode and then wakes
 * the drain thread with feedFrame. At stop, signalEndOfStream first waits for the recording thread
 * to end, so the end-of-stream buffer is queued after the last sound read.
 */
package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: the microphone, encoded to AAC.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int FRAME_BYTES = 2048;

    private final Runnable onRecordFailed;
    private Thread audioThread;

    /** onRecordFailed, if any, runs on the recording thread when the microphone cannot be read. */
    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, Runnable onRecordFailed) {
        super(muxer, listener);
        this.onRecordFailed = onRecordFailed;
    }

    @Override
    protected boolean prepareEncoder() throws IOException {
        // The track stays -1 until drain sees the codec's output format, and both flags are reset
        // so a prepared encoder starts fresh.
        trackIndex = -1;
        endOfStream = requestStop = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) listener.onPrepared(this);
        return true;
    }

    @Override
    public void startRecording() {
        super.startRecording();
        audioThread = new Thread(this::record, "AudioThread");
        audioThread.start();
    }

    /** The end of the stream follows the last sound read. */
    @Override
    protected void signalEndOfStream() {
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.signalEndOfStream();
    }

    /** Reads the microphone into the codec while recording. */
    private void record() {
        AudioRecord audioRecord = null;
        try {
            // The buffer holds at least four 2048-byte reads (8192 bytes), or the platform minimum
            // if that is larger.
            int size = Math.max(FRAME_BYTES * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            // A failed AudioRecord is reported through its state, not by the constructor, so the
            // check turns it into an exception that reaches onRecordFailed.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("microphone not ready");
            audioRecord.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(FRAME_BYTES);
            while (isRecording()) {
                buffer.clear();
                int read = audioRecord.read(buffer, FRAME_BYTES);
                // A negative count is an error code; zero bytes are simply skipped.
                if (read < 0) throw new IOException("microphone read failed: " + read);
                if (read > 0) {
                    // The window is set to exactly the bytes read, so encode queues only those.
                    buffer.position(0);
                    buffer.limit(read);
                    // One full read of 2048 bytes is 1024 samples, about 23 ms at 44100 Hz.
                    encode(buffer, getPts());
                    feedFrame();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onRecordFailed != null) onRecordFailed.run();
        } finally {
            // The microphone is released whether the loop ends by stop or by failure.
            if (audioRecord != null) audioRecord.release();
        }
    }
}
