/*
 * Drives the clip preview screen under Robolectric. Each test opens it with the extras the camera
 * sends, then checks the clip's playback, the timed share tips, the share intents, and how back
 * and home leave the screen. A fresh clip file is written before each test, so a deletion in one
 * test cannot reach another.
 */
package com.velritia.collage.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Recreated in the temporary folder before each test; the name follows the
     * Glitch-yyyyMMdd-HHmmss.mp4 form that the camera test expects.
     */
    private File movie;

    @Before
    public void recordClip() throws Exception {
        movie = folder.newFile("Glitch-20240101-120000.mp4");
        // Four bytes make the file exist and be non-empty; the tests here only check whether it is
        // kept or deleted.
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 8});
    }

    /** The preview as the camera opens it after a take. */
    private MediaPlayerActivity open() {
        // The same three extras the camera test reads from the intent that opens this preview.
        Intent intent = new Intent().putExtra("movie_name", movie.getPath())
                .putExtra("video_width", 480).putExtra("video_height", 640);
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theClipPlaysAndTheShareTipsShowForAWhile() {
        MediaPlayerActivity player = open();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player));
        assertEquals(Uri.fromFile(movie).toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View tips = player.findViewById(R.id.ly_share_tips);
        // The tips are still hidden after 400 ms, so the task that shows them is due later than
        // that.
        idle(400);
        assertEquals(View.INVISIBLE, tips.getVisibility());
        // runOneTask runs the next queued task even if it is not yet due, moving the clock to it;
        // that task shows the tips.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Within 2.5 s of showing, a later task has hidden them again.
        idle(2500);
        assertEquals(View.INVISIBLE, tips.getVisibility());
    }

    @Test
    public void everyShareSendsTheClipAndBackThenLeavesWithoutAsking() {
        MediaPlayerActivity player = open();
        Uri shared = null;
        // Each button starts a chooser-style intent whose EXTRA_INTENT holds the actual send
        // intent.
        for (int id : new int[]{R.id.btn_share_facebook, R.id.btn_share_instagram, R.id.btn_share_more}) {
            player.findViewById(id).performClick();
            Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // A content Uri is shared, not a file Uri; shared is null only on the first pass,
            // after which every button must send the same Uri.
            assertEquals("content", stream.getScheme());
            assertTrue(shared == null || shared.equals(stream));
            shared = stream;
        }
        // Once the clip has been shared, back leaves at once, shows no dialog and keeps the file.
        player.findViewById(R.id.img_back_movie).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player.isFinishing());
        assertTrue(movie.exists());
    }

    @Test
    public void backAsksFirstThenNoKeepsTheClipAndYesDeletesIt() {
        MediaPlayerActivity player = open();
        player.findViewById(R.id.img_back_movie).performClick();
        // The screen stays open until the question is answered.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertFalse(player.isFinishing());
        ask.findViewById(R.id.btn_no).performClick();
        assertTrue(player.isFinishing());
        assertTrue(movie.exists());

        // A new activity on the same file, which is still there because "no" kept it.
        player = open();
        player.findViewById(R.id.img_back_movie).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(player.isFinishing());
        assertFalse(movie.exists());
    }

    @Test
    public void homeReturnsToTheMainScreen() {
        MediaPlayerActivity player = open();
        player.findViewById(R.id.img_player_home).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking checks only that CLEAR_TOP is set; other flags may be present as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
