/*
 * A dialog-style fragment with two buttons that report the user's choice through a RetryCallback
 * and then close it. newInstance creates it and hands over the callback, and initView wires both
 * buttons to onViewClicked, which dispatches on the view id. The cancel button calls onRetry and
 * the ok button calls onCancel; either way dismissSelf follows.
 */
package com.velritia.collage.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velritia.collage.ui.common.BaseFragment4;
import com.velritia.collage.ui.common.RetryCallback;
import com.velritia.collage.util.DebugLog;
import com.velritia.vhs.glitch.R;

public class VideoFilterFragment extends BaseFragment4 {
    private RetryCallback callback;

    /**
     * The callback lives only in a field, not in the arguments bundle, so a copy the framework
     * recreates from saved state has a null callback; the null checks in onViewClicked allow for
     * that.
     */
    public static VideoFilterFragment newInstance(Context context, RetryCallback callback) {
        Fragment fragment = Fragment.instantiate(context, VideoFilterFragment.class.getName());
        ((VideoFilterFragment) fragment).callback = callback;
        return (VideoFilterFragment) fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setLayoutRes(R.layout.fragment_video_filter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(ViewGroup root) {
        findView(R.id.btn_cancel).setOnClickListener(this::onViewClicked);
        findView(R.id.btn_ok).setOnClickListener(this::onViewClicked);
    }

    public void onViewClicked(View v) {
        DebugLog.logMessage("VideoFilterFragment onViewClicked ");
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (callback != null) {
                    callback.onRetry();
                }
                dismissSelf();
                break;
            case R.id.btn_ok:
                if (callback != null) {
                    callback.onCancel();
                }
                dismissSelf();
                break;
        }
    }
}
