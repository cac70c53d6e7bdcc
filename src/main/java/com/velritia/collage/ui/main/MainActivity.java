/*
 * Home screen that sends the user to the collage picker, camera, single-photo editor, material
 * library, settings or upgrade dialog, and shows ads and promotion while the user is not VIP. Each
 * feature button stores its code in pendingAction, asks for the runtime permissions it needs, and
 * runs the action at once or from onRequestPermissionsResult. onResume later sees the leftover
 * pendingAction and shows an interstitial behind a short loading dialog. Purchase callbacks from
 * the shared BillingManager store the VIP state and call updateProLayout, which hides the ad
 * views. The promoted-app icon slideshow runs between onResume and onStop.
 */
package com.velritia.collage.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.android.billingclient.api.z_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.App;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.helpr.PromoteConfig;
import com.velritia.collage.promote.PromoteDialog;
import com.velritia.collage.ui.camera.RealTimeCameraActivity;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.LoadingDialog;
import com.velritia.collage.ui.common.ProUpgradeDialog;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.PermissionUtils;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import analytics.Analytics;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import vip.VipUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;


import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class MainActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {

    private final String TAG = MainActivity.class.getSimpleName();

    private static final int REQUEST_MULTIPLE_PERMISSIONS = 251;
    /**
     * Request codes passed to PermissionUtils and matched again in onRequestPermissionsResult; the
     * camera request asks for three permissions at once, the storage request for one.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 252;
    private static final int REQUEST_STORAGE_PERMISSION = 253;

    private FrameLayout proButton;

    private ImageView adFlagView;
    private ImageView adNeonIcon;

    /**
     * Handle of the slideshow interval. Non-null and not disposed means a slideshow is running,
     * which startSlideshowTimer checks so it never starts a second one.
     */
    private Disposable timerDisposable;
    private NativeView nativeAdView;

    private int pendingAction = -1; // 0:拼图 1:拍照 2:编辑 3:素材库 -1不进行
    /**
     * Volatile because the TimerTask in onBackPressed clears it on the Timer's own thread while
     * the main thread reads it.
     */
    private volatile boolean exitPending = false; // 等待退出

    private boolean rateDialogShown = false;
    /**
     * Lets onResume skip the interstitial for the resume that follows the system permission
     * dialog.
     */
    private boolean waitingPermission = false; // 是否等待权限申请

    private FrameLayout adContainer;
    private ImageView backgroundView;

    /**
     * Buttons whose widths updateProLayout resets. Each must be a FrameLayout directly inside a
     * LinearLayout, because updateProLayout casts both the view and its layout params.
     */
    private final int[] tabButtonIds = new int[]{R.id.btn_camera,
            R.id.btn_collage,
            R.id.btn_edit,
            R.id.btn_lib,
            R.id.btn_collage_vip,
            R.id.btn_ad_neon};

    /**
     * A VIP gets 130 dp buttons, a stopped slideshow, the VIP collage button in place of the
     * normal one, and no neon, pro or ad views. Anyone else gets 110 dp buttons and the reverse
     * swap. adContainer is not made visible here; only the native ad's first-show callback does
     * that.
     */
    private void updateProLayout() {
        boolean isPro = VipUtils.isVip(MainActivity.this);
        int btnWidth = 110;
        if (isPro) {
            btnWidth=130;
            stopSlideshowTimer();
            findViewById(R.id.btn_ad_neon).setVisibility(View.GONE);
            findViewById(R.id.btn_collage_vip).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_collage).setVisibility(View.GONE);

            proButton.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_ad_neon).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_collage_vip).setVisibility(View.GONE);
            findViewById(R.id.btn_collage).setVisibility(View.VISIBLE);

            proButton.setVisibility(View.VISIBLE);
        }

        for(int i=0;i<tabButtonIds.length;i++){
            FrameLayout frameLayout = (FrameLayout) findViewById(tabButtonIds[i]);
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            // The width is given in dp and converted to pixels per button, e.g. 130 dp at a
            // density of 3 gives 390 px.
            lparams.width = ScreenUtils.dp2px(MainActivity.this, btnWidth);
            frameLayout.requestLayout();
        }
    }

    // 加载原生广告
    private void loadNativeAd() {
        // Ads are fetched only when AdRemoteConfig allows it. The view stays hidden until the ad
        // is first shown.
        nativeAdView = findViewById(R.id.native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            nativeAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    DebugLog.logMessage("nativeView onClickedAd");
                    Analytics.logEvent("ad_native_home_wall_clicked");
                }

                @Override
                public void onFirstShowAd() {
                    // VIP is checked again at show time, so a purchase finished after the fetch
                    // keeps the ad hidden.
                    if(VipUtils.isVip(MainActivity.this)){
                        return;
                    }

                    Analytics.logEvent("ad_native_home_wall_show");
                    nativeAdView.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
            // An empty remote id leaves whatever id the NativeView already has.
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().homeWallAdId)) {
                nativeAdView.setAdId("homewall", AdRemoteConfig.getInstance().homeWallAdId);
            }
            nativeAdView.fetchAd();
        }
    }

    /**
     * Bundled asset JSON is loaded as the starting values. The remote-config listeners replace
     * them when a fetch succeeds.
     */
    private void loadAdJsonConfigs() {
        RateConfig.getInstance().setRateJson(FileUtils.readAssetText(this, "rate_json.json"));
        RateConfig.getInstance().setUnlockAdJson(FileUtils.readAssetText(this, "unlock_ad_json.json"));
    }

    /**
     * Results come back through the BillingListener callbacks below, chiefly
     * onCheckPurchaseFinished. An unconnected manager is first given the product id and started. A
     * connected one is asked to query purchases directly.
     */
    private void checkRemoveAdPurchase() {
        if (!BillingManager.getInstance().isConnected()) {
            BillingManager.getInstance().setProductId("remove_ad").addListener(this).startConnection(this, "");
        } else {
            BillingManager.getInstance().removeListener(this);
            BillingManager.getInstance().addListener(this).queryPurchases();
        }
    }

    private void bindViews() {
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_collage).setOnClickListener(this);

        findViewById(R.id.btn_collage_vip).setOnClickListener(this);

        findViewById(R.id.btn_lib).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        proButton = findViewById(R.id.btn_pro);
        // INVISIBLE rather than GONE keeps the button's space in the layout. updateProLayout later
        // switches between GONE and VISIBLE.
        proButton.setVisibility((App.adEnabled && !VipUtils.isVip(this)) ? View.VISIBLE : View.INVISIBLE);

        proButton.setOnClickListener(this);

        findViewById(R.id.btn_ad_neon).setOnClickListener(this);
        adNeonIcon = findViewById(R.id.icon_ad_neon);
        adFlagView = findViewById(R.id.iv_ad_flag);
        adFlagView.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.ad_container);
        backgroundView = findViewById(R.id.iv_bg);

        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the sizing runs once, after the first
                        // layout, when screen sizes are available.
                        backgroundView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        // 背景图按720:589的比例计算高度
                        int availableToolbarHeight = ScreenUtils.getScreenWidth(MainActivity.this) * 589 / 720;

                        int buttonHeight = ScreenUtils.dp2px(MainActivity.this, 260);

                        // 背景图顶部间距
                        int padding = (ScreenUtils.getScreenHeight(MainActivity.this) - buttonHeight - availableToolbarHeight) / 2;
                        // 获取背景图布局
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundView
                                .getLayoutParams();

                        layoutParams.height = availableToolbarHeight;
                        layoutParams.topMargin = padding;
                        layoutParams.gravity = Gravity.TOP;

                        backgroundView.requestLayout();

                        int screenW = DensityUtils.getScreenWidth();
                        int screenH = DensityUtils.getScreenHeight();
                        int adWallMaxH = 360;    //原始宽高
                        int adWallMaxW = 692;
                        int adW = screenW - DensityUtils.dp2px(20);//两边间距10
                        // The ad wall is 70 dp plus a 692:360 image scaled to the ad width, e.g.
                        // 1080 - 60 = 1020 px wide gives 210 + 1020 / 692 * 360 = 740 px after
                        // truncation.
                        int actualAdHeight = (int) (DensityUtils.dp2px(70) + (adW * 1.f / adWallMaxW) * adWallMaxH);
                        int bannerAdHeight = screenH - DensityUtils.dp2px(380);
                        DebugLog.logMessage("bannerH = " + bannerAdHeight + " adWallH = " + actualAdHeight);
                        // If that height exceeds the screen height minus 380 dp (2340 - 1140 =
                        // 1200 px in the example, so no change there), the side margins grow to 25
                        // dp each and the height is recomputed.
                        if (actualAdHeight > bannerAdHeight) {
                            adW = screenW - DensityUtils.dp2px(50);//两边间距
                            actualAdHeight = (int) (DensityUtils.dp2px(70) + (adW * 1.f / adWallMaxW) * adWallMaxH);
                        }

                        // 广告比背景矮时向下偏移
                        if (actualAdHeight <= availableToolbarHeight) {
                            // With 740 px against an 883 px background the ad moves down by (883 -
                            // 740) * 0.2 = 28 px, giving a top margin of 366 px.
                            padding = padding + (int) ((availableToolbarHeight - actualAdHeight) * 0.2);
                        }

                        FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) adContainer
                                .getLayoutParams();
                        adLayoutParams.width = adW;
                        adLayoutParams.height = actualAdHeight;
                        adLayoutParams.topMargin = padding;
                        adContainer.requestLayout();

                    }
                });

    }

    /**
     * A null or empty icon list leaves the view and the slideshow untouched. Otherwise the first
     * icon is loaded with a placeholder, and startSlideshowTimer cycles the rest.
     */
    private void updateNeonPreview() {
        ArrayList<String> icons = PromoteConfig.getInstance().appIcons;
        if (icons != null && icons.size() != 0) {
            Glide.with(adNeonIcon)
                    .load(icons.get(0))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ad_collage2_collage_1)
                            .centerCrop())
                    .into(adNeonIcon);
            startSlideshowTimer();
        }
    }

    /**
     * Codes 0 to 3 open the collage picker, camera, single-photo editor and library. -1 or any
     * other value opens nothing. pendingAction is not reset here; onResume resets it after the
     * user comes back.
     */
    private void performPendingAction() {
        if (pendingAction == 0) {
            openPhotoSelector();
        } else if (pendingAction == 1) {
            openRealTimeCamera();
        } else if (pendingAction == 2) {
            openSinglePhotoSelector();
        } else if (pendingAction == 3) {
            openLibrary();
        }
        DebugLog.logMessage("onItemClickWithPermissionGranted");
    }

    /**
     * On success the remote JSON replaces the asset value loaded in onCreate. A failed result
     * keeps the previous value. The return value of apply is null in both listeners.
     */
    private void observeRemoteConfig() {
        //接受查看返回数据
        RemoteConfigLoader.getInstance().addConfigListener("glitch_filter_recommond_config", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    RateConfig.getInstance().setRateJson(configResult.value);
                }
                return null;
            }
        });

        RemoteConfigLoader.getInstance().addConfigListener("glitch_filter_unlock_ad_config", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    RateConfig.getInstance().setUnlockAdJson(configResult.value);
                }
                return null;
            }
        });
    }

    /**
     * The interstitial is preloaded only when both remote flags allow it, so that
     * showInterstitialWithLoading has an ad ready later.
     */
    private void requestInterstitialIfReady() {
        if (AdRemoteConfig.getInstance().shouldShowInterstitial() && AdRemoteConfig.getInstance().homeInterstitialShow) {
            BidIntersAdManager.getInstance().requestInterstitialAd();
        }
    }

    private void registerNeonUpdateListener() {
        PromoteConfig.getInstance().setOnLoadedListener(() -> updateNeonPreview());
    }

    private void openSinglePhotoSelector() {
        NewSinglePhotoSelectorActivity.start(this);
    }

    /**
     * Four checks must all pass: two remote flags and two BidIntersAdManager limits. During the
     * double-back exit window nothing is shown, so no ad opens over a closing screen.
     */
    private void showInterstitialWithLoading() {
        if (AdRemoteConfig.getInstance().shouldShowInterstitial() && AdRemoteConfig.getInstance().homeInterstitialShow && BidIntersAdManager.getInstance().canShow() && BidIntersAdManager.getInstance().canShowNoLimit()) {
            try {
                if (exitPending) {
                    return;
                }
                final LoadingDialog loadingDialog = LoadingDialog.showLoading(getSupportFragmentManager(), "AdLoading");
                // The loading dialog stays up for 800 ms. It is then dismissed on the main thread
                // and the ad is shown. dismissAllowingStateLoss avoids a failure if state was
                // saved during the delay.
                Observable.timer(800, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                try {
                                    loadingDialog.dismissAllowingStateLoss();
                                    BidIntersAdManager.getInstance().showInterstitialAd(MainActivity.this, "Main");
                                    Analytics.logEventWithParam("AD_INTERSTITIAL_SHOW_EVENT", "where", "Main");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Shows nothing to VIP users. recordLaunch runs earlier in onCreate, so the count includes
     * this launch: a count of 1 shows no dialog, 2 or more shows it.
     */
    private void showPromoteDialog() {
        try {
            if(VipUtils.isVip(MainActivity.this)){
                return;
            }

            int launch = VipUtils.LaunchCounter.getLaunchCount(this);
            if (launch > 1) {
                PromoteDialog.showPromote(getSupportFragmentManager(), this, "glitch");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rate dialog only when the launch count is exactly 2 and ProStatusChecker is not
     * yet marked. It marks it afterwards, so later launches skip the dialog. Any exception leaves
     * rateDialogShown false.
     */
    private void maybeShowRateDialog() {
        try {
            int launch = VipUtils.LaunchCounter.getLaunchCount(this);
            if (launch == 2 && !VipUtils.ProStatusChecker.isChecked(this)) {
                rateDialogShown = true;
                Analytics.logEventWithParam("ShowRate", "HomeLaunch", String.valueOf(launch));
                RateDialogFragment.showRateDialog(getSupportFragmentManager());
                VipUtils.ProStatusChecker.markChecked(this);
            } else {
                rateDialogShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rateDialogShown = false;
        }
    }

    private void openRealTimeCamera() {
        startActivity(new Intent(this, RealTimeCameraActivity.class));
    }

    private void openPhotoSelector() {
        NewPhotoSelectorActivity.start(this);
    }

    private void openLibrary() {
        MainLibraryActivity.start(this);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The guards stop VIP users, lists with fewer than two icons, and a second interval while one
     * still runs. The interval ticks every 3 s off the main thread and loads the icon on the main
     * thread.
     */
    private void startSlideshowTimer() {
        if (VipUtils.isVip(this)) {
            return;
        }

        // 一张图片不用动态展示
        if (PromoteConfig.getInstance().getAppIconCount() < 2) {
            return;
        }

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            return;
        }

        try {
            timerDisposable = Observable.interval(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            // Value 51 arrives about 156 s after the start, because the first tick
                            // of 0 comes at 3 s. The timer is disposed then, but that tick's icon
                            // still loads below.
                            if (aLong > 50) {
                                stopSlideshowTimer();
                            }

                            // The count is read on every tick, so a changed list is picked up.
                            // With 3 icons, ticks 0, 1, 2, 3 show icons 0, 1, 2, 0.
                            final int count = PromoteConfig.getInstance().appIcons.size();
                            DebugLog.logMessage("timer " + aLong);
                            Glide.with(adNeonIcon)
                                    .load(PromoteConfig.getInstance().getAppIcon((int) (aLong % count))).into(adNeonIcon);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            stopSlideshowTimer();
        }
    }

    /**
     * Nulling the handle after dispose lets startSlideshowTimer create a fresh interval on the
     * next onResume.
     */
    private void stopSlideshowTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;

            DebugLog.logMessage("really stopTimer");
        }
    }

    private void doNothing() {
    }

    /**
     * Resolved once when the activity is constructed. On TIRAMISU and later the app asks for
     * READ_MEDIA_IMAGES, on earlier releases WRITE_EXTERNAL_STORAGE.
     */
    private final String storagePermission = DensityUtils.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * pendingAction is set before the check, so the permission callback knows to open the camera.
     * The camera needs storage, camera and audio permissions granted together.
     */
    private void requestCameraPermission() {
        pendingAction = 1;
        if (PermissionUtils.hasPermissions(this, storagePermission, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            waitingPermission = false;
            performPendingAction();
        } else {
            waitingPermission = true;
            PermissionUtils.requestPermissions(this, REQUEST_CAMERA_PERMISSION, storagePermission,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * The collage, editor and library requests share REQUEST_STORAGE_PERMISSION. Only
     * pendingAction tells them apart when the result arrives.
     */
    private void requestPhotoSelectPermission() {
        pendingAction = 0;
        if (PermissionUtils.hasPermissions(this, storagePermission)) {
            waitingPermission = false;
            performPendingAction();
        } else {
            waitingPermission = true;
            PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, storagePermission);
        }
    }

    private void requestEditorPermission() {
        pendingAction = 2;
        if (PermissionUtils.hasPermissions(this, storagePermission)) {
            waitingPermission = false;
            performPendingAction();
        } else {
            waitingPermission = true;
            PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, storagePermission);
        }
    }

    private void requestLibraryPermission() {
        pendingAction = 3;
        if (PermissionUtils.hasPermissions(this, storagePermission)) {
            performPendingAction();
            waitingPermission = false;
        } else {
            waitingPermission = true;
            PermissionUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, storagePermission);
        }
    }

    /**
     * Opens the promoted app's URL through DensityUtils.openUrl with the application context.
     */
    private void shareNeonItem() {
        DensityUtils.openUrl(this.getApplicationContext(), PromoteConfig.getInstance().getAppUrl());
    }

    @Override
    public void onClick(View v) {
        // The normal and VIP collage buttons share one action, and updateProLayout shows only one
        // of them at a time. Analytics events are logged whether or not the permission is granted.
        switch (v.getId()) {
            case R.id.btn_collage:
            case R.id.btn_collage_vip:
                requestPhotoSelectPermission();
                Analytics.logEventWithParam("Home_Event_Click", "click", "Collage");
                break;

            case R.id.btn_camera:
                requestCameraPermission();
                Analytics.logEventWithParam("Home_Event_Click", "click", "Camera");
                break;

            case R.id.btn_edit:
                requestEditorPermission();
                Analytics.logEventWithParam("Home_Event_Click", "click", "Editor");
                break;

            case R.id.btn_ad_neon:
                shareNeonItem();
                Analytics.logEventWithParam("Home_Event_Click", "click", "NEON");
                break;

            case R.id.btn_lib:
                requestLibraryPermission();
                Analytics.logEventWithParam("Home_Event_Click", "click", "Lib");
                break;

            case R.id.btn_setting:
                // Settings needs no permission. Setting pendingAction to 0 with waitingPermission
                // false makes the next onResume show the interstitial and reset the code.
                pendingAction = 0;
                openSettings();
                break;

            case R.id.btn_pro:
                showProDialog();
                break;
        }
    }

    private void showProDialog() {
        ProUpgradeDialog.showProDialog(getSupportFragmentManager(), "home_pro_dialog");
    }

    /**
     * Order matters here. recordLaunch runs before showPromoteDialog so the count includes this
     * launch. bindViews assigns proButton and adContainer before the native-ad callback or
     * updateProLayout use them. The neon listener is registered before loadConfig so a finished
     * load updates the icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        VipUtils.LaunchCounter.recordLaunch(this);

        bindViews();
        registerNeonUpdateListener();

        PromoteConfig.getInstance().loadConfig();
        loadAdJsonConfigs();
        loadNativeAd();
        AdRemoteConfig.getInstance().fetchConfig();

        FontManager.getInstance().loadFonts();

        BackgroundGridsManager.getInstance().loadHomeConfig();
        BitmapFileSaver.init();


        checkRemoveAdPurchase();

        showPromoteDialog();
    }

    @Override
    protected void onDestroy() {
        // The billing manager is shared, so the listener is removed to stop callbacks reaching a
        // destroyed activity.
        super.onDestroy();
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_MULTIPLE_PERMISSIONS:
            case REQUEST_CAMERA_PERMISSION:
                // For these request codes every result must be granted; one denial or an empty
                // result runs nothing.
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PermissionChecker.PERMISSION_DENIED) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (allGranted) {
                        performPendingAction();
                    }
                }
                break;

            case REQUEST_STORAGE_PERMISSION:
                // The one storage result is checked. An empty array, as from a cancelled request,
                // runs nothing.
                if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                    performPendingAction();

                }
                break;
        }
    }

    /**
     * Example of a collage tap without permission: pendingAction becomes 0 and waitingPermission
     * true. The resume after the system dialog skips the interstitial and clears the flag. The
     * grant opens the picker, and the resume on returning from it shows the interstitial and sets
     * pendingAction back to -1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.logMessage("onResume");
        observeRemoteConfig();

        // The slideshow restarts here because onStop disposes it.
        if (!VipUtils.isVip(this) && App.adEnabled) {
            startSlideshowTimer();
        }

        requestInterstitialIfReady();

        if (pendingAction >= 0 && !waitingPermission) {
            showInterstitialWithLoading();
            pendingAction = -1;
        }

        if (waitingPermission) {
            waitingPermission = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopSlideshowTimer();
    }

    /**
     * The first press sets exitPending and shows a toast, and a Timer clears the flag 2000 ms
     * later. A second press inside that window finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, getText(R.string.press_again_exit_application), Toast.LENGTH_SHORT).show();

            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            };
            timer.schedule(task, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckPurchaseFinished(boolean checkSuccess, ArrayList<String> skuList, String result) {
        DebugLog.logMessage("MainActivity onCheckPurchaseFinished suc = " + checkSuccess);
        if (checkSuccess) {
            VipUtils.setVipState(this, 1);
        } else {
            VipUtils.setVipState(this, 0);
        }

        updateProLayout();
    }

    /**
     * Left empty. This screen acts on no consume result.
     */
    @Override
    public void onConsumeFinished(boolean success, String id, String e) {

    }

    @Override
    public void onPurchaseFinished(boolean success, String id, String e) {
        String msg = "MainActivity onPurchaseSucceed e = " + e;
        DebugLog.logMessage(msg);
        String result = success ? "Success" : "Failed";
        try {
            Analytics.logEventWithParam("Buy_Event", "result", result);
            if (success) {
                VipUtils.setVipState(this, 1);
                updateProLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onQueryDetailsFinished(boolean success, List<z_2> purchases, String err) {

    }

    @Override
    public void onSetupFinished(boolean suc, String err) {
    }

}
