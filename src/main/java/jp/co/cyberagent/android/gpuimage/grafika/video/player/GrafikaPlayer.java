/*
 * Plays a media file with an audio decoder and a video decoder running side by side; the audio
 * output is the clock the video follows. setDataSource2 must run first: it reads the duration and
 * video size and gives each track its own extractor. setSurfaceTexture then hands these to the
 * decoders, whose threads start paused. start, pause, seekTo and stop are passed to both players,
 * audio first.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class GrafikaPlayer {

    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;

    private MediaFormat audioFormat;
    private MediaFormat videoFormat;

    private long durationUs;
    private float speed = 1.0f;
    private int videoWidth;
    private int videoHeight;
    private String path;

    private BaseAudioPlayer audioPlayer;
    private AudioTrackOutput audioOutput;

    private BaseVideoPlayer videoPlayer;

    /**
     * Wires the audio decoder into the track output, which gates every audio chunk on the video
     * decoder. That gate holds audio during a video seek and releases video frames as audio time
     * passes. Audio is set to loop, and width and height stay -1 until a source is read.
     */
    public GrafikaPlayer(VideoRenderer videoRenderer) {
        durationUs = 0;
        videoWidth = -1;
        videoHeight = -1;
        audioOutput = new AudioTrackOutput();
        audioPlayer = new AudioDecoder();
        audioPlayer.setLooping(true);
        audioPlayer.setAudioSink(audioOutput);
        videoPlayer = new VideoDecoder();
        videoPlayer.setVideoRenderer(videoRenderer);
        audioOutput.setSyncGate(videoPlayer);
    }

    public void onCompletion() {
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Answers from the video player's paused flag whenever a video player is set.
     */
    public boolean isPlaying() {
        if (videoPlayer != null) {
            return !videoPlayer.isPaused();
        } else if (audioPlayer != null) {
            return audioPlayer.isPaused();
        }
        return false;
    }

    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Needs setDataSource2 first, since it passes on the extractors and formats found there; both
     * decoder threads start here, paused.
     */
    public void setSurfaceTexture(SurfaceTexture st) {
        audioPlayer.setSource(audioExtractor, audioFormat);
        videoPlayer.setSource(videoExtractor, videoFormat, st);
    }

    public void release() {
    }

    /**
     * Both players only record the target, and each decode thread applies it.
     */
    public void seekTo(long timeUs) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(timeUs);
        }
        if (videoPlayer != null) {
            videoPlayer.seekTo(timeUs);
        }
    }

    public void setDataSource2(String path) throws IOException {
        this.path = path;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final String durationStr;
        try {
            retriever.setDataSource(path);
            // METADATA_KEY_DURATION is in milliseconds, so "12345" becomes 12345000 us; an empty
            // or non-numeric value leaves durationUs unchanged.
            durationStr =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            retriever.release();
        }
        if (!TextUtils.isEmpty(durationStr) && TextUtils.isDigitsOnly(durationStr)) {
            durationUs = Long.valueOf(durationStr) * 1000L;
        }

        // This probe extractor only lists the tracks and is released at the end. Each chosen track
        // gets its own extractor, so the two decode threads read independently.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format;
        // Set to 0 so a file without video reports 0 rather than -1.
        videoWidth = 0;
        videoHeight = 0;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // When several tracks of one kind exist, the last one listed wins.
            if (mime.startsWith("video")) {
                videoExtractor = new MediaExtractor();
                videoExtractor.setDataSource(path);
                videoExtractor.selectTrack(i);
                videoFormat = format;
                int rotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && format.containsKey(MediaFormat.KEY_ROTATION)
                        ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                // A rotation of 90 or 270 swaps the sides: a 1920x1080 track rotated 90 reports
                // width 1080 and height 1920.
                if (rotation % 180 == 0) {
                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else {
                    videoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            } else if (mime.startsWith("audio")) {
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(path);
                audioExtractor.selectTrack(i);
                audioFormat = format;

                if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    // The audio track's own duration, already in microseconds, overrides the
                    // metadata value.
                    durationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
                    Log.d("GrafikaPlayer", "audio durationsUs = " + durationUs);
                }
            }
        }
        extractor.release();
    }

    public void setDisplay(Object o) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void start() {
        if (audioPlayer != null) {
            audioPlayer.start();
        }
        if (videoPlayer != null) {
            videoPlayer.start();
        }

    }

    /**
     * Each stop joins its player's thread, so this returns once both decode loops have ended.
     */
    public void stop() {

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

}
