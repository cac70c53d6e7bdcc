/*
 * Concrete binding for activity_video_play. The static table gives each view id a slot number.
 * ViewDataBinding.mapBindings walks the root and fills a 27-slot array with slot 0 as the root,
 * and the private constructor casts slots 1 to 26 into the superclass fields. The layout has no
 * variables or expressions, so the dirty flag only records that a rebind was requested, and
 * executeBindings just clears it.
 */
package com.velritia.collagemaker.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.velritia.vhs.glitch.R;

public class ActivityVideoPlayBindingImpl extends ActivityVideoPlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers index the array from mapBindings and must match the constructor's casts;
        // e.g. btn_cancel is slot 7, and bindings[7] is passed as the FrameLayout btnCancel.
        sViewsWithIds.put(R.id.video_container, 1);
        sViewsWithIds.put(R.id.video_surfaceView, 2);
        sViewsWithIds.put(R.id.play_action_layout, 3);
        sViewsWithIds.put(R.id.btn_replay, 4);
        sViewsWithIds.put(R.id.btn_play, 5);
        sViewsWithIds.put(R.id.ly_top, 6);
        sViewsWithIds.put(R.id.btn_cancel, 7);
        sViewsWithIds.put(R.id.btn_save, 8);
        sViewsWithIds.put(R.id.tv_save, 9);
        sViewsWithIds.put(R.id.bottom_parent_layout, 10);
        sViewsWithIds.put(R.id.bottom_layout, 11);
        sViewsWithIds.put(R.id.video_menu_layout, 12);
        sViewsWithIds.put(R.id.ly_video_seekbar, 13);
        sViewsWithIds.put(R.id.video_clip_seek_bar, 14);
        sViewsWithIds.put(R.id.ly_time_container, 15);
        sViewsWithIds.put(R.id.tv_current_time, 16);
        sViewsWithIds.put(R.id.tv_total_time, 17);
        sViewsWithIds.put(R.id.bottom_scrollview, 18);
        sViewsWithIds.put(R.id.btn_cut, 19);
        sViewsWithIds.put(R.id.btn_ratio, 20);
        sViewsWithIds.put(R.id.btn_filter, 21);
        sViewsWithIds.put(R.id.btn_bg, 22);
        sViewsWithIds.put(R.id.btn_speed, 23);
        sViewsWithIds.put(R.id.btn_rotate, 24);
        sViewsWithIds.put(R.id.btn_filter1, 25);
        sViewsWithIds.put(R.id.btn_filter2, 26);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts at -1 so a binding is pending from the start; any nonzero value counts as pending.
     */
    private long mDirtyFlags = -1L;

    public ActivityVideoPlayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the array size: the root at slot 0 plus the 26 id slots in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityVideoPlayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.HorizontalScrollView) bindings[18]
            , (android.widget.Button) bindings[22]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[24]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.Button) bindings[23]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (com.velritia.collage.video.view.HorizontalVideoSeekBar) bindings[14]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (jp.co.cyberagent.android.gpuimage.camera.export.VideoProcessSurfaceView) bindings[2]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag that identified this view tree, then setRootTag attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change ever needs a rebind.
        return false;
    }

	@Override
	protected void executeBindings() {
		// With no expressions to evaluate, this only clears the dirty flag, which turns
		// hasPendingBindings false.
		synchronized(this) {
			mDirtyFlags = 0;
		}
	}
}
