/*
 * A base Fragment that inflates a layout resource chosen by its subclass, keeps the root view so
 * that findView works, and passes that root to initView before returning it. The chosen layout has
 * to be set before onCreateView runs. The root reference is cleared in onDestroyView, so findView
 * returns null once the view is gone. Each lifecycle callback writes a log line, and the removal
 * helpers commit a remove transaction on the fragment manager.
 */
package com.velritia.collage.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.collage.util.DebugLog;

public abstract class BaseFragment4 extends Fragment {

    /**
     * Zero means no layout was chosen, and onCreateView then logs and returns null, so the
     * fragment shows no view.
     */
    private int layoutId = 0;

    /**
     * Holds the root from onCreateView until onDestroyView.
     */
    private ViewGroup rootView;

    protected final void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    protected void setLayoutId(@LayoutRes int layoutResId) {
        layoutId = layoutResId;
    }

    protected void setLayoutRes(@LayoutRes int layoutResId) {
        setLayoutId(layoutResId);
    }

    protected void setContentLayout(@LayoutRes int layoutResId) {
        setLayoutId(layoutResId);
    }

    /**
     * Called right after the layout is inflated, before onCreateView returns; findView works here.
     */
    protected void initView(ViewGroup root) {
    }

    /**
     * Searches the inflated layout, so it works from initView on, before getView() is set.
     */
    protected <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        DebugLog.logMessage(getClass().getSimpleName() + " onCreateView");
        if (getLayoutId() == 0) {
            DebugLog.logMessage("root layout cannot be null");
            return null;
        }
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager does the attaching. The cast needs the layout's root element to be a ViewGroup.
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference here makes findView return null instead of reaching views that
        // have been destroyed.
        rootView = null;
        DebugLog.logMessage(getClass().getSimpleName() + " onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logMessage(getClass().getSimpleName() + " onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logMessage(getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logMessage(getClass().getSimpleName() + " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logMessage(getClass().getSimpleName() + " onStop");
    }

    protected boolean shouldRetainState() {
        return false;
    }

    protected void removeSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // commit() schedules the removal rather than running it at once, and it throws if the
            // host's state has already been saved.
            fm.beginTransaction().remove(this).commit();
        }
    }

    protected void dismissSelf() {
        removeSelf();
    }

    protected void removeFragment() {
        removeSelf();
    }

}
