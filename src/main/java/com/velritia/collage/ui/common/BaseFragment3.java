package com.velritia.collage.ui.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.util.BitmapFileSaver;

import java.io.File;

/**
 * An editor screen on one image. The host hands it the image (setBitmap, or setSourcePath for a
 * screen that loads its own) and gets a CustomPhotoResult back. The subclasses name the same
 * hooks differently, so the base calls every name of a hook and each subclass overrides one.
 */
public abstract class BaseFragment3 extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int layoutId;
    private ViewGroup rootView;
    private Bitmap bitmap;
    private String sourcePath;

    protected void setLayoutId(@LayoutRes int layoutResId) {
        layoutId = layoutResId;
    }

    protected void setLayoutRes(@LayoutRes int layoutResId) {
        setLayoutId(layoutResId);
    }

    protected void setRootViewLayoutId(@LayoutRes int layoutResId) {
        setLayoutId(layoutResId);
    }

    protected void setRootLayoutId(@LayoutRes int layoutResId) {
        setLayoutId(layoutResId);
    }

    protected int getLayoutRes() {
        return layoutId;
    }

    /**
     * Inflates the layout set before this runs (none when 0) and calls the view hooks on it
     * before returning, so findView works inside them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            return null;
        }
        rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
        initContent(rootView);
        onViewReady(rootView);
        onLayoutLoaded(rootView);
        loadView(rootView);
        onViewLoaded(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            onViewDestroyed(rootView);
            rootView = null;
        }
    }

    protected void initContent(ViewGroup root) {
    }

    protected void onViewReady(ViewGroup root) {
    }

    protected void onLayoutLoaded(ViewGroup root) {
    }

    protected void loadView(ViewGroup root) {
    }

    protected void onViewLoaded(ViewGroup root) {
    }

    protected void onViewDestroyed(ViewGroup root) {
    }

    protected <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected View getViewById(int id) {
        return findView(id);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    protected Bitmap getInputImage() {
        return bitmap;
    }

    protected Bitmap getImage() {
        return bitmap;
    }

    protected Bitmap getSourceImage() {
        return bitmap;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    protected String getSourcePath() {
        return sourcePath;
    }

    // Settings that hosts hand in and no screen here reads: nothing to keep them for.

    public void setOutputFile(File file) {
    }

    public void setAdEnabled(boolean enabled) {
    }

    public void setSingleSelect(boolean single) {
    }

    public void setFullScreen(boolean full) {
    }

    public void setStandalone(boolean standalone) {
        setFullScreen(standalone);
    }

    public void setFlagEnabled(boolean enabled) {
        setFullScreen(enabled);
    }

    /**
     * Stores the result's bitmap in a new temp file (unless it has a file already), then calls
     * one result hook: the sync one on the main thread, the async one on any other thread, from
     * which the subclass hops to the main thread itself.
     */
    protected void deliverResult(CustomPhotoResult result) {
        if (result.file == null) {
            result.file = BitmapFileSaver.saveToTempFile(result.bitmap);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyProcessing(result);
            onImageSaved(result);
            onPreviewReady(result);
            onResult(result);
        } else {
            notifyProcessingAsync(result);
            onImageShare(result);
            onSaveRequested(result);
            onAsyncResult(result);
        }
    }

    protected void dispatchResult(CustomPhotoResult result) {
        deliverResult(result);
    }

    protected void postResult(CustomPhotoResult result) {
        deliverResult(result);
    }

    protected void notifyProcessing(CustomPhotoResult result) {
    }

    protected void onImageSaved(CustomPhotoResult result) {
    }

    protected void onPreviewReady(CustomPhotoResult result) {
    }

    protected void onResult(CustomPhotoResult result) {
    }

    protected void notifyProcessingAsync(CustomPhotoResult result) {
    }

    protected void onImageShare(CustomPhotoResult result) {
    }

    protected void onSaveRequested(CustomPhotoResult result) {
    }

    protected void onAsyncResult(CustomPhotoResult result) {
    }

    /**
     * The host has taken the result: the screen closes.
     */
    public void apply() {
        finish();
    }

    /**
     * Leaves the screen: a screen on the back stack is popped; the host's first screen finishes
     * the activity.
     */
    protected void finish() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void navigateBack() {
        finish();
    }

    protected void closeFragment() {
        finish();
    }

    protected void goBack() {
        finish();
    }

    /**
     * The host calls this on Back; false means the screen handled Back itself, true that the host
     * goes back as usual.
     */
    protected boolean onBackPressed() {
        return true;
    }

    protected void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void postToUi(Runnable runnable) {
        runOnMainThread(runnable);
    }
}
