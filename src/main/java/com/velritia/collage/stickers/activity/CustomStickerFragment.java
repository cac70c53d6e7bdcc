/*
 * Shows an input photo scaled to fit the screen with a sticker layer on top, and on Done renders
 * the photo plus stickers into a full-size bitmap. initContent runs loadSourceBitmap, then
 * initViews, which lays out the preview, builds the sticker pager, parses the local JSON configs
 * and restores a pending selection; remote config fetches then rebuild the type and category
 * lists. Stickers chosen from the pager, the library activity or a pending id all go through
 * selectSticker. It adds a sticker the manager already holds straight to composeView and downloads
 * any other sticker first. The scale field set by layoutPreview links preview coordinates to the
 * full-resolution render.
 */
package com.velritia.collage.stickers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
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
import com.velritia.collage.ui.common.BaseFragment3;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.Analytics;
import io.reactivex.functions.Function;

/**
 * Receives the sticker panel callbacks (more, category, close, sticker selected) and adapter
 * clicks, and forwards sticker choices to selectSticker.
 */
public class CustomStickerFragment extends BaseFragment3 implements StickerPanelListener, StickerAdapter.StickerClickListener {
        private AVLoadingIndicatorView loadingIndicator;
        private ImageView closeButton;
        private FrameLayout imageContainer;
        private NativeView bannerAdView;
        private StickerPageScrollView pageScrollView;
        private StickerComposeView composeView;
        private FrameLayout stickerBar;
        private ImageView previewImage;
        /**
         * loadSourceBitmap, parseTypeConfig and downloadSticker each leave the local type as the
         * last entry; downloadSticker removes the last element on that basis.
         */
        private ArrayList<StickerTypeInfo> typeList = new ArrayList<>();
        /**
         * Rebuilt by parseCategoryConfig with defaultCategory first when it is non-null, then
         * handed to pageScrollView.
         */
        private ArrayList<StickerCategoryInfo> categoryList = new ArrayList<>();
        /**
         * Category of downloaded stickers; each new download is inserted at the front of its
         * listArray.
         */
        private StickerCategoryInfo defaultCategory = null;

    private ImageView cancelButton;
    private ImageView completeButton;
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;
    private OnFilterActionListener listener;

    /**
     * Sticker to select once the views exist; 0 means none, and restoreSelection resets it to 0
     * after use.
     */
    private int pendingStickerId = 0;
     /**
      * List to select with the pending sticker; restoreSelection applies it only when that sticker
      * is found.
      */
     private int pendingListId = 0;

    /**
     * Guards expandBar and collapseBar so the margin offset is never applied twice in the same
     * direction.
     */
    private boolean barExpanded = false;

    // Margins of imageContainer as first laid out: left, top, right, bottom.
    private int[] baseMargins;

    /**
     * Original width divided by preview width, set by layoutPreview; renderBitmap passes it to
     * drawStickers so stickers placed on the preview land at matching spots on the full image,
     * e.g. a 3000 px image previewed at 1000 px gives 3.
     */
    float scale = 1.0f;
    /**
     * Width over height of the original bitmap; compared with screenRatio to decide which side
     * fills the area.
     */
    float aspectRatio = 1.0f;
    float screenRatio = 1.0f;

    /**
     * Any action on a non-null sticker opens the bar.
     */
    private StickerComposeView.StickerActionListener stickerActionListener = new StickerComposeView.StickerActionListener() {
        @Override
        public void onStickerAction(StickerInfo stickerInfo) {
            if (stickerInfo != null) {
                expandBar();
            }
        }
    };

    /**
     * Routes clicks from the cancel, complete and close buttons to handleClick.
     */
    protected View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            handleClick(v);
        }
    };

    /**
     * Sets the flag before animating so repeated calls do nothing; the offset is (432 - 296) = 136
     * dp, and collapseBar applies the negated value so the two cancel out.
     */
    private void expandBar() {
        if (barExpanded) return;
        barExpanded = true;

        pageScrollView.setArrowFlipped(true);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerBar.getLayoutParams();
        ViewAnimations.slideDownBottomMargin(stickerBar, lp,DensityUtils.dpToPx(432-296));
    }

    private void collapseBar() {
        if (!barExpanded) return;
        barExpanded = false;

        pageScrollView.setArrowFlipped(false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerBar.getLayoutParams();
        ViewAnimations.slideDownBottomMargin(stickerBar, lp, -DensityUtils.dpToPx(432-296));
    }



    /**
     * Registers this fragment as delegate so panel events such as onCloseClick and
     * onCategorySelected arrive here.
     */
    private void initPageView() {
        pageScrollView = (StickerPageScrollView) getViewById(R.id.sticker_page_scroll_view);
        pageScrollView.setDelegate(this);
        pageScrollView.showCloseButton();
    }

    /**
     * load the original bitmap
     */
    private void loadSourceBitmap() {
        // Must be non-null: the copy below and layoutPreview both dereference it.
        originalBitmap = getInputImage();

        // Mutable ARGB_8888 copy; renderAndNotify later replaces it with the rendered result.
        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);

        typeList.clear();
        // Until a type config parses, the only type is the local one.
        typeList.add(StickerInfoManager.getInstance().getLocalType());

        // Must be set before loadConfigs runs, since parseCategoryConfig puts it at the head of
        // categoryList.
        defaultCategory = StickerInfoManager.getInstance().getDownloadedCategory();

    }


    /**
     * Shows the spinner and downloads a sticker the manager does not yet hold; on success it
     * registers it, marks it recent, refreshes the local type and category, and places it on the
     * photo.
     */
    private void downloadSticker(StickerInfo info) {
        if (info == null) {
            DebugLog.logMessage("info selected is null");
            return;
        }

        showLoading();
        final StickerInfo selectedInfo = info;
        StickerDownloadManager.getInstance().downloadSticker(info, new StickerDownloadManager.DownloadCallback() {
            @Override
            public void onProgress(StickerInfo dinfo, float progress) {
             }

            @Override
            public void onDownloaded(final StickerInfo downinfo) {

                DebugLog.logMessage("downloadFinished ");

                // A result counts as usable only when it has both an icon and a source.
                if (downinfo != null && downinfo.icon != null && downinfo.src!=null) {
                    DebugLog.logMessage("downloadFinished rid = "+downinfo.resId);
                    StickerInfoManager.getInstance().addSticker(downinfo);

                    StickerInfoManager.getInstance().markRecent(downinfo.resId);

                    // Replaces the trailing local type with a fresh one fetched after addSticker.
                    typeList.remove(typeList.size() - 1);
                    typeList.add(StickerInfoManager.getInstance().getLocalType());

                    if (defaultCategory != null && defaultCategory.listArray != null) {
                        // Newest download first in the downloaded category.
                        defaultCategory.listArray.add(0, downinfo);
                    }

                    if (composeView!=null) {
                        composeView.addSticker(downinfo,true);
                    }

                    hideLoading();

                    // Redraws the current category so the new sticker appears in the pager.
                    pageScrollView.refreshSelectedCategory();
                } else {
                    DebugLog.logMessage("downinfo is null");
                    hideLoading();
                }
            }

            @Override
            public void onStart(StickerInfo dinfo) {
                DebugLog.logMessage("downloadStart rid = "+dinfo.resId);
            }

            @Override
            public void onFailed(StickerInfo dinfo) {
                DebugLog.logMessage("downloadFailed rid = "+dinfo.resId);
                // Every completion path hides the spinner; onStart and onProgress leave it
                // showing.
                hideLoading();
            }
        });

    }


    /**
     * Used by onCreateView to set the root layout before the base class inflates it.
     */
    public static int getLayoutResId() {
        return R.layout.fragment_custom_sticker;
    }


    /**
     * Reads the bundled type and category JSON; one exception aborts the rest, so a failure on the
     * type file also skips the category file.
     */
    private void loadConfigs() {
        try {
            String configText = FileUtils.readTextFile(getContext(), "sticker_json.json");
            parseTypeConfig(configText);

            configText = FileUtils.readTextFile(getContext(), "sticker_recommend.json");
            parseCategoryConfig(configText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openStickerLibrary() {
        // The library reports back through onActivityResult with StickerLibActivity.REQUEST_CODE.
        StickerLibActivity.start(this);
    }


    private void hideLoading() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    /**
     * Fetches a banner only when the ad config allows it; otherwise the view is GONE from the
     * start.
     */
    private void initBannerAd() {
        bannerAdView = (NativeView) getViewById(R.id.banner_native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerAdView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "Sticker");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "Sticker");

                    // When the banner first shows, layoutPreview runs again so the preview shrinks
                    // to leave the 60 dp banner slot, and then the banner is revealed.
                    layoutPreview();

                    showBannerAd();
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: initBannerAd precedes layoutPreview, which reads bannerAdView; initPageView
     * precedes loadConfigs, whose category parse calls pageScrollView; restoreSelection comes last
     * so the views it uses exist.
     */
    private void initViews() {
        imageContainer = (FrameLayout) getViewById(R.id.image_container);

        loadingIndicator = (AVLoadingIndicatorView) getViewById(R.id.avi_loading);
        closeButton = (ImageView) getViewById(R.id.btn_close);
        closeButton.setOnClickListener(clickListener);

        stickerBar = (FrameLayout) getViewById(R.id.lsq_sticker_bar);

        initBannerAd();

        // Called for their side effect: the getters look up the buttons and attach clickListener.
        getCancelButton();
        getCompleteButton();

        layoutPreview();

        initPageView();

        loadConfigs();

        restoreSelection();
    }

    @Override
    protected void initContent(ViewGroup container) {
        // The bitmap and defaultCategory must be ready before initViews lays out the preview and
        // parses configs.
        loadSourceBitmap();
        initViews();

        // Runs after the local configs so the remote values, when they arrive, rebuild the lists
        // built from the bundled files.
        subscribeRemoteConfig();
    }

    private void dispatchProcessing(CustomPhotoResult result) {
        if (listener != null) {
            listener.onFilterAction(this, result);
        }
    }

    /**
     * Draws the original at full resolution and then the stickers scaled by scale. Returns null if
     * the bitmap cannot be allocated or if drawing throws.
     */
    private Bitmap renderBitmap(int width,int height) {
        DebugLog.logMessage(":scale "+scale);

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4);

            // Drawn at its own size at the origin, so passing the original's dimensions yields a
            // full-resolution canvas.
            canvas.drawBitmap(originalBitmap, 0, 0, paint);

            composeView.drawStickers(canvas,scale,paint);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A partly built bitmap is recycled so a failed render does not hold its memory.
            if (bitmap != null) bitmap.recycle();
            bitmap = null;
         } catch (OutOfMemoryError e) {
            if (bitmap != null) bitmap.recycle();
            bitmap = null;
          }

        return bitmap;
    }


    /**
     * Factory used by callers; it sets the standalone flag before the fragment is attached.
     */
    public static CustomStickerFragment newInstance() {
        CustomStickerFragment fragment = new CustomStickerFragment();
        fragment.setStandalone(true);
        return fragment;
    }

    /**
     * Runs on the thread started by onCompleteClicked; nothing is delivered when rendering
     * failed.
     */
    protected void renderAndNotify() {
        final CustomPhotoResult result = new CustomPhotoResult();
        // Rendered at the original's pixel size; composeView scales stickers up by scale.
        Bitmap rendered = renderBitmap(originalBitmap.getWidth(),originalBitmap.getHeight());
        if (rendered == null) return;
        editedBitmap = rendered;
        result.bitmap = editedBitmap;
        deliverResult(result );
    }

    /**
     * Buttons are told apart by view id; the close button toggles the sticker bar.
     */
    protected void handleClick(View view) {
            if (view.getId() == getCancelButton().getId()) {
                onCancelClicked();
            } else if (view.getId() == getCompleteButton().getId()) {
                onCompleteClicked();
            } else if (view.getId() == closeButton.getId()) {
                if (barExpanded) {
                    collapseBar();
                } else {
                    expandBar();
                }
            }
    }

    /**
     * Looks the view up once and attaches the click listener only at that moment, so later calls
     * return the cached view.
     */
    protected ImageView getCancelButton() {
        if (cancelButton == null) {
            cancelButton = (ImageView) getViewById(R.id.lsq_cancelButton);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(clickListener);
            }
        }
        return cancelButton;
    }

    public ImageView getCompleteButton() {
        if (completeButton == null) {
            completeButton = (ImageView) getViewById(R.id.lsq_completeButton);
            if (completeButton != null) {
                completeButton.setOnClickListener(clickListener);
            }
        }
        return completeButton;
    }

    @Override
    protected void notifyProcessing(CustomPhotoResult result) {
        DebugLog.logMessage("CustomStickerPhotoFragment notifyProcessing");
        if (listener != null) {
            listener.onFilterAction(this, result);
        }
    }

    @Override
    protected void notifyProcessingAsync(final CustomPhotoResult result) {
        DebugLog.logMessage("CustomStickerPhotoFragment asyncNotifyProcessing");
        // Posts the delivery to the main thread, for results produced on a worker thread.
        runOnMainThread(() -> dispatchProcessing(result ));
    }

    protected void onCancelClicked() {
        navigateBack();
    }

    protected void onCompleteClicked() {
        // Full-resolution drawing runs on a new thread so the UI is not blocked.
        new Thread(this::renderAndNotify).start();
    }

    @Override
    public void onMoreClick() {
        openStickerLibrary();
    }

    public void setListener(OnFilterActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCategorySelected(StickerCategoryInfo categoryInfo) {
        collapseBar();
    }

    /**
     * Fits the photo into the screen minus the container's first margins, 88 dp of bottom panel
     * and 60 dp more when a banner is loaded, then centres it. Example at density 3, 1080x1920
     * screen, zero margins, no banner: area 1080x1656, ratio about 0.652; a 3000x2000 photo (ratio
     * 1.5) is wider, so preview 1080x720, scale about 2.78, top and bottom margins 468.
     */
    private void layoutPreview() {
        int slidePanelHeight = bannerAdView.hasLoaded() ? (60 ): 0;
        int bottomPanelHeight =  88  ;


        aspectRatio = (float)originalBitmap.getWidth() / originalBitmap.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        // Captured only on the first call so a later relayout centres from the original margins
        // rather than the already centred ones.
        if (baseMargins == null) {
            baseMargins = new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
        }
        float containerWidth = ScreenUtils.getScreenWidth(getContext()) - (baseMargins[0] + baseMargins[2]);
        float containerHeight = (float) ScreenUtils.getScreenHeight(getContext()) - (baseMargins[1] + baseMargins[3]);
        containerHeight -= ScreenUtils.dpToPx(getContext(), slidePanelHeight + bottomPanelHeight);

        screenRatio = containerWidth / containerHeight;

        float prevHeight = 0;

        float prevWidth = 0;

        // A photo relatively wider than the area fills the width; otherwise it fills the height.
        if (aspectRatio > screenRatio) {
            prevWidth = containerWidth;
            prevHeight = containerWidth / aspectRatio;
        } else {
            prevHeight = containerHeight;
            prevWidth = containerHeight * aspectRatio;
        }

        scale = (float)originalBitmap.getWidth() / prevWidth;
        lp.width = (int)prevWidth;
        lp.height = (int)prevHeight;

        // Half the unused space goes on each side, which centres the preview; the margins are
        // added to the margins the container was first laid out with.
        lp.topMargin = (int) (baseMargins[1] + (containerHeight - prevHeight) / 2);
        lp.leftMargin = (int) (baseMargins[0] + (containerWidth - prevWidth) / 2);

        lp.bottomMargin = (int) (baseMargins[3] + (containerHeight - prevHeight) / 2);
        lp.rightMargin = (int) (baseMargins[2] + (containerWidth - prevWidth) / 2);

        imageContainer.setLayoutParams(lp);

        // The first call creates the preview image and sticker layer at the box size; later calls
        // only resize them to the new box.
        if (previewImage == null) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp.width, lp.height);
            flp.gravity = Gravity.CENTER;

            previewImage = new ImageView(getContext());

            imageContainer.addView(previewImage, flp);
            previewImage.setImageBitmap(originalBitmap);
        } else {
            FrameLayout.LayoutParams elp = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
            elp.width = lp.width;
            elp.height = lp.height;
            previewImage.requestLayout();
        }

        // Created here, during initViews, so sticker selections after layout have a layer to draw
        // on.
        if (composeView == null) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp.width, lp.height);
            flp.gravity = Gravity.CENTER;

            composeView = new StickerComposeView(getContext());
            composeView.setStickerViewActionLisener(stickerActionListener);
            imageContainer.addView(composeView, flp);
        } else {
            FrameLayout.LayoutParams elp = (FrameLayout.LayoutParams) composeView.getLayoutParams();
            elp.width = lp.width;
            elp.height = lp.height;
            composeView.requestLayout();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        DebugLog.logMessage("onActivityResult requestCode = "+requestCode + " resultCode = "+resultCode);
        // Only the sticker library's result with data is handled; missing extras read as 0.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == StickerLibActivity.REQUEST_CODE &&
                data != null ) {
             int gid =data.getIntExtra("group_key",0);
             int rid = data.getIntExtra("rid_key",0);

            // The group from the library is selected and icons refreshed before the sticker itself
            // is looked up and added.
            pageScrollView.setSelectedListId(gid);
            pageScrollView.refreshCategoryIcons();

            StickerInfo info = StickerInfoManager.getInstance().findById(rid);
             // A lookup that finds nothing yields null, which selectSticker ignores.
             selectSticker(info);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootViewLayoutId(getLayoutResId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, the null checks skip any result produced after detaching.
        listener = null;
    }

    /**
     * Must be set before initContent, since restoreSelection checks the pending sticker id once
     * during initViews.
     */
    public void setPendingListId(int listId) {
        this.pendingListId = listId;
     }
    public void setPendingStickerId(int stickerId) {
        this.pendingStickerId = stickerId;
    }

    /**
     * Toggles the bar on the panel's close control, matching the close button in handleClick.
     */
    @Override
    public void onCloseClick() {
        if (!barExpanded) {
            expandBar();
        } else {
            collapseBar();
        }
    }

    /**
     * Logs use of the sticker, with analytics errors caught so they never block selection, then
     * either adds the manager's stored copy or downloads the sticker first.
     */
    private void selectSticker(StickerInfo info) {
        if (info == null) return;

        try
        {
            Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(info.resId));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (StickerInfoManager.getInstance().containsId(info.resId)) {
            // Uses the instance held by the manager rather than the one passed in.
            info = StickerInfoManager.getInstance().findById(info.resId);
            if (composeView!=null) {
                composeView.addSticker(info,true);
            }
        } else {
            downloadSticker(info);
        }
    }

    @Override
    public void onStickerSelected(StickerInfo info) {
        DebugLog.logMessage("select sticker info :" + info.resId);
        selectSticker(info);
    }

    public void onStickerClicked(StickerInfo info) {
        selectSticker(info);
    }

    private void subscribeRemoteConfig() {
        // The recommend-stickers key feeds the category list; the next key feeds the type list.
        // Each is parsed only when the fetch succeeded.
        RemoteConfigLoader.getInstance().fetch("json_recommend_stickers_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    parseCategoryConfig(configResult.value);
                }
                return null;
            }
        });

        RemoteConfigLoader.getInstance().fetch("json_sticker_category_array", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    parseTypeConfig(configResult.value);
                }
                return null;
            }
        });
    }

    /**
     * Ignores null or empty input. Otherwise clears typeList, appends each parsed type and ends
     * with the local type; a parse error partway leaves only the types parsed before it.
     */
    private void parseTypeConfig(String json) {
        DebugLog.logMessage("receiveConfig");
        if (json==null || json.isEmpty()) return;
        try {
            JSONArray typelist = new JSONArray(json);
            typeList.clear();
            for (int i = 0; i < typelist.length(); i++) {
                JSONObject jsonObject = typelist.getJSONObject(i);
                StickerTypeInfo typeInfo = StickerJsonParser.parseType(jsonObject);

                typeList.add(typeInfo);
            }

            typeList.add(StickerInfoManager.getInstance().getLocalType());
         } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds categoryList with defaultCategory first and hands it to pageScrollView only if the
     * whole array parses.
     */
    private void parseCategoryConfig(String json) {
        if (TextUtils.isEmpty(json)) return;

        try {
            JSONArray typelist = new JSONArray(json);
            categoryList.clear();

            if (defaultCategory != null)
                categoryList.add(defaultCategory);

            for (int i = 0; i < typelist.length(); i++) {
                JSONObject jsonObject = typelist.getJSONObject(i);
                StickerCategoryInfo  categoryInfo = StickerJsonParser.parseCategory(jsonObject);

                categoryList.add(categoryInfo);
            }

            pageScrollView.setCategoryListInfo(categoryList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A banner already visible is left alone; a loaded hidden one is shown, sliding in when the
     * config asks; an unloaded one is removed from layout.
     */
    private void showBannerAd() {

        if (bannerAdView.hasLoaded()) {
            if (bannerAdView.getVisibility() == View.VISIBLE) {

             } else {
                bannerAdView.setVisibility(View.VISIBLE);
                if (AdRemoteConfig.getInstance().bannerAnimate) {
                    ViewAnimations.slideFromSide(bannerAdView, 0);
                }
             }
        } else {
            bannerAdView.setVisibility(View.GONE);
         }
    }

    /**
     * Waits 300 ms before selecting the pending sticker, then clears the pending sticker id
     * whether or not the sticker was found.
     */
    private void restoreSelection() {
        if (pendingStickerId > 0) {

            Handler h = new Handler();

            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerInfo info = StickerInfoManager.getInstance().findById(pendingStickerId);
                    if (info != null) {
                        selectSticker(info);

                        if (pendingListId > 0) {
                            pageScrollView.setSelectedListId(pendingListId);
                            pendingListId = 0;
                        }
                    }

                    pendingStickerId = 0;
                }
            }, 300);

         }
    }
}
