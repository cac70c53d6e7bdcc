package com.velritia.collage.video.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.velritia.collage.video.bean.VideoFrameInfo;

import java.util.ArrayList;

/**
 * Holds the target size and the handler that receives frames. Each frame is posted as
 * MSG_FRAME_READY with a VideoFrameInfo in msg.obj.
 */
public class VideoFrameExtractor {

    private Handler handler;
    /**
     * volatile so a change made on one thread is seen by others.
     */
    private volatile boolean running;
    private int targetWidth;
    private int targetHeight;

    public static final int MSG_FRAME_READY = 101;

    public VideoFrameExtractor(int targetWidth, int targetHeight, Handler handler) {
        this.handler = handler;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public void extractFrames(String videoPath, ArrayList<VideoFrameInfo> frameInfoList) {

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

    /**
     * Scales uniformly by target width only, so the height follows the aspect ratio: 1920x1080 to
     * width 300 uses scale 0.15625. The original is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap scaleBitmap(Bitmap original) {
        if (original == null) {
            return null;
        }

        int oriW = original.getWidth();
        int oriH = original.getHeight();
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
        // The frame is delivered to the handler's thread through msg.obj.
        Message msg = handler.obtainMessage(MSG_FRAME_READY);
        msg.obj = frame;
        handler.sendMessage(msg);
    }
}
