/*
 * Hosts ShareResultFragment for the saved image whose Uri arrives as an intent extra. When the
 * remote ad config allows it and the ad manager can show one, a loading dialog covers the screen
 * for one second before an interstitial is shown. Leaving the screen requests the next
 * interstitial, and onDestroy disposes the pending timer.
 */
package com.velritia.collage.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.litetools.ad.manager.BidIntersAdManager;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.LoadingDialog;
import com.velritia.collage.util.DebugLog;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

public class PhotoShareActivity extends BaseActivity {

    private static final String EXTRA_SHARE_URL = "KEY_SHARE_URL";

    private Disposable adTimerDisposable;

    /**
     * The enter animation is only applied when the caller is an Activity, since other contexts
     * have no pending transition to override.
     */
    public static void start(Context context, Uri shareUri) {
        Intent i = new Intent(context, PhotoShareActivity.class);
        i.putExtra(EXTRA_SHARE_URL, shareUri);
        context.startActivity(i);
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.activity_open_enter, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);

        // On recreation the fragment manager restores the existing fragment, so it is only added
        // on first creation; otherwise a second copy would be placed on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ShareResultFragment.newInstance(getIntent().getParcelableExtra(EXTRA_SHARE_URL)))
                    .commit();
        }

        // Both config checks must pass; onStop requests a new ad under the same two conditions.
        if (AdRemoteConfig.getInstance().shouldShowInterstitial() && AdRemoteConfig.getInstance().interstitialShow) {
            if (BidIntersAdManager.getInstance().canShowNoLimit()) {
                try {
                    final LoadingDialog loadingDialog = LoadingDialog.showLoadingContent(getSupportFragmentManager(), "AdLoading");
                    // Show the interstitial after a one second delay
                    adTimerDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    try {
                                        loadingDialog.dismissAllowingStateLoss();
                                        BidIntersAdManager.getInstance().showIntersAdNoLimit(PhotoShareActivity.this, "SavePhoto");
                                        Analytics.logEventParam("AD_INTERSTITIAL_SHOW_EVENT", "where", "SavePhoto");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logMessage("interstitial onStop");
        // Requested after the screen stops, so an ad can be loaded for the next time it is needed.
        if (AdRemoteConfig.getInstance().shouldShowInterstitial() && AdRemoteConfig.getInstance().interstitialShow) {
            BidIntersAdManager.getInstance().requestInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the timer callback from dismissing the dialog or showing an ad after the
        // activity is destroyed.
        if (adTimerDisposable != null) {
            adTimerDisposable.dispose();
            adTimerDisposable = null;
        }
        super.onDestroy();
    }
}
