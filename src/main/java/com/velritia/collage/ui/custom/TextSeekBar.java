/*
 * Wraps a SeekBar with a number label that appears while the user drags and fades out after
 * release. The bar reports each callback to this view, which updates the label and then passes the
 * same call on to an optional outer listener. The label is used only when needShowProgress has
 * been turned on. Otherwise showing and hiding are skipped and the text stays invisible, since
 * setTextProgress writes only to a visible label. A new drag cancels any pending fade, so quick
 * repeated touches keep the label shown.
 */
package com.velritia.collage.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

/**
 * 进度条（文本）
 */
public class TextSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final String tag = "TextSeekBar";


    private TextView progressText;
    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener listener;

    private final int defaultOffset = 30;
    private int trackWidth; // seekBar 宽度




    /**
     * Cached copy of the limit given to setMax. getMax returns this value, not the bar's own
     * limit, so it reads 100 until setMax is called.
     */
    private int max = 100;
    private int progress = 0;


    private int thumbOffset = 0;

    private boolean needShowProgress = false;

    private AlphaAnimation fadeAnimation = null;


    public TextSeekBar(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TextSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        View.inflate(getContext(), R.layout.view_text_seek_bar, this);

        seekBar = findViewById(R.id.seek_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        // This view takes the bar's only listener slot, so outside code must register through
        // setOnSeekBarChangeListener, which is chained behind it.
        seekBar.setOnSeekBarChangeListener(this);

        // 进度文字 初始 不可见
        progressText.setVisibility(View.INVISIBLE);

        thumbOffset = DensityUtils.dp2px(19);
        // The width is the screen width minus 19dp on each side and another 26dp. At density 2 on
        // a 1080px screen that is 1080 - 76 - 52 = 952px.
        trackWidth = DensityUtils.getScreenWidth(getContext()) - thumbOffset * 2 - DensityUtils.dp2px(26);

    }


    private void showProgressText() {
        if (!needShowProgress) {
            return;
        }

        // Cancelling a running fade can run its end callback, which hides the text, so VISIBLE has
        // to be set after the cancel and not before it. The cancelled fade is dropped so that a
        // late end callback from it is ignored.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        progressText.clearAnimation();
        progressText.setVisibility(View.VISIBLE);
        setTextProgress(seekBar.getProgress());
    }

    /**
     * The text is only written while it is visible. When it is shown, it picks up the current
     * progress.
     */
    private void setTextProgress(int progress) {
        if (progressText.getVisibility() != View.VISIBLE) {
            return;
        }
        progressText.setText(String.valueOf(progress));
    }


    public void hideProgressText() {
        if (!needShowProgress) {
            return;
        }

        if (progressText == null) {
            return;
        }
        // A fade still pending from an earlier release is stopped, so only one fade is attached to
        // the label at a time.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        progressText.clearAnimation();

        // Fades from opaque to transparent over 150 ms after a 300 ms wait, so the number stays
        // readable briefly after release.
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(150);
        fadeAnimation.setStartOffset(300);
        // With fill-after off, the view snaps back to full opacity when the animation ends, which
        // is why the end callback has to hide it.
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fade that was replaced by a newer one, or dropped when the label was shown
                // again, must not hide the label.
                if (animation != fadeAnimation) {
                    return;
                }
                // Keeps the view's own alpha at full, so the next time the label is shown it is
                // opaque.
                progressText.setAlpha(1f);
                progressText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        progressText.startAnimation(fadeAnimation);
    }


    public int getMax() {
        return max;
    }

    /**
     * Read from the bar itself, so it also reflects drags, unlike the progress field, which
     * changes only through setProgress.
     */
    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is refreshed before the outer listener runs, so it already shows the new value
        // when that listener reacts.
        setTextProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showProgressText();
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideProgressText();
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    // set

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max);
    }

    public void setNeedShowProgress(boolean needShowProgress) {
        this.needShowProgress = needShowProgress;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
        setTextProgress(progress);
    }

    /**
     * Writes even while the label is hidden. The next progress change during a drag replaces this
     * text with the number.
     */
    public void setTextProgressString(String text) {
        progressText.setText(text);
    }
}
