/*
 * Builds a two-level filter picker: a folder strip of packs, and a container with the filter strip
 * and a back button, where only one level is visible at a time. Tapping a pack that FilterManager
 * already holds fills the filter strip with that pack's filters and swaps the two views. A pack
 * that is not held is passed on to groupItemListener. The back button returns to the folders, and
 * the "more" tile opens CustomFilterMaterialActivity through the activity given to setActivity, so
 * setActivity must be called before that tile can do anything.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.vhs.glitch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CVFilterWithGroupScrollView extends FrameLayout implements View.OnClickListener, CVFilterFolderScrollView.FolderItemListener {
    private static final String TAG = "CVFilterWithGroupScrollView";
    private CVFilterFolderScrollView folderScrollView;
    private CVFilterScrollView filterScrollView;
    private FrameLayout backButton;
    private FrameLayout subFilterContainer;
    private CVFilterFolderScrollView.FolderItemListener groupItemListener;
    private ArrayList<FilterPack> groups;

    public CVFilterWithGroupScrollView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CVFilterWithGroupScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CVFilterWithGroupScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void showFolderView() {
        subFilterContainer.setVisibility(INVISIBLE);
        folderScrollView.setVisibility(VISIBLE);
    }

    private void showFilters(int groupId) {
        // The group is used without a null check, so the id must resolve in FilterManager;
        // onGroupClick ensures this with hasGroup, but setSelectGroupId leaves it to its caller.
        FilterPack group = FilterManager.getInstance().findGroupById(groupId);
        // This color is used only for filters whose own pack color is empty.
        filterScrollView.setTextbgColor(group.backgroundColor);
        filterScrollView.setFilterData(group.filters);
        subFilterContainer.setVisibility(VISIBLE);
        folderScrollView.setVisibility(INVISIBLE);
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_filter_with_group, this);
        folderScrollView = findViewById(R.id.filter_group_scroll_view);
        folderScrollView.setItemClickListener(this);
        // groups is still null here, so the folder strip holds only the "more" tile until
        // setGroupInfos is called.
        folderScrollView.setGroupInfos(groups);
        backButton = findViewById(R.id.btn_filter_back);
        backButton.setOnClickListener(this);
        subFilterContainer = findViewById(R.id.sub_filter_container);
        // The picker starts at the folder level.
        subFilterContainer.setVisibility(INVISIBLE);
        filterScrollView = findViewById(R.id.filter_scroll_view);
    }

    @Override
    public void onGroupClick(FilterPack groupSku) {
        if (groupSku == null) {
            return;
        }
        // A pack that is not held is handed off so the caller can fetch it; it is not shown here.
        if (FilterManager.getInstance().hasGroup(groupSku.id)) {
            showFilters(groupSku.id);
        } else {
            if (groupItemListener != null) {
                groupItemListener.onGroupClick(groupSku);
            }
        }
    }

    public void refreshGroups() {
        folderScrollView.refresh();
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click here returns to the folder strip.
        showFolderView();
    }

    private WeakReference<Activity> activityRef;

    public void setActivity(Activity activity) {
        if (activity != null) {
            // A weak reference keeps the view from holding the activity alive, and a null argument
            // keeps the previous reference.
            activityRef = new WeakReference<>(activity);
        }
    }

    public void setFilterItemListener(FilterSelectListener listener) {
        filterScrollView.setListener(listener);
    }

    public void setGroupInfos(ArrayList<FilterPack> groups) {
        this.groups = groups;
        folderScrollView.setGroupInfos(groups);
    }


    public void setGroupItemListener(CVFilterFolderScrollView.FolderItemListener groupItemListener) {
        this.groupItemListener = groupItemListener;
    }

    public void setSelectGroupId(int groupId) {
        showFilters(groupId);
    }

    @Override
    public void onBackClick() {
        if (activityRef != null) {
            // get() returns null once the activity has been collected, and that null is passed on
            // to start.
            CustomFilterMaterialActivity.start(activityRef.get());
        }
    }
}
