/*
 * Runs a full-screen camera screen that previews through a GL surface view with four stacked
 * filter slots (normal, glitch, blend and dust), takes photos or records clips of up to 15
 * seconds, and hands the results to an editor or a video player. Taps in the four filter lists go
 * through filterSelectListener, which may require a reward-ad unlock or a rating prompt first, and
 * then through applyFilter. applyFilter stores the choice per slot and pushes one shared
 * GroupFilter to cameraView. A capture tap goes through onCaptureClick, then an optional Timer
 * countdown whose ticks are posted to CountdownHandler, then captureMedia. Photos return in
 * onPictureTaken, are processed on a worker thread, and are posted back to the UI thread, which
 * opens MainGlitchFilterActivity. Recording is driven by a 100 ms Timer that posts to
 * ProgressHandler, and onEncodeFinished decides whether the finished clip is previewed or deleted.
 */
package com.velritia.collage.ui.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.z_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterParser;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.filter.GroupFilter;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.MainGlitchFilterActivity;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.PermissionUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.RemoteConfigLoader.ConfigResult;
import com.velritia.collage.util.TextGradientUtils;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.util.BitmapLoader;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.export.CameraUtils;
import jp.co.cyberagent.android.gpuimage.grafika.encoder.CameraRecorder;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BeautyFilters;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

import org.json.JSONObject;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.functions.Function;
import vip.VipUtils;

public class RealTimeCameraActivity extends CameraCaptureActivity
        implements CameraGLSurfaceView.CaptureCallback,
        CameraGLSurfaceView.OperateCallback,
        SeekBar.OnSeekBarChangeListener,
        CameraRecorder.Listener,
        CVFilterFolderScrollView.FolderItemListener,
        FilterDetailItemView.DetailListener,
        BillingManager.BillingListener {
    /**
     * Request code sent with the camera, audio and storage permissions in
     * requestCameraPermissions. onRequestPermissionsResult starts the preview for this code only
     * when the CAMERA entry is granted.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x321;

    /**
     * Request code that onRequestPermissionsResult answers by calling startRecording.
     */
    private static final int REQUEST_RECORD_PERMISSION = 0x385;

    /**
     * Recording limit in milliseconds, which is 15000. RecordTimerTask ticks every 100 ms, so it
     * compares its tick count with 15000 / 100 = 150. initViews also passes this value to
     * recordButton as its maximum time.
     */
    private static final long MAX_RECORD_DURATION = 15 * 1000L;
    /**
     * Period of the countdown Timer. With timerSeconds at 3 the task runs at 0, 1, 2 and 3 s, and
     * the capture fires on the fourth run.
     */
    private static final long TIMER_PERIOD = 1000;
    /**
     * Builds the timestamp part of video file names: year, month and day, a hyphen, then 24-hour
     * time down to seconds. Locale.US keeps the digits in ASCII on any device locale.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT =
            new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    private final int defaultIndex = 0;

    /**
     * Beauty type that counts as having no extra pass. applyNormalFilter resets to it for index 0,
     * and onPictureTaken runs a BeautyFilters program only when filterType is non-null and differs
     * from this value.
     */
    private final BeautyFilters.Type defaultFilterType = BeautyFilters.Type.BEAUTYCAM_FILTER_SOFTEN;

    /**
     * Fallback sizes that initState replaces with the real screen size. layoutPreview and the
     * full-screen crop in onPictureTaken read them.
     */
    private int screenWidth = 640, screenHeight = 960;

    /**
     * Set to the screen size in initCamera and passed to cameraView.setPreviewSize.
     */
    private int previewWidth = 640, previewHeight = 640;

    /**
     * Level of the slot being edited, in 0..1. It is copied from the per-slot level when a filter
     * is applied and written by the seek bar. It drives the preview level and the intensity of
     * both photo programs.
     */
    private float filterLevel = 0.9f;

    private float softenLevel = 0.7f;

    /**
     * Null until applyNormalFilter sets it, and onPictureTaken skips the beauty pass while it is
     * null.
     */
    private BeautyFilters.Type filterType;

    /**
     * One GroupFilter holds all four slot selections plus the index of the slot the seek bar
     * edits. initCamera builds it, and applyFilter and onPictureTaken rebuild it if it is missing.
     */
    private GroupFilter filterGroup;
    /**
     * Packs shown in the normal folder view. setFilterGroups clears and refills this same list,
     * keeping every pack except ids 109 and 110.
     */
    private ArrayList<FilterPack> filterGroups =
            new ArrayList<FilterPack>();

    /**
     * Current selection for each slot. Each starts as an empty FilterInfo, and initFilterViews
     * replaces the glitch one with the glitch list entry at glitchFilterIndex.
     */
    private FilterInfo normalFilterInfo = new FilterInfo(),
            glitchFilterInfo = new FilterInfo(),
            blendFilterInfo = new FilterInfo(), dustFilterInfo = new FilterInfo();
    /**
     * List position of each slot's selection, passed to the editor by openGlitchEditor. Glitch
     * starts at 1, the same index initFilterViews uses to pick the starting glitch filter.
     */
    private int normalFilterIndex = 0,
            glitchFilterIndex = 1,
            blendFilterIndex = 0,
            dustFilterIndex = 0;

    /**
     * Last value reported by onFilterTime. onPictureTaken passes it minus one to the group program
     * as its time. openGlitchEditor divides it by 1000 to get the glitch level when the glitch
     * filter's group id is 109.
     */
    private float filterIntensity = 0.0f;

    /**
     * Per-slot levels in 0..1. A slot's tab loads its level into the seek bar as a percentage, for
     * example 0.2 becomes 20, and onProgressChanged writes the level back.
     */
    private float normalFilterLevel = 1.0f;
    private float glitchFilterLevel = 0.2f;
    private float blendFilterLevel = 1.0f;
    private float dustFilterLevel = 1.0f;

    /**
     * Slot that the tabs, the seek bar and applyFilter act on. The same number is handed to
     * GroupFilter.setFilterIndex.
     */
    private int filterMode = 1;// 0normal 1glitch 2blend 3dust

    /**
     * Filter id last set by applyNormalFilter. It starts at -1, and the index-0 reset writes 0.
     */
    private int currentFilterId = -1;

    private int captureMode = 0;// 0 image 1 video
    //delay timer
    private int timerSeconds = 0;
    // FlashLightMode 1.off 2.on
    private int flashIndex = 0;
    private boolean isGuideLineVisible = false;

    /**
     * Ratio cycled by switchRatio. layoutPreview derives the preview and bottom bar sizes from it.
     */
    private CameraGLSurfaceView.PreviewRatio previewRatio = CameraGLSurfaceView.PreviewRatio.Ratio_four2three;

    /**
     * Width-to-height ratio of the visible preview, set by layoutPreview, for example 0.75 for
     * four-to-three. onPictureTaken passes it to filterGroup.getFilterProgram.
     */
    private float previewAspect = 1.f;

    /**
     * Each processed photo adds its filtered copy to processedPaths, and adds its unfiltered crop
     * to photoPaths only when the raw save returned a file. openGlitchEditor reads index 0 of
     * both. onStart and onDestroy clear both lists.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<String> processedPaths = new ArrayList<>();

    private FrameLayout cameraContainer;
    private FrameLayout filterConfigView;
    private RelativeLayout bottomBar;
    private FrameLayout closeButton;
    private ImageView timerButton;
    private ImageView settingButton;
    private ImageView guideLineButton;
    private ImageView flashButton;
    private ImageView switchButton;
    private ImageView captureButton;
    private LinearLayout bottomActionBar;
    private FrameLayout typeContainer;
    private FrameLayout photoButton;
    private FrameLayout videoButton;
    private TextView photoTypeText;
    private TextView videoTypeText;
    private TextView timerCountText;
    private ProgressBar loadingBar;
    private FrameLayout filtersContainer;
    private CVFilterScrollView glitchFilterView, blendFilterView, dustFilterView;

    private RelativeLayout normalFilterContainer;
    private CVFilterFolderScrollView normalFilterGroupView;
    private FrameLayout normalSubFilterContainer;
    private CVFilterScrollView normalFilterView;

    private ImageView ratioButton;
    private ImageView normalFilterButton, glitchButton, blendButton, dustButton;
    private TextSeekBar filterSeekBar;

    //grafika recorder
    private TGuideGridView guideGridView;
    private CircleButtonView recordButton;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. The countdown Timer thread posts messages here so that text updates and capture
     * run on that thread.
     */
    private CountdownHandler countdownHandler = new CountdownHandler();
    private Timer countdownTimer;
    /**
     * Stops startCountdown from creating a second timer and stops switchCaptureMode while a
     * countdown runs. resetCountdown clears it.
     */
    private boolean isCountingDown;
    private int countdownValue = 0;

    private Timer recordTimer;
    private RecordTimerTask recordTask;
    /**
     * Wall-clock start of the current recording. updateRecordProgress measures the progress bar
     * from it, and stopRecording uses it for the one-second minimum.
     */
    private long recordStartTime;
    /**
     * Number of 100 ms ticks counted by RecordTimerTask since the last reset.
     */
    private int recordSeconds = 0;
    /**
     * Set when stopRecording ends a clip shorter than one second. onEncodeFinished then deletes
     * the file instead of opening the player.
     */
    private boolean isRecordCancelled = false;
    /**
     * True between onResume and onPause. onEncodeFinished opens the player only while it is true.
     */
    private boolean isResumed = false;
    /**
     * Set only after startRecorder succeeds and cleared in onEncodeFinished. switchCaptureMode
     * refuses to change mode while it is set.
     */
    private boolean isRecording = false;
    private String videoPath;
    //grafika recorder end
    private FilterDetailItemView filterDetailView;
    /**
     * Built in initState. RecordTimerTask posts progress and stop messages to it from the Timer
     * thread.
     */
    private ProgressHandler progressHandler;

    // true while a captured photo is being processed
    private boolean isProcessing;

    /**
     * Slide animation of the filter panel. showFilterView and hideFilterPanelAnimated each cancel
     * the previous one before replacing it.
     */
    private TranslateAnimation slideAnimation = null;
    private AlphaAnimation fadeAnimation = null;

    /**
     * Shared by all four filter lists. It ignores taps while a photo is processing. Outside the
     * normal slot, a filter that RateConfig marks for ad unlock opens the unlock dialog, unless
     * AdUnlockManager already lists it or the user is VIP. A filter that needs a rating shows the
     * prompt and stops only if checkRatePrompt returns true. Every other filter goes straight to
     * applyFilter.
     */
    private FilterSelectListener filterSelectListener = new FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterInfo info, int index) {

                if(isProcessing){
                    return;
                }
                if (filterMode != 0 &&
                        RateConfig.getInstance().needsAdUnlock(info.getFilterId()) &&
                        !AdUnlockManager.getInstance().isSingleFilterResUnlocked(info.getFilterId()) &&
                        !VipUtils.isVip(RealTimeCameraActivity.this)) {
                    showUnlockDialog(info, index);
                    return ;
                }

                if (RateConfig.getInstance().needsRate(info.getFilterId())) {
                    // checkRatePrompt returns false for pro users, so their tap continues to
                    // applyFilter.
                    if (checkRatePrompt()) return ;
                }

                applyFilter(info,index);
            }
        };

    /**
     * Saves the current window brightness in originalBrightness, then maps v from the 0..255 range
     * to the 0..1 window range. For example, 255 becomes 1.0 and 128 becomes about 0.502. Each
     * call overwrites the saved value, and the log prints the old brightness.
     */
    private void setScreenBrightness(int v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        originalBrightness = lp.screenBrightness;

        lp.screenBrightness = Float.valueOf(v) * (1f / 255f);

        getWindow().setAttributes(lp);

        DebugLog.logMessage("screenBrightness = " + originalBrightness);
    }

    /**
     * Returns at once if the panel is already visible, so repeated taps do not restart the slide.
     * Otherwise the panel is made visible and then slid up from 150 dp below its place over 300
     * ms.
     */
    private void showFilterView() {

        DebugLog.logMessage("showFilerViewAnimation");

        if (filtersContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        if(slideAnimation != null) {
            slideAnimation.cancel();
        }
        filtersContainer.setVisibility(View.VISIBLE);

        slideAnimation = new TranslateAnimation(0, 0, ScreenUtils.dpToPixels(this, 150.0f), 0);
        slideAnimation.setFillAfter(false);
        slideAnimation.setDuration(300);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                DebugLog.logMessage("showFilerViewAnimation onStart");
            }

            @Override public void onAnimationEnd(Animation animation) {
                DebugLog.logMessage("onAnimationEnd onStart");
                filtersContainer.clearAnimation();
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing first detaches any animation still bound to the panel before the new slide is
        // set.
        filtersContainer.clearAnimation();
        filtersContainer.setAnimation(slideAnimation);
    }

    private void showFilterDetail(FilterPack filterPack) {
        filterDetailView.setVisibility(View.VISIBLE);
        filterDetailView.setGroupInfo(filterPack);
    }

    /**
     * Returns true when the rate dialog was shown, which tells the caller to stop. Pro users get
     * false and see no dialog. After the dialog is shown, the user is marked as prompted.
     */
    private boolean checkRatePrompt() {
        if (VipUtils.ProStatusChecker.isPro(this)) {
            return false;
        }
        Analytics.logEventWithParams("ShowRate", "SaveTimes", "FilterDownload");
        RateDialogFragment.showRateDialog(getSupportFragmentManager());
        VipUtils.ProStatusChecker.markPrompted(this);

        return true;
    }

    /**
     * Swaps the folder list for the sub-filter list. showFilterFolderView does the reverse.
     */
    private void showNormalSubFilters() {
        normalSubFilterContainer.setVisibility(View.VISIBLE);
        normalFilterGroupView.setVisibility(View.INVISIBLE);
    }
    private UnlockDialog mUnlockDialog;
    /**
     * Keeps the dialog in mUnlockDialog so the reward-ad callbacks can update or dismiss it.
     * Closing the dialog clears the field, and a later ad load then does not show the ad.
     */
    private void showUnlockDialog(final FilterInfo info, final int index) {
        mUnlockDialog = UnlockDialog.showSimple(getSupportFragmentManager(), "unlockAd",new UnlockDialog.UnlockListener() {
            @Override
            public void onOkClick() {
                loadRewardAdThenApply(info, index);
            }

            @Override
            public void onCloseClick() {
                mUnlockDialog = null;
            }
        });
    }

    /**
     * Shows a loaded ad at once. Otherwise the dialog shows a waiting state while an ad is loaded.
     * A loaded ad is shown only if the dialog is still open. If loading fails, the dialog shows
     * its no-ad state and the filter is unlocked anyway: its id is recorded in AdUnlockManager,
     * its list item is refreshed, and it is applied.
     */
    private void loadRewardAdThenApply(final FilterInfo info, final int index) {

        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd4(info, index);
        } else {
            if (mUnlockDialog != null) {
                mUnlockDialog.showVideoAdWaiting();
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    if (mUnlockDialog == null) return ;
                    showRewardAd4(info, index);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (mUnlockDialog != null) {
                        mUnlockDialog.showNoAdState();
                    }

                    if (info != null) {
                        AdUnlockManager.getInstance().addSingleFilterResAdId(info.getFilterId());
                        selectFilterInGroup(index);
                        applyFilter(info, index);
                    }
                }
            }
            );
        }
    }


    /**
     * The filter is unlocked, refreshed and applied only in onUserEarnedReward. When the ad opens,
     * the dialog is dismissed and forgotten. An exception thrown while showing the ad is printed
     * and the dialog stays as it is.
     */
    private void showRewardAd4(final FilterInfo info, final int index) {

        try {
            RewardAdManager.getInstance().showRewardAd(this, "Camera", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {

                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                    if (info != null) {
                        AdUnlockManager.getInstance().addSingleFilterResAdId(info.getFilterId());
                        selectFilterInGroup(index);
                        applyFilter(info, index);
                    }
                }

                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
                    if (mUnlockDialog != null) {
                        mUnlockDialog.dismiss();
                        mUnlockDialog = null;
                    }
                }

                @Override
                public void onRewardedAdClosed() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For index 0, the filter resets to the default beauty type, currentFilterId becomes 0 and the
     * config view is hidden. Tapping the filter that is already current toggles the config view
     * without touching the preview. Any other filter is set on cameraView directly and its id is
     * recorded.
     */
    private void applyNormalFilter(FilterInfo info, int index) {
        if (index != 0) {
            if (info.getFilterId() == currentFilterId) {
                int vis = filterConfigView.getVisibility();
                if (vis == View.VISIBLE) {
                    filterConfigView.setVisibility(View.INVISIBLE);
                } else {
                    filterConfigView.setVisibility(View.VISIBLE);
                }
                return;
            }

            cameraView.setFilterSource(info, info.getName());

            currentFilterId = info.getFilterId();

        } else {
            currentFilterId = 0;

            filterType = defaultFilterType;

            cameraView.setFilterType(filterType);

            filterConfigView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Stores the index and info for the current slot, loads that slot's saved level into
     * filterLevel, and notes whether the same filter id was chosen again. A repeat tap only
     * toggles the config panel. Otherwise the GroupFilter is created or refilled with all four
     * selections, pointed at the current slot, and sent to cameraView with filterLevel. For
     * example, in slot 1 with glitchFilterLevel at 0.2, a new glitch filter sets the preview level
     * to 0.2.
     */
    private void applyFilter(FilterInfo info, int index) {

        boolean isSame = false;
        if (filterMode == 0) {

            isSame = normalFilterInfo != null && normalFilterInfo.getFilterId() == info.getFilterId();
            normalFilterIndex = index;
            filterLevel = normalFilterLevel;
            normalFilterInfo = info;

        } else if (filterMode == 1) {

            isSame = glitchFilterInfo != null && glitchFilterInfo.getFilterId() == info.getFilterId();
            glitchFilterIndex = index;
            filterLevel = glitchFilterLevel;
            glitchFilterInfo = info;

        } else if (filterMode == 2) {

            isSame = blendFilterInfo != null && blendFilterInfo.getFilterId() == info.getFilterId();
            blendFilterIndex = index;
            filterLevel = blendFilterLevel;
            blendFilterInfo = info;

        } else if (filterMode == 3) {

            isSame = dustFilterInfo != null && dustFilterInfo.getFilterId() == info.getFilterId();
            dustFilterIndex = index;
            filterLevel = dustFilterLevel;
            dustFilterInfo = info;
        }

        if (isSame) {
            int vis = filterConfigView.getVisibility();
            if (vis == View.VISIBLE) {
                filterConfigView.setVisibility(View.INVISIBLE);
            } else {
                filterConfigView.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (filterGroup == null) {
                filterGroup = new GroupFilter(normalFilterInfo, glitchFilterInfo, blendFilterInfo, dustFilterInfo);
            } else {
                filterGroup.setFilters(normalFilterInfo, glitchFilterInfo, blendFilterInfo, dustFilterInfo);
            }

            filterGroup.setFilterIndex(filterMode);

            cameraView.setFilterSource(filterGroup, filterGroup.getFilterName());

            cameraView.setFilterLevel(filterLevel);
        }
    }

    /**
     * The task runs on the Timer thread and only sends messages, which CountdownHandler handles.
     * With timerSeconds at 3, countdownValue becomes 1, 2 and 3, which show as 3, 2 and 1. At the
     * fourth run it reaches 4, which is greater than 3, so it resets to 0 and posts MSG_COUNT_END.
     */
    private void startCountdown() {
        if (isCountingDown) {
            return;
        }
        isCountingDown = true;
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownValue++;

                if (countdownValue > timerSeconds) {
                    countdownValue = 0;
                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_COUNT_END);
                } else {
                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_COUNTING);
                }

            }
        }, 0, TIMER_PERIOD);
    }

    /**
     * Captures first and then cancels the timer. The reset also clears isCountingDown, which lets
     * the capture mode change again.
     */
    private void finishCountdown() {
        captureMedia();
        resetCountdown();
    }

    /**
     * Opens the editor with the first captured pair, plus each slot's index and level. The normal
     * index is looked up by object in the display filters, so it is -1 when that list does not
     * hold normalFilterInfo. For a glitch group of 109, a filterIntensity of 2500 becomes a glitch
     * level of 2.5. Nothing opens when either path list is empty.
     */
    private void openGlitchEditor() {

        float filterLevel = glitchFilterLevel;
        if (glitchFilterInfo.getGroupId() == 109) {
            filterLevel = filterIntensity / 1000.0f;
        }

        if (processedPaths.size() == 0 || photoPaths.size() == 0) {
            DebugLog.logMessage("startPreview: indexOutOfBoundsException");
            return;
        }
        MainGlitchFilterActivity.startFromCamera(
                this,
                processedPaths.get(0),
                photoPaths.get(0),
                new int[]{
                        FilterManager.getInstance().getDisplayFilters().indexOf(normalFilterInfo),
                        glitchFilterIndex,
                        blendFilterIndex,
                        dustFilterIndex
                },
                new float[]{
                        normalFilterLevel,
                        filterLevel,
                        blendFilterLevel,
                        dustFilterLevel
                }
        );
    }

    /**
     * The output path is fixed and recordStartTime is set before startRecorder is called, because
     * stopRecording and updateRecordProgress measure from that time. Only a successful start hides
     * the switch button, moves the capture state to continuous recording and starts the 100 ms
     * progress timer.
     */
    private void startRecording() {

        // The file goes in the saver's directory under a timestamped name.
        videoPath =
                new File(BitmapFileSaver.getSaveDirectory(),
                        buildVideoFileName()).getAbsolutePath();
        recordStartTime = System.currentTimeMillis();

        isRecordCancelled = false;

        CameraCaptureActivity.RecordResult result = startRecorder(videoPath);
        switch (result) {
            case RESULT_SUCCESS:
                if (switchButton.getVisibility() == View.VISIBLE) {
                    switchButton.setVisibility(View.INVISIBLE);
                }
                cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_CONTINOUS_RECORD);

                updateRecordButton(CameraGLSurfaceView.CaptureState.STATE_CONTINOUS_RECORD);

                recordTimer = new Timer();
                recordTask = new RecordTimerTask();
                // The first tick runs at once and later ticks run every 100 ms. Each tick posts a
                // progress update and may post a stop at the limit.
                recordTimer.schedule(recordTask, 0, 100);
                isRecording = true;
                break;
            // The view goes back to the prepare state, so a later tap calls startRecording again.
            // A permission failure is only logged.
            case RESULT_FAIL_NOT_PREPARE:
                cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                break;
            case RESULT_FAIL_PERMISSION_DENY:
                DebugLog.logMessage("camera record audio failed");
                break;
            default:
                break;
        }
    }

    /**
     * A clip shorter than one second is marked cancelled, stopped and reported with a toast. The
     * timers and capture state are left for onEncodeFinished, which resets them and, unless the
     * encoder reports an abort, deletes the file because isRecordCancelled is set. A longer clip
     * is stopped, its timers are cancelled, the view returns to the prepare state, and the file is
     * passed to the media scanner.
     */
    private void stopRecording() {
        switchButton.setVisibility(View.VISIBLE);
        if (System.currentTimeMillis() - recordStartTime < 1000) {
            isRecordCancelled = true;
            stopRecorder();
            Toast.makeText(RealTimeCameraActivity.this, R.string.video_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        stopRecorder();

        stopRecordTimers();

        cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD);

        updateRecordButton(CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD);

        BitmapFileSaver.scanMediaFile(videoPath, this);
    }

    /**
     * Formats the current local time with FILE_NAME_FORMAT.
     */
    private static final String formatNow() {
        Calendar now = new GregorianCalendar();
        return FILE_NAME_FORMAT.format(now.getTime());
    }

    /**
     * Works whether or not a timer is running, so onStop can call it at any time. Cancelling the
     * Timer stops future runs, and the count text is cleared and hidden.
     */
    private void resetCountdown() {

        isCountingDown = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        timerCountText.setText("");
        timerCountText.setVisibility(View.INVISIBLE);
        countdownValue = 0;
    }

    /**
     * Reads the bundled filter JSON and parses it if the text is non-empty. Any exception is
     * printed and leaves the current groups in place. onCreate calls this and
     * loadFilterConfigAsync, and both feed parseFilterConfig.
     */
    private void loadFilterConfig() {
        String json = null;
        try {
            json = FileUtils.readAsset(this,"json_filters_config.json");
            if (!TextUtils.isEmpty(json)) {
                parseFilterConfig(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles 0 to 3 to 10 and back to 0 seconds. Any other value keeps its number and shows the
     * off icon.
     */
    private void cycleTimerSeconds() {
        int timerIcon;
        if (timerSeconds == 0) {
            timerSeconds = 3;
            timerIcon = R.mipmap.timer_3;
        } else if (timerSeconds == 3) {
            timerSeconds = 10;
            timerIcon = R.mipmap.timer_10;
        } else if (timerSeconds == 10) {
            timerSeconds = 0;
            timerIcon = R.mipmap.timer_off;
        } else {
            timerIcon = R.mipmap.timer_off;
        }

        timerButton.setImageResource(timerIcon);
    }

    /**
     * Produces names of the form "Glitch-" plus the formatNow timestamp plus ".mp4".
     */
    private static final String buildVideoFileName() {
        return "Glitch-" + formatNow() + ".mp4";
    }

    /**
     * Example with a 1080 by 2160 screen. Four-to-three gives previewH = 1080 * 4 / 3 = 1440 and
     * an aspect of 0.75. One-to-one gives previewH = 1080 with a top margin of 1080 / 3 / 2 = 180.
     * Full screen keeps 2160 and paints the bottom bar black. The guide grid is sized to match the
     * preview.
     */
    private void layoutPreview() {
        int previewW = screenWidth;
        int previewH = screenHeight;
        int previewTop = 0;
        if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_four2three) {
            previewAspect = 3.f / 4.f;
            previewH = previewW * 4 / 3;
        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_fullscreen) {
            previewAspect = (float) previewW / (float) previewH;
            int bgColor = getResources().getColor(R.color.basic_black);
            bottomBar.setBackgroundColor(bgColor);
        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_one2one) {
            previewAspect = 1.f;
            previewH = previewW;
            previewTop = previewW / 3 / 2;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) guideGridView.getLayoutParams();
        lp.width = previewW;
        lp.height = previewH;
        lp.topMargin = previewTop;

        guideGridView.requestLayout();



        int bottomViewLimit = DensityUtils.dpToPixels(140.0f);

        int bottomHeight = DensityUtils.dpToPixels(50.0f);

        // If 50 dp and 140 dp come to 150 px and 420 px, four-to-three leaves 2160 - 1440 - 150 =
        // 570. That is above 420, so the bar is 570 px tall and the action bar is black. Full
        // screen gives -150, so the bar takes the whole 2160 - 2160 = 0 px below the preview and
        // the action bar is transparent.
        int bottomBarH = screenHeight - previewH - bottomHeight;

        RelativeLayout.LayoutParams bottomBarLP = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomBarLP.width = previewW;

        if (bottomBarH > bottomViewLimit) {
            bottomBarLP.height = bottomBarH;
        } else {
            bottomBarLP.height = screenHeight - previewH;
        }
        bottomBar.requestLayout();

        bottomActionBar.setBackgroundColor(
                bottomBarH > bottomViewLimit ? getResources().getColor(R.color.basic_black) : getResources().getColor(R.color.transparent));
    }

    /**
     * Runs on the UI thread after onPictureTaken adds the paths. It clears the busy flag and the
     * loader before opening the editor.
     */
    private void finishCapture() {
        isProcessing = false;
        loadingBar.setVisibility(View.GONE);
        openGlitchEditor();
    }

    /**
     * Redraws the item at index in the list of the current slot. It is used after an ad unlock so
     * the unlocked item updates.
     */
    private void selectFilterInGroup(int index) {
        switch (filterMode) {
            case 0:
                normalFilterView.refreshItem(index);
                break;
            case 1:
                glitchFilterView.refreshItem(index);
                break;
            case 2:
                blendFilterView.refreshItem(index);
                break;
            case 3:
                dustFilterView.refreshItem(index);
                break;
        }
    }

    private void onFilterBackClick(View view) {
        hideFilterPanel();
    }

    /**
     * Returns from the sub-filter list to the folder list and hides the config view.
     */
    private void hideFilterPanel() {
        showFilterFolderView();

        filterConfigView.setVisibility(View.INVISIBLE);
    }

    private void onPreviewReady() {

    }

    /**
     * States other than the two recording states leave the button unchanged.
     */
    private void updateRecordButton(CameraGLSurfaceView.CaptureState state) {
        switch (state) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                recordButton.setRecording(false);
                break;
            case STATE_CONTINOUS_RECORD:
                recordButton.setRecording(true);
                break;
        }
    }

    /**
     * Clears the list and then copies every pack except ids 109 and 110.
     */
    private void setFilterGroups(ArrayList<FilterPack> filterPacks) {
        filterGroups.clear();
        for(FilterPack filterPack : filterPacks) {
            if(filterPack.id != 109 &&
                    filterPack.id != 110) {
                filterGroups.add(filterPack);
            }
        }
    }

    /**
     * Returns the mounting orientation of the first camera whose facing matches cameraView.isFront(). onPictureTaken rotates
     * the decoded photo by this value.
     */
    private int getCameraOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        int cameraFace = cameraView.isFront() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFace) {
                break;
            }
        }
        return cameraInfo.orientation;
    }


    /**
     * Fetches the remote filter config. A successful result is parsed into the folder view, and a
     * failed one changes nothing.
     */
    private void loadFilterConfigAsync() {

        RemoteConfigLoader.getInstance()
                .fetchConfig("json_filters_config_glitch", new Function<ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigResult result) throws Exception {

                        if(result.success) {
                            parseFilterConfig(result.json);
                        }


                        return null;
                    }
                });
    }

    /**
     * Null or empty text is ignored. Invalid JSON is printed and ignored, and a null parse result
     * keeps the current groups. Otherwise the group list is replaced and the folder view is given
     * it.
     */
    private void parseFilterConfig(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {

                ArrayList<FilterPack> filtersGroups = FilterParser.parse(jsonObject);

                if (filtersGroups != null) {

                    setFilterGroups(filtersGroups);

                    normalFilterGroupView.setGroupInfos(filterGroups);

                }
            }
        }
    }

    /**
     * Holds the window brightness that setScreenBrightness saves before changing it.
     */
    private float originalBrightness = 180.f;

    /**
     * Runs on the Timer thread every 100 ms. The 151st tick, scheduled 15 s after the start, is
     * the first above 150. It posts MSG_STOP_RECORD and resets the count.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            recordSeconds++;
            progressHandler.sendEmptyMessage(ProgressHandler.MSG_UPDATE_PROGRESS);
            if (recordSeconds > MAX_RECORD_DURATION / 100) {
                recordSeconds = 0;
                progressHandler.sendEmptyMessage(ProgressHandler.MSG_STOP_RECORD);
            }
        }
    }

    /**
     * Cached pool that runs one task per captured photo, so decoding, cropping and filtering stay
     * off the UI thread.
     */
    ExecutorService processExecutor = Executors.newCachedThreadPool();


    /**
     * Runs the still-image pipeline on processExecutor so decoding, cropping, filtering and saving
     * stay off the UI thread. The path list updates and finishCapture are posted back through
     * runOnUiThread. The plain
     * crop goes to photoPaths and the filtered result goes to processedPaths, in that order.
     */
    @Override
    public void onPictureTaken(final byte[] data) {

        processExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // PhotoSourceProvider.getMaxSize is passed as both the width and the height bound
                // for decoding.
                int requestSize = PhotoSourceProvider.getMaxSize();
                Bitmap rawBitmap = BitmapLoader.decodeBytes(data, data, requestSize, requestSize);

                // A decode failure clears the busy state on the UI thread, so input is accepted
                // again and no path is added.
                if (rawBitmap == null) {
                    runOnUiThread(() -> { isProcessing = false; loadingBar.setVisibility(View.GONE); });
                    return;
                }

                // Rotation comes first and the mirror second, so when cameraView.isFront() is true the flip runs
                // along the x axis of the already-rotated image. Swapping the two calls would
                // mirror the unrotated frame instead.
                Matrix m = new Matrix();
                int cameraOri = getCameraOrientation();
                m.postRotate(cameraOri);
                if (cameraView.isFront()) {
                    m.postScale(-1, 1);
                }
                // createBitmap applies the rotation and any mirror in one copy, with filtering on.
                // For example, a 4000 by 3000 frame rotated 90 degrees becomes 3000 by 4000.
                rawBitmap = Bitmap.createBitmap(rawBitmap,
                        0, 0,
                        rawBitmap.getWidth(), rawBitmap.getHeight(),
                        m, true);
                int capHeight = rawBitmap.getHeight();
                int capWidth = rawBitmap.getWidth();
                int cutX = 0;
                int cutY = 0;
                // Centre crop. For one-to-one on 3000 by 4000, cutY = (4000 - 3000) / 2 = 500 and
                // the height becomes 3000. For full screen on a 1080 by 2160 screen, metric is 0.5
                // and 3000 / 4000 = 0.75 is at least that, so cropWidth = 4000 * 0.5 = 2000 and
                // cutX = 500. Four-to-three keeps the whole frame.
                if (cameraView.getPreviewRatio() == CameraGLSurfaceView.PreviewRatio.Ratio_one2one) {
                    if (capHeight > capWidth) {
                        cutY = (capHeight - capWidth) / 2;
                        capHeight = capWidth;
                    } else {
                        cutX = (capWidth - capHeight) / 2;
                        capWidth = capHeight;
                    }
                } else {
                    if (cameraView.getPreviewRatio() == CameraGLSurfaceView.PreviewRatio.Ratio_fullscreen) {
                        float metric =  screenWidth * 1.0f / screenHeight;
                        if (capWidth * 1.0f / capHeight >= metric) {
                            float cropWidth = capHeight * metric;
                            cutX = (int) ((capWidth - cropWidth) / 2.0f);
                            capWidth = (int) cropWidth;
                        } else {
                            float cropHeight = capWidth / metric;
                            cutY = (int) (capHeight - cropHeight) / 2;
                            capHeight = (int) cropHeight;
                        }
                    }
                }
                // An odd width or height is reduced by one, so 2001 becomes 2000.
                Bitmap cropBmp = Bitmap.createBitmap(rawBitmap,
                        cutX, cutY,
                        capWidth % 2 == 1 ? capWidth - 1 : capWidth,
                        capHeight % 2 == 1 ? capHeight - 1 : capHeight);
                GPUImage processImage = new GPUImage(RealTimeCameraActivity.this);
                System.gc();

                // The crop is saved before any filter runs, so photoPaths points to the unfiltered
                // image. A null file leaves rawPath null, and then no photoPaths entry is added.
                File file = BitmapFileSaver.saveBitmap(cropBmp);
                final String rawPath = file != null ? file.getAbsolutePath() : null;

                // The beauty pass runs with setOutput(false), and the group program runs after it
                // with setOutput(true), so both passes render through one GPUImage.
                if (filterType != null && filterType != defaultFilterType) {
                    FilterProgram program = BeautyFilters.create(getBaseContext(), filterType);

                    if (program != null) {
                        program.setIntensity(filterLevel);
                        program.setOutput(false);
                        processImage.setFilter(program);

                        cropBmp = processImage.getBitmapWithFilterApplied(cropBmp);
                    }
                }

                // If no group exists yet, one is built from the current slot selections, so the
                // photo gets the same stack as the preview.
                if(filterGroup == null) {
                    filterGroup = new GroupFilter(normalFilterInfo, glitchFilterInfo, blendFilterInfo, dustFilterInfo);
                }

                FilterProgram fProgram = filterGroup.getFilterProgram(previewAspect);

                if (fProgram != null) {

                    fProgram.setOutput(true);

                    // The time is shifted down by one, so a filterIntensity of 3.0 gives 2.0. The
                    // intensity is the level of the active slot.
                    float itime = filterIntensity - 1.f ;
                    fProgram.setTime(itime);
                    fProgram.setIntensity(filterLevel);

                    processImage.setFilter(fProgram);
                    cropBmp = processImage.getBitmapWithFilterApplied(cropBmp);

                }
                // The filtered result is saved as a temporary file and scanned, and that path
                // becomes processedPath.
                File tmpFile = BitmapFileSaver.saveTempBitmap(cropBmp);
                BitmapFileSaver.scanMediaFile(tmpFile.getAbsolutePath(), RealTimeCameraActivity.this);

                final String processedPath = tmpFile.getAbsolutePath();


                // The path lists and views are changed only on the UI thread, and finishCapture
                // runs after both adds.
                Runnable runUITask = new Runnable() {
                    @Override
                    public void run() {
                        if (rawPath != null) {
                            photoPaths.add(rawPath);
                        }
                        processedPaths.add(processedPath);
                        RealTimeCameraActivity.this.finishCapture();
                    }
                };

                RealTimeCameraActivity.this.runOnUiThread(runUITask);

            }
        });
    }

    @Override
    public void onSkuQueryResult(boolean success, ArrayList<String> skus, String itemType) {

    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void onPurchaseHistoryResult(boolean success, List<z_2> historyPurchases, String itemType) {

    }

    @Override
    public void onQueryResult(boolean success, String msg) {

    }

    /**
     * Acts only on a successful "remove_ad" purchase, compared without case. It broadcasts an app
     * event, refreshes all four filter views so their items redraw, and dismisses any unlock
     * dialog. Allowing state loss avoids an exception if the activity state was already saved.
     */
    @Override
    public void onPurchaseResult(boolean success, String itemNumber, String orderId) {
        if(success) {
            if ("remove_ad".equalsIgnoreCase(itemNumber)) {
                RxBus.getInstance().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));
                normalFilterGroupView.refresh();
                glitchFilterView.refresh();
                blendFilterView.refresh();
                dustFilterView.refresh();
                if(mUnlockDialog != null) {
                    mUnlockDialog.dismissAllowingStateLoss();
                    mUnlockDialog = null;
                }
            }
        }
    }

    @Override
    public void onSetupFinished(boolean success) {

    }

    @Override
    public void onBillingError(String event, Exception e) {

    }

    @Override
    public void onConsumeResult(boolean success, String msg, String orderId) {

    }

    @Override public void onPurchaseCancelled(String itemNumber) {

    }

    @Override
    public void onProgressUpdate(int percentDone) {

    }

    @Override protected Bitmap capturePreview(float scale) {
        return null;
    }

    /**
     * Cancels the progress timers, shows a toast, deletes the partial file and rescans its path.
     * recorderIdle is marked so the recorder can start again.
     */
    @Override
    protected void onAudioRecordFailed() {
        DebugLog.logMessage("onAudioRecordFailedCallback");
        stopRecordTimers();
        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(videoPath));
        BitmapFileSaver.scanMediaFile(videoPath, this);
        recorderIdle = true;
    }

    @Override
    public void onEncodeStarted(String path) {

    }

    /**
     * Asks for camera, microphone and storage together under one request code, and
     * onRequestPermissionsResult handles the answer.
     */
    public void requestCameraPermissions() {
        PermissionUtils.requestPermissions(this, REQUEST_CAMERA_PERMISSION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onOrientationChanged(int orientation) {

    }

    @Override
    public void onCameraSwitched() {
        // Clears the switching flag once cameraView reports the switch is done.
        cameraView.setIsSwitchCamera(false);
    }

    @Override
    public void onFlashChanged() {
        // The flash icon is updated through runOnUiThread, so the ImageView is touched only on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon();
            }
        });
    }

    @Override public void onPreviewFrame(final Bitmap newBitmap) {

    }

    @Override
    public void onFilterTime(float itime) {
        DebugLog.logMessage("getFilterItime " + itime);
        // Stores the latest filter time, which onPictureTaken and openGlitchEditor read.
        filterIntensity = itime;
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a non-empty directory. A path that does not exist is left alone.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i]);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Marks the recorder idle and resets the button first. If the view is still in a recording
     * state, the timers stop, the state returns to prepare and the switch button comes back. An
     * aborted encode stops there. Otherwise the player opens only for an uncancelled clip in video
     * mode while the activity is resumed, and in every other case the file is deleted and
     * rescanned.
     */
    @Override
    public void onEncodeFinished(boolean aborted) {
        DebugLog.logMessage("onEncodeFinished");

        recorderIdle = true;

        isRecording = false;
        recordButton.setProgress(0);
        recordButton.setRecording(isRecording);

        if (cameraView  == null) return;
        CameraGLSurfaceView.CaptureState state = cameraView.getCaptureState();

        if (state == CameraGLSurfaceView.CaptureState.STATE_CONTINOUS_RECORD
                || state == CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
            stopRecordTimers();
            cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            switchButton.setVisibility(View.VISIBLE);
            if (aborted) {
                return;
            }

            if (!isRecordCancelled && captureMode != 0 && isResumed) {
                openVideoPreview(videoPath);
            } else {
                recorderIdle = true;

                File file = new File(videoPath);
                deleteRecursively(file);

                BitmapFileSaver.scanMediaFile(videoPath, this);
            }
        }
    }

    /**
     * Passes the clip path to MediaPlayerActivity. video_width receives cameraView's preview
     * height and video_height receives its width. The record button is reset after the activity
     * starts.
     */
    public void openVideoPreview(String videoPath) {
        Intent intent = new Intent(RealTimeCameraActivity.this, MediaPlayerActivity.class);
        Bundle bd = new Bundle();
        bd.putString("movie_name", videoPath);

        bd.putInt("video_width", cameraView.getPreviewHeight());
        bd.putInt("video_height", cameraView.getPreviewWidth());

        intent.putExtras(bd);

        startActivity(intent);

        recordButton.setProgress(0);

        recordButton.setRecording(isRecording);
    }

    @Override
    public void onFilterClick(int position, boolean fromFolder) {

    }

    /**
     * A group that FilterManager already holds opens as a folder. Any other group shows the detail
     * view, whose download result comes back through onDownloadResult.
     */
    @Override
    public void onGroupClick(FilterPack filterPack) {

        if(filterPack == null) return;

        if(FilterManager.getInstance().hasGroup(filterPack.id)) {
            DebugLog.logMessage("open folder");
            openFilterFolder(filterPack.id);
            return;
        }
        showFilterDetail(filterPack);
    }

    /**
     * A result from request code 0 may list deleted processed paths. Each path that matches a
     * processedPaths entry, compared without case, removes that index from both lists, and only
     * the first match is removed. Any exception is printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0
            && resultCode == RESULT_OK) {
            try {
                ArrayList<String> del = data.getStringArrayListExtra("DELETE_ITEMS_STRING");

                if (del != null) {
                    for (int j = 0; j < del.size(); j++) {
                        String item = del.get(j);
                        for (int i = 0; i < processedPaths.size(); i++) {
                            if (item.equalsIgnoreCase(processedPaths.get(i))) {
                                photoPaths.remove(i);
                                processedPaths.remove(i);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a successful download, the detail view is hidden, the folder list is refreshed and the
     * new group's folder opens.
     */
    @Override
    public void onDownloadResult(boolean success, int groupId) {
        if(success) {
            hideFilterDetail();
            CVFilterFolderScrollView filterFolderSV = normalFilterGroupView;
            if(filterFolderSV != null) {
                filterFolderSV.refresh();
            }
            openFilterFolder(groupId);
        }
    }

    @Override
    public void onFilterUse(int groupId) {
        hideFilterDetail();
    }

    @Override
    public void onCloseClick() {
        hideFilterDetail();
    }

    /**
     * Starts the purchase flow for "remove_ad", and the outcome arrives in onPurchaseResult.
     */
    @Override
    public void onProClick() {

        try {
            Analytics.logEventWithParams("Buy_Event", "in", "FilterDetail");
            BillingManager.getInstance().purchase(this,"remove_ad");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        CustomFilterMaterialActivity.start(this);
    }

    /**
     * Marks the current normal filter as selected, loads the group's colour and filters into the
     * sub list, and then shows that list instead of the folders.
     */
    private void openFilterFolder(int groupId) {
        normalFilterView.setSelectInfoId(normalFilterInfo.getFilterId());
        FilterPack filterPack = FilterManager.getInstance().findGroupById(groupId);
        normalFilterView.setTextbgColor(filterPack.backgroundColor);
        normalFilterView.setFilterData(filterPack.filters);
        showNormalSubFilters();
    }


    /**
     * Runs RecordTimerTask's messages on the thread that built it in initState: progress messages
     * redraw the button, and the stop message ends the recording.
     */
    public class ProgressHandler extends Handler {
        public final static int MSG_NONE = 0x0;
        public final static int MSG_UPDATE_PROGRESS = 0x1;
        public final static int MSG_STOP_RECORD = 0x2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateRecordProgress();
                    break;
                case MSG_STOP_RECORD:
                    stopRecording();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateRecordProgress() {
        // Elapsed milliseconds since the recording started. With a maximum of 15000, a value of
        // 7500 draws the ring half full.
        long progress = System.currentTimeMillis() - recordStartTime;

        recordButton.setProgress(progress);
    }

    private void updateFlashIcon() {
        // Index 2 shows the on icon, 1 shows the off icon, and any other value shows the auto
        // icon.
        int icon;
        if (flashIndex == 2) {
            icon = R.mipmap.lsq_style_default_camera_flash_on;
        } else if (flashIndex == 1) {
            icon = R.mipmap.lsq_style_default_camera_flash_off;
        } else {
            icon = R.mipmap.lsq_style_default_camera_flash_auto;
        }

        if (flashButton != null) {
            flashButton.setImageResource(icon);
        }
    }


    /**
     * Receives countdown ticks from the Timer thread. MSG_COUNTING updates the number and
     * MSG_COUNT_END captures and resets.
     */
    public class CountdownHandler extends Handler {

        public static final int MSG_COUNTING = 0x0;
        public static final int MSG_COUNT_END = 0x1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTING:
                    updateCountdownText();
                    DebugLog.logMessage("DelayHandler counting:" + countdownValue);
                    break;
                case MSG_COUNT_END:
                    finishCountdown();
                    DebugLog.logMessage("DelayHandler MSG_END_OF_TIMER");
                    break;
                default:
                    break;
            }
        }
    }
    private void updateCountdownText() {
        timerCountText.setVisibility(View.VISIBLE);

        // With timerSeconds at 10 the shown numbers are 10 down to 1, because the first tick sets
        // countdownValue to 1.
        int showText = timerSeconds - countdownValue + 1;

        timerCountText.setText(String.valueOf(showText));
    }

    /**
     * 关闭 相机
     */
    private void closeCamera() {
        finish();
    }

    /**
     * Works with or without running timers. It cancels both the Timer and its task, then zeroes
     * the tick count and the button progress.
     */
    private void stopRecordTimers() {
        if (recordTimer != null) {
            recordTimer.cancel();

            recordTimer = null;
        }
        if (recordTask != null) {
            recordTask.cancel();

            recordTask = null;
        }
        recordSeconds = 0;

        recordButton.setProgress(0);
    }

    /**
     * Cycles four-to-three, one-to-one, full screen and back. The layout is recomputed before the
     * new ratio is handed to cameraView.
     */
    private void switchRatio() {

        if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_fullscreen) {

            previewRatio = CameraGLSurfaceView.PreviewRatio.Ratio_four2three;

        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_one2one) {

            previewRatio = CameraGLSurfaceView.PreviewRatio.Ratio_fullscreen;
        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_four2three) {

            previewRatio = CameraGLSurfaceView.PreviewRatio.Ratio_one2one;
        }

        layoutPreview();

        cameraView.setPreviewRatio(previewRatio);

        cameraView.applyPreviewRatio(previewRatio);

        updateRatioIcon();


        onPreviewReady();
    }

    private void updateRatioIcon() {
        // Full screen shares the default icon, and the other two ratios have their own icons.
        int ratioIcon = R.mipmap.lsq_style_default_camera_ratio_orgin;

        if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_fullscreen) {

            ratioIcon = R.mipmap.lsq_style_default_camera_ratio_orgin;

        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_one2one) {

            ratioIcon = R.mipmap.lsq_style_default_camera_ratio_1_1;

        } else if (previewRatio == CameraGLSurfaceView.PreviewRatio.Ratio_four2three) {
            ratioIcon = R.mipmap.lsq_style_default_camera_ratio_3_4;
        }
        ratioButton.setImageResource(ratioIcon);
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // The display orientation is computed for the opposite facing before switching, so it
        // matches the camera about to open. The base class hook runs before
        // cameraView.switchCamera.
        cameraView.setCamDisplayOrientation(CameraUtils.getDisplayOrientation(this, !cameraView.isFront()));
        onBeforeSwitchCamera();
        cameraView.switchCamera(cameraView.isFront(), false);
        cameraView.setIsTakingPhoto(false);
    }

    /**
     * 开启或关闭闪光灯
     */
    private void toggleFlash() {

        // For the back camera with a non-empty mode list, flashIndex is reset to 0 if it is out of
        // range, the mode at that index is set, and the index advances modulo the list size. For
        // example, with four modes, index 3 is set and the next index becomes 0. For the front
        // camera in a photo state, only the icon index cycles through 0..2. Exceptions are
        // printed.
        try {
            ArrayList<String> lightModeList = cameraView.getFlashLightList();

            if (lightModeList.size() != 0 && !cameraView.isFront()) {
                if (flashIndex >= lightModeList.size()) {
                    flashIndex = 0;
                }

                if (lightModeList.get(flashIndex).equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    cameraView.setCameraFlashlight(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (lightModeList.get(flashIndex).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraView.setCameraFlashlight(Camera.Parameters.FLASH_MODE_OFF);
                } else if (lightModeList.get(flashIndex).equals(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraView.setCameraFlashlight(Camera.Parameters.FLASH_MODE_ON);
                } else if (lightModeList.get(flashIndex).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraView.setCameraFlashlight(Camera.Parameters.FLASH_MODE_TORCH);
                }

                flashIndex = (flashIndex + 1) % lightModeList.size();
                updateFlashIcon();
            } else if ((cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_CONTINUOUS_PHOTO
                    || cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_TAKE_PHOTO) && cameraView.isFront()) {
                flashIndex = (flashIndex + 1) % 3;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示/隐藏九宫格线
     */
    private void toggleGuideLine() {
        // Flips the flag and passes it to the grid view.
        isGuideLineVisible = !isGuideLineVisible;
        guideGridView.setGuideLineViewState(isGuideLineVisible);
    }

    /**
     * Shows the folder list again and hides the sub-filter list.
     */
    private void showFilterFolderView() {
        normalSubFilterContainer.setVisibility(View.INVISIBLE);
        normalFilterGroupView.setVisibility(View.VISIBLE);
    }

    /**
     * Photo capture sets isProcessing and shows the loader before cameraView.takePhoto() is called. finishCapture
     * clears both, and the click and filter listeners ignore input until then.
     */
    private void captureMedia() {
        if (captureMode == 0) {// photo
            loadingBar.setVisibility(View.VISIBLE);
            isProcessing = true;
            cameraView.takePhoto();
        } else if (captureMode == 1) {// video
            // In video mode the same button stops an active recording and starts one from the
            // prepare or take-photo state. Any other state ignores the tap.
            if (cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_CONTINOUS_RECORD) {//此 拍摄按钮作为停止录像按钮
                DebugLog.logMessage("stop record");
                stopRecording();
            } else if (cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_PREPARE_CONTINOUS_RECORD ||
                    cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_TAKE_PHOTO) {  //此 拍摄按钮作为开始录像按钮

                    DebugLog.logMessage("before capture>>>");

                startRecording();
                DebugLog.logMessage("Camera_Video_Record_Clicked");
                Analytics.logEvent("Camera_Video_Record_Clicked");

            }
        }
    }

    /**
     * Mode changes are refused while recording or counting down, and choosing the current mode
     * does nothing. Photo mode shows the shutter, sets the take-photo state and slides the
     * selector 80 dp. Video mode shows the record button and leaves the capture state as it is,
     * which captureMedia accepts as a start state.
     */
    private void switchCaptureMode(int mode) {
        if (captureMode == mode || isRecording || isCountingDown) {
            //if is recording or is counting down, do not change mode.
            return;
        }

        captureMode = mode;
        if (captureMode == 0) {
            captureButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);

            TextGradientUtils.clearGradient(videoTypeText);
            TextGradientUtils.setGradient(photoTypeText, Color.parseColor("#3AFFD0"), Color.parseColor("#FF32ED"));

            cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_TAKE_PHOTO);

            ViewAnimations.slideRightMargin(
                    typeContainer,
                    (FrameLayout.LayoutParams) typeContainer.getLayoutParams(),
                    DensityUtils.dpToPixels(80.0f));

        } else if (captureMode == 1) {
            captureButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);

            TextGradientUtils.clearGradient(photoTypeText);
            TextGradientUtils.setGradient(videoTypeText, Color.parseColor("#3AFFD0"), Color.parseColor("#FF32ED"));

            ViewAnimations.slideLeftMargin(
                    typeContainer,
                    (FrameLayout.LayoutParams) typeContainer.getLayoutParams(),
                    DensityUtils.dpToPixels(80.0f));
        }
    }

    /**
     * 关闭预览
     */
    private void stopCameraPreview() {
        // Stops the preview only when cameraView has a camera.
        if (cameraView.getCamera() != null) {
            cameraView.getCamera().stopPreview();
        }
    }

    /**
     * 开启预览
     */
    private void startCameraPreview() {
        // Restarts the preview and clears the taking-photo flag. Any exception from the camera is
        // printed.
        try {
            if (cameraView.getCamera() != null) {
                cameraView.getCamera().startPreview();
                cameraView.setIsTakingPhoto(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades only a visible group, so a hidden one is not faded again.
     */
    private void hideGroup(ViewGroup viewGroup) {
        if (viewGroup.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeVisibility(viewGroup, View.INVISIBLE);
        }
    }

    /**
     * Tapping the active tab toggles the panel. Otherwise the panel shows, the slot switches to
     * normal, and its level goes into the seek bar. If that changes the bar's value,
     * onProgressChanged writes the level to filterLevel and the preview. The normal tab also hides
     * the config view.
     */
    private void showNormalFilters() {
        if (filterMode == 0) {
            onFilterButtonClick();
            return;
        }
        showFilterView();

        filterMode = 0;
        if (filterGroup != null) {
            filterGroup.setFilterIndex(filterMode);
        }
        filterSeekBar.setProgress((int) (normalFilterLevel * 100));

        normalFilterButton.setSelected(true);
        glitchButton.setSelected(false);
        blendButton.setSelected(false);
        dustButton.setSelected(false);
        ViewAnimations.fadeVisibility(normalFilterContainer, View.VISIBLE);
        hideGroup(glitchFilterView);
        hideGroup(blendFilterView);
        hideGroup(dustFilterView);

        filterConfigView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as the normal tab but for slot 1. This tab makes the config view visible.
     */
    private void showGlitchFilters() {
        if (filterMode == 1) {
            onFilterButtonClick();
            return;
        }
        showFilterView();

        filterMode = 1;
        if (filterGroup != null) {
            filterGroup.setFilterIndex(filterMode);
        }
        filterConfigView.setVisibility(View.VISIBLE);

        filterSeekBar.setProgress((int) (glitchFilterLevel * 100));

        normalFilterButton.setSelected(false);
        glitchButton.setSelected(true);
        blendButton.setSelected(false);
        dustButton.setSelected(false);
        ViewAnimations.fadeVisibility(glitchFilterView, View.VISIBLE);
        hideGroup(normalFilterContainer);
        hideGroup(blendFilterView);
        hideGroup(dustFilterView);
    }

    /**
     * Same as the other tabs for slot 2, and it leaves the config view as it is.
     */
    private void showBlendFilters() {
        if (filterMode == 2) {
            onFilterButtonClick();
            return;
        }
        showFilterView();

        filterMode = 2;
        if (filterGroup != null) {
            filterGroup.setFilterIndex(filterMode);
        }
        filterSeekBar.setProgress((int) (blendFilterLevel * 100));

        normalFilterButton.setSelected(false);
        glitchButton.setSelected(false);
        blendButton.setSelected(true);
        dustButton.setSelected(false);

        ViewAnimations.fadeVisibility(blendFilterView, View.VISIBLE);
        hideGroup(glitchFilterView);
        hideGroup(normalFilterContainer);
        hideGroup(dustFilterView);
    }

    /**
     * Same as the other tabs for slot 3, and it leaves the config view as it is.
     */
    private void showDustFilters() {
        if (filterMode == 3) {
            onFilterButtonClick();
            return;
        }
        showFilterView();

        filterMode = 3;
        if (filterGroup != null) {
            filterGroup.setFilterIndex(filterMode);
        }
        filterSeekBar.setProgress((int) (dustFilterLevel * 100));

        normalFilterButton.setSelected(false);
        glitchButton.setSelected(false);
        blendButton.setSelected(false);
        dustButton.setSelected(true);

        ViewAnimations.fadeVisibility(dustFilterView, View.VISIBLE);
        hideGroup(glitchFilterView);
        hideGroup(blendFilterView);
        hideGroup(normalFilterContainer);
    }

    /**
     * Hides the config view at once, then slides the panel 150 dp down over 300 ms. The panel is
     * set invisible only when the slide ends, so it stays drawn while it moves.
     */
    private void hideFilterPanelAnimated() {
        DebugLog.logMessage("hideFilterViewAnimation");

        if(slideAnimation != null) {
            slideAnimation.cancel();
        }

        filterConfigView.setVisibility(View.INVISIBLE);

        slideAnimation = new TranslateAnimation(0, 0, 0, ScreenUtils.dpToPixels(this, 150.0f));
        slideAnimation.setFillAfter(false);
        slideAnimation.setDuration(300);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                DebugLog.logMessage("hideFilterViewAnimation onStart");
            }

            @Override public void onAnimationEnd(Animation animation) {
                DebugLog.logMessage("hideFilterViewAnimation onEnd");
                filtersContainer.clearAnimation();
                filtersContainer.setVisibility(View.INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        filtersContainer.clearAnimation();
        filtersContainer.setAnimation(slideAnimation);
    }

    /**
     * Toggles the panel: it slides out if visible and slides in otherwise.
     */
    private void onFilterButtonClick() {
        DebugLog.logMessage("handleFilterAction");

        if (filtersContainer.getVisibility() == View.VISIBLE) {
            hideFilterPanelAnimated();
        } else {
            showFilterView();
        }
    }

    /**
     * A tap during a video recording stops it, even when a timer is set. Otherwise a non-zero
     * timer delays the capture through the countdown, and a zero timer captures at once.
     */
    private void onCaptureClick() {

        if (captureMode == 1 && cameraView.getCaptureState() == CameraGLSurfaceView.CaptureState.STATE_CONTINOUS_RECORD) {
            DebugLog.logMessage("stop record");

            stopRecording();
        } else if (timerSeconds > 0) {
            startCountdown();
        } else {
            captureMedia();
        }
    }

    private void onSettingClick() {

    }

    /**
     * Fades from full to no opacity. When the fade ends, alpha is restored to 1 and the view is
     * made invisible, so showing it again appears opaque. A null view or a negative duration does
     * nothing, and a new fade cancels the previous one.
     */
    public void fadeOutView(final View view, int duration) {
        if (view != null && duration >= 0) {
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(duration);
            fadeAnimation.setFillAfter(false);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}

                @Override public void onAnimationEnd(Animation animation) {
                    view.setAlpha(1.0f);
                    view.setVisibility(View.INVISIBLE);
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });
            view.startAnimation(fadeAnimation);
        }
    }

    /**
     * 获取权限
     *
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 结果
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Each permission name is matched to the grant result at the same index, and only
                // the CAMERA entry triggers the preview.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            startCameraPreview();
                        }
                    }
                }
                break;
            case REQUEST_RECORD_PERMISSION:
                startRecording();
                break;
            default:
                break;
        }
    }
    /**
     * Reads the real screen size, resets to the glitch slot in photo mode, creates the progress
     * handler, and loads the filter groups from FilterManager.
     */
    private void initState() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        filterMode = 1;//default glitch
        captureMode = 0;//default photo

        progressHandler = new ProgressHandler();

        ArrayList<FilterPack> filterPacks = FilterManager.getInstance().getGroups();

        setFilterGroups(filterPacks);
    }

    /**
     * The group filter is built before cameraView.setFilterSource is passed it, and the starting level is the glitch
     * level, matching the default filterMode of 1. The preview is laid out in a one-time
     * global-layout listener, so cameraContainer is measured first and the listener is removed on
     * its first call.
     */
    private void initCamera() {
        filterGroup = new GroupFilter(normalFilterInfo, glitchFilterInfo, blendFilterInfo, dustFilterInfo);

        cameraView.setSoftVirtualOpen(true);
        cameraView.setUseAutoFocus(true);
        cameraView.setFilterLevel(glitchFilterLevel);
        cameraView.setSoftenLevel(softenLevel);
        cameraView.setFilterSource(filterGroup, filterGroup.getFilterName());

        previewWidth = screenWidth;
        previewHeight = screenHeight;

        cameraView.M(1.f, 1.f, 1.0f);
        cameraView.setPreviewSize(previewWidth, previewHeight); // preview image size
        cameraView.setCaptureState(CameraGLSurfaceView.CaptureState.STATE_TAKE_PHOTO);
        cameraView.setPreviewRatio(previewRatio);
        cameraView.applyPreviewRatio(previewRatio);
        previewRatio = CameraGLSurfaceView.PreviewRatio.Ratio_four2three;

        cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                cameraContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutPreview();
            }
        });
    }

    private FrameLayout normalFilterBackBtn;

    /**
     * Binds the views and the click listener. The glitch tab is preselected to match filterMode 1.
     * The seek bar starts at 20 to match glitchFilterLevel 0.2, and it is set before its listener
     * is attached, so no level change fires. The photo label's gradient is applied once, on the
     * first global layout.
     */
    private void initViews() {
        cameraContainer = (FrameLayout) findViewById(R.id.ly_camera_container);
        filterConfigView = (FrameLayout) findViewById(R.id.filter_config_view);
        bottomBar = (RelativeLayout) findViewById(R.id.lsq_bottomBar);
        closeButton = (FrameLayout) findViewById(R.id.lsq_closeButton);
        timerButton = (ImageView) findViewById(R.id.btn_delay_timer);
        settingButton = (ImageView) findViewById(R.id.lsq_setting);
        guideLineButton = (ImageView) findViewById(R.id.lsq_guideLineButton);
        flashButton = (ImageView) findViewById(R.id.lsq_flashButton);
        switchButton = (ImageView) findViewById(R.id.lsq_switchButton);
        captureButton = (ImageView) findViewById(R.id.lsq_captureButton);
        typeContainer = (FrameLayout) findViewById(R.id.ly_type_container);
        typeContainer.setVisibility(View.VISIBLE);
        bottomActionBar = (LinearLayout) findViewById(R.id.ly_bottom_action);
        photoButton = (FrameLayout) findViewById(R.id.btn_photo);
        videoButton = (FrameLayout) findViewById(R.id.btn_video);
        photoTypeText = (TextView) findViewById(R.id.tv_photo_type);
        videoTypeText = (TextView) findViewById(R.id.tv_video_type);
        timerCountText = (TextView) findViewById(R.id.tv_timer_count);
        timerCountText.setVisibility(View.INVISIBLE);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);
        filtersContainer = (FrameLayout) findViewById(R.id.ly_filters_container);
        normalFilterView = (CVFilterScrollView) findViewById(R.id.normal_filter_view);
        glitchFilterView = (CVFilterScrollView) findViewById(R.id.glitch_filter_view);
        blendFilterView = (CVFilterScrollView) findViewById(R.id.blend_filter_view);
        dustFilterView = (CVFilterScrollView) findViewById(R.id.dust_filter_view);

        normalFilterButton = (ImageView) findViewById(R.id.btn_normal_filter);
        glitchButton = (ImageView) findViewById(R.id.btn_glitch);
        blendButton = (ImageView) findViewById(R.id.btn_blend);
        dustButton = (ImageView) findViewById(R.id.btn_dust);

        glitchButton.setSelected(true);

        filterSeekBar = (TextSeekBar) findViewById(R.id.filter_seek_bar);

        filterSeekBar.setProgress(20);
        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);
        guideGridView = (TGuideGridView) findViewById(R.id.guide_line_view);
        guideGridView.setGuideLineColor(0xFFFFFFFF);
        guideGridView.setGuideLineViewState(false);
        recordButton = (CircleButtonView) findViewById(R.id.btn_record_video);
        recordButton.setMaxTime((int) MAX_RECORD_DURATION);

        closeButton.setOnClickListener(clickListener);
        timerButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        guideLineButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        captureButton.setOnClickListener(clickListener);
        normalFilterButton.setOnClickListener(clickListener);
        glitchButton.setOnClickListener(clickListener);
        blendButton.setOnClickListener(clickListener);
        dustButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);


        initFilterViews();
        initFilterDetail();

        photoTypeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    photoTypeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    TextGradientUtils.setGradient(photoTypeText, Color.parseColor("#3AFFD0"), Color.parseColor("#FF32ED"));
                }
            });
    }
    /**
     * All four lists share filterSelectListener, and only the glitch list starts visible. The
     * glitch entry at glitchFilterIndex becomes both the starting glitch selection and the list's
     * first item id, so the glitch list needs an entry at that index.
     */
    private void initFilterViews() {
        DebugLog.logMessage("CameraActivity initFilterView");

        filterConfigView.setVisibility(View.VISIBLE);

        normalFilterContainer = (RelativeLayout) findViewById(R.id.normal_filter_container);
        normalFilterContainer.setVisibility(View.INVISIBLE);

        normalFilterGroupView = (CVFilterFolderScrollView) findViewById(R.id.normal_filter_group_scroll_view);
        normalFilterGroupView.setItemClickListener(this);
        normalFilterGroupView.setGroupInfos(filterGroups);

        normalSubFilterContainer = (FrameLayout) findViewById(R.id.normal_sub_filter_container);
        normalSubFilterContainer.setVisibility(View.INVISIBLE);

        normalFilterBackBtn = (FrameLayout) findViewById(R.id.btn_normal_filter_back);

        normalFilterBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterBackClick(v);
            }
        });

        // filter view
        glitchFilterView.setVisibility(View.VISIBLE);
        blendFilterView.setVisibility(View.INVISIBLE);
        dustFilterView.setVisibility(View.INVISIBLE);

        normalFilterView.setListener(filterSelectListener);
        glitchFilterView.setListener(filterSelectListener);
        blendFilterView.setListener(filterSelectListener);
        dustFilterView.setListener(filterSelectListener);

        glitchFilterView.setFilterData(FilterManager.getInstance().getGlitchFilters());


        blendFilterView.setFilterData(FilterManager.getInstance().getLightLeakFilters());

        dustFilterView.setFilterData(FilterManager.getInstance().getDustFilters());


        FilterInfo firstGlitchInfo = FilterManager.getInstance().getGlitchFilters().get(glitchFilterIndex);
        glitchFilterInfo = firstGlitchInfo;
        glitchFilterView.setFirstInfoId(firstGlitchInfo.getFilterId());
    }

    private void initFilterDetail() {
        // Hooks the detail view's callbacks to this activity and starts it hidden.
        filterDetailView = (FilterDetailItemView) this.findViewById(R.id.filter_detail_view);
        filterDetailView.setListener( this);
        hideFilterDetail();
    }


    ///---------------------------------/lifecycle--------------------------------/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   //设置全屏

        setContentView(R.layout.activity_real_time_camera);

        initState();
        initViews();

        loadFilterConfigAsync();

        loadFilterConfig();

        recorder = new CameraRecorder.Recorder(this);
        // After super.setCameraView has been given the view, the code
        // switches to this.cameraView.
        final BeautyCameraGLSurfaceView h = (BeautyCameraGLSurfaceView) findViewById(R.id.camera_surfaceView);
        h.setCameraCaptureCallBack(this);
        h.setCameraOperateCallBack(this);

        super.setCameraView(h, this, true);

        this.cameraView.setNeedTestFPS(true);
        this.cameraView.setSoundOn(false);

        initCaptureState(screenWidth, screenHeight, CameraGLSurfaceView.CaptureState.STATE_TAKE_PHOTO);
        initCamera();
        // Registered here and removed in onDestroy, so purchase results reach onPurchaseResult
        // while the activity exists.
        BillingManager.getInstance().addListener(this);
        requestCameraPermissions();

    }

    @Override
    protected void onDestroy() {
        // Clears the saver's cache and both path lists, then removes the billing listener.
        super.onDestroy();
        BitmapFileSaver.clearCache();
        processedPaths.clear();
        photoPaths.clear();

        BillingManager.getInstance().removeListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // From here on, onEncodeFinished will not open the player.
        isResumed = false;

    }

    @Override protected void onResume() {
        // The display orientation is set before super.onResume for the current cameraView.isFront() value.
        DebugLog.logMessage("Camera onResume");
        cameraView.setCamDisplayOrientation(CameraUtils.getDisplayOrientation(this, cameraView.isFront()));
        super.onResume();
        // Marks the activity as in the foreground, then restarts the preview.
        isResumed = true;
        startCameraPreview();

    }

    @Override protected void onStart() {
        // Clears the cache and path lists each time the activity becomes visible, so index 0 read
        // by openGlitchEditor is the newest photo.
        super.onStart();
        BitmapFileSaver.clearCache();
        processedPaths.clear();
        photoPaths.clear();
    }
    @Override
    protected void onStop() {
        // Stops the preview and cancels any countdown, so no capture fires after the activity
        // leaves the screen.
        super.onStop();
        stopCameraPreview();
        resetCountdown();
    }

    /**
     * Converts the 0..100 progress to a level, so 45 becomes 0.45, and stores it for the current
     * slot and in filterLevel. If a group exists, the level goes to that slot of the group and to
     * the preview.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterMode == 0) {
            normalFilterLevel = progress / 100.f;
        } else if (filterMode == 1) {
            glitchFilterLevel = progress / 100.f;
        } else if (filterMode == 2) {
            blendFilterLevel = progress / 100.f;
        } else if (filterMode == 3) {
            dustFilterLevel = progress / 100.f;
        }
        filterLevel = progress / 100.f;

        if(filterGroup != null) {
            filterGroup.setFilterLevelAt(filterLevel, filterMode);
            cameraView.setFilterLevel(filterLevel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the final position as filterLevel once the drag ends.
        filterLevel = seekBar.getProgress() / 100.f;
    }

    private void hideFilterDetail() {
        filterDetailView.setVisibility(View.INVISIBLE);
    }

    ///-------------------------------onClickListener----------------------------/
    OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            if(isProcessing){
                return;
            }
            switch (v.getId()) {
                case R.id.lsq_closeButton:
                    closeCamera();
                    break;
                case R.id.lsq_guideLineButton:
                    toggleGuideLine();
                    break;
                case R.id.lsq_flashButton:
                    toggleFlash();
                    break;
                case R.id.lsq_switchButton:
                    switchCamera();
                    break;
                case R.id.lsq_captureButton:case R.id.btn_record_video:
                    onCaptureClick();
                    break;
                case R.id.lsq_filterButton:
                    onFilterButtonClick();
                    break;
                case R.id.lsq_setting:
                    onSettingClick();
                    break;
                case R.id.btn_delay_timer:
                    cycleTimerSeconds();
                    break;
                case R.id.btn_normal_filter:
                    showNormalFilters();
                    break;
                case R.id.btn_glitch:
                    showGlitchFilters();
                    break;
                case R.id.btn_blend:
                    showBlendFilters();
                    break;
                case R.id.btn_dust:
                    showDustFilters();
                    break;
                case R.id.btn_photo:
                    switchCaptureMode(0);
                    break;
                case R.id.btn_video:
                    switchCaptureMode(1);
                    break;
                default:
                    break;
            }
        }
    };

}
