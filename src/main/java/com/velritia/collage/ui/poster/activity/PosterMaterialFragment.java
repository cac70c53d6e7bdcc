/*
 * Shows a two-column grid of poster templates grouped into nine sections by how many photos each
 * template takes, with a row of numbered tabs that follows the scroll position. The list comes
 * from a remote config entry parsed into posters, and rowCounts caches how many posters each
 * section has. The adapter, the tab scroll math and the position helpers all read rowCounts, so
 * refreshRowCounts must run after every change to posters and before notifyDataSetChanged. Tapping
 * a poster opens the photo selector when a local copy exists; otherwise it is downloaded. For a
 * VIP poster the user has neither bought nor unlocked, a reward-ad dialog comes first. A download
 * shows an overlay with a timed progress bar that fades out when the download ends.
 */
package com.velritia.collage.ui.poster.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.velritia.collage.ui.poster.model.TPosterListModel;
import com.velritia.collage.ui.poster.view.PosterViewHolder;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.view.TabItemView;
import com.velritia.vhs.glitch.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import analytics.Analytics;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import vip.VipUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PosterMaterialFragment extends PositionedFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PosterMaterialActivity";

    /**
     * Keyed by image count 1 to 9, not by section index, so section s reads key s + 1;
     * refreshRowCounts fills all nine keys.
     */
    private SparseIntArray rowCounts = new SparseIntArray();
    // 每个模块的宽度
    private int itemWidth;
    private RecyclerView recyclerView;
    private PosterMaterialAdapter adapter;
    /**
     * Every poster in the current list, across all sections; the adapter filters it per section on
     * each bind.
     */
    private List<TPhotoComposeInfo> posters;

    private Disposable subscription;
    private LinearLayout tabContainer;

    /**
     * Zero-based tab index, equal to the section index, so tab "3" is stored as 2.
     */
    private int selectedTab = 0;

    private FrameLayout progressLayout;
    private ImageView imageView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UnlockDialog rewardDialog;

    // 点击 Tab 时，后面的 onScrolled 回调不生效
    private boolean ignoreScroll = false;

    /**
     * Stays true while a download runs, so interval ticks that arrive after the download ends
     * cannot overwrite the final 100 progress value.
     */
    private boolean downloading = false;

    /**
     * Sections follow the sticky-free layout of the sectioned adapter: each section is one header
     * followed by its items, with no footer, which is what rowStartPosition and positionOfRow
     * assume when they add 1 per section.
     */
    private class PosterMaterialAdapter extends SectionedRecyclerViewAdapter<HeaderViewHolder, PosterViewHolder, RecyclerView.ViewHolder> {

        @Override
        protected boolean hasFooterInSection(int section) {
            return false;
        }

        @Override
        protected PosterViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int itemViewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_item_poster_res_holder, viewGroup, false);
            return new PosterViewHolder(itemView);
        }

        @Override
        protected void onBindItemViewHolder(final PosterViewHolder posterViewHolder, int section, int row) {
            try {
                // Section s holds posters whose imageCount is s + 1, rebuilt from posters on every
                // bind, so row indexes the filtered list in posters order.
                List<TPhotoComposeInfo> tPhotoComposeInfos = postersWithImageCount(section + 1);
                final TPhotoComposeInfo posterInfo = tPhotoComposeInfos.get(row);
                // A local copy decides the whole look of the cell: its bitmap and no lock overlay,
                // otherwise the remote icon plus a lock overlay and a badge.
                TPhotoComposeInfo localPoster = PosterManager.getInstance().findLocalPoster(posterInfo.resId);

                if (localPoster == null) {
                    Glide.with(posterViewHolder.getImageView()).load(posterInfo.icon)
                            .transition(DrawableTransitionOptions.withCrossFade()).into(posterViewHolder.getImageView());
                    posterViewHolder.getLockView().setVisibility(View.VISIBLE);
                    localPoster = posterInfo;

                    // Same test as checkVipAndDownload, so the badge shows download when a tap
                    // would download directly and lock when a tap would open the reward dialog.
                    final int iconId = (!posterInfo.isVip || VipUtils.isVipUser(getContext())
                            || AdUnlockManager.getInstance().isPosterResUnlocked(posterInfo.resId)) ? R.mipmap.gr_download : R.mipmap.gr_lock;
                    posterViewHolder.setBadge(iconId);
                } else {
                    // Clears any pending Glide load on this recycled view so a remote icon
                    // requested for an earlier binding cannot replace the local bitmap.
                    Glide.with(posterViewHolder.getImageView()).clear(posterViewHolder.getImageView());

                    posterViewHolder.getImageView().setImageBitmap(localPoster.getIconBitmap());
                    posterViewHolder.getLockView().setVisibility(View.INVISIBLE);
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)posterViewHolder.getRootView().getLayoutParams();
                layoutParams.width = itemWidth;
                // Height keeps the poster's aspect ratio from whichever info is shown, e.g.
                // itemWidth 495 with an 800x1200 poster gives 495 * 1200 / 800 = 742.
                layoutParams.height = (int)(itemWidth  * localPoster.height * 1.0f / localPoster.width);
                posterViewHolder.getRootView().requestLayout();

                posterViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPosterClicked(posterInfo);
                    }
                });
            } catch (Exception e) {
                // Any failure here, such as a missing element, leaves the cell as it was recycled
                // rather than crashing the list.
                e.printStackTrace();
            }
        }

        @Override
        protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the layout params of the header root are not taken
            // from the RecyclerView.
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_header_stickerinfo, null, false);
            return new HeaderViewHolder(headerView);
        }

        @Override
        protected void onBindSectionHeaderViewHolder(HeaderViewHolder headerViewHolder, int section) {
            final int count = section + 1;

            // One photo reads "1 Photo", any other count reads for example "4 Photos".
            String title = String.format("%d %s", count, count == 1 ? "Photo" : "Photos");
            headerViewHolder.setTitle(title);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup viewGroup, int viewType) {
            return null;
        }

        @Override
        protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder viewHolder, int section) {

        }

        @Override
        protected int getSectionCount() {
            // Fixed at nine sections to match the nine rowCounts keys and the nine tabs.
            return 9;
        }

        @Override
        protected int getItemCountForSection(int section) {
            // Before rowCounts is filled its size is 0, so every section reports no items; once
            // filled it has nine entries, covering sections 0 to 8.
            if (rowCounts.size() > section) {
                return rowCounts.get(section + 1);
            }
            return 0;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Looks up the local copy by resId instead of trusting the tapped info, so a poster downloaded
     * since the cell was bound opens straight away.
     */
    private void onPosterClicked(TPhotoComposeInfo posterInfo) {
        if (posterInfo == null) return;

        final TPhotoComposeInfo localPoster = PosterManager.getInstance().findLocalPoster(posterInfo.resId);
        if (localPoster != null) {
            NewPhotoSelectorActivity.startFromPosterWithRes(getActivity(), localPoster.imageCount, localPoster.resId);
        } else {
            checkVipAndDownload(posterInfo);
        }
    }

    private void checkVipAndDownload(final TPhotoComposeInfo posterInfo) {
        // Downloads directly for free posters, VIP users and posters already unlocked through an
        // ad; only the remaining case goes to the reward dialog.
        if (!posterInfo.isVip  || VipUtils.isVipUser(getContext()) || AdUnlockManager.getInstance().isPosterResUnlocked(posterInfo.resId)) {
            downloadPoster(posterInfo);
        } else {
            // 弹出奖励广告框
            showRewardDialog(posterInfo);
        }
    }

    private void initItemSize() {
        final int width = DensityUtils.getScreenWidth();
        final int space = DensityUtils.dpToPx(15);

        // Half the screen minus 15 dp per item, e.g. a 1080 px screen at 3 px per dp gives 540 -
        // 45 = 495 px.
        itemWidth = width / 2 - space;
        // Starts from the poster list PosterManager already holds, so the grid can draw before the
        // remote fetch finishes.
        posters = PosterManager.getInstance().getPosterList();
        refreshRowCounts();
    }

    private void subscribeAppEvents() {
        // Drops any earlier subscription first, so a new view does not leave two listeners on the
        // bus.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = RxBus.getInstance().observe(AppEvent.class)
                .subscribe(new Consumer<AppEvent>() {
                    @Override
                    public void accept(AppEvent appEvent) throws Exception {
                        // After an ad-removal purchase, rebinding the cells updates their badges,
                        // and an open unlock dialog is closed; allowing state loss lets this run
                        // even after the host has saved its state.
                        if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.name)) {
                            adapter.notifyDataSetChanged();
                            if (rewardDialog != null) {
                                rewardDialog.dismissAllowingStateLoss();
                                rewardDialog = null;
                            }
                        }
                    }
                });
    }

    /**
     * 重新获取列表
     */
    private void loadPosterList() {
        swipeRefreshLayout.setRefreshing(true);

        // The callback replaces posters only when the fetch succeeds and parses to a non-empty
        // list, taking the first model; on any other result the current list stays.
        RemoteConfigLoader.getInstance().fetchConfig("json_poster_material", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    String content = configResult.content;
                    List<TPosterListModel> models = BaseJson.get().toList(content, TPosterListModel.class);
                    if (models != null && models.size() > 0) {
                        TPosterListModel model = models.get(0);
                        posters = model.getMagsArray();
                        refreshRowCounts();
                        adapter.notifyDataSetChanged();
                        scrollToSelectedPoster();
                    }
                }
                // The refresh spinner is stopped on success and failure alike.
                swipeRefreshLayout.setRefreshing(false);
                return null;
            }
        });

    }

    private void refreshRowCounts() {
        // Counts are recomputed for image counts 1 to 9; posters with any other imageCount fall
        // into no section.
        rowCounts.clear();
        for (int i = 1; i < 10; i++) {
            rowCounts.put(i, countByImageCount(i));
        }
    }

    /**
     * The second call also aligns the target to the top with no offset, which scrollToPosition
     * alone does not guarantee.
     */
    private void scrollToRow(int position) {
        recyclerView.scrollToPosition(position);
        ((GridLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before initViews, since the adapter reads itemWidth, posters and rowCounts as
        // soon as it is attached.
        initItemSize();

        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_poster_material, container, false);
        initViews(root);

        // Needs swipeRefreshLayout and adapter from initViews, and the event subscription needs
        // adapter too.
        loadPosterList();
        subscribeAppEvents();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed here and nulled, so a later onCreateView starts a fresh subscription.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    protected void initViews(View root) {
        progressLayout = root.findViewById(R.id.ly_progress);
        imageView = root.findViewById(R.id.iv_image);
        progressBar = root.findViewById(R.id.pb_download);
        swipeRefreshLayout = root.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.mid_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = root.findViewById(R.id.recycler_view);
        adapter = new PosterMaterialAdapter();

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Lets headers span both columns while poster items take one column each.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int offset = DensityUtils.dpToPx(5);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only a bottom gap is added; horizontal spacing comes from itemWidth being
                // smaller than half the screen.
                outRect.bottom = offset;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state ends the pause set by a tab click, so later user
                // scrolls update the tabs again.
                ignoreScroll = false;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (ignoreScroll) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The first visible position maps to a tab through rowOfPosition; the tab changes
                // only when that row differs from selectedTab.
                int position = layoutManager.findFirstVisibleItemPosition();
                int row = rowOfPosition(position);
                if (row != selectedTab) {
                    deselectTab();
                    selectTab(row);
                    selectedTab = row;
                }
            }
        });

        tabContainer = root.findViewById(R.id.tab_container);
        int itemWidth = DensityUtils.dpToPx(50);
        // Tab 模式下默认选择第一个
        for (int i = 1; i < 10; i++) {
            TabItemView tabItemView = new TabItemView(getContext());
            tabItemView.getTitleView().setText(String.valueOf(i));
            tabItemView.setSelected(i == 1);
            tabItemView.setTag(i);
            tabItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectTab();
                    v.setSelected(true);
                    selectedTab = (int)v.getTag() - 1;

                    // Set before scrolling so the onScrolled callbacks caused by this jump do not
                    // move the selection away from the tapped tab.
                    ignoreScroll = true;
                    scrollToRow(positionOfRow(selectedTab));
                }
            });
            tabItemView.setMinimumWidth(itemWidth);
            LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tabItemView, linearParams);
        }
    }

    private void deselectTab() {
        // Indexes tab children by selectedTab, so it must run before selectedTab changes; an index
        // past the last tab is ignored.
        if (selectedTab < tabContainer.getChildCount()) {
            View child = tabContainer.getChildAt(selectedTab);
            TabItemView tabItemView = (TabItemView) child;
            tabItemView.setSelected(false);
        }
    }

    private void selectTab(int index) {
        if (index < tabContainer.getChildCount()) {
            View child = tabContainer.getChildAt(index);
            TabItemView tabItemView = (TabItemView) child;
            tabItemView.setSelected(true);
        }
    }

    private void updateProgress(Long time) throws Exception {
        if (downloading) {
            // Ticks 0 to 32 give progress 0 to 96, so the bar stops just short of 100 until
            // onDownloadSuccess sets it.
            progressBar.setProgress((time.intValue() * 3));
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void fadeOutProgress() {
        // Waits one second, then fades over 300 ms; when the fade ends the overlay is hidden and
        // reset to full alpha, zero progress and the placeholder image, ready for the next
        // download.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The null check skips the reset when the overlay view was never set.
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setAlpha(1.0f);
                    progressBar.setProgress(0);
                    imageView.setImageResource(R.mipmap.gr_sticker_holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressLayout.startAnimation(animation);
    }

    private void showRewardDialog(final TPhotoComposeInfo info) {
        if (getContext() instanceof BaseActivity) {
            // Only one dialog is kept at a time; a second tap while one is open does nothing.
            if (rewardDialog != null) return;
            rewardDialog = UnlockDialog.showWithBitmap(
                    ((BaseActivity)getContext()).getSupportFragmentManager(),
                    "adlock", info.icon, info.getIconBitmap(), new UnlockDialog.UnlockListener() {
                        @Override
                        public void onOkClick() {
                            // Logged when the user accepts watching an ad, before any ad is
                            // loaded.
                            Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "HomePosterFlowLib");
                            // 广告流程，先加载广告，并在广告完成后，下载资源
                            loadAndShowRewardAd(info);
                        }

                        @Override
                        public void onCloseClick() {
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                                rewardDialog = null;
                            }
                        }
                    }
            );
        }
    }

    private void loadAndShowRewardAd(final TPhotoComposeInfo info) {
        // A ready ad is shown at once; otherwise the dialog shows a waiting state while an ad
        // loads.
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd12(info);
        } else {
            if (rewardDialog != null) {
                rewardDialog.showVideoAdWaiting();
            }

            // 激励广告
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // If the user closed the dialog while the ad was loading, the loaded ad is not
                    // shown.
                    if (rewardDialog == null) return;

                    showRewardAd12(info);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (rewardDialog != null) {
                        // A failed load still downloads the poster, without recording an unlock,
                        // so the user is not blocked when no ad is available.
                        rewardDialog.showNoAdState();
                    }
                    // Runs whether or not the dialog is still open.
                    downloadPoster(info);
                }
            });

        }
    }

    private void showRewardAd12(final TPhotoComposeInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
                    if (rewardDialog != null) {
                        // The unlock dialog is closed as soon as the ad appears on screen.
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    DebugLog.logMessage("onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                    if (info != null) {
                        // The earned reward is recorded before the download starts, so later badge
                        // checks and taps treat this poster as unlocked.
                        AdUnlockManager.getInstance().addPosterResAdId(info.resId);
                        downloadPoster(info);
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // A failure to show only logs; the dialog stays open and nothing is
                    // downloaded.
                    DebugLog.logMessage("onRewardedAdFailedToShow = " + adError.getMessage());
                }
            });
        } catch (Exception e) {
            // Covers the cast of the host to BaseActivity and any error while showing the ad.
            e.printStackTrace();
        }

    }

    private void downloadPoster(final TPhotoComposeInfo info) {
        downloading = true;
        showProgress();
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Keeps the preview at the poster's aspect ratio using the width already in the layout,
        // e.g. width 300 for an 800x1200 poster gives height 450.
        layoutParams.height = (int)(layoutParams.width * info.height * 1.0f / info.width);
        imageView.requestLayout();
        Glide.with(this).load(info.icon).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).centerCrop())
                .into(imageView);
        // The array holds the subscription so the download callbacks can dispose it when the
        // download ends.
        final Disposable[] disposables = new Disposable[1];
        // Emits 0 to 32 every 100 ms starting at once, so the fake progress runs for about 3.2
        // seconds unless the download ends sooner.
        Observable<Long> observable = Observable.intervalRange(0L, 33L, 0L, 100L, TimeUnit.MILLISECONDS);
        disposables[0] = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> updateProgress(time));

        PosterDownloader.getInstance().download(info, new PosterDownloader.DownloadListener() {
            @Override
            public void onDownloadSuccess(TPhotoComposeInfo poster) {
                downloading = false;
                // Rebinding shows the new local copy and hides its lock in the grid.
                adapter.notifyDataSetChanged();
                if (disposables[0] != null) {
                    disposables[0].dispose();
                }
                progressBar.setProgress(100);
                fadeOutProgress();
            }

            @Override
            public void onDownloadFailed(TPhotoComposeInfo poster) {
                downloading = false;
                if (disposables[0] != null) {
                    disposables[0].dispose();
                }
                // The toast needs a context, so it is skipped once the fragment is detached.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                }
                fadeOutProgress();
            }
        });
    }


    /**
     * 根据 position 计算所在的行（Tab 下标）
     */
    private int rowOfPosition(int position) {
        // Position 0 and anything before it map to the first tab.
        if (position > 0) {
            if (position < rowStartPosition(1)) {
                return 0;
            } else if(position < rowStartPosition(2)) {
                return 1;
            } else if(position < rowStartPosition(3)) {
                return 2;
            } else if(position < rowStartPosition(4)) {
                return 3;
            } else if(position < rowStartPosition(5)) {
                return 4;
            } else if(position < rowStartPosition(6)) {
                return 5;
            } else if(position < rowStartPosition(7)) {
                return 6;
            } else if(position < rowStartPosition(8)) {
                return 7;
            } else if(position < rowStartPosition(9)) {
                return 8;
            } else {
                // Position at or past the end of section 8 gives 9, an index past the last tab, so
                // selectTab ignores it.
                return 9;
            }
        }

        return 0;
    }

    /**
     * Position just past section row - 1, i.e. the header of section row. For example, with 4
     * one-photo and 6 two-photo posters, rowStartPosition(1) = 4 + 1 = 5 and rowStartPosition(2) =
     * 5 + 6 + 1 = 12.
     */
    private int rowStartPosition(int row) {
        int position = 0;
        for (int i = 1; i <= row; i++) {
            position += rowCounts.get(i) + 1;
        }

        return position;
    }

    /**
     * Same sum as rowStartPosition, giving the header position of section _row; row 0 and below
     * give 0, the very top.
     */
    private int positionOfRow(int _row) {
        int position = 0;
        if (_row > 0) {
            for (int i = 1;  i < _row + 1; i++) {
                position += rowCounts.get(i) + 1;
            }

            DebugLog.logMessage(" row " + _row + " is postion of " + position);
        }

        return position;
    }

    private void scrollToSelectedPoster() {
        try {
            // Runs only when selectedIndex is positive; it is looked up as a resId in posters.
            if (selectedIndex > 0) {
                TPhotoComposeInfo compose = findPosterByResId(selectedIndex);
                int index = compose.imageCount;
                // Adds the index of the poster in the full list to its image count to get the
                // scroll target.
                int row = indexOfResId(selectedIndex) + index;
                scrollToRow(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int indexOfResId(int resId) {
        for (int i = 0; i < posters.size(); i++) {
            if (resId == posters.get(i).resId) {
                return i;
            }
        }
        // An unknown resId gives 0, the same as the first poster.
        return 0;
    }

    private TPhotoComposeInfo findPosterByResId(int resId) {
        for (int i = 0; i < posters.size(); i++) {
            TPhotoComposeInfo compose = posters.get(i);
            if (compose.resId == resId) {
                return compose;
            }
        }

        return null;
    }

    /**
     * Keeps the order of posters, which fixes which poster each row of a section shows.
     */
    private List<TPhotoComposeInfo> postersWithImageCount(int count) {
        List<TPhotoComposeInfo> composes = new ArrayList<>();
        for (int i = 0; i < posters.size(); i++) {
            TPhotoComposeInfo compose = posters.get(i);
            if (compose.imageCount == count) {
                composes.add(compose);
            }
        }
        return composes;
    }

    private int countByImageCount(int count) {
        int counts = 0;
        for (TPhotoComposeInfo compose : posters) {
            if (compose.imageCount == count) {
                counts++;
            }
        }

        return counts;
    }

    @Override
    public void onRefresh() {
        // A swipe refetches the remote list; the spinner was already turned on by the gesture and
        // loadPosterList sets it again.
        loadPosterList();
    }

    @Override
    public void onReset() {
        // Rebinding all cells refreshes lock badges and local-copy state; before onCreateView the
        // adapter is null and nothing happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
