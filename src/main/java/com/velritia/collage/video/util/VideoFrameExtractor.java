/*
 * Samples a video at one-second steps with MediaMetadataRetriever, scales each frame to the target
 * width and saves it as a temporary file. Each saved frame becomes a path-and-timestamp entry
 * appended to a list that the caller owns. extractFrames blocks until it is done, passes read
 * failures to onExtractError and releases the retriever in its finally block.
 */
package com.velritia.collage.video.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.video.bean.VideoFrameInfo;

import java.io.File;
import java.util.ArrayList;

public class VideoFrameExtractor {

    private Handler handler;
    private volatile boolean running;
    private int targetWidth;
    private int targetHeight;

    public static final int MSG_FRAME_READY = 101;
    private static final long FRAME_INTERVAL_US = 1000000;

    public VideoFrameExtractor(int targetWidth, int targetHeight, Handler handler) {
        this.handler = handler;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Adds one thumbnail a second of the video to the list, each saved as a temp file.
     */
    public void extractFrames(String videoPath, ArrayList<VideoFrameInfo> frameInfoList) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The duration metadata is in milliseconds, so it is converted to microseconds for
            // getFrameAtTime; a missing value makes parseLong throw, which ends the whole call in
            // the catch.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            // For example, a 2500 ms clip gives 2,500,000 µs and samples at 0, 1,000,000 and
            // 2,000,000 µs, which is three frames. Frames that fail to decode or save are skipped,
            // and the list is never cleared first.
            for (long timeUs = 0; timeUs < durationUs; timeUs += FRAME_INTERVAL_US) {
                Bitmap frame = scaleBitmap(retriever.getFrameAtTime(timeUs));
                File file = frame == null ? null : BitmapFileSaver.saveTempBitmap(frame);
                if (file != null) {
                    frameInfoList.add(new VideoFrameInfo(file.getPath(), timeUs));
                }
            }
        } catch (Exception e) {
            onExtractError(e.getMessage());
        } finally {
            // release has its own try so that a failure there stays inside the method.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void onFrameRange(String path, long startUs, long endUs, int videoIndex) {

    }

    public void onExtractError(String message) {

    }

    private Bitmap scaleBitmap(Bitmap original) {
        if (original == null) {
            return null;
        }

        int oriW = original.getWidth();
        int oriH = original.getHeight();
        // Only the target width sets the factor, and it is applied to both axes, so the aspect
        // ratio is kept and targetHeight plays no part: a 1920 by 1080 frame scales by 0.15625 to
        // about 300 by 169.
        float scale = targetWidth * 1.0f / oriW;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(original, 0, 0, oriW, oriH, matrix, true);
        if (!original.isRecycled()) {
            original.recycle();
        }
        return scaled;
    }

    /**
     * 发送帧信息给 handler
     */
    private void sendFrame(String path, long timestampUs) {
        VideoFrameInfo frame = new VideoFrameInfo();
        frame.setPath(path);
        frame.setTimestamp(timestampUs);
        Message msg = handler.obtainMessage(MSG_FRAME_READY);
        msg.obj = frame;
        handler.sendMessage(msg);
    }
}
