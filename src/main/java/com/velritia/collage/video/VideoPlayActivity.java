/*
 * Plays a list of video files, passed in the launching intent as path strings, back to back
 * through one ExoPlayer, and shows them on a filterable surface view above a clip seek bar.
 * onCreate builds state first (handler, seek bar controller, player, paths), then views: the
 * concatenated media source is built and the player prepared before the surface view and
 * controller receive the player on the first layout pass. Once the player's timeline reports every
 * clip's duration, those durations feed the controller, the seek bar and the total time label, and
 * seek bar drags are mapped back to a clip and an offset. Tapping a filter item hands the surface
 * view a FilterProgramProvider for that item's index, which builds the matching GPU filter
 * program. Filter and speed panels are swapped into the bottom slot through the fragment back
 * stack, with the menu row hidden while a panel shows.
 */
package com.velritia.collage.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velritia.collage.App;
import com.velritia.collage.ui.common.RetryCallback;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.TimeFormatter;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.video.bean.VideoBean;
import com.velritia.collage.video.bean.VideoEffectInfo;
import com.velritia.collage.video.bean.VideoEffectUtils;
import com.velritia.collage.video.fragment.VideoFilterFragment;
import com.velritia.collage.video.fragment.VideoSpeedFragment;
import com.velritia.collage.video.util.VideoSeekBarController;
import com.velritia.collage.video.view.OnSeekBarChangedListener;
import com.velritia.collagemaker.databinding.ActivityVideoPlayBinding;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.FilterGroup;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BlendMode;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;
import jp.co.cyberagent.android.gpuimage.grafika.filter.GlitchShaderFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.RgbOffsetFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.ShaderFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.LookupBlendFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.Bb01Filter;

/**
 * video edit activity
 */
public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener, OnSeekBarChangedListener, RetryCallback {
    /**
     * Inflated in onCreate before initState and initViews; every view access goes through it, so
     * nothing that touches views may run earlier.
     */
    private ActivityVideoPlayBinding binding;

    private final String tag = "VideoPlayActivity";
    /**
     * Built by prepareMediaSource with one window per path, in path order.
     */
    private ConcatenatingMediaSource mediaSource;
    /**
     * Created in initState and set to null by releasePlayer in onDestroy; the methods that check
     * for null then do nothing.
     */
    private SimpleExoPlayer player;

    /**
     * Read from the "videosource" extra. prepareMediaSource calls size() on it, so the extra must
     * be present.
     */
    private ArrayList<String> videoSources;         // video paths
    /**
     * Empty until updateDurations replaces it. With it empty, the walk in onProgressChanged never
     * runs and totalDuration is still 0, so any drag seeks to window 0 at 0 ms.
     */
    private ArrayList<Long> durations;              // video durations

    @Nullable
    private VideoBean videoBean;                    // video bean
    private Handler handler;                        // handler
    VideoSeekBarController videoController;         // video controller

    /**
     * Screen width captured when the activity object is constructed; adjustVideoSize fits the
     * video against this width rather than the container's.
     */
    private int screenWidth = DensityUtils.getScreenWidth();
    private int screenHeight = DensityUtils.getScreenHeight();

    /**
     * Sum of all clip durations in ms; the seek bar fraction times this gives the overall target
     * position.
     */
    private int totalDuration = 0;

    // state
    private boolean paused = false;
    /**
     * Both stay -1 until the first onPause stores the player's window and position there.
     */
    private int lastWindowIndex = -1;
    private long lastPosition = -1;
    /**
     * An entry's position is the filter index that its list item carries as its tag and that
     * FilterProgramProvider branches on.
     */
    private ArrayList<String> filterNames = new ArrayList<>();
    /**
     * Rebuilt by updateEffectTimeline from whatever VideoEffectUtils.insertEffect returns.
     */
    private ArrayList<VideoEffectInfo> effectInfos = new ArrayList<>();

    /**
     * Height divided by width of the video, set by adjustVideoSize.
     */
    private float aspectRatio = 1f;
    private VideoEffectInfo selectedEffect = null;
    private int currentIndex = 0;
    private int pendingIndex = 0;
    private boolean isReady = false;

    /**
     * init variables
     */
    private void initState() {
        handler = new ActivityHandler(this);
        videoController = new VideoSeekBarController();
        // The player must exist before initViews, because prepareMediaSource prepares it there.
        player = new SimpleExoPlayer.Builder(this).build();

        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, videoSources stays null.
            videoSources = intent.getStringArrayListExtra("videosource");
        }
        // Starts as an empty list, not null, so onProgressChanged can walk it before the first
        // timeline arrives.
        durations = new ArrayList<>();
    }

    /**
     * init views
     */
    private void initViews() {
        videoController.attachSeekBar(binding.videoClipSeekBar);
        videoController.setTimeText(binding.tvCurrentTime);
        // Relies on initState having read videoSources; the same path list then goes to the seek
        // bar through loadVideoSources.
        prepareMediaSource();
        loadVideoSources();

        // The container's measured height is known only after layout, so the surface view and
        // controller get the player on the first layout pass.
        binding.videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before any other work so the setup runs once, even though later
                    // layouts fire the observer again.
                    binding.videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.videoSurfaceView.setExoPlayer(player);
                    // The video area spans the full screen width and the container's measured
                    // height until adjustVideoSize changes it.
                    binding.videoSurfaceView.setVideoSize(ScreenUtils.getScreenWidth(VideoPlayActivity.this), binding.videoContainer.getMeasuredHeight());
                    videoController.setPlayer(player);
                }
            }
        );

        bindClickListeners();
        // Must run before the loop below, which creates one list item per name.
        initFilterNames();
        // The live filter list: one item per name, tagged with its index for onClick.
        LinearLayout filterList = findViewById(R.id.filter_list);
        for (int i = 0; i < filterNames.size(); i++) {
            TextView item = new TextView(this);
            item.setText(filterNames.get(i));
            // setPadding takes pixels, so these gaps are not scaled by screen density.
            item.setPadding(24, 16, 24, 16);
            item.setTag(i);
            item.setOnClickListener(this);
            filterList.addView(item);
        }
    }

    /**
     * Order is meaningful: indices 0 to 5 have their own branches in FilterProgramProvider, and
     * indices 6 to 20 select glitch shaders by index, not by name.
     */
    private void initFilterNames() {
        filterNames.add("origin");
        filterNames.add("bb01");
        filterNames.add("glitch");
        filterNames.add("group");
        filterNames.add("lookupblend");
        filterNames.add("toneCurveTest");

        filterNames.add("_computer");
        filterNames.add("_glitch");
        filterNames.add("_glitch_burr");
        filterNames.add("_mirror_two");
        filterNames.add("_mirror_four");
        filterNames.add("_num7_3");
        filterNames.add("_num7_4");
        filterNames.add("_num7_5");
        filterNames.add("_num7_7");
        filterNames.add("_oldtv");
        filterNames.add("_particleblur");
        filterNames.add("_pixelgame");
        filterNames.add("_pixelshift");
        filterNames.add("_raindrops");
        filterNames.add("_raindropsonwindow");
    }

    /**
     * bind all the click listeners
     */
    private void bindClickListeners() {
        final Button btnCut = findViewById(R.id.btn_cut);
        final Button btnFilter = findViewById(R.id.btn_filter);
        final Button btnBg = findViewById(R.id.btn_bg);
        final Button btnRatio = findViewById(R.id.btn_ratio);
        final Button btnSpeed = findViewById(R.id.btn_speed);

        btnCut.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnBg.setOnClickListener(this);
        btnRatio.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Button is a subclass of TextView, so the Integer tag, which only the filter items get in
        // initViews, is what tells a filter item from a menu button.
        if (v instanceof TextView && v.getTag() instanceof Integer) {

            int index = ((Integer)v.getTag()).intValue();
            // Each tap builds a fresh provider for the tapped index and passes the same index as
            // text as the second argument.
            binding.videoSurfaceView.setFilterSource(new FilterProgramProvider(index), String.valueOf(index));
        } else {
            switch (v.getId()) {
                case R.id.btn_cut:
                    break;
                case R.id.btn_filter:
                    onFilterClicked();
                    break;
                case R.id.btn_bg:
                    binding.videoSurfaceView.onPause();
                    break;
                case R.id.btn_ratio:
                    binding.videoSurfaceView.onResume();
                    break;
                case R.id.btn_speed:
                    onSpeedClicked();
                    break;
            }
        }
    }

    private void onSpeedClicked() {
        DebugLog.logMessage("speed clicked");
        VideoSpeedFragment fragment = getVideoSpeedFragment();
        // If the panel is already attached, only the menu row is hidden; otherwise showFragment
        // hides the row and attaches the panel.
        if (fragment.isAdded()) {
            binding.videoMenuLayout.setVisibility(View.INVISIBLE);
        } else {
            showFragment(fragment);
        }
    }

    /**
     * Reuses the instance stored under the class's simple name, the same tag showFragment gives
     * it, so repeated taps do not stack new instances; otherwise a new one is created with this
     * activity as both arguments.
     */
    private VideoSpeedFragment getVideoSpeedFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VideoSpeedFragment.class.getSimpleName());
        if (fragment instanceof VideoSpeedFragment) {
            DebugLog.logMessage("getVideoSpeedFragment ");
            return (VideoSpeedFragment)fragment;
        }

        return VideoSpeedFragment.newInstance(this, this);
    }

    private void onFilterClicked() {
        DebugLog.logMessage("filter clicked");
        // Mirrors onSpeedClicked for the filter panel.
        VideoFilterFragment fragment = getVideoFilterFragment();
        if (fragment.isAdded()) {
            binding.videoMenuLayout.setVisibility(View.INVISIBLE);
        } else {
            showFragment(fragment);
        }
    }

    private VideoFilterFragment getVideoFilterFragment() {
        // Same lookup as getVideoSpeedFragment, keyed by VideoFilterFragment's simple name.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VideoFilterFragment.class.getSimpleName());
        if (fragment instanceof VideoFilterFragment) {
            DebugLog.logMessage("getVideoFilterFragment ");
            return (VideoFilterFragment)fragment;
        }

        return VideoFilterFragment.newInstance(this, this);
    }

    /**
     * handles the cancel, save, play and replay buttons
     */
    public void onViewClicked(View view) {
        // Dispatches by view id.
        switch (view.getId()) {
            case R.id.btn_cancel:
                closePage();
                break;
            case R.id.btn_save:
                saveVideo();
                break;
            case R.id.btn_play:
                togglePlayPause();
                break;
            case R.id.btn_replay:
                replay();
                break;
        }
    }

    private void replay() {
        if (player != null) {
            // Seeks to window 0 at 0 ms, resets the controller before starting it, and puts filter
            // 0 back so that currentIndex 0 matches what is shown.
            player.seekTo(0, 0L);
            player.setPlayWhenReady(true);
            videoController.reset();
            videoController.start();
            binding.videoSurfaceView.setFilterSource(new FilterProgramProvider(0), String.valueOf(0));
            currentIndex = 0;
        }
    }

    private void togglePlayPause() {
        if (player != null) {
            // Flips playWhenReady and reads it back, so the controller's start or stop always
            // follows the player's new state.
            player.setPlayWhenReady(!player.getPlayWhenReady());
            if (player.getPlayWhenReady()) {
                videoController.start();
            } else {
                videoController.stop();
            }
        }
    }

    private void saveVideo() {

    }

    /**
     * close the page
     */
    private void closePage() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoPlayBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        initState();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing also nulls the field, so later calls such as setSpeed or togglePlayPause skip
        // the player.
        releasePlayer();
        BitmapFileSaver.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            // Window and position are read before playback is paused.
            lastWindowIndex = player.getCurrentWindowIndex();
            lastPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only logs; playback is not restarted here.
        if (paused) {
            DebugLog.logMessage("onResume player");
        }
    }

    private void updateEffectTimeline(VideoEffectInfo info) {
        ArrayList<VideoEffectInfo> effects = new ArrayList<>(effectInfos);
        // The copy is taken before clearing because insertEffect works on the old contents; passing
        // effectInfos itself would hand it a list already emptied by the clear.
        effectInfos.clear();
        effectInfos.addAll(VideoEffectUtils.insertEffect(effects, info));

        // Builds one log segment per effect, for example " -->0:0 - 1000" for a first effect
        // starting at 0 and ending at 1000.
        String timeline = "";
        for (int i = 0; i < effectInfos.size(); i++) {
            VideoEffectInfo item = effectInfos.get(i);
            timeline += " -->" + i + ":" + item.getEffectStart() + " - " + item.getEffectEnd();
        }

        DebugLog.logMessage("timeline = " + timeline);
    }

    /**
     * release the player
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    private void loadVideoSources() {
        binding.videoClipSeekBar.setDataSource(videoSources);
    }

    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        // The menu row stays hidden while a panel shows; onRetry, onCancel and onBackPressed make
        // it visible again.
        binding.videoMenuLayout.setVisibility(View.INVISIBLE);

        String tag = fragment.getClass().getSimpleName();
        DebugLog.logMessage("fragment name = " + fragment.getClass().getSimpleName());
        // Panels are tagged with their class's simple name, so a panel of the same class is found
        // by that tag.
        Fragment lastFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (null != lastFragment) {

            DebugLog.logMessage("transformFragment tag = " + tag);

            // When a fragment is already known under this tag, it is re-attached only if it is
            // detached, and the fragment passed in is not used.
            if (tag.equalsIgnoreCase(lastFragment.getTag())) {
                DebugLog.logMessage("transformFragment lastFragment = " + tag);

                if (!lastFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.bottom_layout, lastFragment, tag)
                            .addToBackStack(tag)
                            .commit();
                }
                return;
            }
        }

        FragmentTransaction transaction;
        // Adds when the bottom slot is empty and replaces otherwise, so at most one panel occupies
        // it.
        if (getSupportFragmentManager().findFragmentById(R.id.bottom_layout) == null) {
            transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bottom_layout, fragment, tag);
        } else {
            transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.bottom_layout, fragment, tag);
        }

        // Each show pushes a back stack entry named by the tag, so Back pops the panel.
        transaction.addToBackStack(tag).commit();
    }

    /**
     * Fits the video to the width or to the container height, whichever is tighter. With width
     * 1080, container height 1500 and a 1920x1080 video, the ratio is 0.5625; 1500/1080 is about
     * 1.389, which is larger, so the view becomes 1080 x 607. A 720x1920 video gives a ratio of
     * about 2.667, which is larger, so the width becomes (int)(1500/2.667) = 562 and the view
     * becomes 562 x 1500.
     */
    private void adjustVideoSize(int width, int height) {
        int screenWidth = this.screenWidth;
        int screenHeight = binding.videoContainer.getHeight();
        aspectRatio = height * 1f / width;
        if ((screenHeight * 1f) / screenWidth > aspectRatio) {
            screenHeight = (int)(screenWidth * aspectRatio);
            int top = (this.binding.videoContainer.getHeight() - screenHeight) / 2;

            // resize the surface view
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)binding.videoSurfaceView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            binding.videoSurfaceView.requestLayout();
            binding.videoSurfaceView.setVideoSize(screenWidth, screenHeight);
            // Both branches reset the surface view to filter 0 after resizing.
            binding.videoSurfaceView.setFilterSource(new FilterProgramProvider(0), String.valueOf(0));
        } else {
            int videoWidth = (int)(screenHeight / aspectRatio);
            int leftRaise = (screenWidth - videoWidth) / 2;
            screenWidth = videoWidth;

            // resize the surface view
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)binding.videoSurfaceView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            binding.videoSurfaceView.requestLayout();
            binding.videoSurfaceView.setVideoSize(screenWidth, screenHeight);
            binding.videoSurfaceView.setFilterSource(new FilterProgramProvider(0), String.valueOf(0));
        }
    }

    private void preparePlayer() {
        // Prepares without starting; playback begins only through the play or replay buttons.
        player.prepare(mediaSource, false, true);
        player.setPlayWhenReady(false);

        // The timeline gives the clip durations; the other events only log.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                updateDurations(timeline);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                DebugLog.logMessage("onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                DebugLog.logMessage("onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                DebugLog.logMessage("onPlayerStateChanged");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                DebugLog.logMessage("onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                DebugLog.logMessage("onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Player.EventListener.super.onPlayerError(error);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                DebugLog.logMessage("onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                DebugLog.logMessage("onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                DebugLog.logMessage("onSeekProcessed");
            }
        });
    }

    private void prepareMediaSource() {
        // The user agent is built from this context and a fixed application string.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.velritia.vhs.glitch"));
        // This local array shadows the field, so the path list is reached as this.videoSources
        // inside the loop.
        MediaSource[] videoSources = new MediaSource[this.videoSources.size()];
        for (int i = 0; i < videoSources.length; i++) {
            // Each path string becomes a Uri and a progressive source sharing one data source
            // factory.
            videoSources[i] = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(this.videoSources.get(i)));
        }

        // Window i is path i; onProgressChanged relies on this order.
        mediaSource = new ConcatenatingMediaSource(videoSources);
        // Preparing here means the player is prepared inside initViews, before the layout callback
        // gives it to the views.
        preparePlayer();
    }

    /**
     * Fills durations, in window order, once every clip's duration is known.
     */
    private void updateDurations(Timeline timeline) {
        // Returns early, leaving the earlier durations and total in place, while any window's
        // duration is still C.TIME_UNSET. With windows of 4000 and 6000 ms it stores [4000, 6000]
        // and a total of 10000. A timeline with no windows stores an empty list and a total of 0.
        ArrayList<Long> clipDurations = new ArrayList<>();
        long total = 0;
        Timeline.Window window = new Timeline.Window();
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            long duration = timeline.getWindow(i, window).getDurationMs();
            if (duration == C.TIME_UNSET) {
                return;
            }
            clipDurations.add(duration);
            total += duration;
        }
        durations = clipDurations;
        // The int field holds totals up to Integer.MAX_VALUE ms, about 24.8 days; the controller
        // and the label receive the long value.
        totalDuration = (int) total;
        // The controller and the seek bar receive the same list object in window order, which
        // onProgressChanged also walks.
        videoController.setDurations(durations);
        videoController.setTotalDuration(total);
        binding.videoClipSeekBar.setDurationList(durations);
        binding.tvTotalTime.setText(TimeFormatter.format(total));
    }

    /**
     * Playback speed chosen in the speed panel, 0.5 to 2.0.
     */
    public void setSpeed(float speed) {
        // Only speed is given; pitch is left at the single-argument constructor's default. After
        // onDestroy the call is ignored.
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    private Bitmap decodeAsset(String name) throws IOException {
        // try-with-resources closes the asset stream even when decoding throws;
        // BitmapFactory.decodeStream returns null for data it cannot decode.
        try (InputStream in = getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private class ActivityHandler extends Handler {
        WeakReference<VideoPlayActivity> activityRef;

        public ActivityHandler(VideoPlayActivity activity) {
            activityRef = new WeakReference<VideoPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Builds a new filter program for its index on every getFilterProgram call; keyFrameTime is
     * not read. As an inner class, it uses the activity's filterNames and asset helpers.
     */
    private class FilterProgramProvider implements FilterProgramSource {
        private int filterIndex = 0;

        public FilterProgramProvider(int index) {
            filterIndex = index;
        }

        @Override
        public FilterProgram getFilterProgram(float keyFrameTime) {
            FilterProgram filterProgram = null;
            // Index 0 is a ShaderFilter with no extra setup.
            if (filterIndex == 0) {
                filterProgram = new ShaderFilter();
            } else if (filterIndex == 1) {
                filterProgram = new Bb01Filter();
            } else if (filterIndex == 2) {
                filterProgram = new RgbOffsetFilter(1, 3, 0.05f);
            } else if (filterIndex == 3) {
                // Index 3 is a lookup filter with a screen blend of a second image at 0.75.
                // filterProgram is assigned before the blend setup, so a failure there still
                // returns the lookup filter, while a failure while loading either image returns
                // null.
                try {
                    Bitmap lightLeakBitmap = decodeAsset("leak_5.jpg");
                    Bitmap lookupTexture = FilterUtils.loadBitmap(getApplicationContext(), "roidapp_imagelib_color_table_bb01.jpg", true);
                    LookupBlendFilter lookupFilter = new LookupBlendFilter(lookupTexture);
                    filterProgram = lookupFilter;
                    lookupFilter.setBlendImage(lightLeakBitmap);
                    lookupFilter.setBlendMode(BlendMode.BlendModeScreen);
                    lookupFilter.setBlend(false, 0.75f, lightLeakBitmap);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (filterIndex == 4) {
                // Index 4 is a group run in list order: a plain lookup filter, the leak blend,
                // then the dust blend. filterProgram is assigned only at the end, so any exception
                // here returns null.
                try {
                    Bitmap lightLeakBitmap = decodeAsset("leak_5.jpg");
                    Bitmap lookupTexture = decodeAsset("roidapp_imagelib_color_table_bb01.jpg");
                    LookupBlendFilter leakFilter = new LookupBlendFilter(lookupTexture);
                    leakFilter.setOutput(true);
                    leakFilter.setBlendImage(lightLeakBitmap);
                    leakFilter.setBlendMode(BlendMode.BlendModeScreen);
                    leakFilter.setBlend(false, 0.75f, lightLeakBitmap);
                    ArrayList<FilterProgram> filterList = new ArrayList<>();
                    // Decoded again so that each LookupBlendFilter gets its own Bitmap object.
                    lookupTexture = decodeAsset("roidapp_imagelib_color_table_bb01.jpg");
                    filterList.add(new LookupBlendFilter(lookupTexture));

                    filterList.add(leakFilter);
                    LookupBlendFilter dustFilter = new LookupBlendFilter(decodeAsset("roidapp_imagelib_color_table_bb01.jpg"));
                    dustFilter.setOutput(true);
                    dustFilter.setBlendImage(decodeAsset("dust_5.jpg"));
                    dustFilter.setBlendMode(BlendMode.BlendModeScreen);
                    dustFilter.setBlend(false, 0.75f, lightLeakBitmap);
                    filterList.add(dustFilter);

                    filterProgram = new FilterGroup(filterList);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (filterIndex == 5) {
                try {
                    filterProgram = new LookupBlendFilter();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (filterIndex > 5 && filterIndex <= 20) {
                try {
                    String[] filters = new String[]{"glitch/glitch_tvglitch", "glitch/glitch_glitch", "glitch/glitch_glitch_burr",
                            "glitch/glitch_distortedtv", "glitch/glitch_vhs", "glitch/glitch_line_glitch"};

                    String fshader = FileUtils.readAssetText(App.getInstance().getApplicationContext(), filters[filterIndex % filters.length]);
                    filterProgram = new GlitchShaderFilter(fshader);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                ShaderFilter generalFilter = new ShaderFilter();
                filterProgram = generalFilter;
                generalFilter.loadFragmentShader(getResources().openRawResource((Integer.valueOf(filterNames.get(filterIndex)).intValue())));

                ArrayList<FilterProgram> filterList = new ArrayList<>();
                filterList.add(filterProgram);
                InputStream inputStream = null;
                String fshader = null;
                try {
                    // filterNames entry 8 is "_glitch_burr", so this opens
                    // "glitch/glitch_glitch_burr". Reordering filterNames changes which shader
                    // loads here.
                    inputStream = getAssets().open(String.format("glitch/glitch%s", filterNames.get(8)));
                    try {
                        int size = inputStream.available();

                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        fshader = new String(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    GlitchShaderFilter glitchFilter = new GlitchShaderFilter(fshader);
                    filterList.add(glitchFilter);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    Bitmap lightLeakBitmap = BitmapFactory.decodeStream(getAssets().open("screen01.png"));
                    Bitmap lookupTexture = FilterUtils.loadBitmap(getApplicationContext(), "roidapp_imagelib_color_table_bb01.jpg", true);
                    LookupBlendFilter lookupFilter = new LookupBlendFilter(lookupTexture);
                    lookupFilter.setBlendImage(lightLeakBitmap);
                    lookupFilter.setBlendMode(BlendMode.BlendModeScreen);
                    lookupFilter.setBlend(false, 0.75f, lightLeakBitmap);
                    filterList.add(lookupFilter);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                filterProgram = new FilterGroup(filterList);
            }

            return filterProgram;
        }

        @Override
        public String getFilterName() {
            // Returns the same name shown on the list item with this index.
            return filterNames.get(filterIndex);
        }

        @Override
        public int getFilterIndex() {
            return -1;
        }
    }

    @Override
    public void onLeftProgressChanged(float progress) {
        // Trim handle moves are only logged.
        DebugLog.logMessage("leftProgress = " + progress);
    }

    @Override
    public void onRightProgressChanged(float progress) {
        DebugLog.logMessage("rightProgress = " + progress);
    }

    @Override
    public void onProgressChanged(float progress) {
        // Maps the seek bar fraction to a point across all clips, then walks the durations to
        // find which clip holds it and the offset inside that clip. With durations of 4000 and
        // 6000 ms, totalDuration 10000 and progress 0.7, the target is 7000; it is above 4000, so
        // it becomes 3000 in window 1. A target of exactly 4000 stays at the end of window 0,
        // because the test is strictly greater.
        long targetPosition = (long)(totalDuration * progress);
        // The label shows the overall position across all clips before that position is split into
        // a clip and an offset.
        binding.tvCurrentTime.setText(TimeFormatter.formatTime(targetPosition));
        int windowIndex = 0;
        // durations holds one entry per clip concatenated in prepareMediaSource, in clip order.
        for (int i = 0; i < durations.size(); i++) {
            if (targetPosition > durations.get(i)) {
                targetPosition -= durations.get(i);
                windowIndex++;
            } else {
                break;
            }
        }
        player.seekTo(windowIndex, targetPosition);
    }

    @Override
    public void onRetry() {
        // Both callbacks restore the menu row that showFragment or a repeated panel tap hid.
        binding.videoMenuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        binding.videoMenuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super handles Back first, which pops a panel's back stack entry if there is one; the
        // menu row is then shown either way, and the count is read after Back has been handled.
        super.onBackPressed();

        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        binding.videoMenuLayout.setVisibility(View.VISIBLE);
        DebugLog.logMessage("onBackPressed backCount = " + entryCount);
    }
}
