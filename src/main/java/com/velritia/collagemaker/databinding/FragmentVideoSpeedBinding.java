/*
 * Abstract binding for the fragment_video_speed layout, holding final references to its four views
 * with ids, which FragmentVideoSpeedBindingImpl fills from its mapped slots. Every inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_video_speed. They use DataBindingUtil.getDefaultComponent() when no component
 * is given.
 */
package com.velritia.collagemaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velritia.collage.video.view.SpeedSeekBar;
import com.velritia.vhs.glitch.R;

public abstract class FragmentVideoSpeedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnOk;

  @NonNull
  public final FrameLayout lyActionTop;

  @NonNull
  public final SpeedSeekBar speedSeekBar;

  @NonNull
  public final TextView tvActionTitle;

  /**
   * The subclass must pass its slots in this parameter order; the four views differ in type, so a
   * swapped slot would fail at its cast.
   */
  protected FragmentVideoSpeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnOk, FrameLayout lyActionTop, SpeedSeekBar speedSeekBar, TextView tvActionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.lyActionTop = lyActionTop;
    this.speedSeekBar = speedSeekBar;
    this.tvActionTitle = tvActionTitle;
  }

  @NonNull
  public static FragmentVideoSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the root's layout params are dropped until it is added to a
    // parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_video_speed, null, false, component);
  }

  @NonNull
  public static FragmentVideoSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_video_speed, parent, attachToParent, component);
  }

  public static FragmentVideoSpeedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVideoSpeedBinding bind(@NonNull View view, @Nullable Object component) {
    // The view tree must carry this layout's tag for the lookup to produce this binding.
    return (FragmentVideoSpeedBinding) ViewDataBinding.bind(component, view, R.layout.fragment_video_speed);
  }
}
