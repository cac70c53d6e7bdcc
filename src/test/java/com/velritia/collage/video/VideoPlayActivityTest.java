/*
 * Drives the video screen under Robolectric with two generated silent WAV clips. It checks that
 * the player gets one timeline window per clip, and that the play, replay, close, filter, speed
 * and thumbnail-strip controls act on the player and the panels. open builds the clips and starts
 * the activity before each test, and player is taken from the activity's controller, so every
 * assertion reads the player the screen controls. Asynchronous work is waited for either by
 * advancing the main looper's clock (idle) or by polling with await while the player prepares its
 * sources.
 */
package com.velritia.collage.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velritia.collage.video.view.SpeedSeekBar;
import com.velritia.vhs.glitch.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.grafika.filter.RgbOffsetFilter;
import jp.co.cyberagent.android.gpuimage.render.VideoProcessRender;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Gives each test fresh files, deleted after it, so clips written for one test don't carry
     * over to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoPlayActivity activity;
    /**
     * The activity's own player, so tests that click its buttons can read the play state, window
     * and speed it was given.
     */
    private SimpleExoPlayer player;

    /** The screen opened with two clips of 1 s and 2 s (8 kHz 8-bit WAV, which ExoPlayer reads). */
    @Before
    public void open() throws Exception {
        ArrayList<String> clips = new ArrayList<>();
        clips.add(clip("one.wav", 1));
        clips.add(clip("two.wav", 2));
        // The activity reads the clip paths from this extra in list order; the tests expect clip
        // one as window 0 and clip two as window 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putStringArrayListExtra("videosource", clips);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and are laid out before the tests click or touch them.
        activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // Runs the main-thread work the activity posted while starting.
        idle();
        player = (SimpleExoPlayer) activity.videoController.getPlayer();
    }

    /** Also a thumbnail for each second of the clip, which the strip shows. */
    private String clip(String name, int seconds) throws Exception {
        // At 8000 one-byte mono samples a second, the data is 8000 bytes a second: 16000 for the 2
        // s clip.
        int samples = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte PCM RIFF header. The RIFF size counts the 36 header bytes after it plus the
        // data (16036 for 2 s). Then comes a 16-byte fmt chunk with format 1 (PCM), one channel,
        // 8000 Hz, 8000 bytes a second, 1-byte blocks and 8 bits a sample, and then the data
        // chunk's length.
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // The samples are zero bytes; only their count sets the clip's length.
            out.write(new byte[samples]);
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        // Robolectric's retriever decodes nothing, so the duration the activity reads must be
        // registered for this path: "2000" ms for the 2 s clip.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        for (int i = 0; i < seconds; i++) {
            // One frame per second, keyed in microseconds as getFrameAtTime takes them (0 and
            // 1000000 for the 2 s clip), which gives three thumbnails for the 3 s of clips.
            ShadowMediaMetadataRetriever.addFrame(source, i * 1000000L, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        }
        return file.getPath();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 1000 rounds of 10 ms of real time, about 10 s. Sleeping gives other
        // threads, such as the player's, time to work, and each idle then delivers what they
        // posted to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition still doesn't hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void preparesOneWindowPerClip() throws Exception {
        TextView total = activity.findViewById(R.id.tv_total_time);
        // Waits for the total of the 1 s and 2 s clips, 00:03, before reading the timeline.
        await(() -> "00:03".equals(total.getText().toString()));
        assertEquals(2, player.getCurrentTimeline().getWindowCount());
        // Opening the screen doesn't start playback.
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void playPauseReplayAndClose() {
        activity.findViewById(R.id.btn_play).performClick();
        // The same button toggles playback on and then off.
        assertTrue(player.getPlayWhenReady());
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(player.getPlayWhenReady());
        // Half a second into the second clip, so replay has to move back across clips as well as
        // within one.
        player.seekTo(1, 500);
        activity.findViewById(R.id.btn_replay).performClick();
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());
        // Replay also starts playback, although the player was paused before it.
        assertTrue(player.getPlayWhenReady());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheStripPausesAndSeeksIntoTheNextClip() throws Exception {
        RecyclerView strip = activity.findViewById(R.id.video_clip_seek_bar);
        // A thumbnail a second: 3, between the two spacers.
        await(() -> strip.getAdapter().getItemCount() == 5 && "00:03".equals(
                ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString()));
        // Playing before the drag, so the assertion after it shows that the drag paused playback.
        player.setPlayWhenReady(true);
        // Slowly, so that it does not fling: 120 px to the left of the 162 px strip is over 2 s.
        for (int i = 0; i <= 12; i++) {
            // Thirteen events 1000 ms apart, all with down time 0 and y of 20: a down, eleven
            // moves and an up, with x going from 250 to 130 in 10 px steps.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 250 - i * 10, 20, 0));
        }
        idle();
        assertFalse(player.getPlayWhenReady());
        // 120 px at 54 px a second (162 px for 3 s) is about 2.2 s from the start, past the end of
        // the 1 s first clip, so the seek lands in window 1.
        assertEquals(1, player.getCurrentWindowIndex());
    }

    @Test
    public void filterPanelOpensInPlaceOfTheMenuAndOkClosesIt() {
        activity.findViewById(R.id.btn_filter).performClick();
        idle();
        // Opening the filter panel hides the main menu but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_menu_layout).getVisibility());
        activity.findViewById(R.id.bottom_layout).findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_menu_layout).getVisibility());
    }

    @Test
    public void speedPanelSetsPlayerSpeed() {
        activity.findViewById(R.id.btn_speed).performClick();
        idle();
        SeekBar bar = activity.findViewById(R.id.bottom_layout).findViewById(R.id.seek_bar);
        // Progress 90 gives 2x and 0 gives 0.5x. The player's speed has changed as soon as
        // setProgress returns, with no idle in between.
        bar.setProgress(90);
        assertEquals(2.0f, player.getPlaybackParameters().speed, 0.001f);
        bar.setProgress(0);
        assertEquals(0.5f, player.getPlaybackParameters().speed, 0.001f);
        // With its label faded out, the bar still sets the speed.
        SpeedSeekBar speedBar = activity.findViewById(R.id.speed_seek_bar);
        speedBar.hideProgressText();
        // Runs the label's hiding through to its end, so its visibility reads INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, speedBar.findViewById(R.id.tv_progress).getVisibility());
        speedBar.setProgress(90);
        assertEquals(2.0f, player.getPlaybackParameters().speed, 0.001f);
        activity.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_menu_layout).getVisibility());
    }

    @Test
    public void chosenFilterReachesTheRenderer() throws Exception {
        ViewGroup list = activity.findViewById(R.id.filter_list);
        // The list has 21 filters; the child at index 2 is the one expected to yield
        // RgbOffsetFilter.
        assertEquals(21, list.getChildCount());
        list.getChildAt(2).performClick();
        // No GL here: the test draws one frame on the renderer as the GL thread would.
        VideoProcessRender render = field(activity.findViewById(R.id.video_surfaceView), "render");
        // The GL10 arguments are null and the size is 720 x 1280. The frame is drawn after the
        // click, so filterProgram is read only once a frame has passed with the chosen filter.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 720, 1280);
        render.onDrawFrame(null);
        assertTrue(field(render, "filterProgram") instanceof RgbOffsetFilter);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, not its superclasses, so
        // an inherited or misnamed field throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked: a field of another type fails with ClassCastException only where
        // the caller assigns or uses it.
        return (T) field.get(owner);
    }
}
