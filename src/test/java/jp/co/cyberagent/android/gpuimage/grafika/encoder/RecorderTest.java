package jp.co.cyberagent.android.gpuimage.grafika.encoder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private final File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Glitch-test.mp4");
    private final boolean[] ended = {false, false, false}; // J called, its aborted, microphone failure told
    private final c_2.a_2 recorder = new c_2.a_2(new c_2.b_2() {
        @Override
        public void N(String path) {
        }

        @Override
        public void onProgressUpdate(int frames) {
        }

        @Override
        public void J(boolean aborted) {
            ended[0] = true;
            ended[1] = aborted;
        }
    });

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void awaitEnd() throws InterruptedException {
        for (int i = 0; i < 300 && !ended[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRecordingWritesTheMicrophoneIntoTheFileAndEndsThroughJ() throws Exception {
        assertTrue(recorder.start(movie.getPath(), 64, 48, () -> ended[2] = true));
        for (int i = 0; i < 500 && movie.length() == 0; i++) {
            Thread.sleep(10);
        }
        recorder.stop();
        awaitEnd();
        assertTrue(movie.length() > 0);
        assertTrue(ended[0]);
        assertFalse(ended[1]);
        assertFalse(ended[2]);
    }

    @Test
    public void aFailingMicrophoneEndsTheRecordingAsAborted() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        assertTrue(recorder.start(movie.getPath(), 64, 48, () -> ended[2] = true));
        awaitEnd();
        assertTrue(ended[2]);
        assertTrue(ended[1]);
    }
}
