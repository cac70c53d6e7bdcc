/*
 * A horizontal RecyclerView that shows thumbnails from a list of video files as one continuous
 * strip. setDataSource copies the paths and starts loadFrames. loadFrames extracts frames for
 * every clip in order on a background thread through VideoFrameExtractor, then posts the combined
 * list back to the view's handler for the adapter. VideoSeekBarController scrolls the strip and
 * reads getTotalScrollWidth to convert pixels to time.
 */
package com.velritia.collage.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.view.FixedLinearLayoutManager;
import com.velritia.collage.video.bean.VideoFrameInfo;
import com.velritia.collage.video.util.VideoFrameExtractor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HorizontalVideoSeekBar extends RecyclerView {

    private Context context;
    private FixedLinearLayoutManager layoutManager;
    private VideoSeekBarAdapter adapter;
    private ArrayList<VideoFrameInfo> frameInfos;
    private ArrayList<String> paths;
    private ArrayList<Long> durations;
    private VideoFrameExtractor frameExtractor;
    private Handler handler;

    public HorizontalVideoSeekBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HorizontalVideoSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        durations = new ArrayList<>();
        this.context = context;
        setClipToPadding(false);
        layoutManager = new FixedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        adapter = new VideoSeekBarAdapter(context);
        setAdapter(adapter);
        // 存放帧
        frameInfos = new ArrayList<>();
        // The handler is bound to the constructing thread's Looper, and loadFrames posts its
        // result here so the adapter is updated on that thread.
        handler = new Handler();
        // 提取器
        frameExtractor = new VideoFrameExtractor(300, 300, handler);
        addOnItemTouchListener(touchListener);
    }

    private OnItemTouchListener touchListener = new OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * 加载帧
     */
    private void loadFrames() {
        if (paths == null) {
            return;
        }
        // The copy lets a later setDataSource clear and refill paths while this worker is still
        // reading.
        final ArrayList<String> loadPaths = new ArrayList<>(paths);
        final ArrayList<VideoFrameInfo> frames = new ArrayList<>();
        // Each load gets a fresh list and makes it the current one. submitFrames checks identity,
        // so a load that a newer call has replaced is dropped instead of overwriting the adapter.
        frameInfos = frames;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Clips are extracted one after another into the same list, so thumbnails follow
                // path order and each clip's timestamps start again at zero.
                for (int i = 0; i < loadPaths.size(); i++) {
                    frameExtractor.pause();
                    frameExtractor.extractFrames(loadPaths.get(i), frames);
                    frameExtractor.resume();
                }
                handler.post(() -> submitFrames());
            }

            private void submitFrames() {
                if (frames == frameInfos) {
                    adapter.setFrames(frames);
                }
            }
        });
    }

    /**
     * 发送取消事件，结束当前触摸
     */
    public void cancelTouch() {
        long now = SystemClock.uptimeMillis();
        // A synthetic ACTION_CANCEL stamped with the current uptime ends any drag in progress and
        // returns the scroll state to idle.
        onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    public int getTotalScrollWidth() {
        if (adapter != null) {
            // Two adapter items are left out of the scrollable width: 20 items of 100 px give 1800
            // px.
            return adapter.getItemWidth() * (adapter.getItemCount() - 2);
        }
        return 0;
    }

    /**
     * 设置各视频的时长
     */
    public void setDurationList(ArrayList<Long> durations) {
        // Keeps the caller's list itself rather than a copy.
        this.durations = durations;
    }

    public void setDataSource(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        if (this.paths == null) {
            this.paths = new ArrayList<>();
        } else {
            this.paths.clear();
        }
        this.paths.addAll(paths);
        loadFrames();
    }
}
