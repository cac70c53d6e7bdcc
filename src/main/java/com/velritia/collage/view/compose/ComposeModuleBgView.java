/*
 * Presents collage background choices: a color strip, a strip of pattern groups, and a reveal
 * panel listing one group's patterns. Whichever color or pattern is picked goes to a
 * BgChangeListener. Tapping a group opens the panel when BackgroundGridsManager already holds it
 * locally; otherwise the group is downloaded, and a VIP group first passes through an unlock
 * dialog and a rewarded ad. Picking a color clears the pattern highlight and picking a pattern
 * clears the color highlight. The tap, panel-animation and ad callbacks share touchPoint,
 * selectedId, unlockDialog and hideAnimator.
 */
package com.velritia.collage.view.compose;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import analytics.Analytics;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.vhs.glitch.R;

import vip.VipUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 背景视图 背景提供列表
 */
public class ComposeModuleBgView extends FrameLayout implements ColorScrollView.OnColorSelectListener, CollageBGScrollView.OnBgClickListener, View.OnClickListener, PatternGroupScrollView.OnGroupClickListener {

    /**
     * 颜色选择列表
     */
    ColorScrollView colorScrollView;
    /**
     * 图片条目列表
     */
    CollageBGScrollView bgScrollView;
    /**
     * 图片一级分组列表
     */
    PatternGroupScrollView patternScrollView;
    /**
     * 图案子面板容器
     */
    LinearLayout patternContainer;
    /**
     * 面板回收按钮
     */
    FrameLayout backButton;

    /**
     * 背景改变监听器
     */
    BgChangeListener listener;

    /**
     * 颜色模型对象
     */
    PatternInfo colorInfo = new PatternInfo();

    public ComposeModuleBgView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_bg_view, this, true);
        // initViews looks up children of the layout just inflated into this view, so it has to run
        // after the inflate.
        initViews();
    }

    public ComposeModuleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_bg_view, this, true);
        initViews();
    }

    /**
     * 取图案组中的第一个图案
     *
     * @param group 图案组合对象
     * @return 图案对象
     */
    private PatternInfo firstPattern(PatternGroupInfo group) {
        // Returns null when the group or its list is null; a non-null list is read at index 0, so
        // it must hold at least one pattern.
        if (null != group) {
            ArrayList<PatternInfo> infos = group.getBgInfos();
            if (null != infos) {
                return infos.get(0);
            }
        }
        return null;
    }

    /**
     * Shrinks the panel with a circular reveal from its diagonal length to 0 over 200 ms, centred
     * 25dp right of and below the touch point, then makes it INVISIBLE. Example: a touch at (100,
     * 40) where 25dp is 50px gives centre (150, 90), and a 1080x300 panel gives radius hypot ≈
     * 1120.
     */
    private void hidePatternPanel(int[] touchPoint) {
        DebugLog.logMessage("hidePatternScrollView");
        // With no touch point yet, the circle is centred on the panel's top-left corner plus the
        // 25dp offset.
        if (touchPoint == null) {
            touchPoint = new int[]{0, 0};
        }
        int x = touchPoint[0] + DensityUtils.dp2px(25.0F);
        int y = touchPoint[1] + DensityUtils.dp2px(25.0F);

        int radius = (int) Math.hypot(patternContainer.getMeasuredWidth(), patternContainer.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(patternContainer, x, y, radius, 0);
        circularReveal.setDuration(200);
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Set when showPatternPanel cancels this hide part-way; Animator still reports end
            // after a cancel, and the flag stops that end from hiding the panel being shown again.
            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    patternContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Kept so that a later showPatternPanel can cancel a hide still in progress.
        hideAnimator = circularReveal;
        circularReveal.start();
    }

    private Animator hideAnimator;

    /**
     * Fills the group strip with the manager's display groups and the pattern strip with the first
     * group's patterns, or with an empty list when there are no groups.
     */
    private void initViews() {
        bgScrollView = findViewById(R.id.collage_bg_scroll_view);

        patternScrollView = findViewById(R.id.collage_bg_group_view);
        patternContainer = findViewById(R.id.sub_collage_bg_view_container);
        backButton = findViewById(R.id.btn_collage_bg_back);
        backButton.setOnClickListener(this);
        colorScrollView = findViewById(R.id.collage_bg_color_scroll_view);
        colorScrollView.setListener(this);

        BackgroundGridsManager manager = BackgroundGridsManager.getInstance();
        List<PatternGroupInfo> groupList = new ArrayList<>(manager.getDisplayGroups());
        patternScrollView.setData(groupList);
        patternScrollView.setItemClickListener(this);
        //默认显示第一组图案
        List<PatternInfo> pis = new ArrayList<>();
        if (groupList.size() > 0) {
            PatternGroupInfo pgi = groupList.get(0);
            pis.clear();
            pis.addAll(pgi.getBgInfos());
        }
        bgScrollView.setData(pis);
        bgScrollView.setItemClickListener(this);
    }

    /**
     * Swaps in this group's patterns, re-applies the last chosen pattern id so it stays
     * highlighted if present, and reveals the panel from the stored touchPoint, which must be
     * non-null here.
     */
    private void showGroup(PatternGroupInfo groupInfo) {
        //背景缩进效果的列表
        bgScrollView.setData(groupInfo.getBgInfos());
        //整个列表的背景选中检测
        bgScrollView.setSelectedId(selectedId);
        showPatternPanel(this.touchPoint);
    }

    /**
     * Cancels any running hide first so its end callback cannot make the panel invisible. It then
     * grows the circle from 0 to the panel's diagonal over 200 ms, using the same 25dp-offset
     * centre as the hide.
     */
    private void showPatternPanel(int[] touchPoint) {
        //显示效果
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        patternContainer.setVisibility(View.VISIBLE);
        int x = touchPoint[0] + DensityUtils.dp2px(25.0F);
        int y = touchPoint[1] + DensityUtils.dp2px(25.0F);

        int radius = (int) Math.hypot(patternContainer.getMeasuredWidth(), patternContainer.getHeight());
        //判断view的区域大小，然后取一个最大的半径
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(patternContainer, x, y, 0, radius);
        circularReveal.setDuration(200);
        circularReveal.start();
    }

    /**
     * activity context
     */
    WeakReference<BaseActivity> activityRef;

    /**
     * 弹出广告等待框
     */
    private UnlockDialog unlockDialog;

    /**
     * With an activity still held, shows the unlock dialog with the group preview; with none,
     * downloads straight away. OK passes to tryRewardAd. Close clears unlockDialog, and a pending
     * ad-load callback checks that field to drop the ad.
     */
    private void showUnlockDialog(PatternGroupInfo groupInfo) {
        if (activityRef != null && activityRef.get() != null) {
            unlockDialog = UnlockDialog.showWithBitmap(
                    activityRef.get().getSupportFragmentManager(), "unlockAd", groupInfo.previewUrl, null, new UnlockDialog.UnlockListener() {
                        @Override
                        public void onOkClick() {
                            tryRewardAd(groupInfo);
                        }

                        @Override
                        public void onCloseClick() {
                            unlockDialog = null;
                        }
                    });
        } else {
            downloadPattern(groupInfo);
        }

    }

    /**
     * Opening the ad dismisses the unlock dialog. Only an earned reward records the group's resId
     * with AdUnlockManager, so later taps skip the dialog, and starts the download. Exceptions
     * while showing are caught and printed.
     */
    private void showRewardAd14(PatternGroupInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd(activityRef.get(), "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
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

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());

                    if (info != null) {
                        AdUnlockManager.getInstance().addPatternAdId(info.resId);
                        downloadPattern(info);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图案的背景
     *
     * @param groupInfo 模型信息
     */
    private void downloadPattern(PatternGroupInfo groupInfo) {
        // The group strip is refreshed with index -1 each time isDownloading changes: here and in
        // both callbacks below.
        patternScrollView.refreshItem(-1);
        groupInfo.isDownloading = true;
        // Both outcomes clear the flag on the captured groupInfo, not on the info passed back; a
        // failure also shows a long toast.
        PatternDownloader.getInstance().downloadPattern(groupInfo, new PatternDownloader.DownloadListener() {
            @Override
            public void onDownloaded(PatternGroupInfo info) {
                groupInfo.isDownloading = false;
                patternScrollView.refreshItem(-1);
            }

            @Override
            public void onFailed(PatternGroupInfo info) {
                Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                groupInfo.isDownloading = false;
                patternScrollView.refreshItem(-1);
            }

            @Override
            public void onProgress(float progress) {
                //这里暂时不需要做任何处理
            }
        });
    }

    /**
     * 处理图案的点击事件
     */
    private void handlePatternClick(PatternGroupInfo groupInfo) {
        // Unlocking is needed only for a VIP group when the user is not VIP and no rewarded ad has
        // unlocked its resId; every other case downloads at once.
        if (groupInfo.isVip && !VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isPatternAdUnlocked(groupInfo.resId)) {
            // 弹出解锁框
            showUnlockDialog(groupInfo);
        } else {
            // 下载
            downloadPattern(groupInfo);
        }
    }

    /**
     * Stores the touch point for both reveal animations before branching. A locally found group
     * opens the panel with the local copy; otherwise the tapped group goes down the unlock or
     * download path and the panel is left as it is.
     */
    @Override
    public void onGroupClick(PatternGroupInfo groupInfo, int[] touchPoint) {
        //找到模型对象
        //查询本地是否已有该图案组
        this.touchPoint = touchPoint;
        PatternGroupInfo yesGroup = BackgroundGridsManager.getInstance().findGroupById(groupInfo.resId);
        //如果已经下载了资源包 则显示面板
        if (null != yesGroup) {
            showGroup(yesGroup);
        } else {
            handlePatternClick(groupInfo);
        }
    }

    int[] touchPoint;

    /**
     * Resource id of the last chosen pattern, 0 before any; showGroup hands it to the pattern
     * strip to restore the highlight.
     */
    int selectedId = 0;

    /**
     * Records the pattern id, clears the color highlight and marks the group last clicked as
     * selected before notifying the listener. The analytics call is wrapped so a logging error
     * cannot interrupt the selection.
     */
    @Override
    public void onBgClick(@NonNull PatternInfo info) {
        selectedId = info.resId;
        colorScrollView.clearSelection();
        patternScrollView.setPositionSelected(patternScrollView.getClickIndex());
        if (listener != null) {
            listener.onBgSelected(info);
        }
        try {
            Analytics.logEvent("Collage_Layout_Bg_Color", "bgColor", String.valueOf(info.name));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The one colorInfo instance is reused for every color, so the listener receives the same
     * object each time with only its background color changed.
     */
    @Override
    public void onColorSelected(int colorId, int colorName) {
        bgScrollView.clearSelection();
        colorInfo.setBgColor(colorId);
        if (listener != null) {
            listener.onBgSelected(colorInfo);
        }
        try {
            Analytics.logEvent("Collage_Layout_Bg_Color", "bgColor", String.valueOf(colorName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetGroupSelection() {
        if (patternScrollView == null) return;
        patternScrollView.refresh();
    }

    /**
     * Only the back button is handled; it shrinks the panel toward the last touch point.
     */
    @Override
    public void onClick(View v) {
        //回收面板
        if (v.getId() == backButton.getId()) {
            hidePatternPanel(touchPoint);
        }
    }

    /**
     * Held weakly so this view does not keep the activity alive; once the reference is cleared,
     * showUnlockDialog downloads without a dialog.
     */
    public void setActivity(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Shows the ad at once when one is ready; otherwise puts the dialog in its waiting state and
     * loads one. A loaded ad is shown only while the dialog is still open. A load failure shows
     * the no-ad state and downloads the group anyway, without recording an unlock.
     */
    private void tryRewardAd(PatternGroupInfo info) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd14(info);
        } else {
            if (unlockDialog != null) {
                unlockDialog.showVideoAdWaiting();
            }

            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    if (unlockDialog == null) {
                        return;
                    }

                    showRewardAd14(info);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (unlockDialog != null) {
                        unlockDialog.showNoAdState();
                    }
                    downloadPattern(info);
                }
            });
        }
    }

    /**
     * 定义背景可以切换的相关监听
     */
    public interface BgChangeListener {
        void onBgSelected(BaseResInfo info);
    }

    /**
     * 设置背景改变的相关监听
     *
     * @param listener 监听器
     */
    public void setOnBgChangeListener(BgChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 通过图案id检测面板的显示
     *
     * @param id 图案资源对应的ID
     */
    public void setSelectedByPatterGroupId(int id) {
        // Does nothing when the group is not found locally or has no pattern list. Otherwise
        // selects the group's first pattern, highlights the group, opens the panel and reports
        // that pattern to the listener.
        PatternGroupInfo group = BackgroundGridsManager.getInstance().findGroupById(id);
        BaseResInfo info = firstPattern(group);
        if (null != info) {
            selectedId = info.resId;
            colorScrollView.clearSelection();
            patternScrollView.setSelectedId(id);
            // showPatternPanel indexes touchPoint directly, so a {0, 0} point is set first; the
            // 25dp offset then centres the reveal near the panel's top-left.
            touchPoint = new int[2];
            showGroup(group);

            if (listener != null) {
                listener.onBgSelected(info);
            }
        }

    }
}
