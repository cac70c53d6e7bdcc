package com.velritia.collagemaker;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.velritia.collagemaker.databinding.ActivityVideoPlayBinding;
import com.velritia.collagemaker.databinding.FragmentVideoSpeedBinding;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void layoutsBindThroughTheRegisteredMapper() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ActivityVideoPlayBinding play = DataBindingUtil.inflate(inflater, R.layout.activity_video_play, null, false);
        assertSame(play.getRoot().findViewById(R.id.video_surfaceView), play.videoSurfaceView);
        assertSame(play.getRoot().findViewById(R.id.btn_filter2), play.btnFilter2);
        assertNull(play.getRoot().getTag());

        FragmentVideoSpeedBinding speed = FragmentVideoSpeedBinding.inflate(inflater, null, false);
        assertSame(speed, DataBindingUtil.getBinding(speed.getRoot()));
        assertSame(speed.getRoot().findViewById(R.id.speed_seek_bar), speed.speedSeekBar);
    }
}
