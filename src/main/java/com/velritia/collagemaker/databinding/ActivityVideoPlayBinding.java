/*
 * Abstract binding for the activity_video_play layout, holding one final reference per view with
 * an id. ActivityVideoPlayBindingImpl fills these references once through the constructor by
 * casting each slot of its mapped view array. The static inflate and bind overloads all end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's resource id. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.video.view.HorizontalVideoSeekBar;

import jp.co.cyberagent.android.gpuimage.camera.export.VideoProcessSurfaceView;

public abstract class ActivityVideoPlayBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RelativeLayout bottomParentLayout;

  @NonNull
  public final HorizontalScrollView bottomScrollView;

  @NonNull
  public final Button btnBg;

  /**
   * The cancel and save controls are typed as FrameLayout, not Button.
   */
  @NonNull
  public final FrameLayout btnCancel;

  @NonNull
  public final Button btnCut;

  @NonNull
  public final Button btnFilter;

  @NonNull
  public final Button btnFilter1;

  @NonNull
  public final Button btnFilter2;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnRatio;

  @NonNull
  public final Button btnReplay;

  @NonNull
  public final Button btnRotate;

  @NonNull
  public final FrameLayout btnSave;

  @NonNull
  public final Button btnSpeed;

  @NonNull
  public final FrameLayout lyTimeContainer;

  @NonNull
  public final FrameLayout lyTop;

  @NonNull
  public final FrameLayout lyVideoSeekBar;

  @NonNull
  public final FrameLayout playActionLayout;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final HorizontalVideoSeekBar videoClipSeekBar;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final LinearLayout videoMenuLayout;

  @NonNull
  public final VideoProcessSurfaceView videoSurfaceView;

  /**
   * Parameters come in alphabetical order of field name. ActivityVideoPlayBindingImpl must pass
   * its array slots in exactly this order, because several neighbouring parameters share a type
   * and a swap between them would still compile and run.
   */
  protected ActivityVideoPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLayout, RelativeLayout bottomParentLayout,
      HorizontalScrollView bottomScrollView, Button btnBg, FrameLayout btnCancel, Button btnCut,
      Button btnFilter, Button btnFilter1, Button btnFilter2, Button btnPlay, Button btnRatio,
      Button btnReplay, Button btnRotate, FrameLayout btnSave, Button btnSpeed,
      FrameLayout lyTimeContainer, FrameLayout lyTop, FrameLayout lyVideoSeekBar,
      FrameLayout playActionLayout, TextView tvCurrentTime, TextView tvSave, TextView tvTotalTime,
      HorizontalVideoSeekBar videoClipSeekBar, FrameLayout videoContainer,
      LinearLayout videoMenuLayout, VideoProcessSurfaceView videoSurfaceView) {
    // _localFieldCount is the number of observable fields the base class tracks; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLayout = bottomLayout;
    this.bottomParentLayout = bottomParentLayout;
    this.bottomScrollView = bottomScrollView;
    this.btnBg = btnBg;
    this.btnCancel = btnCancel;
    this.btnCut = btnCut;
    this.btnFilter = btnFilter;
    this.btnFilter1 = btnFilter1;
    this.btnFilter2 = btnFilter2;
    this.btnPlay = btnPlay;
    this.btnRatio = btnRatio;
    this.btnReplay = btnReplay;
    this.btnRotate = btnRotate;
    this.btnSave = btnSave;
    this.btnSpeed = btnSpeed;
    this.lyTimeContainer = lyTimeContainer;
    this.lyTop = lyTop;
    this.lyVideoSeekBar = lyVideoSeekBar;
    this.playActionLayout = playActionLayout;
    this.tvCurrentTime = tvCurrentTime;
    this.tvSave = tvSave;
    this.tvTotalTime = tvTotalTime;
    this.videoClipSeekBar = videoClipSeekBar;
    this.videoContainer = videoContainer;
    this.videoMenuLayout = videoMenuLayout;
    this.videoSurfaceView = videoSurfaceView;
  }

  @NonNull
  public static ActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's layout attributes have no parent to build params from, so
    // they are dropped until the view is added somewhere.
    return ViewDataBinding.inflateInternal(inflater, com.velritia.vhs.glitch.R.layout.activity_video_play, null, false, component);
  }

  @NonNull
  public static ActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true the root is added to parent; with false, parent only supplies the
    // layout params.
    return ViewDataBinding.inflateInternal(inflater, com.velritia.vhs.glitch.R.layout.activity_video_play, parent, attachToParent, component);
  }

  /**
   * Binds an already-inflated view tree; the root must carry the tag that marks it as this layout.
   */
  public static ActivityVideoPlayBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVideoPlayBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the lookup by this layout id returned this layout's binding.
    return (ActivityVideoPlayBinding) ViewDataBinding.bind(component, view, com.velritia.vhs.glitch.R.layout.activity_video_play);
  }
}
