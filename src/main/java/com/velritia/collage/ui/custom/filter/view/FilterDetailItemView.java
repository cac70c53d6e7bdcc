/*
 * Shows one filter pack as a two-column grid of filter icons, with buttons to download or use it,
 * unlock it by rating or by a rewarded ad, open the pro offer, or close. setGroupInfo sets the
 * pack and the installed flag, and refreshList with updateViews redraws the grid, labels and
 * button visibility from that state. A download or use click leads to startDownload, which runs a
 * timed progress bar and a 15-second timeout and asks FilterCloudLoader for the pack. The first of
 * success, failure or timeout clears the downloading flag and reports to the DetailListener. A bus
 * subscription made at construction refreshes the buttons after an ad-removal purchase and is
 * disposed on detach.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.filter.FilterCloudLoader;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import vip.VipUtils;
import io.reactivex.functions.Consumer;

/**
 * 滤镜分组详情
 */
public class FilterDetailItemView extends FrameLayout {
    private final String TAG = "FilterDetailItemView";

    private TextView nameView;
    private TextView countView;
    private FrameLayout proButton;
    private FrameLayout downloadButton;
    private FrameLayout rateButton;
    private FrameLayout closeButton;

    private RecyclerView recyclerView;
    /**
     * Receives button clicks and download results; every call on it is null-checked, so the view
     * still works with no listener set.
     */
    private DetailListener listener;

    /**
     * Pack on screen; once it is installed (in setGroupInfo or after a successful download) it is
     * replaced by the object FilterManager returns for the same id.
     */
    private FilterPack group;
    private DetailAdapter adapter;

    /**
     * True when FilterManager already has this pack; it switches icons from URLs to bitmaps, drops
     * the first filter from grid and count, and makes isLocked return false.
     */
    private boolean installed = false;
    /**
     * Blocks a second startDownload while one is pending; whichever of success, failure or timeout
     * happens first sets it back to false.
     */
    private boolean downloading = false;
    /**
     * Non-null only while the unlock dialog is up, so it also tells a late ad-load callback
     * whether the user is still waiting.
     */
    private UnlockDialog unlockDialog;
    private TextView downloadTextView;
    private TextView rateTextView;
    private ProgressBar progressBar;
    private Disposable unlockSubscription;

    public FilterDetailItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FilterDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilterDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * onFilterClick fires on every download/use click before the action runs, carrying the
     * installed flag as it was at that moment.
     */
    public interface DetailListener {

        void onProClick();
        void onFilterClick(int groupId, boolean installed);

        void onCloseClick();

        void onDownloadResult(boolean success, int groupId);

        void onFilterUse(int groupId);
    }


    /**
     * Keeps its own list; setFilters copies into it, so callers must call notifyDataSetChanged
     * afterwards, as refreshList does.
     */
    private class DetailAdapter extends RecyclerView.Adapter<DetailHolder> {

        ArrayList<FilterInfo> filters = new ArrayList<>();

        @Override
        public void onBindViewHolder(DetailHolder holder, int position) {
            FilterInfo filterInfo = filters.get(position);
            // Packs not yet installed load icons by URL through Glide with a placeholder, clearing
            // the bitmap first so a recycled cell does not keep its old icon; installed packs use
            // the FilterInfo bitmap, or the placeholder when it is null.
            if(!installed){
                if(!TextUtils.isEmpty(filterInfo.getIcon())){
                    holder.iconView.setImageBitmap(null);
                    Glide.with(App.getInstance().getApplicationContext())
                            .load(filterInfo.getIcon())
                            .apply(RequestOptions.placeholderOf(R.mipmap.gr_filter_holder_big))
                            .into(holder.iconView);
                }else{
                    holder.iconView.setImageResource(R.mipmap.gr_filter_holder_big);
                }
            }else{
                Bitmap bitmap = filterInfo.getIconImage();
                if(bitmap == null){
                    holder.iconView.setImageResource(R.mipmap.gr_filter_holder_big);
                }else{
                    holder.iconView.setImageBitmap(bitmap);
                }

            }

        }

        @Override
        public DetailHolder onCreateViewHolder(ViewGroup group, int i) {
            View v = LayoutInflater.from(group.getContext()).inflate(R.layout.view_holder_filter_detail_item,
                    group, false);
            DetailHolder holder = new DetailHolder(v);
            return holder;
        }

        @Override
        public int getItemCount() {
            if(filters != null){
                return filters.size();
            }
            return 0;
        }

        /**
         * Passing null just empties the list.
         */
        public void setFilters(ArrayList<FilterInfo> filters) {
            this.filters.clear();
            if(filters != null){
                this.filters.addAll(filters);
            }
        }
    }

    private class DetailHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public DetailHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon_image);
        }
    }

    /**
     * Needs group to be set. Example count: an installed pack with 9 filters shows 8, matching the
     * grid refreshList builds without the first entry; null filters show 0.
     */
    private void updateViews(){
        nameView.setText(group.title);
        countView.setText(String.format(getResources().getString(R.string.filters_num), group.filters == null ? 0 : (installed ? group.filters.size() - 1 : group.filters.size())));
        downloadTextView.setText(getResources().getString(installed ? R.string.use : R.string.download));
        rateButton.setVisibility(isLocked(group) ? VISIBLE : INVISIBLE);

        Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video);
        drawable.setBounds(0, 0, DensityUtils.dp(16f), DensityUtils.dp(16f));
        // Locked packs for non-VIP users get the ad icon and unlock_ad text; otherwise new packs
        // read rate_to_unlock and the rest read download.
        rateTextView.setCompoundDrawables(group.isLocked && !VipUtils.isVip(getContext()) ? drawable:null, null, null, null);
        rateTextView.setText(getResources().getText(
                group.isLocked && !VipUtils.isVip(getContext()) ? R.string.unlock_ad :
                        (group.isNew ? R.string.rate_to_unlock : R.string.download)
        ));

        // The pro button shows only when ads are enabled, the pack is locked and the user is not
        // VIP; GONE lets it free its layout space.
        proButton.setVisibility(App.adEnabled && group.isLocked &&!VipUtils.isVip(getContext()) ? VISIBLE : GONE);
    }


    private void onCloseClick() {
        if(listener != null){
            listener.onCloseClick();
        }
    }

    /**
     * Does nothing until a pack is set. For installed packs the first entry is removed from a
     * copy, so group.filters itself is left whole; for example 5 filters give 4 cells.
     */
    private void refreshList(){
        if(group == null){
            return;
        }
        updateViews();
        if(group.filters.size() > 0){
            if(installed ){
                ArrayList<FilterInfo> list = new ArrayList<>(group.filters);
                list.remove(0);
                adapter.setFilters(list);
            }else{
                adapter.setFilters(group.filters);
            }
        }else{
            adapter.setFilters(group.filters);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One button serves both actions: not installed starts the download, installed reports
     * onFilterUse.
     */
    private void onUseClick() {
        if(listener != null){
            listener.onFilterClick(group.id, installed);
        }
        if(!installed){
            startDownload();
        }else{
            Analytics.logEvent("Filter_Detail_Use_Event");
            if(listener != null){
                listener.onFilterUse(group.id);
            }
        }
    }

    private void onProClick() {
        if(listener != null){
            listener.onProClick();
        }
    }

    /**
     * Three branches: a pack needing an ad unlock shows a rewarded ad. A new pack not yet
     * rate-unlocked opens the rate dialog, but only when the context is a BaseActivity. Anything
     * else hides the button and downloads.
     */
    private void onRateClick() {
        if(needsUnlock(group)){
            unlockWithAd();
        }else if(group.isNew && !VipUtils.ProStatusChecker.isRateUnlocked(getContext())){
            Analytics.logEventWithParams("ShowRate", "SaveTimes", "FilterDownload");
            DebugLog.logMessage("name:" + getContext().getClass().getSimpleName());
            if (getContext() instanceof BaseActivity) {
                RateDialogFragment.showRateDialog(((BaseActivity) getContext()).getSupportFragmentManager());
                // The pack counts as rate-unlocked as soon as the dialog is shown, so the next tap
                // falls through to the download branch.
                VipUtils.ProStatusChecker.markRateUnlocked(getContext());
            }
        }else{
            rateButton.setVisibility(INVISIBLE);
            startDownload();
        }
    }

    /**
     * Holds the bar for 1000 ms, then fades it over 300 ms; fillAfter keeps it transparent until
     * the end, where it is hidden, alpha restored and progress zeroed for the next download.
     */
    private void fadeOutProgress(){
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(progressBar != null){
                    progressBar.setVisibility(INVISIBLE);
                    progressBar.setAlpha(1.0f);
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
     * Inflates the layout into this view itself and wires the four buttons to one shared listener.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_filter_detail, this);
        recyclerView = (RecyclerView) findViewById(R.id.detail_recycler_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tv_num);
        proButton = (FrameLayout) findViewById(R.id.btn_pro);
        downloadButton = (FrameLayout) findViewById(R.id.btn_download);
        rateButton = (FrameLayout) findViewById(R.id.btn_rate);

        downloadTextView = (TextView) findViewById(R.id.tv_download);
        rateTextView = (TextView) findViewById(R.id.tv_rate);
        closeButton = (FrameLayout) findViewById(R.id.btn_filter_close);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);


        // Adds 8 dp on the left and bottom of every grid cell.
        final int p = DensityUtils.dp(8f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = p;
                outRect.bottom = p;
            }
        });

        downloadButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        proButton.setOnClickListener(clickListener);

        // Subscribes at construction, so each instance holds a bus subscription from creation
        // until it is detached.
        subscribeUnlockEvents();

    }

    /**
     * Ticks run 0 to 32, and times 3 that gives 0 to 96, so the bar stays short of the 100 that a
     * successful download sets.
     */
    private void updateProgress(Long tick) throws Exception{
        progressBar.setProgress(tick.intValue() * 3);
    }


    /**
     * Routes a click by comparing the clicked view's id with each button's id.
     */
    private final OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == downloadButton.getId()){
                onUseClick();
            }else if(v.getId() == rateButton.getId()){
                onRateClick();
            }else if(v.getId() == closeButton.getId()){
                onCloseClick();
            }else if(v.getId() == proButton.getId()){
                onProClick();
            }

        }
    };

    /**
     * A locked pack needs an ad unlock unless the user is VIP or AdUnlockManager already records
     * an ad unlock for this pack id.
     */
    private boolean needsUnlock(FilterPack group){
        if(!group.isLocked || VipUtils.isVip(getContext())){
            return false;
        }
        if(AdUnlockManager.getInstance().isFilterResUnlocked(group.id)){
            return false;
        }
        return true;
    }

    /**
     * Only the APP_EVENT_PURCHASE_REMOVE_AD action, matched case-insensitively, triggers a redraw,
     * so the pro and unlock buttons update after that purchase.
     */
    private void subscribeUnlockEvents(){
        unlockSubscription = RxBus.getDefault()
                .toObservable(AppEvent.class)
                .subscribe(new Consumer<AppEvent>() {
                    @Override
                    public void accept(AppEvent appEvent) throws Exception {
                        if(appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.action)){
                            updateViews();
                        }
                    }
                });
    }

    private void resetProgress(){
        progressBar.setProgress(0);
    }

    private void showProgress(){
        // Clears any fade still running so the bar is fully visible again.
        progressBar.clearAnimation();
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Returns silently when a download is pending, no pack is set, or storagePath is empty.
     */
    private void startDownload() {
        if(downloading){
            return;
        }
        if(group == null){
            return;
        }
        if(TextUtils.isEmpty(group.storagePath)){
            return;
        }

        Analytics.logEventWithParams("Filter_Download_Event", "groupId", String.valueOf(group.id));
        Analytics.logEvent("Filter_Detail_Download_Event");
        downloadTextView.setText(R.string.downloading);
        rateButton.setVisibility(INVISIBLE);

        downloading = true;

        showProgress();
        // Fake progress: 33 ticks of 100 ms while the real download runs
        final Disposable[] progressSubscription = {Observable.intervalRange(0L, 33L, 0L, 100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((time) ->{
                    updateProgress(time);
                })};

        // Gives up on the download after 15 seconds
        final Disposable[] timeoutSubscription = new Disposable[1];
        // interval keeps emitting every 15 s, so the handler disposes its own subscription after
        // the first tick, then stops the progress ticks and reports failure.
        timeoutSubscription[0] = Observable.interval(15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        Analytics.logEventWithParams("Filter_Download_Complete", "key", "TimeOut");
                        downloading = false;
                        downloadTextView.setText(R.string.download);
                        rateButton.setVisibility(isLocked(group) ? VISIBLE : INVISIBLE);
                        if(listener != null){
                            listener.onDownloadResult(false, group.id);
                        }
                        if (timeoutSubscription[0] != null) {
                            timeoutSubscription[0].dispose();
                        }
                        progressSubscription[0].dispose();
                        resetProgress();
                        progressBar.setVisibility(INVISIBLE);

                    }
                });

        DebugLog.logMessage("download:" + group.storagePath);
        // On success, installed is set before refreshList so the grid drops the first entry and
        // uses bitmaps; progress jumps to 100 and then fades out.
        FilterCloudLoader.getInstance().loadFilterFromCloud(group, new FilterCloudLoader.FilterLoadCallback() {

            @Override
            public void onFilterLoaded(FilterPack group) {
                DebugLog.logMessage("onFilterDownloadSucceed:" + group.id);
                Analytics.logEventWithParams("Filter_Download_Complete", "key", "Success");
                if (null != timeoutSubscription[0]) {
                    timeoutSubscription[0].dispose();
                }
                installed = true;

                downloadTextView.setText(R.string.use);
                rateButton.setVisibility(INVISIBLE);
                // The callback parameter hides the field, so the outer instance is named
                // explicitly; the field takes FilterManager's copy of the loaded pack.
                FilterDetailItemView.this.group = FilterManager.getInstance().findGroupById(group.id);
                downloading = false;
                refreshList();
                if(listener != null){
                    listener.onDownloadResult(true, FilterDetailItemView.this.group.id);
                }
                if (null != progressSubscription[0]) {
                    progressSubscription[0].dispose();
                }

                progressBar.setProgress(100);
                fadeOutProgress();
            }

            @Override
            public void onFilterLoadFailed(FilterPack group) {
                DebugLog.logMessage("onFilterDownloadFailed:" + group.id);
                Analytics.logEventWithParams("Filter_Download_Complete", "key", "Failed");
                // Acts only while downloading is still true, so a failure that arrives after the
                // timeout has already reset the view is ignored.
                if(downloading){
                    downloadTextView.setText(R.string.download);
                    rateButton.setVisibility(isLocked(group)? VISIBLE : INVISIBLE);
                    if (null != timeoutSubscription[0]) {
                        timeoutSubscription[0].dispose();
                    }
                    if (null != listener){
                        listener.onDownloadResult(false, FilterDetailItemView.this.group.id);
                    }
                    downloading = false;

                    if (null != progressSubscription[0]) {
                        progressSubscription[0].dispose();
                    }
                    resetProgress();
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Installed or missing packs are never locked. New packs stay locked until rating is marked,
     * and all other packs defer to needsUnlock. Example: a locked, not new, uninstalled pack for a
     * VIP user returns false.
     */
    public boolean isLocked(FilterPack group){
        if(installed){
            return false;
        }
        if(group == null){
            return false;
        }
        if(group.isNew && !VipUtils.ProStatusChecker.isRateUnlocked(getContext())){
            return true;
        }
        return needsUnlock(group);
    }

    /**
     * Re-attaching does not subscribe again, because subscription happens only in initViews.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(unlockSubscription != null && !unlockSubscription.isDisposed()){
            unlockSubscription.dispose();
            unlockSubscription = null;
        }
    }

    /**
     * groupInfo must be non-null; if FilterManager already has its id, that copy is shown instead.
     */
    public void setGroupInfo(FilterPack groupInfo) {
        group = groupInfo;
        installed = FilterManager.getInstance().hasGroup(groupInfo.id);
        if(installed){
            group = FilterManager.getInstance().findGroupById(groupInfo.id);
        }
        refreshList();
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }


    /** Ad UnLock */
    private void showRewardAd7() {
        // The BaseActivity cast sits inside the try, so for any other host the cast throws, the
        // catch prints it, and no ad is shown.
        try{
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "", new RewardAdManager.RewardedAdActionListener() {


                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
                    // Closes the waiting unlock dialog once the ad is on screen.
                    if(unlockDialog != null){
                        unlockDialog.dismiss();
                        unlockDialog = null;
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    DebugLog.logMessage("onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    DebugLog.logMessage("onUserEarnedReward = " + reward.getType());
                    if(group != null){
                        // Records the ad unlock before downloading, so needsUnlock returns false
                        // for this pack from then on.
                        AdUnlockManager.getInstance().addFilterResAdId(group.id);
                        startDownload();
                    }

                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToShow = " + adError.getMessage());
                }
            });
        }catch (Exception e){
            e.printStackTrace();;
        }

    }

    private void unlockWithAd() {

        // If an ad is ready it is shown at once; otherwise the unlock dialog is shown only if none
        // is already up, and an ad load starts.
        if(RewardAdManager.getInstance().canShow()){
            showRewardAd7();
        }else{
            if(unlockDialog == null){
                unlockDialog = UnlockDialog.showDialog(((FragmentActivity)getContext()).getSupportFragmentManager(), "adlock", group.bannerUrl, group.createIconBitmap()
                        , 0, true, new UnlockDialog.UnlockListener() {
                            @Override
                            public void onOkClick() {

                            }
                            @Override
                            public void onCloseClick() {
                                if(unlockDialog != null){
                                    unlockDialog.dismiss();
                                    unlockDialog = null;
                                }
                            }
                        });
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // Shows the loaded ad only if the dialog is still open; closing the dialog
                    // nulls the field and cancels this.
                    if(unlockDialog == null){
                        return;
                    }
                    showRewardAd7();
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    // When loading fails the dialog switches to its no-ad state and the download
                    // starts anyway, without recording an ad unlock.
                    if(unlockDialog != null){
                        unlockDialog.showNoAdState();
                    }
                    startDownload();
                }
            });
        }

    }

}
