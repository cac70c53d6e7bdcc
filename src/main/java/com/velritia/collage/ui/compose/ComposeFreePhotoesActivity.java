/*
 * Runs a free-form photo collage editor. Photo uri strings from the launching intent are decoded
 * by ImageTask into two index-aligned lists: originalBitmaps holds the untouched sources and
 * previewBitmaps holds what each cell shows, and ComposeFreeFragment lays them out in
 * collageLayout at a size set by the chosen aspect ratio. A bottom action row opens the ratio,
 * background, border, text, sticker and add-photo modes, and activeAction records the open mode so
 * back presses, outside touches and layer selections can close it. A floating toolbar opens
 * per-cell edit fragments whose results return through onEditResult, while filters run on a
 * single-thread executor from the originals and post their results to the UI thread. Saving draws
 * the text and image stickers onto the fragment's result bitmap on a worker thread, writes it to a
 * file and, on success, opens the share screen.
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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import analytics.Analytics;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.NativeAdManager;
import com.litetools.ad.manager.RewardAdManager;
import com.litetools.ad.view.NativeView;
import com.purchase.billinglib.BillingManager;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import com.velritia.collage.filter.FilterParser;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.stickers.helpr.StickerDownloadManager;
import com.velritia.collage.stickers.helpr.StickerJsonParser;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.info.StickerTypeInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerAdapter;
import com.velritia.collage.stickers.view.StickerPanelListener;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.crop.CropFragment;
import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.FilterFragment;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.custom.text.TextFontScrollView;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.focus.FocusFragment;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.ImageTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.ui.smudge.SmudgeDoneFragment;
import com.velritia.collage.ui.smudge.SmudgeFragment;
import com.velritia.collage.ui.tusdk.edit.BeautyFragment;
import com.velritia.collage.ui.tusdk.edit.EditResult;
import com.velritia.collage.util.AppPrefs;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.util.ui.ViewStyler;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.collage.view.ComposeFreeView;
import com.velritia.collage.view.FreeStyleImageView;
import com.velritia.collage.view.TextButton;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import vip.VipUtils;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for every sub view it hosts: background, filter folders and details, text
 * stickers, fonts, sticker pages, collage cells, edit fragments and pattern pages. The callbacks
 * all funnel into the shared fields below, so the three per-cell lists, activeAction and the panel
 * visibilities must stay consistent across them.
 */
public class ComposeFreePhotoesActivity extends BaseActivity implements ComposeModuleBgView.BgChangeListener, ImageTask.ImageTaskListener, FilterSelectListener,
        TextStickerComposeView.TextStickerComposeDelegate, TextFontScrollView.OnItemClickedListener, StickerPanelListener, StickerAdapter.StickerClickListener, CVFilterFolderScrollView.FolderItemListener,
        FilterDetailItemView.DetailListener, ComposeFreeView.Listener, OnEditResultListener, CollageBGScrollView.OnBgClickListener,
        PatternGroupScrollView.OnGroupClickListener {

    static final String LOG_TAG = "ComposeFreeActivity";
    /**
     * Pixel size of the collage area. applyRatioSize writes it, selectRatio passes it to
     * ComposeFreeFragment, and adjustCollageLayout uses collageHeight to decide between lifting
     * and shrinking the collage.
     */
    public int collageWidth;
    public int collageHeight;

    /**
     * Uri string of the photo last returned by the single picker (request 1002). onProcessFinished
     * appends it to photoPaths only when the decoded bitmap is actually added to the collage.
     */
    private String requestUriString;
    /**
     * Selects which branch onProcessFinished takes: append one photo, or the initial load.
     * onPhotoPicked sets it, and onProcessFailed is the only place that clears it.
     */
    private boolean isAddingPhoto;
    private Disposable appEventSubscription;
    /**
     * Unlock dialog currently shown for a locked pattern group, or null. The reward-ad callbacks
     * check it before touching the dialog and clear it when the dialog closes, is dismissed, or a
     * remove-ad purchase arrives.
     */
    private UnlockDialog unlockAdDialog;

    //通用
    private static final int MAX_RATIO_INDEX = 7;
    /**
     * Mode codes stored in activeAction, where 0 also means no mode is open; handleBackPressed and
     * onImageViewSelected test for that 0. The bottom-row handler stores 4 for the ratio button, 6
     * for background and 7 for border. resetActionPanels compares against 1, 2, 3, 4 and 6, so the
     * handler codes and those checks must change together.
     */
    private static final int ACTION_RATIO = 0;
    private static final int ACTION_BACKGROUND = 1;
    private static final int ACTION_STICKER = 2;
    private static final int ACTION_TEXT = 3;
    private static final int ACTION_BORDER = 4;
    private static final int ACTION_ADD_PHOTO = 5;
    private static final int ACTION_FILTER = 6;

    /**
     * Tag under which selectRatio adds the collage fragment into collageLayout.
     */
    private final String COLLAGE_FRAGMENT_TAG = "CollageFragment";
    private final int ANIM_DURATION_MS = 60;
    /**
     * Both heights are subtracted from the screen height in dp to get availableHeight.
     * adjustCollageLayout also reserves them in pixels when it checks whether the collage fits.
     */
    private final int FLOAT_BAR_HEIGHT_DP = 70;
    private int BOTTOM_MARGIN_DP = 50;
    /**
     * Vertical space for the collage, in dp, computed once in initViews. For example, an 800 dp
     * screen gives 800 - 70 - 50 = 680.
     */
    private int availableHeight = 0;

    /**
     * Each ImageTask is kept in a field so that onDestroy can detach its listener.
     */
    private ImageTask singlePhotoSelector;
    private ImageTask multiPhotoSelector;

    private FrameLayout layoutContainer;
    private FrameLayout collageLayout;

    /**
     * Bitmap each cell currently shows, index-aligned with originalBitmaps and photoPaths. Filter
     * passes, restore and edit results replace entries here. The initial load swaps in the list
     * object that ImageTask returned.
     */
    public List<Bitmap> previewBitmaps = new ArrayList<>();
    /**
     * Source bitmap for each cell. This list is only appended to, removed from or swapped and
     * never receives filtered output, which is what lets restoreOriginalBitmaps bring a cell back
     * to its unfiltered look.
     */
    private List<Bitmap> originalBitmaps = new ArrayList<>();
    /**
     * Uri strings from the CollageIds extra. onImageViewDeleted uses its size as the bound for
     * removals, and onPhotoPicked uses its count to size a newly added photo.
     */
    private ArrayList<String> photoPaths;
    /**
     * Any error from the indicator is printed and swallowed, so the caller's work goes on. Each
     * call here is paired with a hideLoading in the matching completion path.
     */
    public void showLoading() {
        try {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.INVISIBLE);
    }
    /**
     * Only written into the saved-state bundle. Nothing in this class changes it from -1.
     */
    private int selectIndex = -1;

    private FrameLayout nextButton;
    private FrameLayout previousButton;
    private FrameLayout closeButton;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Result bitmap of the save in progress. The Next handler fills it, and the failure paths
     * recycle it and set it back to null.
     */
    private Bitmap composeBitmap = null;
    private TPhotoCollageComposeInfo composeInfo;

    //比例布局
    public int ratioType = 0;
    private ComposeModuleBgView bgView;
    /**
     * Filter strength from 0 to 1. It comes from the chosen filter's default or from the strength
     * bar at 1/100 per step, and the worker thread reads it when it builds the filter.
     */
    private float filterLevel = 1.0f;
    private ArrayList<FilterPack> filterGroups = new ArrayList<>();
    /**
     * Id of the filter last applied to each cell index, seeded with 0 for cell 0. applyFilterGroup
     * reads it to preselect an entry in the filter list.
     */
    private HashMap<Integer,Integer> filterIdByIndex = new HashMap<>();
    /**
     * A single worker, so filter passes run one after another in the order they were requested. It
     * is shut down in onDestroy.
     */
    private final ExecutorService filterExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filter last applied, or null after the user chooses position 0. Releasing the strength bar
     * re-runs it, and choosing the same filter again toggles the strength panel instead of
     * reapplying.
     */
    private FilterInfo currentFilter;

    //文字
    private int textColor;
    /**
     * Stroke and shadow colors and slider values used by the text tools. They are pushed to the
     * selected text sticker whenever their mode is chosen or a color is picked.
     */
    private int textStrokeColor;
    private int textShadowColor;
    /**
     * Text edit mode: 0 edits the fill color, 1 the stroke and 2 the shadow. It decides where the
     * picked colors and the slider values go.
     */
    private int textEditMode = 0;
    private int textStrokeProgress;
    private int textShadowProgress;

    private ImageView textInputButton;
    private ImageView textColorButton;
    private ImageView textAddButton;
    private ImageView textFontButton;
    private FrameLayout textCloseButton;
    private ImageView textBgColorButton;
    private FrameLayout textBgColorView;
    private FrameLayout textBgBackButton;

    private ImageView fontColorButton;
    private ImageView strokeColorButton;
    private ImageView shadowColorButton;

    private FrameLayout fontContainer;
    private LinearLayout colorLayout;

    private RelativeLayout textFunctionLayout;
    private ColorScrollView textBgColorScrollView;
    /**
     * Sticker types, with the local type always appended last. downloadSticker relies on that
     * order when it replaces the last entry with a fresh local type.
     */
    private ArrayList<StickerTypeInfo> stickerTypes = new ArrayList<>();
    private ArrayList<StickerCategoryInfo> stickerCategories = new ArrayList<>();
    /**
     * Downloaded-sticker category from StickerInfoManager. It is placed first in the recommend
     * list, and new downloads are inserted at its head.
     */
    private StickerCategoryInfo recommendCategory = null;
    private TextSeekBar strokeSeekBar;
    private TextSeekBar shadowSeekBar;
    private TextFontScrollView fontScrollView;
    private ColorScrollView textColorScrollView;
    private TextStickerComposeView textStickerView;

    //底部工具栏
    private int activeAction = ACTION_RATIO;
    private LinearLayout bottomActionLayout;
    /**
     * True until the float bar is shown once. That first showing plays a scroll hint.
     */
    private boolean isFirstFloatBarShow = true;
    private FrameLayout stickerBarLayout;
    private StickerComposeView stickerView;
    private StickerPageScrollView stickerPageScrollView;
    private NativeView bannerAdView;
    /**
     * Set by applyRatioSize when banner ads are on and the collage leaves more than 60 dp of
     * height spare. updateBannerVisibility shows the banner only when this is true and an ad has
     * loaded.
     */
    private boolean isBannerShown = false;

    private CollageBGScrollView textBgPageView;
    private PatternGroupScrollView textBgGroupView;
    private LinearLayout textBgSubContainer;
    private FrameLayout operationArea;

    private FrameLayout ratioContainer;
    private FrameLayout selectedRatioView;

    private FrameLayout bgContainer;
    private FrameLayout borderContainer;
    private FrameLayout actionPanelContainer;
    private FrameLayout filterConfigView;
    private FrameLayout filterBar;
    private FrameLayout subFilterContainer;
    private CVFilterScrollView filterScrollView;
    private CVFilterFolderScrollView filterFolderScrollView;
    private FrameLayout filterBackButton;

    private FilterDetailItemView filterDetailView;
    private TextSeekBar filterSeekBar;

    private FrameLayout floatToolBar;

    //备份最后一次点击背景单元位置
    private int[] lastClickLocation = {0, 0};
    private TextSeekBar borderSeekBar;

    /**
     * Label and icon arrays for the bottom row, read in parallel. A button's position in them
     * becomes its view tag, and actionClickListener maps that tag to a mode.
     */
    private final int[] actionNameIds = {R.string.action_ratio, R.string.backgrounds, R.string.collage_edge, R.string.lsq_edit_text_title, R.string.lsq_edit_entry_sticker, R.string.add};
    private final int[] actionIconIds = {R.mipmap.btn_ratio, R.mipmap.btn_background_color, R.mipmap.btn_border, R.mipmap.lsq_style_default_edit_icon_text, R.mipmap.lsq_style_default_edit_icon_sticker, R.mipmap.btn_replace};

    public ComposeFreePhotoesActivity() {
    }

    /**
     * A plain color picked for the text background is wrapped in a new PatternInfo that holds only
     * the color. The pattern group and pattern page selections are then cleared, so only one kind
     * of background appears chosen; onBgClick does the reverse for patterns.
     */
    private ColorScrollView.OnColorSelectListener bgColorListener = new ColorScrollView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int iindex) {
            textBgInfo = new PatternInfo();
            textBgInfo.bgColor = color;
            textStickerView.setTextBGColor(textBgInfo);
            textBgGroupView.setPositionSelected(-1);
            textBgPageView.clearSelection();
        }
    };
    private PatternInfo textBgInfo;

    /**
     * Sends the picked color to the fill, stroke or shadow according to textEditMode, then syncs
     * the picker and sliders. Stroke and shadow also re-send their size, so a color picked before
     * the slider ever moved still shows. For example, stroke progress 10 gives width 2 and shadow
     * progress 60 gives offset 2.
     */
    private ColorScrollView.OnColorSelectListener textColorListener = new ColorScrollView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int iindex) {

            // The mode number goes into the event label, e.g. Color_1 for stroke. Analytics errors
            // are swallowed so the color still applies.
            try {
                Analytics.logEvent("Text_Sticker_Color", String.format(Locale.US, "Color_%d", textEditMode), String.valueOf(iindex));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textEditMode == 0) {
                textColor = color;
                textStickerView.setTextStickerColor(textColor);
            } else if (textEditMode == 1) {
                textStrokeColor = color;
                textStickerView.setTextStickerStrokeWidth(textStrokeProgress / 5);
                textStickerView.setTextStickerStrokeColor(textStrokeColor);
            } else if (textEditMode == 2) {
                textShadowColor = color;
                // Maps progress 0 to 100 onto an offset from -10 to 10: 0 gives -10, 50 gives 0
                // and 100 gives 10.
                textStickerView.setTextStickerShadowOffset((int) ((textShadowProgress / 100.0) * (2 * 10) - 10));
                textStickerView.setTextShadowColor(textShadowColor);
            }

            refreshColorSelection();
        }

    };

    /**
     * In mode 1, integer division by 5 turns progress into a stroke width, so 0 to 4 gives 0 and
     * 100 gives 20. In mode 2, progress becomes a shadow offset from -10 to 10 while the label
     * shows progress minus 50; for example, 75 gives offset 5 and label 25. Mode 0 ignores both
     * bars.
     */
    private SeekBar.OnSeekBarChangeListener textSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if (textEditMode == 2) {
                textStickerView.setTextStickerShadowOffset((int) ((progress / 100.0) * (2 * 10) - 10));
                textShadowProgress = progress;
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));
            } else if (textEditMode == 1) {
                int strokeWidth = progress / 5;

                textStickerView.setTextStickerStrokeWidth(strokeWidth);
                textStrokeProgress = progress;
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
     * Buttons of the floating toolbar over a selected cell. btn_5 and btn_6 call redo and undo on
     * the collage fragment directly. The other buttons build an edit fragment and go through
     * openFragment, which needs a selected cell.
     */
    private View.OnClickListener toolbarClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_1:
                    openFilterFragment();
                    break;
                case R.id.btn_2:
                    openBeautyFragment();
                    break;
                case R.id.btn_3:
                    openFocusFragment();
                    break;
                case R.id.btn_4:
                    openSmudgeFragment();
                    break;

                case R.id.btn_5:
                    redo();
                    break;

                case R.id.btn_6:
                    undo();
                    break;

                case R.id.btn_7:
                    openSmudgeDoneFragment();
                    break;
                case R.id.btn_8:
                    openCropFragment();
                    break;
            }
        }
    };

    /**
     * Handler for the bottom row; the tag set in initViews is the index into actionNameIds. Each
     * mode button first calls resetActionPanels, which reads the previous activeAction to decide
     * what to close, and only then records its own code.
     */
    private View.OnClickListener actionClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            DebugLog.d("ComposeFreeActivity onSafeClick");
            int index = (int) v.getTag();
            String actionName = "";
            boolean needScale = true;

            // Index 0 is the ratio button. It records 4, which resetActionPanels treats as the
            // ratio mode.
            if (index == 0) {
                resetActionPanels();
                activeAction = ACTION_BORDER;
                showRatioPanel();
                actionName = "LayoutRatio";
            } else if (index == 1) {
                resetActionPanels();
                activeAction = ACTION_FILTER;
                showBackgroundPanel();
                actionName = "Background";
            } else if (index == 2) {
                resetActionPanels();
                // 7 marks the border mode. No check in resetActionPanels matches it, so leaving
                // border mode runs every hide.
                activeAction = 7;
                notifyBorderFragment();
                actionName = "Border";
            } else if (index == 3) {
                resetActionPanels();

                activeAction = ACTION_TEXT;
                showTextFunctionBar();
                textStickerView.setVisibility(View.VISIBLE);
                needScale = true;
                // On the first visit to text with no text stickers, one is added so there is
                // something to edit.
                if (textStickerView.isEmpty2()) {
                    textStickerView.addSticker();
                }

                actionName = "Text";

            } else if (index == 4) {
                resetActionPanels();
                activeAction = ACTION_STICKER;

                showStickerBar();
                stickerView.setVisibility(View.VISIBLE);
                needScale = true;
                actionName = "Sticker";
            } else if (index == 5) {
                // Add photo only opens the picker, which returns through request 1002. The current
                // mode and the collage layout stay as they are.
                needScale = false;
                openPhotoSelector();
                actionName = "AddPhoto";
            }

            Analytics.logEvent("FreeComposeLayoutAction", "actions", actionName);

            // The text and sticker layers lose their selection handles unless their own mode is
            // now active, so at most one layer shows handles.
            if (activeAction != ACTION_TEXT) {
                if (textStickerView.getVisibility() == View.VISIBLE) {
                    textStickerView.clearSelection();
                }
            }
            if (activeAction != ACTION_STICKER) {
                if (stickerView.getVisibility() == View.VISIBLE) {
                    stickerView.clearSelection();
                }
            }

            // Indexes 0 and 1 are the ratio and background buttons. Their panels sit below the
            // collage, so the collage is lifted and shrunk if needed to stay visible.
            if (index == ACTION_RATIO || index == ACTION_BACKGROUND) {
                adjustCollageLayout(needScale);
            }
        }
    };

    /**
     * Request code 1002 is matched in onActivityResult, which hands the chosen uri to
     * onPhotoPicked.
     */
    private void openPhotoSelector() {
        NewSinglePhotoSelectorActivity.startForResult(ComposeFreePhotoesActivity.this, 1002);
    }

    /**
     * Acts only while the shared container is hidden. The other two pages are hidden first, so
     * only the background page shows when switchPanel reveals the container.
     */
    private void showBackgroundPanel() {
        if (actionPanelContainer.getVisibility() != View.VISIBLE) {
            ratioContainer.setVisibility(View.INVISIBLE);
            borderContainer.setVisibility(View.INVISIBLE);
            ViewAnimations.switchPanel(actionPanelContainer, View.VISIBLE, bgContainer);
        }
    }

    /**
     * Same as showBackgroundPanel, but reveals the ratio page.
     */
    private void showRatioPanel() {
        if (actionPanelContainer.getVisibility() != View.VISIBLE) {
            bgContainer.setVisibility(View.INVISIBLE);
            borderContainer.setVisibility(View.INVISIBLE);
            ViewAnimations.switchPanel(actionPanelContainer, View.VISIBLE, ratioContainer);
        }
    }

    /**
     * Keyed on borderContainer rather than on the shared container, so it also works while another
     * page is showing.
     */
    private void showBorderPanel() {
        if (borderContainer.getVisibility() != View.VISIBLE) {
            bgContainer.setVisibility(View.INVISIBLE);
            ratioContainer.setVisibility(View.INVISIBLE);
            ViewAnimations.switchPanel(actionPanelContainer, View.VISIBLE, borderContainer);
        }
    }

    private void hideBorderPanel() {
        if (borderContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.switchPanel(actionPanelContainer, View.INVISIBLE, borderContainer);
        }
    }

    private void hideRatioPanel() {
        if (actionPanelContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.switchPanel(actionPanelContainer, View.INVISIBLE, ratioContainer);
        }
    }

    /**
     * Hides the shared container, passing bgContainer as the page. resetActionPanels calls it
     * unless activeAction is 6, the background mode.
     */
    private void hideRatioPanelIfVisible() {
        if (actionPanelContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.switchPanel(actionPanelContainer,
                    View.INVISIBLE,
                    bgContainer);
        }
    }

    /**
     * activeAction is set only when the bar was hidden, so a repeat call while the bar is up
     * changes nothing.
     */
    private void showStickerBar() {
        if (stickerBarLayout.getVisibility() != View.VISIBLE) {
            activeAction = ACTION_STICKER;
            ViewAnimations.slideVisibility(stickerBarLayout, View.VISIBLE);
        }
    }

    /**
     * Also hides the text bar, but only when the sticker bar was up. activeAction is cleared in
     * every case.
     */
    private void hideStickerBar() {
        if (stickerBarLayout.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideVisibility(stickerBarLayout, View.INVISIBLE);

            hideTextFunctionBar();

        }
        activeAction = 0;
    }

    private void hideTextFunctionBar() {
        if (textFunctionLayout.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideVisibility(textFunctionLayout, View.INVISIBLE);
        }
        activeAction = 0;
    }

    private void showTextFunctionBar() {
        if (textFunctionLayout.getVisibility() != View.VISIBLE) {
            activeAction = ACTION_TEXT;
            ViewAnimations.slideVisibility(textFunctionLayout, View.VISIBLE);
        }
    }

    /**
     * On the first showing only, the scroll row jumps 480 dp right and, after 300 ms on the main
     * thread, slides back to the start over 800 ms, which shows the user that the row scrolls.
     * Later calls just make the bar visible.
     */
    private void showFloatBar() {
        floatToolBar.setVisibility(View.VISIBLE);
        if (isFirstFloatBarShow) {
            DebugLog.d("showFloatBar");
            isFirstFloatBarShow = false;

            HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.float_scroll_view);
            scrollView.scrollTo(ScreenUtils.dp2px(480), 0);
            Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    ViewAnimations.smoothScrollTo(scrollView, 0, 0, 800);
                }
            });
        }
    }

    private void hideFloatBar() {
        floatToolBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the category list, then refills it with the downloaded category first and the parsed
     * ones after it. If a category fails to parse, the catch runs after the clear: the list keeps
     * what was parsed so far and the scroll view is not updated.
     */
    private void parseRecommendStickers(String data) {
        if (TextUtils.isEmpty(data)) return;
        final String strData = data;
        try {
            JSONArray stickerDataArray = new JSONArray(strData);
            stickerCategories.clear();

            if (this.recommendCategory != null)
                stickerCategories.add(recommendCategory);
            for (int i = 0; i < stickerDataArray.length(); i++) {
                StickerCategoryInfo stickerCate = StickerJsonParser.parseCategory(stickerDataArray.getJSONObject(i));
                stickerCategories.add(stickerCate);
            }
            stickerPageScrollView.setCategoryListInfo(stickerCategories);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the bundled filter config. Empty text is skipped, and read errors are printed.
     */
    private void loadFilterConfigFromAssets() {
        try {
            String data = FileUtils.readText(this, "json_filters_config.json");
            if (!TextUtils.isEmpty(data)) {
                applyFilterConfig(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty data leaves the list as it is. Otherwise the list is rebuilt and the local
     * type is added at the end, an order downloadSticker depends on. A parse error stops the
     * rebuild partway, with no local type appended.
     */
    private void parseStickerTypes(String data) {
        DebugLog.d("receiveStickerConfig");
        if (data != null && !data.isEmpty()) {
            try {
                JSONArray stickerTypeArray = new JSONArray(data);
                stickerTypes.clear();
                for (int i = 0; i < stickerTypeArray.length(); i++) {
                    StickerTypeInfo typeInfo = StickerJsonParser.parseType(stickerTypeArray.getJSONObject(i));
                    stickerTypes.add(typeInfo);
                }
                stickerTypes.add(StickerInfoManager.getInstance().getLocalType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both callbacks ignore failed fetches and return null, since nothing reads their result. The
     * assets are parsed too, so whichever parse runs last decides the sticker lists.
     */
    private void loadStickerConfigRemote() {
        RemoteConfigLoader.getInstance().fetchConfig("json_sticker_category_array", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult value) throws Exception {
                if (value.success) {
                    parseStickerTypes(value.data);
                }
                return null;
            }
        });

        RemoteConfigLoader.getInstance().fetchConfig("json_recommend_stickers_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult value) throws Exception {
                if (value.success) {
                    parseRecommendStickers(value.data);
                }
                return null;
            }
        });
    }

    /**
     * One try covers both files, so a read error on the first skips the recommend file as well.
     */
    private void loadStickerConfigsFromAssets() {
        try {

            String data = FileUtils.readText(this, "sticker_json.json");
            parseStickerTypes(data);


            data = FileUtils.readText(this, "sticker_recommend.json");
            parseRecommendStickers(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote and bundled filter configs both go through applyFilterConfig. Whichever runs last
     * decides filterGroups.
     */
    private void loadFilterConfigRemote() {
        RemoteConfigLoader.getInstance().fetchConfig("json_filters_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult value) throws Exception {
                if (value.success) {
                    applyFilterConfig(value.data);
                }
                return null;
            }
        });
    }

    /**
     * Invalid JSON or a null result from the parser keeps the current groups. Otherwise the list
     * is replaced in place and handed back to the folder view.
     */
    private void applyFilterConfig(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject object = null;
            try {
                object = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                ArrayList<FilterPack> groups = FilterParser.parseGroups(object);
                if (groups != null) {
                    filterGroups.clear();
                    filterGroups.addAll(groups);
                    filterFolderScrollView.setGroupInfos(filterGroups);
                }
            }
        }
    }

    /**
     * Returns true when the press was used to close something and false when no mode is open. The
     * layer selections are cleared in both cases. The filter detail view takes priority and closes
     * alone, leaving the panel behind it open.
     */
    private boolean handleBackPressed() {
        // 关闭文本或贴纸的当前编辑状态
        if (textStickerView.getVisibility() == View.VISIBLE) {
            textStickerView.clearSelection();
        }
        if (stickerView.getVisibility() == View.VISIBLE) {
            stickerView.clearSelection();
        }

        // 当前没有激活任何动作，允许执行默认返回
        if (activeAction == 0) {
            return false;
        }

        // 若滤镜详情可见，隐藏详情后消耗事件
        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetail();
            return true;
        }

        // 重置动作面板并消耗事件
        resetActionPanels();
        return true; // 事件被消耗
    }

    /**
     * Each edit fragment reports back to this activity through onEditResult. openFragment shows it
     * only when a cell is selected.
     */
    private void openFocusFragment() {
        FocusFragment focusFragment = FocusFragment.newInstance();
        focusFragment.setListener(this);
        openFragment(focusFragment);
    }

    private void openSmudgeFragment() {
        SmudgeFragment smudgeFragment = SmudgeFragment.newInstance();
        smudgeFragment.setListener(this);
        openFragment(smudgeFragment);
    }

    private void openSmudgeDoneFragment() {
        SmudgeDoneFragment smudgeDoneFragment = SmudgeDoneFragment.newInstance();
        smudgeDoneFragment.setListener(this);
        openFragment(smudgeDoneFragment);
    }

    private void openBeautyFragment() {
        openFragment(BeautyFragment.newInstance(ComposeFreePhotoesActivity.this));
    }

    private void openCropFragment() {
        openFragment(CropFragment.newInstance(this));
    }

    private void openFilterFragment() {
        FilterFragment filterFragment = FilterFragment.newInstance();
        filterFragment.setListener(this);
        openFragment(filterFragment);
    }

    /**
     * When the ratio changes, any lift and scale are dropped so the new size is laid out unscaled,
     * and the lift is reapplied at the end. The first call also clears every fragment and adds the
     * collage fragment built from previewBitmaps at the new size; later calls only resize and
     * relayout it.
     */
    public void selectRatio(int type) {
        boolean needAdjust = false;
        if (ratioType != type) {
            adjustCollageLayout(false);
            needAdjust = true;
        }

        ratioType = type;
        applyRatioType(type);
        if (collageFragment == null) {
            removeAllFragments();

            collageFragment = ComposeFreeFragment.newInstance(previewBitmaps, collageWidth, collageHeight);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.collage_layout, collageFragment, COLLAGE_FRAGMENT_TAG)
                    .commit();

        }

        collageFragment.setListener(this);
        collageFragment.setCollageSize(collageWidth, collageHeight);
        collageFragment.relayout();

        if (needAdjust) {
            adjustCollageLayout(true);
        }
    }

    private ComposeFreeFragment collageFragment;

    /**
     * Commits one remove transaction per fragment, so the collage fragment can be added on a clean
     * container.
     */
    private void removeAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int index = 0; index < fragments.size(); index++) {
                getSupportFragmentManager().beginTransaction().remove(fragments.get(index)).commit();
            }
        }
    }

    private void removeCollageFragment() {
        if (collageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(collageFragment).commit();
            collageFragment = null;
        }
    }

    /**
     * Completion path for a whole-collage filter pass. The list is handed over first, then the
     * loader opened in applyFilterAsync is hidden.
     */
    private void applyFilteredBitmaps() {

        if (collageFragment != null) {
            collageFragment.setBitmaps(previewBitmaps);
        }
        hideLoading();
    }

    /**
     * Completion path for a single cell, used by the filter worker; it also hides the loader.
     */
    private void applyCroppedBitmap(Bitmap bitmap, int index) {
        if (collageFragment != null) {
            collageFragment.replaceBitmap(bitmap, index);
        }
        hideLoading();
    }

    /**
     * The fragment is removed before finish so it is released together with the screen.
     */
    public void exitActivity() {
        removeCollageFragment();
        finish();
    }

    /**
     * Must run before initViews, because the shadow and stroke bars are set from these values and
     * the folder view receives filterGroups. Starting values are white fill, black stroke and
     * shadow, stroke progress 10 and shadow progress 60. The ratio is restored from AppPrefs.
     */
    private void initState() {
        filterGroups = new ArrayList<>();
        filterGroups.addAll(FilterManager.getInstance().getGroups());

        filterIdByIndex.put(0, 0);
        textShadowProgress = 60;
        textStrokeProgress = 10;

        textStrokeColor = Color.BLACK;
        textShadowColor = Color.BLACK;
        textColor = Color.WHITE;

        stickerTypes.clear();
        stickerTypes.add(StickerInfoManager.getInstance().getLocalType());
        this.recommendCategory = StickerInfoManager.getInstance().getDownloadedCategory();
        ratioType = AppPrefs.getRatioType();
    }

    /**
     * showLoading here is matched by the hideLoading inside applyCroppedBitmap or
     * applyFilteredBitmaps once the worker finishes. Passes run one at a time in the order asked,
     * on the selection and originals of now.
     */
    private void applyFilterAsync(FilterInfo info) {
        Analytics.logEvent("Filter_Use_Event", "resid", String.valueOf(info.getFilterId()));
        showLoading();
        // The selection and a copy of the originals are taken now on the UI thread, so deletes or
        // additions made during the pass do not change which bitmaps it reads.
        final int selectedIndex = collageFragment != null ? collageFragment.getSelectedIndex() : -1;
        final List<Bitmap> sources = new ArrayList<>(originalBitmaps);
        filterExecutor.execute(() -> {
            applyFilterInBackground(info, selectedIndex, sources);
        });
    }

    /**
     * Runs on the worker thread of applyFilterAsync. It always filters from originalBitmaps, so
     * changing strength or switching filters never stacks one filter on another. With a cell
     * selected only that cell changes; otherwise every cell gets the same filter.
     */
    private void applyFilterInBackground(FilterInfo info, int selectedIndex, List<Bitmap> sources) {
        if (selectedIndex >= 0) {
            Bitmap bitmap = sources.get(selectedIndex);

            final Bitmap processed;
            // Groups 110 and 109 run as a program that has the level built in, with strength fixed
            // at 1.0. Every other group passes filterLevel to applyFilter.
            if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                processed = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyProgram(ComposeFreePhotoesActivity.this, bitmap, info.getGlitchProgram(filterLevel), 1.0f);
            } else {
                processed = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyFilter(ComposeFreePhotoesActivity.this, bitmap, info.getCommonFilterInfo(), filterLevel);
            }
            // List and view updates are posted to the UI thread; the apply methods also hide the
            // loading indicator shown in applyFilterAsync. The result goes to the cell that holds
            // its photo by then, as a cell may have been deleted meanwhile.
            runOnUiThread(() -> {
                int at = originalBitmaps.indexOf(bitmap);
                if (at < 0) {
                    hideLoading();
                    return;
                }
                filterIdByIndex.put(at, info.getFilterId());
                previewBitmaps.set(at, processed);
                applyCroppedBitmap(processed, at);
            });
            return;
        }
        // Whole-collage pass: all results are built first and published in one UI post, so the
        // collage refreshes once. Each result goes to wherever its source sits by then, and a
        // source no longer in originalBitmaps is skipped.
        final Bitmap[] results = new Bitmap[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            Bitmap bitmap = sources.get(i);

            Bitmap processed;
            if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                processed = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyProgram(ComposeFreePhotoesActivity.this, bitmap, info.getGlitchProgram(filterLevel), 1.0f);
            } else {
                processed = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyFilter(ComposeFreePhotoesActivity.this, bitmap, info.getCommonFilterInfo(), filterLevel);
            }
            results[i] = processed;
        }
        runOnUiThread(() -> {
            for (int i = 0; i < results.length; i++) {
                int at = originalBitmaps.indexOf(sources.get(i));
                if (at >= 0) {
                    filterIdByIndex.put(at, info.getFilterId());
                    previewBitmaps.set(at, results[i]);
                }
            }
            applyFilteredBitmaps();
        });
    }

    /**
     * Swaps two source entries when both indexes are in range and otherwise does nothing.
     * previewBitmaps and photoPaths are not touched here.
     */
    private void swapOriginalBitmaps(int startIndex, int targetIndex) {
        if (originalBitmaps.size() > startIndex && originalBitmaps.size() > targetIndex) {
            Bitmap startBitmap = originalBitmaps.get(startIndex);
            Bitmap targetBitmap = originalBitmaps.get(targetIndex);
            originalBitmaps.set(startIndex, targetBitmap);
            originalBitmaps.set(targetIndex, startBitmap);
        }
    }

    /**
     * A sticker already stored locally goes straight onto the sticker layer and selected. Any
     * other sticker is downloaded first. A null info is ignored.
     */
    private void useSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return;
        }
        Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(stickerInfo.resId));
        if (StickerInfoManager.getInstance().containsId(stickerInfo.resId)) {

            StickerInfo localInfo = StickerInfoManager.getInstance().findById(stickerInfo.resId);
            if (stickerView != null) {
                stickerView.addSticker(localInfo, true);
            }
        } else {
            downloadSticker(stickerInfo);
        }
    }

    /**
     * Shows the loader for the download. Every outcome hides it: failure, a result missing its
     * icon or source, and success.
     */
    private void downloadSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            DebugLog.d("info selected is null");
            return;
        }
        showLoading();
        StickerDownloadManager.getInstance().downloadSticker(stickerInfo, new StickerDownloadManager.DownloadCallback() {

            @Override
            public void onProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onFailed(StickerInfo info) {
                DebugLog.d("downloadFailed rid = " + info.resId);
                hideLoading();
            }

            @Override
            public void onDownloaded(StickerInfo downinfo) {
                DebugLog.d("downloadFinished ");
                if (downinfo == null || downinfo.icon == null || downinfo.src == null) {
                    DebugLog.d("downinfo is null");
                    hideLoading();
                    return;
                }
                DebugLog.d("downloadFinished rid = " + downinfo.resId);
                StickerInfoManager.getInstance().addSticker(downinfo);
                StickerInfoManager.getInstance().markRecent(downinfo.resId);
                // Drops the trailing local type and appends a freshly built one, so the type list
                // includes the new sticker.
                stickerTypes.remove(stickerTypes.size() - 1);
                stickerTypes.add(StickerInfoManager.getInstance().getLocalType());
                // The requested info is inserted at the head of the downloaded category, so the
                // sticker lists first when that page is refreshed below.
                if (recommendCategory != null && recommendCategory.listArray != null) {
                    recommendCategory.listArray.add(0, stickerInfo);
                }
                if (stickerView != null) {
                    stickerView.addSticker(downinfo, true);
                }
                hideLoading();
                stickerPageScrollView.refreshSelectedCategory();
            }

            @Override
            public void onStart(StickerInfo info) {
                DebugLog.d("downloadStart rid = " + info.resId);
            }
        });
    }

    /**
     * Loads the group's patterns into the page and marks the current text background, using id 0
     * when there is none. The page is then revealed from the last clicked group's position.
     */
    private void applyPatternBackground(PatternGroupInfo groupInfo) {
        if (groupInfo == null) return;
        textBgPageView.setData(groupInfo.getBgInfos());
        textBgPageView.setSelectedId(textBgInfo == null ? 0 : textBgInfo.resId);
        revealBorderPanel(lastClickLocation);
    }

    /**
     * On success the file is media-scanned and the share screen is opened. On failure the composed
     * bitmap is recycled and the field cleared, so the next tap builds a new one. Either way the
     * button is enabled again.
     */
    private void saveComposeResult(File file) {
        if (file != null && file.exists()) {
            BitmapFileSaver.scanFile(file.getAbsolutePath(), ComposeFreePhotoesActivity.this);
            PhotoShareActivity.start(ComposeFreePhotoesActivity.this, Uri.fromFile(file));

            hideLoading();
            nextButton.setEnabled(true);
        } else {
            hideLoading();
            nextButton.setEnabled(true);
            if (composeBitmap != null && !composeBitmap.isRecycled()) {
                composeBitmap.recycle();
                composeBitmap = null;
            }
        }
    }

    /**
     * Free groups download straight away, and so do paid ones for VIP users or when an ad has
     * already unlocked the group. Any other paid group opens the unlock dialog.
     */
    private void unlockPatternGroup(PatternGroupInfo groupInfo) {
        if (!groupInfo.isVip) {
            downloadPatternGroup(groupInfo);
            return;
        }
        if(VipUtils.isVip(this) || AdUnlockManager.getInstance().isPatternAdUnlocked(groupInfo.resId)) {
            downloadPatternGroup(groupInfo);
            return;
        }
        showUnlockAd(groupInfo);
    }

    /**
     * Confirming asks for a reward ad. Closing only forgets the dialog, so the group stays locked.
     */
    private void showUnlockAd(PatternGroupInfo groupInfo) {
        unlockAdDialog = UnlockDialog.showWithBitmap(getSupportFragmentManager(), "unlockAd",
                groupInfo.previewUrl, null, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onOkClick() {
                        requestRewardAd(groupInfo);
                    }
                    @Override
                    public void onCloseClick() {
                        unlockAdDialog = null;
                    }
                });
    }

    /**
     * When no ad is ready, the dialog shows a waiting state while one loads. A load failure shows
     * the no-ad state and still downloads the group. A loaded ad is shown only if the dialog is
     * still open, so closing it while waiting drops the unlock.
     */
    private void requestRewardAd(PatternGroupInfo groupInfo) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd(groupInfo);
        } else {
            if (unlockAdDialog != null) {
                unlockAdDialog.showVideoAdWaiting();
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    DebugLog.d("onRewardedAdFailedToLoad = " + loadAdError.getMessage());
                    if (unlockAdDialog != null) {
                        unlockAdDialog.showNoAdState();
                    }
                    downloadPatternGroup(groupInfo);
                }

                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.d("onRewardedAdLoaded ");
                    if (unlockAdDialog == null) {
                        return;
                    }
                    showRewardAd(groupInfo);
                }
            });
        }
    }

    /**
     * isDownloading drives the progress mark in the group row. It is set before the request and
     * cleared on either outcome, each time followed by refreshItem(-1). Success opens the group's
     * page; failure shows a toast.
     */
    private void downloadPatternGroup(PatternGroupInfo groupInfo) {
        textBgGroupView.refreshItem(-1);
        groupInfo.isDownloading = true;
        PatternDownloader.getInstance().downloadPattern(groupInfo, new PatternDownloader.DownloadListener() {
            @Override
            public void onDownloaded(PatternGroupInfo downloadInfo) {
                groupInfo.isDownloading = false;
                textBgGroupView.refreshItem(-1);
                applyPatternBackground(groupInfo);
            }

            @Override
            public void onFailed(PatternGroupInfo downloadInfo) {
                DebugLog.d("onPatternDownloadFailed");
                Toast.makeText(ComposeFreePhotoesActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                groupInfo.isDownloading = false;
                textBgGroupView.refreshItem(-1);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Order matters here. Containers used by the helpers are found first, then the sub views are
     * wired. The configs are loaded after the views they fill exist, and the bottom row is built
     * last from the parallel arrays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Computed once here in dp. For example, an 800 dp screen gives 680, which applyRatioSize
        // and adjustCollageLayout use.
        availableHeight = ScreenUtils.getScreenHeightDp(this) - FLOAT_BAR_HEIGHT_DP - BOTTOM_MARGIN_DP;

        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        layoutContainer.setOnTouchListener((v, event) -> onLayoutTouch(v, event));
        collageLayout = (FrameLayout) findViewById(R.id.collage_layout);

        operationArea = (FrameLayout) findViewById(R.id.layout_operation_area);
        nextButton = (FrameLayout) findViewById(R.id.layout_next);
        nextButton.setOnClickListener(nextClickListener);
        previousButton = (FrameLayout) findViewById(R.id.layout_pre);
        previousButton.setOnClickListener(v -> onPreviousClick(v));

        closeButton = (FrameLayout) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(textToolClickListener);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_loading);
        actionPanelContainer = (FrameLayout) findViewById(R.id.action_panel_container);
        filterConfigView = (FrameLayout) findViewById(R.id.filter_config_view);
        filterBar = (FrameLayout) findViewById(R.id.lsq_filter_bar);
        subFilterContainer = (FrameLayout) findViewById(R.id.sub_filter_container);
        ratioContainer = (FrameLayout) findViewById(R.id.ly_ratio_container);

        initRatioButtons();

        bgContainer = (FrameLayout) findViewById(R.id.bg_container);
        bgView = (ComposeModuleBgView) findViewById(R.id.view_background);
        bgView.setOnBgChangeListener(this);
        bgView.setActivity(this);

        initFilterViews();

        initFilterFolderView();

        initFilterDetailView();

        initTextViews();

        initStickerView();

        initStickerPage();
        loadFilterConfigRemote();
        loadFilterConfigFromAssets();
        loadStickerConfigRemote();
        loadStickerConfigsFromAssets();
        initToolbarButtons();
        initBorderViews();

        bottomActionLayout = (LinearLayout) findViewById(R.id.ly_bottom_action);
        bottomActionLayout.bringToFront();
        // Clears any children from the layout file, then adds one button per label, tagged with
        // its index for actionClickListener.
        bottomActionLayout.removeAllViews();
        for (int index = 0; index < actionNameIds.length; index++) {
            View actionButton = createActionButton(actionNameIds[index], actionIconIds[index]);

            actionButton.setOnClickListener(actionClickListener);
            actionButton.setTag(index);
            ViewStyler.apply(actionButton);
            bottomActionLayout.addView(actionButton);
        }


        initBannerAd();
    }

    /**
     * Touching the background clears the selection on all three layers and hides the float bar.
     * Returning false lets the touch continue to other handlers.
     */
    private boolean onLayoutTouch(View view, MotionEvent event) {
        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        if (textStickerView != null) {
            textStickerView.clearSelection();
        }
        if (stickerView != null) {
            stickerView.clearSelection();
        }
        hideFloatBar();
        return false;
    }

    private void onPreviousClick(View view) {
        showSaveDialog();
    }

    private void initBorderViews() {
        borderContainer = (FrameLayout) findViewById(R.id.border_container);
        borderSeekBar = (TextSeekBar) findViewById(R.id.seek_bar_border);
    }

    /**
     * With ads off, the banner is removed from layout (GONE). Otherwise, when the first ad shows,
     * the ratio layout is recomputed so the collage leaves room for the 60 dp banner, and then the
     * banner visibility is decided.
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
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "FreeCompose");
                    applyRatioType(ratioType);
                    updateBannerVisibility();
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "FreeCompose");
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }

    }

    private void updateBannerVisibility() {

        // The banner is shown only when the layout left room for it and an ad has loaded. A banner
        // that is already visible is left alone, so the fade plays only once.
        if (!isBannerShown || !bannerAdView.hasLoaded()) {
            bannerAdView.setVisibility(View.GONE);
            return;
        }

        if (bannerAdView.getVisibility() == View.VISIBLE) {
            return;
        }
        bannerAdView.setVisibility(View.VISIBLE);
        if (AdRemoteConfig.getInstance().bannerAnimate) {
            ViewAnimations.fadeVisibility(bannerAdView, View.VISIBLE);
        }
    }

    /**
     * The bar starts hidden; showFloatBar reveals it when a cell is selected.
     */
    private void initToolbarButtons() {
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

    /**
     * The font tab and the fill-color mode start selected, which matches textEditMode 0. Both
     * sliders start hidden, since they belong only to the stroke and shadow modes.
     */
    private void initTextViews() {
        textFunctionLayout = (RelativeLayout) findViewById(R.id.layout_text_function_view);
        textFunctionLayout.setVisibility(View.INVISIBLE);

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
        fontContainer = (FrameLayout) findViewById(R.id.ly_font_container);
        colorLayout = (LinearLayout) findViewById(R.id.ly_color_container);

        fontScrollView = (TextFontScrollView) findViewById(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);
        textColorScrollView = (ColorScrollView) findViewById(R.id.color_scroll_view);
        textColorScrollView.setListener(textColorListener);

        shadowSeekBar = (TextSeekBar) findViewById(R.id.shadow_seek_bar);
        shadowSeekBar.setProgress(textShadowProgress);
        shadowSeekBar.setOnSeekBarChangeListener(textSeekBarListener);
        shadowSeekBar.setVisibility(View.INVISIBLE);

        strokeSeekBar = (TextSeekBar) findViewById(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(textStrokeProgress);
        strokeSeekBar.setOnSeekBarChangeListener(textSeekBarListener);
        strokeSeekBar.setVisibility(View.INVISIBLE);
        initTextBgViews();

        textInputButton.setOnClickListener(textToolClickListener);
        textColorButton.setOnClickListener(textToolClickListener);
        textFontButton.setSelected(true);
        textFontButton.setOnClickListener(textToolClickListener);
        textAddButton.setOnClickListener(textToolClickListener);
        textCloseButton.setOnClickListener(textToolClickListener);
        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(textToolClickListener);
        strokeColorButton.setOnClickListener(textToolClickListener);
        shadowColorButton.setOnClickListener(textToolClickListener);
        textBgColorButton.setOnClickListener(textToolClickListener);

        textStickerView = (TextStickerComposeView) findViewById(R.id.lsq_text_stickerView);
        EditText etxt = (EditText) findViewById(R.id.edit_text_input);
        FrameLayout ly = (FrameLayout) findViewById(R.id.ly_input);

        textStickerView.setInputLayout(ly);
        textStickerView.setTextInput(etxt);
        textStickerView.setDelegate(this);
    }

    /**
     * The pattern page starts with the first display group's patterns, or empty when there are
     * none. This activity listens to both the pattern page and the group row.
     */
    private void initTextBgViews() {
        textBgBackButton = (FrameLayout) findViewById(R.id.btn_text_bg_back);
        textBgBackButton.setOnClickListener(textToolClickListener);

        textBgColorView = (FrameLayout) findViewById(R.id.ly_text_bg_color_view);
        textBgColorView.setVisibility(View.INVISIBLE);
        textBgColorScrollView = (ColorScrollView) findViewById(R.id.color_text_bg_view);


        textBgPageView = (CollageBGScrollView) findViewById(R.id.text_bg_page_view);
        textBgGroupView = (PatternGroupScrollView) findViewById(R.id.text_bg_group_view);
        textBgSubContainer = (LinearLayout) findViewById(R.id.sub_text_bg_view_container);

        textBgColorScrollView.setListener(bgColorListener);

        List<PatternInfo> curBgList = new ArrayList<>();
        List<PatternGroupInfo> bgList = new ArrayList<>(BackgroundGridsManager.getInstance().getDisplayGroups());
        textBgGroupView.setData(bgList);
        if (bgList.size() > 0) {
            curBgList.clear();
            curBgList.addAll(bgList.get(0).getBgInfos());
        }

        textBgPageView.setData(curBgList);
        textBgPageView.setItemClickListener(this);
        textBgGroupView.setItemClickListener(this);

    }

    private void initStickerPage() {
        stickerBarLayout = (FrameLayout) findViewById(R.id.lsq_sticker_bar);
        stickerPageScrollView = (StickerPageScrollView) findViewById(R.id.sticker_page_scroll_view);
        stickerPageScrollView.setDelegate(this);
    }

    private void initStickerView() {
        stickerView = (StickerComposeView) findViewById(R.id.view_stickerview);
        stickerView.setStickerViewActionLisener(stickerInfo -> onStickerAction(stickerInfo));
    }

    /**
     * The color, font and background tabs share one area. Each selector marks its own button and
     * shows only its own container.
     */
    private void selectTextColorTab() {
        textColorButton.setSelected(true);
        textFontButton.setSelected(false);
        textBgColorButton.setSelected(false);

        colorLayout.setVisibility(View.VISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the picker and the sliders to the stored values of the current mode. In mode 2 the
     * label shows progress minus 50, e.g. 60 shows 10.
     */
    private void refreshColorSelection() {
        if (textEditMode == 0) {
            textColorScrollView.setColorSelected(textColor);
        } else if (textEditMode == 1) {
            strokeSeekBar.setProgress(textStrokeProgress);
            textColorScrollView.setColorSelected(textStrokeColor);
        } else if (textEditMode == 2) {
            shadowSeekBar.setProgress(textShadowProgress);
            shadowSeekBar.setTextProgressString(String.valueOf(textShadowProgress - 50));
            textColorScrollView.setColorSelected(textShadowColor);
        }
    }

    private void selectFontTab() {
        textColorButton.setSelected(false);
        textFontButton.setSelected(true);
        textBgColorButton.setSelected(false);

        colorLayout.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.VISIBLE);
        textBgColorView.setVisibility(View.INVISIBLE);
    }

    private void selectBgColorTab() {
        textColorButton.setSelected(false);
        textFontButton.setSelected(false);
        textBgColorButton.setSelected(true);

        colorLayout.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorView.setVisibility(View.VISIBLE);
    }

    /**
     * A stroke or shadow color of 0 (transparent, as resetTextStyle leaves them) is replaced with
     * black, so choosing the mode has a visible effect at once. The mode's stored color and size
     * are then pushed to the selected sticker.
     */
    private void selectTextEditType(int type) {
        textEditMode = type;

        fontColorButton.setSelected(type == 0);

        shadowColorButton.setSelected(type == 2);
        strokeColorButton.setSelected(type == 1);

        shadowSeekBar.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);

        if (textStrokeColor == 0)
            textStrokeColor = Color.BLACK;
        if (textShadowColor == 0)
            textShadowColor = Color.BLACK;
        textColorScrollView.setColorSelected(type == 0
                ? textColor : type == 1 ? textStrokeColor
                : textShadowColor);

        if (type == 1) {
            textStickerView.setTextStickerStrokeColor(textStrokeColor);
            textStickerView.setTextStickerStrokeWidth(textStrokeProgress / 5);
        } else if (type == 2) {
            textStickerView.setTextShadowColor(textShadowColor);
            textStickerView.setTextStickerShadowOffset((int) ((textShadowProgress / 100.0) * (2 * 10) - 10));

        }


    }

    private void initFilterViews() {
        filterBackButton = (FrameLayout) findViewById(R.id.btn_filter_back);
        filterBackButton.setOnClickListener(textToolClickListener);

        subFilterContainer.setVisibility(View.INVISIBLE);

        filterScrollView = (CVFilterScrollView) findViewById(R.id.filter_scroll_view);
        filterSeekBar = (TextSeekBar) findViewById(R.id.filter_seek_bar);
        filterSeekBar.setProgress(100);
        // Strength is applied only when the finger lifts, so a drag costs a single filter pass.
        // For example, lifting at 75 sets the level to 0.75 and re-runs the current filter.
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                filterLevel = val / 100.0f;

                if (currentFilter != null) {
                    applyFilterAsync(currentFilter);
                }
            }
        });

        filterScrollView.setListener(this);


    }

    /**
     * The folder row starts with the groups copied in initState and is refilled when
     * applyFilterConfig runs.
     */
    private void initFilterFolderView() {

        filterFolderScrollView = (CVFilterFolderScrollView) findViewById(R.id.filter_group_scroll_view);

        filterFolderScrollView.setItemClickListener(this);

        filterFolderScrollView.setGroupInfos(filterGroups);
    }

    /**
     * Preselects the filter last used on the selected cell, or on cell 0 when no cell is selected.
     * An index with no entry gives a null that fails to unbox, and the catch then skips the
     * preselection. The group's color and filters are then loaded and the sub panel shown.
     */
    private void applyFilterGroup(int groupid) {

        try {
            if (collageFragment != null) {
                int index = collageFragment.getSelectedIndex();
                if (index >= 0) {
                    int idd = filterIdByIndex.get(index);
                    filterScrollView.setSelectInfoId(idd);
                } else {
                    int idd = filterIdByIndex.get(0);
                    filterScrollView.setSelectInfoId(idd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FilterPack groupInfo = FilterManager.getInstance().findGroupById(groupid);

        filterScrollView.setTextbgColor(groupInfo.backgroundColor);
        filterScrollView.setFilterData(groupInfo.filters);

        showSubFilterPanel();

    }

    private void showSubFilterPanel() {
        subFilterContainer.setVisibility(View.VISIBLE);
    }

    private void hideSubFilterPanel() {
        subFilterContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Back from a filter group: closes the filter list and the strength view together.
     */
    private void hideFilterConfig() {
        hideSubFilterPanel();
        filterConfigView.setVisibility(View.INVISIBLE);
    }

    private void initFilterDetailView() {

        filterDetailView = (FilterDetailItemView) findViewById(R.id.filter_detail_view);

        filterDetailView.setListener(this);
        hideFilterDetail();
    }

    private void showFilterDetail(FilterPack groupInfo) {

        filterDetailView.setVisibility(View.VISIBLE);
        filterDetailView.setGroupInfo(groupInfo);

    }

    private void hideFilterDetail() {
        filterDetailView.setVisibility(View.INVISIBLE);
    }

    private void showFilterBar() {
        filterBar.setVisibility(View.VISIBLE);
    }

    /**
     * The strength view is hidden along with the bar, but only when the bar was showing.
     */
    private void hideFilterBar() {
        if (filterBar.getVisibility() == View.VISIBLE) {
            filterBar.setVisibility(View.INVISIBLE);
            filterConfigView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Border settings are drawn by the collage fragment, so they are shown only once it is
     * attached.
     */
    private void notifyBorderFragment() {
        if (collageFragment != null && collageFragment.isAdded()) {
            collageFragment.showBorderSetting();
        }
    }

    /**
     * Launches the editor with a list of photo uri strings under CollageIds, which onCreate reads
     * back.
     */
    public static void start2(Activity activity, ArrayList<String> photoids) {
        Intent intent = new Intent(activity, ComposeFreePhotoesActivity.class);

        intent.putStringArrayListExtra("CollageIds", photoids);
        activity.startActivity(intent);
    }

    /**
     * Parses each stored string to a Uri and starts one ImageTask with a max size chosen from the
     * count. isAddingPhoto stays false, so the result takes the initial-load branch of
     * onProcessFinished.
     */
    private void importPhotos() {
        final ArrayList<String> paths = photoPaths;

        try {
            showLoading();

            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                uris.add(Uri.parse(paths.get(i)));
            }
            multiPhotoSelector = new ImageTask();
            multiPhotoSelector.setListener(this);

            multiPhotoSelector.setUris(uris);

            multiPhotoSelector.setMaxSize(PhotoSourceProvider.sizeForCount(uris.size()));

            multiPhotoSelector.execute(new ArrayList[]{uris});
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void onPhotoPicked(final Uri uri) {
        final ArrayList<String> paths = photoPaths;

        try {
            isAddingPhoto = true;
            showLoading();

            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            singlePhotoSelector = new ImageTask();
            singlePhotoSelector.setListener(this);

            singlePhotoSelector.setUris(uris);

            // The size limit uses the current photo count, taken before the new photo is added.
            singlePhotoSelector.setMaxSize(PhotoSourceProvider.sizeForCount(paths.size()));

            singlePhotoSelector.execute(new ArrayList[]{uris});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add mode: the first decoded bitmap joins all three lists and the fragment, but only when the
     * collage already holds at least one photo. Initial mode: an empty result shows a toast;
     * otherwise the originals receive the bitmaps and previewBitmaps becomes the returned list
     * itself, so both start with the same bitmap objects, and selectRatio builds the collage.
     */
    @Override
    public void onProcessFinished(ArrayList<Bitmap> bitmaps, int requestCode) {
        hideLoading();
        DebugLog.d("ComposeFreeActivity dismissProcessDialog...");
        if (isAddingPhoto) {
            if (bitmaps.size() > 0) {
                int lastIndex = previewBitmaps.size();
                boolean isAddSuccess = false;
                if (lastIndex > 0) {
                    photoPaths.add(requestUriString);
                    originalBitmaps.add(bitmaps.get(0));
                    previewBitmaps.add(bitmaps.get(0));
                    isAddSuccess = true;
                }

                if (collageFragment != null) {
                    if (isAddSuccess) {
                        collageFragment.addBitmap(bitmaps.get(0));
                    }
                }
            }
        } else {
            if (bitmaps == null || bitmaps.size() <= 0) {
                Toast.makeText(this, ScreenUtils.isChineseLanguage() ? "裁图失败！" : "Crop failed", Toast.LENGTH_SHORT).show();
                return;
            }
            originalBitmaps.addAll(bitmaps);
            previewBitmaps = bitmaps;
            try {

                selectRatio(ratioType);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the flag sends the next result down the initial-load branch.
     */
    @Override
    public void onProcessFailed(int requestCode) {
        DebugLog.d("ComposeFreeActivity ProcessFailed");
        isAddingPhoto = false;
    }

    @Override
    public void onProcessStart(int requestCode) {
        DebugLog.d("ComposeFreeActivity StartProcessing");
    }

    /**
     * Photos are imported only after the views exist, because the result path builds the collage
     * into collageLayout. With ads on, the save-wall native ad is fetched ahead of time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_compose);

        initState();
        initViews();
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                photoPaths = extras.getStringArrayList("CollageIds");
            }
        }
        if (photoPaths != null && photoPaths.size() > 0) {
            importPhotos();
        } else {
            Toast.makeText(this, "No photo to show", Toast.LENGTH_SHORT).show();
        }

        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            NativeAdManager.getInstance("savewall", AdRemoteConfig.getInstance().saveWallAdId).fetchAd();
        }

        subscribeAppEvents();
    }

    /**
     * A remove-ad purchase refreshes every list that draws lock marks and closes any unlock
     * dialog. onDestroy disposes the subscription.
     */
    private void subscribeAppEvents() {
        appEventSubscription = RxBus.getDefault().toObservable(AppEvent.class)
                .subscribe(new Consumer<AppEvent>() {
                    @Override
                    public void accept(AppEvent bean) throws Exception {
                        if (bean == null) return;

                        if ("APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(bean.action)) {
                            textBgGroupView.refresh();
                            fontScrollView.resetSelection();
                            stickerPageScrollView.refreshSelectedCategory();
                            if (unlockAdDialog != null) {
                                unlockAdDialog.dismissAllowingStateLoss();
                                unlockAdDialog = null;
                            }
                        }
                    }
                });
    }

    /**
     * Stores the photo strings, counts and collage size. The module marker is written only while
     * the collage fragment exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.d("onSaveInstanceState...");
        outState.putStringArrayList("CollageIds", photoPaths);
        outState.putInt("imagesCounts", previewBitmaps.size());
        outState.putInt("selectIndex", selectIndex);
        outState.putInt("collageViewWidth", collageWidth);
        outState.putInt("collageViewHeight", collageHeight);
        if (collageFragment != null) {
            outState.putString("composePhotoType", "module");
        }
    }

    /**
     * Forwarded to the collage fragment, which keeps the edit history.
     */
    private void redo() {
        collageFragment.redo();
    }

    private void undo() {
        collageFragment.undo();
    }

    /**
     * Back is always consumed: first to close an open mode, otherwise to ask before leaving. Other
     * keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackPressed()) {
                return true;
            }
            showSaveDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaching the ImageTask listeners keeps late decode results away from this activity.
     * shutdown accepts no new filter passes, but a queued one still runs to its end.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.d("onDestroy..");

        if (collageFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(collageFragment)
                    .commitAllowingStateLoss();
            collageFragment = null;
        }


        if (singlePhotoSelector != null) {
            singlePhotoSelector.setListener(null);
        }
        if (multiPhotoSelector != null) {
            multiPhotoSelector.setListener(null);
        }


        if (previewBitmaps != null) {
            previewBitmaps.clear();
        }

        if (originalBitmaps != null) {
            originalBitmaps.clear();
        }

        if (appEventSubscription != null && !appEventSubscription.isDisposed()) {
            appEventSubscription.dispose();
            appEventSubscription = null;
        }
        filterExecutor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (filterFolderScrollView != null) {
            filterFolderScrollView.refresh();
        }
    }

    /**
     * The positive button carries the no label and only dismisses the dialog. The negative button
     * carries yes and leaves through exitActivity.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.ui_save_tip));
        builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitActivity();
            }
        });
        builder.create().show();
    }

    /**
     * Only RESULT_OK results are handled. 1003 returns from the filter material screen with a
     * group to scroll to and open. 1002 is the single picker, whose uri string is kept for
     * onProcessFinished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String debugStr = "onActivityResult resutltCode:" + resultCode;
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 1003) {
            filterFolderScrollView.refresh();
            if (data.hasExtra("GroupId")) {
                int groupid = data.getIntExtra("GroupId", 100);
                filterFolderScrollView.scrollToGroup(groupid);
                applyFilterGroup(groupid);
            }
        } else if (requestCode == 1002) {
            if (data.hasExtra("RequestUriString")) {

                requestUriString = data.getStringExtra("RequestUriString");
                onPhotoPicked(Uri.parse(requestUriString));
            }
        }

        // The sticker library returns the group position and resource id; a null intent is
        // ignored.
        if (requestCode == StickerLibActivity.REQUEST_CODE) {

            if (data == null) return;

            int groupPos = data.getIntExtra("group_key", 0);
            int resid = data.getIntExtra("rid_key", 0);
            stickerPageScrollView.setSelectedListId(groupPos);
            StickerInfo stickerInfo = StickerInfoManager.getInstance().findById(resid);
            useSticker(stickerInfo);
        }
    }

    /**
     * Needs a selected cell inside previewBitmaps, otherwise the tap does nothing. The fragment
     * receives the preview bitmap, so any filter already shown is part of its input.
     */
    protected void openFragment(BaseEditFragment fragment) {

        if (collageFragment != null) {
            int index = collageFragment.getSelectedIndex();
            if (index >= 0 && index < previewBitmaps.size()) {
                fragment.setSourceBitmap(previewBitmaps.get(index));
                TransitionType enterType = TransitionType.fade;

                TransitionType exitType = TransitionType.fade;
                FragmentNavigator.showWithTransition(this, fragment, enterType, exitType);
            }
        }
    }

    /**
     * A selected cell shows the float bar only while no mode is open. A null view means the
     * selection was cleared, so the bar hides.
     */
    @Override
    public void onImageViewSelected(FreeStyleImageView imageView, int index) {

        if (imageView != null) {
            if (activeAction == 0) {
                showFloatBar();
            }
        } else {
            hideFloatBar();
        }
    }

    /**
     * Editing a text sticker takes focus from the cells, so their selection and the float bar go
     * away.
     */
    @Override
    public void onStickerEdited(TextStickerView stickerView) {

        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        hideFloatBar();
    }

    /**
     * When a sticker is selected, activeAction is zeroed first so resetActionPanels closes every
     * panel, including the text bar, which is then reopened for it. Deselection closes the text
     * bar, drops the lift and hides the shared panel container.
     */
    @Override
    public void onSelectionChanged(TextStickerView sticker) {
        if (sticker != null) {
            activeAction = 0;
            resetActionPanels();
            activeAction = ACTION_TEXT;
            showTextFunctionBar();
        } else {
            hideTextFunctionBar();
            adjustCollageLayout(false);
            hideRatioPanel();
            hideRatioPanelIfVisible();
            activeAction = 0;
        }
    }

    /**
     * Handles the text tools plus the close, filter back and text-background back buttons. The
     * last three are matched by the ids of views found during init.
     */
    private OnSingleClickListener textToolClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            if (v.getId() == R.id.btn_close || v.getId() == R.id.btn_text_close) {
                resetToDefaultState();
                activeAction = 0;
            } else if (v.getId() == R.id.btn_text_color) {
                selectTextColorTab();
            } else if (v.getId() == R.id.btn_text_font) {
                selectFontTab();
            } else if (v.getId() == R.id.btn_text_add) {
                resetTextStyle();
            } else if (v.getId() == R.id.btn_text_input) {

                showTextInput();
            } else if (v.getId() == R.id.lsq_fontColorButton) {
                selectTextEditType(0);
            } else if (v.getId() == R.id.lsq_strokeColorButton) {
                selectTextEditType(1);
            } else if (v.getId() == R.id.lsq_shadowColorButton) {
                selectTextEditType(2);
            } else if (v.getId() == filterBackButton.getId()) {
                hideFilterConfig();
            } else if (v.getId() == textBgColorButton.getId()) {
                selectBgColorTab();
            } else if (v.getId() == textBgBackButton.getId()) {
                showRevealPanel(lastClickLocation);
            }
        }
    };

    /**
     * Full reset used by the close buttons and onEditCanceled: panels closed, collage back to
     * unscaled, cells deselected, float bar hidden.
     */
    private void resetToDefaultState() {
        resetActionPanels();

        adjustCollageLayout(false);
        activeAction = 0;
        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        hideFloatBar();
    }

    /**
     * Each hide is skipped when activeAction still holds its mode. Afterwards the cell selection
     * is cleared, the float bar is hidden and activeAction is set to 0, so a caller that opens a
     * mode must record it after this call.
     */
    private void resetActionPanels() {

        if (activeAction != 1) {
            hideFilterBar();
        }
        if (activeAction != ACTION_STICKER) {
            hideStickerBar();
        }
        if (activeAction != ACTION_TEXT) {
            hideTextFunctionBar();
        }
        if (activeAction != 6) {
            hideRatioPanelIfVisible();
        }
        if (activeAction != 4) {
            hideRatioPanel();
        }

        if (collageFragment != null) {
            collageFragment.clearSelection();
        }
        hideFloatBar();

        activeAction = 0;
    }

    /**
     * Adds a new text sticker and resets the stored style: white fill, transparent stroke and
     * shadow, shadow progress 60, stroke progress 20. The sliders are not moved here;
     * refreshColorSelection syncs them on the next color pick.
     */
    private void resetTextStyle() {
        textStickerView.addSticker();

        textColor = Color.WHITE;
        textShadowColor = Color.TRANSPARENT;
        textStrokeColor = Color.TRANSPARENT;
        textShadowProgress = 60;
        textStrokeProgress = 20;

    }

    private void showTextInput() {

        textStickerView.showInput();
        textStickerView.syncInputText();
    }

    /**
     * Every child of the ratio row shares one listener, which tells the buttons apart by id.
     */
    private void initRatioButtons() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ly_ratio_content);

        for (int idx = 0; idx < layout.getChildCount(); idx++) {
            View v = layout.getChildAt(idx);
            v.setOnClickListener(ratioClickListener);
        }
    }

    /**
     * Turns a ratio type into height over width and sizes the layout. Type 0 is 1:1 and returns
     * through the final 1.0f, and an unknown type returns 1.0f without any resize. Buttons read
     * width:height; for example, btn_34 gives type 1, and height/width 4/3 yields a 3:4 frame.
     */
    private float applyRatioType(int type) {
        if (type == 0) {
            applyRatioSize(1, 1);
        }
        else if (type == 1) {
            applyRatioSize(4, 3);
            return 4.0f/3.0f;
        }
        else if (type == 2) {
            applyRatioSize(3, 4);
            return 3.0f/4.0f;
        } else if (type == 3) {
            applyRatioSize(4, 5);
            return 4.0f/5.0f;
        } else if (type == 4) {
            applyRatioSize(5, 4);
            return 5.0f/4.0f;
        } else if (type == 5) {
            applyRatioSize(2, 3);
            return 2.0f/3.0f;
        } else if (type == 6) {
            applyRatioSize(3, 2);
            return 3.0f/2.0f;
        }
        else if (type == 8) {
            applyRatioSize(16, 9);
            return 16.0f/9.0f;
        } else if (type == 7) {

            applyRatioSize(9, 16);
            return 9.0f/16.0f;
        } else if (type == 9) {
            applyRatioSize(2, 1);
            return 2.0f/1.0f;
        } else if (type == 10) {
            applyRatioSize(1, 2.7f);
            return 1.0f/2.7f;
        }else if (type == 11) {
            applyRatioSize(1, 2);
            return 1.0f/2.0f;
        }
        return 1.0f;
    }

    private void applyRatioSize(float heightC, float widthC) {
        float ratio = heightC / widthC;

        // Room for a 60 dp banner is reserved once an ad has loaded, whether or not the banner
        // ends up shown.
        int bannerHeight = bannerAdView.hasLoaded() ? ScreenUtils.dp2px(this, 60) : 0;
        // Usable height in pixels: availableHeight less 16 dp, less the banner. At density 3 with
        // 680 dp and an ad loaded: 1992 - 180 = 1812.
        int widthTemp = ScreenUtils.dp2px(this, availableHeight - 16) - bannerHeight;

        // Usable width in pixels: screen width less 16 dp, e.g. 1080 - 48 = 1032.
        int heightTemp = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 16);

        int collageH;
        int collageW;
        // If the frame is taller than the space, height limits it; otherwise width does. With 1812
        // by 1032 (ratio 1.756), 1:1 gives 1032 by 1032, while 9:16 (ratio 1.778) gives a height
        // of 1812 and a width of (int)(1812 / 1.778) = 1019.
        if (ratio > widthTemp * 1.0f / heightTemp) {
            collageW = (int) (widthTemp / ratio);
            collageH = widthTemp;
        } else {
            collageW = heightTemp;
            collageH = (int) (heightTemp * ratio);
        }
        // Using the example above, 1:1 leaves 1812 - 1032 = 780 px, more than the 180 px needed,
        // so the banner is shown. 9:16 leaves 0, so it is not.
        isBannerShown = AdRemoteConfig.getInstance().shouldShowInterstitial() && widthTemp - collageH > ScreenUtils.dp2px(60);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collageLayout.getLayoutParams();
        layoutParams.height = collageH;
        layoutParams.width = collageW;
        // Shifting down by half the banner height keeps the centered collage clear of it.
        layoutParams.topMargin = isBannerShown ? bannerHeight / 2 : 0;
        layoutParams.gravity = Gravity.CENTER;
        collageLayout.requestLayout();

        // The operation area gets the same size and position, so the layers drawn over the cells
        // line up with them.
        FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) operationArea.getLayoutParams();

        param2.height = collageH;
        param2.width = collageW;
        param2.topMargin = isBannerShown ? bannerHeight / 2 : 0;
        param2.gravity = Gravity.CENTER;

        operationArea.requestLayout();

        collageWidth = collageW;
        collageHeight = collageH;
        updateBannerVisibility();
    }

    /**
     * Position 0 is the no-filter entry and restores the originals. A new filter loads its default
     * level into the bar, e.g. 0.8 gives 80, and is applied. Choosing the same object again
     * toggles the strength view instead.
     */
    @Override
    public void onFilterSelected(FilterInfo item, int position) {
        if (position == 0) {
            restoreOriginalBitmaps();
            currentFilter = null;
            filterConfigView.setVisibility(View.INVISIBLE);
            return;
        }
        if (item != null) {
            if (currentFilter != item) {
                filterLevel = item.getFilterLevel();
                filterSeekBar.setProgress((int) (filterLevel * 100));
                currentFilter = item;
                applyFilterAsync(item);

            } else if (filterConfigView.getVisibility() == View.VISIBLE) {
                filterConfigView.setVisibility(View.INVISIBLE);
            } else {
                filterConfigView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With a cell selected, only that cell goes back to its original; otherwise every cell does.
     * Afterwards the previews hold the original objects themselves.
     */
    private void restoreOriginalBitmaps() {
        if (collageFragment != null && collageFragment.getSelectedIndex() >= 0) {
            int index = collageFragment.getSelectedIndex();
            Bitmap bitmap = originalBitmaps.get(index);
            previewBitmaps.set(index, bitmap);

            collageFragment.replaceBitmap(bitmap, index);
        } else {
            for (int i = 0; i < originalBitmaps.size(); i++) {
                Bitmap bitmap = originalBitmaps.get(i);
                previewBitmaps.set(i, bitmap);
            }
            if (collageFragment != null) {
                collageFragment.setBitmaps(previewBitmaps);
            }
        }
    }

    //恢复位置
    private void adjustCollageLayout(boolean scaleDown) {
        // true lifts the collage above the bottom panels and shrinks it when it will not fit;
        // false drops both. At density 3 on a 2400 px screen, a 1032 px collage needs 180 + 1032 +
        // 288 + 150 + 210 = 1860, which fits, so it is only lifted by 144.
        if (scaleDown) {

            int collageBottomMargin = bannerAdView.hasLoaded() ? ScreenUtils.dp2px(this, 60) : 0;
            int actionBarHeight = ScreenUtils.dp2px(this,96);
            final int floatBarHeight = ScreenUtils.dp2px(this,FLOAT_BAR_HEIGHT_DP);
            int collageMarginBottom = ScreenUtils.dp2px(this, BOTTOM_MARGIN_DP);
            int screenH = ScreenUtils.getScreenHeight(this);

            if (screenH >= (collageBottomMargin + collageHeight + actionBarHeight + collageMarginBottom + floatBarHeight)) {

                int translateY = actionBarHeight / 2;

                collageLayout.setScaleX(1.0f);
                collageLayout.setScaleY(1.0f);
                collageLayout.setTranslationY(-translateY);

                operationArea.setScaleX(1.0f);
                operationArea.setScaleY(1.0f);
                operationArea.setTranslationY(-translateY);

            } else {
                // For a 1812 px collage that needs 2640 px, the window is 2400 - 288 - 210 - 150 +
                // 30 = 1782.
                int windowHeightWithFloatBar = screenH - actionBarHeight - floatBarHeight - collageMarginBottom + ScreenUtils.dp2px(this, 10);


                int translateY = (ScreenUtils.dp2px(this, availableHeight) - windowHeightWithFloatBar + ScreenUtils.dp2px(this, 10)) / 2;
                // The scale is window over availableHeight in pixels, e.g. 1782 / 2040 ≈ 0.87, and
                // the lift is (2040 - 1782 + 30) / 2 = 144.
                float scale = windowHeightWithFloatBar * 1.0f / ScreenUtils.dp2px(this, availableHeight);
                collageLayout.setScaleX(scale);
                collageLayout.setScaleY(scale);

                collageLayout.setTranslationY(-translateY);


                operationArea.setScaleX(scale);
                operationArea.setScaleY(scale);

                operationArea.setTranslationY(-translateY);

            }

        } else {

            collageLayout.setTranslationY(0);

            collageLayout.setScaleX(1);
            collageLayout.setScaleY(1);

            operationArea.setScaleX(1);
            operationArea.setScaleY(1);
            operationArea.setTranslationY(0);
        }
    }

    /**
     * Opening the ad closes the unlock dialog. Only the earned-reward callback records the unlock
     * and starts the download, so closing early leaves the group locked.
     */
    private void showRewardAd(PatternGroupInfo groupInfo) {
        try {
            RewardAdManager.getInstance().showRewardAd(this, "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdClosed() {
                    DebugLog.d("onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    DebugLog.d("onRewardedAdFailedToShow = " + adError.getMessage());
                }

                @Override
                public void onRewardedAdOpened() {
                    DebugLog.d("onRewardedAdOpened");

                    if (unlockAdDialog != null) {
                        unlockAdDialog.dismiss();
                        unlockAdDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.d("onUserEarnedReward = " + rewardItem.getType());
                    if (groupInfo != null) {
                        AdUnlockManager.getInstance().addPatternAdId(groupInfo.resId);
                        downloadPatternGroup(groupInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the fragment's result bitmap, draws the sticker layers onto it on a new thread, saves
     * it and then opens sharing. Without a fragment or a result bitmap, the button is simply
     * enabled again.
     */
    private View.OnClickListener nextClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Disabled until the save ends. It is enabled again when there is no result bitmap and
            // after the save in saveComposeResult.
            nextButton.setEnabled(false);

            hideFloatBar();
            if (collageFragment != null) {
                collageFragment.clearSelection();
                composeBitmap = collageFragment.getResultBitmap();
            }

            if (composeBitmap == null) {
                nextButton.setEnabled(true);
                return;
            }
            try {

                showLoading();
                // If the thread cannot start, the loader is hidden and the bitmap is released on
                // the UI thread.
                new Thread(() -> renderCompose()).start();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> releaseComposeBitmap());
            }
        }

        private void releaseComposeBitmap() {
            hideLoading();
            if (composeBitmap != null && !composeBitmap.isRecycled()) {
                composeBitmap.recycle();
                composeBitmap = null;
            }
        }

        private void renderCompose() {
            Canvas canvas = new Canvas(composeBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Sticker layers store positions in view pixels, so this factor scales them to the
            // output. For example, a 2048 px bitmap over a 1024 px view gives 2.0.
            float radios = composeBitmap.getWidth() / (float) textStickerView.getWidth();
            if (!textStickerView.isEmpty2()) {
                textStickerView.drawStickers(canvas, radios, paint);
            }
            if (stickerView.hasStickers()) {
                stickerView.drawStickers(canvas, radios, paint);
            }

            // The file write happens on this worker thread. The result, which may be null, is
            // passed back to the UI thread.
            File file = BitmapFileSaver.saveBitmap(composeBitmap);
            runOnUiThread(() -> handleSavedFile(file));
        }

        private void handleSavedFile(File file) {
            saveComposeResult(file);
            hideLoading();
        }
    };

    /**
     * Tapping the ratio already chosen does nothing. Otherwise the tapped icon is marked, the
     * previous one is unmarked through its first child, the ratio is applied and it is saved to
     * AppPrefs for the next session.
     */
    private View.OnClickListener ratioClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (selectedRatioView == v) {
                return;
            }
            int type = ratioType;

            switch (v.getId()) {
                // Button ids are mapped to the type codes of applyRatioType. The 916 and 169
                // buttons map to 8 and 7, which applyRatioType turns into 16:9 and 9:16 heights
                // over widths.
                case R.id.btn_11:
                    ((ImageView) v.findViewById(R.id.iv_11)).setSelected(true);
                    type = 0;
                    break;
                case R.id.btn_34:
                    ((ImageView) v.findViewById(R.id.iv_34)).setSelected(true);
                    type = 1;
                    break;
                case R.id.btn_43:
                    ((ImageView) v.findViewById(R.id.iv_43)).setSelected(true);
                    type = 2;
                    break;
                case R.id.btn_54:
                    ((ImageView) v.findViewById(R.id.iv_54)).setSelected(true);
                    type = 3;
                    break;
                case R.id.btn_45:
                    ((ImageView) v.findViewById(R.id.iv_45)).setSelected(true);
                    type = 4;
                    break;
                case R.id.btn_32:
                    ((ImageView) v.findViewById(R.id.iv_32)).setSelected(true);
                    type = 5;
                    break;
                case R.id.btn_23:
                    ((ImageView) v.findViewById(R.id.iv_23)).setSelected(true);
                    type = 6;
                    break;
                case R.id.btn_916:
                    ((ImageView) v.findViewById(R.id.iv_916)).setSelected(true);
                    type = 8;
                    break;
                case R.id.btn_169:
                    ((ImageView) v.findViewById(R.id.iv_169)).setSelected(true);
                    type = 7;
                    break;
                case R.id.btn_12:
                    ((ImageView) v.findViewById(R.id.iv_12)).setSelected(true);
                    type = 9;
                    break;
                case R.id.btn_fb:
                    ((ImageView) v.findViewById(R.id.iv_fb)).setSelected(true);
                    type = 10;
                    break;
                case R.id.btn_twitter:
                    ((ImageView) v.findViewById(R.id.iv_twitter)).setSelected(true);
                    type = 11;
                    break;
            }
            if (selectedRatioView != null) {
                ((FrameLayout) selectedRatioView).getChildAt(0).setSelected(false);
            }
            if (v instanceof FrameLayout) {
                selectedRatioView = (FrameLayout) v;
            }
            selectRatio(type);
            AppPrefs.setRatioType(type);
        }
    };

    /**
     * Visibility changes only when the animation ends, so the view keeps its earlier state while
     * it plays. A null view or a load error leaves it untouched.
     */
    private void animateViewVisibility(final View view, int anim, long animTime, final boolean show) {
        if (view == null) {
            return;
        }
        try {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim);
            animation.setDuration(animTime);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (show) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void noOp() {
    }

    /**
     * Back on the filter folder row opens the custom filter material screen.
     */
    @Override
    public void onBackClick() {
        CustomFilterMaterialActivity.start(this);
    }

    @Override
    public void onStickerSelected(StickerInfo stickerModel) {
        useSticker(stickerModel);
    }

    /**
     * Selecting an image sticker takes over: text and cell selections are cleared and the float,
     * text and filter bars close. A null selection closes the sticker bar.
     */
    private void onStickerAction(StickerInfo stickerModel) {
        if (stickerModel != null) {
            activeAction = ACTION_STICKER;
            textStickerView.clearSelection();
            if (collageFragment != null) {
                collageFragment.clearSelection();
            }

            hideFloatBar();

            hideTextFunctionBar();
            hideFilterBar();

        } else {
            hideStickerBar();

        }
    }

    /**
     * The three per-cell lists are trimmed at the same index, bounded by photoPaths, so they stay
     * aligned with the fragment's cells.
     */
    @Override
    public void onImageViewDeleted(int position) {
        DebugLog.d("onFreeCollageViewDeleteView:" + position);
        if (photoPaths.size() > position) {
            photoPaths.remove(position);
            originalBitmaps.remove(position);
            previewBitmaps.remove(position);
        }
        hideFloatBar();
    }

    /**
     * When the last cell is gone, every panel is closed and the collage is returned to its
     * unscaled place.
     */
    @Override
    public void onImageCountChanged(int count) {
        if (count <= 0) {
            resetActionPanels();
            adjustCollageLayout(false);
        }
    }

    public void onStickerPicked(StickerInfo info) {
        useSticker(info);
    }

    /**
     * Choosing a category makes sure the sticker bar is open.
     */
    @Override
    public void onCategorySelected(StickerCategoryInfo category) {
        showStickerBar();

    }

    /**
     * The library returns its pick through StickerLibActivity.REQUEST_CODE in onActivityResult.
     */
    @Override
    public void onMoreClick() {
        StickerLibActivity.start(this);
    }

    @Override
    public void onTextConfirmed(String text) {
    }

    @Override
    public void onStickerCountChanged(int count) {
    }

    /**
     * Zeroing first means resetToDefaultState skips no hides.
     */
    @Override
    public void onEditCanceled() {
        activeAction = 0;
        resetToDefaultState();
    }

    /**
     * Stores the collage background for later sessions: a color is saved with an empty name, and a
     * pattern is saved with color 0 and its name. Non-pattern items are ignored.
     */
    @Override
    public void onBgSelected(BaseResInfo itemInfo) {
        if (itemInfo instanceof PatternInfo) {
            PatternInfo bgInfo = (PatternInfo) itemInfo;
            if (bgInfo.isColor()) {
                AppPrefs.setBgColor(bgInfo.getBgColor());
                AppPrefs.setBgName("");
            } else {
                AppPrefs.setBgColor(0);
                AppPrefs.setBgName(bgInfo.getName());
            }
            if (collageFragment != null) {
                collageFragment.setBackground(bgInfo);
            }
        }
    }

    /**
     * A pattern becomes the text background; the plain color choice is cleared and the group row
     * marks the group last clicked.
     */
    @Override
    public void onBgClick(PatternInfo info) {
        textBgInfo = info;
        textBgColorScrollView.clearSelection();
        textBgGroupView.setPositionSelected(textBgGroupView.getClickIndex());
        if (textStickerView != null) {
            textStickerView.setTextBGColor(info);
        }
    }

    protected View createActionButton(int id, int resId) {
        // Each button is 1/5.5 of the screen width, so five and a half fit and the row shows that
        // it scrolls, e.g. 1080 / 5.5 gives 196 px.
        int width = (int) Math.floor(ScreenUtils.getScreenWidth() / 5.5f);
        TextButton textButton = new TextButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        textButton.setLayoutParams(params);
        textButton.setGravity(Gravity.CENTER);
        int paddingTb = ScreenUtils.dip2px(this, 10);
        textButton.setPadding(0, paddingTb, 0, paddingTb);
        textButton.setTextColor(getResources().getColor(R.color.basic_title_color));
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textButton.setText(id);
        int sizeInt = ScreenUtils.dip2px(this, 30);
        Drawable iconDrawable = getResources().getDrawable(resId);
        iconDrawable.setBounds(0, 0, sizeInt, sizeInt);
        textButton.setCompoundDrawables(null, iconDrawable, null, null);

        ViewStyler.apply(textButton);
        return textButton;

    }

    /**
     * Errors from analytics are swallowed after the font has already been set.
     */
    @Override
    public void onFontSelected(TextFontInfo fontInfo) {
        if (fontInfo != null && textStickerView != null) {
            textStickerView.setTextFontInfo(fontInfo);
            try {
                Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(fontInfo.displayName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment is closed first. A crop result goes through replaceCroppedBitmap and any other
     * result through replaceBitmap; the preview entry is updated as well, while the original stays
     * as it was.
     */
    @Override
    public void onEditResult(final BaseEditFragment fragment, final EditResult result) {
        if (fragment == null || result == null) return;

        fragment.close();
        if (collageFragment != null) {
            int index = collageFragment.getSelectedIndex();

            if (fragment instanceof CropFragment) {
                collageFragment.replaceCroppedBitmap(result.bitmap, index);
            } else {
                collageFragment.replaceBitmap(result.bitmap, index);
            }
            previewBitmaps.set(index, result.bitmap);
        }
    }

    @Override
    public void onGroupClick(PatternGroupInfo item, int[] pos) {
        // The clicked position is kept as the center for the reveal that opens the page and for
        // the later reverse animation.
        lastClickLocation = pos;
        // A group the manager already holds opens directly. Anything else goes through the unlock
        // and download path.
        PatternGroupInfo info = BackgroundGridsManager.getInstance().findGroupById(item.resId);
        if (info != null) {
            applyPatternBackground(info);
        } else {
            unlockPatternGroup(item);
        }
    }

    private void revealBorderPanel(int[] position) {
        DebugLog.d("measureWidth = " + textBgPageView.getMeasuredWidth());
        try {
            // A reverse reveal still running is cancelled first. Its listener then marks itself
            // cancelled, so its end event will not hide the page that is being opened.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            textBgSubContainer.setVisibility(View.VISIBLE);
            // The center sits 25 dp into the clicked item, and the radius is the container's
            // diagonal, so the circle covers the whole page from any start point.
            int x = position[0] + ScreenUtils.dp2px(25);
            int y = position[1] + ScreenUtils.dp2px(25);
            int hypot = (int) Math.hypot(textBgSubContainer.getMeasuredWidth(), textBgSubContainer.getHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator animator = ViewAnimationUtils.createCircularReveal(textBgSubContainer, x, y, 0, hypot);
                animator.setDuration(200);
                animator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of the reveal: the circle shrinks from the diagonal to 0 and the page is hidden at
     * the end unless the animation was cancelled. Below Lollipop the page is hidden at once.
     */
    private void showRevealPanel(int[] position) {
        if (position == null) position = new int[]{0, 0};
        int x = position[0] + ScreenUtils.dp2px(25);
        int y = position[1] + ScreenUtils.dp2px(25);
        int hypot = (int) Math.hypot(textBgSubContainer.getMeasuredWidth(), textBgSubContainer.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = ViewAnimationUtils.createCircularReveal(textBgSubContainer, x, y, hypot, 0);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                private boolean cancelled;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        textBgSubContainer.setVisibility(View.INVISIBLE);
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
            // Kept so that revealBorderPanel can cancel this animation if the page is reopened
            // before it ends.
            hideAnimator = animator;
            animator.start();
        } else {
            textBgSubContainer.setVisibility(View.INVISIBLE);
        }


    }

    private Animator hideAnimator;

    /**
     * A group that is already installed opens its filters, while any other group shows its detail
     * view for download.
     */
    @Override
    public void onGroupClick(final FilterPack item) {
        if (item == null) return;
        if (FilterManager.getInstance().hasGroup(item.id)) {
            DebugLog.d("open folder");
            applyFilterGroup(item.id);
        } else {
            showFilterDetail(item);
        }
    }

    @Override
    public void onCloseClick() {
        hideFilterDetail();
    }

    @Override
    public void onFilterUse(int groupId) {
        hideFilterDetail();
    }

    /**
     * After a successful download the folder row is refreshed and the new group opens; a failure
     * leaves the detail view open.
     */
    @Override
    public void onDownloadResult(boolean succeed, int groupid) {
        if (succeed) {
            hideFilterDetail();
            if (filterFolderScrollView != null) {
                filterFolderScrollView.refresh();
            }
            applyFilterGroup(groupid);
        }
    }

    @Override
    public void onFilterClick(int groupId, boolean op) {

    }

    /**
     * The remove_ad purchase result returns through the RxBus event handled in subscribeAppEvents.
     */
    @Override
    public void onProClick() {
        BillingManager.getInstance().purchase(this, "remove_ad");
    }
}
