/*
 * Shows a two-column staggered feed of poster templates and downloads the one the user taps before
 * opening the photo picker for it. The list is loaded first from a local JSON file and then from
 * remote config, on creation and on each pull-to-refresh. Both paths replace the shared posters
 * list and redraw the adapter. A tap on a downloaded template goes straight to the picker. A VIP
 * template the user neither owns nor has ad-unlocked opens an unlock dialog instead, whose
 * rewarded-ad flow leads to downloadPoster, which shows a center overlay with simulated progress
 * until the downloader reports back.
 */
package com.velritia.collage.ui.poster.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.Analytics;

import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.main.fragment.PositionedFragment;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterViewHolder;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.vhs.glitch.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import vip.VipUtils;

public class PosterFlowFragment extends PositionedFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "PosterFlowFragment";
    private int pageIndex = 0;
    /**
     * Current template list, null until the first successful parse; each parse replaces it whole,
     * and the adapter reads it by position.
     */
    private List<TPhotoComposeInfo> posters;
    private PosterFlowFragment.PosterFlowAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared cell width in pixels, set once in calcItemWidth and applied to every bound cell.
     */
    private int itemWidth;
    private SwipeRefreshLayout refreshLayout;
    private boolean isFirstLoad = false;
    private FrameLayout progressLayout;//layout显示于中央的progress
    private ImageView posterImage;
    private ProgressBar downloadProgress;
    private Disposable disposable;
    /**
     * True only between the start of downloadPoster and a downloader callback; updateProgress
     * ignores ticks outside that window.
     */
    private boolean downloading = false;
    /**
     * Non-null while the unlock dialog is open; showAdLockDialog uses it to avoid opening a second
     * dialog, and the ad callbacks check it to see whether the user is still waiting.
     */
    private UnlockDialog adLockDialog;

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the overlay out over 300 ms after a 1000 ms delay, so the final progress value stays
     * visible briefly. With fillAfter false the view returns to full alpha, so the end listener
     * hides it and resets progress and preview for the next download.
     */
    private void hideProgressOverlay() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setStartOffset(1000);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setAlpha(1.0f);
                    downloadProgress.setProgress(0);
                    posterImage.setImageResource(R.mipmap.gr_sticker_holder);//恢复预览图片
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressLayout.startAnimation(anim);
    }

    private void onPostersLoaded() {
    }

    /**
     * Ticks 0..32 from downloadPoster map to 0..96 percent (tick 32 gives 96), leaving the final
     * step to onDownloadSuccess, which sets 100.
     */
    private void updateProgress(Long i) throws Exception {
        if (downloading)
            downloadProgress.setProgress((int) (3 * i));
    }

    private void initViews(View root) {
        progressLayout = root.findViewById(R.id.ly_progress);
        posterImage = root.findViewById(R.id.iv_image);
        downloadProgress = root.findViewById(R.id.pb_download);

        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.mid_blue);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = root.findViewById(R.id.recycler_view);
        adapter = new PosterFlowFragment.PosterFlowAdapter();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Adds only a bottom offset of 5 dp under each cell, giving the vertical gap between rows;
        // no side offsets are set.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int spacing = DensityUtils.dp2px(5.f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        });
    }

    private void onPosterClick(TPhotoComposeInfo poster) {
        if (poster == null)
            return;
        // A non-null result is the stored info of an already downloaded template, and its
        // imageCount and resId are passed to the picker rather than the list entry's.
        TPhotoComposeInfo info = PosterManager.getInstance().getDownloadedInfo(poster.resId);
        if (info != null) {//已下载
            NewPhotoSelectorActivity.startFromPosterWithRes(getActivity(), info.imageCount, info.resId);
        } else {//未下载
            checkUnlockAndDownload(poster);
        }
    }

    private void checkUnlockAndDownload(TPhotoComposeInfo info) {
        // Downloads directly when any of three checks passes: the template is not VIP, the user is
        // VIP, or a rewarded ad already unlocked this resId. Otherwise the unlock dialog takes
        // over.
        if (!info.isVip || VipUtils.isVip(getContext()) || AdUnlockManager.getInstance().isPosterResUnlocked(info.resId)) {//free poster template
            downloadPoster(info);
        } else {//vip poster template
            showAdLockDialog(info);
        }
    }

    private void calcItemWidth() {
        // Example: if the screen width is 1080 and dp2px(15) returns 45, each cell is 540 - 45 =
        // 495 pixels wide.
        itemWidth = DensityUtils.getScreenWidth() / 2 - DensityUtils.dp2px(15);
    }

    /**
     * Null or empty JSON, or any exception, leaves the current list in place. A successful parse
     * replaces the list even when it is empty or null, after which the grid shows no cells.
     */
    private void parsePosterList(String json) {
        try {
            if (TextUtils.isEmpty(json))
                return;

            posters = BaseJson.get().toList(json, TPhotoComposeInfo.class);
            adapter.notifyDataSetChanged();
            if (posters != null && posters.size() > 0) {
                onPostersLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observePurchase() {
        // The subscription is kept in disposable so onDestroy can release it; the action name is
        // compared case-insensitively.
        disposable = RxBus.getInstance().toObservable(AppEvent.class).subscribe(new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent appEvent) throws Exception {
                if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.action)) {
                    // Rebinding recomputes every badge from the current VIP state, and the open
                    // unlock dialog is closed.
                    adapter.notifyDataSetChanged();
                    if (adLockDialog != null) {
                        adLockDialog.dismissAllowingStateLoss();
                        adLockDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Reads a local copy of the same config so the grid can show content before the remote fetch
     * returns; read or parse errors are only printed.
     */
    private void loadLocalConfig() {
        try {
            String json = FileUtils.readText(getContext(), "json_poster_recommend_config.json");
            if (!TextUtils.isEmpty(json))
                parsePosterList(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        refreshLayout.setRefreshing(true);
        // The callback parses only on success but always stops the spinner, so a failed fetch
        // keeps whatever list was shown before.
        RemoteConfigLoader.getInstance().loadConfig("json_poster_recommend_config", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    parsePosterList(configResult.content);
                }
                refreshLayout.setRefreshing(false);
                return null;
            }
        });
    }

    @Override
    public void onRefresh() {
        fetchRemoteConfig();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before any binding, since onBindViewHolder sizes each cell from itemWidth.
        calcItemWidth();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_poster, container, false);
        initViews(root);
        loadLocalConfig();
        fetchRemoteConfig();
        observePurchase();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the purchase-event subscription so the callback no longer touches this
        // fragment's adapter or dialog.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onReset() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds posters by position. Each cell keeps the shared itemWidth and takes its height from
     * the template's aspect ratio, which gives the staggered columns their varying heights.
     */
    private class PosterFlowAdapter extends RecyclerView.Adapter<PosterViewHolder> {

        @NonNull
        @Override
        public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_poster_res_holder, parent, false);
            return new PosterViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
            // Any exception while binding is printed and the cell is left as it was.
            try {
                final TPhotoComposeInfo poster = posters.get(position);
                // A downloaded entry's stored info supplies the icon and size; otherwise the list
                // entry itself is used.
                TPhotoComposeInfo info = PosterManager.getInstance().getDownloadedInfo(poster.resId);
                if (info == null) {//未下载
                    Glide.with(holder.getImageView()).load(poster.icon).transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.getImageView());
                    holder.getLockView().setVisibility(View.VISIBLE);
                    // The lock badge appears only for a VIP template the user neither owns nor has
                    // ad-unlocked; every other undownloaded template gets the download badge.
                    holder.setBadge(poster.isVip
                            && !VipUtils.isVip(getContext())
                            && !AdUnlockManager.getInstance().isPosterResUnlocked(poster.resId) ? R.mipmap.gr_lock : R.mipmap.gr_download);
                    info = poster;
                } else {//已下载
                    // Cancels any pending Glide load on this recycled view so it cannot overwrite
                    // the bitmap set next.
                    Glide.with(holder.getImageView()).clear(holder.getImageView());
                    holder.getImageView().setImageBitmap(info.getIconBitmap());
                    holder.getLockView().setVisibility(View.INVISIBLE);
                }
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.getRootView().getLayoutParams();
                p.width = itemWidth;
                // Example: itemWidth 495 and a 600 x 900 template give a height of 495 * 900 / 600
                // = 742; the 1.0f factor keeps the division in floating point.
                p.height = (int) (itemWidth * info.height * 1.0f / info.width);
                DebugLog.logMessage("poster w = " + info.width + " h = " + info.height);
                holder.getRootView().requestLayout();

                // The listener captures this position's poster, so each rebind replaces it with
                // the current entry.
                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPosterClick(poster);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            if (posters != null) {
                return posters.size();
            }
            return 0;
        }
    }

    /**
     * The dialog opens only when the context is a BaseActivity, whose fragment manager hosts it. A
     * call while a dialog is already open does nothing.
     */
    private void showAdLockDialog(TPhotoComposeInfo info) {
        if (getContext() instanceof BaseActivity) {
            if (adLockDialog != null) return;
            adLockDialog = UnlockDialog.showWithBitmap(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock", info.icon, info.getIconBitmap(), new UnlockDialog.UnlockListener() {
                @Override
                public void onOkClick() {
                    Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "HomePosterFlowLib");
                    tryRewardAd(info);
                }

                @Override
                public void onCloseClick() {
                    if (adLockDialog != null) {
                        adLockDialog.dismiss();
                        adLockDialog = null;
                    }
                }
            });
        }
    }


    /**
     * Only onUserEarnedReward records the unlock and starts the download, so an ad closed or
     * failing to show grants nothing.
     */
    private void showRewardAd11(TPhotoComposeInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd(
                    (BaseActivity) getContext(),
                    "",
                    new RewardAdManager.RewardedAdActionListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                            if (info != null) {
                                // Recording the unlock first means later badge checks and
                                // checkUnlockAndDownload treat this template as free.
                                AdUnlockManager.getInstance().addPosterResAdId(info.resId);
                                downloadPoster(info);
                            }
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            DebugLog.logMessage("onRewardedAdClosed");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {

                            DebugLog.logMessage("onRewardedAdFailedToShow = " + adError.getMessage());

                        }

                        @Override
                        public void onRewardedAdOpened() {
                            DebugLog.logMessage("onRewardedAdOpened");
                            // The unlock dialog is dismissed as soon as the ad covers the screen.
                            if (adLockDialog != null) {
                                adLockDialog.dismiss();
                                adLockDialog = null;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the overlay preview to the template's aspect ratio at the preview's current width,
     * loads the template icon into it, and starts progress ticks. The download itself is handed to
     * PosterDownloader, and both of its callbacks stop the ticks and fade the overlay out.
     */
    private void downloadPoster(TPhotoComposeInfo info) {
        downloading = true;
        showProgress();
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) posterImage.getLayoutParams();
        // Example: a preview width of 600 and a 600 x 900 template give a preview height of 600 *
        // 900 / 600 = 900.
        p.height = (int) (p.width * info.height * 1.0f / info.width);
        posterImage.requestLayout();
        Glide.with(this).load(info.icon).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).centerCrop())
                .into(posterImage);
        // simulated progress ticks while the download runs
        Disposable[] disposables = {
                Observable.intervalRange(0L, 33L, 0L, 100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(i -> updateProgress(i))
        };
        // disposables[0] holds the tick subscription; both outcomes dispose it so no further ticks
        // reach the progress bar.
        PosterDownloader.getInstance().download(info, new PosterDownloader.DownloadListener() {
            @Override
            public void onDownloadSuccess(TPhotoComposeInfo info) {
                downloading = false;
                if (disposables[0] != null) {
                    disposables[0].dispose();
                }
                // Rebinding switches the tapped cell to its downloaded icon and hides its lock.
                adapter.notifyDataSetChanged();
                downloadProgress.setProgress(100);
                hideProgressOverlay();
            }

            @Override
            public void onDownloadFailed(TPhotoComposeInfo info) {
                downloading = false;
                if (disposables[0] != null) {
                    disposables[0].dispose();
                }
                hideProgressOverlay();
                // The toast is shown only while the fragment is still attached, since the callback
                // can arrive after it has left its activity.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void tryRewardAd(TPhotoComposeInfo info) {

        // A ready ad plays at once; otherwise the dialog shows a waiting state while an ad loads.
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd11(info);
        } else {
            if (adLockDialog != null)
                adLockDialog.showVideoAdWaiting();
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // If the user closed the dialog while the ad was loading, the loaded ad is not
                    // shown.
                    if (adLockDialog == null) return;

                    showRewardAd11(info);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (adLockDialog != null)
                        adLockDialog.showNoAdState();

                    // A failed load still starts the download, so the template stays available
                    // when no ad can be loaded.
                    downloadPoster(info);
                }
            });
        }
    }
}
