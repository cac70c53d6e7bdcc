/*
 * Builds a square collage preview: the image from getImage is scaled to fit a square container,
 * and the user picks a background behind it from a blur, a solid color or a pattern. Once the base
 * class calls onLayoutLoaded, computeSizes must run before initViews, because the views are sized
 * from the values it sets. initViews starts a worker thread that blurs the source. The volatile
 * blurredBitmap is shared between that thread and the main thread. On completion the container is
 * rendered into one bitmap on the main thread and wrapped in a CustomPhotoResult on a worker
 * thread; onSaveRequested hands that result to the listener on the main thread.
 */
package com.velritia.collage.ui.relayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.common.BaseFragment3;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.smudge.BlurUtil;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.TImageButton;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class CustomRelayoutFragment extends BaseFragment3 
        implements ColorScrollView.OnColorSelectListener, CollageBGScrollView.OnBgClickListener {
    
    private final String TAG = "CustomRelayoutFragment";
    private OnFilterActionListener listener;

    private FrameLayout imageContainer;
    private ImageView bgImageView;
    private ImageView previewImageView;
    private ColorScrollView colorScrollView;
    private CollageBGScrollView bgPageView;
    private TImageButton blurButton;

    private Bitmap sourceBitmap;
    /**
     * Written by the blur thread and read on the main thread, so volatile makes the finished
     * bitmap visible there; it stays null until the blur ends.
     */
    private volatile Bitmap blurredBitmap;

    private int containerSize;
    private int previewWidth;
    private int previewHeight;
    /**
     * Ratio of source pixels to preview pixels; renderCollage divides by it to shrink the source
     * back to preview size.
     */
    private float scale = 1;

    private int touchDownX, touchDownY;

    public static int getLayoutId() {
        return R.layout.fragment_custom_relayout;
    }

    @Override
    protected void onLayoutLoaded(ViewGroup container) {
        super.onLayoutLoaded(container);
        computeSizes();
        initViews();
    }

    /**
     * Fits the image inside a square of side containerSize, which is the smaller of the screen
     * width and the screen height less 166dp, with a 10dp margin on each side. Example at density
     * 3 on a 1080x2340 screen: the margin is 30, the side is min(1020, 1782) = 1020. A 4000x3000
     * image is wider than tall, so it gets width 1020 and height 765, and the scale is 4000/1020,
     * about 3.92. Square and portrait images take the else branch and fill the full height
     * instead.
     */
    private void computeSizes() {
        sourceBitmap = getImage();
        int margin = DensityUtils.dp2px(10);

        int screenWidth = DensityUtils.getScreenWidth();
        int fullScreenHeight = DensityUtils.getScreenHeight() - DensityUtils.dp2px(166) - margin * 2;
        int imgWidth = sourceBitmap.getWidth();
        int imgHeight = sourceBitmap.getHeight();

        containerSize = Math.min(screenWidth - margin * 2, fullScreenHeight);
        float ratio = imgWidth * 1.0f / imgHeight;

        if (imgWidth > imgHeight) {
            previewWidth = containerSize;
            previewHeight = (int) (previewWidth / ratio);
        } else {
            previewHeight = containerSize;
            previewWidth = (int) (previewHeight * ratio);
        }
        scale = imgWidth * 1.0f / previewWidth;
    }

    private void initViews() {
        imageContainer = findView(R.id.image_container);
        bgImageView = findView(R.id.iv_bg_view);
        colorScrollView = findView(R.id.color_select_view);
        bgPageView = findView(R.id.bg_page_view);
        blurButton = findView(R.id.btn_blur);
        blurButton.setSelectColor(getResources().getColor(R.color.light_blue));
        TImageButton lsq_cancelButton = findView(R.id.lsq_cancelButton);
        TImageButton lsq_completeButton = findView(R.id.lsq_completeButton);

        lsq_cancelButton.setOnClickListener(clickListener);
        lsq_completeButton.setOnClickListener(clickListener);
        blurButton.setOnClickListener(clickListener);
        colorScrollView.setListener(this);
        setupBgList();

        // The container is forced to the square size; the preview view is then centered inside it
        // at the aspect-correct size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        params.width = params.height = containerSize;
        imageContainer.requestLayout();

        previewImageView = new ImageView(getContext());
        previewImageView.setImageBitmap(sourceBitmap);
        FrameLayout.LayoutParams flPrarams = new FrameLayout.LayoutParams(previewWidth,
                previewHeight, Gravity.CENTER);
        imageContainer.addView(previewImageView, flPrarams);
        imageContainer.setOnTouchListener(touchListener);
        startBlurTask();
    }

    /**
     * Blurs off the main thread. Until it finishes, a tap on blur sets a null image. The callback
     * in createBlurBitmap applies the result later, but only if blur is still the selected
     * background.
     */
    private void startBlurTask() {
        new Thread(this::createBlurBitmap).start();
    }

    private void createBlurBitmap() {
        if (sourceBitmap != null) {
            blurredBitmap = BlurUtil.blur(sourceBitmap, 60);
            runOnMainThread(() -> {
                // The check runs on the main thread, so a color or pattern chosen while the blur
                // was running is not overwritten.
                if (blurButton.isSelected()) {
                    bgImageView.setImageBitmap(blurredBitmap);
                }
            });
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The blur button is matched through its view's id, and the other two buttons by
            // resource id; any other view is ignored.
            if (v.getId() == blurButton.getId()) {
                onBlurSelected();
            } else if (v.getId() == R.id.lsq_completeButton) {
                onCompleteClicked();
            } else if (v.getId() == R.id.lsq_cancelButton) {
                onCancelClicked();
            }
        }
    };

    private void onCancelClicked() {
        closeFragment();
    }

    /**
     * Selecting blur clears the color and pattern selections, so only one background kind is
     * marked at a time.
     */
    private void onBlurSelected() {
        bgImageView.setImageBitmap(blurredBitmap);
        blurButton.setSelected(true);
        colorScrollView.setColorSelected(0);
        bgPageView.clearSelection();
    }

    private void notifyListener(CustomPhotoResult result) {
        // Copied to a local so the null check and the call use the same reference.
        OnFilterActionListener l = listener;
        if (l != null) {
            l.onFilterAction(this, result);
        }
    }

    private void onCompleteClicked() {
        // Rendering happens on the main thread, since it draws the live views; the result is saved
        // on a worker thread and passed on through deliverResult.
        Bitmap bitmap = renderCollage();
        new Thread(() -> buildResult(bitmap)).start();
    }

    private void buildResult(Bitmap bitmap) {
        CustomPhotoResult result = new CustomPhotoResult();
        result.bitmap = bitmap;
        deliverResult(result);
    }

    /**
     * Produces a containerSize square bitmap. The source is first drawn at the top-left, scaled by
     * 1/scale (in the example above, 4000x3000 becomes 1020x765). The whole container view is then
     * drawn on top, including its background and centered preview. The draw filter is set only
     * after the source is drawn, so it turns on anti-aliasing and bitmap filtering just for the
     * container draw. On any exception the stack trace is printed and the method returns what it
     * has: null if allocation failed, otherwise a partly drawn bitmap.
     */
    private Bitmap renderCollage() {
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(containerSize, containerSize,
                    Bitmap.Config.ARGB_8888);
            final Canvas mCanvas = new Canvas(resultBitmap);
            mCanvas.save();
            final Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(4);
            final Matrix matrix = new Matrix();

            matrix.postScale(1.0f / scale, 1.0f / scale);

            mCanvas.drawBitmap(sourceBitmap, matrix, mPaint);
            mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            imageContainer.draw(mCanvas);
            mCanvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    public static CustomRelayoutFragment newInstance() {
        CustomRelayoutFragment frag = new CustomRelayoutFragment();
        frag.setFullScreen(true);
        return frag;
    }

    /**
     * The pattern list is handed to the view as an empty list, and this fragment receives its
     * clicks through onBgClick.
     */
    private void setupBgList() {
        ArrayList<PatternInfo> patternInfos = new ArrayList<>();

        bgPageView.setData(patternInfos);
        bgPageView.setItemClickListener(this);
    }

    @Override
    protected void onPreviewReady(CustomPhotoResult result) {
    }

    @Override
    protected void onSaveRequested(CustomPhotoResult result) {
        runOnMainThread(() -> notifyListener(result));
    }

    /**
     * With no image, the pattern's color fills the view. A tiled image is set as a repeating
     * background with the foreground image cleared. Otherwise the image is shown on a white
     * background. Exceptions from reading the pattern are printed and the view keeps whatever was
     * already set.
     */
    @Override
    public void onBgClick(PatternInfo info) {
        blurButton.setSelected(false);
        colorScrollView.setColorSelected(0);

        try {
            Bitmap bitmap = info.getImageBitmap();

            if (bitmap == null) {
                bgImageView.setImageBitmap(null);
                bgImageView.setBackgroundColor(info.getBgColor());
            } else {
                if (info.isTiledImage) {
                    bgImageView.setImageBitmap(null);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);

                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgImageView.setBackground(bd);
                } else {
                    bgImageView.setBackgroundColor(Color.WHITE);
                    bgImageView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener2(OnFilterActionListener listener) {
        this.listener = listener;
    }

    /**
     * bgImageResId is not used; the chosen color becomes the plain background and the blur and
     * pattern selections are cleared.
     */
    @Override
    public void onColorSelected(int color, int bgImageResId) {
        blurButton.setSelected(false);
        bgImageView.setImageBitmap(null);
        bgImageView.setBackgroundColor(color);
        bgPageView.clearSelection();
    }

    /**
     * Returning true for every event claims the whole gesture, so the container keeps receiving
     * move and up events after the down. Only the down position is stored; the other actions are
     * just logged.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    DebugLog.logArgs("ACTION_DOWN x:%d, y:%d", x, y);
                    touchDownX = x;
                    touchDownY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    DebugLog.logArgs("ACTION_MOVE x:%d,y:%d", x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    DebugLog.logMessage("ACTION_UP");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    DebugLog.logMessage("ACTION_CANCEL");
                    break;
            }
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before the base class creates the view, so the base class has this fragment's layout
        // id when it runs.
        setLayoutId(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
