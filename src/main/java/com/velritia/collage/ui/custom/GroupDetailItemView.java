/*
 * Shows a detail panel for one resource group, with a two-column grid of item icons and buttons to
 * download or use, unlock, close and go pro; infoMode selects whether the group holds stickers,
 * posters or patterns. bindGroup stores the mode and group, then refreshItems rebuilds the grid
 * from locally known items and decides the shared unlocked flag, and refreshViews derives labels
 * and visibility from that flag plus VIP, rating and ad-unlock state. Each mode has its own
 * download path that converts group items into its downloader's model, drives the progress bar and
 * reports completion through DetailListener. Locked groups go through a rewarded-ad flow that
 * records an ad unlock for the group id and then starts the download. The mode must be set before
 * the group, because refreshItems, the lock checks and the download dispatch all branch on it.
 */
package com.velritia.collage.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.stickers.helpr.StickerDownloadManager;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vip.VipUtils;
import io.reactivex.functions.Consumer;

/**
 * Every constructor calls initViews, so the child views and the adapter exist before any setter or
 * click can run.
 */
public class GroupDetailItemView extends FrameLayout {

    private final String tag = "FilterDetailItemView";

    /**
     * A value other than 0, 1 or 2 makes isLocked return false, leaves the adapter's items
     * unchanged in refreshItems, picks the pattern count string in refreshViews and starts no
     * downloader in startDownload.
     */
    private int infoMode = 0; // 0 stickers, 1 posters, 2 patterns

    private RecyclerView recyclerView;
    private TextView nameText;
    private TextView countText;
    private FrameLayout downloadButton;
    private FrameLayout rateButton;
    private TextView downloadText;
    private TextView rateText;
    private FrameLayout closeButton;
    private FrameLayout proButton;
    private ProgressBar progressBar;
    /**
     * True when refreshItems finds every item of the group locally, or after a successful
     * download; it chooses "use" over "download" on the action button and makes needsUnlock return
     * false.
     */
    private boolean unlocked = false;
    /**
     * Set by startDownload and cleared in the completion callbacks of each download path, so
     * repeated taps during an asynchronous download return early.
     */
    private boolean downloading = false;

    private DetailAdapter adapter;
    private GroupBaseInfo<? extends BaseResInfo> groupInfo;
    private DetailListener listener;

    private int progress = 0;

    private int itemLimit = 3;

    public GroupDetailItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GroupDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Host callbacks. onGroupActionClicked fires on each tap of the action button before the
     * download-or-use decision, passing the current unlocked flag as downloaded;
     * onDownloadStateChanged reports the outcome of each finished download with the group id.
     */
    public interface DetailListener {
        void onGroupActionClicked(int groupId, boolean downloaded);

        void onUseGroup(int groupId);

        void onCloseClicked();

        void onDownloadStateChanged(boolean success, int groupId);

        void onProClicked();
    }

    /**
     * The item list is replaced wholesale by setItems, which does not notify the RecyclerView;
     * refreshItems calls notifyDataSetChanged after it.
     */
    private class DetailAdapter extends RecyclerView.Adapter<ItemHolder> {
        ArrayList<? extends BaseResInfo> items = new ArrayList<>();

        @NotNull
        @Override
        public ItemHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_group_detail_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NotNull ItemHolder holder, int position) {
            // Chooses between a remote load and a bitmap from the model, based on whether the
            // chosen string contains "http".
            BaseResInfo info = items.get(position);
            if (!TextUtils.isEmpty(info.icon)) {
                String url = info.icon;
                // While the group is not unlocked, an item whose icon is a local path falls back
                // to its previewUrl. For example, unlocked false, icon "stickers/42_icon.png" and
                // an http previewUrl loads the preview through Glide; once unlocked, the same item
                // shows getIconBitmap instead.
                if (!unlocked && !info.icon.contains("http") && !TextUtils.isEmpty(info.previewUrl)) {
                    url = info.previewUrl;
                }
                if (!url.contains("http")) {
                    // Clearing Glide's request for this recycled ImageView first stops an earlier
                    // remote load from replacing the bitmap set on the next line.
                    com.bumptech.glide.Glide.with(App.getInstance()).clear(holder.iconView);
                    holder.iconView.setImageBitmap(info.getIconBitmap());
                } else {
                    com.bumptech.glide.Glide.with(App.getInstance().getApplicationContext())
                            .load(url)
                            .into(holder.iconView);
                }
            } else {
                // Resource id 0 empties the image, so a recycled holder does not keep the previous
                // item's icon.
                holder.iconView.setImageResource(0);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        public void setItems(ArrayList<? extends BaseResInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return items != null ? items.size() : 0;
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iv_icon_image);
            if (infoMode == 2) {
                iconView.setBackgroundResource(R.drawable.corner_bg_white);
            } else {
                iconView.setBackgroundResource(R.drawable.corner_bg_white);
            }
        }
    }

    /**
     * Inflates the panel into this FrameLayout and wires a two-column grid; all four buttons share
     * clickHandler, which tells them apart by view id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_filter_detail, this);

        recyclerView = findViewById(R.id.detail_recycler_view);
        nameText = findViewById(R.id.tv_name);
        countText = findViewById(R.id.tv_num);
        proButton = findViewById(R.id.btn_pro);
        downloadButton = findViewById(R.id.btn_download);
        rateButton = findViewById(R.id.btn_rate);
        downloadText = findViewById(R.id.tv_download);
        rateText = findViewById(R.id.tv_rate);
        closeButton = findViewById(R.id.btn_filter_close);
        progressBar = findViewById(R.id.pb_download);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        // Converted once and captured by the decoration below, which applies it to every cell.
        final int margin = DensityUtils.toPx(8.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the left and bottom offsets are set, which gives every cell a gap on those
                // two sides.
                outRect.left = outRect.bottom = margin;
            }
        });

        downloadButton.setOnClickListener(clickHandler);
        rateButton.setOnClickListener(clickHandler);
        closeButton.setOnClickListener(clickHandler);
        proButton.setOnClickListener(clickHandler);

    }

    /**
     * Needs a non-null groupInfo; its only caller, refreshItems, returns early on null. The count
     * is formatted into a mode-specific string and is 0 when items is null.
     */
    private void refreshViews() {
        nameText.setText(groupInfo.groupName);
        countText.setText(String.format(getResources().getString(infoMode == 0 ? R.string.sticker_num :
                infoMode == 1 ? R.string.poster_num : R.string.bg_num), groupInfo.items == null ? 0 : groupInfo.items.size()));
        downloadText.setText(getResources().getString(unlocked ?
                R.string.use : R.string.download));
        // Shown only while needsUnlock is true, that is, the group is not unlocked and still needs
        // either a rating or an ad or VIP unlock.
        rateButton.setVisibility(needsUnlock(groupInfo) ? VISIBLE : INVISIBLE);
        // Label precedence: a VIP group for a non-VIP user gets the ad-unlock label, otherwise a
        // group that needs reviewing gets the rate label, otherwise plain download.
        rateText.setText(getResources().getText(
                (groupInfo.isVip && !VipUtils.isVip(getContext())) ? R.string.unlock_ad :
                        (groupInfo.needReviewing ? R.string.rate_to_unlock : R.string.download)));
        Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to 16dp square
        // first; it is attached only in the ad-unlock case.
        drawable.setBounds(0, 0, DensityUtils.toPx(16.0F), DensityUtils.toPx(16.0F));
        rateText.setCompoundDrawables( groupInfo.isVip && !VipUtils.isVip(getContext()) ? drawable : null, null, null, null);
        // The pro button is visible only when ads are enabled, the group is VIP and the user is
        // not VIP.
        proButton.setVisibility(!App.adEnabled || !groupInfo.isVip ||
                VipUtils.isVip(getContext()) ? GONE : VISIBLE);
    }

    /**
     * Does not refresh anything; call it before setGroupInfo, or use bindGroup.
     */
    public void setInfoMode(int infoMode) {
        this.infoMode = infoMode;
    }

    /**
     * Rebuilds items and labels at once, using whatever infoMode is set now.
     */
    public void setGroupInfo(GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        this.groupInfo = groupInfo;
        refreshItems();
    }

    /**
     * Checked in order: already unlocked or no group gives false; a group that needs reviewing
     * from a user who has not rated gives true; otherwise the VIP and ad-unlock check decides. For
     * example, a VIP group that is not yet downloaded, for a non-VIP user who has rated and has no
     * ad unlock, returns true through isLocked.
     */
    public boolean needsUnlock(GroupBaseInfo groupInfo) {
        if (unlocked) {
            return false;
        }
        if (groupInfo == null) {
            return false;
        }
        if (groupInfo.needReviewing && !VipUtils.ProStatusChecker.hasRated(getContext())) {
            return true;
        }
        return isLocked(groupInfo);
    }

    /**
     * Locked means a VIP group, a non-VIP user and no recorded ad unlock for this group id. Each
     * mode queries its own unlock record, so unlocking sticker group 7 does not unlock poster
     * group 7.
     */
    private boolean isLocked(GroupBaseInfo groupInfo) {
        if (infoMode == 0) {
            return (groupInfo.isVip && !VipUtils.isVip(getContext())
                    && !AdUnlockManager.getInstance().isStickerResUnlocked(groupInfo.groupId));
        } else if (infoMode == 1) {
            return (groupInfo.isVip && !VipUtils.isVip(getContext())
                    && !AdUnlockManager.getInstance().isPosterResUnlocked(groupInfo.groupId));
        } else if (infoMode == 2) {
            return (groupInfo.isVip && !VipUtils.isVip(getContext())
                    && !AdUnlockManager.getInstance().isPatternAdUnlocked(groupInfo.groupId));
        }
        return false;
    }

    /**
     * For stickers and posters, unlocked starts true and turns false as soon as any item is
     * missing from the local manager; a model built from the group item takes its place, so the
     * grid keeps one cell per item. With five items of which four are found, unlocked ends false
     * and the grid shows five cells.
     */
    private void refreshItems() {
        if (groupInfo == null) return;
        if (infoMode == 0) {
            final ArrayList<StickerInfo> stickerList = new ArrayList<>();
            unlocked = true;
            // With no scheduler, fromIterable, map and subscribe run synchronously on this thread,
            // so the list is complete before setItems.
            Observable.fromIterable(groupInfo.items)
                    .map(info -> {
                        StickerInfo stickerInfo = StickerInfoManager.getInstance().findById(info.resId);
                        if (stickerInfo == null) {
                            unlocked = false;
                            stickerInfo = new StickerInfo(info);
                        }
                        return stickerInfo;
                    }).subscribe(si -> {
                if (si != null) {
                    stickerList.add(si);
                }
            });
            adapter.setItems(stickerList);
        } else if (infoMode == 1) {
            unlocked = true;
            final ArrayList<TPhotoComposeInfo> posterList = new ArrayList<>();
            Observable.fromIterable(groupInfo.items)
                    .map(info -> {
                        TPhotoComposeInfo posterInfo = PosterManager.getInstance().findPosterById(info.resId);
                        if (posterInfo == null) {
                            posterInfo = new TPhotoComposeInfo(info);
                            unlocked = false;
                        }
                        return posterInfo;
                    }).subscribe(posterList::add);
            adapter.setItems(posterList);
        } else if (infoMode == 2) {
            // Patterns count as unlocked only when the whole group is found locally; its stored
            // backgrounds then replace the group's item list.
            PatternGroupInfo fileInfo = BackgroundGridsManager.getInstance().findGroupById(groupInfo.groupId);
            unlocked = fileInfo != null;
            if (fileInfo != null) {
                adapter.setItems(new ArrayList<>(fileInfo.getBgInfos()));
            } else {
                adapter.setItems(new ArrayList<>(groupInfo.items));
            }
        }
        // Labels depend on the unlocked value computed above, so refreshViews runs after the grid
        // update.
        adapter.notifyDataSetChanged();
        refreshViews();
    }

    /**
     * Sets the mode before the group so refreshItems takes the right branch.
     */
    public void bindGroup(GroupBaseInfo<? extends BaseResInfo> groupInfo, int mode) {
        this.infoMode = mode;
        setGroupInfo(groupInfo);
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    private OnSingleClickListener clickHandler = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == downloadButton.getId()) {
                onDownloadClicked();
            } else if (v.getId() == rateButton.getId()) {
                onRateClicked();
            } else if (v.getId() == closeButton.getId()) {
                onCloseClicked();
            } else if (v.getId() == proButton.getId()) {
                onProClicked();
            }
        }
    };

    /**
     * Assumes a group is bound, since groupInfo is dereferenced without a check. The listener
     * hears of the tap first, then the view either downloads or, when already unlocked, logs a use
     * event and asks the host to use the group.
     */
    private void onDownloadClicked() {
        if (listener != null) {
            listener.onGroupActionClicked(groupInfo.groupId, unlocked);
        }
        if (!unlocked) {
            startDownload();
        } else {
            Analytics.logEvent("Sticker_Group_Use_Event");
            if (listener != null) {
                listener.onUseGroup(groupInfo.groupId);
            }
        }
    }

    /**
     * Precedence: a locked group goes to the rewarded-ad flow; otherwise a group needing a rating
     * shows the rate dialog, but only when the context is a BaseActivity, and records that it was
     * shown; otherwise the button hides and the download starts.
     */
    private void onRateClicked() {
        if (isLocked(groupInfo)) {
            requestUnlock();
        } else if (groupInfo.needReviewing && !VipUtils.ProStatusChecker.hasRated(getContext())) {
            Analytics.logEvent("ShowRate", "SaveTimes",
                    infoMode == 0 ? "HomeStickerLib" : infoMode == 1 ? "HomePosterLib" : "HomePatternLib");
            if (getContext() instanceof BaseActivity) {
                RateDialogFragment.showRateDialog(((BaseActivity) getContext()).getSupportFragmentManager());
                VipUtils.ProStatusChecker.recordRateShown(getContext());
            }
        } else {
            rateButton.setVisibility(INVISIBLE);
            startDownload();
        }
    }

    private void onCloseClicked() {
        if (listener != null) {
            listener.onCloseClicked();
        }
    }

    private void onProClicked() {
        if (listener != null) {
            listener.onProClicked();
        }
    }

    /**
     * Returns early while a download runs or no group is bound. The label change, hidden rate
     * button and downloading flag are all set before the asynchronous downloader starts.
     */
    private void startDownload() {
        if (downloading) return;
        if (groupInfo == null) return;
        Analytics.logEvent("Sticker_Group_Download_Event", "groupId", String.valueOf(groupInfo.groupId));
        downloadText.setText(R.string.downloading);
        rateButton.setVisibility(INVISIBLE);
        downloading = true;

        if (groupInfo.items.size() > 10) {
            itemLimit = 1;
        }
        // Clears any leftover fade and puts a small initial fill on the bar before the first
        // progress callback arrives.
        showProgress();

        if (infoMode == 0) {
            downloadStickerGroup();
        } else if (infoMode == 1) {
            downloadPosterGroup();
        } else if (infoMode == 2) {
            downloadPatternGroup();
        }
    }

    /**
     * The local groupInfo shadows the field and carries the group's id, name, zip URL and flags
     * for the downloader; the callbacks reach the bound group through GroupDetailItemView.this to
     * report its id.
     */
    private void downloadPatternGroup() {
        PatternGroupInfo groupInfo = new PatternGroupInfo();
        groupInfo.resId = this.groupInfo.groupId;
        groupInfo.name = this.groupInfo.groupName;
        groupInfo.zipUrl = this.groupInfo.zipUrl;
        groupInfo.isVip = this.groupInfo.isVip;
        groupInfo.needReviewing = this.groupInfo.needReviewing;
        DebugLog.logMessage("item Size = " + this.groupInfo.items.size());
        // Only PatternInfo items are kept; toList emits one list after every item has passed the
        // filter.
        Observable.fromIterable(this.groupInfo.items)
                .filter(info -> info instanceof PatternInfo)
                .map(info -> (PatternInfo) info)
                .toList()
                .subscribe(list -> {
                    DebugLog.logMessage("after filter size = " + list.size());
                    groupInfo.setBgInfos(new ArrayList<>(list));
                    PatternDownloader.getInstance().downloadPattern(groupInfo, new PatternDownloader.DownloadListener() {
                        @Override
                        public void onDownloaded(PatternGroupInfo info) {
                            if (listener != null) {
                                listener.onDownloadStateChanged(true, GroupDetailItemView.this.groupInfo.groupId);
                            }
                            unlocked = true;
                            downloading = false;
                            downloadText.setText(R.string.use);
                            rateButton.setVisibility(INVISIBLE);
                            fadeOutProgress();
                        }

                        @Override
                        public void onFailed(PatternGroupInfo info) {
                            if (listener != null) {
                                listener.onDownloadStateChanged(false, GroupDetailItemView.this.groupInfo.groupId);
                            }
                            unlocked = false;
                            downloading = false;
                            downloadText.setText(R.string.download);
                            // unlocked is false again here, so visibility reflects only the VIP,
                            // ad-unlock and rating state.
                            rateButton.setVisibility(needsUnlock(GroupDetailItemView.this.groupInfo) ? VISIBLE : INVISIBLE);
                            resetProgress();
                        }

                        @Override
                        public void onProgress(float progress) {
                            // The fraction is scaled by 100, so 0.37 becomes 37.
                            progressBar.setProgress((int) (progress * 100));
                        }
                    });
                });
    }

    /**
     * Copies id, icon, VIP flag, zip URL and name into fresh poster models for PosterDownloader;
     * unlike the pattern path, groupInfo here refers to the field.
     */
    private void downloadPosterGroup() {
        Observable.fromIterable(this.groupInfo.items)
                .map(info -> {
                    TPhotoComposeInfo composeInfo = new TPhotoComposeInfo();
                    composeInfo.resId = info.resId;
                    composeInfo.icon = info.icon;
                    composeInfo.isVip = info.isVip;
                    composeInfo.zipUrl = info.zipUrl;
                    composeInfo.name = info.name;
                    return composeInfo;
                }).toList().subscribe(new Consumer<List<TPhotoComposeInfo>>() {
                    @Override
                    public void accept(List<TPhotoComposeInfo> list) throws Exception {
                        PosterDownloader.getInstance().downloadPosters(list, new PosterDownloader.PosterDownloadListener() {
                            @Override
                            public void onSucceed(List<TPhotoComposeInfo> posterInfos) {
                                DebugLog.logMessage("onPosterDownloadArraySucceed");
                                if (listener != null) {
                                    listener.onDownloadStateChanged(true, groupInfo.groupId);
                                }
                                unlocked = true;
                                downloading = false;
                                downloadText.setText(R.string.use);
                                rateButton.setVisibility(INVISIBLE);
                                fadeOutProgress();
                            }

                            @Override
                            public void onFailed(List<TPhotoComposeInfo> posterInfos) {
                                DebugLog.logMessage("onPosterDownloadArrayFailed");
                                if (listener != null) {
                                    listener.onDownloadStateChanged(false, groupInfo.groupId);
                                }
                                unlocked = false;
                                downloading = false;
                                downloadText.setText(R.string.download);
                                rateButton.setVisibility(needsUnlock(groupInfo) ? VISIBLE : INVISIBLE);
                                resetProgress();
                            }

                            @Override
                            public void onProgress(TPhotoComposeInfo posterInfo, float progress) {
                                DebugLog.logMessage("onPosterDownloadProgress = " + progress);
                                // Each callback carries a single poster's progress, so the shared
                                // bar shows whichever poster reported last.
                                progressBar.setProgress((int) (progress * 100));
                            }
                        });
                    }
                });
    }

    /**
     * Builds local asset paths from each resId while keeping the remote icon as previewUrl, the
     * fallback onBindViewHolder uses while the group is not unlocked. For resId 42 the paths are
     * "stickers/42_icon.png" and "stickers/42_src.png".
     */
    @SuppressLint("DefaultLocale")
    private void downloadStickerGroup() {
        Observable.fromIterable(groupInfo.items)
                .map(info -> {
                    StickerInfo stickerInfo = new StickerInfo();
                    stickerInfo.resId = info.resId;
                    stickerInfo.icon = String.format("stickers/%d_icon.png", info.resId);
                    stickerInfo.src = String.format("stickers/%d_src.png", info.resId);
                    stickerInfo.previewUrl = info.icon;
                    return stickerInfo;
                }).toList().subscribe(new Consumer<List<StickerInfo>>() {
                    @Override
                    public void accept(List<StickerInfo> stickerInfoList) throws Exception {
                        StickerCategoryInfo categoryInfo = new StickerCategoryInfo();
                        // The group id doubles as the category id, so the categoryId passed to
                        // onFinished is the value forwarded to the listener.
                        categoryInfo.listId = groupInfo.groupId;
                        categoryInfo.listArray = stickerInfoList;
                        StickerDownloadManager.CategoryDownloader.getInstance().download(categoryInfo,
                                new StickerDownloadManager.CategoryDownloader.BatchCallback() {
                            @Override
                            public void onBatchStart(int total) {
                            }

                            @Override
                            public void onItemProgress(StickerInfo stickerInfo, float itemProgress) {
                                progressBar.setProgress((int) (itemProgress * 100));
                            }

                            @Override
                            public void onFinished(boolean success, int categoryId) {
                                downloading = false;
                                // refreshItems then recomputes unlocked from StickerInfoManager
                                // lookups, so the label and rate button below follow which
                                // stickers are found locally rather than the raw success flag.
                                unlocked = success;
                                refreshItems();
                                if (listener != null) {
                                    listener.onDownloadStateChanged(success, categoryId);
                                }
                                downloadText.setText(unlocked ?
                                        R.string.use : R.string.download);
                                rateButton.setVisibility(needsUnlock(groupInfo) ? VISIBLE : INVISIBLE);
                                // Success keeps the full bar briefly and fades it; failure hides
                                // it at once.
                                if (success) {
                                    fadeOutProgress();
                                } else {
                                    resetProgress();
                                }
                            }
                        });
                    }
                });
    }

    private void fadeOutProgress() {
        // Keeps the finished bar visible for one second, then fades it over 300ms. onAnimationEnd
        // hides the view and restores alpha and progress; the faded fill stays until showProgress
        // clears the animation, so the next download starts from a visible, empty bar.
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setAlpha(1f);
                    resetProgress();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(animation);
    }

    /**
     * Zeroes both the bar and the progress field and hides the bar; it runs on failure and at the
     * end of the fade.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        progress = 0;
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        progressBar.clearAnimation();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(5);
    }

    /**
     * Casts the context to BaseActivity; any exception thrown while showing, including a failed
     * cast, is caught and printed, and nothing is unlocked.
     */
    private void showRewardAd6() {
        try {
            final RewardAdManager rewardAdManager = RewardAdManager.getInstance();
            rewardAdManager.showRewardAd((BaseActivity) getContext(), "",
                    new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
                    // Once the ad opens, the waiting dialog is no longer needed and the field is
                    // cleared.
                    if (unlockDialog != null) {
                        unlockDialog.dismiss();
                        unlockDialog = null;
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

                // Only an earned reward records the unlock, under the current mode's record for
                // this group id, so isLocked turns false for it; closing or failing to show the ad
                // only logs.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                    if (groupInfo != null) {
                        if (infoMode == 0) {
                            AdUnlockManager.getInstance().addStickerResAdId(groupInfo.groupId);
                        } else if (infoMode == 1) {
                            AdUnlockManager.getInstance().addPosterResAdId(groupInfo.groupId);
                        } else if (infoMode == 2) {
                            AdUnlockManager.getInstance().addPatternAdId(groupInfo.groupId);
                        }
                        // Returns early if a download is already running.
                        startDownload();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-null while the waiting dialog is on screen; it is cleared when the user closes it or the
     * ad opens, and requestUnlock's load callbacks treat it as the sign that the user is still
     * waiting.
     */
    private UnlockDialog unlockDialog;
    private void requestUnlock() {
        // A ready ad is shown at once; otherwise the waiting dialog is shown once and an ad load
        // starts.
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd6();
        } else {
            if (unlockDialog == null) {
                unlockDialog = UnlockDialog.showDialog(((BaseActivity)getContext()).getSupportFragmentManager(), "adlock",
                        groupInfo.groupIcon, groupInfo.getIconBitmap(), 0, true, new UnlockDialog.UnlockListener() {
                            @Override
                            public void onOkClick() {
                            }

                            @Override
                            public void onCloseClick() {
                                if (unlockDialog != null) {
                                    unlockDialog.dismissAllowingStateLoss();
                                    unlockDialog = null;
                                }
                            }
                        });
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // When the user closed the dialog before the load finished, the ad is not
                    // shown.
                    if (unlockDialog == null) return;
                    showRewardAd6();
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + adError.getMessage());
                    if (unlockDialog != null) {
                        unlockDialog.showNoAdState();
                    }
                    // After a failed load the dialog switches to its no-ad state and the download
                    // starts anyway, without recording any ad unlock.
                    startDownload();
                }
            });
        }
    }

}
