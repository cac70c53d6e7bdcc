/*
 * Runs the poster editor. It reads the photo uris and an optional layout id from the launching
 * intent, decodes the photos through an image task, and gives them to the poster view. It then
 * routes clicks and view callbacks to four bottom tabs: layout styles, filters, image stickers and
 * text. Two bitmap lists stay aligned by mask index through swaps, replacements and filter runs:
 * originalBitmaps holds the decoded photos and resultBitmaps what filtering produced. Filtering
 * and saving run on new threads and post their results back with runOnUiThread. Asset and remote
 * JSON configs fill the filter groups and sticker lists, and a remove-ad event on the app bus
 * refreshes the locked items.
 */
package com.velritia.collage.ui.poster.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import analytics.Analytics;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.NativeAdManager;
import com.litetools.ad.manager.RewardAdManager;
import com.litetools.ad.view.NativeView;
import com.purchase.billinglib.BillingManager;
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
import com.velritia.collage.stickers.info.StickerTypeInfo;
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
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.photoselector.ImageTask;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterDecorate;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.ui.poster.view.PosterStyleScrollView;
import com.velritia.collage.ui.poster.view.PosterTextDecorate;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import vip.VipUtils;

/**
 * Main poster composition screen. Orchestrates photo replacement, filter application,
 * sticker placement, text overlay, background patterns, and poster layout styles.
 */
public class PosterComposeActivity extends BaseActivity implements
        ImageTask.ImageTaskListener,
        PosterComposeView.PosterComposeDelegate,
        TextStickerComposeView.TextStickerComposeDelegate,
        TextFontScrollView.OnItemClickedListener,
        StickerPanelListener,
        StickerAdapter.StickerClickListener,
        CVFilterFolderScrollView.FolderItemListener,
        FilterSelectListener,
        FilterDetailItemView.DetailListener,
        PosterStyleScrollView.PosterStyleListener,
        CollageBGScrollView.OnBgClickListener,
        PatternGroupScrollView.OnGroupClickListener {

    private static final String TAG = "PosterComposeActivity";

    /**
     * Launches the editor with only the photo uri strings under CollageIds. With no post_resid
     * extra, readIntentExtras falls back to the default layout for that photo count.
     */
    public static void start2(Activity activity, ArrayList<String> sourceIds) {
        Intent intent = new Intent(activity, PosterComposeActivity.class);
        intent.putStringArrayListExtra("CollageIds", sourceIds);
        activity.startActivity(intent);
    }

    /**
     * Photo uri strings, one per mask. Its size picks the default layout, the offered style list
     * and the photo source. An entry is overwritten when that mask's photo is replaced.
     */
    private ArrayList<String> collageIds;
    private int postImageCount;
    /**
     * Layout id from post_resid. Only a positive value is looked up, so 0 or a missing extra keeps
     * the count-based default.
     */
    private int postResId;

    /**
     * Two separate tasks, one for the initial photos and one for a single replacement. Both report
     * to the same onCropResult, which tells them apart by isReplacingPhoto, not by task.
     */
    ImageTask photoSelectorForPoster;
    ImageTask photoSelectorForReplace;

    private FrameLayout composeContainer;
    private PosterComposeView posterView;
    private PosterTextDecorate selectedTextDecorate;

    //tab buttons
    private ImageView stylesButton;
    private ImageView filterButton;
    /**
     * Bound to the sticker tab button (btn_sticker), and viewClickListener opens the sticker tab
     * for it.
     */
    private ImageView styleButton;
    private ImageView textButton;

    private FrameLayout styleContainer;
    private PosterStyleScrollView posterStyleScrollView;

    /**
     * Full-size poster render built on the save thread. Text and image stickers are drawn onto it
     * before it is written to a file.
     */
    private Bitmap resultBitmap;

    //filter
    private FrameLayout filterConfigView;
    private FrameLayout filterBar;
    private FilterDetailItemView filterDetailView;
    private CVFilterScrollView filterScrollView;
    private CVFilterFolderScrollView filterFolderScrollView;

    private NativeView bannerNativeView;

    private FrameLayout filterBackButton;
    private FrameLayout subFilterContainer;
    private FrameLayout bgSpaceLayout;

    //text stickers
    private RelativeLayout textFunctionView;
    private ImageView textColorButton;
    private ImageView textFontButton;
    private ImageView textAddButton;
    private ImageView textInputButton;
    private FrameLayout textCloseButton;
    //color and font panel
    private ImageView fontColorButton;
    private ImageView strokeColorButton;
    private ImageView shadowColorButton;
    private LinearLayout colorContainer;
    private FrameLayout fontContainer;
    private TextFontScrollView fontScrollView;
    private ColorScrollView textColorScrollView;
    private TextSeekBar strokeSeekBar;
    private TextSeekBar shadowSeekBar;
    /**
     * Which text attribute the colour list edits: 0 is fill, 1 is stroke and 2 is shadow.
     * selectTextColorMode sets it, and the colour and seek bar listeners read it.
     */
    private int textColorMode = 0;
    private int textFontColor;
    /**
     * Holds stroke seek bar progress, not pixels. The width handed to the text view is this
     * divided by 5, so the default 10 gives 2 and 20 gives 4.
     */
    private int strokeWidth;
    private int strokeColor;
    private int shadowColor;
    /**
     * Shadow seek bar progress from 0 to 100, mapped to an offset of progress / 100 * 20 - 10. The
     * default 60 gives offset 2, and the bar's label, progress - 50, reads 10.
     */
    private int shadowProgress;

    private TextStickerComposeView textStickerView;
    private FrameLayout inputLayout;
    private EditText inputEditText;
    private ImageView inputCompleteButton;
    private ImageView inputCancelButton;
    //photo float bar
    private FrameLayout photoFloatBar;
    private ImageView photoReplaceButton;
    private ImageView photoRotateButton;
    private ImageView photoFlipHButton;
    private ImageView photoFlipVButton;
    private FrameLayout photoCloseButton;

    private FrameLayout saveButton;
    private FrameLayout backButton;

    private ImageView textBgColorButton;
    private FrameLayout textBgColorContainer;
    private ColorScrollView textBgColorView;
    private CollageBGScrollView textBgPageView;
    private PatternGroupScrollView textBgGroupView;
    private FrameLayout textBgBackButton;
    private LinearLayout subTextBgContainer;

    /**
     * Mask that a replacement photo goes into. It is set from the tapped mask's tag and reset to 0
     * when a tap clears the mask selection.
     */
    private int selectedMaskIndex = 0;

    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Current text background. It is either a pattern tapped in the page view or a bare
     * PatternInfo holding only a picked colour. The opacity bar rewrites its bgColor alpha in
     * place.
     */
    private PatternInfo bgPattern;

    //------------------------ sticker editor -----------------//
    private FrameLayout stickerBar;
    private StickerPageScrollView stickerPageScrollView;
    /**
     * Sticker types, with the local type kept as the last entry by readIntentExtras and
     * parseStickerConfig. downloadAndUseSticker relies on this by replacing the final element.
     */
    private ArrayList<StickerTypeInfo> stickerTypes = new ArrayList<>();
    private ArrayList<StickerCategoryInfo> stickerCategories = new ArrayList<>();
    /**
     * Category of downloaded stickers. It is put first in the recommend list, and each new
     * download is inserted at the front of its list.
     */
    private StickerCategoryInfo defaultStickerCategory = null;
    private StickerComposeView stickerComposeView;
    private FrameLayout actionContainer;

    /**
     * Raised by cropPickedPhoto before the replacement task starts and cleared only in
     * onProcessFailed. onCropResult reads it to choose between the initial load and a replacement.
     */
    private boolean isReplacingPhoto = false;
    /**
     * Uri string of the picked replacement photo. It is written into collageIds at the mask index
     * once the crop result arrives.
     */
    private String pendingPhotoUri;
    /**
     * Set in layoutPosterView when banners are enabled and the poster leaves more than 60 dp of
     * spare height. The banner is shown only while this is true.
     */
    private boolean isBannerShown = false;

    private TPhotoComposeInfo composeInfo;
    /**
     * Open unlock dialog, or null. It is cleared when the dialog is closed, when the reward ad
     * opens and on a remove-ad purchase. Ad load callbacks check it before touching the dialog.
     */
    private UnlockDialog unlockAdDialog;
    /**
     * Bus subscription made in observePurchaseEvent and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable purchaseDisposable;

    /**
     * Screen point of the last tapped pattern group, reported by the group view. It centres both
     * the circular reveal and the hide of the pattern page, and starts at 0,0.
     */
    private int[] lastClickPosition = {0, 0};

    /**
     * Toolbar listener handles back, save and the background space.
     */
    private OnSingleClickListener toolbarClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    handleBack();
                    break;
                case R.id.btn_save:
                    savePoster();
                    break;
                // A tap on the empty background around the poster returns to the style tab.
                case R.id.ly_bg_space:
                    showStyleTab();
                    break;
            }
        }
    };

    /**
     * Master click listener: routes all child view clicks to the correct handler.
     */
    private OnSingleClickListener viewClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Each branch compares the clicked id with a bound field's id, so every field named
            // here must be bound before a click arrives. Colour mode buttons match on resource ids
            // instead.
            if (view.getId() == textCloseButton.getId()) {
                showPosterStyles();
            } else if (view.getId() == textColorButton.getId()) {
                showTextColorPanel();
            } else if (view.getId() == textFontButton.getId()) {
                showTextFontPanel();
            } else if (view.getId() == textAddButton.getId()) {
                addTextSticker();
            } else if (view.getId() == textInputButton.getId()) {
                editTextSticker();
            } else if (view.getId() == R.id.lsq_fontColorButton) {
                selectTextColorMode(0);
            } else if (view.getId() == R.id.lsq_strokeColorButton) {
                selectTextColorMode(1);
            } else if (view.getId() == R.id.lsq_shadowColorButton) {
                selectTextColorMode(2);
            } else if (view.getId() == filterBackButton.getId()) {
                hideFilterPanel();
            } else if (view.getId() == stylesButton.getId()) {
                showStyleTab();
            } else if (view.getId() == filterButton.getId()) {
                showFilterTab();
            } else if (view.getId() == styleButton.getId()) {
                showStickerTab();
            } else if (view.getId() == textButton.getId()) {
                showTextTab();
            } else if (view.getId() == photoReplaceButton.getId()) {
                pickReplacePhoto();
            } else if (view.getId() == photoRotateButton.getId()) {
                rotatePhoto();
            } else if (view.getId() == photoFlipHButton.getId()) {
                flipPhotoHorizontal();
            } else if (view.getId() == photoFlipVButton.getId()) {
                flipPhotoVertical();
            } else if (view.getId() == photoCloseButton.getId()) {
                showStyleTab();
            } else if (view.getId() == textBgColorButton.getId()) {
                showTextBgPanel();
            } else if (view.getId() == textBgBackButton.getId()) {
                // Hides the pattern page with a shrinking circle around the same tap point the
                // reveal used.
                revealHideTextBgPanel(lastClickPosition);
            }
        }
    };

    /**
     * Builds the starting state before any view is bound: photo ids, the layout, filter groups,
     * text defaults and sticker types. CollageIds must be present whenever no layout is found by
     * id, since its size picks the default layout.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Intent intent2 = getIntent();
            Bundle bundle = intent2.getExtras();
            if (bundle != null) {
                collageIds = bundle.getStringArrayList("CollageIds");
                if (intent2.hasExtra("post_imagecount")) {
                    postImageCount = intent2.getIntExtra("post_imagecount", 0);
                }
                if (intent2.hasExtra("post_resid")) {
                    postResId = intent2.getIntExtra("post_resid", 0);
                }
            }
        }

        // A positive id that PosterManager cannot find leaves composeInfo null, so the count-based
        // default below still applies.
        if (postResId > 0) {
            composeInfo = PosterManager.getInstance().findById(postResId);
        }
        if (composeInfo == null) {
            int count = collageIds.size();
            composeInfo = PosterManager.getInstance().getDefaultByCount(count);
        }

        filterGroups = new ArrayList<>();
        filterGroups.addAll(FilterManager.getInstance().getGroups());
        // Slot 0 starts mapped to filter id 0. openFilterFolder then has an entry to highlight
        // when no photo is selected and no filter has run yet.
        filterIdMap.put(0, 0);

        // Text defaults: shadow progress 60, stroke progress 10, black stroke and shadow, white
        // fill. The seek bars in initTextFunctionViews read these, so this must run first.
        shadowProgress = 60;
        strokeWidth = 10;
        strokeColor = Color.BLACK;
        shadowColor = Color.BLACK;
        textFontColor = Color.WHITE;

        // Until a sticker config is parsed, the local type is the only entry.
        stickerTypes.clear();
        stickerTypes.add(StickerInfoManager.getInstance().getLocalType());
        // May be null, in which case parseRecommendStickers starts the category list with the
        // parsed entries alone.
        defaultStickerCategory = StickerInfoManager.getInstance().getDownloadedCategory();
    }

    /**
     * Bitmaps shown per mask. The initial crop result replaces the whole list. Filters, restores,
     * swaps and replacements then update it per index, and onDestroy recycles it.
     */
    public ArrayList<Bitmap> resultBitmaps = new ArrayList<>();
    /**
     * Unfiltered photos per mask. Every filter run reads from here, so a new filter or level
     * replaces the old one instead of stacking on it.
     */
    private ArrayList<Bitmap> originalBitmaps = new ArrayList<>();

    /**
     * Filter groups for the folder row. They start as the built-in groups, and a parsed config
     * replaces them wholesale.
     */
    private ArrayList<FilterPack> filterGroups = new ArrayList<>();

    /**
     * Maps a mask index to the id of the filter applied there. Filtering all photos writes every
     * index.
     */
    private HashMap<Integer, Integer> filterIdMap = new HashMap<>();
    /**
     * Filter last chosen, compared by reference. It is null after position 0 clears filtering,
     * which also stops strength changes from rerunning anything.
     */
    private FilterInfo currentFilter;
    /**
     * Filter strength from 0 to 1. It comes from the seek bar's progress divided by 100, or from a
     * newly picked filter's own level. Each run captures it so stale results can be dropped.
     */
    private float filterLevel = 1.0F;

    /**
     * Values stored in panelMode. dismissPanelsOnBack treats MODE_STYLES as having nothing to
     * dismiss.
     */
    private static final int MODE_STYLES = 0;
    private static final int MODE_FILTER = 1;
    private static final int MODE_STICKER = 2;
    private static final int MODE_TEXT = 3;
    private static final int MODE_PHOTO = 4;
    private int panelMode = 0; //current panel of the bottom bar: styles, filter, sticker or text

    private TextSeekBar filterSeekBar;

    private void initStyleButtons() {
        stylesButton = findViewById(R.id.btn_styles);
        filterButton = findViewById(R.id.btn_filter);
        styleButton = findViewById(R.id.btn_sticker);
        textButton = findViewById(R.id.btn_text);

        // The styles tab starts selected. showFilterPanel and showStylePanel toggle it against the
        // filter tab.
        stylesButton.setSelected(true);
        stylesButton.setOnClickListener(viewClickListener);
        filterButton.setOnClickListener(viewClickListener);
        styleButton.setOnClickListener(viewClickListener);
        textButton.setOnClickListener(viewClickListener);
    }

    private void initBannerAd() {
        bannerNativeView = findViewById(R.id.banner_native_view);
        // The banner is only requested when the remote config enables interstitials. Its ad id is
        // overridden only when a non-empty one is configured.
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerNativeView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerNativeView.fetchAd();
            bannerNativeView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "PosterCompose");
                    // The first shown ad rechecks visibility, because layoutPosterView may already
                    // have run before any ad loaded.
                    updateBannerVisibility();
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "PosterCompose");
                }
            });
        }
    }

    private void initFilterDetailView() {
        filterDetailView = findViewById(R.id.filter_detail_view);
        filterDetailView.setListener(this);
    }

    private void initFilterBar() {
        filterBackButton = findViewById(R.id.btn_filter_back);
        filterBackButton.setOnClickListener(viewClickListener);
        // subFilterContainer is bound in initViews before this call. Moving this initializer
        // earlier would throw here.
        subFilterContainer.setVisibility(View.INVISIBLE);

        filterScrollView = findViewById(R.id.filter_scroll_view);
        filterScrollView.setListener(this);

        filterSeekBar = findViewById(R.id.filter_seek_bar);
        // Starts at full strength: 100 means a level of 1.0.
        filterSeekBar.setProgress(100);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Filtering reruns only on release, so one drag starts one background run instead
                // of one per step. For example, releasing at 40 sets the level to 0.4 and
                // reapplies the current filter.
                int p = seekBar.getProgress();
                filterLevel = (float) p / 100;
                if (currentFilter != null) {
                    startFilterApply(currentFilter);
                }
            }
        });
    }

    private void initFilterFolderView() {
        filterFolderScrollView = findViewById(R.id.filter_group_scroll_view);
        filterFolderScrollView.setItemClickListener(this);
        // Shows the built-in groups. A parsed config later replaces them through
        // parseFilterConfig.
        filterFolderScrollView.setGroupInfos(filterGroups);
    }

    private void initPhotoFloatBar() {
        photoFloatBar = findViewById(R.id.ly_photo_float_bar);

        photoReplaceButton = findViewById(R.id.btn_photo_replace);
        photoRotateButton = findViewById(R.id.btn_photo_rotate);
        photoFlipHButton = findViewById(R.id.btn_photo_flip_h);
        photoFlipVButton = findViewById(R.id.btn_photo_flip_v);
        photoCloseButton = findViewById(R.id.btn_photo_close);

        photoReplaceButton.setOnClickListener(viewClickListener);
        photoRotateButton.setOnClickListener(viewClickListener);
        photoFlipHButton.setOnClickListener(viewClickListener);
        photoFlipVButton.setOnClickListener(viewClickListener);
        photoCloseButton.setOnClickListener(viewClickListener);
    }

    private void initPosterStyles() {
        styleContainer = findViewById(R.id.ly_poster_styles_container);
        posterStyleScrollView = findViewById(R.id.poster_style_scroll_view);

        // Only layouts for the same photo count are offered, and the current one is highlighted by
        // its resId.
        List<TPhotoComposeInfo> list = PosterManager.getInstance().getStyleList(collageIds.size());
        posterStyleScrollView.setPosterData(list);
        posterStyleScrollView.setListener(this);
        posterStyleScrollView.setSelectInfoId(composeInfo.resId);
    }

    private void initStickerView() {
        stickerComposeView = findViewById(R.id.view_stickerview);
        // The sticker view reports the selected image sticker here, or null when nothing is
        // selected.
        stickerComposeView.setStickerViewActionLisener(sticker -> onStickerViewAction(sticker));
    }

    /**
     * Wires the text background panel: a plain colour list, a row of pattern groups, a page of
     * patterns for the open group, and an opacity bar. At start the page holds the first display
     * group's patterns. An empty group list leaves the page empty.
     */
    private void initTextBgViews() {
        textBgBackButton = findViewById(R.id.btn_text_bg_back);
        textBgBackButton.setOnClickListener(viewClickListener);

        textBgColorContainer = findViewById(R.id.ly_text_bg_color_view);
        textBgColorContainer.setVisibility(View.INVISIBLE);

        textBgColorView = findViewById(R.id.color_text_bg_view);

        textBgPageView = findViewById(R.id.text_bg_page_view);

        textBgGroupView = findViewById(R.id.text_bg_group_view);
        subTextBgContainer = findViewById(R.id.sub_text_bg_view_container);

        textBgColorView.setListener(textBgColorListener);

        TextSeekBar textBgSeekbar = findViewById(R.id.text_bg_seek_bar);
        textBgSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the opacity of the chosen text background colour: 100 is opaque.
                if (bgPattern != null) {
                    // For example, progress 50 gives alpha 50 * 255 / 100 = 127 in integer math,
                    // keeping the colour's RGB.
                    bgPattern.bgColor = ColorUtils.setAlphaComponent(bgPattern.bgColor, progress * 255 / 100);
                    textStickerView.setTextBGColor(bgPattern);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached, but bgPattern is still null at this point, so only
        // the thumb moves.
        textBgSeekbar.setProgress(100);

        List<PatternInfo> patterns = new ArrayList<>();
        // A copy is taken, so later changes to the manager's list do not reach this row.
        List<PatternGroupInfo> groups = new ArrayList<>(BackgroundGridsManager.getInstance().getDisplayGroups());
        textBgGroupView.setData(groups);
        if (groups.size() > 0) {
            patterns.clear();
            patterns.addAll(groups.get(0).getBgInfos());
        }
        textBgPageView.setData(patterns);
        textBgPageView.setItemClickListener(this);
        textBgGroupView.setItemClickListener(this);
    }

    /**
     * Binds the text tools: a tool row, fill, stroke and shadow colour modes with their seek bars,
     * a font list and the inline input. The panel starts hidden with the font page and fill mode
     * selected. The stroke and shadow bars show only in their own modes.
     */
    private void initTextFunctionViews() {
        textFunctionView = findViewById(R.id.layout_text_function_view);
        textFunctionView.setVisibility(View.INVISIBLE);

        LinearLayout textParamView = findViewById(R.id.lsq_colorParamView);
        textParamView.setVisibility(View.GONE);

        textColorButton = findViewById(R.id.btn_text_color);
        textFontButton = findViewById(R.id.btn_text_font);
        textAddButton = findViewById(R.id.btn_text_add);
        textInputButton = findViewById(R.id.btn_text_input);
        textCloseButton = findViewById(R.id.btn_text_close);
        textCloseButton.setVisibility(View.VISIBLE);

        fontColorButton = findViewById(R.id.lsq_fontColorButton);
        strokeColorButton = findViewById(R.id.lsq_strokeColorButton);
        shadowColorButton = findViewById(R.id.lsq_shadowColorButton);

        textBgColorButton = findViewById(R.id.btn_text_bg_color);

        colorContainer = findViewById(R.id.ly_color_container);
        fontContainer = findViewById(R.id.ly_font_container);

        fontScrollView = findViewById(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);

        textColorScrollView = findViewById(R.id.color_scroll_view);
        textColorScrollView.setListener(textColorListener);
        shadowSeekBar = findViewById(R.id.shadow_seek_bar);
        // Both bars start from the values set in readIntentExtras and share textSeekBarListener.
        shadowSeekBar.setProgress(shadowProgress);
        shadowSeekBar.setOnSeekBarChangeListener(textSeekBarListener);
        shadowSeekBar.setVisibility(View.INVISIBLE);

        strokeSeekBar = findViewById(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(strokeWidth);
        strokeSeekBar.setOnSeekBarChangeListener(textSeekBarListener);
        strokeSeekBar.setVisibility(View.INVISIBLE);

        initTextBgViews();

        // The font page is the starting page, matching the container visibility that
        // showTextFontPanel sets.
        textFontButton.setSelected(true);

        textColorButton.setOnClickListener(viewClickListener);
        textFontButton.setOnClickListener(viewClickListener);
        textAddButton.setOnClickListener(viewClickListener);
        textInputButton.setOnClickListener(viewClickListener);
        textCloseButton.setOnClickListener(viewClickListener);

        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(viewClickListener);
        strokeColorButton.setOnClickListener(viewClickListener);
        shadowColorButton.setOnClickListener(viewClickListener);

        textBgColorButton.setOnClickListener(viewClickListener);

        textStickerView = findViewById(R.id.lsq_text_stickerView);
        inputEditText = findViewById(R.id.edit_text_input);

        inputLayout = findViewById(R.id.ly_input);
        inputCancelButton = findViewById(R.id.btn_input_cancel);
        inputCompleteButton = findViewById(R.id.btn_input_complete);
        inputCompleteButton.setOnClickListener(viewClickListener);
        inputCancelButton.setOnClickListener(viewClickListener);

        // The text sticker view gets the input layout and edit box, so it can show and fill the
        // input itself. editTextSticker relies on this.
        textStickerView.setInputLayout(inputLayout);
        textStickerView.setTextInput(inputEditText);
        textStickerView.setDelegate(this);
    }

    /**
     * Binds views in the order the helpers need. The sub filter container comes before
     * initFilterBar, the filter folder and sticker page views before configs are parsed into them,
     * and the banner view before layoutPosterView reads it. Configs load last because parsing
     * pushes data straight into those views.
     */
    private void initViews() {
        bgSpaceLayout = findViewById(R.id.ly_bg_space);
        bgSpaceLayout.setOnClickListener(toolbarClickListener);

        composeContainer = findViewById(R.id.compose_container);

        backButton = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.btn_save);
        backButton.setOnClickListener(toolbarClickListener);
        saveButton.setOnClickListener(toolbarClickListener);

        loadingIndicator = findViewById(R.id.avi_loading);
        loadingIndicator.setVisibility(View.INVISIBLE);

        posterView = findViewById(R.id.view_poster);

        actionContainer = findViewById(R.id.ly_action_container);
        actionContainer.setVisibility(View.INVISIBLE);

        initStyleButtons();

        initPosterStyles();

        initPhotoFloatBar();

        filterConfigView = findViewById(R.id.filter_config_view);

        filterBar = findViewById(R.id.lsq_filter_bar);
        subFilterContainer = findViewById(R.id.sub_filter_container);

        initFilterBar();

        initFilterFolderView();

        initFilterDetailView();

        initTextFunctionViews();

        initStickerView();
        initStickerBar();

        loadFilterConfig();
        loadLocalFilterConfig();
        loadStickerConfigs();
        loadLocalStickerConfig();

        // Must come before layoutPosterView, whose updateBannerVisibility reads bannerNativeView.
        initBannerAd();

        layoutPosterView();
        //preload save_wall ad
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            NativeAdManager.getInstance("savewall", AdRemoteConfig.getInstance().saveWallAdId).fetchAd();
        }
    }

    /**
     * The order matters here. The extras set collageIds and composeInfo, which initViews reads.
     * The photos load only after the poster view has its layout and delegate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_compose);

        readIntentExtras();

        initViews();

        // Starts decoding the photos. The bitmaps reach the poster later through onCropResult.
        showInitialPhotos();

        observePurchaseEvent();
    }

    /**
     * Refreshes the filter folders and sticker categories each time the screen returns. This way,
     * changes made in screens opened from here show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (filterFolderScrollView != null) {
            filterFolderScrollView.refresh();
        }
        if (stickerPageScrollView != null) {
            stickerPageScrollView.refreshSelectedCategory();
        }
    }

    /**
     * Back is consumed here and sent to handleBack. Other keys return false without reaching the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Clears both tasks' listeners, recycles every bitmap in both lists, and disposes the purchase
     * subscription. The same bitmap object can sit in both lists, so the isRecycled check skips
     * the second recycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (photoSelectorForReplace != null) {
            photoSelectorForReplace.setListener(null);
        }
        if (photoSelectorForPoster != null) {
            photoSelectorForPoster.setListener(null);
        }

        // After the initial load, resultBitmaps is the list the task returned, and its bitmaps are
        // the same objects stored in originalBitmaps.
        if (resultBitmaps != null) {
            for (Bitmap bitmap : resultBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            resultBitmaps.clear();
        }

        if (originalBitmaps != null) {
            for (Bitmap bitmap : originalBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            originalBitmaps.clear();
        }

        if (purchaseDisposable != null && !purchaseDisposable.isDisposed()) {
            purchaseDisposable.dispose();
            purchaseDisposable = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logMessage("onActivityResult resutltCode = " + resultCode);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only OK results reach here. Request 1004 is the replacement photo from pickReplacePhoto.
        // Request 1003 refreshes the filter folders and opens the returned group when one is
        // named. The sticker library's result selects the returned sticker group and uses the sticker
        // with the returned id.
        DebugLog.logMessage("onActivityResult --------------------");
        if (requestCode == 1003) {
            filterFolderScrollView.refresh();
            if (data.hasExtra("GroupId")) {
                // The extra is checked before reading, so the default 100 is not used on this
                // path.
                int groupId = data.getIntExtra("GroupId", 100);
                filterFolderScrollView.scrollToGroup(groupId);
                openFilterFolder(groupId);
            }
        } else if (requestCode == 1004) {
            if (data.hasExtra("RequestUriString")) {
                String uriString = data.getStringExtra("RequestUriString");
                pendingPhotoUri = uriString;
                // The uri is kept so onCropResult can store it in collageIds once the photo has
                // been decoded.
                cropPickedPhoto(Uri.parse(uriString));
            }
        } else if (requestCode == StickerLibActivity.REQUEST_CODE) {
            if (data != null) {
                int groupId = data.getIntExtra("group_key", 0);
                int resId = data.getIntExtra("rid_key", 0);
                // The returned group is selected and its icons refreshed before the sticker is
                // used. A resId the manager cannot find yields null, which useSticker ignores.
                stickerPageScrollView.setSelectedListId(groupId);
                stickerPageScrollView.refreshCategoryIcons();
                StickerInfo selectedSticker = StickerInfoManager.getInstance().findById(resId);
                useSticker(selectedSticker);
            }
        }
        DebugLog.logMessage("onActivityResult");
    }

    /**
     * Stores the ids, photo count and selected mask. onCreate does not read this bundle, and
     * rebuilds everything from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("ImageIds", collageIds);
        outState.putInt("imagesCounts", resultBitmaps.size());
        outState.putInt("selectIndex", selectedMaskIndex);
    }

    /**
     * The picked uri comes back to onActivityResult under request 1004.
     */
    private void pickReplacePhoto() {
        NewSinglePhotoSelectorActivity.startForResult(PosterComposeActivity.this, 1004);
    }

    /**
     * With no ids, only a toast is shown and the poster stays empty.
     */
    private void showInitialPhotos() {
        if (collageIds != null && collageIds.size() > 0) {
            loadPhotosForPoster();
        } else {
            Toast.makeText(this, "No photo to show", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts one decode task for every id, with this activity as listener. The spinner shown here
     * is hidden in onCropResult.
     */
    private void loadPhotosForPoster() {
        try {
            showLoading();
            List<String> ids = collageIds;
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                uriList.add(Uri.parse(ids.get(i)));
            }
            photoSelectorForPoster = new ImageTask();
            photoSelectorForPoster.setListener(this);
            photoSelectorForPoster.setUris(uriList);
            // The photo source is picked from the number of photos, and cropPickedPhoto repeats
            // this choice.
            photoSelectorForPoster.setPhotoSource(PhotoSourceProvider.forCount(uriList.size()));
            photoSelectorForPoster.execute(new ArrayList[] {uriList});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to styles mode. It hides whichever action sub-panel is open and clears the text and
     * photo selections.
     */
    private void showPosterStyles() {
        hidePosterActionBar();
        clearPosterSelection();

        textStickerView.clearSelection();
        panelMode = MODE_STYLES;
        if (posterView != null) {
            posterView.clearSelection();
        }
    }

    /**
     * Replaces the style list with the filter bar. A filter picked while no photo is selected
     * applies to every photo.
     */
    private void showFilterTab() {
        textStickerView.clearSelection();
        hideStylePanel();
        showFilterPanel();
    }

    private void showStyleTab() {
        hideFilterBar();
        clearPosterSelection();
        textStickerView.clearSelection();
        showStylePanel();
    }

    /**
     * Opens the sticker bar and makes the image sticker layer visible, clearing text and photo
     * selections.
     */
    private void showStickerTab() {
        showStickerPanel();
        clearPosterSelection();

        textStickerView.clearSelection();
        panelMode = MODE_STICKER;
        stickerComposeView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the text tools and shows the text layer.
     */
    private void showTextTab() {
        setTextBgEnabled(true);
        showTextPanel();
        clearPosterSelection();
        panelMode = MODE_TEXT;
        textStickerView.setVisibility(View.VISIBLE);
        // A tap on an empty text layer adds a sticker. Later taps reselect the first existing one.
        if (textStickerView.isEmpty2()) {
            textStickerView.addSticker();
        } else {
            textStickerView.selectFirstSticker();
        }
    }

    /**
     * Adds a sticker and resets the stored colour state that selectTextColorMode applies later.
     */
    private void addTextSticker() {
        setTextBgEnabled(true);
        textStickerView.addSticker();
        textFontColor = Color.WHITE;
        // A colour of 0 means unset. selectTextColorMode turns both back to black when those modes
        // are opened.
        shadowColor = 0;
        strokeColor = 0;
        shadowProgress = 60;
        // Unlike the initial 10, this gives a stroke width of 20 / 5 = 4.
        strokeWidth = 20;
    }

    /**
     * Starts the save and rendering on a new thread.
     */
    private void savePoster() {
        // Disabled until sharePoster runs, so repeated taps do not start more saves.
        saveButton.setEnabled(false);
        showLoading();
        posterView.clearSelection();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveComposedPoster();
            }
        }).start();
    }

    /**
     * Runs off the UI thread. It takes the poster render, draws text stickers and then image
     * stickers over it, writes the file, asks the gallery to scan it, and posts the share step
     * back to the UI thread.
     */
    private void saveComposedPoster() {
        resultBitmap = posterView.getImageResult();

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        // With clear bits 0 and these set bits, every draw on this canvas gets anti-aliasing and
        // bitmap filtering, even from paints that lack those flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The overlays are positioned in view pixels, so they are scaled by render width over view
        // width. For example, a 1080 px render of a 540 px wide view draws them at 2x. The image
        // sticker layer reuses this scale.
        float scale = resultBitmap.getWidth() / (float) textStickerView.getWidth();
        if (!textStickerView.isEmpty2()) {
            textStickerView.drawStickers(canvas, scale, paint);
        }
        // Image stickers are drawn after the text, so they end up on top of it in the saved file.
        if (stickerComposeView.hasStickers()) {
            stickerComposeView.drawStickers(canvas, scale, paint);
        }

        File file = BitmapFileSaver.saveBitmap(resultBitmap);
        BitmapFileSaver.notifyGallery(file.getAbsolutePath(), PosterComposeActivity.this);

        // sharePoster touches views, so it has to run on the UI thread.
        runOnUiThread(() -> sharePoster(file));
    }

    /**
     * Runs on the UI thread once the file is written. It hides the spinner and re-enables save.
     */
    private void sharePoster(File file) {
        PhotoShareActivity.start(PosterComposeActivity.this, Uri.fromFile(file));
        hideLoading();
        saveButton.setEnabled(true);
    }

    private void flipPhotoVertical() {
        posterView.flipVertical();
    }

    private void flipPhotoHorizontal() {
        posterView.flipHorizontal();
    }

    private void rotatePhoto() {
        posterView.rotate();
    }

    /**
     * Decodes the single picked photo on the second task. The result replaces the selected mask in
     * onCropResult.
     */
    private void cropPickedPhoto(Uri uri) {
        try {
            // Raised before the task starts, so onCropResult routes the decoded bitmap into the
            // selected mask instead of loading a poster.
            isReplacingPhoto = true;
            showLoading();
            ArrayList<Uri> uriList = new ArrayList<>();
            uriList.add(uri);
            photoSelectorForReplace = new ImageTask();
            photoSelectorForReplace.setListener(this);
            photoSelectorForReplace.setUris(uriList);
            // The source is chosen from the total photo count, as in the initial load, not from
            // this single uri.
            photoSelectorForReplace.setPhotoSource(PhotoSourceProvider.forCount(collageIds.size()));
            photoSelectorForReplace.execute(new ArrayList[] {uriList});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A selected image sticker takes over the action area: the text and photo selections clear and
     * the text panel closes. A null sticker, meaning none selected, hides the sticker bar.
     */
    private void onStickerViewAction(StickerInfo sticker) {
        if (sticker != null) {
            panelMode = MODE_STICKER;
            textStickerView.clearSelection();
            if (posterView != null) {
                posterView.clearSelection();
            }
            hideTextPanel();
        } else {
            hideStickerPanel();
        }
    }

    /**
     * Selecting a text sticker opens the text panel with the background button enabled.
     */
    @Override
    public void onSelectionChanged(TextStickerView stickerView) {
        if (stickerView != null) {
            panelMode = MODE_TEXT;
            setTextBgEnabled(true);
            showTextPanel();
        } else {
            // When the text selection clears, the panel stays open if the poster has text
            // decorates of its own.
            if (posterView != null && !posterView.hasDecorates()) {
                hideTextPanel();
            }
        }

        // In both cases the poster's selection is cleared, so a photo and a text sticker are not
        // selected together.
        if (posterView != null) {
            posterView.clearSelection();
        }
    }

    /**
     * Switching layout drops every text and image sticker and lays the poster view out for the new
     * shape.
     */
    @Override
    public void onComposeInfoChanged(TPhotoComposeInfo composeInfo, int position) {
        this.composeInfo = composeInfo;
        textStickerView.removeAllStickers();
        stickerComposeView.clearStickers();
        layoutPosterView();
        // Gives the new layout the unfiltered photos from originalBitmaps.
        refreshPosterBitmaps();
    }

    @Override
    public void onStickerSelected(StickerInfo sticker) {
        useSticker(sticker);
    }

    @Override
    public void onMoreClick() {
        StickerLibActivity.start(this);
    }

    @Override
    public void onBackClick() {
        CustomFilterMaterialActivity.start(this);
    }

    public void onTextPanelClosed() {
        showPosterStyles();
    }

    /**
     * Stickers the manager already holds are re-fetched by id and added with the manager's record.
     * Unknown ones are downloaded first and added in the download callback.
     */
    private void useSticker(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(sticker.resId));
        if (StickerInfoManager.getInstance().containsId(sticker.resId)) {
            StickerInfo stickerWithSrc = StickerInfoManager.getInstance().findById(sticker.resId);
            if (stickerComposeView != null) {
                stickerComposeView.addSticker(stickerWithSrc, true);
            }
        } else {
            downloadAndUseSticker(sticker);
        }
    }

    /**
     * The input opens with the selected text sticker's text, or else with the selected poster text
     * decorate's, selected for editing.
     */
    private void editTextSticker() {
        if (textStickerView != null) {
            textStickerView.showInput();
            PosterDecorate posterDecorate = posterView.getSelectedDecorate();
            // A selected text sticker fills the input through the sticker view.
            if (textStickerView.hasSelection()) {
                textStickerView.syncInputText();
            } else if (posterDecorate != null && posterDecorate instanceof PosterTextDecorate) {
                inputEditText.setText(((PosterTextDecorate) posterDecorate).getText());
                // The cursor moves to the end, then selectAll highlights the whole text, so typing
                // replaces it.
                inputEditText.setSelection(inputEditText.getText().length());
                inputEditText.selectAll();
            }
        }
    }

    /**
     * The confirmed text goes only to the poster view, which applies it to its text.
     */
    @Override
    public void onTextConfirmed(String inputContent) {
        if (posterView != null) {
            posterView.setTextString(inputContent);
        }
    }

    /**
     * Back first closes an open filter detail view. Otherwise it asks before leaving.
     */
    private void handleBack() {
        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetailPanel();
        } else {
            showExitDialog();
        }
    }

    /**
     * Asks before leaving the editor.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PosterComposeActivity.this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.ui_save_tip));
        // The positive button is labelled no and only closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The negative button is labelled yes and finishes the screen without saving.
        builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog materialDialog = builder.create();
        materialDialog.show();
    }

    /**
     * Any text sticker edit clears the poster's selection. A non-null sticker also re-enables the
     * background button.
     */
    @Override
    public void onStickerEdited(TextStickerView stickerView) {
        DebugLog.logMessage("startMoveWithTextSticker");
        if (stickerView != null) {
            setTextBgEnabled(true);
        }
        if (posterView != null) {
            posterView.clearSelection();
        }
    }

    /**
     * Sets filter mode and the tab highlights even when the bar is already up. In that case only
     * the slide-in is skipped.
     */
    private void showFilterPanel() {
        panelMode = MODE_FILTER;
        filterButton.setSelected(true);
        stylesButton.setSelected(false);
        // The return below skips the slide, and the photo float bar keeps its current visibility.
        if (filterBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // The photo float bar appears with the filter bar, and hideFilterBar hides both.
        photoFloatBar.setVisibility(View.VISIBLE);
        ViewAnimations.slideFromBottom(filterBar, View.VISIBLE);
    }

    /**
     * Closes an open folder's filter list and the strength bar, leaving filterBar up.
     */
    private void hideFilterPanel() {
        hideFilterDetailBar();
        filterConfigView.setVisibility(View.INVISIBLE);
    }

    private void onFilterPanelHidden() {
    }

    /**
     * Fades out the detail view shown for a group that is not yet present.
     */
    private void hideFilterDetailPanel() {
        ViewAnimations.fadeVisibility(filterDetailView, View.INVISIBLE);
    }

    /**
     * Position 0 is the no-filter entry. It puts the originals back for the selected photo, or for
     * every photo, and forgets the current filter.
     */
    @Override
    public void onFilterSelected(FilterInfo selectedFilter, int filterPosition) {
        // Position 0 is checked before the null check, so it works even with a null filter.
        if (filterPosition == 0) {
            restoreOriginalBitmaps();
            currentFilter = null;
            filterConfigView.setVisibility(View.INVISIBLE);
            return;
        }

        if (selectedFilter == null) {
            return;
        }

        // This is a reference comparison. A newly picked filter takes its own default level, moves
        // the bar to match and runs. For example, a level of 0.75 sets the bar to 75.
        if (currentFilter != selectedFilter) {
            filterLevel = selectedFilter.getFilterLevel();
            filterSeekBar.setProgress((int) (filterLevel * 100));
            currentFilter = selectedFilter;
            startFilterApply(selectedFilter);
        } else {
            // Tapping the current filter again only toggles the strength bar and does not rerun
            // anything.
            if (filterConfigView.getVisibility() == View.VISIBLE) {
                filterConfigView.setVisibility(View.INVISIBLE);
            } else {
                filterConfigView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFilterClick(int position, boolean isLast) {

    }

    public void onBackToStyles() {

    }

    /**
     * After a group downloads, the detail view closes and the new group's filters open at once.
     */
    @Override
    public void onDownloadResult(boolean isSuccess, int groupId) {
        if (isSuccess) {
            hideFilterDetailPanel();
            if (filterFolderScrollView != null) {
                filterFolderScrollView.refresh();
            }
            openFilterFolder(groupId);
        }
    }

    @Override
    public void onCloseClick() {
        hideFilterDetailPanel();
        hideStickerPanel();
    }

    /**
     * Starts the remove_ad purchase flow from the filter detail view.
     */
    @Override
    public void onProClick() {
        Analytics.logEvent("Buy_Event", "in", "FilterDetail");
        BillingManager.getInstance().purchase(this, "remove_ad");
    }

    @Override
    public void onFilterUse(int groupId) {
        hideFilterDetailPanel();
    }

    /**
     * Groups the filter manager already holds open their filter list. Others show the detail view,
     * whose download result returns through onDownloadResult.
     */
    @Override
    public void onGroupClick(FilterPack filterPack) {
        if (filterPack == null) {
            return;
        }
        // The check asks the manager, not the parsed group list, so a group listed in the config
        // still shows its detail until it is stored.
        if (FilterManager.getInstance().hasGroup(filterPack.id)) {
            DebugLog.logMessage("open folder");
            openFilterFolder(filterPack.id);
        } else {
            showFilterGroupDetail(filterPack);
        }
    }

    /**
     * Shows the pattern page with a circular reveal, growing from the tap point to the container's
     * diagonal so every corner is covered. Failures are printed and skipped.
     */
    private void revealTextBgPanel(int[] point) {
        DebugLog.logMessage("measureWidth = " + textBgPageView.getMeasuredWidth());
        try {
            // Cancelling a running hide makes its listener see the cancel, so the page is not set
            // invisible under the new reveal.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            subTextBgContainer.setVisibility(View.VISIBLE);
            // The centre is shifted 25 dp right and down from the reported point.
            int x = point[0] + DensityUtils.dp(25);
            int y = point[1] + DensityUtils.dp(25);
            // For example, a 300 by 400 px container gives a radius of 500 px.
            int max = (int) Math.hypot(subTextBgContainer.getMeasuredWidth(), subTextBgContainer.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(subTextBgContainer, x, y, 0, max);
            anim.setDuration(200);
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of revealTextBgPanel, shrinking from the diagonal to 0. A null point falls back to
     * the origin.
     */
    private void revealHideTextBgPanel(int[] point) {
        if (point == null) {
            point = new int[] {0, 0};
        }
        int x = point[0] + DensityUtils.dp(25);
        int y = point[1] + DensityUtils.dp(25);
        int max = (int) Math.hypot(subTextBgContainer.getMeasuredWidth(), subTextBgContainer.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(subTextBgContainer, x, y, max, 0);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animator) {
                // The page is hidden only at the end, and only if no reveal cancelled this
                // animation first.
                if (!cancelled) {
                    subTextBgContainer.setVisibility(View.INVISIBLE);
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
        // Kept so the next reveal can cancel it. A hide that finishes normally leaves the field
        // set.
        hideAnimator = anim;
        anim.start();
    }

    /**
     * Latest hide animation. revealTextBgPanel cancels and clears it.
     */
    private Animator hideAnimator;

    /**
     * The text background button is enabled for text stickers and disabled while a poster text
     * decorate is selected or when no stickers remain.
     */
    private void setTextBgEnabled(boolean enabled) {
        textBgColorButton.setEnabled(enabled);
    }

    /**
     * Shows the background page and hides the colour and font pages, keeping the three tool
     * buttons in step.
     */
    private void showTextBgPanel() {
        textColorButton.setSelected(false);
        textFontButton.setSelected(false);
        textBgColorButton.setSelected(true);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        textBgColorContainer.setVisibility(View.VISIBLE);
    }

    private void showTextColorPanel() {
        textFontButton.setSelected(false);
        textColorButton.setSelected(true);
        textBgColorButton.setSelected(false);
        fontContainer.setVisibility(View.INVISIBLE);
        colorContainer.setVisibility(View.VISIBLE);

        textBgColorContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * A poster text decorate opens the text panel on its font page with the background button off.
     * Its font is highlighted when the font manager knows the name.
     */
    @Override
    public void onDecorateSelected(PosterDecorate maskView) {
        if (maskView instanceof PosterTextDecorate) {
            showTextPanel();
            setTextBgEnabled(false);
            showTextFontPanel();
            String fontKey = ((PosterTextDecorate) maskView).getFontName();
            BaseResInfo fontInfo = FontManager.getInstance().findByName(fontKey);
            if (fontInfo != null) {
                fontScrollView.setSelectedId(fontInfo.resId);
            }
            textStickerView.setVisibility(View.VISIBLE);
            // Only an active decorate is remembered. An inactive text decorate leaves the previous
            // reference, and any other decorate clears it.
            if (maskView.isActive()) {
                selectedTextDecorate = (PosterTextDecorate) maskView;
            }
        } else {
            selectedTextDecorate = null;
        }
    }

    /**
     * A tapped photo swaps the style list for the filter bar. A tap that clears the selection
     * reverses the swap and resets the mask index to 0.
     */
    @Override
    public void onMaskViewClicked(PosterMaskView maskView) {
        DebugLog.logMessage("didPosterComposeMaskViewClicked");
        if (maskView != null) {
            // The mask's tag holds its integer index, and a non-Integer tag would throw here.
            selectedMaskIndex = (int) maskView.getTag();
            showFilterPanel();
            hideStylePanel();
        } else {
            selectedMaskIndex = 0;
            hideFilterBar();
            showStylePanel();
        }
    }

    @Override
    public void onMasksSwapped(PosterMaskView startMask, PosterMaskView endMask) {

    }

    /**
     * Mirrors a drag swap in the poster view, so both bitmap lists stay aligned with their masks.
     * For example, swapping 0 and 2 in three photos moves the third photo first.
     */
    @Override
    public void onBitmapsExchanged(int startIndex, int endIndex) {
        DebugLog.logMessage("didPosterComposeMaskExchangeBitmap start = " + startIndex + " end = " + endIndex);
        // Each list is swapped only if both indices fit in it, so an index past the end leaves
        // that list untouched.
        if (originalBitmaps.size() > startIndex && originalBitmaps.size() > endIndex) {
            Bitmap startBm = originalBitmaps.get(startIndex);
            Bitmap endBm = originalBitmaps.get(endIndex);
            originalBitmaps.set(endIndex, startBm);
            originalBitmaps.set(startIndex, endBm);
        }

        if (resultBitmaps.size() > startIndex && resultBitmaps.size() > endIndex) {
            Bitmap startBm = resultBitmaps.get(startIndex);
            Bitmap endBm = resultBitmaps.get(endIndex);
            resultBitmaps.set(endIndex, startBm);
            resultBitmaps.set(startIndex, endBm);
        }
    }

    /**
     * A tapped pattern replaces any plain colour. The colour list loses its selection and the
     * group row highlights the group last clicked.
     */
    @Override
    public void onBgClick(PatternInfo pattern) {
        bgPattern = pattern;
        textBgColorView.clearSelection();
        // The group view's click index is the group whose patterns fill the page.
        textBgGroupView.setPositionSelected(textBgGroupView.getClickIndex());
        if (textStickerView != null) {
            textStickerView.setTextBGColor(pattern);
        }
    }

    /**
     * Clears the replacement flag, so the next crop result is treated as an initial load.
     */
    @Override
    public void onProcessFailed(int oldCount) {
        DebugLog.logMessage("PosterComposeActivity ProcessFailed");

        isReplacingPhoto = false;
    }

    @Override
    public void onProcessStart(int imageCounts) {
        DebugLog.logMessage("PosterComposeActivity StartProcessing");
    }

    /**
     * Handles the results of both tasks. The parameter shadows the field, so this.resultBitmaps is
     * the list kept for the poster.
     */
    @Override
    public void onCropResult(ArrayList<Bitmap> resultBitmaps, int cropCount) {
        hideLoading();
        if (!isReplacingPhoto) {
            // On the initial load the decoded bitmaps fill originalBitmaps and also become
            // resultBitmaps, so both lists share the same objects. An empty or null result only
            // shows a toast.
            if (resultBitmaps != null && resultBitmaps.size() > 0) {
                originalBitmaps.addAll(resultBitmaps);
                this.resultBitmaps = resultBitmaps;
                refreshPosterBitmaps();
            } else {
                // The toast text is chosen by the device language check.
                Toast.makeText(PosterComposeActivity.this,
                        ScreenUtils.isChinese() ? "\u88c1\u56fe\u5931\u8d25\uff01" : "Crop failed",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a replacement, the first decoded bitmap overwrites the selected slot in the ids
            // and in both lists. This drops any filter on that slot.
            if (resultBitmaps.size() > 0) {
                boolean replaced = false;
                // The bounds are checked against resultBitmaps, and an out-of-range index changes
                // nothing.
                if (selectedMaskIndex >= 0 && selectedMaskIndex < this.resultBitmaps.size()) {
                    collageIds.set(selectedMaskIndex, pendingPhotoUri);
                    Bitmap oldBitmap = this.resultBitmaps.get(selectedMaskIndex);
                    originalBitmaps.set(selectedMaskIndex, resultBitmaps.get(0));
                    this.resultBitmaps.set(selectedMaskIndex, resultBitmaps.get(0));
                    replaced = true;
                }
                if (replaced) {
                    // Only the replaced mask is redrawn, and the other masks keep their filtered
                    // bitmaps.
                    posterView.setBitmapAt(selectedMaskIndex, resultBitmaps.get(0));
                }
            }
        }
    }

    /**
     * A font goes to the selected text sticker when there is one, otherwise to the poster's text
     * decorate. Null input or an unbound text view is ignored.
     */
    @Override
    public void onFontSelected(TextFontInfo fontInfo) {
        if (fontInfo == null || textStickerView == null) {
            return;
        }
        if (textStickerView.hasSelection()) {
            textStickerView.setTextFontInfo(fontInfo);
        } else {
            posterView.setTextFont(FontManager.getTypeface(this, fontInfo));
        }
        try {
            Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(fontInfo.displayName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the last text sticker is removed, the background button is disabled and the text panel
     * closes.
     */
    @Override
    public void onStickerCountChanged(int count) {
        if (count <= 0) {
            setTextBgEnabled(false);
            hideTextPanel();
        }
    }

    /**
     * Keeps the tap point for the reveal. A group already stored locally opens at once, and other
     * groups go through requestPatternGroup.
     */
    @Override
    public void onGroupClick(PatternGroupInfo textbgInfo, int[] point) {
        lastClickPosition = point;
        // The local copy is looked up by id, so the page shows stored pattern data, not the
        // clicked row item.
        PatternGroupInfo localGroup = BackgroundGridsManager.getInstance().findGroupById(textbgInfo.resId);
        if (localGroup != null) {
            showPatternGroup(localGroup);
        } else {
            requestPatternGroup(textbgInfo);
        }
    }

    /**
     * Downloads a pattern group and opens it on success. On failure it shows a toast.
     */
    private void downloadPatternGroup(PatternGroupInfo groupInfo) {
        textBgGroupView.refreshItem(-1);
        // The flag is set before the download and cleared on both outcomes, with the row refreshed
        // each time.
        groupInfo.isDownloading = true;
        PatternDownloader.getInstance().downloadPattern(groupInfo, new PatternDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onDownloaded(PatternGroupInfo pattern) {
                groupInfo.isDownloading = false;
                textBgGroupView.refreshItem(-1);
                showPatternGroup(groupInfo);
            }

            @Override
            public void onFailed(PatternGroupInfo pattern) {
                DebugLog.logMessage("onPatternDownloadFailed");
                Toast.makeText(PosterComposeActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                groupInfo.isDownloading = false;
                textBgGroupView.refreshItem(-1);
            }
        });
    }

    /**
     * VIP groups download only for VIP users or groups unlocked earlier by a reward ad. Otherwise
     * the unlock dialog opens. Groups that are not VIP download directly.
     */
    private void requestPatternGroup(PatternGroupInfo groupInfo) {
        if (groupInfo.isVip) {
            if (!VipUtils.isVip(PosterComposeActivity.this) && !AdUnlockManager.getInstance().isPatternAdUnlocked(groupInfo.resId)) {
                showUnlockDialog(groupInfo);
            } else {
                downloadPatternGroup(groupInfo);
            }
        } else {
            downloadPatternGroup(groupInfo);
        }
    }

    /**
     * Fills the page with the group's patterns and highlights the current pattern by id. It
     * highlights 0 when only a colour or nothing is set, then reveals the page from the last tap.
     */
    private void showPatternGroup(PatternGroupInfo localGroup) {
        if (localGroup == null) {
            return;
        }
        textBgPageView.setData(localGroup.getBgInfos());
        textBgPageView.setSelectedId(bgPattern == null ? 0 : bgPattern.resId);
        revealTextBgPanel(lastClickPosition);
    }

    /**
     * Hides the filter bar with its strength bar and the photo float bar. It does nothing if the
     * bar is already hidden.
     */
    private void hideFilterBar() {
        if (filterBar.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideFromBottom(filterBar, View.INVISIBLE);
            filterConfigView.setVisibility(View.INVISIBLE);
            photoFloatBar.setVisibility(View.INVISIBLE);
            onFilterPanelHidden();
        }
    }

    /**
     * Loads a group's filters into the list and slides it up. Highlight errors are caught, so the
     * list still opens.
     */
    private void openFilterFolder(int groupId) {
        try {
            if (posterView != null) {
                int selectIndex = posterView.getSelectIndex();
                if (selectIndex >= 0) {
                    // Highlights the filter stored for the selected photo, or for slot 0 when no
                    // photo is selected.
                    filterScrollView.setSelectInfoId(filterIdMap.get(selectIndex));
                } else {
                    filterScrollView.setSelectInfoId(filterIdMap.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list's background colour and filters both come from the group found by id.
        FilterPack pack = FilterManager.getInstance().findGroupById(groupId);
        filterScrollView.setTextbgColor(pack.backgroundColor);
        filterScrollView.setFilterData(pack.filters);
        showFilterDetailPanel();
    }

    private void showFilterDetailPanel() {
        ViewAnimations.slideFromBottom(subFilterContainer, View.VISIBLE);
    }

    private void hideFilterDetailBar() {
        ViewAnimations.slideFromBottom(subFilterContainer, View.INVISIBLE);
    }

    private void showFilterGroupDetail(FilterPack filterPack) {
        filterDetailView.setGroupInfo(filterPack);
        ViewAnimations.fadeVisibility(filterDetailView, View.VISIBLE);
    }

    private void clearPosterSelection() {
        if (posterView != null) {
            posterView.clearSelection();
        }
    }

    /**
     * Slides the container up with the text tools only when neither is visible. A sticker bar
     * already in the container therefore keeps the text panel from opening.
     */
    private void showTextPanel() {
        if (actionContainer.getVisibility() != View.VISIBLE && textFunctionView.getVisibility() != View.VISIBLE) {
            panelMode = MODE_TEXT;
            ViewAnimations.slideWithSubview(actionContainer, View.VISIBLE, textFunctionView);
        }
    }

    /**
     * Hides the container only while it is showing the text tools. A visible sticker bar is left
     * alone.
     */
    private void hideTextPanel() {
        if (actionContainer.getVisibility() == View.VISIBLE && textFunctionView.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideWithSubview(actionContainer, View.INVISIBLE, textFunctionView);
        }
    }

    /**
     * Highlights the styles tab and slides the style list in unless it is already visible.
     */
    private void showStylePanel() {
        filterButton.setSelected(false);
        stylesButton.setSelected(true);
        if (styleContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        ViewAnimations.slideFromBottom(styleContainer, View.VISIBLE);
    }

    /**
     * Slides the style list out only if it is visible.
     */
    private void hideStylePanel() {
        if (styleContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewAnimations.slideFromBottom(styleContainer, View.INVISIBLE);
    }

    /**
     * Hides the container with whichever sub-panel is up, checking the sticker bar first. It also
     * closes the filter strength bar and returns to styles mode.
     */
    private void hidePosterActionBar() {
        if (actionContainer.getVisibility() == View.VISIBLE) {
            // The sticker bar is checked first, so the text tools are assumed when it is not
            // visible.
            ViewGroup subView = stickerBar.getVisibility() == View.VISIBLE ? stickerBar : textFunctionView;
            ViewAnimations.slideWithSubview(actionContainer, View.INVISIBLE, subView);
        }

        filterConfigView.setVisibility(View.INVISIBLE);
        panelMode = MODE_STYLES;
    }

    /**
     * Switches the colour page to fill (0), stroke (1) or shadow (2). Only the matching bar shows,
     * and the list highlights that mode's stored colour.
     */
    private void selectTextColorMode(int mode) {
        textColorMode = mode;
        fontColorButton.setSelected(mode == 0);
        shadowColorButton.setSelected(mode == 2);
        strokeColorButton.setSelected(mode == 1);

        shadowSeekBar.setVisibility(mode == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);

        fontContainer.setVisibility(View.INVISIBLE);
        colorContainer.setVisibility(View.VISIBLE);

        // Colours left at 0 by addTextSticker fall back to black before being shown or applied.
        if (strokeColor == 0) {
            strokeColor = Color.BLACK;
        }
        if (shadowColor == 0) {
            shadowColor = Color.BLACK;
        }
        textColorScrollView.setColorSelected(mode == 0 ? textFontColor : (mode == 1 ? strokeColor : shadowColor));
        if (mode == 1) {
            textStickerView.setTextStickerStrokeColor(strokeColor);
            // Stroke is applied at once with the stored progress. For example, progress 20 gives
            // width 4.
            textStickerView.setTextStickerStrokeWidth(strokeWidth / 5);
        } else if (mode == 2) {
            textStickerView.setTextShadowColor(shadowColor);
            // Shadow is applied at once. For example, progress 60 gives offset 60 / 100 * 20 - 10
            // = 2.
            int offset = (int) (shadowProgress / 100.0 * 20 - 10);
            textStickerView.setTextStickerShadowOffset(offset);
        }
    }

    /**
     * Brings the bar and the colour list back to the stored values for the current mode. In fill
     * mode only the list changes.
     */
    private void refreshColorSelection() {
        if (textColorMode == 0) {
            textColorScrollView.setColorSelected(textFontColor);
        } else if (textColorMode == 1) {
            strokeSeekBar.setProgress(strokeWidth);
            textColorScrollView.setColorSelected(strokeColor);
        } else if (textColorMode == 2) {
            shadowSeekBar.setProgress(shadowProgress);
            // The label is centred on 50, so progress 60 reads 10 and progress 30 reads -20.
            shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
            textColorScrollView.setColorSelected(shadowColor);
        }
    }

    /**
     * Shows the font page and hides the colour and background pages, keeping the three tool
     * buttons in step.
     */
    private void showTextFontPanel() {
        textFontButton.setSelected(true);
        textColorButton.setSelected(false);
        textBgColorButton.setSelected(false);
        fontContainer.setVisibility(View.VISIBLE);
        colorContainer.setVisibility(View.INVISIBLE);
        textBgColorContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the remote filter config by its key. A successful result replaces the filter
     * groups.
     */
    private void loadFilterConfig() {
        RemoteConfigLoader.getInstance().fetchConfig("json_filters_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                if (result.success) {
                    parseFilterConfig(result.json);
                }
                return null;
            }
        });
    }

    /**
     * Parses the bundled filter config. Read errors are printed, and an empty file leaves the
     * current groups.
     */
    private void loadLocalFilterConfig() {
        String json = null;
        try {
            json = FileUtils.readAssetFile(PosterComposeActivity.this, "json_filters_config.json");
            if (!TextUtils.isEmpty(json)) {
                parseFilterConfig(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces filterGroups only when the JSON parses and FilterParser returns a list, then pushes
     * the list to the folder row. Bad JSON leaves the current groups.
     */
    private void parseFilterConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObj != null) {

            // The list is rebuilt in place, so the folder row receives the same list object each
            // time.
            ArrayList<FilterPack> groups = FilterParser.parseGroups(jsonObj);
            if (groups != null) {
                filterGroups.clear();
                filterGroups.addAll(groups);
                filterFolderScrollView.setGroupInfos(filterGroups);
            }
        }
    }

    /**
     * Requests two remote configs, one for sticker types and one for recommended categories. Each
     * is parsed only on success.
     */
    private void loadStickerConfigs() {
        RemoteConfigLoader.getInstance().fetchConfig("json_sticker_category_array", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                if (result.success) {
                    parseStickerConfig(result.json);
                }
                return null;
            }
        });

        RemoteConfigLoader.getInstance().fetchConfig("json_recommend_stickers_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                if (result.success) {
                    parseRecommendStickers(result.json);
                }
                return null;
            }
        });
    }

    /**
     * Parses the bundled type and recommend files. A read failure on the first file skips the
     * second.
     */
    private void loadLocalStickerConfig() {
        try {
            parseStickerConfig(FileUtils.readAssetFile(PosterComposeActivity.this, "sticker_json.json"));
            parseRecommendStickers(FileUtils.readAssetFile(PosterComposeActivity.this, "sticker_recommend.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the type list from a JSON array. Empty or null input leaves the list unchanged.
     */
    private void parseStickerConfig(String json) {
        DebugLog.logMessage("receiveStickerConfig");
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            JSONArray types = new JSONArray(json);
            stickerTypes.clear();
            for (int i = 0; i < types.length(); ++i) {
                JSONObject obj = types.getJSONObject(i);
                StickerTypeInfo type = StickerJsonParser.parseType(obj);
                stickerTypes.add(type);
            }
            // The local type goes last, where downloadAndUseSticker expects it.
            StickerTypeInfo localType = StickerInfoManager.getInstance().getLocalType();
            stickerTypes.add(localType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the category list and hands it to the sticker page. Empty input leaves the list
     * unchanged.
     */
    private void parseRecommendStickers(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray recommends = new JSONArray(json);
            stickerCategories.clear();
            // The downloaded category, when present, always comes first.
            if (defaultStickerCategory != null) {
                stickerCategories.add(defaultStickerCategory);
            }
            for (int i = 0; i < recommends.length(); i++) {
                JSONObject obj = recommends.getJSONObject(i);
                StickerCategoryInfo category = StickerJsonParser.parseCategory(obj);
                stickerCategories.add(category);
            }
            stickerPageScrollView.setCategoryListInfo(stickerCategories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking a category opens the sticker bar if it is not already up.
     */
    @Override
    public void onCategorySelected(StickerCategoryInfo category) {
        showStickerPanel();
    }

    /**
     * Slides the container up with the sticker bar only when neither is visible.
     */
    private void showStickerPanel() {
        if (actionContainer.getVisibility() != View.VISIBLE && stickerBar.getVisibility() != View.VISIBLE) {
            panelMode = MODE_STICKER;
            ViewAnimations.slideWithSubview(actionContainer, View.VISIBLE, stickerBar);
        }
    }

    private void hideStickerPanel() {
        if (actionContainer.getVisibility() == View.VISIBLE && stickerBar.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideWithSubview(actionContainer, View.INVISIBLE, stickerBar);
        }
    }

    /**
     * The page view reports categories, stickers and more-clicks to this activity. Its close
     * button is shown.
     */
    private void initStickerBar() {
        stickerBar = findViewById(R.id.lsq_sticker_bar);
        stickerPageScrollView = findViewById(R.id.sticker_page_scroll_view);
        stickerPageScrollView.setDelegate(this);
        stickerPageScrollView.showCloseButton();
    }

    /**
     * Clears the text and image sticker selections. It returns false in styles mode. In other
     * modes it closes an open filter detail and returns true.
     */
    private boolean dismissPanelsOnBack() {
        if (textStickerView.getVisibility() == View.VISIBLE) {
            textStickerView.clearSelection();
        }

        if (stickerComposeView.getVisibility() == View.VISIBLE) {
            stickerComposeView.clearSelection();
        }

        // The selections above are cleared even when false is returned.
        if (panelMode == MODE_STYLES) {
            return false;
        }

        if (filterDetailView.getVisibility() == View.VISIBLE) {
            hideFilterDetailPanel();
        }

        return true;
    }

    /**
     * Gives the poster originalBitmaps, not resultBitmaps, so the photos appear without filters.
     */
    private void refreshPosterBitmaps() {
        posterView.setBitmaps(originalBitmaps);
    }

    /**
     * Listens on the app bus for the remove-ad action and refreshes the views that show locked
     * items. It also closes any unlock dialog.
     */
    private void observePurchaseEvent() {
        purchaseDisposable = RxBus.getInstance().toObservable(AppEvent.class).subscribe(new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent appEvent) throws Exception {
                // The action is compared without case, and other events are ignored.
                if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.action)) {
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
     * Showing the spinner is wrapped in a try, so a failure to show it does not stop the caller.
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
     * Logs the filter use, shows the spinner and filters on a new thread. The spinner hides when a
     * result is accepted, or when filtering was cleared meanwhile.
     */
    private void startFilterApply(final FilterInfo info) {
        Analytics.logEvent("Filter_Use_Event", "resid", String.valueOf(info.getFilterId()));
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyFilter(info);
            }
        }).start();
    }

    /**
     * Runs on the worker thread and filters from originalBitmaps with the level captured at the
     * start.
     */
    private void applyFilter(FilterInfo info) {
        // Captured once, so every photo in a run uses the same level and the result can be checked
        // against the current one.
        final float level = filterLevel;
        if (posterView != null && posterView.getSelectIndex() >= 0) { //apply to selected photo
            int selectIndex = posterView.getSelectIndex();
            Bitmap originalBitmap = originalBitmaps.get(selectIndex);
            Bitmap resultBitmap;
            // These two group ids use a program built for the level at full mix. Every other group
            // passes the level to the common filter.
            if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                resultBitmap = FilterUtils.applyProgram(this, originalBitmap, info.getGlitchProgram(level), 1f);
            } else {
                resultBitmap = FilterUtils.applyFilter(this, originalBitmap, info.getCommonFilterInfo(), level);
            }
            // List, map and view updates go back to the UI thread. The selectIndex and
            // resultBitmap captured here are effectively final, so a later selection change cannot
            // redirect this result to another mask.
            runOnUiThread(() -> {
                if (!acceptFilterResult(info, level)) {
                    return;
                }
                filterIdMap.put(selectIndex, info.getFilterId());
                resultBitmaps.set(selectIndex, resultBitmap);
                refreshPosterBitmap(selectIndex, resultBitmap);
            });
        } else { //apply to all photos
            // With no photo selected, every photo is filtered first and all results are shown
            // together in one update.
            final ArrayList<Bitmap> filtered = new ArrayList<>();
            for (int i = 0; i < originalBitmaps.size(); i++) {
                Bitmap originalBitmap = originalBitmaps.get(i);
                Bitmap resultBitmap;
                if (info.getGroupId() == 110 || info.getGroupId() == 109) {
                    resultBitmap = FilterUtils.applyProgram(this, originalBitmap, info.getGlitchProgram(level), 1f);
                } else {
                    resultBitmap = FilterUtils.applyFilter(this, originalBitmap, info.getCommonFilterInfo(), level);
                }
                filtered.add(resultBitmap);
            }
            runOnUiThread(() -> {
                if (!acceptFilterResult(info, level)) {
                    return;
                }
                for (int i = 0; i < filtered.size(); i++) {
                    filterIdMap.put(i, info.getFilterId());
                    resultBitmaps.set(i, filtered.get(i));
                }
                refreshAllPosterBitmaps();
            });
        }
    }

    /**
     * Accepts a result only if its filter and level still match the current ones. A run overtaken
     * by another tap or bar change is dropped. For example, a run at 0.4 that finishes after the
     * bar moved to 0.6 is discarded.
     */
    private boolean acceptFilterResult(FilterInfo info, float level) {
        if (info == currentFilter && level == filterLevel) {
            return true;
        }
        // When filtering was cleared meanwhile, no newer run will hide the spinner, so it is
        // hidden here.
        if (currentFilter == null) {
            hideLoading();
        }
        return false;
    }

    /**
     * Redraws one mask and ends the spinner for a single-photo run.
     */
    private void refreshPosterBitmap(int index, Bitmap bitmap) {
        if (posterView != null) {
            posterView.setBitmapAt(index, bitmap);
        }
        hideLoading();
    }

    /**
     * Redraws every mask from resultBitmaps and ends the spinner for a run over all photos.
     */
    private void refreshAllPosterBitmaps() {
        if (posterView != null) {
            posterView.setBitmaps(resultBitmaps);
        }
        hideLoading();
    }

    /**
     * Fits the layout's aspect into the screen and positions the poster container, then hands the
     * size and layout to the poster view.
     */
    private void layoutPosterView() {
        int dp50 = DensityUtils.dp(50);
        int dp160 = DensityUtils.dp(160);
        // This padding is 100 raw pixels, not dp, split over both sides.
        int padding = 50 * 2;

        int composeViewMaxHeight = DensityUtils.screenHeight() - dp50 - dp160;
        int width = DensityUtils.screenWidth() - padding;

        float infoHeight = composeInfo.height;
        float infoWidth = composeInfo.width;
        // For example, a 1080 px wide screen gives width 980, and a 3:4 layout then gives a height
        // of 980 * 4 / 3 = 1306.
        int height = (int) (width * infoHeight / infoWidth);
        // Too tall for the space left after 50 dp above and 160 dp below, so the height is capped
        // and the width shrinks to keep the ratio.
        if (height > composeViewMaxHeight) {
            width = (int) (composeViewMaxHeight * infoWidth / infoHeight);
            height = composeViewMaxHeight;
        }
        // A banner fits only when ads are enabled and more than 60 dp of height is spare.
        isBannerShown = AdRemoteConfig.getInstance().shouldShowInterstitial() && composeViewMaxHeight - height > DensityUtils.dp(60);
        // Centres the poster in the free space and moves it down 30 dp when a banner fits. For
        // example, with dp(50) at 150 px and dp(160) at 480 px on a 2000 px screen, a 1306 px
        // poster gets top 150 + (1370 - 1306) / 2 = 182.
        int top = dp50 + (DensityUtils.screenHeight() - dp50 - dp160 - height) / 2
                + (isBannerShown ? DensityUtils.dp(30) : 0);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) composeContainer.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = width;
        params.height = height;
        params.topMargin = top;
        composeContainer.requestLayout();

        // The poster view gets the layout, the same size as its container, and this activity as
        // delegate before it builds its masks.
        posterView.setComposeInfo(composeInfo);
        posterView.setSize(width, height);
        posterView.setPosterComposeViewDelegate(this);
        posterView.initLayout();

        updateBannerVisibility();
    }

    /**
     * Downloads a sticker and uses it once the download completes. Every outcome hides the spinner
     * shown here.
     */
    private void downloadAndUseSticker(final StickerInfo info) {
        if (info == null) {
            DebugLog.logMessage("info selected is null");
            return;
        }
        showLoading();
        StickerDownloadManager.getInstance().downloadSticker(info, new StickerDownloadManager.DownloadCallback() {
            @Override
            public void onStart(StickerInfo info) {
                DebugLog.logMessage("downloadStart rid = " + info.resId);
            }

            @Override
            public void onProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onFailed(StickerInfo info) {
                DebugLog.logMessage("downloadFailed rid = " + info.resId);
                hideLoading();
            }

            @Override
            public void onDownloaded(StickerInfo downStickerInfo) {
                DebugLog.logMessage("downloadFinished ");
                // A result without an icon or source is discarded without being stored.
                if (downStickerInfo == null || downStickerInfo.icon == null || downStickerInfo.src == null) {
                    DebugLog.logMessage("downinfo is null");
                    hideLoading();
                    return;
                }
                DebugLog.logMessage("downloadFinished rid = " + downStickerInfo.resId);
                StickerInfoManager.getInstance().addSticker(downStickerInfo);
                StickerInfoManager.getInstance().markRecent(downStickerInfo.resId);
                // The last entry is the local type, so it is swapped for a fresh copy that
                // includes the new sticker.
                stickerTypes.remove(stickerTypes.size() - 1);
                stickerTypes.add(StickerInfoManager.getInstance().getLocalType());
                // The new sticker goes first in the downloaded category, when that category has a
                // list.
                if (defaultStickerCategory != null && defaultStickerCategory.listArray != null) {
                    defaultStickerCategory.listArray.add(0, downStickerInfo);
                }
                if (stickerComposeView != null) {
                    stickerComposeView.addSticker(downStickerInfo, true);
                }
                hideLoading();
                stickerPageScrollView.refreshSelectedCategory();
            }
        });
    }

    /**
     * A plain colour replaces any pattern. A new PatternInfo carries only the colour, and the
     * group and page selections are cleared.
     */
    private ColorScrollView.OnColorSelectListener textBgColorListener = new ColorScrollView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int position) {
            // A fresh object is used, so later opacity changes do not alter the pattern that was
            // tapped before.
            bgPattern = new PatternInfo();
            bgPattern.bgColor = color;
            textStickerView.setTextBGColor(bgPattern);
            textBgGroupView.setPositionSelected(-1);
            textBgPageView.clearSelection();
        }
    };

    /**
     * The first argument is stored and applied as the colour, and the second is only logged. Fill
     * goes to the selected text sticker, or to the poster's text when none is selected.
     */
    private ColorScrollView.OnColorSelectListener textColorListener = new ColorScrollView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int position, int progress) {
            try {
                Analytics.logEvent("Text_Sticker_Color", String.format("Color_%d", textColorMode), String.valueOf(progress));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textColorMode == 0) {
                textFontColor = position;
                if (textStickerView.hasSelection()) {
                    textStickerView.setTextStickerColor(position);
                } else {
                    posterView.setTextColor(position);
                }
            } else if (textColorMode == 1) {
                strokeColor = position;
                textStickerView.setTextStickerStrokeWidth(strokeWidth / 5);
                textStickerView.setTextStickerStrokeColor(position);
            } else if (textColorMode == 2) {
                shadowColor = position;
                int offset = (int) (shadowProgress / 100.0 * 20 - 10);
                textStickerView.setTextStickerShadowOffset(offset);
                textStickerView.setTextShadowColor(position);
            }
            refreshColorSelection();
        }
    };

    /**
     * One listener is shared by the shadow and stroke seek bars. The branch taken
     * depends only on textColorMode, not on which bar moved. In mode 0 nothing changes.
     */
    private SeekBar.OnSeekBarChangeListener textSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Stroke and shadow changes apply on every progress step, and the stored progress is
        // updated for refreshColorSelection.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (textColorMode == 2) {
                // For example, progress 25 gives offset -5 and a label of -25.
                int offset = (int) (progress / 100.0 * 20 - 10);
                textStickerView.setTextStickerShadowOffset(offset);
                shadowProgress = progress;
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));
            } else if (textColorMode == 1) {
                // The width is progress divided by 5, while the field keeps the raw progress. For
                // example, progress 35 stores 35 and applies 7.
                int strokeWidth = progress / 5;
                textStickerView.setTextStickerStrokeWidth(strokeWidth);
                PosterComposeActivity.this.strokeWidth = progress;
            } else if (textColorMode == 0) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void placeholder() {

    }

    /**
     * Points resultBitmaps back at the originals, for the selected photo or for every photo, and
     * redraws them.
     */
    private void restoreOriginalBitmaps() {
        if (posterView != null && posterView.getSelectIndex() >= 0) {
            int selectIndex = posterView.getSelectIndex();
            Bitmap originalBitmap = originalBitmaps.get(selectIndex);
            resultBitmaps.set(selectIndex, originalBitmap);
            posterView.setBitmapAt(selectIndex, originalBitmap);
        } else {
            for (int i = 0; i < originalBitmaps.size(); i++) {
                Bitmap originalBitmap = originalBitmaps.get(i);
                resultBitmaps.set(i, originalBitmap);
            }

            if (posterView != null) {
                posterView.setBitmaps(resultBitmaps);
            }
        }
    }

    /**
     * Shows a reward ad at once when one is ready. Otherwise it loads one while the dialog shows a
     * waiting state.
     */
    private void showAdForPatternGroup(final PatternGroupInfo pattern) {

        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd10(pattern);
        } else {
            if (unlockAdDialog != null) {
                unlockAdDialog.showVideoAdWaiting();
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // If the dialog was closed while loading, the loaded ad is not shown.
                    if (unlockAdDialog == null) {
                        return;
                    }
                    showRewardAd10(pattern);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + adError.getMessage());
                    if (unlockAdDialog != null) {
                        unlockAdDialog.showNoAdState();
                    }
                    // When no ad loads, the dialog shows a no-ad state and the group is downloaded
                    // anyway, without being marked unlocked.
                    downloadPatternGroup(pattern);
                }
            });
        }
    }

    /**
     * The unlock dialog closes when the ad opens. Only the earned-reward callback unlocks and
     * downloads the group, so an ad closed early leaves it locked.
     */
    private void showRewardAd10(final PatternGroupInfo pattern) {
        try {
            RewardAdManager.getInstance().showRewardAd(this, "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");
                    if (unlockAdDialog != null) {
                        // Clearing the reference here makes the later load callbacks skip the
                        // dialog.
                        unlockAdDialog.dismiss();
                        unlockAdDialog = null;
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    DebugLog.logMessage("onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());

                    // The group is recorded as unlocked by id before downloading, so
                    // requestPatternGroup lets it through next time.
                    if (pattern != null) {
                        AdUnlockManager.getInstance().addPatternAdId(pattern.resId);
                        downloadPatternGroup(pattern);
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToShow = " + adError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the dialog in unlockAdDialog, so the ad callbacks and the purchase event can update or
     * close it. OK starts the ad path, and closing drops the reference.
     */
    private void showUnlockDialog(final PatternGroupInfo pattern) {

        unlockAdDialog = UnlockDialog.showWithBitmap(getSupportFragmentManager(), "unlockAd", pattern.previewUrl, null,
                new UnlockDialog.UnlockListener() {
                    @Override
                    public void onOkClick() {
                        showAdForPatternGroup(pattern);
                    }

                    @Override
                    public void onCloseClick() {
                        unlockAdDialog = null;
                    }
                });
    }

    /**
     * Shows the banner only when the layout left room and an ad has loaded. Otherwise it is
     * removed from the layout. It is called after layout and again when the first ad shows, since
     * either can happen last.
     */
    private void updateBannerVisibility() {
        if (isBannerShown && bannerNativeView.hasLoaded()) {
            if (bannerNativeView.getVisibility() == View.VISIBLE) {
                return;
            }
            bannerNativeView.setVisibility(View.VISIBLE);
            // The slide-in runs only when the banner becomes visible and the remote config enables
            // animation.
            if (AdRemoteConfig.getInstance().bannerAnimate) {
                ViewAnimations.slideFromSide(bannerNativeView, 0);
            }
        } else {
            bannerNativeView.setVisibility(View.GONE);
        }
    }
}
