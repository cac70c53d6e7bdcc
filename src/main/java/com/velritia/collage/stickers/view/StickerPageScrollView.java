/*
 * A sticker picker panel: a horizontal strip of category tabs sits above a paged grid that shows
 * the selected category's stickers, 12 per page, in a ViewPager. Tapping a tab or calling one of
 * the setSelected methods copies that category's stickers into stickerInfos, rebuilds the pages
 * and re-checks whether the lock panel must show. Locked VIP categories are opened through a
 * rewarded ad, which then triggers a batch download, or through the "remove_ad" purchase.
 * Event-bus and billing callbacks redraw tabs and pages when unlock state changes, and both
 * subscriptions are released when the view leaves the window.
 */
package com.velritia.collage.stickers.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.z_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.stickers.helpr.StickerDownloadManager.CategoryDownloader;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.view.compose.indicate.CirclePageIndicator;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import analytics.Analytics;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import vip.VipUtils;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerPageScrollView extends FrameLayout implements View.OnClickListener, BillingManager.BillingListener {

    private final String tag = "StickerScrollView";

    private LinearLayout categoryContainer;
    private HorizontalScrollView categoryScrollView;
    private StickerPagerAdapter pagerAdapter;
    private StickerPanelListener delegate;
    /**
     * The tab view currently drawn as selected; click and selection code clear its selected state
     * before highlighting another tab.
     */
    private StickerCategoryItemView selectedCategoryItem;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private FrameLayout moreButton;
    private FrameLayout closeButton;

    private FrameLayout loadingContainer;
    private ProgressBar downloadProgressBar;
    /**
     * Non-null only while the unlock dialog is open; the ad callbacks test it to decide whether
     * the dialog still needs closing or whether a loaded ad should still be shown.
     */
    private UnlockDialog unlockDialog;

    private FrameLayout vipContainer;

    private FrameLayout downloadButton;
    private TextView downloadText;

    private FrameLayout proButton;

    /**
     * Holds the event-bus subscription made in init so that onDetachedFromWindow can dispose it.
     */
    private Disposable eventDisposable;

    /**
     * Page views keyed by pager position; instantiateItem reuses an entry and destroyItem removes
     * it.
     */
    private HashMap<Integer, StickerPageItemView> pageViews = new HashMap<>();

    /**
     * Categories in tab order; each tab's tag is its index here, and index 0 is drawn as the fixed
     * recent tab.
     */
    private ArrayList<StickerCategoryInfo> categoryInfos = new ArrayList<>();
    /**
     * Private copy of the selected category's stickers from which every page is sliced, so the
     * category's own list is not modified by setStickerList.
     */
    private ArrayList<StickerInfo> stickerInfos = new ArrayList<>();

    /**
     * Index into categoryInfos of the selected tab; several methods index the list with it, so it
     * must stay below categoryInfos.size() when they run.
     */
    private int selectedIndex = 0;

    public StickerPageScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public StickerPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout, wires the pager, indicator and buttons, and registers the two
     * listeners. Every constructor calls it, so the event-bus and billing subscriptions exist from
     * construction until detach.
     */
    private void init() {
        inflate(getContext(), R.layout.scroll_page_view_sticker, this);

        categoryContainer = findViewById(R.id.ly_category);
        categoryScrollView = findViewById(R.id.hsv_category);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new StickerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = findViewById(R.id.view_indicator);
        pageIndicator.setViewPager(viewPager);

        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        closeButton = findViewById(R.id.btn_sticker_close);
        closeButton.setOnClickListener(this);

        loadingContainer = findViewById(R.id.ly_loading_container);
        downloadProgressBar = findViewById(R.id.pb_download);

        vipContainer = findViewById(R.id.vip_container);
        vipContainer.setVisibility(GONE);

        downloadButton = findViewById(R.id.btn_download);
        downloadText = findViewById(R.id.tv_download);
        Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video);
        drawable.setBounds(0, 0, DensityUtils.dp(16.0F), DensityUtils.dp(16.0F));
        downloadText.setCompoundDrawables(drawable, null, null, null);

        downloadButton.setOnClickListener(this);

        proButton = findViewById(R.id.btn_pro);
        proButton.setOnClickListener(this);

        // With ads disabled the pro button is hidden, and the download button loses its end margin
        // and is widened to 180dp so it fills the space alone.
        if (!App.adEnabled) {
            proButton.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) downloadButton.getLayoutParams();
            params.setMarginEnd(0);
            params.width = DensityUtils.dp(180.0F);
            downloadButton.requestLayout();
        }

        // Any AppEvent, whatever its content, rebuilds the pages and the tab strip so lock and
        // download state are drawn again.
        eventDisposable = RxBus.getDefault().toObservable(AppEvent.class).subscribe(new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent event) throws Exception {
                pagerAdapter.notifyDataSetChanged();
                reloadCategoryViews();
            }
        });
        // Needed so onRemoveAdPurchase can refresh the panel after a purchase; removed again in
        // onDetachedFromWindow.
        BillingManager.getInstance().addListener(this);
    }

    public void setDelegate(StickerPanelListener mDelegate) {
        this.delegate = mDelegate;
    }

    /**
     * Replaces the category list, keeps the selected category selected if it still exists, then
     * rebuilds every tab and the pages. A null list leaves no categories.
     */
    public void setCategoryListInfo(List<StickerCategoryInfo> stickerCategoryInfoList) {
        // Must run before categoryInfos is cleared, because it reads the old list to find the
        // selected category's listId.
        restoreSelectedIndex(stickerCategoryInfoList);
        //修改队列 但是选中项维持不变
        this.categoryInfos.clear();
        if (stickerCategoryInfoList != null) {
            categoryInfos.addAll(stickerCategoryInfoList);
        }

        reloadCategoryViews();
    }

    /**
     * Number of 12-sticker pages, rounded up: 25 stickers give ceil(25 / 12.0) = 3 pages, and an
     * empty list gives 0, so no page is created.
     */
    private int getPageCount() {
        int pageCount = 0;
        if (stickerInfos != null) {
            pageCount = (int) Math.ceil(stickerInfos.size() / 12.0);
        }
        // The pager never shows more than 30 pages, so at most 360 stickers are reachable.
        if (pageCount > 30) {
            pageCount = 30;
        }
        return pageCount;
    }

    /**
     * Slices stickerInfos for one page. With 25 stickers totalPage is 3: page 0 gets 0..12, page 1
     * gets 12..24 and page 2 gets 24..25.
     */
    private List<StickerInfo> getPageStickers(int pageIndex) {
        List<StickerInfo> pageStickers = new ArrayList<>();
        int totalPage = (int) Math.ceil(stickerInfos.size() / 12.0);
        // Pages strictly between the first and the last are always full, holding exactly 12
        // stickers.
        if (pageIndex > 0 && pageIndex < totalPage -1) {
            pageStickers.addAll(stickerInfos.subList(pageIndex * 12, (pageIndex+1) * 12));
        } else if (pageIndex == 0) {
            // The first page holds up to 12 stickers, so a list of 5 yields a single page with 5.
            int size = stickerInfos.size();
            if (size > 12) {
                size = 12;
            }
            pageStickers.addAll(stickerInfos.subList(0, size));
        } else {
            // The last page takes whatever is left after pageIndex * 12, so it may hold fewer than
            // 12.
            pageStickers.addAll(stickerInfos.subList(pageIndex * 12, stickerInfos.size()));
        }
        return pageStickers;
    }

    /**
     * Selects the category whose listId matches. It highlights and centres its tab, loads its
     * stickers and updates the lock panel. If no category matches, nothing changes.
     */
    public void setSelectedListId(int listId) {
        if (categoryInfos != null) {
            for (int i = 0; i < categoryInfos.size(); i++) {
                StickerCategoryInfo stickerCategoryInfo = categoryInfos.get(i);
                if (stickerCategoryInfo.listId == listId) {
                    selectedIndex = i;
                    if (selectedCategoryItem != null) {
                        selectedCategoryItem.setSelected(false);
                    }
                    // Tabs are tagged with their Integer index in reloadCategoryViews, so this
                    // finds the tab for selectedIndex; it is null when the tabs have not been
                    // built yet.
                    StickerCategoryItemView item = categoryContainer.findViewWithTag(selectedIndex);
                    if (item != null) {
                        item.setSelected(true);
                        selectedCategoryItem = item;
                        scrollToCenter(item);
                    }
                    setStickerList(stickerCategoryInfo.listArray);
                    updateLockState(stickerCategoryInfo);
                    return;
                }
            }
        }
    }

    /**
     * Selects the first category that contains a sticker whose resId equals the given id, with the
     * same tab, page and lock updates as setSelectedListId.
     */
    public void setSelectedListByStickerId(int stickerTypeId) {
        if (categoryInfos != null) {
            List<StickerInfo> stickerInfoList = null;
            // Starts at 1, so the recent category at index 0 is never matched.
            for (int i = 1; i < categoryInfos.size(); i++) {
                StickerCategoryInfo stickerCategoryInfo = categoryInfos.get(i);
                if (stickerCategoryInfo.listArray != null) {
                    for (int j1 = 0; j1 < stickerCategoryInfo.listArray.size(); j1++) {
                        if (stickerCategoryInfo.listArray.get(j1).resId == stickerTypeId) {
                            stickerInfoList = stickerCategoryInfo.listArray;
                            break;
                        }
                    }
                }
                // Checked after each category's scan: the inner break only stops the sticker loop,
                // and this return ends the category loop at the first match.
                if (stickerInfoList != null) {
                    selectedIndex = i;
                    if (selectedCategoryItem != null) {
                        selectedCategoryItem.setSelected(false);
                    }
                    StickerCategoryItemView item = categoryContainer.findViewWithTag(selectedIndex);
                    if (item != null) {
                        item.setSelected(true);
                        selectedCategoryItem = item;
                        scrollToCenter(item);
                    }
                    setStickerList(stickerInfoList);
                    updateLockState(stickerCategoryInfo);
                    return;
                }

            }
        }
    }

    /**
     * Loads the pages and lock panel for the given index without changing which tab is
     * highlighted; the index must be within categoryInfos.
     */
    public void setSelectedCategoryIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        StickerCategoryInfo stickerCategoryInfo = categoryInfos.get(selectedIndex);
        //刷新 grid
        setStickerList(stickerCategoryInfo.listArray);
        //刷新 锁界面
        updateLockState(stickerCategoryInfo);
    }

    /**
     * The recent category at index 0 is reloaded from its list, which may have changed. Any other
     * category only has its pages redrawn from the existing stickerInfos.
     */
    public void refreshSelectedCategory() {
        if (selectedIndex == 0) {
            StickerCategoryInfo stickerCategoryInfo = categoryInfos.get(0);
            setStickerList(stickerCategoryInfo.listArray);
            updateLockState(stickerCategoryInfo);
        } else {
            PagerAdapter adapter = pagerAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A scaleY of -1 mirrors the close button vertically, and 1 restores it.
     */
    public void setArrowFlipped(boolean flipped) {
        closeButton.setScaleY(flipped ? -1 : 1);
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Rebuilds every tab from categoryInfos, marks the selectedIndex tab and reloads its stickers.
     * Because setStickerList is called, the pager also returns to page 0.
     */
    private void reloadCategoryViews() {
        categoryContainer.removeAllViews();
        if (categoryInfos != null) {
            int size = categoryInfos.size();
            DebugLog.logMessage("stickerCategoryInfos.size = " + size);
            // One LayoutParams instance is shared by all tabs: wrap the icon's width and fill the
            // strip's height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < size; ++i) {
                StickerCategoryInfo infoTemp = categoryInfos.get(i);
                StickerCategoryItemView item = new StickerCategoryItemView(getContext());
                item.setNormalColor(getResources().getColor(R.color.ui_font_color));
                item.setSelectedColor(getResources().getColor(R.color.ui_font_color));
                item.setSelected(selectedIndex == i);
                // The Integer tag is the tab's index and is read back by the click listener,
                // setSelected methods and refreshCategoryIcons.
                item.setTag(i);
                item.setOnClickListener(categoryClickListener);
                // The first category always gets the fixed recent icon, an empty title and no lock
                // badge, whatever its data.
                if (i == 0) {
                    item.setImageResource(R.mipmap.gr_recent);
                    item.setTitle("");
                    item.setLockState(false, 0);
                } else {
                    updateCategoryIcon(item, infoTemp);
                }

                categoryContainer.addView(item, layoutParams);
                if (i == selectedIndex) {
                    selectedCategoryItem = item;
                }
            }
            // Skipped when selectedIndex is past the end of the list, which leaves the previous
            // stickers in place.
            if (selectedIndex < categoryInfos.size()) {
                setStickerList(categoryInfos.get(selectedIndex).listArray);
                scrollToCenter(selectedCategoryItem);
            }
        }
    }

    /**
     * Redraws icons and lock badges for all categories without rebuilding the tabs or touching the
     * selection.
     */
    public void refreshCategoryIcons() {
        for (int i = 0; i < categoryInfos.size(); ++i) {
            StickerCategoryInfo info = categoryInfos.get(i);
            StickerCategoryItemView item = categoryContainer.findViewWithTag(i);
            if (item != null) {
               updateCategoryIcon(item, info);
            }
        }
    }

    /**
     * When the category's first sticker is known to StickerInfoManager, the tab shows that
     * sticker's bitmap without a badge. Otherwise it shows the category icon with a lock, rate or
     * download badge. An empty category shows its icon with no badge.
     */
    private void updateCategoryIcon(StickerCategoryItemView item, StickerCategoryInfo info) {
        // Clears any earlier badge first, since the same tab view is redrawn here many times.
        item.setLockState(false, 0);
        if (info.listArray != null && info.listArray.size() > 0) {
            // Only the first sticker is looked up, so that one decides whether the whole category
            // counts as present.
            StickerInfo stickerInfo = StickerInfoManager.getInstance().findById(info.listArray.get(0).resId);
            if (stickerInfo == null) {
                item.setImage(info.listIcon);
                item.setLockState(true, getCategoryIconRes(info));
            } else {
                item.setImageBitmap(stickerInfo.getIconBitmap());
            }
        } else {
            item.setImage(info.listIcon);
        }
    }

    /**
     * Chooses the badge in priority order. A locked VIP category gets the lock badge, a category
     * that needs a rating from an unrated user gets the rate badge, and any other gets the
     * download badge.
     */
    private int getCategoryIconRes(StickerCategoryInfo info) {
        if (info.isVip) {
            if (!VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isStickerResUnlocked(info.listId)) {
                return R.mipmap.gr_lock;
            }
        }
        if (info.needReviewing) {
            if (!VipUtils.ProStatusChecker.isRated(getContext())) {
                return R.mipmap.gr_rate;
            }
        }

        return R.mipmap.gr_download;
    }

    @Override
    public void onBillingStatus(boolean success, String error) {

    }

    @Override
    public void onBillingQuery(boolean success, ArrayList<String> skuDetailJson, String error) {

    }

    @Override
    public void onBillingEvent(boolean success, String productId, String error) {

    }

    /**
     * Only a successful "remove_ad" purchase matters here; it redraws pages and tabs and hides the
     * lock panel. The other billing callbacks do nothing.
     */
    @Override
    public void onRemoveAdPurchase(boolean success, String productId, String error) {
        if (success) {
            if ("remove_ad".equalsIgnoreCase(productId)) {
                pagerAdapter.notifyDataSetChanged();
                reloadCategoryViews();
                vipContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onBillingPurchases(boolean success, List<z_2> purchases, String error) {

    }

    /**
     * A sticker counts as downloaded when StickerInfoManager holds its resId.
     */
    private static boolean isStickerDownloaded(StickerInfo info) throws Exception {
        return StickerInfoManager.getInstance().containsId(info.resId);
    }

    /**
     * Sets check[0] only when the downloaded stickers number as many as the category holds. For
     * example, 9 of 12 leaves it false, and 12 of 12 sets it true.
     */
    private static void checkAllDownloaded(StickerCategoryInfo infoTemp, boolean[] check, List list) throws Exception {
        if (list != null && list.size() == infoTemp.listArray.size()) {
            check[0] = true;
        } else {
            check[0] = false;
        }
    }

    /**
     * Shows the lock panel only when some sticker in the category is missing and the category
     * still needs unlocking; otherwise the panel is hidden. A null or empty category leaves the
     * panel as it is.
     */
    @SuppressLint("CheckResult")
    private void updateLockState(StickerCategoryInfo info) {
        if (info != null && info.listArray != null && info.listArray.size() != 0) {
            boolean[] check = {false};
            // No scheduler is set, so this RxJava chain runs synchronously and check[0] is already
            // filled in when the if below reads it. The one-element array lets the lambda write a
            // result.
            Observable.fromIterable(info.listArray)
                    .filter(StickerPageScrollView::isStickerDownloaded)
                    .toList()
                    .subscribe(list -> checkAllDownloaded(info, check, list));

            // Both the download and pro buttons are made visible, and the progress area is hidden,
            // in case a download had hidden them.
            if (!check[0] && needsUnlock(info)) {      //未下载
                vipContainer.setVisibility(VISIBLE);
                downloadButton.setVisibility(VISIBLE);
                if (App.adEnabled) {
                    proButton.setVisibility(VISIBLE);
                }
                loadingContainer.setVisibility(INVISIBLE);
            } else {
                vipContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Starts a batch download of the category and drives the UI from its callbacks: onBatchStart
     * swaps the buttons for the progress area, onItemProgress moves the bar, and onFinished
     * restores the buttons.
     */
    private void downloadCategory(StickerCategoryInfo info) {
        CategoryDownloader.getInstance().download(info, new CategoryDownloader.BatchCallback() {
            @Override
            public void onItemProgress(StickerInfo stickerInfo, float progress) {
                DebugLog.logMessage("downloadProgress id =  progress = " + progress);
                // The float progress is scaled by 100 for the bar, so 0.42 becomes 42.
                downloadProgressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onFinished(boolean success, int categoryId)  {
                DebugLog.logMessage("downloadFinished suc = " + success + " cid = " + categoryId);
                // The buttons come back whether the download succeeded or failed; the lock panel
                // logic then decides whether they stay on screen.
                downloadButton.setVisibility(VISIBLE);
                if (App.adEnabled) {
                    proButton.setVisibility(VISIBLE);
                }
                loadingContainer.setVisibility(INVISIBLE);
                // On success the lock panel goes away, the pages redraw, and the selected tab's
                // icon refreshes to show its first sticker. On failure the lock state is checked
                // again.
                if (success) {
                    vipContainer.setVisibility(GONE);
                    pagerAdapter.notifyDataSetChanged();
                    if (selectedIndex < categoryInfos.size() && selectedCategoryItem != null) {
                        updateCategoryIcon(selectedCategoryItem, categoryInfos.get(selectedIndex));
                    }
                } else {
                    updateLockState(info);
                }
            }

            @Override
            public void onBatchStart(int categoryId) {
                DebugLog.logMessage("downloadStart cid = " + categoryId);
                // Showing loadingContainer also blocks tab clicks until onFinished hides it.
                loadingContainer.setVisibility(VISIBLE);
                downloadButton.setVisibility(INVISIBLE);
                proButton.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Switches to the tapped category. It loads its stickers, updates the lock panel, moves the
     * highlight, nudges the strip so the tab stays in view, and reports the choice to the
     * delegate.
     */
    private OnClickListener categoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof StickerCategoryItemView) {
                if (view.getTag() instanceof Integer) {
                    // Tab changes are ignored while a download is in progress, so the category
                    // being downloaded stays selected.
                    if (loadingContainer.getVisibility() == VISIBLE) {
                       return;
                    }
                    int curIndex = (int) view.getTag();
                    selectedIndex = curIndex;
                    StickerCategoryInfo stickerCategoryInfo = categoryInfos.get(curIndex);
                    setStickerList(stickerCategoryInfo.listArray);
                    updateLockState(stickerCategoryInfo);
                    // Assumes a tab is already selected, which reloadCategoryViews sets up
                    // whenever selectedIndex points at a built tab.
                    selectedCategoryItem.setSelected(false);
                    view.setSelected(true);
                    scrollToVisible(view);
                    selectedCategoryItem = (StickerCategoryItemView) view;
                    if (delegate != null) {
                        delegate.onCategorySelected(stickerCategoryInfo);
                    }
                }
            }
        }
    };

    /**
     * Posted so that getLeft is read after layout has placed the tab; the strip's visible width is
     * taken as the screen width minus 68dp.
     */
    private void scrollToCenter(View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int position = view.getLeft();
                int width = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp(68.0F);
                // Scrolls so the tab's left edge lands in the middle of that width. For example, a
                // tab at 1000px with a visible width of 876px scrolls the strip to 1000 - 438 =
                // 562.
                int scrollX = position - width / 2;
                categoryScrollView.scrollTo(scrollX,0);
            }
        });
    }

    /**
     * Scrolls the strip by one tab width when the tapped tab lies within a tab's width of either
     * edge, so the neighbouring tab also comes into view.
     */
    private void scrollToVisible(View view) {
        int width = view.getWidth();
        int position = view.getLeft();
        int right = view.getRight();
        int scrollX = categoryScrollView.getScrollX();
        // The right edge plus one more tab width, measured from the current scroll, passing the
        // visible width (screen minus 68dp) means the strip scrolls right; a left edge within one
        // width of the start means it scrolls left.
        if ((right + width- scrollX) > (ScreenUtils.getScreenWidth(getContext())-DensityUtils.dp(68.0F))) {
            categoryScrollView.smoothScrollBy(width, 0);
        } else if (position - width - scrollX < 0) {
            categoryScrollView.smoothScrollBy(-width, 0);
        }
    }

    /**
     * True only for a category that requires a rating while the user has not rated; null gives
     * false.
     */
    private boolean needsReview(StickerCategoryInfo info) {
        if (info == null) {
            return false;
        }

        if (info.needReviewing) {
            if (!VipUtils.ProStatusChecker.isRated(getContext())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a VIP category when the user is neither VIP nor has unlocked it by ad; null
     * gives false.
     */
    private boolean needsUnlock(StickerCategoryInfo info) {
        if (info == null) {
            return false;
        }

        if (info.isVip) {
            if (!VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isStickerResUnlocked(info.listId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves selectedIndex to the position that the selected category's listId has in the new list.
     * Index 0 is kept as it is, and an id missing from the new list leaves the index unchanged.
     */
    private void restoreSelectedIndex(List<StickerCategoryInfo> stickerCategoryInfos) {
        // The old list is still in categoryInfos at this point because the caller has not cleared
        // it yet.
        if (selectedIndex != 0 && selectedIndex < categoryInfos.size()) {
            int curCateId = categoryInfos.get(selectedIndex).listId;
            for (int i = 0; i < stickerCategoryInfos.size(); ++i) {
                if (stickerCategoryInfos.get(i).listId == curCateId) {
                    selectedIndex =  i;
                    break;
                }
            }
        }
    }

    /**
     * Builds the sticker grid pages and receives sticker taps from them.
     */
    private class StickerPagerAdapter extends PagerAdapter implements StickerPageItemView.OnStickerClickListener {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the cached page for this position as well, so the cache holds only pages
            // that are attached.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // how new stickers or lock state reach pages that are already visible.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            StickerPageItemView item;
            // A cached view is reused but always refilled with this position's stickers, so its
            // contents match the current list.
            if (pageViews.containsKey(position)) {
                item = pageViews.get(position);
            } else {
                item = new StickerPageItemView(getContext());
            }
            item.setStickerInfos(getPageStickers(position));
            item.setDelegate(this);
            pageViews.put(position, item);
            container.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return item;
        }

        @Override
        public void onStickerClick(StickerInfo stickerInfo) {

            // A tap on a sticker that is not stored locally, in a locked VIP category, starts the
            // ad unlock instead of being reported. The check uses the selected category, not the
            // sticker's own.
            if (categoryInfos.size() > selectedIndex) {
                StickerCategoryInfo info = categoryInfos.get(selectedIndex);
                if (!StickerInfoManager.getInstance().containsId(stickerInfo.resId)) {
                    if (info.isVip) {
                        if (!VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isStickerResUnlocked(info.listId)) {
                            unlockByAd(info);
                            return;
                        }
                    }
                }
            }

            if (delegate != null) {
                delegate.onStickerSelected(stickerInfo);
            }
        }
    }

    /**
     * Records the purchase entry point for analytics, then launches the "remove_ad" purchase.
     * Errors, including a context that is not a BaseActivity, are printed and ignored.
     */
    private void purchaseRemoveAd() {
        try {
            Analytics.logEvent("Buy_Event", "in", "StickerScroll");
            BillingManager.getInstance().launchPurchase((BaseActivity) getContext(), "remove_ad");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared sticker list, rebuilds all pages, and returns both the pager and the
     * indicator to the first page. A null list empties the grid.
     */
    private void setStickerList(List<StickerInfo> stickerInfos) {
        this.stickerInfos.clear();
        if (stickerInfos != null) {
            this.stickerInfos.addAll(stickerInfos);
        }
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        }
        pagerAdapter.notifyDataSetChanged();
        // Without this reset the pager could stay on a page index that the new, shorter list no
        // longer has.
        viewPager.setCurrentItem(0);
        pageIndicator.setCurrentItem(0);
    }

    /**
     * The views are matched by id: more and close go to the delegate, the download button unlocks
     * or asks for a rating, and the pro button starts the purchase.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == moreButton.getId()) {
            if (delegate != null) {
                delegate.onMoreClick();
            }
        } else if (v.getId() == closeButton.getId()) {
            if (delegate != null) {
                delegate.onCloseClick();
            }
        } else if (v.getId() == downloadButton.getId()) {
            if (categoryInfos.size() > this.selectedIndex) {
                StickerCategoryInfo info = categoryInfos.get(this.selectedIndex);
                // Unlocking takes precedence over rating: the rate dialog appears only for a
                // category that no longer needs unlocking.
                if (needsUnlock(info)) {
                    unlockByAd(info);
                } else if (needsReview(info)) {
                    showRateDialog();
                }
            }
        } else if (v.getId() == proButton.getId()) {
            purchaseRemoveAd();
        }
    }

    /**
     * Runs only when the context is a BaseActivity; it opens the rate dialog and records through
     * VipUtils that the rating prompt was shown.
     */
    private void showRateDialog() {
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showRateDialog(((BaseActivity)getContext()).getSupportFragmentManager());
            VipUtils.ProStatusChecker.showRating(getContext());
        }
    }

    /**
     * Shows a rewarded ad. When the ad opens, the unlock dialog is closed. When the reward is
     * earned, the category is marked as unlocked and its download starts.
     */
    private void showRewardAd(StickerCategoryInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "",
                    new RewardAdManager.RewardedAdActionListener() {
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
                            // Clearing the field also stops a later onRewardedAdLoaded from
                            // showing a second ad.
                            if (unlockDialog != null) {
                                unlockDialog.dismiss();
                                unlockDialog = null;
                            }
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                            // The unlock is recorded before the download starts, so needsUnlock is
                            // already false when onFinished re-checks the lock state.
                            if (info != null) {
                                AdUnlockManager.getInstance().addStickerResAdId(info.listId);
                                downloadCategory(info);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If an ad is ready it is shown at once. Otherwise the unlock dialog opens, only if one is not
     * open already, and an ad is loaded for it.
     */
    private void unlockByAd(StickerCategoryInfo info) {

        if (RewardAdManager.getInstance().canShow()) {
            //直接弹出激励视频
            showRewardAd(info);
        } else {
            if (unlockDialog == null) {
                unlockDialog = UnlockDialog.showDialog(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock",
                        info.bannerIcon, null,
                        0, true, new UnlockDialog.UnlockListener() {
                            @Override
                            public void onOkClick() {

                            }

                            @Override
                            public void onCloseClick() {
                                if (unlockDialog != null) {
                                    unlockDialog.dismiss();
                                    unlockDialog = null;
                                }
                            }
                        });
            }
            //加载激励视频广告
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    // When no ad can be loaded, the dialog switches to its no-ad state and the
                    // category is downloaded anyway, so the user is not left locked out.
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + loadAdError.getMessage());

                    if (unlockDialog != null) {
                        unlockDialog.showNoAdState();
                    }

                    downloadCategory(info);
                }

                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // The user closed the dialog before the ad arrived, so the ad is not shown.
                    if (unlockDialog == null) {
                        return;
                    }
                    showRewardAd(info);
                }
            });
        }
    }

    /**
     * Releases the billing listener and the event-bus subscription taken in init, so callbacks
     * stop once the panel leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            BillingManager.getInstance().removeListener(this);
            if (eventDisposable != null && !eventDisposable.isDisposed()) {
                eventDisposable.dispose();
                eventDisposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
