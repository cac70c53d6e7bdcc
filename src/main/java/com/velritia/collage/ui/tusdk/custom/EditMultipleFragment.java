/*
 * Hosts a single-photo editor: it loads one image from a source URI, shows it in a centered
 * container, and hands each edit tool to a sub-fragment that gets the current bitmap and history
 * file and reports back through onFilterAction. Each result file is appended to a trimmed undo
 * list whose first entry is the original. The prev and next labels move entries between undoFiles
 * and redoFiles, then reload the file at the list end on a worker thread and post the bitmap back
 * to the UI. A layout mode switches the canvas to a square and lets the user drag and pinch the
 * image over a background chosen from blur, colors or downloadable pattern groups, some of which
 * are unlocked by VIP status or rewarded ads. Saving runs off the UI thread, can render a square
 * snapshot, and passes the file to the base class's dispatchResult, whose save and share callbacks
 * open the share screen.
 */
package com.velritia.collage.ui.tusdk.custom;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.NativeAdManager;
import com.litetools.ad.manager.RewardAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloader;
import com.velritia.collage.stickers.activity.CustomStickerFragment;
import com.velritia.collage.ui.common.BaseFragment3;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.crop.CropFragment;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.custom.filter.FilterFragment;
import com.velritia.collage.ui.custom.text.TextStickerFragment;
import com.velritia.collage.ui.focus.FocusBlurFragment;
import com.velritia.collage.ui.photoselector.ImageTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.ui.smudge.BlurUtil;
import com.velritia.collage.ui.smudge.MosaicFragment;
import com.velritia.collage.ui.smudge.SmudgeFragment;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.ui.EditActionType;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.BitmapLoader;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.collage.util.ui.ViewStyler;
import com.velritia.collage.view.TImageButton;
import com.velritia.collage.view.TextButton;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collage.view.compose.framebg.PatternGroupScrollView;
import com.velritia.vhs.glitch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import vip.VipUtils;
import vip.VipUtils.DialogHelper;

/**
 * 多图编辑界面
 */
public class EditMultipleFragment extends BaseFragment3 implements CollageBGScrollView.OnBgClickListener, ColorScrollView.OnColorSelectListener, ImageTask.ImageTaskListener, OnFilterActionListener, PatternGroupScrollView.OnGroupClickListener {
    /**
     * Soft limit on the undo list; pushHistory starts trimming only once the list is more than one
     * entry past this size, and it always keeps entry 0.
     */
    private static final int MAX_UNDO_SIZE = 10;

    private FrameLayout imageContainer;
    private ColorScrollView colorSelectView;
    private CollageBGScrollView bgPageView;
    private PatternGroupScrollView bgGroupView;
    private ImageView cancelButton;
    private ImageView completeButton;
    private FrameLayout doneButton;
    private FrameLayout backButton;
    private FrameLayout backgroundButton;
    private FrameLayout bgBackButton;
    private LinearLayout bgColorWrap;
    private LinearLayout subBgContainer;
    private ImageView bgImageView;
    /**
     * Half-size (or quarter-size after an OutOfMemoryError) blurred copy of sourceBitmap, used as
     * the default layout background; it stays null until the thread started by generateBlurAsync
     * assigns it.
     */
    private Bitmap blurredBitmap;
    private TImageButton blurButton;
    private FrameLayout loadingContainer;
    private NativeView bannerAdView;
    /**
     * Subscription to the RxBus purchase event, created in subscribePurchase and disposed in
     * onDestroy.
     */
    private Disposable adSubscription;
    /**
     * Currently shown unlock dialog, or null; the reward-ad callbacks check it to tell whether the
     * user is still waiting.
     */
    private UnlockDialog unlockDialog;
    private LinearLayout actionsWrap;
    private TextView stepNextView;
    private TextView stepPrevView;
    private LinearLayout stepWrap;
    private final int DEFAULT_SIZE;
    /**
     * Entry action requested by launchAtPosition, compared against CustomTuSdkConfig constants in
     * scheduleEntryAction and reset to 0 once handled.
     */
    private int entryType;
    /**
     * Item id forwarded to the filter, sticker or text sub-fragment when positive; cleared after
     * the entry action runs.
     */
    private int pendingStickerId;
    /**
     * Pattern group id for the layout entry action, or the list id for the sticker fragment;
     * cleared after the entry action runs.
     */
    private int pendingListId;
    /**
     * Added to imageContainer after topImageView, so FrameLayout draws it above; applyBitmap shows
     * the current edited bitmap here.
     */
    private ImageView bottomImageView;
    /**
     * Shows sourceBitmap; moveImages and scaleImages change it together with bottomImageView so
     * both stay aligned.
     */
    private ImageView topImageView;
    /**
     * Width divided by height of currentBitmap, or 1 when no bitmap is loaded.
     */
    private float imageRatio;
    /**
     * Aspect ratio of imageContainer: equal to imageRatio in normal mode and 1 (square) in layout
     * mode.
     */
    private float viewRatio;
    /**
     * True in layout mode; the touch listener handles and consumes gestures only while this is
     * set, and saving renders a snapshot instead of reusing the history file.
     */
    private boolean editingLayout;
    /**
     * History of saved bitmap files; index 0 is the original written in onBitmapsLoaded, and the
     * last entry is the file getCurrentFile returns.
     */
    private final ArrayList<File> undoFiles;
    /**
     * Entries taken off undoFiles by redo(); undo() moves them back, and pushHistory deletes and
     * clears them.
     */
    private final ArrayList<File> redoFiles;
    /**
     * Bitmap currently shown and handed to sub-fragments; sourceBitmap stays the first loaded
     * image and feeds the blur.
     */
    private Bitmap currentBitmap;
    private Bitmap sourceBitmap;
    /**
     * Set by updateLayout when ads are enabled and the free vertical space can fit the banner.
     */
    private boolean bannerVisible;
    /**
     * Pixel size of imageContainer, computed by updateLayout from viewRatio and the screen size.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Unscaled pixel size of the image views inside the container; pinch scaling multiplies these
     * values, and renderSnapshot divides by them.
     */
    private int imageWidth;
    private int imageHeight;
    private int spareWidth;
    private int spareHeight;

    ImageTask photoSelector;

    public EditMultipleFragment() {
        this.DEFAULT_SIZE = 60;
        this.entryType = 0;
        this.pendingStickerId = 0;
        this.pendingListId = 0;
        this.imageRatio = 1.0f;
        this.viewRatio = 1.0f;
        this.editingLayout = false;
        this.undoFiles = new ArrayList<>();
        this.redoFiles = new ArrayList<>();
        this.bannerVisible = false;
        // Every clickable view in the screen shares this listener, which sends the click to
        // onItemClick.
        this.clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                EditMultipleFragment.this.onItemClick(view);
            }
        };
        this.lastTouchPoint = new Point(0, 0);
        this.currentScale = 1.0f;
        this.baseScale = 1.0f;
        this.baseDistance = 1.0f;
        this.touchMode = 0;
        // Drag and pinch handling for layout mode; touchMode 0 is idle, 1 is a one-finger drag and
        // 2 is a two-finger pinch.
        this.touchListener = new View.OnTouchListener() {
            @Override
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                if (editingLayout) {
                    // Masking off the pointer index lets ACTION_POINTER_DOWN and ACTION_POINTER_UP
                    // match whichever finger caused them.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    if (action == MotionEvent.ACTION_UP) {
                        touchMode = 0;
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        lastTouchPoint.set((int) event.getX(), (int) event.getY());
                        touchMode = 1;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Moves by the offset from the previous move event, then stores the new
                        // point, so each move applies only its own delta.
                        if (touchMode == 1) {
                            moveImages(((int) event.getX()) - lastTouchPoint.x, ((int) event.getY()) - lastTouchPoint.y);
                            lastTouchPoint.set((int) event.getX(), (int) event.getY());
                        } else if (touchMode == 2 && event.getPointerCount() == 2) {
                            // Scale is relative to the finger spacing when the pinch began; for
                            // example baseScale 1, baseDistance 200 and spacing 300 give 1.5,
                            // which scales a 600 px imageWidth to 900.
                            currentScale = (baseScale * pointerSpacing(event)) / baseDistance;
                            scaleImages(currentScale);
                        }
                    } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        // Records the spacing at the second finger's touch so later moves scale
                        // relative to it.
                        baseDistance = pointerSpacing(event);
                        touchMode = 2;
                    } else if (action == MotionEvent.ACTION_POINTER_UP) {
                        // Keeps the reached scale as the base for the next pinch; updateLayout
                        // resets both values to 1.
                        baseScale = currentScale;
                        touchMode = 0;
                    }
                }
                // Returning false outside layout mode leaves the touch events unconsumed.
                return EditMultipleFragment.this.editingLayout;
            }
        };
        // Filled on demand by getPatternGroups; holds the edit action types shown as buttons.
        this.patternGroups = null;
        // Screen point of the last clicked pattern group, used as the circular reveal and hide
        // center.
        this.lastPosition = new int[]{0, 0};
    }

    /**
     * Opens the share screen with a file URI for the saved image.
     */
    private void shareResult(CustomPhotoResult photoResult) {
        PhotoShareActivity.start(getActivity(), Uri.fromFile(photoResult.file));
    }

    protected View.OnClickListener clickListener;

    /**
     * Finishes the fragment for any button other than the positive one; the positive button only
     * closes the dialog.
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            // 直接退出
            this.finish();
        }
    }

    /**
     * 返回键被按下
     */
    @Override
    protected boolean onBackPressed() {
        confirmExit();
        return false;
    }

    /**
     * Shows a tip dialog with the save reminder; the answer goes to onExitConfirm.
     */
    private void confirmExit() {
        // 弹出确认框
        DialogHelper.showConfirm(this.getContext(), R.string.tip, R.string.ui_save_tip, (dialog, which) -> onExitConfirm(dialog, which));
    }

    private List<EditActionType> patternGroups;

    public static int getLayoutResId() {
        return R.layout.photo_activity_edit_multiple_fragment;
    }

    /**
     * Builds and shows the editor for a single image source with ads enabled and multi-select off;
     * any exception during setup is only printed.
     */
    public static void launch(Activity activity, String source) {
        try {
            BaseFragment3 fragment = new EditMultipleFragment();
            fragment.setSourcePath(source);
            fragment.setAdEnabled(true);
            fragment.setSingleSelect(false);
            FragmentNavigator.show(activity, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as launch, but also stores an entry action and pending ids that scheduleEntryAction
     * runs once the image has loaded.
     */
    public static void launchAtPosition(Activity activity, String source, int entryType2, int pendingStickerId, int pendingListId) {
        try {
            EditMultipleFragment fragment = new EditMultipleFragment();
            fragment.setSourcePath(source);
            fragment.setAdEnabled(true);
            fragment.setSingleSelect(false);
            fragment.entryType = entryType2;
            fragment.pendingStickerId = pendingStickerId;
            fragment.pendingListId = pendingListId;
            FragmentNavigator.show(activity, (BaseFragment3) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabled views are dimmed to half opacity so the step labels show when no history move is
     * possible.
     */
    private void setEnabledAlpha(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1.0f : 0.5f);
        }
    }

    private int[] lastPosition;

    /**
     * Opens the sub-background panel with a circular reveal from the clicked group's position.
     */
    private void revealSubBg(int[] point) {
        DebugLog.logMessage("measureWidth = " + bgPageView.getMeasuredWidth());
        try {
            // Cancelling a running hide animation stops its end callback from setting the panel
            // INVISIBLE again after this reveal.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            subBgContainer.setVisibility(View.VISIBLE);
            // The 25 dp offset moves the center from the item's stored point toward its middle.
            int cx = point[0] + DensityUtils.dp(25.0f);
            int cy = point[1] + DensityUtils.dp(25.0f);
            // The panel's diagonal is the longest distance from any point inside it to a corner,
            // so the circle ends up covering the whole panel.
            int eRadius = (int) Math.hypot(subBgContainer.getMeasuredWidth(), subBgContainer.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(subBgContainer, cx, cy, 0.0f, eRadius);
            anim.setDuration(200);
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the sub-background panel by shrinking the circle back to the group position; a null
     * point shrinks toward the panel origin.
     */
    private void revealHideSubBg(int[] point) {
        if (point == null) {
            point = new int[]{0,  0};
        }
        int cx = point[0] + DensityUtils.dp(25.0f);
        int cy = point[1] + DensityUtils.dp(25.0f);
        float sRadius = (int) Math.hypot(subBgContainer.getMeasuredWidth(), subBgContainer.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(subBgContainer, cx, cy, sRadius, 0.0f);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Set on cancel so onAnimationEnd, which also fires after a cancel, does not hide a
            // panel that revealSubBg has just reopened.
            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    subBgContainer.setVisibility(View.INVISIBLE);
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
        // Kept so the next revealSubBg can cancel this animation.
        hideAnimator = anim;
        anim.start();
    }

    private Animator hideAnimator;

    /**
     * Loads the banner only when the remote config allows ads; otherwise it is removed with GONE.
     */
    private void initBanner() {
        this.bannerAdView = (NativeView) findView(R.id.banner_native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {

            // A configured banner id replaces the view's default ad id before fetching.
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerAdView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "Edit");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "Edit");
                    // The banner may load after updateLayout ran, so visibility is checked again
                    // when it first shows.
                    updateBannerVisibility();
                }
            });
        } else {
            this.bannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts both image views by the same margin delta so the two stay stacked exactly.
     */
    private void moveImages(int dx, int dy) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topImageView.getLayoutParams();
        params.leftMargin += dx;
        params.topMargin += dy;
        topImageView.requestLayout();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottomImageView.getLayoutParams();
        params2.leftMargin += dx;
        params2.topMargin += dy;
        bottomImageView.requestLayout();
    }

    /**
     * Distance between the first two pointers; with any other count it returns 1, which makes the
     * pinch formula a plain multiply by baseScale.
     */
    private float pointerSpacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }
        return 1.0f;
    }

    /**
     * Sets both image views to the base size times scale, truncating to whole pixels.
     */
    private void scaleImages(float scale) {
        DebugLog.logMessage("scaleImageView.scale = " + scale);
        int w = (int) (imageWidth * scale);
        int h = (int) (imageHeight * scale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topImageView.getLayoutParams();
        params.width = w;
        params.height = h;
        topImageView.requestLayout();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottomImageView.getLayoutParams();
        params2.width = w;
        params2.height = h;
        bottomImageView.requestLayout();
    }

    public LinearLayout getStepWrap() {
        if (this.stepWrap == null) {
            this.stepWrap = (LinearLayout) findView(R.id.lsq_stepwrap);
        }
        return this.stepWrap;
    }

    /**
     * Derives both ratios from currentBitmap; layout mode forces a square container while the
     * image keeps its own ratio inside it.
     */
    private void updateScale() {
        if (this.currentBitmap != null) {
            this.imageRatio = (float) this.currentBitmap.getWidth() / this.currentBitmap.getHeight();
            if (!this.editingLayout) {
                this.viewRatio = this.imageRatio;
                return;
            }
            this.viewRatio = 1.0f;
            return;
        }
        this.imageRatio = 1.0f;
        this.viewRatio = 1.0f;
    }

    /**
     * Fits the container into the screen minus margins and a reserved band for the toolbars, sizes
     * the images inside it, and resets any drag or pinch.
     */
    private void updateLayout() {
        // Ratios below 0.1 are left unhandled and the layout keeps its previous size.
        if (this.viewRatio < 0.1d) {
            return;
        }
        int bannerHeight = DensityUtils.dp(60.0f);
        int marginSize = DensityUtils.dp(10.0f);
        int maxWidth = DensityUtils.screenWidth() - (marginSize * 2);
        int maxHeight = (DensityUtils.screenHeight() - DensityUtils.dp(166.0f)) - (marginSize * 2);
        // Wider than the space allows, so width is the limit; for example with maxWidth 1000,
        // maxHeight 1400 and viewRatio 1, 1 > 0.714 gives a 1000 by 1000 container.
        if (this.viewRatio > (float) maxWidth / maxHeight) {
            this.viewWidth = maxWidth;
            this.viewHeight = (int) (this.viewWidth / this.viewRatio);
        } else {
            this.viewHeight = maxHeight;
            this.viewWidth = (int) (this.viewHeight * this.viewRatio);
        }
        // The banner shows only when the height left unused by the container is at least the
        // banner height, here 1400 - 1000 = 400 in the example above.
        this.bannerVisible = AdRemoteConfig.getInstance().shouldShowInterstitial() && (maxHeight - this.viewHeight) >= bannerHeight;
        // Fits the image inside the container; in the example an imageRatio of 1.5 gives 1000 wide
        // and ceil(666.67) = 667 high.
        if (this.imageRatio > this.viewRatio) {
            this.imageWidth = this.viewWidth;
            this.imageHeight = (int) Math.ceil(this.imageWidth / this.imageRatio);
        } else if (this.imageRatio == this.viewRatio) {
            this.imageWidth = this.viewWidth;
            this.imageHeight = this.viewHeight;
        } else {
            this.imageHeight = this.viewHeight;
            this.imageWidth = (int) Math.ceil(this.imageHeight * this.imageRatio);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.imageContainer.getLayoutParams();
        params.width = this.viewWidth;
        params.height = this.viewHeight;
        // Pushes the container down by half the banner height when the banner is visible, keeping
        // it centered in the space left.
        params.topMargin = this.bannerVisible ? bannerHeight / 2 : 0;
        params.gravity = Gravity.CENTER;
        this.imageContainer.requestLayout();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) this.topImageView.getLayoutParams();
        // A new layout discards the pinch scale and drag offset so later gestures start from the
        // fitted size.
        this.baseScale = 1.0f;
        this.currentScale = 1.0f;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.width = this.imageWidth;
        params2.height = this.imageHeight;
        params2.gravity = Gravity.CENTER;
        this.topImageView.requestLayout();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) this.bottomImageView.getLayoutParams();
        params3.leftMargin = 0;
        params3.topMargin = 0;
        params3.width = this.imageWidth;
        params3.height = this.imageHeight;
        params3.gravity = Gravity.CENTER;
        this.bottomImageView.requestLayout();
        updateBannerVisibility();
    }

    /**
     * Shows the banner only when layout left room and the ad has loaded; the slide animation runs
     * once, on the change to VISIBLE.
     */
    private void updateBannerVisibility() {
        DebugLog.logMessage("showBanner");
        if (!this.bannerVisible || !this.bannerAdView.hasLoaded()) {
            this.bannerAdView.setVisibility(View.GONE);
        } else if (this.bannerAdView.getVisibility() != View.VISIBLE) {
            this.bannerAdView.setVisibility(View.VISIBLE);
            if (AdRemoteConfig.getInstance().bannerAnimate) {
                ViewAnimations.slideFromSide(this.bannerAdView, 0);
            }
        }
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return this.currentBitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    /**
     * Switches layout mode on or off for the layout action button and relays out; views that are
     * not a TextButton are ignored.
     */
    private void toggleLayoutMode(View action) {
        if (action instanceof TextButton) {
            TextButton tv = (TextButton) action;
            if (this.editingLayout) {
                // Leaving layout mode returns the container to the image's own ratio and hides the
                // background button.
                this.viewRatio = this.imageRatio;
                this.editingLayout = false;
                tv.setTopDrawable(getResources().getDrawable(R.mipmap.btn_relayout));
                tv.setText(getText(R.string.lsq_edit_layout_title));
                backgroundButton.setVisibility(View.INVISIBLE);
            } else {
                // Entering layout mode makes the container square and shows the background button.
                this.viewRatio = 1.0f;
                this.editingLayout = true;
                tv.setTopDrawable(getResources().getDrawable(R.mipmap.btn_relayout_or));
                tv.setText(getText(R.string.lsq_edit_layout_title_or));
                backgroundButton.setVisibility(View.VISIBLE);
            }

            // 更新布局
            this.updateLayout();
        }
    }

    /**
     * Shows the background chooser and hides the step labels so undo and redo are not used while
     * choosing.
     */
    private void showLayoutPanel() {
        bgColorWrap.setVisibility(View.VISIBLE);
        hideStepLabels();
    }

    private void hideStepLabels() {
        stepPrevView.setVisibility(View.INVISIBLE);
        stepNextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the chooser without keeping the preview: restores the blur when nothing was
     * committed, or reapplies the committed pattern when the preview differs.
     */
    private void cancelLayout() {
        bgColorWrap.setVisibility(View.INVISIBLE);
        showStepLabels();
        if (lastPattern == null) {
            bgImageView.setImageBitmap(blurredBitmap);
        } else if (lastPattern != currentPattern) {
            applyBackgroundPattern(lastPattern);
        }
    }

    /**
     * Commits the previewed background so a later cancel returns to it.
     */
    private void applyLayout() {
        bgColorWrap.setVisibility(View.INVISIBLE);
        lastPattern = currentPattern;
        showStepLabels();
    }

    private void showStepLabels() {
        stepPrevView.setVisibility(View.VISIBLE);
        stepNextView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the blurred background and clears the color and pattern selections;
     * currentPattern null marks blur as the previewed choice.
     */
    private void resetBackground() {
        bgImageView.setImageBitmap(blurredBitmap);
        colorSelectView.setColorSelected(0);
        bgPageView.clearSelection();
        currentPattern = null;
        try {
            Analytics.logEvent("Edit_Fit_Layout_Bg_Color", "bgColor", "Blur");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a pattern in one of three ways: a plain color when it has no bitmap, a repeated tile
     * as the view background, or a bitmap over white.
     */
    private void applyBackgroundPattern(PatternInfo info) {
        try {
            Bitmap bgBitmap = info.getImageBitmap();
            if (bgBitmap == null) {
                bgImageView.setImageBitmap(null);
                bgImageView.setBackgroundColor(info.getBgColor());
            } else if (info.isTiledImage) {
                bgImageView.setImageBitmap(null);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgImageView.setBackground(drawable);
            } else {
                bgImageView.setBackgroundColor(0xFFFFFFFF);
                bgImageView.setImageBitmap(bgBitmap);
            }
            try {
                Analytics.logEvent("Edit_Fit_Layout_Bg_Color", "bgColor", String.valueOf(info.name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the group directly when it is free, the user is VIP, or it was unlocked by a
     * rewarded ad before; otherwise the unlock dialog is shown.
     */
    private void checkPatternAccess(PatternGroupInfo group) {
        if (!group.isVip || VipUtils.isVip(getContext())) {
            downloadPattern(group);
        } else if (AdUnlockManager.getInstance().isPatternAdUnlocked(group.resId)) {
            downloadPattern(group);
        } else {
            showUnlockAd(group);
        }
    }

    /**
     * Shows the unlock dialog with the group's preview; confirming starts the reward ad flow, and
     * closing clears unlockDialog so a late ad load is not shown.
     */
    private void showUnlockAd(PatternGroupInfo groupInfo) {
        unlockDialog = UnlockDialog.showWithBitmap(getFragmentManager(), "unlockAd", groupInfo.previewUrl, null, new UnlockDialog.UnlockListener() {
            @Override
            public void onOkClick() {
                checkRewardAd(groupInfo);
            }

            @Override
            public void onCloseClick() {
                unlockDialog = null;
            }
        });
    }

    /**
     * Shows the rewarded ad right away if one is ready; otherwise the dialog shows a waiting state
     * while an ad loads.
     */
    private void checkRewardAd(PatternGroupInfo groupInfo) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd13(groupInfo);
            return;
        }

        if (unlockDialog != null) {
            unlockDialog.showVideoAdWaiting();
        }

        RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
            @Override
            public void onRewardedAdFailedToLoad(@NonNull LoadAdError adError) {
                DebugLog.logMessage("onRewardedAdFailedToLoad = " + adError.getMessage());
                if (unlockDialog != null) {
                    unlockDialog.showNoAdState();
                }
                // When no ad can be loaded, the pattern is downloaded anyway after the dialog
                // shows its no-ad state.
                downloadPattern(groupInfo);
            }

            @Override
            public void onRewardedAdLoaded() {
                DebugLog.logMessage("onRewardedAdLoaded ");
                // Skips showing the ad when the user closed the dialog while it was loading.
                if (unlockDialog == null) {
                    return;
                }
                showRewardAd13(groupInfo);
            }
        });
    }

    /**
     * Dismisses the unlock dialog once the ad opens; the pattern is recorded as unlocked and
     * downloaded only after the reward is earned.
     */
    private void showRewardAd13(PatternGroupInfo groupInfo) {
        try {
            RewardAdManager.getInstance().showRewardAd(getActivity(), "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdClosed() {
                    DebugLog.logMessage("onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(@NonNull AdError adError) {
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
                    // Recording the group id lets checkPatternAccess skip the ad for this group
                    // next time.
                    if (groupInfo != null) {
                        AdUnlockManager.getInstance().addPatternAdId(groupInfo.resId);
                        downloadPattern(groupInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isDownloading is set before each refresh and cleared in both callbacks, so the group list
     * can draw the progress state and clear it again.
     */
    private void downloadPattern(PatternGroupInfo groupInfo) {
        bgGroupView.refreshItem(-1);
        groupInfo.isDownloading = true;
        PatternDownloader.getInstance().downloadPattern(groupInfo, new PatternDownloader.DownloadListener() {
            @Override
            public void onDownloaded(PatternGroupInfo info) {
                groupInfo.isDownloading = false;
                bgGroupView.refreshItem(-1);
                applyPatternGroup(groupInfo);
            }

            @Override
            public void onFailed(PatternGroupInfo info) {
                DebugLog.logMessage("onPatternDownloadFailed");
                try {
                    // The toast is skipped when the fragment is no longer attached, since it needs
                    // a context.
                    if (isAdded() && getContext() != null) {
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                    }
                    groupInfo.isDownloading = false;
                    bgGroupView.refreshItem(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Loads the group's patterns into the page list, marks the committed pattern (or id 0 when
     * none), and reveals the panel from the last clicked group.
     */
    private void applyPatternGroup(PatternGroupInfo group) {
        if (group == null) {
            return;
        }
        bgPageView.setData(group.getBgInfos());
        bgPageView.setSelectedId(lastPattern == null ? 0 : lastPattern.resId);
        revealSubBg(lastPosition);
    }

    private void initPatterns() {
        List<PatternGroupInfo> groups = new ArrayList<>();
        // The mosaic entry is always first, so index 0 stands for the blur background, and
        // onGroupClick checks for it.
        groups.add(0, PatternGroupInfo.mosaicInfo());
        groups.addAll(BackgroundGridsManager.getInstance().getDisplayGroups());
        bgGroupView.setData(groups);
        // The page list starts with the first group's items, or an empty list if there are no
        // groups.
        ArrayList infos = groups.size() > 0 ? groups.get(0).getBgInfos() : new ArrayList();
        bgPageView.setData(infos);
        bgPageView.setItemClickListener(this);
        bgGroupView.setItemClickListener(this);
    }

    /**
     * Background committed by applyLayout and restored by cancelLayout; null means the blur
     * background.
     */
    private PatternInfo lastPattern;

    /**
     * Background currently previewed; a color choice builds a new PatternInfo holding only its
     * color.
     */
    private PatternInfo currentPattern;

    /**
     * Clears any image bitmap so the chosen color fills the view, and clears the pattern selection
     * so only one background is marked.
     */
    @Override
    public void onColorSelected(int bgColor, int i) {
        try {
            Analytics.logEvent("Edit_Fit_Layout_Bg_Color", "bgColor", String.valueOf(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bgImageView.setImageBitmap(null);
        bgImageView.setBackgroundColor(bgColor);
        bgPageView.clearSelection();
        currentPattern = new PatternInfo();
        currentPattern.bgColor = bgColor;
    }

    @Override
    public void onBgClick(PatternInfo info) {
        colorSelectView.setColorSelected(0);
        currentPattern = info;
        applyBackgroundPattern(info);
        bgGroupView.setPositionSelected(bgGroupView.getClickIndex());
    }

    @Override
    public void onGroupClick(PatternGroupInfo groupInfo, int[] point) {
        if (groupInfo.isMosaic()) {
            currentPattern = null;
            resetBackground();
            return;
        }

        // Stored before any download or ad so the panel reveal later starts from this group.
        lastPosition = point;
        PatternGroupInfo group = BackgroundGridsManager.getInstance().findGroupById(groupInfo.resId);
        if (group != null) {
            applyPatternGroup(group);
        } else {
            checkPatternAccess(groupInfo);
        }
    }

    /**
     * When the remove-ads purchase event arrives, the lists refresh and any open unlock dialog
     * closes; state loss is allowed because the event can arrive at any point in the lifecycle.
     */
    private void subscribePurchase() {
        adSubscription = RxBus.getDefault().toObservable(AppEvent.class).subscribe(new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent appEvent) throws Exception {
                if (appEvent != null && "APP_EVENT_PURCHASE_REMOVE_AD".equalsIgnoreCase(appEvent.action)) {
                    bgGroupView.refresh();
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
     * Shows the loading overlay unless it is already visible.
     */
    private void showLoading() {
        if (this.loadingContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.loadingContainer.setVisibility(View.INVISIBLE);
    }

    public LinearLayout getActionsWrap() {
        if (this.actionsWrap == null) {
            this.actionsWrap = (LinearLayout) findView(R.id.lsq_actions_wrapview);
        }
        return this.actionsWrap;
    }

    /**
     * Falls back to the default actions when the list is null or empty.
     */
    public List<EditActionType> getPatternGroups() {
        if (this.patternGroups == null || this.patternGroups.size() == 0) {
            this.patternGroups = EditActionType.getDefaultActions();
        }
        return this.patternGroups;
    }

    /**
     * Looks up the step label once and attaches the shared click listener; getNextButton does the
     * same for the other label.
     */
    public TextView getPrevButton() {
        if (this.stepPrevView == null) {
            this.stepPrevView = (TextView) findView(R.id.lsq_step_prev);
            if (this.stepPrevView != null) {
                this.stepPrevView.setOnClickListener(this.clickListener);
            }
        }
        return this.stepPrevView;
    }

    public TextView getNextButton() {
        if (this.stepNextView == null) {
            this.stepNextView = (TextView) findView(R.id.lsq_step_next);
            if (this.stepNextView != null) {
                this.stepNextView.setOnClickListener(this.clickListener);
            }
        }
        return this.stepNextView;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onLoadFailed(int code) {
        hideLoading();
    }

    @Override
    public void onBitmapsLoaded(ArrayList<Bitmap> bitmaps, int total) {
        hideLoading();
        if (bitmaps != null && bitmaps.size() > 0) {
            currentBitmap = sourceBitmap = bitmaps.get(0);
            undoFiles.clear();
            // This base entry is why the previous step is enabled only when the list holds more
            // than one file.
            undoFiles.add(BitmapFileSaver.saveToTempFile(sourceBitmap));
            onCropFinished();
        }
    }

    /**
     * Shows the loaded image, computes ratios and layout, then starts the blur in the background
     * and schedules any requested entry action.
     */
    private void onCropFinished() {
        DebugLog.logMessage("finishCropImage");
        topImageView.setImageBitmap(sourceBitmap);

        updateScale();
        updateLayout();
        // Posting applyBitmap puts the current bitmap into bottomImageView after this method
        // returns.
        updateBitmapAsync(currentBitmap);
        generateBlurAsync();
        scheduleEntryAction();
    }

    /**
     * Runs the entry action 300 ms later on the thread that created the Handler; the entry fields
     * are cleared after the action so it runs only once.
     */
    private void scheduleEntryAction() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (entryType > 0) {
                        // openEditAction reads pendingStickerId synchronously, so the reset below
                        // has to come after it.
                        if (entryType == CustomTuSdkConfig.ENTRY_STICKER) {
                            openEditAction(EditActionType.TypeSticker);
                        } else if (entryType == CustomTuSdkConfig.ENTRY_FILTER) {
                            openEditAction(EditActionType.TypeFilter);
                        } else if (entryType == CustomTuSdkConfig.ENTRY_LAYOUT) {
                            View actionsLayout = getActionsWrap();
                            if (actionsLayout != null) {
                                View action = actionsLayout.findViewWithTag(EditActionType.TypeLayout);
                                toggleLayoutMode(action);
                                showLayoutPanel();
                                // Selects the requested group, shows its patterns, and previews
                                // its first pattern as if clicked.
                                bgGroupView.setSelectedId(pendingListId);
                                PatternGroupInfo pg = BackgroundGridsManager.getInstance().findGroupById(pendingListId);
                                applyPatternGroup(pg);
                                bgPageView.setSelectedIndex(0);
                                onBgClick((PatternInfo) pg.getBgInfos().get(0));
                            }
                        } else if (entryType == CustomTuSdkConfig.ENTRY_TEXT) {
                            openEditAction(EditActionType.TypeText);
                        }

                        entryType = 0;
                        pendingStickerId = 0;
                        pendingListId = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300L);
    }

    /**
     * initState must come before initViews, because initImageViews sizes the container from the
     * viewWidth and viewHeight it sets.
     */
    @Override
    protected void onViewReady(ViewGroup viewGroup) {
        super.onViewReady(viewGroup);

        initState();
        initViews();
        this.getPrevButton();
        this.getNextButton();
        populateActions();
        refreshStepButtons();
        // Starts loading the image; onBitmapsLoaded or onLoadFailed then hides the loading
        // overlay.
        pickImages(this.getSourcePath());

        // Fetches the native ad for the save screen ahead of time when ads are enabled.
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            // 广告
            NativeAdManager.getInstance("savewall", AdRemoteConfig.getInstance().saveWallAdId).fetchAd();
        }
        subscribePurchase();
    }

    /**
     * Loads exactly one image from the given URI with the listener set to this fragment; a parse
     * or setup error hides the overlay again.
     */
    private void pickImages(String imageUri) {
        try {
            Uri uri = Uri.parse(imageUri);
            showLoading();
            ArrayList<Uri> uriList = new ArrayList<>();
            uriList.add(uri);
            photoSelector = new ImageTask();
            photoSelector.setListener(this);
            photoSelector.setUris(uriList);
            photoSelector.setMaxCount(1);
            photoSelector.setSource(PhotoSourceProvider.getDefault());
            photoSelector.execute(new ArrayList[]{uriList});
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Binds the toolbar and background views to the shared click listener, then builds the image
     * views, pattern lists and banner.
     */
    private void initViews() {
        backButton = (FrameLayout) findView(R.id.btn_back);
        cancelButton = (ImageView) findView(R.id.lsq_cancelButton);
        completeButton = (ImageView) findView(R.id.lsq_completeButton);
        doneButton = (FrameLayout) findView(R.id.lsq_doneButton);

        backgroundButton = (FrameLayout) findView(R.id.btn_backgound);
        bgBackButton = (FrameLayout) findView(R.id.btn_bg_back);

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);
        bgBackButton.setOnClickListener(clickListener);

        imageContainer = (FrameLayout) findView(R.id.image_container);
        bgColorWrap = (LinearLayout) findView(R.id.ly_bg_color_wrapview);
        bgImageView = (ImageView) findView(R.id.iv_bg_view);
        colorSelectView = (ColorScrollView) findView(R.id.color_select_view);
        bgPageView = (CollageBGScrollView) findView(R.id.bg_page_view);
        bgGroupView = (PatternGroupScrollView) findView(R.id.bg_group_view);
        subBgContainer = (LinearLayout) findView(R.id.sub_bg_view_container);
        loadingContainer = (FrameLayout) findView(R.id.ly_loading_container);
        blurButton = (TImageButton) findView(R.id.btn_blur);
        blurButton.setOnClickListener(clickListener);

        colorSelectView.setListener(this);

        initImageViews();
        initPatterns();
        initBanner();
    }

    /**
     * Sizes the container from initState's values and adds the two image views; the touch listener
     * sits on the container so gestures move both views.
     */
    private void initImageViews() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        params.gravity = Gravity.CENTER;
        imageContainer.requestLayout();

        topImageView = new ImageView(getContext());
        imageContainer.addView(topImageView);
        // The listener consumes touches only in layout mode, as its return value shows.
        imageContainer.setOnTouchListener(touchListener);
        bottomImageView = new ImageView(getContext());
        imageContainer.addView(bottomImageView);
    }

    /**
     * Built in the constructor; see its comments for the gesture states.
     */
    private View.OnTouchListener touchListener;

    /**
     * Finger position at the last drag event, in container coordinates.
     */
    private Point lastTouchPoint;

    /**
     * Scale reached during the current pinch.
     */
    private float currentScale;

    /**
     * Scale kept from previous pinches, multiplied by the new spacing ratio.
     */
    private float baseScale;

    /**
     * Finger spacing when the second pointer went down.
     */
    private float baseDistance;

    /**
     * Gesture state: 0 idle, 1 drag, 2 pinch.
     */
    private int touchMode;

    /**
     * Rebuilds the action bar; each button is tagged with its EditActionType, which onItemClick
     * reads to choose the action.
     */
    private void populateActions() {
        ViewGroup actions = this.getActionsWrap();
        if (actions == null) {
            return;
        }

        actions.removeAllViews();
        List<EditActionType> groups = this.getPatternGroups();
        for (EditActionType type : groups) {
            View action = this.createActionButton(type);
            if (action == null) {
                continue;
            }
            action.setTag(type);
            action.setOnClickListener(this.clickListener);
            actions.addView(action);
        }
    }

    /**
     * Returns null for null or unlisted types, which populateActions skips.
     */
    protected View createActionButton(EditActionType type) {
        if (type == null) {
            return null;
        }
        int str = 0;
        int drawable = 0;
        switch (type) {
            case TypeFilter:
                str = R.string.lsq_edit_entry_filter;
                drawable = R.mipmap.btn_filter;
                break;
            case TypeSticker:
                str = R.string.lsq_edit_entry_sticker;
                drawable = R.mipmap.lsq_style_default_edit_icon_sticker;
                break;
            case TypeAdjust:
                str = R.string.lsq_filter_set_adjustment;
                drawable = R.mipmap.lsq_style_default_edit_icon_adjustment;
                break;
            case TypeCuter:
                str = R.string.lsq_edit_entry_cuter;
                drawable = R.mipmap.lsq_style_default_edit_icon_edit;
                break;
            case TypeVignette:
                str = R.string.lsq_filter_set_vignette;
                drawable = R.mipmap.lsq_style_default_edit_icon_vignette;
                break;
            case TypeLayout:
                str = R.string.lsq_edit_layout_title;
                drawable = R.mipmap.btn_relayout;
                break;
            case TypeText:
                str = R.string.lsq_edit_text_title;
                drawable = R.mipmap.lsq_style_default_edit_icon_text;
                break;
            case TypeSharpness:
                str = R.string.lsq_filter_set_sharpness;
                drawable = R.mipmap.lsq_style_default_edit_icon_sharpness;
                break;
            case TypeFocusBlur:
                str = R.string.lsq_filter_set_aperture;
                drawable = R.mipmap.lsq_style_default_edit_icon_depthfield;
                break;
            case TypeSmudge:
                str = R.string.lsq_edit_entry_smudge;
                drawable = R.mipmap.btn_smudge_pen;
                break;
            case TypeMosaic:
                str = R.string.lsq_filter_set_mosaic;
                drawable = R.mipmap.btn_mosaic;
                break;
            default:
                return null;
        }
        // Each button gets an equal share of the screen width, with at most 4.6 shown at once;
        // with a 1080 px screen, eight actions give floor(234.78) = 234 px and four give 270 px.
        int k = (int)Math.floor(DensityUtils.screenWidth()/(getPatternGroups().size() > 5 ? 4.6f : getPatternGroups().size()));
        TextButton btn = new TextButton(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(k, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        btn.setLayoutParams(params);
        btn.setGravity(Gravity.CENTER);
        int gap = DensityUtils.dpWithContext(getActivity(), 10.0f);
        btn.setPadding(0, gap, 0, gap);
        btn.setTextColor(this.getContext().getResources().getColor(R.color.basic_title_color));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        btn.setText(str);
        int size = DensityUtils.dpWithContext(getContext(), 30.0f);
        Drawable dr = this.getContext().getResources().getDrawable(drawable);
        // The drawable needs bounds before setCompoundDrawables, here a 30 dp square above the
        // text.
        dr.setBounds(0, 0, size, size);
        btn.setCompoundDrawables(null, dr, null, null);
        ViewStyler.applyStyle(btn);
        return btn;
    }

    @Override
    protected void onViewDestroyed(ViewGroup viewGroup) {
        super.onViewDestroyed(viewGroup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses this screen's layout only when no layout resource was set beforehand.
        if (this.getLayoutRes() == 0) {
            this.setLayoutRes(getLayoutResId());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logMessage("EditMultipleFragment onDestroy");
        // Disposes the purchase subscription once so no event reaches the destroyed views.
        Disposable subscription = this.adSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.adSubscription.dispose();
            this.adSubscription = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logMessage("EditMultipleFragment onStop");
    }

    /**
     * Starts from the full screen width and height minus the toolbar band, outside layout mode,
     * with both patterns set to a white color so that no pattern counts as null.
     */
    private void initState() {
        // 获取尺寸
        this.viewWidth = DensityUtils.screenWidth();
        this.viewHeight = DensityUtils.screenHeight() - DensityUtils.dp(122.0f);
        this.editingLayout = false;

        this.updateScale();

        this.lastPattern = new PatternInfo();
        this.lastPattern.bgColor = 0xFFFFFFFF;
        this.currentPattern = new PatternInfo();
        this.currentPattern.bgColor = 0xFFFFFFFF;
    }

    /**
     * Lets worker threads such as loadImageFile hand a bitmap to the UI thread.
     */
    public void updateBitmapAsync(final Bitmap bitmap) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                applyBitmap(bitmap);
            }
        });
    }

    /**
     * Null bitmaps are ignored; the old dimensions are read before the replacement so layout is
     * recomputed only when the size changed, and the pinch state is kept otherwise.
     */
    private void applyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int origWidth = this.currentBitmap == null ? 0 : this.currentBitmap.getWidth();
            int origHeight = this.currentBitmap == null ? 0 : this.currentBitmap.getHeight();
            this.currentBitmap = bitmap;

            // 更新比例
            this.updateScale();

            // 重新生成界面尺寸
            if (origWidth != bitmap.getWidth() || origHeight != bitmap.getHeight()) {
                this.updateLayout();
            }

            // 显示图片
            if (this.bottomImageView != null) {
                this.bottomImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Writes the current bitmap to a temp file when the history is empty; otherwise returns the
     * newest history file without writing.
     */
    public synchronized File getCurrentFile() {
        if (this.undoFiles.size() == 0) {
            return BitmapFileSaver.saveToTempFile(this.currentBitmap);
        } else {
            return this.undoFiles.get(this.undoFiles.size() - 1);
        }
    }

    /**
     * Loads the file on a worker thread and shows it.
     */
    protected void processImage(final File file) {
        processFileAsync(file, true);
    }

    /**
     * Moves the newest redo entry back onto undoFiles and shows it; the next label in onItemClick
     * calls this.
     */
    protected void undo() {
        if (this.redoFiles.size() == 0) {
            return;
        }

        // 重做文件
        this.undoFiles.add(this.redoFiles.remove(this.redoFiles.size() - 1));
        File file = this.getCurrentFile();
        this.refreshStepButtons();
        this.processImage(file);
    }

    /**
     * Steps back one entry: moves the newest undo file to redoFiles and shows the one below it;
     * the prev label calls this, and the size check keeps the original entry.
     */
    protected void redo() {
        if (this.undoFiles.size() < 2) {
            return;
        }

        // 重做文件
        this.redoFiles.add(this.undoFiles.remove(this.undoFiles.size() - 1));
        File file = this.getCurrentFile();
        this.refreshStepButtons();
        this.processImage(file);
    }

    /**
     * Previous needs more than the base entry; next needs at least one redo entry.
     */
    protected void updateStepButtons(int currentStamp, int redoStamp) {
        this.setEnabledAlpha(getPrevButton(), currentStamp > 1);
        this.setEnabledAlpha(getNextButton(), redoStamp > 0);
    }

    protected final void refreshStepButtons() {
        this.updateStepButtons(this.undoFiles.size(), this.redoFiles.size());
    }

    /**
     * Ignores missing or non-regular files; adding a new step discards every redo entry and
     * deletes those files.
     */
    public synchronized void pushHistory(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        // 移除过多的图片
        int removeCount = this.undoFiles.size() - MAX_UNDO_SIZE;
        // Keeps index 0 and removes the entries after it; for example with 12 entries removeCount
        // is 2, indexes 1 and 2 are deleted, and the new file makes 11, while with 11 entries
        // removeCount is 1 and nothing is removed.
        if (removeCount > 1) {
            ArrayList<File> removeFiles = new ArrayList<>();
            for (int i = 1; i <= removeCount; i++) {
                removeFiles.add(this.undoFiles.get(i));
            }
            this.undoFiles.removeAll(removeFiles);

            // 删除图片
            this.deleteFiles(removeFiles);
        }

        // 更新文件列表
        this.undoFiles.add(file);
        // deleteFiles deletes the files and clears redoFiles.
        this.deleteFiles(this.redoFiles);
        this.refreshStepButtons();
    }

    /**
     * Saving reads and writes files, so it runs on a new thread.
     */
    protected void saveAndShare() {
        new Thread(() -> saveImageAsync()).start();
    }

    /**
     * Does nothing unless the current history file exists; in layout mode it saves a rendered
     * snapshot instead, and either file goes to loadImageForEdit.
     */
    private void saveImageAsync() {
        File currentFile = this.getCurrentFile();
        if (currentFile != null && currentFile.exists() && currentFile.isFile()) {
            if (this.editingLayout) {
                // 生成布局图
                Bitmap bitmap = this.renderSnapshot();
                this.loadImageForEdit(BitmapFileSaver.saveToTempFile(bitmap));
            } else {
                this.loadImageForEdit(currentFile);
            }
        }
    }

    /**
     * Called after the save with the result; the share screen is started on the UI thread.
     */
    @Override
    protected void onImageSaved(CustomPhotoResult photoResult) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                shareResult(photoResult);
            }
        });
    }

    /**
     * Renders a square image with side equal to the bitmap's longer side: the background view
     * scaled up, then the bitmap centered and shifted by the layout drag and pinch; drawing errors
     * are printed and the partly drawn bitmap is returned.
     */
    private Bitmap renderSnapshot() {
        Bitmap snapshot = null;
        try {
            int width = this.currentBitmap.getWidth();
            int height = this.currentBitmap.getHeight();
            int maxSide = Math.max(width, height);
            snapshot = Bitmap.createBitmap(maxSide, maxSide, Bitmap.Config.ARGB_8888);

            Canvas cavas = new Canvas(snapshot);
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(true);

            // 绘制背景颜色
            try {
                cavas.save();
                // Maps view pixels to output pixels; for example a 3000 px longer side over a 1000
                // px fitted image gives a scale of 3.
                float scale = (float) maxSide / Math.max(imageWidth, imageHeight);
                cavas.scale(scale, scale);
                this.bgImageView.draw(cavas);
                cavas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 绘制图片
            float newScale = 1.0f;
            float backgroundMoveX = 0f;
            float backgroundMoveY = 0f;
            Matrix matrix = new Matrix();
            // In layout mode the pinch is read back as the image view width divided by imageWidth,
            // and the drag margins are scaled to output pixels.
            if (this.editingLayout) {
                float ratio = (float) maxSide / Math.max(imageWidth, imageHeight);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.topImageView.getLayoutParams();
                newScale = (float) params.width / imageWidth;
                backgroundMoveX = ratio * params.leftMargin;
                backgroundMoveY = ratio * params.topMargin;

                matrix.postScale(newScale, newScale);
            }

            // Centers the scaled bitmap in the square; for example 3000 by 2000 at scale 1 is
            // drawn at offset (0, 500) plus any drag offset.
            if (width > height) {
                matrix.postTranslate((maxSide - width * newScale) / 2.0f + backgroundMoveX, (maxSide - height * newScale) / 2.0f + backgroundMoveY);
            } else {
                matrix.postTranslate((maxSide - width * newScale) / 2.0f + backgroundMoveX, (maxSide - height * newScale) / 2.0f + backgroundMoveY);
            }
            cavas.drawBitmap(this.currentBitmap, matrix, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return snapshot;
    }

    /**
     * Blurs a half-size copy; if that runs out of memory, it retries with a quarter-size copy.
     */
    private void createBlurredBackground() {
        if (this.sourceBitmap != null) {
            try {
                Bitmap bitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.sourceBitmap.getWidth() / 2, this.sourceBitmap.getHeight() / 2, true);
                this.blurredBitmap = BlurUtil.blur(bitmap, 60);
            } catch (OutOfMemoryError e) {
                Bitmap bitmap2 = Bitmap.createScaledBitmap(this.sourceBitmap, this.sourceBitmap.getWidth() / 4, this.sourceBitmap.getHeight() / 4, true);
                this.blurredBitmap = BlurUtil.blur(bitmap2, 60);
            }
        }
    }

    private void generateBlurAsync() {
        new Thread(() -> createBlurredBackground()).start();
    }

    /**
     * Returns at once for a missing or non-regular file; otherwise loads it on a new thread.
     */
    protected void processFileAsync(final File file, final boolean save) {
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        new Thread(() -> loadImageFile(file)).start();
    }

    /**
     * Runs on a worker thread, then posts the bitmap to the UI thread.
     */
    private void loadImageFile(File file) {
        Bitmap bitmap = BitmapLoader.load(file.getAbsolutePath());
        this.updateBitmapAsync(bitmap);
    }

    /**
     * Decodes the file into a result and passes it to the base class's dispatchResult.
     */
    protected void loadImageForEdit(File file) {
        CustomPhotoResult photoResult = new CustomPhotoResult();
        Bitmap bitmap = BitmapLoader.load(file.getAbsolutePath());
        photoResult.bitmap = bitmap;
        photoResult.file = file;
        this.dispatchResult(photoResult);
    }

    /**
     * Like onImageSaved, opens the share screen for the result file on the UI thread.
     */
    @Override
    protected void onImageShare(final CustomPhotoResult photoResult) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                shareAfterSave(photoResult);
            }
        });
    }

    private void shareAfterSave(CustomPhotoResult photoResult) {
        PhotoShareActivity.start(getActivity(), Uri.fromFile(photoResult.file));
    }

    /**
     * A sub-fragment's result is committed, recorded in history, and then shown.
     */
    @Override
    public void onFilterAction(BaseFragment3 f, CustomPhotoResult photoResult) {
        this.onAddImage(f, photoResult);
        // 更新图片
        this.updateBitmapAsync(photoResult.bitmap);
    }

    /**
     * Both arguments are required; the sub-fragment's apply runs before its file is added to the
     * history.
     */
    protected void onAddImage(BaseFragment3 f, CustomPhotoResult photoResult) {
        if (f == null || photoResult == null) {
            return;
        }

        f.apply();

        // 记录历史
        this.pushHistory(photoResult.file);
    }

    protected List<File> getUndoFiles() {
        return undoFiles;
    }

    protected void setUndoFiles(List<File> files) {
        this.undoFiles.clear();
        this.undoFiles.addAll(files);
    }

    protected List<File> getRedoFiles() {
        return redoFiles;
    }

    protected void setRedoFiles(List<File> files) {
        this.redoFiles.clear();
        this.redoFiles.addAll(files);
    }

    /**
     * Deletes every history file and empties both lists.
     */
    protected void clearHistory() {
        this.deleteFiles(this.undoFiles);
        this.deleteFiles(this.redoFiles);
    }

    /**
     * Deletes each file and then clears the given list, so passing a field list empties it too.
     */
    protected void deleteFiles(List<File> files) {
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
            files.clear();
        }
    }

    /**
     * Until a bitmap is loaded, every click except the back button is ignored.
     */
    protected void onItemClick(View v) {
        if (v.getId() == this.backButton.getId() || this.getCurrentBitmap() != null) {
            // The prev label steps back through redo(); the next label steps forward through
            // undo().
            if (v.getId() == this.getPrevButton().getId()) {
                this.redo();
            } else if (v.getId() == this.getNextButton().getId()) {
                this.undo();
            } else if (v.getTag() != null && v.getTag() instanceof EditActionType) {
                EditActionType action = (EditActionType) v.getTag();
                if(action == EditActionType.TypeLayout){
                    toggleLayoutMode(v);
                }else {
                    this.openEditAction((EditActionType) v.getTag());
                }
                try {
                    Analytics.logEvent("Edit_Event_Action", "actions", action.name());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == this.backButton.getId()) { // 尝试退出
                this.confirmExit();
            } else if (v.getId() == this.doneButton.getId()) {
                this.saveAndShare();
            } else if (v.getId() == this.cancelButton.getId()) {
                this.cancelLayout();
            } else if (v.getId() == this.completeButton.getId()) {
                this.applyLayout();
            } else if (v.getId() == this.backgroundButton.getId()) {
                this.showLayoutPanel();
            } else if (v.getId() == this.blurButton.getId()) {
                this.resetBackground();
            } else if (v.getId() == this.bgBackButton.getId()) {
                this.revealHideSubBg(lastPosition);
            }
        }
    }

    /**
     * Maps each action type to its sub-fragment; types without a case here, layout included, do
     * nothing.
     */
    protected void openEditAction(EditActionType action) {
        if (action == EditActionType.TypeFilter) {
            this.openFilter();
        } else if (action == EditActionType.TypeSticker) {
            this.openSticker();
        } else if (action == EditActionType.TypeAdjust) {
            this.openAdjust();
        } else if (action == EditActionType.TypeCuter) {
            this.openCutter();
        } else if (action == EditActionType.TypeText) {
            this.openText();
        } else if (action == EditActionType.TypeFocusBlur) {
            this.openFocusBlur();
        } else if (action == EditActionType.TypeSmudge) {
            this.openSmudge();
        } else if (action == EditActionType.TypeMosaic) {
            this.openMosaic();
        }
    }

    /**
     * A positive pendingStickerId is passed as the filter's pending item.
     */
    private void openFilter() {
        FilterFragment fragment = FilterFragment.newInstance();
        fragment.setListener(this);
        if (pendingStickerId > 0) {
            fragment.setPendingId(pendingStickerId);
        }
        this.startSubFragment(fragment);
    }

    /**
     * Passes both pending ids when positive so the sticker screen can open at the requested list
     * and item.
     */
    private void openSticker() {
        CustomStickerFragment fragment = CustomStickerFragment.newInstance();
        fragment.setListener(this);
        if (pendingStickerId > 0) {
            fragment.setPendingStickerId(pendingStickerId);
        }
        if (pendingListId > 0) {
            fragment.setPendingListId(pendingListId);
        }
        this.startSubFragment(fragment);
    }

    private void openAdjust() {
        AdjustFragment fragment = AdjustFragment.newInstance(this);
        this.startSubFragment(fragment);
    }

    private void openCutter() {
        CropFragment fragment = CropFragment.newInstance(this);
        this.startSubFragment(fragment);
    }

    private void openText() {
        TextStickerFragment fragment = TextStickerFragment.newInstance();
        fragment.setResultListener(this);
        if (pendingStickerId > 0) {
            fragment.setPendingFontId(pendingStickerId);
        }
        this.startSubFragment(fragment);
    }

    private void openMosaic() {
        MosaicFragment fragment = MosaicFragment.newInstance();
        fragment.setListener(this);
        this.startSubFragment(fragment);
    }

    private void openSmudge() {
        SmudgeFragment fragment = SmudgeFragment.newInstance();
        fragment.setListener(this);
        this.startSubFragment(fragment);
    }

    private void openFocusBlur() {
        FocusBlurFragment fragment = FocusBlurFragment.newInstance();
        fragment.setListener(this);
        this.startSubFragment(fragment);
    }

    /**
     * Every tool receives the current bitmap and the newest history file before it is shown with a
     * fade transition.
     */
    protected void startSubFragment(final BaseFragment3 fragment) {
        fragment.setBitmap(this.getCurrentBitmap());
        fragment.setOutputFile(this.getCurrentFile());
        TransitionType anim = TransitionType.fade;
        FragmentNavigator.showWithTransition(this.getActivity(), fragment, anim, anim);
    }
}
