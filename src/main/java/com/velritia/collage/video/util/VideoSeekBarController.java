/*
 * Keeps a thumbnail strip and an ExoPlayer playing several clips in step. While playback runs,
 * updateProgress polls every 50 ms and scrolls the strip forward to match the total position
 * summed over all clips. When the user drags the strip, the scroll deltas are turned into
 * milliseconds and seeked across clip boundaries. The player, per-clip durations, total duration
 * and strip are set separately and must all be in place before start, with the durations in the
 * same order as the player's windows.
 */
package com.velritia.collage.video.util;

import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.TimeFormatter;
import com.velritia.collage.video.view.HorizontalVideoSeekBar;

import java.util.ArrayList;

public class VideoSeekBarController {
    private ExoPlayer player;
    private ArrayList<Long> durations;
    private HorizontalVideoSeekBar seekBar;
    private Handler handler;
    private long totalDuration = 0;
    private boolean isScrolling = false;
    private float lastProgress = 0;
    private TextView timeText;

    private float accumulatedScroll = 0;
    private float scrollCarry = 0;

    private ProgressListener listener;

    public VideoSeekBarController() {
        // new Handler() binds to the Looper of the constructing thread, so the controller has to
        // be built on a thread that has one.
        initHandler();
    }

    private void initHandler() {
        handler = new Handler();
    }

    public Handler getHandler() {
        return handler;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public long getTotalPosition() {
        if (player == null || durations == null || durations.size() == 0) {
            return 0;
        }

        // This adds the lengths of all clips before the current window: with durations of 4000 and
        // 6000 ms, window 1 at 1500 ms gives 5500 ms.
        long currentWindowIndex = player.getCurrentWindowIndex();
        long progress = player.getCurrentPosition();
        for (int i = 0; i < currentWindowIndex; i++) {
            progress += durations.get(i);
        }
        return progress;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public ArrayList<Long> getDurations() {
        return durations;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setDurations(ArrayList<Long> durations) {
        if (durations == null) {
            return;
        }

        if (this.durations == null) {
            this.durations = new ArrayList<>();
        } else {
            this.durations.clear();
        }
        this.durations.addAll(durations);
    }

    public HorizontalVideoSeekBar getSeekBar() {
        return seekBar;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public void attachSeekBar(HorizontalVideoSeekBar seekBar) {
        this.seekBar = seekBar;
        // This removes every scroll listener already on the strip, not only one that this
        // controller added earlier.
        this.seekBar.clearOnScrollListeners();
        this.seekBar.addOnScrollListener(scrollListener);
    }

    public void reset() {
        seekBar.scrollToPosition(0);
        lastProgress = 0;
        scrollCarry = 0;
        accumulatedScroll = 0;
    }

    public void start() {
        if (player != null && seekBar != null) {
            updateProgress();
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    private void seekByDistance(int dx) {
        if (player == null || durations == null || durations.size() == 0) {
            return;
        }

        int windowIndex = player.getCurrentWindowIndex();
        // The strip's full scroll width stands for totalDuration, so 10,000 ms over 1000 px turns
        // a 25 px drag into 250 ms.
        long positionMs = (long) (totalDuration * dx * 1.0f / seekBar.getTotalScrollWidth());
        long newPosition = player.getCurrentPosition() + positionMs;

        if (newPosition < 0) {
            // This steps back through earlier clips: window 1 at 100 ms moved by -300 ms gives
            // -200, then window 0 of 4000 ms gives 3800 ms. A position before the first clip stops
            // at 0.
            while (newPosition < 0 && windowIndex > 0) {
                windowIndex--;
                newPosition += durations.get(windowIndex);
            }
            if (windowIndex < 0) {
                windowIndex = 0;
            }
            if (newPosition < 0) {
                newPosition = 0;
            }
        } else {
            if (windowIndex == durations.size() - 1) {
                if (newPosition > durations.get(windowIndex)) {
                    newPosition = durations.get(windowIndex);
                }
            }

            // Overflow carries into later clips: window 0 of 4000 ms at 3900 plus 300 becomes
            // window 1 at 200 ms. The last clip is clamped to its own length above.
            while (windowIndex < durations.size() && newPosition > durations.get(windowIndex)) {
                newPosition -= durations.get(windowIndex);
                windowIndex++;
            }
        }

        player.seekTo(windowIndex, newPosition);
        long currentPosition = getTotalPosition();
        // Recording the new fraction keeps scrollToProgress from scrolling the strip again over
        // the distance the user just dragged.
        lastProgress = currentPosition * 1.0f / totalDuration;
        if (timeText != null) {
            timeText.setText(TimeFormatter.format(currentPosition));
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private void updateProgress() {
        if (!isScrolling) {
            long currentPosition = getTotalPosition();
            float progress = currentPosition * 1.0f / totalDuration;
            scrollToProgress(progress);
            if (timeText != null) {
                timeText.setText(TimeFormatter.format(currentPosition));
            }
            if (listener != null) {
                listener.onProgress(currentPosition);
            }
        }
        // Removing the callback first keeps at most one update pending; polling stops once the
        // player is idle or ended and resumes only through start.
        handler.removeCallbacks(progressUpdater);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            handler.postDelayed(progressUpdater, 50);
        }
    }

    public void scrollToProgress(final float progress) {
        // Only forward movement scrolls the strip; a lower progress is left alone, because
        // seekByDistance sets lastProgress itself.
        if (progress <= lastProgress) {
            return;
        }

        if (progress >= 1) {
            seekBar.scrollBy(10, 0);
            return;
        }

        int width = seekBar.getTotalScrollWidth();
        float dx = (progress - lastProgress) * width;
        int scrollDistance = (int) dx;
        accumulatedScroll += dx;
        scrollCarry += scrollDistance;
        // 取整丢失的距离累积到 2 像素以上时补回
        float scrollDistanceDiff = accumulatedScroll - scrollCarry;
        if (scrollDistanceDiff >= 2) {
            // Example with 1.9 px each tick: truncation scrolls 1 px each time and the gap grows
            // to 0.9, 1.8 and 2.7. On the third tick 3 px are added, so it scrolls 4 and the gap
            // drops to -0.3.
            int fixed = (int) scrollDistanceDiff + 1;
            scrollCarry += fixed;
            scrollDistance += fixed;
        }

        seekBar.scrollBy(scrollDistance, 0);
        lastProgress = progress;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls made while a drag or settle is under way become seeks; scrollBy
                // calls from scrollToProgress don't change the scroll state, so isScrolling stays
                // false for them.
                if (isScrolling) {
                    seekByDistance(dx);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Dragging pauses playback; this line uses player directly, so a player must be
                // set before the strip can be dragged.
                player.setPlayWhenReady(false);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When the strip comes to rest, a one-pixel backward seek runs with isScrolling
                // already false, which also refreshes lastProgress and the time label.
                seekByDistance(-1);
            }
            DebugLog.logMessage("onScrollStateChanged state = " + newState + " bool = " + isScrolling);
        }
    };

    public interface ProgressListener {
        void onProgress(long progress);
    }
}
