package com.velritia.collage.ui.tusdk.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.view.EditImageView;
import com.velritia.vhs.glitch.R;

/**
 * The screen of the editor's pixel tools: the picture being edited, the tool's options and
 * level, Cancel (the picture stays as it was) and Done (the edited picture goes to the listener).
 * The tools work on the picture's pixels, an ARGB int per pixel, row by row.
 */
public abstract class EditToolFragment extends BaseEditFragment
        implements EditImageView.OnImageTouchListener, SeekBar.OnSeekBarChangeListener {

    protected EditImageView imageView;
    protected SeekBar seekBar;
    protected LinearLayout optionsBar;
    protected int width;
    protected int height;
    /** The picture handed in, and the edited one shown and handed on. */
    protected int[] source;
    protected int[] pixels;
    protected Bitmap result;

    protected abstract int getTitleRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutRes(R.layout.lsq_edit_tool_fragment);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onViewReady(ViewGroup root) {
        Bitmap input = getCurrentBitmap();
        width = input.getWidth();
        height = input.getHeight();
        source = new int[width * height];
        input.getPixels(source, 0, width, 0, 0, width, height);
        pixels = source.clone();
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        imageView = findView(R.id.lsq_imageView);
        imageView.setOnImageTouchListener(this);
        seekBar = findView(R.id.lsq_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        optionsBar = findView(R.id.lsq_optionsBar);
        ((TextView) findView(R.id.lsq_titleView)).setText(getTitleRes());
        findView(R.id.lsq_cancelButton).setOnClickListener(v -> cancel());
        findView(R.id.lsq_completeButton).setOnClickListener(v -> sendResult(getResult()));
        initTool();
        showPixels();
    }

    /** Sets up the tool's options and level; none by default. */
    protected void initTool() {
    }

    protected void showLevel(int max, int progress) {
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setVisibility(View.VISIBLE);
    }

    protected TextView addOption(CharSequence text, View.OnClickListener listener) {
        TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.lsq_edit_tool_option, optionsBar, false);
        option.setText(text);
        option.setOnClickListener(listener);
        optionsBar.addView(option);
        optionsBar.setVisibility(View.VISIBLE);
        return option;
    }

    protected void showPixels() {
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.setBitmap(result);
    }

    protected Bitmap getResult() {
        return result;
    }

    @Override
    public void onImageTouch(int action, float x, float y) {
    }

    /** The level moved to progress. */
    protected void onLevelChanged(int progress) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        onLevelChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    protected static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** The brightness of a colour, 0 to 255. */
    protected static float luma(int color) {
        return 0.299f * ((color >> 16) & 0xFF) + 0.587f * ((color >> 8) & 0xFF) + 0.114f * (color & 0xFF);
    }

    /** Mixes two colours: t 0 gives from, 1 gives to. */
    protected static int mix(int from, int to, float t) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            color |= (a + Math.round((b - a) * t)) << shift;
        }
        return color;
    }
}
