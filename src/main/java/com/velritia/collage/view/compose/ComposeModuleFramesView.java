/*
 * Lets the user pick a collage frame style and an aspect ratio, and reports each choice to a
 * ModuleClickListener as a ratio index plus the style. Indices 0 to 11 match the ratio panel's
 * buttons, with 0 being 1:1, and setImageStyle mirrors the current index on the ratio button's
 * icon. Styles with mask info are tied to 1:1: the ratio panel refuses other ratios for them, and
 * picking one under another ratio switches back to 0. The style list is filled only through
 * setPhotosCount. The ratio panel opens and closes with circular reveals centred on the ratio
 * button.
 */
package com.velritia.collage.view.compose;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collage.view.compose.frames.FrameStyleScrollView;
import com.velritia.vhs.glitch.R;

import app.collage.frames.PresetManager;

import java.util.List;

public class ComposeModuleFramesView extends FrameLayout implements FrameStyleScrollView.OnItemClickedListener, View.OnClickListener {

    PresetManager settingsManager = PresetManager.getInstance();

    int photosCount;
    List<TPhotoCollageComposeInfo> composeInfos;

    /**
     * Index into the ratio buttons, 0 to 11; it stays at 0 (1:1) unless the three-argument
     * constructor sets it.
     */
    int selectedRatio = 0;

    ImageView ratioImage;
    ImageView cancelButton,completeButton;

    FrameLayout ratioButton;
    FrameLayout selectedRatioButton;
    FrameLayout ratioContainer;
    private FrameLayout returnButton;
    FrameStyleScrollView styleScrollView;

    /**
     * 当前选中的模型信息
     */
    TPhotoCollageComposeInfo selectedInfo;

    /**
     * 风格模块改变监听器
     */
    ModuleClickListener styleListener;

    public interface ModuleClickListener {
        /**
         * 风格选中
         *
         * @param ratio 比例
         * @param info 模型
         */
        void onStyleSelected(int ratio, TPhotoCollageComposeInfo info);
    }

    /**
     * The ratio is stored before initViews so the first icon shown matches it.
     */
    public ComposeModuleFramesView(Context context, AttributeSet attrs, int ratio) {
        super(context, attrs);

        this.selectedRatio = ratio;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }

    public void setComposeItem(TPhotoCollageComposeInfo info) {
    }

    public ComposeModuleFramesView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }

    public ComposeModuleFramesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_frame, this, true);
        initViews();
    }

    /**
     * The style list stays empty until this is called, because loadStyles runs only from here.
     */
    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
        loadStyles();
    }


    /**
     * 如果没有选中的模型，就选择比例0下的第一个模型
     */
    private void loadStyles() {
        if (selectedInfo == null) {
            // A style already chosen is kept across calls; only after resetSelection does this
            // default apply again.
            selectedInfo = ComposeInfos.findFirstComposeInfo(0, photosCount);
        }
        // Presets are looked up with the ratio current at this call; later ratio taps do not
        // reload the list.
        composeInfos = settingsManager.getPresetsByPointCount(selectedRatio, photosCount);
        styleScrollView.setData(composeInfos);
        styleScrollView.setItemClickedListener(this);
    }

    private void hideRatioPanel() {
        // Shrinks the panel from its diagonal to 0 around the ratio button's centre over 300 ms.
        // Both end and cancel make it INVISIBLE, which getClose reads. The listener is added just
        // after start but before any frame runs, so it still receives the end.
        int r = (int) Math.hypot(ratioContainer.getMeasuredWidth(), ratioContainer.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(ratioContainer, ratioButton.getWidth() / 2, ratioButton.getHeight() / 2, r, 0);
        circularReveal.setDuration(300);
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ratioContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ratioContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private OnClickListener ratioClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The mask check runs first, so for a masked style every ratio other than 1:1 is
            // rejected with a toast, the current button included.
            if (selectedInfo != null && selectedInfo.hasMaskInfo() && v.getId() != R.id.btn_11) {
                Toast.makeText(getContext(), "1:1 Only", Toast.LENGTH_SHORT).show();
                return;
            }
            // A repeat tap on the current button does nothing and sends no callback.
            if (selectedRatioButton == v) {
                return;
            }
            // Each known button highlights its own icon and sets its index; an unknown id leaves
            // selectedRatio as it was and the steps below still run.
            switch (v.getId()) {
                case R.id.btn_11:
                    ((ImageView) v.findViewById(R.id.iv_11)).setSelected(true);
                    selectedRatio = 0;
                    break;
                case R.id.btn_34:
                    ((ImageView) v.findViewById(R.id.iv_34)).setSelected(true);
                    selectedRatio = 1;
                    break;
                case R.id.btn_43:
                    ((ImageView) v.findViewById(R.id.iv_43)).setSelected(true);
                    selectedRatio = 2;
                    break;
                case R.id.btn_54:
                    ((ImageView) v.findViewById(R.id.iv_54)).setSelected(true);
                    selectedRatio = 3;
                    break;
                case R.id.btn_45:
                    ((ImageView) v.findViewById(R.id.iv_45)).setSelected(true);
                    selectedRatio = 4;
                    break;
                case R.id.btn_32:
                    ((ImageView) v.findViewById(R.id.iv_32)).setSelected(true);
                    selectedRatio = 5;
                    break;
                case R.id.btn_23:
                    ((ImageView) v.findViewById(R.id.iv_23)).setSelected(true);
                    selectedRatio = 6;
                    break;
                case R.id.btn_169:
                    ((ImageView) v.findViewById(R.id.iv_169)).setSelected(true);
                    selectedRatio = 7;
                    break;
                case R.id.btn_916:
                    ((ImageView) v.findViewById(R.id.iv_916)).setSelected(true);
                    selectedRatio = 8;
                    break;
                case R.id.btn_12:
                    ((ImageView) v.findViewById(R.id.iv_12)).setSelected(true);
                    selectedRatio = 9;
                    break;
                case R.id.btn_fb:
                    ((ImageView) v.findViewById(R.id.iv_fb)).setSelected(true);
                    selectedRatio = 10;
                    break;
                case R.id.btn_twitter:
                    ((ImageView) v.findViewById(R.id.iv_twitter)).setSelected(true);
                    selectedRatio = 11;
                    break;

            }
            // The previous button's first child is unhighlighted after the new icon is lit; only
            // FrameLayout views are remembered as the current button.
            if (selectedRatioButton != null) {
                selectedRatioButton.getChildAt(0).setSelected(false);
            }
            if (v instanceof FrameLayout) {
                selectedRatioButton = (FrameLayout) v;
            }

            setImageStyle(selectedRatio);

            // Passes the stored style, which is null if no style has been chosen or loaded.
            if (styleListener != null) {
                styleListener.onStyleSelected(selectedRatio, selectedInfo);
            }
        }

    };


    /**
     * The panel starts INVISIBLE, so getClose reports closed until it is first opened; every child
     * of the ratio row gets ratioClickListener.
     */
    private void bindRatioViews() {
        ratioContainer = findViewById(R.id.ratio_container);
        ratioContainer.setVisibility(INVISIBLE);
        cancelButton = (ImageView) findViewById(R.id.lsq_cancelButton);
        completeButton = (ImageView) findViewById(R.id.lsq_completeButton);
        returnButton = findViewById(R.id.btn_return);
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        LinearLayout ly = findViewById(R.id.ly_ratio_content);
        for (int i = 0; i < ly.getChildCount(); i++) {
            View v = ly.getChildAt(i);
            v.setOnClickListener(ratioClickListener);
        }

    }

    private void initViews() {
        ratioImage = (ImageView) findViewById(R.id.iv_ratio);
        ratioButton = (FrameLayout) findViewById(R.id.btn_ratio);
        styleScrollView = (FrameStyleScrollView) findViewById(R.id.frame_style_scroll_view);
        bindRatioViews();
        setImageStyle(selectedRatio);
        ratioButton.setOnClickListener(this);

    }

    /**
     * The panel is made visible before the reveal so the circle, growing from 0 to the diagonal
     * over 300 ms, is drawn.
     */
    private void showRatioPanel() {
        ratioContainer.setVisibility(VISIBLE);
        int r = (int) Math.hypot(ratioContainer.getMeasuredWidth(), ratioContainer.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(ratioContainer, ratioButton.getWidth() / 2, ratioButton.getHeight() / 2, 0, r);
        circularReveal.setDuration(300);
        circularReveal.start();
    }

    /**
     * An index outside 0 to 11 leaves the icon unchanged.
     */
    private void setImageStyle(int ratio) {
        switch (ratio) {
            case 0:
                ratioImage.setImageResource(R.mipmap.btn_11);
                break;
            case 1:
                ratioImage.setImageResource(R.mipmap.btn_34);
                break;
            case 2:
                ratioImage.setImageResource(R.mipmap.btn_43);
                break;
            case 3:
                ratioImage.setImageResource(R.mipmap.btn_54);
                break;
            case 4:
                ratioImage.setImageResource(R.mipmap.btn_45);
                break;
            case 5:
                ratioImage.setImageResource(R.mipmap.btn_32);
                break;
            case 6:
                ratioImage.setImageResource(R.mipmap.btn_23);
                break;
            case 7:
                ratioImage.setImageResource(R.mipmap.btn_169);
                break;
            case 8:
                ratioImage.setImageResource(R.mipmap.btn_916);
                break;
            case 9:
                ratioImage.setImageResource(R.mipmap.btn_12);
                break;
            case 10:
                ratioImage.setImageResource(R.mipmap.btn_fb);
                break;
            case 11:
                ratioImage.setImageResource(R.mipmap.btn_twitter);
                break;
        }

    }

    @Override
    public void onItemClicked(BaseResInfo info) {
        // Items other than TPhotoCollageComposeInfo are ignored. A masked style picked under
        // another ratio forces index 0, lights the 1:1 icon, unlights the previous button and
        // records btn_11 as current, so a later 1:1 tap is a no-op. The listener then receives the
        // possibly adjusted ratio.
        if (info instanceof TPhotoCollageComposeInfo) {
            TPhotoCollageComposeInfo ci = (TPhotoCollageComposeInfo) info;
            selectedInfo = ci;
            if (selectedInfo.hasMaskInfo() && selectedRatio != 0) {
                selectedRatio = 0;
                ImageView ratio11ImageView = findViewById(R.id.iv_11);
                if (ratio11ImageView != null) {
                    ratio11ImageView.setSelected(true);
                }
                if (selectedRatioButton != null) {
                    selectedRatioButton.getChildAt(0).setSelected(false);
                }
                selectedRatioButton = findViewById(R.id.btn_11);
                setImageStyle(selectedRatio);
            }
            if (styleListener != null) {
                styleListener.onStyleSelected(selectedRatio, ci);
            }
        }
    }

    /**
     * 清除当前选中的模型
     */
    public void resetSelection() {
        selectedInfo = null;
    }

    /**
     * 关闭比例选择面板
     */
    public void closeRatioPanel() {
        hideRatioPanel();
    }

    /**
     * 判断当前是否处于关闭状态
     *
     * @return 是否处于关闭面板状态
     */
    public boolean getClose() {
        return ratioContainer.getVisibility() == INVISIBLE;
    }

    /**
     * 获取列表中的第一个模型
     *
     * @return 默认模型，列表为空时返回null
     */
    public TPhotoCollageComposeInfo getDefaultComposeInfo() {
        if (null != composeInfos && composeInfos.size() > 0) {
            return composeInfos.get(0);
        }
        return null;
    }

    /**
     * 获取当前选中的模型，没有选中时返回默认模型
     *
     * @return 选中的模型
     */
    public TPhotoCollageComposeInfo getLastComposeInfo() {
        return selectedInfo == null ? getDefaultComposeInfo() : selectedInfo;
    }

    public void setOnModuleClickListener(ModuleClickListener listener) {
        this.styleListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, complete and return all just close the ratio panel; the ratio was already
        // applied when its button was tapped.
        switch (v.getId()) {
            case R.id.btn_ratio:
                showRatioPanel();
                break;
            case R.id.lsq_cancelButton:
            case R.id.lsq_completeButton:
                hideRatioPanel();
                break;

            case R.id.btn_return:
                closeRatioPanel();
                break;
            default:
                break;
        }
    }

}
