/*
 * Runs the collage editing screen: it decodes the chosen photos with an ImageTask, hosts a
 * CollageFragment that lays them out, and drives a bottom bar that switches between layout, edge,
 * filter, background, text and sticker panels. currentAction and actionPanelHidden record the open
 * mode and whether the action container is slid in; resetActionState closes the other panels, and
 * adjustCollageScale shrinks and shifts the preview to make room. Filters run on a single-thread
 * executor from originalBitmaps and land in bitmaps on the UI thread. Saving takes the fragment's
 * result bitmap, draws text and image stickers onto it on a worker thread, writes it and opens the
 * share screen. Remote and asset JSON configs fill the filter and sticker lists, and locked
 * background groups open through VIP status, a reward ad or a purchase.
 */
package com.velritia.collage.ui.compose;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.z_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterParser;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.helpr.StickerDownloadManager;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.helpr.StickerJsonParser;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerAdapter;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.stickers.view.StickerPanelListener;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.photoselector.ImageTask;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.TextGradientUtils;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.util.ui.ViewStyler;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.collage.view.TextButton;
import com.velritia.collage.view.compose.ComposeInfos;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.ComposeModuleCornerView;
import com.velritia.collage.view.compose.ComposeModuleFramesView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;
import com.wang.avi.AVLoadingIndicatorView;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.Observable;
import vip.VipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 照片合成页主控制器。
 * <p>
 * 该类协调下方工具条、滤镜、贴纸、文字、背景等多个子面板，
 * 同时负责将预览层的状态同步到 {@link CollageFragment} 与最终保存的位图。
 */
public class ComposePhotoesActivity extends BaseActivity
    implements
    ComposeModuleFramesView.ModuleClickListener,
    ComposeModuleCornerView.CornorChangeListener,
    ComposeModuleBgView.BgChangeListener,
    ImageTask.ImageTaskListener,
    FilterSelectListener,
    ImageCollageView.OnSwapListener,
    TextStickerComposeView.TextStickerComposeDelegate,
    TextFontScrollView.OnItemClickedListener,
    StickerPanelListener,
    CVFilterFolderScrollView.FolderItemListener,
    FilterDetailItemView.DetailListener, CollageHandleView.HandleViewListener, CollageBGScrollView.OnBgClickListener,
    PatternGroupScrollView.OnGroupClickListener, StickerAdapter.StickerClickListener ,
    BillingManager.BillingListener
{

    static final String TAG = "ComposePhotoesActivity";

    /**
     * Values held by currentAction. actionClickListener maps the bottom button tags onto them, and
     * resetActionState and the back handling compare against them; STATE_IDLE means no panel mode
     * is active.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FILTER = 1;
    private static final int STATE_STICKER = 2;
    private static final int STATE_TEXT = 3;
    private static final int STATE_LAYOUT = 4;
    private static final int STATE_EDGE = 5;
    private static final int STATE_BACKGROUND = 6;

    /**
     * Tag under which setCollageStyle adds the fragment to the collage layout container.
     */
    private final String collageFragmentTag = "CollageFragment";
    /**
     * Banner height in dp; resizeCollageView and adjustCollageScale convert it to pixels and
     * reserve that space only once the banner reports it has loaded.
     */
    private final int bannerHeight = 60;

    private CollageMode frameType = CollageMode.collageFrame;
    /**
     * Pixel size of the preview as computed by resizeCollageView; it is handed to the fragment
     * through setViewSize, feeds the fit test in adjustCollageScale and is written in
     * onSaveInstanceState.
     */
    public int collageWidth;
    public int collageHeight;
    /**
     * Both heights are in dp and are subtracted from the screen height in dp in initViews to give
     * contentHeight.
     */
    private final int floatBarHeight = 70;
    private int bottomMenuHeight = 50;
    /**
     * Height in dp left for the preview; set once in initViews and converted to pixels each time
     * it is used.
     */
    private int contentHeight = 0;

    // 这里的 bitmaps 是当前预览在使用的图，originalBitmaps 保留未经滤镜加工的版本，便于重新套滤镜。
    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Unfiltered photo per cell, index-aligned with bitmaps and collageIds. Filters always start
     * from these, so applying a second filter replaces the first instead of stacking on it.
     * applyFilterAsync finds a photo's current cell by object identity in this list.
     */
    private List<Bitmap> originalBitmaps = new ArrayList<>();

    // 为 true 时底部操作面板处于收起状态。
    private boolean actionPanelHidden = false;

    /**
     * One photo URI string per cell, read from the CollageIds intent extra. Its size sets the
     * handle view's cell count and the decode size for a replacement photo; swapBitmapsAt and a
     * photo replacement keep it aligned with the cells.
     */
    private ArrayList<String> collageIds;
    private FrameLayout handleViewContainer;
    private CollageHandleView collageHandleView;
    private FrameLayout floatToolBar;
    private LinearLayout bottomActionContainer;
    private FrameLayout actionContainer;
    private FrameLayout closeButton;
    private NativeView bannerAdView;

    /**
     * URI string returned by the photo picker (request 1004); kept until decoding ends so
     * onImagesProcessed can write it into collageIds for the replaced cell.
     */
    private String requestUri;
    /**
     * Cell being replaced by a new photo, read from the fragment when the decoded photo arrives;
     * -1 means no cell is selected.
     */
    private int selectIndex = -1;
    /**
     * Composited collage made on the save click. The worker thread draws stickers onto it, and
     * shareSavedFile recycles it and sets it back to null when no file was written.
     */
    private Bitmap resultBitmap = null;

    private FrameLayout filterConfigView;
    private FrameLayout filterBar;
    private FrameLayout subFilterContainer;

    /**
     * Background group id from the bgResId extra; when non-zero, the first load opens the
     * background tab with that group selected instead of the layout tab.
     */
    private int initialBgResId = 0;
    /**
     * Index of the aspect ratio, 0 to 11, understood by applyAspectRatio. setCollageStyle compares
     * the new index with this one to decide whether to re-scale the preview around the resize.
     */
    public int collageType = 0;
    /**
     * Layout style last picked in onStyleSelected. Only the name is compared, so choosing the same
     * layout again keeps the user's edge and radius instead of the style defaults.
     */
    private TPhotoCollageComposeInfo collageComposeInfo;
    private CollageBGScrollView textBgPageView;


    /**
     * RxBus subscription to purchase events, made in onCreate and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable subscription;

    /**
     * Filter strength from 0 to 1. Releasing the filter seek bar sets it to progress / 100, so a
     * release at 65 gives 0.65; picking a different filter resets it to that filter's own level.
     */
    private float filterLevel = 1.0f;
    private ArrayList<FilterPack> filterGroups = new ArrayList<>();
    /**
     * Maps a cell index to the id of the filter last applied to it, seeded with cell 0 mapped to
     * 0. openFilterFolder reads it to highlight the filter of the selected cell.
     */
    private HashMap<Integer, Integer> filterIdByIndex = new HashMap<>();
    /**
     * A single worker thread, so filter passes run one at a time in the order they were asked for;
     * onDestroy shuts it down.
     */
    private final ExecutorService filterExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filter applied last. Releasing the seek bar reapplies it, action 0 clears it, and
     * onFilterSelected compares against it by reference to tell a new pick from a second tap on
     * the same filter.
     */
    private FilterInfo selectedFilter;
    /**
     * Which text property the colour list and the seek bars edit: 0 fill colour, 1 stroke, 2
     * shadow. selectTextColorTarget sets it, and both the colour listener and the seek bar
     * listener branch on it.
     */
    private int colorTarget = 0;
    private ArrayList<StickerCategoryInfo> stickerCategories = new ArrayList<>();
    /**
     * Recent-sticker category from StickerInfoManager; parseStickerConfig puts it first in the
     * category list, and downloadSticker inserts each newly fetched sticker at its front.
     */
    private StickerCategoryInfo homeStickerCategory = null;
    /**
     * Current text background: either a pattern from the page view or a colour-only PatternInfo
     * built by bgColorListener. Its resId picks the highlighted item when a group's patterns are
     * loaded, 0 when none is set.
     */
    private PatternInfo selectedPattern;
    private int currentAction = STATE_IDLE;

    /**
     * True until the float toolbar is first shown; that first show scrolls the bar to 480dp and
     * animates it back, later shows skip this.
     */
    private boolean floatBarFirstShow = true;
    /**
     * Set by resizeCollageView when ads are enabled and the space below the preview exceeds the
     * banner height; updateBannerVisibility shows the banner only when this is set and the banner
     * has loaded.
     */
    private boolean showBannerAd = false;
    private StickerPageScrollView stickerPageScrollView;

    /**
     * The open unlock dialog, or null. It is cleared on close, when the reward ad opens and after
     * a remove-ad purchase; the reward load callback shows the ad only while it is still set.
     */
    private UnlockDialog unlockAdDialog;

    private AVLoadingIndicatorView loadingIndicator;

    private final int FLAG_OFF = 0;
    private final int FLAG_ON = 1;

    /**
     * Labels of the bottom buttons. A button's index here becomes its view tag in initViews, and
     * actionClickListener maps those tags to modes, so this order and actionIconResIds must stay
     * paired and of equal length.
     */
    private final int[] actionLabelResIds = {
        R.string.collage_styles,
        R.string.collage_edge,
        R.string.lsq_edit_entry_filter,
        R.string.backgrounds,
        R.string.lsq_edit_text_title,
        R.string.lsq_edit_entry_sticker
    };

    /**
     * Icons for the bottom buttons, matched by index with actionLabelResIds.
     */
    private final int[] actionIconResIds = new int[]{
        R.mipmap.btn_collage,
        R.mipmap.btn_border,
        R.mipmap.btn_filter,
        R.mipmap.btn_background_color,
        R.mipmap.lsq_style_default_edit_icon_text,
        R.mipmap.lsq_style_default_edit_icon_sticker
    };


    /**
     * Shows a native banner only when the remote ad config allows it; otherwise the view is set to
     * GONE and takes no layout space. The ad id is overridden only when the config supplies a
     * non-empty one.
     */
    private void initBannerAd() {
        bannerAdView = (NativeView) findViewById(R.id.banner_native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerAdView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "Compose");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "Compose");
                    // resizeCollageView subtracts the banner height only once the banner has
                    // loaded, so the first show recomputes the preview size, passes it to the
                    // fragment and then rechecks whether the banner fits.
                    ComposePhotoesActivity.this.applyAspectRatio(collageType);
                    if (collageFragment != null) collageFragment.setViewSize(collageWidth, collageHeight);
                    ComposePhotoesActivity.this.updateBannerVisibility();
                }
            });
        }else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private FilterDetailItemView filterDetailView;


    private RelativeLayout textFunctionView;
    private TextStickerComposeView textStickerView;
    private ColorScrollView textColorScrollView;
    private TextSeekBar shadowSeekBar;
    private TextSeekBar strokeSeekBar;
    private TextFontScrollView fontScrollView;
    private FrameLayout fontContainer;
    private LinearLayout colorContainer;
    private ColorScrollView textBgColorView;
    private LinearLayout textBgContainer;
    private PatternGroupScrollView textBgGroupView;
    private ImageView textInputButton;
    private ImageView textAddButton;
    private ImageView textColorButton;
    private ImageView textFontButton;
    private FrameLayout textCloseButton;
    private ImageView fontColorButton;
    private ImageView strokeColorButton;
    private ImageView shadowColorButton;

    private ImageView textBgColorButton;
    private FrameLayout textBgColorContainer;
    private FrameLayout textBgBackButton;
    private int textColor;
    private int strokeColor;
    private int shadowColor;
    private int shadowProgress;
    private int strokeProgress;
    /**
     * Wires the text background panel: a colour list, a row of pattern groups and a page of
     * patterns. The page starts with the first group's patterns, or an empty list when there are
     * no groups, and clicks on both lists come back to this activity.
     */
    private void initTextBgView()
    {
        textBgBackButton = (FrameLayout) findViewById(R.id.btn_text_bg_back);
        textBgBackButton.setOnClickListener(textControlClickListener);
        textBgColorContainer = (FrameLayout) findViewById(R.id.ly_text_bg_color_view);
        textBgColorContainer.setVisibility(View.INVISIBLE);
        textBgColorView = (ColorScrollView) findViewById(R.id.color_text_bg_view);
        textBgPageView = (CollageBGScrollView) findViewById(R.id.text_bg_page_view);
        textBgGroupView = (PatternGroupScrollView) findViewById(R.id.text_bg_group_view);
        textBgContainer = (LinearLayout) findViewById(R.id.sub_text_bg_view_container);

        textBgColorView.setListener(bgColorListener);

        List<PatternInfo> infos = new ArrayList<>();
        List<PatternGroupInfo> groupInfos =  new ArrayList<>(BackgroundGridsManager.getInstance().getDisplayGroups());
        textBgGroupView.setData(groupInfos);
        if (groupInfos.size() > 0)
        {
            infos.clear();
            infos.addAll(groupInfos.get(0).getBgInfos());
        }
        textBgPageView.setData(infos);

        textBgPageView.setItemClickListener(this);
        textBgGroupView.setItemClickListener(this);
    }

    /**
     * Last screen position reported by a pattern group click; the reveal and hide animations of
     * the text background panel both centre on it, so the panel shrinks back toward the point it
     * grew from.
     */
    private int[] clickLocation = new int[]{0,0};
    // 以指定坐标为中心，用圆形收缩动画隐藏文字背景面板
    private void revealHideBgColorView(int[] location) {

        // Without a location the animation centres on the 25dp offset from the top-left corner.
        if (location == null)
        {
            location = new int[]{0,0};
        }

        // The centre is the given point moved 25dp right and 25dp down; the same offset is used in
        // revealTextBgPanel.
        int cx = location[0] + DensityUtils.dpToPx(25);//动画中心x坐标
        int cy = location[1]  + DensityUtils.dpToPx(25); //动画中心y坐标

        //圆的半径取面板的对角线长度
        int radius = (int) Math.hypot(textBgContainer.getMeasuredWidth(), textBgContainer.getHeight());
        //创建动画
        Animator animator = ViewAnimationUtils.createCircularReveal(textBgContainer, cx, cy, radius, 0);
        //设置动画执行时间
        animator.setDuration(200);
        // The panel is hidden only if this animation ran to the end. revealTextBgPanel cancels a
        // running hide, which sets cancelled, so a quick hide-then-show leaves the panel visible.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animator) {
                //动画结束后设置控件隐藏
                if (!cancelled) {
                    textBgContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Kept so a following reveal can cancel this hide before it finishes.
        hideAnimator = animator;
        //开始执行动画
        animator.start();
    }

    private Animator hideAnimator;

    /**
     * Called from the end of filtering, saving, decoding and downloads; any exception from the
     * indicator is only logged.
     */
    public void hideLoadingIndicator() {
        try {
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBgClick(PatternInfo info)
    {
        selectedPattern = info;
        textBgColorView.clearSelection();
        textBgGroupView.setPositionSelected(textBgGroupView.getClickIndex());
        if (textStickerView != null)
        {
            textStickerView.setTextBGColor(info);
        }
    }


    // 主操作区底栏固定顺序，切换版式/滤镜/文字/贴纸都从这里发起。
    private OnSingleClickListener actionClickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view)
        {
            DebugLog.logMessage( "ComposePhotoesActivity onSafeClick");
            // The tag is the button's index set in initViews, unboxed to an int.
            final int tag = (int) view.getTag();
            String labet = "";

            // Tags are button indices from initViews, in the order of actionLabelResIds: 0 layout,
            // 1 edge, 2 filter, 3 background, 4 text, 5 sticker. The mode is left first, so the
            // reset below also closes the panel of the mode being left.
            currentAction = STATE_IDLE;
            if ( tag == 0 )
            {
                labet = "Layout";
                resetActionState();
                currentAction = STATE_LAYOUT;
                // Layout, edge and background all use the handle view and differ only in the tab
                // index passed to showTab: 0, 1 and 2.
                collageHandleView.showTab(0);
                showActionContainer();
            }
            else if ( tag == 1 )
            {
                // Like the other tabs, the edge tab first closes an open filter, text or sticker
                // panel, so the handle view is the one shown.
                labet = "Edge";
                resetActionState();
                currentAction = STATE_EDGE;
                collageHandleView.showTab(1);
                showActionContainer();
            }
            else if ( tag == 2 )
            {
                labet = "Filter";
                resetActionState();
                currentAction = STATE_FILTER;
                // The filter mode shows the filter bar inside the action container instead of the
                // handle view.
                showFilterBar();
            }
            else if ( tag == 3 )
            {
                labet = "Background";
                resetActionState();
                currentAction = STATE_BACKGROUND;
                collageHandleView.showTab(2);
                showActionContainer();
            }
            else if ( tag == 4  )
            {
                labet = "Text";
                resetActionState();
                currentAction = STATE_TEXT;
                // Entering text mode opens the text tools, makes the text layer visible and adds
                // an empty sticker when there is none, so there is always something to edit.
                showTextFunctionView();
                textStickerView.setVisibility(View.VISIBLE);
                if (textStickerView.isEmpty2()) {
                    textStickerView.addSticker();
                }

            }
            else if ( tag == 5 )
            {
                labet = "Sticker";
                resetActionState();
                currentAction = STATE_STICKER;
                // The sticker layer is made visible along with the sticker bar so added stickers
                // can be seen and moved.
                showStickerBar();
                stickerComposeView.setVisibility(View.VISIBLE);

            }

            Analytics.logEvent(
                "ComposeLayoutAction",
                "actions", labet);

            // Leaving text or sticker mode only drops the selection on that layer; the layer stays
            // visible so its content still shows over the collage.
            if (currentAction != STATE_TEXT &&
                textStickerView.getVisibility() == View.VISIBLE) {
                textStickerView.clearSelection();
            }
            if( currentAction != STATE_STICKER ) {
                if( stickerComposeView.getVisibility() == View.VISIBLE ) {
                    stickerComposeView.clearSelection();
                }
            }

            // With the action panel open the preview is scaled to fit above it; with it closed the
            // preview returns to full size.
            adjustCollageScale(!actionPanelHidden);
        } // end of onSafeClick
    }; // end of actionClickListener

    /**
     * Slides the text tools out only when they are showing, so repeated calls don't replay the
     * animation.
     */
    private void hideTextFunctionView()
    {
        if( textFunctionView.getVisibility() == View.VISIBLE ) {
            ViewAnimations.slideFromBottom(textFunctionView, View.INVISIBLE);
        }
    }


    private FrameLayout collageLayout;
    private FrameLayout operationArea;
    /**
     * Shared click handler for the close, text tool, colour target, filter back and text
     * background buttons, dispatched by view id. Several branches compare with ids of fields, so
     * all those fields must be set before the first click, which initViews does.
     */
    private OnSingleClickListener textControlClickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view)
        {
            if ( view.getId() == R.id.btn_close || view.getId() == textCloseButton.getId() ) // 关闭全部
            {
                handleBackAction();
            }
            else if (view.getId() == R.id.btn_text_color ) // 颜色
            {
                selectTextColorTab();
            }
            else if ( view.getId() == R.id.btn_text_font ) // 字体
            {
                selectTextFontTab();
            }
            else if ( view.getId() == R.id.btn_text_add ) // 新增
            {
                resetTextState();
            }
            else if ( view.getId() == textInputButton.getId() ) // 输入
            {
                confirmTextInput();
            }
            else if ( view.getId() == R.id.lsq_fontColorButton ) // 字体颜色
            {
               selectTextColorTarget(0);
            }
            else if ( view.getId() == R.id.lsq_strokeColorButton ) // 文本描边色
            {
                selectTextColorTarget(1);
            }
            else if ( view.getId() == R.id.lsq_shadowColorButton ) // 文本阴影
            {
               selectTextColorTarget(2);
            }
            else if ( view.getId() == filterBackButton.getId() ) // 滤镜缩回
            {
               hideFilterConfig();
            }
            else if ( view.getId() == textBgColorButton.getId() ) // 文字背景
            {
                selectTextBgTab();
            }
            else if ( view.getId() == textBgBackButton.getId() ) // 文字背景缩回
            {
                // The hide animation shrinks toward the point stored by the last group click.
                revealHideBgColorView(clickLocation);
            }
        }
    }; // end of textControlClickListener


    /****
     *  选择文本页的"颜色"按钮
     */
    private void selectTextColorTab() {
        // The seek bars follow colorTarget: the stroke bar shows for target 1, the shadow bar for
        // target 2 and neither for the fill colour.
        textColorButton.setSelected(true);
        textFontButton.setSelected(false);
        textBgColorButton.setSelected(false);
        colorContainer.setVisibility(View.VISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorContainer.setVisibility(View.INVISIBLE);
        shadowSeekBar.setVisibility(colorTarget == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(colorTarget == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /***
     *  选择文本页的"字体"按钮
     */
    private void selectTextFontTab() {
        // Shows the font list alone and hides both seek bars.
        textColorButton.setSelected(false);
        textFontButton.setSelected(true);
        textBgColorButton.setSelected(false);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.VISIBLE);
        textBgColorContainer.setVisibility(View.INVISIBLE);
        shadowSeekBar.setVisibility(View.INVISIBLE);
        strokeSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the text background panel alone; its colour and pattern lists are wired in
     * initTextBgView.
     */
    private void selectTextBgTab() {
        textColorButton.setSelected(false);
        textFontButton.setSelected(false);
        textBgColorButton.setSelected(true);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorContainer.setVisibility(View.VISIBLE);
        shadowSeekBar.setVisibility(View.INVISIBLE);
        strokeSeekBar.setVisibility(View.INVISIBLE);
    }

    // 文字控制
    private void resetTextState() {

        textStickerView.addSticker();
        textColor = 0xffffffff;
        shadowColor = 0;
        strokeColor = 0;
        shadowProgress = 60;
        strokeProgress = 20;
    }
    /**
     * Opens the text input and syncs its text with the sticker.
     */
    private void confirmTextInput() {
        textStickerView.showInput();
        textStickerView.syncInputText();
    }

    /**
     * currentAction becomes STATE_TEXT only when the panel was hidden; an already visible panel is
     * left as it is.
     */
    private void showTextFunctionView()
    {
        if( textFunctionView.getVisibility() != View.VISIBLE )
        {
            currentAction = STATE_TEXT;
            ViewAnimations.slideFromBottom( textFunctionView, View.VISIBLE );
        }
    }

    private FrameLayout nextButton;
    private FrameLayout prevButton;
    /**
     * Save flow: the next button is disabled, the fragment's selection is cleared and it renders
     * the collage on the UI thread; stickers are drawn and the file written on a new thread, and
     * shareSavedFile then runs on the UI thread.
     */
    private View.OnClickListener saveClickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view)
        {
            // Stays disabled until shareSavedFile re-enables it, so a second tap cannot start a
            // parallel save.
            nextButton.setEnabled(false);

            if (collageFragment != null)
            {
                collageFragment.cancelSelection();
            }

            if (collageFragment != null) {
                resultBitmap = collageFragment.createResultBitmap();
            }


            try {
                showLoadingIndicator();
                Thread thread = new Thread(() -> saveCollageImage());
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoadingIndicator();

            }

        } // end of onClick

        // Runs on the UI thread once the worker has written the file.
        private void shareSaved(File saved) {
            shareSavedFile(saved);
            hideLoadingIndicator();

        }
        // Runs on the worker thread. A null result goes straight to shareSavedFile(null), which
        // re-enables the next button and hides the loader.
        private void saveCollageImage() {
            if (resultBitmap == null) {
                runOnUiThread(() -> shareSavedFile(null));
                Analytics.logSingleEvent("SaveError_Image_Null");
                return;
            }

            // A Canvas over a bitmap draws into that bitmap, which must be mutable, so stickers
            // end up baked into resultBitmap.
            Canvas canvas = new Canvas(resultBitmap);
            Paint stickerPaint = new Paint();
            stickerPaint.setColor(Color.WHITE);
            stickerPaint.setAntiAlias(true);
            stickerPaint.setStrokeWidth(4);

            // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
            // canvas whatever the paint flags.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Sticker coordinates are in the text layer's pixels, so they are scaled up to the
            // result size: a 2160-pixel-wide result over a 1080-pixel-wide layer gives 2.0. The
            // image sticker layer is drawn with the same scale.
            float stickerScale = resultBitmap.getWidth() /
                (float) textStickerView.getWidth();

            // Text stickers are drawn first, so image stickers land on top of them.
            if (!textStickerView.isEmpty2()) {

                DebugLog.logMessage("ComposePhotoesActivity saveTextSticker stickerScale = " + stickerScale);
                textStickerView.drawStickers(canvas, stickerScale, stickerPaint);
            }

            if (stickerComposeView.hasStickers()) {

                stickerComposeView.drawStickers(canvas, stickerScale, stickerPaint);
            }

            // The file is written on this worker thread; the result may be null, which
            // shareSavedFile handles.
            final File saved = BitmapFileSaver.saveBitmap(resultBitmap);

            runOnUiThread( ()->{

                shareSaved(saved);
            });

        }
    };

    // 保存成功后打开分享页，失败时释放结果位图
    private void shareSavedFile(File file) {
        if (file != null && file.exists()) {
            BitmapFileSaver.scanFile(file.getAbsolutePath(), this);
            PhotoShareActivity.start(this, Uri.fromFile(file));
            hideLoadingIndicator();
            nextButton.setEnabled(true);
            return;
        }
        hideLoadingIndicator();
        nextButton.setEnabled(true);
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    /**
     * Turns each id string into a Uri and starts a type-0 ImageTask with this activity as
     * listener; the decoded bitmaps come back in onImagesProcessed. The decode size depends on how
     * many photos there are.
     */
    private void loadSelectedPhotos()
    {
        try
        {
            showLoadingIndicator();

            List<String> imagePaths = collageIds;
            ArrayList<Uri> filteredImages = new ArrayList<>();
            for (int index = 0; index < imagePaths.size(); index++){
                filteredImages.add(Uri.parse(imagePaths.get(index)));
            }
            photoSelector = new ImageTask();
            // Type 0 marks the first full load; onImagesProcessed branches on this value.
            photoSelector.setType( 0 );
            photoSelector.setListener( this );
            photoSelector.setUris(filteredImages);
            photoSelector.setTargetSize(PhotoSourceProvider.sizeForCount(filteredImages.size()));
            photoSelector.execute( new ArrayList[] {filteredImages} );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }



    }



    private FrameLayout filterBackButton;
    private TextSeekBar filterSeekBar;

    /**
     * The seek bar starts at 100, that is level 1.0. Only releasing the bar reapplies the filter,
     * so dragging does not queue a filter pass for every step.
     */
    private void initFilterView() {
        filterBackButton = (FrameLayout) findViewById(R.id.btn_filter_back);
        filterBackButton.setOnClickListener(textControlClickListener);
        subFilterContainer.setVisibility(View.INVISIBLE);
        filterScrollView = (CVFilterScrollView) findViewById(R.id.filter_scroll_view);

        filterSeekBar = (TextSeekBar) findViewById(R.id.filter_seek_bar);
        filterSeekBar.setProgress(100);
        filterSeekBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                            int i,
                            boolean b)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {


                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                    int progress = seekBar.getProgress();
                    // A release at 40 sets the level to 0.4 and reruns the selected filter on the
                    // current selection, or on every cell when none is selected.
                    filterLevel = progress / 100.0f;
                    if (selectedFilter != null) {
                        applyFilter( selectedFilter );
                    }
                }
            });

        filterScrollView.setListener( this );
    }



    /**
     * The float toolbar starts hidden; all eight buttons share one listener that acts on the
     * fragment's selected cell.
     */
    private void initToolbarButtons()
    {
        floatToolBar = (FrameLayout) findViewById(R.id.ly_float_tool_bar);
        floatToolBar.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_1).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_2).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_3).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_4).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_5).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_6).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_7).setOnClickListener(toolbarClickListener);
        findViewById(R.id.btn_8).setOnClickListener(toolbarClickListener);
    }

    private CVFilterFolderScrollView filterFolderScrollView;
    /**
     * Starts with FilterManager's groups; parseFilterConfig later replaces them with the
     * configured list.
     */
    private void initFilterFolderView()
    {
        filterFolderScrollView = (CVFilterFolderScrollView) findViewById(R.id.filter_group_scroll_view);
        filterFolderScrollView.setItemClickListener(this);
        filterFolderScrollView.setGroupInfos(filterGroups);
    }

    private CVFilterScrollView filterScrollView;
    /**
     * A sticker action from the layer goes to addStickerToCollage, where a null info closes the
     * sticker bar.
     */
    private void initStickerView()
    {
        stickerComposeView = (StickerComposeView) findViewById(R.id.view_stickerview);
        stickerComposeView.setStickerViewActionLisener( info -> addStickerToCollage(info) );
    }

    /***
     * toolbar按钮点击监听
     */
    private OnSingleClickListener toolbarClickListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view)
        {
           if ( view.getId() == R.id.btn_1 )
           {
               switchToFilterMode();
           }
           else if ( view.getId() == R.id.btn_2 )
           {
               // Turns the selected cell by 90; button 4 turns it by 10.
               applyCollageRound90();
           }
           else if ( view.getId() == R.id.btn_3 )
           {
               applyCollageGap10();
           }
           else if ( view.getId() == R.id.btn_4 )
           {
               applyCollageRound10();
           }
           else if ( view.getId() == R.id.btn_5 )
           {
               applyCollageReset();
           }
           else if ( view.getId() == R.id.btn_6 )
           {
               applyCollageRotate();
           }
           else if ( view.getId() == R.id.btn_7 )
           {
               applyCollageFlip();
           }
           else if ( view.getId() == R.id.btn_8 )
           {
               pickCollagePhoto();
           }
        }
    };

    /**
     * Must run before initViews: initTextFunctionView reads the shadow and stroke progress, and
     * initFilterFolderView reads filterGroups.
     */
    private void initData() {
        filterGroups = new ArrayList<>();
        filterGroups.addAll(FilterManager.getInstance().getGroups());
        filterIdByIndex.put(0, 0);
        shadowProgress = 60;
        strokeProgress = 10;
        strokeColor = 0xff000000;
        shadowColor = 0xff000000;
        textColor = 0xffffffff;
        homeStickerCategory = StickerInfoManager.getInstance().getRecentCategory();
    }

    /**
     * Order matters here: contentHeight is needed by the resize code, the filter and sticker views
     * must exist before the configs are parsed into them, and the banner is set up last.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        // In dp: an 800dp-tall screen gives 800 - 70 - 50 = 680.
        contentHeight = (ScreenUtils.getScreenHeightDp(this) - floatBarHeight - bottomMenuHeight);

        // 预览区外侧监听触摸事件
        FrameLayout container = (FrameLayout) findViewById(R.id.layout_container);
        // onCollageTouch returns false, so the listener clears selections without consuming the
        // touch.
        container
            .setOnTouchListener( (view, motionEvent) -> onCollageTouch(view, motionEvent)
        );
        collageLayout = (FrameLayout) findViewById(R.id.collage_layout);
        operationArea = (FrameLayout) findViewById(R.id.layout_operation_area);

        // 下一步按钮
        nextButton = (FrameLayout) findViewById(R.id.layout_next);
        nextButton.setOnClickListener(saveClickListener);
        // 上一步按钮
        prevButton = (FrameLayout) findViewById(R.id.layout_pre);
        prevButton.setOnClickListener( (view) -> showExitDialogFromPrev(view) );
        // 关闭按钮
        closeButton = (FrameLayout) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(textControlClickListener);

        // 边距控制/圆角控制
        handleViewContainer = (FrameLayout) findViewById(R.id.handleview_container);
        collageHandleView = (CollageHandleView) findViewById(R.id.collage_handle_view);
        collageHandleView.setHandleViewListener(this);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_loading);
        final TextView saveView = (TextView) findViewById(R.id.tv_save);
        // The gradient is applied after the first layout pass and the listener then removes
        // itself, so it runs once.
        saveView.getViewTreeObserver()
            .addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        TextGradientUtils.applyGradient(saveView,
                                Color.parseColor("#3AFFD0"),
                                Color.parseColor("#FF32ED"));

                        saveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        actionContainer = (FrameLayout) findViewById(R.id.layout_action_container);
        actionContainer.setVisibility(View.INVISIBLE);
        filterConfigView = (FrameLayout) findViewById(R.id.filter_config_view);
        filterBar = (FrameLayout) findViewById(R.id.lsq_filter_bar);
        subFilterContainer = (FrameLayout) findViewById(R.id.sub_filter_container);
        initFilterView();
        initFilterFolderView();
        initFilterDetailView();
        initTextFunctionView();
        initStickerView();
        initStickerPage();

        // Remote and local configs parse into the same lists, and each successful parse clears and
        // replaces them, so whichever parse runs last decides what is shown.
        fetchFilterConfig();
        loadLocalFilterConfig();
        fetchStickerConfig();
        loadLocalStickerConfig();

        initToolbarButtons();


        bottomActionContainer = (LinearLayout) findViewById(R.id.ly_bottom_action);
        // bringToFront keeps the bar drawn above its siblings; old buttons are removed before new
        // ones are added.
        bottomActionContainer.bringToFront();
        bottomActionContainer.removeAllViews();

        // 动态生成底部按钮
        for (int index = 0; index < actionLabelResIds.length; ++index)
        {
            int labelResId = actionLabelResIds[index];
            int iconResId = actionIconResIds[index];

            View actionButton  = createActionButton( labelResId, iconResId );
            actionButton.setOnClickListener(actionClickListener);
            actionButton.setTag( index );
            bottomActionContainer.addView(actionButton);
        }

        initBannerAd();
    }

    /**
     * Each button is a fifth and a half of the screen width: on a 1080-pixel screen floor(1080 /
     * 5.5) = 196 pixels. The icon is a 30dp square drawn above a 10sp label.
     */
    protected View createActionButton(final int labelResId,
                              int imageResId) {
        float maxSize = 5.5f;
        int buttonWidth = (int) Math.floor(DensityUtils.getScreenWidth() / maxSize);

        TextButton textButton = new TextButton(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        textButton.setLayoutParams(layoutParams);
        textButton.setGravity(Gravity.CENTER);

        int actionPadding = DensityUtils.dpToPixel(this, 10f);
        textButton.setPadding(0, actionPadding, 0, actionPadding);

        textButton.setTextColor(getResources().getColor(R.color.white));
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textButton.setText(labelResId);

        int imageSize = DensityUtils.dpToPixel(this, 30f);
        Drawable actionDrawable = getResources().getDrawable(imageResId);
        actionDrawable.setBounds(0, 0, imageSize, imageSize);

        textButton.setCompoundDrawables(null, actionDrawable, null, null);

        ViewStyler.apply(textButton);

        return textButton;
    }


    /**
     * The argument is the target index, not a colour. Besides highlighting the matching button and
     * seek bar, it pushes the stored values to the sticker: stroke progress 20 gives width 4,
     * shadow progress 60 gives an offset of 60 / 100 * 20 - 10 = 2.
     */
    private void selectTextColorTarget(int color) {
        colorTarget = color;
        fontColorButton.setSelected(color == 0);
        shadowColorButton.setSelected(color == 2);
        strokeColorButton.setSelected(color == 1);
        shadowSeekBar.setVisibility(color == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(color == 1 ? View.VISIBLE : View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);

        // After resetTextState these colours are 0; opaque black is put in so the colour list has
        // a real colour to highlight.
        if (strokeColor == 0) {
            strokeColor = 0xff000000;
        }
        if (shadowColor == 0) {
            shadowColor = 0xff000000;
        }

        int selectedColor = colorTarget == 0 ? textColor :
            (colorTarget == 1 ? strokeColor : shadowColor);
        textColorScrollView.setColorSelected(selectedColor);
        if (colorTarget == 1) {
            textStickerView.setTextStickerStrokeColor(strokeColor);
            textStickerView.setTextStickerStrokeWidth(strokeProgress / 5 );
        }else if (colorTarget == 2)
        {
            textStickerView.setTextShadowColor( shadowColor );
            int offset = (int) (shadowProgress / 100.0 * 20.0 - 10.0);
            textStickerView.setTextStickerShadowOffset( offset );
        }
    }

    private void handleBackAction() {
        // In layout mode the first back only closes the handle view's inner state; a second back
        // goes on to reset everything.
        if ( currentAction == STATE_LAYOUT && !collageHandleView.getClose() )
        {
            collageHandleView.setClose(true);
            return;
        }

        currentAction = STATE_IDLE;
        resetActionState();
        adjustCollageScale(!actionPanelHidden);

        if (collageFragment != null) {
            collageFragment.cancelSelection();
        }
    }

    /**
     * Animates only when the action container is hidden; the handle view is hidden first so the
     * filter bar is the subview that slides in. actionPanelHidden is left as it is.
     */
    private void showFilterBar() {
        if( actionContainer.getVisibility() != View.VISIBLE )
        {
            handleViewContainer.setVisibility(View.INVISIBLE);
            ViewAnimations.slideWithSubview(actionContainer, View.VISIBLE, filterBar);
        }
    }


    /**
     * Does nothing when the panel is already marked open. If the container is already on screen,
     * only the flag changes.
     */
    private void showActionContainer() {
        if( !actionPanelHidden ) {
            return;
        }

        actionPanelHidden = false;
        if( actionContainer.getVisibility() != View.VISIBLE ) {
            filterBar.setVisibility(View.INVISIBLE);
            ViewAnimations.slideWithSubview(actionContainer, View.VISIBLE, handleViewContainer);
        }
    }

    /***
     * 重置动作状态/恢复UI也原位置
     */
    private void resetActionState() {
        // Only panels of modes other than currentAction are closed, so callers that want to leave
        // a mode set currentAction to STATE_IDLE first.
        if( currentAction != STATE_FILTER )
        {
            hideFilterPanel();
        }

        if( currentAction != STATE_STICKER )
        {
            hideStickerBarIfShown();
        }

        if (currentAction != STATE_TEXT)
        {
            hideTextFunctionView();
        }

        hideActionPanel();

        // actionPanelHidden is now true, so the preview returns to scale 1 with no shift.
        adjustCollageScale(!actionPanelHidden);

        if (collageFragment != null) {
            collageFragment.cancelSelection();
        }

        currentAction = STATE_IDLE;
    }

    /**
     * Marks the panel hidden and slides the container out with the handle view; a second call
     * returns at once.
     */
    private void hideActionPanel() {
        if( actionPanelHidden ) {
            return;
        }

        actionPanelHidden = true;
        if( actionContainer.getVisibility() == View.VISIBLE ) {
            ViewAnimations.slideWithSubview(actionContainer, View.INVISIBLE, handleViewContainer);
        }
    }

    /**
     * Unlike hideActionPanel, this leaves actionPanelHidden as it is.
     */
    private void hideFilterPanel() {
        if( actionContainer.getVisibility() == View.VISIBLE ) {
            // Make filter controls disappear /
            if (filterConfigView.getVisibility() == View.VISIBLE) {
                ViewAnimations.fadeVisibility(filterConfigView, View.INVISIBLE);
            }
            ViewAnimations.slideWithSubview(actionContainer, View.INVISIBLE, filterBar);
        }
    }

    private FrameLayout stickerBar;
    private StickerComposeView stickerComposeView;
    /**
     * The sticker page reports category, sticker, more and close clicks back to this activity as
     * its delegate.
     */
    private void initStickerPage() {


        stickerBar = (FrameLayout) findViewById(R.id.lsq_sticker_bar);

        stickerPageScrollView = (StickerPageScrollView) findViewById(R.id.sticker_page_scroll_view);
        stickerPageScrollView.showCloseButton();

        stickerPageScrollView.setDelegate(this);
    }

    /**
     * Removes the fragment and closes the screen without saving.
     */
    public void closeCollage()
    {
        removeCollageFragment();
        finish();
    }


    private void
    applyCollageRound90() {
        collageFragment.turnSelected(90);
    }

    private void applyCollageGap10() {
        collageFragment.scaleSelected(10);
    }

    private void applyCollageRound10() {
        collageFragment.turnSelected(10);
    }

    private void applyCollageReset() {
        collageFragment.resetSelected();
    }

    /**
     * Shows the loader on the UI thread, then queues the pass on filterExecutor.
     */
    private void applyFilter(FilterInfo info) {
        Analytics.logEvent("Filter_Use_Event", "resid", String.valueOf(info.getFilterId()));
        showLoadingIndicator();
        // The filtering work runs off the UI thread, one pass at a time in the order asked, on the
        // selection and originals of now. The loading indicator shown just before is hidden by
        // refreshCollageImage or refreshCollageAll.
        final int selectedIndex = collageFragment != null ? collageFragment.getSelectedIndex() : -1;
        final List<Bitmap> sources = new ArrayList<>(originalBitmaps);
        filterExecutor.execute(() -> {
            applyFilterAsync(info, selectedIndex, sources);
        });
    }

    /**
     * Two paths: one selected cell, or every cell when selectedIndex is below 0. Groups 109 and
     * 110 go through the glitch program with filterLevel built into the program and strength 1.0;
     * other groups use the common filter with filterLevel as strength. Input is always an
     * original, so filters never stack.
     */
    private void applyFilterAsync(FilterInfo info, int selectedIndex, List<Bitmap> sources)
    {
        if (selectedIndex >= 0) {
            final Bitmap original = sources.get(selectedIndex);
            Bitmap result = null;
            if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                result = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyProgram(this,
                    original,
                    info.getGlitchProgram(filterLevel),
                    1.0f
                );
            }else {
                result = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyFilter(this,
                    original,
                    info.getCommonFilterInfo(),
                    filterLevel
                );
            }
            final Bitmap filtered = result;
            // This method runs on a worker thread, so the lists, the fragment update and hiding
            // the loader are posted back to the UI thread. The result goes to the cell that holds
            // its photo by then, as the photo may have been dragged to another cell meanwhile.
            runOnUiThread( ()->{
                int at = originalBitmaps.indexOf(original);
                if (at < 0) {
                    hideLoadingIndicator();
                    return;
                }
                filterIdByIndex.put(at, info.getFilterId());
                bitmaps.set(at, filtered);
                refreshCollageImage(filtered, at);
            });
        } else {
            // All cells are filtered before anything is posted, so the fragment gets one
            // updateBitmaps call with every result.
            final Bitmap[] results = new Bitmap[sources.size()];
            for (int index = 0; index < sources.size(); ++index) {
                Bitmap original = sources.get(index);
                Bitmap result = null;

                if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                    result = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyProgram(this,
                        original,
                        info.getGlitchProgram(filterLevel),
                        1.0f
                    );
                }else {
                    result = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyFilter(this,
                        original,
                        info.getCommonFilterInfo(),
                        filterLevel
                    );
                }
                results[index] = result;
            }

            runOnUiThread( ()->{
                for (int index = 0; index < results.length; ++index) {
                    // Each result is placed by where its original sits now; a photo replaced
                    // meanwhile gives -1 and its result is dropped.
                    int at = originalBitmaps.indexOf(sources.get(index));
                    if (at >= 0) {
                        filterIdByIndex.put(at, info.getFilterId());
                        bitmaps.set(at, results[index]);
                    }
                }
                refreshCollageAll();
            });
        }
    }

    /**
     * Updates one cell and hides the loader shown by applyFilter.
     */
    private void refreshCollageImage(Bitmap newbitmap, int idx) {
        if (collageFragment != null) {
            collageFragment.updateBitmap(newbitmap, idx);
        }
        hideLoadingIndicator();
    }

    /**
     * Pushes every displayed bitmap to the fragment and hides the loader.
     */
    private void refreshCollageAll() {
        if (collageFragment != null) {
            collageFragment.updateBitmaps(bitmaps);
        }
        hideLoadingIndicator();

    }

    /**
     * Puts originals back as the displayed bitmaps: only the selected cell when one is selected,
     * otherwise all cells in one fragment update.
     */
    private void resetBitmaps() {
        if (collageFragment != null && collageFragment.getSelectedIndex() >= 0) {
            final int idx = collageFragment.getSelectedIndex();
            final Bitmap old = originalBitmaps.get(idx);
            bitmaps.set(idx, old);
            if (collageFragment != null) {
                collageFragment.updateBitmap(old, idx);
            }
        } else {
            for (int index = 0; index < originalBitmaps.size(); ++index) {
                Bitmap old = originalBitmaps.get(index);

                bitmaps.set(index, old);
            }
            if (collageFragment != null) {
                collageFragment.updateBitmaps(bitmaps);
            }
        }
    }

    /**
     * The first show scrolls the bar 480dp to the right and, 300 ms later, scrolls it back to 0
     * over 800 ms; later calls only make it visible.
     */
    private void showFloatBar()
    {
        floatToolBar.setVisibility(View.VISIBLE);

        if( floatBarFirstShow )
        {
            DebugLog.logMessage("showFloatBar");

            floatBarFirstShow = false;

            HorizontalScrollView scrollView =
                (HorizontalScrollView) findViewById(R.id.float_scroll_view);

            int willScrollX = DensityUtils.dpToPx(480);

            scrollView.scrollTo(willScrollX, 0);

            // The timer is observed on the main thread, so the scroll reset runs on the UI thread.
            Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>(){
                    @Override
                    public void accept(Long aLong) throws Exception
                    {

                        int scrollY = 0, scrollX = 0;

                        ViewAnimations.resetScroll(scrollView, scrollX, scrollY, 800);
                    }
                } );
        }
    }

    /**
     * Returns early when the banner is already showing, so the slide animation does not replay;
     * when not allowed or not loaded the banner is GONE and frees its space.
     */
    private void updateBannerVisibility() {

        if (showBannerAd && bannerAdView.hasLoaded())
        {
            if (bannerAdView.getVisibility() == View.VISIBLE) {
                return;
            }

            bannerAdView.setVisibility(View.VISIBLE);
            if (AdRemoteConfig.getInstance().bannerAnimate) {
                ViewAnimations.slideFromSide(bannerAdView, View.VISIBLE);
            }

        }else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    /***
     * 按比例类型调整预览区尺寸并返回对应的宽高比
     * @param ratio
     */
    private float applyAspectRatio(int ratio)
    {
        float aspectValue = 1.0f;
        if (ratio == 0) {
            resizeCollageView( 1, 1 );
            DebugLog.logMessage( "current type = COMPOSE_11" );
        }
        else if (ratio == 1) {
            resizeCollageView( 4, 3 );
            DebugLog.logMessage( "current type = COMPOSE_43" );
            aspectValue = 1.3333334f;
        }
        else if (ratio == 2) {
            resizeCollageView( 3, 4 );
            DebugLog.logMessage( "current type = COMPOSE_34" );
            aspectValue = 0.75f;
        }
        else if (ratio == 3) {
            resizeCollageView( 4, 5 );
            DebugLog.logMessage( "current type = COMPOSE_45" );
            aspectValue = 0.8f;
        }
        else if (ratio == 4) {
            resizeCollageView( 5, 4 );
            DebugLog.logMessage( "current type = COMPOSE_54" );
            aspectValue = 1.25f;
        }
        else if (ratio == 5) {
            resizeCollageView( 2, 3 );
            DebugLog.logMessage( "current type = COMPOSE_23" );
            aspectValue = 0.6666667f;
        }
        else if (ratio == 6) {
            resizeCollageView( 3, 2 );
            DebugLog.logMessage( "current type = COMPOSE_32" );
            aspectValue = 1.5f;
        }
        else if (ratio == 8) {
            resizeCollageView( 16, 9 );
            DebugLog.logMessage( "current type = COMPOSE_169" );
            aspectValue = 1.7777778f;
        }
        else if (ratio == 7) {
            resizeCollageView( 9, 16 );
            DebugLog.logMessage( "current type = COMPOSE_916" );
            aspectValue = 0.5625f;
        }
        else if (ratio == 9) {
            resizeCollageView( 2, 1 );
            DebugLog.logMessage( "current type = COMPOSE_916" );
            aspectValue = 2f;
        }else if (ratio == 10) {
            resizeCollageView( 1, 2.7f );
            DebugLog.logMessage( "current type = COMPOSE_FB" );
            aspectValue = 0.37037036f;
        }else if (ratio == 11) {
            resizeCollageView( 1, 2f );
            DebugLog.logMessage( "current type = COMPOSE_TWITTER" );
            aspectValue = 0.5f;
        }

        return aspectValue;
    }

    /**
     * Created once by setCollageStyle after the first load; null before that and after
     * removeCollageFragment.
     */
    private CollageFragment collageFragment;


    /**
     * Listeners of both tasks are cleared in onDestroy so a late result does not reach this
     * activity.
     */
    private ImageTask photoSelector;
    private ImageTask uriPhotoSelector;

    /**
     * Opens the filter bar from the float toolbar and hides the toolbar.
     */
    private void switchToFilterMode() {
        currentAction = STATE_FILTER;
        showFilterBar();

        hideFloatBar();
    }

    private void hideFloatBar()
    {
        floatToolBar.setVisibility(View.INVISIBLE);
    }

    /***
     * 预览区域触摸区域，点在预览区，取消所有贴纸/文字的编辑状态
     * @param v
     * @param event
     * @return
     */
    private boolean onCollageTouch(View v, MotionEvent event)
    {
        if (collageFragment != null)
        {
            collageFragment.cancelSelection();
        }

        if( textStickerView != null )
        {
            textStickerView.clearSelection();
        }

        if( stickerComposeView != null )
        {
            stickerComposeView.clearSelection();
        }

        hideFloatBar();

        // Returning false leaves the touch unconsumed by this listener.
        return false;
    }

    private void applyCollageFlip() {
        collageFragment.flipSelected();
    }

    /**
     * The chosen photo comes back through onActivityResult under request code 1004.
     */
    private void pickCollagePhoto() {
        NewSinglePhotoSelectorActivity.startForResult(this, 1004);
    }

    /**
     * The view argument is not used.
     */
    private void showExitDialogFromPrev(final View prevView) {
        showExitDialog();
    }

    private void applyCollageRotate() {
        collageFragment.rotateSelected();
    }

    // 加载动画并在结束时切换控件的显示状态
    private void animateVisibility(final View view, int animResId, long duration, final boolean show) {
        if (view == null) {
            return;
        }
        try {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animResId);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    if (show) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {}

                @Override
                public void onAnimationStart(Animation anim) {}
            });
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 按宽高比计算预览区尺寸
     */
    private void resizeCollageView(float ratioWidth, float ratioHeight)
    {
        float aspectValue = ratioWidth / ratioHeight;

        int bannerSpace = bannerAdView.hasLoaded() ? ScreenUtils.dp2px(this, bannerHeight) : 0;

        int bottomTotalSpace = ScreenUtils.dp2px(this, (contentHeight - 16) ) - bannerSpace;
        int leftTotalSpace = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 16);

        int width;
        int height;
        if (aspectValue > bottomTotalSpace/(float)leftTotalSpace)
        {
            height = bottomTotalSpace;
            width = (int) (height / aspectValue);
        }else
        {
            width = leftTotalSpace;
            height = (int) (width * aspectValue);
        }

        // In the example above 1992 - 1834 = 158 pixels remain, less than 60dp (180 pixels), so
        // the banner stays hidden.
        showBannerAd = AdRemoteConfig.getInstance().shouldShowInterstitial()
            && (bottomTotalSpace - height > DensityUtils.dpToPx(bannerHeight));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collageLayout.getLayoutParams();
        params.height = height;
        params.width = width;
        // With centre gravity, this margin moves the preview down by half the banner space.
        params.topMargin = showBannerAd ? bannerSpace/2 : 0;
        params.gravity = Gravity.CENTER;

        collageLayout.requestLayout();

        // The operation area gets the same size and placement so its overlay lines up with the
        // collage.
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) operationArea.getLayoutParams();
        params2.height = height;
        params2.width = width;
        params2.topMargin = showBannerAd ? bannerSpace/2 : 0;
        params2.gravity = Gravity.CENTER;

        operationArea.requestLayout();

        collageWidth = width;
        collageHeight = height;

        updateBannerVisibility();
    }

    /**
     * commitAllowingStateLoss lets this run after the state has been saved, as when called from
     * onDestroy or closeCollage.
     */
    private void removeCollageFragment() {
        if (collageFragment != null) {
            getSupportFragmentManager()
                .beginTransaction()
                .remove(collageFragment)
                .commitAllowingStateLoss();
            collageFragment = null;
        }
    }

    /**
     * Removes every fragment the manager holds before the collage fragment is added.
     */
    private void removeAllFragments() {
        List<Fragment> fragments =
            getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (int index = 0; index < fragments.size(); ++index) {
                Fragment fragment = fragments.get(index);
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
         }
    }

    /***
     * 图片处理完成后的回调，用于初次合成或替换单张图片
     * @param photoes
     * @param transformType
     */
    @Override
    public void onImagesProcessed(ArrayList<Bitmap> photoes,
                      int transformType)
    {
        hideLoadingIndicator();

        if (transformType == 0)
        {
            if (photoes == null || photoes.size() <= 0) {
                String toast = ScreenUtils.isChinese() ? "裁图失败！" : "Crop failed";
                Toast.makeText(this,
                        toast,
                        Toast.LENGTH_SHORT).show();

                Analytics.logEvent("CropImageNull", "key", "null");
                return;
            }
            // originalBitmaps gets its own list holding the same Bitmap objects, while bitmaps
            // becomes the task's list, so the two can later differ per cell without affecting each
            // other.
            originalBitmaps.addAll(photoes);
            bitmaps = photoes;

            // The default layout for this photo count is applied; an exception here is only
            // logged, and the finally block still opens the panel.
            try {
                int type = ComposeInfos.getDefaultIndex();
               TPhotoCollageComposeInfo collageInfo = ComposeInfos
                   .findFirstComposeInfo(type, bitmaps.size());
                
                setCollageStyle(type, collageInfo, ComposeInfos.getDefaultPattern());
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                //显示选择操作的界面模式
                actionPanelHidden = true;
                // Setting the flag to true makes showActionContainer below slide the container in.
                currentAction = STATE_LAYOUT;
                // With a background id from the intent the background tab (2) opens with that
                // group selected, otherwise the layout tab (0).
                collageHandleView.showTab(initialBgResId != 0 ? 2 : 0);
                if( initialBgResId != 0 ) {
                    collageHandleView.setBgPatternSelectByGroupId(initialBgResId);
                }
                showActionContainer();
                adjustCollageScale(true);
            }

        }
        else if( transformType == 1 )
        {
            // Type 1 replaces the selected cell's photo: its URI, original and displayed bitmap
            // all get the new one, and the old displayed bitmap is recycled after the lists no
            // longer hold it. With no valid selected cell nothing changes.
            if (photoes.size() > 0)
            {
                boolean isUpdated = false;

                if (collageFragment != null) {
                    selectIndex = collageFragment.getSelectedIndex();
                }

                if (selectIndex >= 0 && selectIndex < bitmaps.size()) {
                    collageIds.set(selectIndex, requestUri);

                    final Bitmap oldBitmap = bitmaps.get(selectIndex);
                    originalBitmaps.set(selectIndex, photoes.get(0));
                    bitmaps.set(selectIndex, photoes.get(0));

                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                    isUpdated = true;
                }

                if (collageFragment != null) {
                    if (isUpdated) {

                        collageFragment.replaceBitmap( photoes.get(0), selectIndex );
                    }
                }
            }
        }

    }

    /**
     * When the ratio index changes, the preview is put back to full size before the resize and
     * fitted above the panel again after. The first call creates and adds the fragment with size,
     * bitmaps, listener, style and background; later calls only pass size and style, so pattern is
     * used only on the first call.
     */
    public void setCollageStyle(
        int collageStyle,
        TPhotoCollageComposeInfo info,
        PatternInfo pattern) {

        boolean animate = false;
        // collageType starts at 0, so a first load with default index 0 does not scale around the
        // resize.
        if (collageType != collageStyle) {
            animate = true;
            adjustCollageScale(false);
        }
        collageType = collageStyle;
        float ratio = applyAspectRatio(collageType);
        info.setAspectRatio(ratio);

        if (collageFragment == null)
        {
            collageFragment = new CollageFragment();
            collageFragment.setViewSize(collageWidth, collageHeight);
            collageFragment.setBitmaps( bitmaps );
            collageFragment.setListener(this);
            collageFragment.setComposeInfo(info);
            collageFragment.setBgPattern( pattern );
            removeAllFragments();
            getSupportFragmentManager()
                .beginTransaction().add(R.id.collage_layout, collageFragment, collageFragmentTag )
                .commitAllowingStateLoss();
        }else
        {
            collageFragment.setViewSize(collageWidth, collageHeight);
            collageFragment.setComposeInfo(info);
        }

        if (animate) {
            adjustCollageScale(true);
        }
    }

    /**
     * The flag chooses the mode, not an animation. True: if top bar (96dp), nav (70dp), bottom
     * menu, preview and banner fit on screen, the preview keeps scale 1 and moves up 48dp.
     * Otherwise, at density 3 on a 2000-pixel screen with a 1834-pixel preview, the panel height
     * is 2000 - 288 - 150 - 210 + 30 = 1382, scale is 1382 / 2040 = 0.68 and the shift is (2040 -
     * 1382 + 30) / 2 = 344 pixels up.
     */
    private void adjustCollageScale(boolean animate) {

        if (animate) {
            int bannerSpace = bannerAdView.hasLoaded() ? ScreenUtils.dp2px(this, bannerHeight) : 0;
            int topbarHeight = ScreenUtils.dp2px(this, 96);
            int navBarHeight = ScreenUtils.dp2px(this, 70);
            int bottomPanelHeight = ScreenUtils.dp2px(this, bottomMenuHeight);
            int screenHeight = ScreenUtils.getScreenHeight(this);

            int allHeight = topbarHeight + navBarHeight + bottomPanelHeight + collageHeight + bannerSpace;
            if (screenHeight >= allHeight) {

                int halfTopbarHeight = topbarHeight/2;
                collageLayout.setScaleX(1);
                collageLayout.setScaleY(1);
                collageLayout.setTranslationY(-halfTopbarHeight);

                operationArea.setScaleX(1);
                operationArea.setScaleY(1);
                operationArea.setTranslationY(-halfTopbarHeight);
            }else
            {
                int panelHeight = screenHeight - topbarHeight -
                        bottomPanelHeight - navBarHeight + ScreenUtils.dp2px(this, 10);

                int toMoveToY = (ScreenUtils.dp2px(this, contentHeight) - panelHeight + ScreenUtils.dp2px(this, 10))/2;

                float scaleX = (float) panelHeight / (float) ScreenUtils.dp2px(this, contentHeight);
                collageLayout.setScaleX(scaleX);
                collageLayout.setScaleY(scaleX);
                collageLayout.setTranslationY(-toMoveToY);

                operationArea.setScaleX(scaleX);
                operationArea.setScaleY(scaleX);
                operationArea.setTranslationY(-toMoveToY);
            }

        }else
        {
            // False clears any scale and shift set earlier.
            collageLayout.setTranslationY(0);

            collageLayout.setScaleX(1);
            collageLayout.setScaleY(1);

            operationArea.setScaleX(1);
            operationArea.setScaleY(1);
            operationArea.setTranslationY(0);
        }
    }

    /**
     * Swaps the originals, the filter ids and the URIs of two cells when both indices are in
     * range; the displayed bitmaps list is not touched here.
     */
    public void swapBitmapsAt(int idx1, int idx2)
    {
        if (originalBitmaps.size() > idx1 && originalBitmaps.size() > idx2) {
            Bitmap bitmap1 = originalBitmaps.get(idx1);
            Bitmap bitmap2 = originalBitmaps.get(idx2);

            originalBitmaps.set(idx1, bitmap2);
            originalBitmaps.set(idx2, bitmap1);
            // put returns the previous value, so this swaps two entries in one line: with {0:5,
            // 1:7}, swapping 0 and 1 stores 7 at 0, gets 5 back and stores it at 1. A missing key
            // moves a null across.
            filterIdByIndex.put(idx2, filterIdByIndex.put(idx1, filterIdByIndex.get(idx2)));
            java.util.Collections.swap(collageIds, idx1, idx2);
        }
    }

    /***
     *  获取到滤镜配置数据，解析数据并初始化UI
     * @param filterConfig
     */
    private void parseFilterConfig(String filterConfig)
    {
        if (TextUtils.isEmpty(filterConfig))
        {
            return;
        }

        JSONObject filterConfigObj = null;
        try {
            filterConfigObj = new JSONObject( filterConfig );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (filterConfigObj != null) {
            ArrayList<FilterPack> configGroups =
                FilterParser.parse( filterConfigObj );
            if (configGroups != null)
            {
                filterGroups.clear();
                filterGroups.addAll(configGroups);
                filterFolderScrollView.setGroupInfos(filterGroups);

            }
        }
    }

    /***
     * 启动时从远程配置获取
     */
    private void fetchFilterConfig()
    {
        RemoteConfigLoader.getInstance().fetchConfig("json_filters_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success)
                {
                    parseFilterConfig(configResult.content);
                }
                return null;
            }
        });
    }

    /**
     * Same pattern as fetchFilterConfig for the sticker categories.
     */
    private void fetchStickerConfig() {
        RemoteConfigLoader.getInstance().fetchConfig("home_sticker_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success)
                {
                    parseStickerConfig(configResult.content);
                }
                return null;
            }
        });
    }

    /***
     * 加载本地的json配置文件
     */
    private void loadLocalFilterConfig()
    {
        try{
            String filterConfig =
                FileUtils.readAssetString(this, "json_filters_config.json");

            if (!TextUtils.isEmpty(filterConfig))
            {
                parseFilterConfig( filterConfig );
            }
        }catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * The empty check is left to parseStickerConfig.
     */
    private void loadLocalStickerConfig() {
        try{
            String stickerConfig =
                FileUtils.readAssetString(this, "json_home_sticker_config.json");

                parseStickerConfig( stickerConfig );
        }catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * The recent category goes first, then the parsed ones. When the parser returns null the old
     * list is kept but still handed to the page view; any exception is only logged.
     */
    private void parseStickerConfig(String content) {
        try {
            if ( TextUtils.isEmpty( content ) ) {
                return;
            }
            ArrayList<StickerCategoryInfo> infoArray = StickerJsonParser.parseCategories(content);
            if (infoArray != null) {
                stickerCategories.clear();

                if (this.homeStickerCategory != null) {
                    stickerCategories.add(homeStickerCategory);
                }

                stickerCategories.addAll(infoArray);
            }

            stickerPageScrollView.setCategoryListInfo(stickerCategories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the indicator are only logged, as in hideLoadingIndicator.
     */
    public void showLoadingIndicator()
    {
        try {
            loadingIndicator.setVisibility( View.VISIBLE );
            loadingIndicator.show();
        } catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        DebugLog.logMessage( "onActivityResult resutltCode:" + resultCode );

        // A cancelled or failed result is ignored for every request code.
        if ( resultCode != Activity.RESULT_OK )
        {
            return;
        }

        DebugLog.logMessage( "onActivityResult --------------------" );

        // 1003 returns from the filter material screen and may carry the group to open. 1004
        // returns a photo for the selected cell. The sticker library returns a sticker group and id.
        if (requestCode == 1003)
        {
            filterFolderScrollView.refresh();

            if (data.hasExtra("GroupId"))
            {
                int groupId = data.getIntExtra("GroupId", 100 );
                filterFolderScrollView.scrollToGroup(groupId);
                // The returned group is scrolled into view and its filters opened.
                openFilterFolder(groupId);
            }
        }
        else if (requestCode == 1004)
        {
            if (data.hasExtra("RequestUriString"))
            {
                requestUri = data.getStringExtra("RequestUriString");
                // Decoding the picked photo comes back in onImagesProcessed as type 1.
                openUriPhotoSelector( Uri.parse( requestUri ) );
            }
        }
        else if( requestCode == StickerLibActivity.REQUEST_CODE  && data != null)
        {
            int groupId = data.getIntExtra("group_key", 0);
            int rid = data.getIntExtra("rid_key", 0);

            stickerPageScrollView.setSelectedListId(groupId);

            // findById may return null, in which case useSticker returns at once.
            useSticker( StickerInfoManager.getInstance().findById(rid) );
        }

        DebugLog.logMessage( "onActivityResult" );
    }

    /**
     * The layout and views are built before the intent is read; initData must run before
     * initViews. Without photo ids only a toast appears and the handle view is told there are 0
     * cells.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_compose);
        initData();
        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                collageIds = extras.getStringArrayList("CollageIds");
            }
            if (intent.hasExtra("bgResId")) {
                initialBgResId = intent.getIntExtra("bgResId", 0);
            }
        }

        if (collageIds != null && collageIds.size() > 0) {
            loadSelectedPhotos();
        } else {
            Toast.makeText(this, "No photo to show", Toast.LENGTH_SHORT).show();
        }

        collageHandleView.setDataByCount(collageIds != null ? collageIds.size() : 0);
        subscribePurchaseEvents();
        BillingManager.getInstance().addListener(this);
    }

    /**
     *
     * @param uri
     */
    private void openUriPhotoSelector(Uri uri) {
        try {
            this.showLoadingIndicator();

            ArrayList<Uri> images = new ArrayList<>();
            images.add(uri);

            uriPhotoSelector = new ImageTask();

            uriPhotoSelector.setType( 1 );
            uriPhotoSelector.setListener( this );
            uriPhotoSelector.setUris(images);
            uriPhotoSelector.setTargetSize(PhotoSourceProvider.sizeForCount(collageIds.size()));

            uriPhotoSelector.execute( new ArrayList[] {images} );

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * OK goes to the reward ad flow; close only clears the field.
     */
    private void showUnlockDialog( final PatternGroupInfo info )
    {
        unlockAdDialog = UnlockDialog.showWithBitmap(
            getSupportFragmentManager(),
            "unlockAd" ,
            info.previewUrl,
            null,
            new UnlockDialog.UnlockListener()
        {
            @Override
            public void onOkClick() {
                checkRewardAndUnlock(info);
            }

            @Override
            public void onCloseClick() {
                unlockAdDialog = null;
            }
        });
    }

    /**
     * On the remove-ad event the lists that show locked items are refreshed and an open unlock
     * dialog is dismissed. onRemoveAdPurchase in this class posts that event.
     */
    private void subscribePurchaseEvents()
    {
        subscription = RxBus.getDefault()
            .toObservable(AppEvent.class)
            .subscribe(new Consumer<AppEvent>() {
                @Override
                public void accept(AppEvent appEvent) throws Exception {

                    if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.action))
                    {
                        textBgGroupView.refresh();
                        fontScrollView.resetSelection();
                        stickerPageScrollView.refreshSelectedCategory();

                        if (unlockAdDialog != null)
                        {
                            unlockAdDialog.dismissAllowingStateLoss();
                            unlockAdDialog = null;
                        }
                    }
                }
            });
    }

    /**
     * Loads a group's patterns into the page, highlights the current pattern (id 0 when none) and
     * reveals the panel from the last click point. A null group is ignored.
     */
    private void applyBgPatternGroup(PatternGroupInfo info) {
        if( info == null ) {
            return;
        }
        textBgPageView.setData(info.getBgInfos() );
        textBgPageView.setSelectedId(selectedPattern == null ? 0 :
            selectedPattern.resId);
        this.revealTextBgPanel( clickLocation );
    }

    private void revealTextBgPanel( int location[] )
    {
        DebugLog.logMessage( "measureWidth = " + textBgPageView.getMeasuredWidth() );
        try {
            // Cancelling a pending hide stops its end listener from hiding the panel after it is
            // shown again.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            //开始执行动画效果
            textBgContainer.setVisibility(View.VISIBLE);
            // Same 25dp offset as the hide animation; the radius grows from 0 to the panel's
            // diagonal over 200 ms.
            int cx = location[0] + DensityUtils.dpToPx( 25 );//动画中心x坐标
            int cy =  location[1] + DensityUtils.dpToPx( 25 ); //动画中心y坐标
            //获取一个圆形显示范围由小变大动画
            Animator reveal = ViewAnimationUtils.
                createCircularReveal(
                    textBgContainer,
                    cx,
                    cy,
                    0,
                    (int) Math.hypot(
                        textBgContainer.getMeasuredWidth(),
                        textBgContainer.getHeight())
                );

            //设置动画效果执行时间
            reveal.setDuration(200);
            reveal.start();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showSubFilter() {
        subFilterContainer.setVisibility(View.VISIBLE);
    }

    private void hideSubFilter() {
        subFilterContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both the group's filter list and the strength control.
     */
    private void hideFilterConfig() {
        hideSubFilter();
        filterConfigView.setVisibility(View.INVISIBLE);
    }

    /***
     * 打开滤镜组并显示组内的滤镜
     * @param groupId 选中的组ID
     */
    private void openFilterFolder(final int groupId) {
        try {
            if (collageFragment != null) {
                int idx = collageFragment.getSelectedIndex();
                if (idx >= 0) {
                    filterScrollView.setSelectInfoId(filterIdByIndex.get(idx));
                }else
                {
                    filterScrollView.setSelectInfoId(filterIdByIndex.get(0));
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }

        FilterPack group =
        FilterManager.getInstance().findGroupById( groupId );

        filterScrollView.setTextbgColor(group.backgroundColor);
        filterScrollView.setFilterData(group.filters);

        showSubFilter();
    }

    @Override
    public void onProcessStarted(int type)
    {
        DebugLog.logMessage("ComposePhotoesActivity StartProcessing");
    }

    @Override
    public void onProcessFailed( int type )
    {
        DebugLog.logMessage("ComposePhotoesActivity ProcessFailed");
        hideLoadingIndicator();
    }

    /**
     * Opens the filter material screen.
     */
    @Override
    public void onBackClick() {
        CustomFilterMaterialActivity.start(this);
    }

    /**
     * In idle mode the float toolbar follows fromAction. In any other mode everything is reset;
     * filter mode is set to idle first so its bar closes too, while other modes keep their own
     * panel.
     */
    @Override
    public void onActionResult(boolean fromAction, int actionId)
    {

        if ( currentAction == STATE_IDLE) {

            if (fromAction) {
                showFloatBar();
            }else {
                hideFloatBar();
            }
        }else
        {
            if ( currentAction == STATE_FILTER )
            {
                currentAction = STATE_IDLE;
            }

            resetActionState();
        }
    }

    @Override
    public void onGroupClick(FilterPack group)
    {
        if (group == null) {
            return;
        }

        if (FilterManager.getInstance().hasGroup(group.id))
        {
            DebugLog.logMessage("open folder");
            openFilterFolder(group.id);
        }else
        {
            showFilterDetail(group);
        }
    }

    @Override
    public void onGroupClick(PatternGroupInfo groupInfo, int[] clickLocation)
    {
        this.clickLocation = clickLocation;
        PatternGroupInfo current = BackgroundGridsManager.getInstance().findGroupById(groupInfo.resId);
        if (current != null) {
            applyBgPatternGroup(current);
        }else
        {
            handlePatternGroupClick(groupInfo);
        }
    }

    @Override
    public void onSwapViews(View view1, View view2)
    {
        swapBitmapsAt((int) view1.getTag(), (int) view2.getTag());
    }

    /**
     * A group is locked only when it is marked VIP, the user is not VIP and no reward ad has
     * unlocked it.
     */
    private void handlePatternGroupClick(final PatternGroupInfo info)
    {
        if (info.isVip && !VipUtils.isVip(this) &&
            !AdUnlockManager.getInstance().isPatternAdUnlocked(info.resId) )
        {
            showUnlockDialog(info);
        }else
        {
            downloadPatternGroup(info);
        }
    }

    /**
     * A ready ad is shown at once. Otherwise the dialog shows a waiting state while one loads: on
     * failure it shows the no-ad state and downloads the group anyway; on success the ad is shown
     * only if the dialog is still open.
     */
    private void checkRewardAndUnlock( final PatternGroupInfo info )
    {
        if( RewardAdManager.getInstance().canShow() )
        {
            showRewardAd5( info );
        }
        else
        {
            if( unlockAdDialog != null )
            {
                unlockAdDialog.showVideoAdWaiting();
            }

            RewardAdManager.getInstance().loadRewardAd(
                new RewardAdManager.RewardedAdLoadListener ()
                {
                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError )
                    {
                        DebugLog.logMessage( "onRewardedAdFailedToLoad = " + adError.getMessage() );

                        if( unlockAdDialog != null )
                        {
                            unlockAdDialog.showNoAdState();
                        }

                        downloadPatternGroup( info );
                    }

                    @Override
                    public void onRewardedAdLoaded()
                    {
                        DebugLog.logMessage( "onRewardedAdLoaded " );

                        if( unlockAdDialog == null )
                        {
                            return;
                        }

                        showRewardAd5( info );
                    }
                });
        }
    }

    /**
     * 下载点击的背景图
     */
    private void downloadPatternGroup(final PatternGroupInfo info) {
        textBgGroupView.refreshItem(-1);
        info.isDownloading = true;
        PatternDownloader.getInstance().downloadPattern(info, new PatternDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onDownloaded(PatternGroupInfo groupInfo) {
                //update category download state and update list
                info.isDownloading = false;
                textBgGroupView.refreshItem(-1);
                applyBgPatternGroup(info);
            }

            @Override
            public void onFailed(PatternGroupInfo groupInfo) {
                DebugLog.logMessage("onPatternDownloadFailed");
                Toast.makeText(ComposePhotoesActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                info.isDownloading = false;
                textBgGroupView.refreshItem(-1);
            }
        });
    }

    @Override
    public void onCollageBack() {
        handleBackAction();
    }

    @Override
    public void onSelectionChanged( TextStickerView view )
    {
        if( view != null ) {
            currentAction = STATE_TEXT;
            showTextFunctionView();
            hideFloatBar();
            collageFragment.cancelSelection();
        }else {
            hideTextFunctionView();
        }
    }

    /**
     * Ignored when there is no fragment; otherwise both the fragment and the handle view get the
     * value.
     */
    @Override
    public void onEdgeChanged(int value) {
        if (collageFragment != null) {
            collageFragment.setEdge(value);
            collageHandleView.setEdge(value);
        }
    }

    @Override
    public void onRadiusChanged(int value) {
        if (collageFragment != null) {
            collageFragment.setRadius(value);
            collageHandleView.setRadius(value);
            String.valueOf(value);
        }
    }

    @Override
    public void onStickerEdited(TextStickerView view) {

        if( collageFragment != null ) {
            collageFragment.cancelSelection();
        }
    }

    @Override
    public void onTextConfirmed(String text) {
    }

    /**
     * A null info closes the sticker bar. Otherwise sticker mode takes over: text and cell
     * selections are cleared, text and filter panels close, and an open action panel is left open
     * while the preview returns to full size.
     */
    private void addStickerToCollage(StickerInfo info) {
        if (info == null) {
            hideStickerBarIfShown();
        }else {
            currentAction = STATE_STICKER;

            textStickerView.clearSelection();

            if( collageFragment != null ) {
                collageFragment.cancelSelection();
            }

            hideTextFunctionView();
            hideFilterPanel();

            if( !actionPanelHidden ) {
                adjustCollageScale(false);
            }
        }
    }

    /**
     * currentAction becomes STATE_STICKER only when the bar was hidden.
     */
    private void showStickerBar() {
        if( stickerBar.getVisibility() != View.VISIBLE )
        {
            currentAction = STATE_STICKER;
            ViewAnimations.slideFromBottom(stickerBar, View.VISIBLE);
        }
    }

    /**
     * When the sticker bar was shown it slides out and the text tools are closed as well.
     */
    private void hideStickerBarIfShown() {
        if( stickerBar.getVisibility() == View.VISIBLE )
        {
            ViewAnimations.slideFromBottom(stickerBar, View.INVISIBLE);

            hideTextFunctionView();
        }
    }

    public void onTextPanelBack() {
        handleBackAction();
    }

    /**
     * Returns false only in idle mode, which lets onKeyDown show the exit dialog. An open filter
     * detail is closed alone; otherwise resetActionState closes the other modes' panels and the
     * action container, but not the panel of the mode that was active.
     */
    private boolean handleBackKey()
    {
        if( textStickerView.getVisibility() == View.VISIBLE ) {
            textStickerView.clearSelection();
        }

        if( stickerComposeView.getVisibility() == View.VISIBLE ) {
            stickerComposeView.clearSelection();
        }

        if (currentAction == STATE_IDLE){
            return false;
        }else if ( filterDetailView.getVisibility() == View.VISIBLE )
        {
            hideFilterDetail();
            return true;
        }

        resetActionState();
        return true;
    }

    /***
     * 主页返回按钮处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            if (handleBackKey()) {
                return true;
            }

            showExitDialog();
            return true;
        }

        return false;
    }

    /**
     * The positive slot carries the no label and only closes the dialog; the negative slot carries
     * yes and closes the screen without saving.
     */
    private void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources()
            .getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.ui_save_tip));
        builder.setPositiveButton(getResources().getString(R.string.no),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
        builder.setNegativeButton(getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    closeCollage();
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onRemoveAdPurchase(boolean success, String sku, String subSku)
    {
        // Only a successful remove_ad purchase counts; it is broadcast on RxBus and the filter
        // folders and handle view refresh their lock state.
        if (success && "remove_ad".equalsIgnoreCase(sku)) {

            RxBus.getDefault().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));

            filterFolderScrollView.refresh();
            collageHandleView.refresh();
        }
    }

    /***
     *  滤镜详情页
     */
    private void initFilterDetailView() {
        // The detail view starts hidden and reports back to this activity.
        filterDetailView = (FilterDetailItemView) findViewById(R.id.filter_detail_view);
        filterDetailView.setListener( this );

        hideFilterDetail();
    }

    /***
     * 显示滤镜详情数据
     * @param group
     */
    private void showFilterDetail(FilterPack group)
    {
        filterDetailView.setVisibility(View.VISIBLE);
        filterDetailView.setGroupInfo(group);
    }

    /***
     * 隐藏滤镜详情数据
     */
    private void hideFilterDetail()
    {
        filterDetailView.setVisibility(View.INVISIBLE);
    }


    /***
     * 滤镜详情页使用按钮点击时回调
     * @param filterId
     */
    @Override
    public void onFilterUse(int filterId) {
        hideFilterDetail();
    }

    /**
     * An earned reward records the group as ad-unlocked and then downloads it; the dialog is
     * dismissed when the ad opens. Any exception while showing is only logged.
     */
    private void showRewardAd5(final PatternGroupInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd(this, "",
                new RewardAdManager.RewardedAdActionListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        DebugLog.logMessage("onUserEarnedReward = " + reward.getType());
                        if (info != null)
                        {
                            AdUnlockManager.getInstance().addPatternAdId(info.resId);
                            downloadPatternGroup(info);
                        }
                    }

                    @Override
                    public void onRewardedAdOpened() {
                        DebugLog.logMessage( "onRewardedAdOpened" );
                        if ( unlockAdDialog != null ) {
                            unlockAdDialog.dismiss();
                            unlockAdDialog = null;
                        }
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        DebugLog.logMessage( "onRewardedAdClosed" );
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError p0) {
                        DebugLog.logMessage( "onRewardedAdFailedToShow = " + p0.getMessage() );
                    }
                } );
        } catch ( Exception ee ) {
            ee.printStackTrace();
        }
    }


    /**
     * Refreshes the filter folders each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if( filterFolderScrollView != null ) {
            filterFolderScrollView.refresh();
        }
    }

    /**
     * Stores the URIs, photo count, replaced cell, preview size and, when the fragment exists, a
     * marker for the compose type.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        DebugLog.logMessage("onSaveInstanceState..");
        bundle.putStringArrayList("CollageIds", collageIds);
        bundle.putInt("imagesCounts", bitmaps.size());
        bundle.putInt("selectIndex", selectIndex);
        bundle.putInt("collageViewWidth", collageWidth);
        bundle.putInt("collageViewHeight", collageHeight);
        if (collageFragment != null) {
            bundle.putString("composePhotoType", "module");
        }
    }


    /**
     * After removing the fragment and detaching the decode listeners, the lists are emptied
     * without recycling their bitmaps. shutdown accepts no new filter passes but lets a running
     * one finish.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        removeCollageFragment();

        if( uriPhotoSelector != null )
        {
            uriPhotoSelector.setListener( null );
        }

        if( photoSelector != null )
        {
            photoSelector.setListener( null );
        }

        if( bitmaps != null ) {
            bitmaps.clear();
        }

        if( originalBitmaps != null ) {
            originalBitmaps.clear();
        }

        if( subscription != null && !subscription.isDisposed() )
        {
            subscription.dispose();
            subscription = null;
        }

        BillingManager.getInstance().removeListener(this);
        filterExecutor.shutdown();
    }

    @Override
    public void onBillingEvent(boolean success, String sku, String subSkus)
    {

    }

    @Override
    public void onBillingStatus( boolean success, String msg )
    {}

    @Override
    public void onBillingPurchases( boolean success, List<z_2> list, String err )
    {
        
    }

    @Override
    public void onBillingQuery( boolean success, ArrayList<String> inappProducts, String errors )
    {
        
    }

    @Override
    public void onProClick()
    {
        try
        {
            Analytics.logEvent("Buy_Event", "in", "FilterDetail");
            BillingManager.getInstance().purchase(ComposePhotoesActivity.this, "remove_ad");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseClick() {
        // The filter detail and the sticker panel both close through here.
        if (filterDetailView.getVisibility() == View.VISIBLE) hideFilterDetail(); else handleBackAction();
    }

    @Override
    public void onFilterClick(int resId, boolean isCloseded) {

    }

    /***
     * 下载滤镜回调
     * @param result
     * @param groupId 操作的滤镜组ID
     */
    @Override
    public void onDownloadResult(boolean result, int groupId)
    {
        if ( result )
        {
            hideFilterDetail();
            if (filterFolderScrollView != null) {
                filterFolderScrollView.refresh();
            }

            openFilterFolder( groupId );
        }
    }

    @Override
    public void onBgSelected(BaseResInfo info) {
        if (info instanceof PatternInfo)
        {
            PatternInfo pattern = (PatternInfo) info;
            if (collageFragment != null)
            {
                collageFragment.setBgPattern( pattern );
            }
        }
    }

    /***
     *  点击贴纸库菜单
     */
    @Override
    public void onMoreClick() {
        StickerLibActivity.start( this );
    }

    /***
     * 点击贴纸分类
     * @param stickerInfo
     */
    @Override
    public void onCategorySelected(StickerCategoryInfo stickerInfo) {
        showStickerBar();
    }

    public void onStickerClick(StickerInfo info) {
        useSticker(info);
    }

    /**
     * 添加一个贴纸
     * @param info
     */
    private void useSticker(StickerInfo info) {
        if (info == null) {
            return;
        }
        Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(info.resId));
        if (StickerInfoManager.getInstance().containsId(info.resId)) {
            StickerInfo findInfo = StickerInfoManager.getInstance().findById(info.resId);
            if (stickerComposeView != null) {
                stickerComposeView.addSticker(findInfo, true);
            }
        } else {
            downloadSticker(info);
        }
    }

    @Override
    public void onStickerSelected(StickerInfo info)
    {
        useSticker(info);
    }

    @Override
    public void onStickerCountChanged(int result)
    {
        if( result <= 0 )
        {
            if (currentAction == STATE_TEXT) {
                currentAction = STATE_IDLE;
            }
            resetActionState();
            hideFloatBar();
        }
    }

    /***
     * 下载贴纸文件
     * @param info
     */
    private void downloadSticker(StickerInfo info) {
        if (info == null) {
            DebugLog.logMessage("info selected is null");
            return;
        }

        showLoadingIndicator();
        StickerDownloadManager.getInstance().downloadSticker(info, new StickerDownloadManager.DownloadCallback() {
            @Override
            public void onStart(StickerInfo stickerInfo) {
                DebugLog.logMessage("downloadStart rid = " + stickerInfo.resId);
            }

            @Override
            public void onProgress(StickerInfo stickerInfo, float progress) {

            }

            @Override
            public void onDownloaded(StickerInfo stickerInfo) {
                DebugLog.logMessage("downloadFinished ");

                if (stickerInfo != null && stickerInfo.icon != null && stickerInfo.src != null) {
                    DebugLog.logMessage("downloadFinished rid = " + stickerInfo.resId);
                    StickerInfoManager.getInstance().addSticker(stickerInfo);
                    StickerInfoManager.getInstance().markRecent(stickerInfo.resId);

                    if (homeStickerCategory != null && homeStickerCategory.listArray != null) {
                        homeStickerCategory.listArray.add(0, stickerInfo);
                    }

                    if (stickerComposeView != null) {
                        stickerComposeView.addSticker(stickerInfo, true);
                    }
                    hideLoadingIndicator();
                    stickerPageScrollView.refreshSelectedCategory();
                } else {
                    DebugLog.logMessage("downinfo is null");
                    hideLoadingIndicator();

                }
            }

            @Override
            public void onFailed(StickerInfo stickerInfo) {
                DebugLog.logMessage("downloadFailed rid = " + stickerInfo.resId);
                hideLoadingIndicator();
            }
        });
    }

    /***
     *  滤镜配置发生变化
     * @param info
     * @param action
     */
    @Override
    public void onFilterSelected(FilterInfo info, int action)
    {
        if (action == 0) {
            //reset original bitmaps
            resetBitmaps();
            selectedFilter = null;
            filterConfigView.setVisibility(View.INVISIBLE);
            return;
        }

        if (info != null)
        {
            if (selectedFilter != info)
            {
                filterLevel = info.getFilterLevel();
                // A filter level of 0.8 moves the bar to 80.
                filterSeekBar.setProgress((int)(filterLevel * 100));
                selectedFilter = info;
                applyFilter(info);
            }else
            {
                if (filterConfigView.getVisibility() == View.VISIBLE)
                {
                    filterConfigView.setVisibility(View.INVISIBLE);
                }else
                {
                    filterConfigView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onFontSelected(TextFontInfo info) {
        if (info != null && textStickerView != null) {
            textStickerView.setTextFontInfo( info );

            try {
                Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(info.displayName));
            } catch ( Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the colour list and seek bar in line with the stored values of the current target; the
     * shadow label shows progress minus 50, so 60 reads 10.
     */
    private void syncColorSelection() {
        if (colorTarget == 0) {
            textColorScrollView.setColorSelected(textColor);
        }else if (colorTarget == 1) {
            strokeSeekBar.setProgress(strokeProgress);
            textColorScrollView.setColorSelected(strokeColor);
        }else if (colorTarget == 2) {
            shadowSeekBar.setProgress(shadowProgress);
            shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
            textColorScrollView.setColorSelected(shadowColor);
        }
    }

    /**
     * A picked colour becomes a colour-only PatternInfo; group and page highlights are cleared
     * since a colour replaces any pattern.
     */
    private ColorScrollView.OnColorSelectListener bgColorListener = new ColorScrollView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int colorType) {

            selectedPattern = new PatternInfo();
            selectedPattern.bgColor = color;


            textStickerView.setTextBGColor(selectedPattern);

            textBgGroupView.setPositionSelected( -1 );
            textBgPageView.clearSelection();
        }
    };

    /**
     * Stores the colour for the current target and applies it. Stroke width is reapplied from
     * strokeProgress and the shadow offset recomputed, so a first colour pick also applies the
     * stored width or offset.
     */
    private ColorScrollView.OnColorSelectListener textColorListener =
        new ColorScrollView.OnColorSelectListener()
        {
            @Override
            public void onColorSelected(int color, int colorType)
            {
                try {
                    Analytics.logEvent("Text_Sticker_Color", String.format("Color_%d", colorTarget), String.valueOf(colorType));
                } catch ( Exception e ){
                    e.printStackTrace();
                }

                if (colorTarget == 0) {
                    textColor = color;
                    textStickerView.setTextStickerColor(textColor);
                } else if (colorTarget == 1) {
                    strokeColor = color;
                    textStickerView.setTextStickerStrokeWidth(strokeProgress / 5);
                    textStickerView.setTextStickerStrokeColor(strokeColor);
                }else if (colorTarget == 2){
                    shadowColor = color;
                    int offset = (int) (shadowProgress / 100.0 * 20.0 - 10.0);
                    textStickerView.setTextStickerShadowOffset( offset );
                    textStickerView.setTextShadowColor( shadowColor );
                }

                syncColorSelection();
            }
        };

    /**
     * One listener serves both bars and is routed by colorTarget, not by which bar moved; only the
     * bar of the current target is visible. Shadow progress 0 gives offset -10, 50 gives 0 and 100
     * gives 10; stroke progress 37 gives width 7.
     */
    private SeekBar.OnSeekBarChangeListener textSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (colorTarget == 2) {
                int offset = (int) (progress / 100.0 * 20.0 - 10.0);
                textStickerView.setTextStickerShadowOffset( offset );
                shadowProgress = progress;
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));
            }else if (colorTarget == 1) {
                int width = progress / 5;
                textStickerView.setTextStickerStrokeWidth(width);
                strokeProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Sets up the text tools. The bars get their progress before the listener is attached, so
     * these initial values do not reach the sticker. The font tab and the fill colour button start
     * selected, matching colorTarget 0.
     */
    private void initTextFunctionView()
    {
        textFunctionView = (RelativeLayout) findViewById(R.id.layout_text_function_view);
        textFunctionView.setVisibility(View.INVISIBLE);

        textInputButton = (ImageView) findViewById(R.id.btn_text_input);
        textColorButton = (ImageView) findViewById(R.id.btn_text_color);
        textFontButton = (ImageView) findViewById(R.id.btn_text_font);
        textAddButton = (ImageView) findViewById(R.id.btn_text_add);
        textCloseButton = (FrameLayout) findViewById(R.id.btn_text_close);
        textCloseButton.setVisibility(View.VISIBLE);
        
        fontColorButton = (ImageView) findViewById(R.id.lsq_fontColorButton);
        strokeColorButton = (ImageView) findViewById(R.id.lsq_strokeColorButton);
        shadowColorButton = (ImageView) findViewById(R.id.lsq_shadowColorButton);
        textBgColorButton = (ImageView) findViewById(R.id.btn_text_bg_color);

        colorContainer = (LinearLayout ) findViewById(R.id.ly_color_container);
        fontContainer = (FrameLayout) findViewById(R.id.ly_font_container);
        fontScrollView = (TextFontScrollView) findViewById(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);

        textColorScrollView = (ColorScrollView) findViewById(R.id.color_scroll_view);
        textColorScrollView.setListener( textColorListener );

        shadowSeekBar = (TextSeekBar) findViewById(R.id.shadow_seek_bar);
        shadowSeekBar.setProgress(shadowProgress);
        shadowSeekBar.setOnSeekBarChangeListener( textSeekBarListener );
        shadowSeekBar.setVisibility(View.INVISIBLE);
        
        strokeSeekBar = (TextSeekBar) findViewById(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(strokeProgress);
        strokeSeekBar.setOnSeekBarChangeListener( textSeekBarListener );
        strokeSeekBar.setVisibility(View.INVISIBLE);

        initTextBgView();


        textCloseButton.setOnClickListener(textControlClickListener);

        textInputButton.setOnClickListener(textControlClickListener);
        textColorButton.setOnClickListener(textControlClickListener);
        textFontButton.setSelected(true);
        textFontButton.setOnClickListener(textControlClickListener);
        textAddButton.setOnClickListener(textControlClickListener);
        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(textControlClickListener);
        strokeColorButton.setOnClickListener(textControlClickListener);
        shadowColorButton.setOnClickListener(textControlClickListener);
        textBgColorButton.setOnClickListener(textControlClickListener);

        textStickerView = (TextStickerComposeView)
            findViewById( R.id.lsq_text_stickerView );
        
        EditText textInput = (EditText)
            findViewById(R.id.edit_text_input);

        FrameLayout inputLayout = (FrameLayout)
            findViewById(R.id.ly_input);

        // The input layout and edit field are handed to the text sticker layer, which reports back
        // through this activity as delegate.
        textStickerView.setInputLayout(inputLayout);
        textStickerView.setTextInput(textInput);
        textStickerView.setDelegate(this);
    }

    @Override
    public void onStyleSelected(int type, TPhotoCollageComposeInfo info) {

        if (collageFragment == null) {
            return;
        }

        float currentEdge = collageFragment.getEdge();

        float currentRadius = collageFragment.getRadius();

        if (collageComposeInfo == null ||
            !collageComposeInfo.name.equals(info.name) ) {

            currentEdge = info.getDefaultGap();
            currentRadius = info.getRoundRadius();
            collageComposeInfo = info;
        }

        setCollageStyle(type, info, null);

        collageHandleView.setRadius(currentRadius);
        collageHandleView.setEdge(currentEdge);

        collageFragment.setRadius((int)currentRadius);
        collageFragment.setEdge((int)currentEdge);

        try {
            Analytics.logEvent("Collage_Layout_Style", "style", String.valueOf(info.name));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onEdgeTabSelected()
    {
        currentAction = STATE_EDGE;
    }

    @Override
    public void onLayoutTabSelected()
    {
        currentAction = STATE_LAYOUT;
    }

    @Override
    public void onBackgroundTabSelected() {
        currentAction = STATE_BACKGROUND;
    }
}
