/*
 * Shows the saved image, share buttons, a native ad and navigation choices, and counts saves to
 * decide when to show a rate prompt. The Uri comes in through newInstance, is stored in arguments
 * and is read back in onCreate, so it survives recreation. onViewCreated decodes the image from
 * the Uri's path, loads the ad, raises the save count on the first creation only, and then checks
 * whether to prompt. Facebook and Instagram shares show the activity-managed loading dialog, and
 * their callbacks remove it.
 */
package com.velritia.collage.ui.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.ui.common.BaseFragment4;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.MediaUtils;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import vip.VipUtils;

public class ShareResultFragment extends BaseFragment4 implements View.OnClickListener {

    /**
     * Id for the activity-managed dialog; showLoadingDialog and dismissLoadingDialog must use the
     * same value.
     */
    private static final int DIALOG_LOADING = 1;
    private Uri shareUri;

    private LinearLayout nextButton;

    private NativeView nativeAdView;

    /**
     * The Uri is set on the field for immediate use and in arguments so onCreate can restore it
     * after the fragment is recreated.
     */
    public static ShareResultFragment newInstance(Uri shareUri) {
        ShareResultFragment frag = new ShareResultFragment();
        frag.shareUri = shareUri;
        Bundle args = new Bundle();
        args.putParcelable("share_uri", shareUri);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Detaches the ad view from its parent and drops the reference, so later calls do nothing.
     */
    private void removeNativeAd() {
        try {
            if (nativeAdView != null) {
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                }
                nativeAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is prompted while the ad manager reports it can show an interstitial. Because &&
     * binds tighter than ||, the prompt fires on save 3 if no prompt was shown yet. It also fires
     * on saves 10, 20 and 30 if the user has neither rated nor declined; 30 is the only value
     * above 20 and below 50 whose remainder mod 20 is 10, so 40 and 50 do not qualify.
     */
    private void maybeShowRateDialog() {
        if (BidIntersAdManager.getInstance().canShowNoLimit()) {
            return;
        }

        int times = VipUtils.SaveCounter.getSaveTimes(getActivity());
        // Ask on the third save, later on the 10th, 20th and 30th save
        if (times == 3 && !VipUtils.RateState.isRatePrompted(getContext())
                ||
                (!VipUtils.RateState.isRated(getContext()) && !VipUtils.RateState.isRateDeclined(getContext()) && (times == 10 || times == 20 || (times > 20 && times < 50 && times % 20 == 10)))
                ) {
            Analytics.logEventParam("ShowRate", "SaveTimes", String.valueOf(times));
            // The dialog opens 300 ms later on the thread that created the Handler, and the shown
            // state is recorded only when it actually opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateDialogFragment.showRateDialog(getFragmentManager());
                    VipUtils.RateState.markRateShown(getContext());
                }
            }, 300);
        }
    }

    private void showLoadingDialog() {
        getActivity().showDialog(DIALOG_LOADING);
    }

    private void dismissLoadingDialog() {
        getActivity().removeDialog(DIALOG_LOADING);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareUri = getArguments().getParcelable("share_uri");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_share_facebook).setOnClickListener(this);
        view.findViewById(R.id.btn_share_instagram).setOnClickListener(this);
        view.findViewById(R.id.btn_share_more).setOnClickListener(this);
        view.findViewById(R.id.layout_pre).setOnClickListener(this);
        view.findViewById(R.id.layout_home).setOnClickListener(this);
        view.findViewById(R.id.img_rate_us).setOnClickListener(this);

        ImageView resultImgView = (ImageView) view.findViewById(R.id.img_result);
        // The Uri is read as a file path; if decoding fails, decodeFile returns null and the image
        // view stays empty.
        resultImgView.setImageBitmap(BitmapFactory.decodeFile(shareUri.getPath()));

        nativeAdView = view.findViewById(R.id.save_native_view);
        loadNativeAd();

        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Incremented on the first view creation, before maybeShowRateDialog reads the count.
        if (savedInstanceState == null) {
            VipUtils.SaveCounter.increaseSaveTimes(getActivity());
        }

        maybeShowRateDialog();

        Analytics.logEvent("PhotoSave");
    }


    /**
     * The ad is fetched only when interstitials are enabled in the remote config; a custom ad id
     * is applied only if the config has a non-empty one, and otherwise the view keeps its own.
     */
    private void loadNativeAd() {
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().saveWallAdId)) {
                nativeAdView.setAdId("savewall", AdRemoteConfig.getInstance().saveWallAdId);
            }
            nativeAdView.fetchAd();
            nativeAdView.setCallback(new NativeView.CallbackAdapter() {

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("ad_native_save_wall_clicked");
                }

                @Override
                public void onFirstShowAd() {
                    DebugLog.logMessage("saveNative onFirstShowAd");
                    Analytics.logEvent("ad_native_save_wall_show");
                }

            });
        }
    }

    @Override
    public void onClick(View view) {
        // The loading dialog is shown before the Facebook and Instagram shares; their share
        // callbacks dismiss it.
        switch (view.getId()) {
            case R.id.btn_share_facebook:
                showLoadingDialog();
                MediaUtils.shareToFacebook(getActivity(), shareUri, null, (appName, status) -> onShareFinished(appName, status));
                break;
            case R.id.btn_share_instagram:
                showLoadingDialog();
                MediaUtils.shareToInstagram(getActivity(), shareUri, null, new MediaUtils.ShareCallback() {
                    @Override
                    public void onShareResult(boolean appName, boolean status) {
                        dismissLoadingDialog();
                    }
                });
                break;
            // Sharing to other apps opens no loading dialog, so it needs no callback.
            case R.id.btn_share_more:
                MediaUtils.shareToMore(getContext(), shareUri);
                break;
            case R.id.layout_pre:
                try {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // CLEAR_TOP brings back an existing MainActivity and finishes the activities above it;
            // the native ad view is then removed from its parent.
            case R.id.layout_home:
                try {
                    Intent i = new Intent(getContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(i);

                    removeNativeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_next:
                NewSinglePhotoSelectorActivity.startGoHome(getActivity());
                break;
            case R.id.img_rate_us:
                RateDialogFragment.showRateDialog(getFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * Both flags are ignored; the only task is removing the loading dialog opened before the
     * Facebook share.
     */
    private void onShareFinished(boolean appName, boolean userDismissed) {
        dismissLoadingDialog();
    }
}
