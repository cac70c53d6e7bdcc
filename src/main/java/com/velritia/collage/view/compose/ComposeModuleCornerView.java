/*
 * Offers two seek bars, one for corner radius and one for border width, that turn slider progress
 * into pixels and report it to a CornorChangeListener. Two setters move the bars to match existing
 * pixel values. The scale is three progress steps per dp, and the text beside each bar shows the
 * raw progress.
 */
package com.velritia.collage.view.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;

public class ComposeModuleCornerView extends FrameLayout {

    /**
     * 控件圆角大小的调节
     */
    SeekBar radiusSeekBar;
    TextView radiusText;
    /**
     * 控件边框粗细的调整
     */
    SeekBar edgeSeekBar;
    TextView edgeText;

    CornorChangeListener listener;

    public ComposeModuleCornerView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_cornor, this, true);
        initSeekBars();
    }

    public ComposeModuleCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_cornor, this, true);
        initSeekBars();
    }

    private void initSeekBars() {
        radiusText = findViewById(R.id.tv_corner);
        edgeText = findViewById(R.id.tv_edge);

        radiusSeekBar = findViewById(R.id.module_seek_bar_corner);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is divided by 3 and truncated to whole dp before ScreenUtils turns it
                // into pixels: progress 10 gives 3 dp, and 11 also gives 3 dp.
                int radius = ScreenUtils.dp2px(getContext(), (int) (progress / 3f));
                if (listener != null) {
                    listener.onRadiusChanged(radius);
                }
                radiusText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        edgeSeekBar = findViewById(R.id.module_seek_bar_edge);
        edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the same three-steps-per-dp scale as the radius bar, so the listener only
                // ever receives pixel values for whole dp.
                int edge = ScreenUtils.dp2px(getContext(), (int) (progress / 3f));
                if (listener != null) {
                    listener.onEdgeChanged(edge);
                }
                edgeText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 设置默认的圆角范围进度值
     *
     * @param radius 半径信息
     */
    public void setRadius(float radius) {
        // Reverses the listener mapping: pixels become whole dp, then are multiplied by 3. A 3 dp
        // radius gives progress 9, so a bar dragged to 10 reads back as 9. A changed progress also
        // fires onProgressChanged, which notifies any listener already set.
        int progress = ScreenUtils.px2dp(getContext(), radius) * 3;
        radiusSeekBar.setProgress(progress);
        radiusText.setText(String.valueOf(progress));
    }

    /**
     * 设置默认的边框范围进度值
     *
     * @param egde 边框信息
     */
    public void setEdge(float egde) {
        // Same mapping as setRadius, applied to the border bar.
        int progress = ScreenUtils.px2dp(getContext(), egde) * 3;
        edgeSeekBar.setProgress(progress);
        edgeText.setText(String.valueOf(progress));
    }

    public interface CornorChangeListener {
        void onRadiusChanged(int radius);

        void onEdgeChanged(int edge);
    }

    public void setOnCornorChangeListener(CornorChangeListener listener) {
        this.listener = listener;
    }
}
