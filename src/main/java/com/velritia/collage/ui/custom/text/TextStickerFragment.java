/*
 * Runs a screen where the user adds text stickers over a source bitmap, styles each one's font,
 * colour, stroke, shadow and background, then renders the result. loadView first reads the source
 * image and default styles, then wires the views, then subscribes to purchase events. After the
 * image container's first layout a sticker is added and any pending font is applied. Style
 * controls share editMode and the progress and colour fields, which onSelectionChanged refills
 * from the selected sticker. Background pattern groups may need a VIP check, a rewarded ad and a
 * download before their items appear in a circular-reveal panel.
 */
package com.velritia.collage.ui.custom.text;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.ui.common.BaseFragment3;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import vip.VipUtils;

import java.util.ArrayList;
import java.util.List;

public class TextStickerFragment extends BaseFragment3 implements
        TextStickerComposeView.TextStickerComposeDelegate,
        TextFontScrollView.OnItemClickedListener,
        CollageBGScrollView.OnBgClickListener,
        PatternGroupScrollView.OnGroupClickListener {

    private ImageView previewImageView;
    private FrameLayout imageContainer;
    private ImageView cancelButton;
    private ImageView completeButton;
    private ImageView colorButton;
    private ImageView fontColorButton;
    private ImageView strokeColorButton;
    private ImageView shadowColorButton;
    private ImageView bgColorButton;
    private TextStickerComposeView stickerView;
    private ImageView fontButton;
    private ImageView inputButton;
    private ImageView addButton;
    private RelativeLayout functionView;
    private FrameLayout closeButtonContainer;
    private FrameLayout fontContainer;
    private LinearLayout colorContainer;
    private FrameLayout bgColorContainer;
    private TextFontScrollView fontScrollView;
    private ColorScrollView colorScrollView;
    private TextSeekBar shadowSeekBar;
    private TextSeekBar strokeSeekBar;
    private CollageBGScrollView bgPageView;
    private PatternGroupScrollView bgGroupView;
    private FrameLayout bgBackButton;
    private ColorScrollView bgColorScrollView;
    private LinearLayout subBgViewContainer;
    private PatternInfo bgPattern;
    private UnlockDialog unlockDialog;
    private NativeView bannerAdView;

    private Bitmap sourceBitmap;
    private Disposable purchaseEventDisposable;
    /**
     * Selects which style the colour list and seek bars edit: 0 text colour, 1 stroke, 2 shadow.
     */
    private int editMode = 0;
    /**
     * Seek bar position 0..100; the sticker gets progress / 100 * 20 - 10 as its shadow offset, so
     * 60 gives an offset of 2.
     */
    private int shadowProgress;
    /**
     * Seek bar position; the sticker's stroke width is this divided by 5 with integer division, so
     * 20 gives 4 and 23 also gives 4.
     */
    private int strokeProgress;
    private int shadowColor;
    private int strokeColor;
    private int textColor;
    /**
     * Source-bitmap pixels per preview pixel, set by updateImageLayoutSize and reused by
     * makeResultImage to draw stickers at full resolution.
     */
    private float previewScale = 1f;
    private int defaultTab = 0;
    private int maxProgress = 100;
    private OnFilterActionListener resultListener;
    /**
     * Font id to apply after the first sticker exists; restoreSelectedFont ignores ids of 0 or
     * below.
     */
    private int pendingFontId = 0;

    /**
     * Shared by both seek bars, so it dispatches on editMode rather than on which bar moved;
     * selectColorTarget shows only the bar that matches the mode.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (editMode == 2) {
                // Progress 0..100 maps to a shadow offset of -10..10
                int offset = (int) ((progress / (double) maxProgress) * 20 - 10);
                stickerView.setTextStickerShadowOffset(offset);
                shadowProgress = progress;
                shadowSeekBar.setTextProgressString(String.valueOf(progress - 50));
            } else if (editMode == 1) {
                // Progress 0..100 becomes a width of 0..20.
                int width = progress / 5;
                stickerView.setTextStickerStrokeWidth(width);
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
     * Routes every button on the screen by view id; the back button is compared with its runtime
     * id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.lsq_cancelButton) {
                onCancelClicked();
            } else if (v.getId() == R.id.lsq_completeButton) {
                completeEdit();
            } else if (v.getId() == R.id.btn_text_color) {
                showColorPanel();
            } else if (v.getId() == R.id.btn_text_font) {
                showFontPanel();
            } else if (v.getId() == R.id.btn_text_add) {
                addSticker();
            } else if (v.getId() == R.id.btn_text_input) {
                showTextInput();
            } else if (v.getId() == R.id.lsq_fontColorButton) {
                selectColorTarget(0);
            } else if (v.getId() == R.id.lsq_strokeColorButton) {
                selectColorTarget(1);
            } else if (v.getId() == R.id.lsq_shadowColorButton) {
                selectColorTarget(2);
            } else if (v.getId() == R.id.btn_text_bg_color) {
                showBgColorPanel();
            } else if (v.getId() == R.id.btn_text_close) {
                toggleFunctionView();
            } else if (v.getId() == bgBackButton.getId()) {
                // The panel shrinks toward the point stored by the last group click.
                hideBgPanel(lastClickPosition);
            }
        }
    };

    /**
     * Picking a plain background colour replaces any pattern with a new PatternInfo that carries
     * only the colour, and clears the group and page selections so only one kind of background
     * appears selected.
     */
    private ColorScrollView.OnColorSelectListener bgColorPickListener =
            new ColorScrollView.OnColorSelectListener() {

                @Override
                public void onColorSelected(int color, int position) {
                    bgPattern = new PatternInfo();
                    bgPattern.bgColor = color;
                    stickerView.setTextBGColor(bgPattern);
                    bgGroupView.setPositionSelected(-1);
                    bgPageView.clearSelection();
                }
            };

    /**
     * Applies the picked colour to the style chosen by editMode, saves it so refreshColorControls
     * and later mode switches can show it, and logs the mode and list position.
     */
    private ColorScrollView.OnColorSelectListener colorPickListener =
            new ColorScrollView.OnColorSelectListener() {

                @Override
                public void onColorSelected(int color, int position) {
                    try {
                        // A failure in analytics is caught so it cannot stop the colour from being
                        // applied.
                        Analytics.logEvent("Text_Sticker_Color",
                                String.format("Color_%d", editMode), String.valueOf(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (editMode == 0) {
                        textColor = color;
                        stickerView.setTextStickerColor(color);
                    } else if (editMode == 1) {
                        strokeColor = color;
                        // The stroke width is applied again along with the colour, so the stroke
                        // appears at the current slider width.
                        stickerView.setTextStickerStrokeWidth(strokeProgress / 5);
                        stickerView.setTextStickerStrokeColor(color);
                    } else if (editMode == 2) {
                        shadowColor = color;
                        // The shadow offset is applied again with the colour, using the same
                        // progress mapping as the seek bar.
                        int offset = (int) ((shadowProgress / (double) maxProgress) * 20 - 10);
                        stickerView.setTextStickerShadowOffset(offset);
                        stickerView.setTextShadowColor(color);
                    }

                    refreshColorControls();
                }
            };


    public static TextStickerFragment newInstance() {
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setFlagEnabled(true);
        return fragment;
    }

    /**
     * Screen position of the last clicked pattern group, used as the centre for the reveal and
     * hide animations; it starts at the origin.
     */
    private int[] lastClickPosition = {0, 0};

    /**
     * Keeps the click location for the reveal, then opens the group's panel directly when
     * BackgroundGridsManager finds it by resId, and otherwise goes through the VIP check and
     * download path.
     */
    @Override
    public void onGroupClick(PatternGroupInfo info, int[] location) {
        lastClickPosition = location;
        PatternGroupInfo patternGroupInfo = BackgroundGridsManager.getInstance().findGroupById(info.resId);
        if (patternGroupInfo != null) {
            applyPatternGroup(patternGroupInfo);
        } else {
            selectPatternGroup(info);
        }
    }

    /**
     * Loads the banner only when AdRemoteConfig.shouldShowInterstitial is true, and hides it
     * otherwise; updateImageLayoutSize reads this view, so it must be found before that first
     * runs.
     */
    private void initBannerAd() {
        bannerAdView = findView(R.id.banner_native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            // A remote banner id replaces the default only when it is non-empty.
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerAdView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }

            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "TextSticker");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "TextSticker");
                    updateImageLayoutSize();
                    updateBannerVisibility();
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }


    /**
     * Order matters: initDefaults must set sourceBitmap and the style fields before initViews
     * reads them for the seek bars and preview.
     */
    @Override
    protected void loadView(ViewGroup root) {
        super.loadView(root);
        initDefaults();
        initViews();
        subscribePurchaseEvents();
    }

    @Override
    protected void onViewLoaded(ViewGroup root) {
        super.onViewLoaded(root);
    }

    /**
     * Forwards the result on the main thread, because completeEdit builds the image on a worker
     * thread.
     */
    @Override
    protected void onAsyncResult(CustomPhotoResult customPhotoResult) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onFilterAction(TextStickerFragment.this, customPhotoResult);
                }
            }
        });
    }

    @Override
    protected void onResult(CustomPhotoResult customPhotoResult) {
        if (resultListener != null) {
            resultListener.onFilterAction(this, customPhotoResult);
        }
    }

    public void setResultListener(OnFilterActionListener listener) {
        this.resultListener = listener;
    }

    public void setPendingFontId(int fontId) {
        this.pendingFontId = fontId;
    }

    /**
     * Fills the background panel: the group strip gets every display group from
     * BackgroundGridsManager, and the page view starts with the first group's items, or an empty
     * list when there are no groups.
     */
    private void initBgViews() {
        bgBackButton = findView(R.id.btn_text_bg_back);
        bgBackButton.setOnClickListener(clickListener);
        bgColorContainer = findView(R.id.ly_text_bg_color_view);
        bgColorContainer.setVisibility(View.INVISIBLE);
        bgColorScrollView = findView(R.id.color_text_bg_view);
        bgPageView = findView(R.id.text_bg_page_view);
        bgGroupView = findView(R.id.text_bg_group_view);
        subBgViewContainer = findView(R.id.sub_text_bg_view_container);
        bgColorScrollView.setListener(bgColorPickListener);

        List<PatternInfo> bgList = new ArrayList<>();
        List<PatternGroupInfo> groups = new ArrayList<>();

        groups.addAll(BackgroundGridsManager.getInstance().getDisplayGroups());
        bgGroupView.setData(groups);

        if (groups.size() > 0) {
            PatternGroupInfo groupInfo = groups.get(0);
            bgList = groupInfo.getBgInfos();
        }

        bgPageView.setData(bgList);
        bgPageView.setItemClickListener(this);
        bgGroupView.setItemClickListener(this);
    }

    /**
     * Binds the views, attaches the shared listeners, and sets the starting state: font tab and
     * text-colour target selected, both seek bars hidden, and the preview sized to the bitmap.
     */
    private void initViews() {
        previewImageView = findView(R.id.lsq_imageView);
        imageContainer = findView(R.id.ly_image_container);
        cancelButton = findView(R.id.lsq_cancelButton);
        completeButton = findView(R.id.lsq_completeButton);
        colorButton = findView(R.id.btn_text_color);
        fontButton = findView(R.id.btn_text_font);
        inputButton = findView(R.id.btn_text_input);
        addButton = findView(R.id.btn_text_add);
        fontColorButton = findView(R.id.lsq_fontColorButton);
        strokeColorButton = findView(R.id.lsq_strokeColorButton);
        shadowColorButton = findView(R.id.lsq_shadowColorButton);
        bgColorButton = findView(R.id.btn_text_bg_color);
        closeButtonContainer = findView(R.id.btn_text_close);
        closeButtonContainer.setVisibility(View.VISIBLE);
        stickerView = findView(R.id.lsq_text_stickerView);

        EditText inputText = findView(R.id.edit_text_input);
        FrameLayout inputLayout = findView(R.id.ly_input);

        // The sticker view owns the input field and its layout, and reports changes back through
        // this fragment as its delegate.
        stickerView.setInputLayout(inputLayout);
        stickerView.setTextInput(inputText);
        stickerView.setDelegate(this);

        functionView = findView(R.id.layout_text_function_view);
        fontContainer = findView(R.id.ly_font_container);
        colorContainer = findView(R.id.ly_color_container);
        fontScrollView = findView(R.id.font_scroll_view);
        fontScrollView.setItemClickedListener(this);
        initBgViews();

        colorScrollView = findView(R.id.color_scroll_view);
        colorScrollView.setListener(colorPickListener);

        shadowSeekBar = findView(R.id.shadow_seek_bar);
        // Shows the initial shadow progress and its label, which is the progress minus 50.
        shadowSeekBar.setProgress(shadowProgress);
        shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
        shadowSeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowSeekBar.setVisibility(View.INVISIBLE);

        strokeSeekBar = findView(R.id.stroke_seek_bar);
        strokeSeekBar.setProgress(strokeProgress);
        strokeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        strokeSeekBar.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        inputButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        fontButton.setSelected(true);
        fontButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        fontColorButton.setSelected(true);
        fontColorButton.setOnClickListener(clickListener);
        strokeColorButton.setOnClickListener(clickListener);
        shadowColorButton.setOnClickListener(clickListener);
        bgColorButton.setOnClickListener(clickListener);
        closeButtonContainer.setOnClickListener(clickListener);

        // This must run before updateImageLayoutSize, which asks the banner whether it has loaded.
        initBannerAd();

        previewImageView.setImageBitmap(sourceBitmap);
        updateImageLayoutSize();

        // The first sticker is added only after the container has its final size. The listener
        // removes itself so this happens once, and the pending font is applied after addSticker so
        // it reaches the new sticker.
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addSticker();
                restoreSelectedFont();
            }
        });
    }

    /**
     * Draws the source bitmap at full size on a new ARGB_8888 bitmap, then asks the sticker view
     * to draw its stickers scaled by previewScale onto the same canvas. Returns null if any
     * exception or OutOfMemoryError occurs.
     */
    private Bitmap makeResultImage() {
        Bitmap newBmp = null;
        DebugLog.logMessage("makeResultImage scale: " + previewScale +
                " srcImage.w:" + sourceBitmap.getWidth() + " StickerView:" + stickerView.getWidth());
        try {
            newBmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newBmp);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);
            cv.drawBitmap(sourceBitmap, 0, 0, paint);
            // Anti-aliasing and bitmap filtering are set on the canvas only after the source is
            // drawn, so they affect the sticker drawing.
            cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            stickerView.drawStickers(cv, previewScale, paint);

        } catch (Exception | OutOfMemoryError e) {
            newBmp = null;
        }
        return newBmp;
    }

    @Override
    public void onStickerEdited(TextStickerView stickerView) {

    }

    @Override
    public void onStickerCountChanged(int count) {

    }

    /**
     * Loads the selected sticker's style into the shared fields using the inverse of the seek bar
     * mappings, then updates the controls; a null sticker or layout info leaves the fields
     * unchanged.
     */
    @Override
    public void onSelectionChanged(TextStickerView stickerView) {
        DebugLog.logMessage("didSelectTextSticker");
        if (stickerView != null) {
            StickerLayoutInfo info = stickerView.getStickerLayoutInfo();
            if (info != null) {
                // Offset 2 gives (2 + 10) * 5 = 60, and stroke width 4 gives 20, matching what the
                // seek bars produce.
                shadowProgress = (int) ((info.shadowOffset + 10) * 5);
                strokeProgress = (int) (info.strokeWidth * 5);
                shadowColor = info.shadowColor;
                strokeColor = info.strokeColor;
                textColor = info.textColor;
                refreshColorControls();
            }
        }
    }

    @Override
    public void onTextConfirmed(String text) {

    }

    /**
     * A null font or a missing sticker view is ignored; otherwise the font is applied to the
     * sticker view and its display name is logged.
     */
    @Override
    public void onFontSelected(TextFontInfo fontInfo) {
        if (fontInfo != null && stickerView != null) {
            stickerView.setTextFontInfo(fontInfo);
            try {
                Analytics.logEvent("Text_Sticker_Font", "FontName", String.valueOf(fontInfo.displayName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default styles: shadow progress 60 gives an offset of 2, stroke progress 20 gives a width of
     * 4, black stroke and shadow, and white text.
     */
    private void initDefaults() {
        sourceBitmap = getSourceImage();
        shadowProgress = 60;
        strokeProgress = 20;
        strokeColor = 0xFF000000;
        shadowColor = 0xFF000000;
        textColor = 0xFFFFFFFF;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout id must be set before the base class inflates the root view.
        setRootLayoutId(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Listens on RxBus for a purchase event named APP_EVENT_PURCHASE_REMOVE_AD (case-insensitive).
     * It refreshes the locked lists and closes any open unlock dialog; the subscription is
     * disposed in onDestroy.
     */
    private void subscribePurchaseEvents() {
        purchaseEventDisposable = RxBus.getInstance().toObservable(AppEvent.class)
                .subscribe(new Consumer<AppEvent>() {
                    @Override
                    public void accept(AppEvent event) throws Exception {
                        if (event == null) {
                            return;
                        }

                        if ("APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(event.name)) {
                            bgGroupView.refresh();
                            fontScrollView.resetSelection();
                            bgPageView.refresh();
                            if (unlockDialog != null) {
                                unlockDialog.dismissAllowingStateLoss();
                                unlockDialog = null;
                            }
                        }
                    }
                });
    }

    /**
     * Fits the bitmap into the screen area below the controls and returns to previewScale the
     * ratio of source pixels to container pixels. For a 4000x3000 bitmap in a 1080x1800 area,
     * 4000/3000 is greater than 1080/1800, so width limits: scale is about 3.70 and the container
     * is 1080x810.
     */
    private void updateImageLayoutSize() {
        int adHeight = bannerAdView.hasLoaded() ? 60 : 0;
        int dashboard_row_height = 90;
        // The area subtracts 90 dp, plus 60 dp while the banner has loaded.
        float area_height = DensityUtils.getScreenHeight() - DensityUtils.dpToPx(dashboard_row_height + adHeight);
        float area_width = DensityUtils.getScreenWidth();

        float bitmap_width = sourceBitmap.getWidth();
        float bitmap_height = sourceBitmap.getHeight();

        float scale;
        if (bitmap_width / bitmap_height > area_width / area_height) {
            scale = bitmap_width / area_width;
        } else {
            scale = bitmap_height / area_height;
        }

        previewScale = scale;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        layoutParams.width = (int) (bitmap_width / scale);
        layoutParams.height = (int) (bitmap_height / scale);
        imageContainer.requestLayout();
    }

    /**
     * Returns early if the banner is already visible, so the slide-in animation is not replayed.
     */
    private void updateBannerVisibility() {
        if (bannerAdView.hasLoaded()) {
            if (bannerAdView.getVisibility() == View.VISIBLE) {
                return;
            }
            bannerAdView.setVisibility(View.VISIBLE);
            if (AdRemoteConfig.getInstance().bannerAnimate) {
                ViewAnimations.slideFromSide(bannerAdView, 0);
            }
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private void showTextInput() {
        stickerView.showInput();
        stickerView.syncInputText();
    }

    /**
     * Selecting a pattern clears the plain-colour selection and marks the group that was last
     * clicked, so only one kind of background stays selected.
     */
    @Override
    public void onBgClick(PatternInfo patternInfo) {
        bgColorScrollView.clearSelection();
        bgGroupView.setPositionSelected(bgGroupView.getClickIndex());
        bgPattern = patternInfo;
        if (stickerView != null) {
            stickerView.setTextBGColor(patternInfo);
        }
    }

    /**
     * Expands the background sub-panel in a circle from a point 25 dp right of and below the
     * clicked group's position, out to the diagonal of the container. Any running hide animation
     * is cancelled first so that its end cannot make the panel invisible again.
     */
    private void revealBgPanel(int[] p) {
        DebugLog.logMessage("measureWidth = " + bgPageView.getMeasuredWidth());
        try {
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            subBgViewContainer.setVisibility(View.VISIBLE);
            int finalRadius = (int) Math.hypot(subBgViewContainer.getMeasuredWidth(), subBgViewContainer.getHeight());
            int centerX = p[0] + DensityUtils.dpToPx(25);
            int centerY = p[1] + DensityUtils.dpToPx(25);
            Animator anim = ViewAnimationUtils.createCircularReveal(subBgViewContainer, centerX, centerY,
                    0, finalRadius);
            anim.setDuration(200);
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreSelectedFont() {
        if (pendingFontId > 0) {
            fontScrollView.setSelectedId(pendingFontId);
            onFontSelected(FontManager.getInstance().getFontById(pendingFontId));
        }
    }

    /**
     * Resets the shared style fields for the new sticker. Transparent stroke and shadow are 0,
     * which selectColorTarget later replaces with opaque black.
     */
    private void addSticker() {
        stickerView.addSticker();
        textColor = Color.WHITE;
        shadowColor = Color.TRANSPARENT;
        strokeColor = Color.TRANSPARENT;
        shadowProgress = 60;
        strokeProgress = 20;
    }

    private void slideFunctionViewUp() {
        // Passes -180 dp to ViewAnimations.slideDownBottomMargin; toggleFunctionView and the tab
        // methods pair this with rotation 0 on the close button.
        ViewAnimations.slideDownBottomMargin(functionView, (RelativeLayout.LayoutParams) functionView.getLayoutParams(), -DensityUtils.dpToPx(180));
    }

    private void slideFunctionViewDown() {
        // Passes 180 dp; paired with rotation 180, which the other methods treat as the collapsed
        // state.
        ViewAnimations.slideDownBottomMargin(functionView, (RelativeLayout.LayoutParams) functionView.getLayoutParams(), DensityUtils.dpToPx(180));
    }

    /**
     * OK starts the rewarded-ad flow. Closing clears unlockDialog, which later tells
     * onRewardedAdLoaded not to show the ad.
     */
    private void showUnlockDialog(PatternGroupInfo patternGroup) {
        unlockDialog = UnlockDialog.showWithBitmap(getFragmentManager(),
                "unlockAd", patternGroup.previewUrl, null, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onOkClick() {
                        loadRewardAdThenShow(patternGroup);
                    }

                    @Override
                    public void onCloseClick() {
                        unlockDialog = null;
                    }
                });
    }

    /**
     * Makes the colour list and the active seek bar reflect the saved fields for the current
     * editMode, and reapplies the stroke width or shadow offset to the sticker.
     */
    private void refreshColorControls() {
        if (editMode == 0) {
            colorScrollView.setColorSelected(textColor);
        } else if (editMode == 1) {
            strokeSeekBar.setProgress(strokeProgress);
            colorScrollView.setColorSelected(strokeColor);
            stickerView.setTextStickerStrokeWidth(strokeProgress / 5);
        } else if (editMode == 2) {
            shadowSeekBar.setProgress(shadowProgress);
            shadowSeekBar.setTextProgressString(String.valueOf(shadowProgress - 50));
            colorScrollView.setColorSelected(shadowColor);
            int offset = (int) ((shadowProgress / (double) maxProgress) * 20 - 10);
            stickerView.setTextStickerShadowOffset(offset);
        }
    }

    /**
     * Shows the group's items in the page view and selects the current pattern's resId, or 0 when
     * the background is a plain colour or unset, then reveals the panel at the last click point.
     */
    private void applyPatternGroup(PatternGroupInfo patternGroupInfo) {
        if (patternGroupInfo == null) {
            return;
        }

        bgPageView.setData(patternGroupInfo.getBgInfos());
        bgPageView.setSelectedId(bgPattern == null ? 0 : bgPattern.resId);
        revealBgPanel(lastClickPosition);
    }

    /**
     * Shows the loaded rewarded ad. The unlock dialog is dismissed once the ad opens, and the
     * group is recorded as unlocked and downloaded only when the reward is earned.
     */
    private void showRewardAd8(PatternGroupInfo patternGroup) {
        try {
            RewardAdManager.getInstance().showRewardAd(getActivity(),
                    "", new RewardAdManager.RewardedAdActionListener() {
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
                            if (unlockDialog != null) {
                                unlockDialog.dismiss();
                                unlockDialog = null;
                            }
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());
                            if (patternGroup != null) {
                                AdUnlockManager.getInstance().addPatternAdId(patternGroup.resId);
                                downloadPatternGroup(patternGroup);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an ad at once when one is ready. Otherwise it puts the dialog in a waiting state and
     * loads one; if loading fails, the dialog shows its no-ad state and the group is downloaded
     * anyway.
     */
    private void loadRewardAdThenShow(PatternGroupInfo patternGroup) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd8(patternGroup);
        } else {
            if (unlockDialog != null) {
                unlockDialog.showVideoAdWaiting();
            }

            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + adError.getMessage());
                    if (unlockDialog != null) {
                        unlockDialog.showNoAdState();
                    }
                    downloadPatternGroup(patternGroup);

                }

                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // A null dialog means the user closed it while the ad loaded, so no ad is
                    // shown.
                    if(unlockDialog == null) {
                        return;
                    }
                    showRewardAd8(patternGroup);
                }
            });
        }
    }

    /**
     * Marks the group as downloading and refreshes the strip so it can show that state. When the
     * download finishes, it clears the flag and opens the group's panel; on failure, it clears the
     * flag and shows a toast only while the fragment is attached.
     */
    private void downloadPatternGroup(PatternGroupInfo patternGroup) {
        bgGroupView.refreshItem(-1);
        patternGroup.isDownloading = true;
        PatternDownloader.getInstance().downloadPattern(patternGroup, new PatternDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onDownloaded(PatternGroupInfo groupInfo) {
                patternGroup.isDownloading = false;
                bgGroupView.refreshItem(-1);
                applyPatternGroup(patternGroup);
            }

            @Override
            public void onFailed(PatternGroupInfo groupInfo) {
                DebugLog.logMessage("onPatternDownloadFailed");
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                }

                patternGroup.isDownloading = false;
                bgGroupView.refreshItem(-1);
            }
        });
    }

    /**
     * A VIP group needs the unlock dialog only when the user is not VIP and has not unlocked it
     * through an ad; otherwise it downloads directly.
     */
    private void selectPatternGroup(PatternGroupInfo patternGroup) {
        if (patternGroup.isVip &&
                !VipUtils.isVipUser(getContext()) &&
                !AdUnlockManager.getInstance().isPatternAdUnlocked(patternGroup.resId)) {
            showUnlockDialog(patternGroup);
        } else {
            downloadPatternGroup(patternGroup);
        }
    }

    public static int getLayoutId() {
        return R.layout.fragment_layout_custom_text_sticker;
    }

    private void onCancelClicked() {
        goBack();
    }

    /**
     * Does nothing if the colour tab is already active. Otherwise it makes the colour tab the only
     * selected one of the three, and expands the function view if it was collapsed (rotation 180).
     */
    private void showColorPanel() {
        if (colorButton.isSelected()) {
            return;
        }

        colorButton.setSelected(true);
        fontButton.setSelected(false);
        bgColorButton.setSelected(false);
        colorContainer.setVisibility(View.VISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        bgColorContainer.setVisibility(View.INVISIBLE);

        if (closeButtonContainer.getRotation() == 180) {
            closeButtonContainer.setRotation(0);
            slideFunctionViewUp();
        }
    }

    /**
     * Renders on a new thread because drawing a full-resolution bitmap can be slow; the result
     * bitmap is null if makeResultImage failed.
     */
    private void completeEdit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomPhotoResult result = new CustomPhotoResult();
                result.bitmap = makeResultImage();
                postResult(result);
            }
        }).start();
    }

    /**
     * Switches the edited style: selects one of the three target buttons, shows only the matching
     * seek bar, and hides the font list. A stroke or shadow colour of 0 (transparent, as set by
     * addSticker) becomes opaque black, so choosing stroke or shadow makes it visible at once with
     * the current width or offset.
     */
    private void selectColorTarget(int target) {
        editMode = target;
        fontColorButton.setSelected(target == 0);
        shadowColorButton.setSelected(target == 2);
        strokeColorButton.setSelected(target == 1);
        shadowSeekBar.setVisibility(target == 2 ? View.VISIBLE : View.INVISIBLE);
        strokeSeekBar.setVisibility(target == 1 ? View.VISIBLE : View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        if (strokeColor == 0) {
            strokeColor = 0xFF000000;
        }

        if (shadowColor == 0) {
            shadowColor = 0xFF000000;
        }

        colorScrollView.setColorSelected(target == 0 ? textColor : target == 1 ? strokeColor : shadowColor);

        if (target == 1) {
            stickerView.setTextStickerStrokeColor(strokeColor);
            stickerView.setTextStickerStrokeWidth(strokeProgress / 5);
        } else if (target == 2) {
            stickerView.setTextShadowColor(shadowColor);
            int offset = (int) ((shadowProgress / (double) maxProgress) * 20 - 10);
            stickerView.setTextStickerShadowOffset(offset);
        }
    }

    /**
     * Same tab switch as showColorPanel, but for the font list.
     */
    private void showFontPanel() {
        if (fontButton.isSelected()) {
            return;
        }

        colorButton.setSelected(false);
        fontButton.setSelected(true);
        bgColorButton.setSelected(false);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.VISIBLE);
        bgColorContainer.setVisibility(View.INVISIBLE);

        if (closeButtonContainer.getRotation() == 180) {
            closeButtonContainer.setRotation(0);
            slideFunctionViewUp();
        }
    }


    /**
     * Same tab switch, for the background panel.
     */
    private void showBgColorPanel() {
        if (bgColorButton.isSelected()) {
            return;
        }

        colorButton.setSelected(false);
        fontButton.setSelected(false);
        bgColorButton.setSelected(true);
        colorContainer.setVisibility(View.INVISIBLE);
        fontContainer.setVisibility(View.INVISIBLE);
        bgColorContainer.setVisibility(View.VISIBLE);

        if (closeButtonContainer.getRotation() == 180) {
            closeButtonContainer.setRotation(0);
            slideFunctionViewUp();
        }
    }

    /**
     * The close button's rotation holds the collapsed state: 0 means expanded, so a click
     * collapses the view, and 180 expands it.
     */
    private void toggleFunctionView() {
        if (closeButtonContainer.getRotation() == 0) {
            closeButtonContainer.setRotation(180);
            slideFunctionViewDown();
        } else {
            closeButtonContainer.setRotation(0);
            slideFunctionViewUp();
        }
    }

    /**
     * Reverses the reveal from the same centre; a null position falls back to the origin.
     */
    private void hideBgPanel(int[] p) {
        if(p == null) {
            p = new int[]{0, 0};
        }

        int centerX = p[0] + DensityUtils.dpToPx(25);
        int centerY = p[1] + DensityUtils.dpToPx(25);
        int finalRadius = (int) Math.hypot(subBgViewContainer.getMeasuredWidth(), subBgViewContainer.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(subBgViewContainer,
                centerX, centerY, finalRadius, 0);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
            // hide, as cancelled by revealBgPanel, from making the newly revealed panel invisible.
            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    subBgViewContainer.setVisibility(View.INVISIBLE);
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
        hideAnimator = anim;
        anim.start();
    }

    /**
     * The running hide animation, kept so revealBgPanel can cancel it.
     */
    private Animator hideAnimator;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the purchase-event subscription so it no longer refreshes views after the fragment
        // is destroyed.
        if (purchaseEventDisposable != null && !purchaseEventDisposable.isDisposed()) {
            purchaseEventDisposable.dispose();
            purchaseEventDisposable = null;
        }
    }
}
