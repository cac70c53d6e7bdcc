/*
 * A SeekBar with a text label that turns slider progress into a playback speed. The inner bar
 * reports to this view, which updates the speed first and then forwards each event to the listener
 * set from outside, so that listener reads the new value from getSpeed. When needShowProgress is
 * on, the label is shown on touch and can be faded out through hideProgressText.
 */
package com.velritia.collage.video.view;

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

import com.velritia.vhs.glitch.R;

public class SpeedSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final String tag = "TextSeekBar";
    private SeekBar seekBar;
    private TextView progressText;
    private SeekBar.OnSeekBarChangeListener changeListener;
    private final int stepCount = 30;
    private boolean needShowProgress = false;
    /**
     * With max 90 the speed runs from 0.5x at progress 0 to 0.5 + 15/10 = 2.0x at 90.
     */
    private int max = 90;
    private float speed = 1.0f;

    public SpeedSeekBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public SpeedSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpeedSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_speed_seek_bar, this);
        seekBar = findViewById(R.id.seek_bar);
        progressText = findViewById(R.id.tv_progress);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(max);
        progressText.setVisibility(VISIBLE);
    }

    private void showProgressText() {
        if (!needShowProgress) return;
        // Cancelling a pending fade keeps it from hiding the label while the user is touching the
        // bar.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        progressText.clearAnimation();
        progressText.setVisibility(VISIBLE);
    }

    private AlphaAnimation fadeAnimation = null;

    private void setTextProgress(int progress) {
        // Integer division makes each 6 progress units one 0.1x step: 35 gives 1.0x and 36 gives
        // 1.1x. While the label is not visible, only its text keeps its old value.
        speed = 0.5f + progress / 6 / 10f;
        if (progressText.getVisibility() != View.VISIBLE) return;
        progressText.setText(String.format("%.1fx", speed));
    }

    public void hideProgressText() {
        if (!needShowProgress) return;

        if (progressText == null) return;

        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }

        progressText.clearAnimation();
        // The fade waits 300 ms and then runs for 150 ms. fillAfter is false, so onAnimationEnd
        // resets the view to full alpha and hides it, and it reappears fully opaque at the next
        // showProgressText.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(150);
        fadeAnimation.setStartOffset(300);
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressText.setAlpha(1);
                progressText.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        progressText.startAnimation(fadeAnimation);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Speed is updated before forwarding, which VideoSpeedFragment relies on when it compares
        // getSpeed with its last value.
        setTextProgress(progress);
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showProgressText();
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setMax(int max) {
        this.max = max;
        // Only the bar's range changes; setTextProgress keeps the same six units per step, so a
        // larger max allows speeds above 2.0x.
        seekBar.setMax(max);
    }

    public void setNeedShowProgress(boolean needShowProgress) {
        this.needShowProgress = needShowProgress;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setProgress(int i) {
        this.seekBar.setProgress(i);
        // SeekBar.setProgress does not notify its listener when the value is unchanged, so speed
        // is recomputed here directly to stay in step with i.
        setTextProgress(i);
    }

    public void setTextProgressString(String progress) {
        // Writes only the label text; the speed and the bar are left as they are.
        this.progressText.setText(progress);
    }
}
