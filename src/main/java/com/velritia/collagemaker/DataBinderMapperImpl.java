/*
 * Resolves data-binding layouts for this module. getDataBinder turns a layout resource id into an
 * internal code, checks the root view's tag against the expected "layout/<name>_0" string and
 * builds the matching binding. getLayoutId maps such a tag back to the resource id.
 * collectDependencies adds the data-binding library's base adapters mapper alongside this one.
 * Layouts not in the tables yield null or 0.
 */
package com.velritia.collagemaker;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velritia.collagemaker.databinding.ActivityVideoPlayBindingImpl;
import com.velritia.collagemaker.databinding.FragmentVideoSpeedBindingImpl;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int VIDEO_PLAY_LAYOUT_ID = 1;
  private static final int VIDEO_SPEED_LAYOUT_ID = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, and the codes start at 1, so 0 marks a layout
   * this mapper does not know.
   */
  private static final SparseIntArray LAYOUT_ID_CODES = new SparseIntArray(2);

  static {
    LAYOUT_ID_CODES.put(R.layout.activity_video_play, VIDEO_PLAY_LAYOUT_ID);
    LAYOUT_ID_CODES.put(R.layout.fragment_video_speed, VIDEO_SPEED_LAYOUT_ID);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return ViewBindingIdNames.ID_TO_NAME.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int code = LAYOUT_ID_CODES.get(layoutId);
    if(code > 0) {
      final Object tag = view.getTag();
      // A root without a tag cannot be matched to a layout variant, so this throws at once instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(code) {
        case  VIDEO_PLAY_LAYOUT_ID: {
          if("layout/activity_video_play_0".equals(tag)) {
            return new ActivityVideoPlayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_play is invalid. Received: " + tag);
        }
        case  VIDEO_SPEED_LAYOUT_ID: {
          if("layout/fragment_video_speed_0".equals(tag)) {
            return new FragmentVideoSpeedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_speed is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // Returns null for an empty array, an unknown layout or a tagged first view. Otherwise the
    // first view of a known layout has no tag, and the call throws.
    if(view == null || view.length == 0 || LAYOUT_ID_CODES.get(layoutId) <= 0
        || view[0].getTag() != null) {
      return null;
    }
    throw new RuntimeException("view must have a tag");
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.TAG_TO_LAYOUT_ID.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutIdLookup {

    static final HashMap<String, Integer> TAG_TO_LAYOUT_ID = new HashMap<String, Integer>(2);

    static {
      TAG_TO_LAYOUT_ID.put("layout/activity_video_play_0", R.layout.activity_video_play);
      TAG_TO_LAYOUT_ID.put("layout/fragment_video_speed_0", R.layout.fragment_video_speed);
    }
  }

  private static class ViewBindingIdNames {

    static final SparseArray<String> ID_TO_NAME = new SparseArray<String>(1);

    static {
      // Id 0 is the only entry, named "_all"; any other id yields null.
      ID_TO_NAME.put(0, "_all");
    }
  }
}
