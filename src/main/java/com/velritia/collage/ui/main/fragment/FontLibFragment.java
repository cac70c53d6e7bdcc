/*
 * Shows a swipe-refreshable list of downloadable fonts and controls whether each one can be
 * downloaded, directly or after a rewarded video ad. The list is first filled from FontManager's
 * cached copy, then replaced by a remote JSON config that Gson parses and FontManager saves.
 * Tapping a downloaded row passes the font to the host listener or the photo selector; tapping any
 * other row runs the lock check. A locked font opens an UnlockDialog, whose OK button loads or
 * shows a reward ad that leads to the download. fontList, unlockDialog and each font's
 * isDownloading flag are shared by the adapter, the dialog, the ad callbacks and the download
 * callbacks, and an RxBus subscription rebinds the rows after a purchase event.
 */
package com.velritia.collage.ui.main.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.text.helpr.FontDownloader;
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.FileSizeUtil;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.vhs.glitch.R;
import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.disposables.Disposable;
import vip.VipUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Implements OnRefreshListener so a swipe on refreshLayout calls onRefresh, which re-fetches the
 * remote font config.
 */
public class FontLibFragment extends PositionedFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "FontLibFragment";
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout progressLayout;
    private ImageView progressImage;
    private ProgressBar progressBar;

    /**
     * Set only in onAttach when the host implements the interface; while it is null, tapping a
     * downloaded font opens the photo selector instead.
     */
    private OnFontClickListener fontClickListener;
    /**
     * Replaced as a whole by refreshFontList and parseFontConfig; the adapter reads it directly,
     * and null counts as zero rows.
     */
    private List<TextFontInfo> fontList;
    /**
     * At most one unlock dialog exists at a time; a non-null value blocks a second dialog and lets
     * a late ad load decide whether to show.
     */
    private UnlockDialog unlockDialog;
    /**
     * RxBus subscription for purchase events, disposed in onDetach.
     */
    private Disposable adSubscription;
    
    /**
     * 字体点击回调接口
     */
    public interface OnFontClickListener {
        void onFontClick(TextFontInfo fontInfo, int position);
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView sizeText;
        private FrameLayout downloadButton;
        private TextView downloadText;

        public FontViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            downloadButton = (FrameLayout) v.findViewById(R.id.btn_download);
            downloadText = (TextView) v.findViewById(R.id.tv_download);
            nameText = (TextView) v.findViewById(R.id.tv_text_font);
            sizeText = (TextView) v.findViewById(R.id.tv_font_file_size);
        }
    }

    /**
     * Binds fontList rows, switching each row between a "use" layout and a "download" layout.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_view_font_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {

            // Each bind overwrites the visibility, text, typeface and listener of a recycled
            // holder, so every branch below must set every view it touches.
            TextFontInfo fontInfo = fontList.get(position);
            String previewIcon = null;
            String url = fontInfo.icon;
            if (!TextUtils.isEmpty(url)) {
                // Derives the white preview image, e.g. ".../a.png?alt=media" becomes
                // ".../a_white.png?alt=media"; URLs without that suffix are unchanged, and a null
                // or empty icon leaves previewIcon null.
                previewIcon = url.replace(".png?alt=media", "_white.png?alt=media");
            }

            // This value is captured once at bind time and reused by the click handler, so a
            // finished download takes effect only after the row is rebound.
            boolean downloaded = FontManager.getInstance().isDownloaded(fontInfo);
            if (downloaded) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(fontInfo.displayName);
                // A downloaded font shows its name drawn in its own typeface instead of the
                // preview image.
                holder.nameText.setTypeface(FontManager.getTypeface(getContext(), fontInfo));
                holder.downloadButton.setBackgroundResource(R.drawable.gr_filter_download_bg);
                holder.downloadText.setText(R.string.use);
                holder.downloadText.setCompoundDrawables(null, null, null, null);
            } else {
                // Integer.MIN_VALUE is Glide's original-size marker, so the preview loads at the
                // source image's own dimensions.
                RequestOptions options = new RequestOptions().override(Integer.MIN_VALUE);
                Glide.with(holder.icon)
                        .load(previewIcon)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.bg_round_rect_gradient);
                holder.downloadText.setText(R.string.download);
                Drawable drawableLeft = getResources().getDrawable(R.mipmap.gr_ad_video_w);
                // setCompoundDrawables draws nothing without explicit bounds, so the ad icon gets
                // a 16x16 dp box here.
                drawableLeft.setBounds(0, 0, DensityUtils.dp2px(16), DensityUtils.dp2px(16));
                // The ad-video icon appears only for fonts that isVipLocked reports as locked.
                holder.downloadText.setCompoundDrawables(isVipLocked(fontInfo)?drawableLeft:null, null, null, null);
            }
            // A size of 0 hides the label, but the formatted text is still set.
            holder.sizeText.setVisibility(fontInfo.size != 0 ? View.VISIBLE : View.INVISIBLE);
            holder.sizeText.setText(FileSizeUtil.formatSize(fontInfo.size));
            // A new listener is attached on every bind so it captures this row's font and its
            // downloaded state.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (downloaded) {
                        if (fontClickListener != null) {
                            // getAdapterPosition gives the row's current position, which can
                            // differ from the bound position after later list changes.
                            fontClickListener.onFontClick(fontInfo, holder.getAdapterPosition());
                        } else {
                            openPhotoSelector(fontInfo);
                        }
                    } else {
                        handleFontClick(fontInfo);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 before any list has been loaded.
            return fontList != null ? fontList.size() : 0;
        }
    }
    
    /**
     * 处理字体点击
     */
    private void handleFontClick(TextFontInfo fontInfo) {
        // 检查是否需要购买

        if (isVipLocked(fontInfo)) {
            // Locked fonts stop here; their download starts only from the reward ad callbacks.
            showAdLockDialog(fontInfo);
            return;
        }
        // 检查是否需要评审
        if (needsReview(fontInfo)) {
            // 需要评审的字体直接下载
            downloadFont(fontInfo);
            return;
        }

        // A font already downloading is ignored inside downloadFont, so repeated taps start at
        // most one download per font object.
        downloadFont(fontInfo);
        
    }
    
    /**
     * 刷新字体列表
     */
    private void refreshFontList() {
        // Shows the cached list right away, before the network fetch finishes.
        fontList = FontManager.getInstance().getFontList();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 隐藏进度条（带动画）
     */
    private void hideProgressWithFade() {
        // Holds the overlay for 1000 ms, then fades it out over 300 ms, so the finished bar stays
        // visible briefly.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setStartOffset(1000);
        // With fillAfter false the view snaps back to full opacity, so the listener below hides it
        // and resets its state.
        fadeOut.setFillAfter(false);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressLayout != null) {
                    // Hiding the overlay and resetting alpha, progress and the placeholder image
                    // prepares it for the next download.
                    progressLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setAlpha(1.0f);
                    progressBar.setProgress(0);
                    progressImage.setImageResource(R.mipmap.gr_sticker_holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        progressLayout.startAnimation(fadeOut);
    }

    private void initViews(View view) {
        progressLayout = view.findViewById(R.id.ly_progress);
        progressImage = view.findViewById(R.id.iv_image);
        progressBar = view.findViewById(R.id.pb_download);
        // The overlay stays hidden until showProgress is called from downloadFont.
        progressLayout.setVisibility(View.INVISIBLE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.mid_blue);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.font_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds a 5 dp gap above each item, including the first.
            int offset = DensityUtils.dp2px(5);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = offset;
            }
        });

        adapter = new FontAdapter();
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * 检查字体是否需要评审
     */
    private boolean needsReview(TextFontInfo fontInfo) {
        if (fontInfo == null) return false;
        // True only for a review-flagged font when the user is not pro.
        return fontInfo.needReviewing && !VipUtils.ProStatusChecker.isPro(getContext());
    }
    
    /**
     * 检查字体是否需要购买
     */
    private boolean isVipLocked(TextFontInfo fontInfo) {
        if (fontInfo == null) return false;
        // Locked only if all three hold: a VIP font, a non-VIP user, and no ad unlock recorded for
        // its resId. For example, after onUserEarnedReward stores the resId, the same font returns
        // false and downloads directly.
        return fontInfo.isVip && !VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isFontResUnlocked(fontInfo.resId);
    }

    private void initPlaceholder() {
    }
    
    /**
     * 订阅内购相关事件,用于解锁后刷新UI
     */
    private void subscribePurchaseEvents() {
        // Listens on the app-wide RxBus for AppEvent objects.
        adSubscription = RxBus.getInstance().toObservable(AppEvent.class)
                .subscribe(new Consumer<AppEvent>() {

                    @Override
                    public void accept(AppEvent appEvent) throws Exception {
                        // Matches the type case-insensitively; every other event type is ignored.
                        // Rebinding recomputes the lock icon for each row.
                        if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.type)) {
                            // 内购成功,刷新列表以更新锁定状态
                            adapter.notifyDataSetChanged();
                            if (unlockDialog != null) {
                                // Allows state loss because the event can arrive after the host
                                // has saved its state.
                                unlockDialog.dismissAllowingStateLoss();
                                unlockDialog = null;
                            }
                        }
                    }
                });
    }

    private void fetchFontConfig() {
        // Shows the refresh spinner while the "json_font_config" entry loads.
        refreshLayout.setRefreshing(true);
        RemoteConfigLoader.getInstance().loadConfig("json_font_config", (Function<RemoteConfigLoader.ConfigResult, Boolean>) result -> {
            refreshLayout.setRefreshing(false);
            if (result.success) {
                // On success the list is replaced and the raw JSON is saved, so a later
                // refreshFontList reads it. On failure the current list stays as it is.
                parseFontConfig(result.data);
                FontManager.getInstance().saveFontConfig(result.data);
            }
            return null;
        });
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void showAdLockDialog(final TextFontInfo fontInfo) {

        // Opens the dialog only when the context is a BaseActivity; any other host gets no dialog,
        // and the tap does nothing.
        if (getContext() instanceof BaseActivity) {
            if (unlockDialog != null) {
                // An open dialog already covers a font, so further taps do not stack dialogs.
                return;
            }
            unlockDialog = UnlockDialog.showDialog(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock", fontInfo.icon, fontInfo.getIconBitmap(), 1, false, new UnlockDialog.UnlockListener() {

                @Override
                public void onOkClick() {
                    // Records the reward ad request before it starts.
                    Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "HomeFontLib");
                    requestRewardAd(fontInfo);
                }

                @Override
                public void onCloseClick() {
                    if (unlockDialog != null) {
                        // Clearing the field lets the next tap on a locked font open a new dialog.
                        unlockDialog.dismiss();
                        unlockDialog = null;
                    }
                }
            });
        }
    }

    private void showRewardAd9(final TextFontInfo fontInfo) {
        // Casts the context to BaseActivity; any exception while showing is printed and swallowed,
        // and the dialog stays open.
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "", new RewardAdManager.RewardedAdActionListener() {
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
                    // The dialog is dismissed once the ad covers the screen.
                    if (unlockDialog != null) {
                        unlockDialog.dismiss();
                        unlockDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                    if (fontInfo != null) {
                        // Storing the resId makes isVipLocked false for this font before the
                        // download starts.
                        AdUnlockManager.getInstance().addFontResAdId(fontInfo.resId);
                        downloadFont(fontInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载字体
     */
    private void downloadFont(TextFontInfo fontInfo) {
        // Ad and dialog callbacks can arrive after the fragment is detached, so the download is
        // skipped then.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (fontInfo.isDownloading) {
            return;
        }
        // This per-font flag blocks duplicate downloads and is reset in both the success and
        // failure callbacks.
        fontInfo.isDownloading = true;
        showProgress();
        RequestOptions options = new RequestOptions().override(Integer.MIN_VALUE);
        // Shows the font's full-size icon in the progress overlay while it downloads.
        Glide.with(this)
                .load(fontInfo.icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(progressImage);
        FontDownloader.getInstance().download(fontInfo, new FontDownloader.FontDownloadListener() {
            @Override
            public void onDownloadSuccess(TextFontInfo font) {
                fontInfo.isDownloading = false;
                // Rebinding makes the row check isDownloaded again and switch to the "use" layout.
                adapter.notifyDataSetChanged();
                hideProgressWithFade();

            }

            @Override
            public void onDownloadProgress(TextFontInfo font, float progress) {
                // Converts a fraction to a percentage, e.g. 0.42 becomes 42.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onDownloadFailed(TextFontInfo font) {
                fontInfo.isDownloading = false;
                // Same cleanup as on success; the row keeps its download layout because
                // isDownloaded stays false.
                adapter.notifyDataSetChanged();
                hideProgressWithFade();
            }
        });
    }
    
    /**
     * 打开照片选择器
     */
    private void openPhotoSelector(TextFontInfo fontInfo) {
        // Starts the photo selector in text-font mode, passing the chosen font's resId.
        NewSinglePhotoSelectorActivity.startWithFunction(getActivity(), CustomTuSdkConfig.FUNCTION_TEXT_FONT, fontInfo.resId);
    }

    private void requestRewardAd(final TextFontInfo fontInfo) {
        // Shows a ready ad at once; otherwise the dialog shows a waiting state while an ad loads.
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd9(fontInfo);
        } else {
            if (unlockDialog != null) {
                unlockDialog.showVideoAdWaiting();
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    if (unlockDialog == null) {
                        // A null dialog means the user closed it during loading, so the ad is not
                        // shown.
                        return;
                    }
                    showRewardAd9(fontInfo);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (unlockDialog != null) {
                        // When no ad loads, the dialog shows its no-ad state and the font is
                        // downloaded anyway, without recording an unlock for its resId.
                        unlockDialog.showNoAdState();
                    }
                    downloadFont(fontInfo);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        fetchFontConfig();
    }

    /**
     * Public entry that swaps in a JSON font list. Null or empty input only stops the spinner.
     * Parse errors are printed and leave fontList unchanged. The TypeToken keeps the List element
     * type, which a plain class literal would lose.
     */
    public void parseFontConfig(String fontConfig) {
        refreshLayout.setRefreshing(false);
        try {
            if (TextUtils.isEmpty(fontConfig)) {
                return;
            }
            Gson gson = new Gson();
            fontList = gson.fromJson(fontConfig, new TypeToken<List<TextFontInfo>>(){}.getType());
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置字体点击监听器
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The listener is taken from the host only when the host implements OnFontClickListener.
        if (activity instanceof OnFontClickListener) {
            fontClickListener = (OnFontClickListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_font_lib, container, false);
        initPlaceholder();
        // Views and the adapter must exist before refreshFontList and fetchFontConfig call the
        // adapter and refreshLayout.
        initViews(root);
        refreshFontList();
        fetchFontConfig();
        // Subscribed on each view creation and disposed in onDetach.
        subscribePurchaseEvents();
        return root;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no taps reach the host after detach.
        fontClickListener = null;
        if (adSubscription != null && !adSubscription.isDisposed()) {
            adSubscription.dispose();
            adSubscription = null;
        }
    }
}
