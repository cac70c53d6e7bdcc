/*
 * Application subclass that keeps a static reference to itself and, only when running in the main
 * process, sets up memory flags, Firebase with analytics, ads and the filter manager. Static
 * helpers read the stored instance, so they work only after onCreate has run. As an AdRemoteConfig
 * listener, it requests a fresh interstitial each time the remote ad config changes. Other
 * processes of the app get the instance but skip all of this setup.
 */
package com.velritia.collage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.manager.LiteToolsAd;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.AdRemoteConfig;

import analytics.Analytics;
import vip.VipUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class App extends Application implements AdRemoteConfig.AdConfigListener {

    /**
     * Assigned in onCreate; getAppContext, getInstance and isSmallScreen depend on it being set
     * first.
     */
    private static App instance;
    /**
     * Set only by loadMemoryClass in the main process; it stays false elsewhere or when the lookup
     * throws.
     */
    private static boolean lowMemoryDevice;
    private static boolean highMemoryDevice;

    public static boolean adEnabled = true;
    public static String installerPackage = "com.android.vending";

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The listener is registered before fetchConfig so a finished fetch reaches onConfigChanged.
     * Ad ids are read from AdRemoteConfig as they stand when this runs. Any exception is printed
     * and swallowed, so the app starts with ads left uninitialized.
     */
    private void initAds() {
        try {
            AdRemoteConfig.getInstance().addListener(this);
            AdRemoteConfig.getInstance().fetchConfig();

            //创建广告ID
            LiteToolsAd.Initializer builder = LiteToolsAd.with(this).lowIntersId(AdRemoteConfig.getInstance().interstitialAdId, "interstitialAdmobId").highRewardId(AdRemoteConfig.getInstance().resultAdId, "mobRewardId")
                    .addNativeId(AdRemoteConfig.getInstance().homeWallAdId, "homewall")
                    .addNativeId(AdRemoteConfig.getInstance().saveWallAdId,"savewall")
                    .addNativeId(AdRemoteConfig.getInstance().bannerAdId,"photopickbanner");
            //设置广告展示时间间隔
            builder.intersAdTimeLimit(1, TimeUnit.MINUTES).nativeAdTimeLimit(1, TimeUnit.MINUTES)
                   .isNoAd(VipUtils.isVip(this)).init();
            //facebook 网络初始化
            AudienceNetworkAds.initialize(this);
        } catch (Exception e) {
            // A failure here does not stop the rest of onCreate, so initFilters still runs.
            e.printStackTrace();
        }
    }

    private void initFilters() {
        // Calling getInstance only to build the FilterManager singleton eagerly at startup.
        FilterManager.getInstance();
    }
    private void initFirebase() {
        // FirebaseApp is initialized before Crashlytics and analytics, which rely on it.
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Analytics.init(this);
    }

    public static boolean isHighMemoryDevice() {
        return highMemoryDevice;
    }

    public static boolean isLowMemoryDevice() {
        return lowMemoryDevice;
    }
    /**
     * Matches both this pid and the expected process name, so secondary processes return false. A
     * null process list makes the loop throw, and the catch turns that into false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = "com.velritia.vhs.glitch";
        int myPid = android.os.Process.myPid();
        try {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * True for the small screen-size bucket, or when height plus width is under 1280 px. For
     * example, 480x720 sums to 1200 and counts as small, while 1080x1920 sums to 3000 and does
     * not.
     */
    public static boolean isSmallScreen() {
        int screenLayout = instance.getResources().getConfiguration().screenLayout;
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return true;
        }
        DisplayMetrics displayMetrics = getInstance().getResources().getDisplayMetrics();

        if (displayMetrics.heightPixels + displayMetrics.widthPixels < 1280) return true;
        return false;
    }
    /**
     * The memory class is in megabytes: 128 or less marks low, above 256 marks high, and a value
     * such as 192 leaves both flags false.
     */
    private void loadMemoryClass() {
        ActivityManager activityManager;
        try {
            activityManager = (ActivityManager) getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            lowMemoryDevice = activityManager.getMemoryClass() <= 128;
            highMemoryDevice = activityManager.getMemoryClass() > 256;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onConfigChanged() {
        // Runs after each remote config update, so the interstitial is requested with the
        // refreshed settings.
        BidIntersAdManager.getInstance().requestInterstitialAd();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    /**
     * Uses the activity's display metrics and the same 1280 px sum threshold, but without the
     * small-bucket check.
     */
    public boolean isActivitySmallScreen(Activity activity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels + displayMetrics.widthPixels < 1280;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before isMainProcess and loadMemoryClass, because loadMemoryClass reaches the
        // context through getInstance.
        instance = this;
        if (isMainProcess()) {
            loadMemoryClass();
            initFirebase();
            initAds();
            initFilters();
        }
    }
}
