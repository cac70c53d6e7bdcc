/*
 * A panel with a speed slider and an ok button that pushes playback speed to the hosting activity.
 * onCreateView inflates the binding and hooks up the button, and onStart then resets the slider to
 * 1.0x and installs its listener, so each start begins at normal speed. Slider moves reach
 * VideoPlayActivity.setSpeed only when the derived speed changes. The ok button reports through
 * the callback and closes the panel.
 */
package com.velritia.collage.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velritia.collage.ui.common.BaseFragment4;
import com.velritia.collage.ui.common.RetryCallback;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.video.VideoPlayActivity;
import com.velritia.collagemaker.databinding.FragmentVideoSpeedBinding;
import com.velritia.vhs.glitch.R;

public class VideoSpeedFragment extends BaseFragment4 {
    private RetryCallback callback;

    public static VideoSpeedFragment newInstance(Context context, RetryCallback callback) {
        Fragment fragment = Fragment.instantiate(context, VideoSpeedFragment.class.getName());
        ((VideoSpeedFragment) fragment).callback = callback;
        return (VideoSpeedFragment) fragment;
    }

    private FragmentVideoSpeedBinding binding;
    private float speed = 1.0f;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVideoSpeedBinding.inflate(inflater, container, false);
        binding.btnOk.setOnClickListener(this::onViewClicked);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because it needs the binding that onCreateView has already built;
        // the listener set inside replaces any listener from an earlier start rather than adding a
        // second one.
        initSpeedSeekBar();
    }

    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (callback != null) {
                    callback.onCancel();
                }
                dismissSelf();
                break;
        }
    }

    private void initSpeedSeekBar() {
        binding.speedSeekBar.setNeedShowProgress(true);
        // SpeedSeekBar maps 33 to 0.5 + 33/6/10 = 0.5 + 5/10 = 1.0, which matches the label text
        // and the initial speed field.
        binding.speedSeekBar.setProgress(33);
        binding.speedSeekBar.setTextProgressString("1.0x");
        binding.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugLog.logMessage("onProgressChanged progress = " + progress);
                // SpeedSeekBar updates its speed before forwarding the event, so getSpeed already
                // holds the new value; a move within one six-unit band, such as 33 to 35, keeps
                // 1.0 and returns here without calling the activity.
                if (speed == binding.speedSeekBar.getSpeed()) {
                    return;
                }
                speed = binding.speedSeekBar.getSpeed();
                DebugLog.logMessage("speed = " + speed);
                if (getActivity() instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) getActivity()).setSpeed(speed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
