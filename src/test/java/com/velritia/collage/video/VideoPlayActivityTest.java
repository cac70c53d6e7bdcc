package com.velritia.collage.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velritia.vhs.glitch.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.grafika.filter.r_2;
import jp.co.cyberagent.android.gpuimage.render.VideoProcessRender;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoPlayActivity activity;
    private SimpleExoPlayer player;

    /** The screen opened with two clips of 1 s and 2 s (8 kHz 8-bit WAV, which ExoPlayer reads). */
    @Before
    public void open() throws Exception {
        ArrayList<String> clips = new ArrayList<>();
        clips.add(clip("one.wav", 1));
        clips.add(clip("two.wav", 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putStringArrayListExtra("videosource", clips);
        activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        idle();
        player = (SimpleExoPlayer) activity.videoController.getPlayer();
    }

    private String clip(String name, int seconds) throws Exception {
        int samples = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[samples]);
        }
        return file.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void preparesOneWindowPerClip() throws Exception {
        TextView total = activity.findViewById(R.id.tv_total_time);
        await(() -> "00:03".equals(total.getText().toString()));
        assertEquals(2, player.getCurrentTimeline().getWindowCount());
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void playButtonTogglesPlayback() {
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(player.getPlayWhenReady());
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void speedPanelSetsPlayerSpeed() {
        activity.findViewById(R.id.btn_speed).performClick();
        idle();
        SeekBar bar = activity.findViewById(R.id.bottom_layout).findViewById(R.id.seek_bar);
        bar.setProgress(90);
        assertEquals(2.0f, player.getPlaybackParameters().speed, 0.001f);
        bar.setProgress(0);
        assertEquals(0.5f, player.getPlaybackParameters().speed, 0.001f);
        activity.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_menu_layout).getVisibility());
    }

    @Test
    public void chosenFilterReachesTheRenderer() throws Exception {
        ViewGroup list = activity.findViewById(R.id.filter_list);
        assertEquals(21, list.getChildCount());
        list.getChildAt(2).performClick();
        // No GL here: the test draws one frame on the renderer as the GL thread would.
        VideoProcessRender render = field(activity.findViewById(R.id.video_surfaceView), "render");
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 720, 1280);
        render.onDrawFrame(null);
        assertTrue(field(render, "filterProgram") instanceof r_2);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
