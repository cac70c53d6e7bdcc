/*
 * Shows a horizontal strip of filter-pack tiles: position 0 is a fixed "more" tile and the packs
 * given to setGroupInfos follow it. setGroupInfos rebuilds the private groups list and triggers a
 * full rebind, and FolderAdapter reads that same list by position on every bind, so the list
 * should change only through setGroupInfos. A tap on the "more" tile calls onBackClick on the
 * FolderItemListener, and a tap on any other tile calls onGroupClick with that tile's pack. Each
 * pack tile gets a badge based on whether FilterManager already holds the pack and on its rate and
 * lock rules.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import vip.VipUtils;

import java.util.ArrayList;

public class CVFilterFolderScrollView extends FrameLayout {
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Empty until setGroupInfos first runs, so the strip starts with no tiles; after that, index 0
     * is always the sentinel header entry.
     */
    private ArrayList<FilterPack> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private FolderItemListener itemClickListener;
    private final String tag = "CVFilterFolderScrollView";

    public interface FolderItemListener {

        void onGroupClick(FilterPack group);

        void onBackClick();
    }

    public CVFilterFolderScrollView(Context context) {
        super(context);
        initView();
    }

    public CVFilterFolderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CVFilterFolderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initHook() {
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_folder_filter_scroll, this);
        initHook();
        adapter = new FolderAdapter();
        recyclerView = findViewById(R.id.folder_recycler_view);
        // scrollToGroup casts the layout manager to LinearLayoutManager, so this must stay a
        // LinearLayoutManager (or a subclass).
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Each side of each tile gets 2dp, so neighbouring tiles end up 4dp apart.
            int offset = ScreenUtils.dp2px(getContext(), 2);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(offset, 0, offset, 0);
            }
        });
    }

    private void addHeaderItem() {
        // Create a header item
        FilterPack headerItem = new FilterPack();
        // onBindViewHolder checks for this id to draw the "more" tile, so any real pack that used
        // -200 would be drawn and handled as the "more" tile too.
        headerItem.id = -200; // Use a special ID for the header
        groups.add(headerItem);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls the list to the given group.
     */
    public void scrollToGroup(int groupId) {
        // Ids of zero or below are ignored, so the header's -200 id can never be a scroll target.
        if (recyclerView != null && groupId > 0) {
            // An id that is not in the list gives index 0, so the strip scrolls back to the "more"
            // tile.
            int index = indexOfGroup(groupId);
            recyclerView.scrollToPosition(index);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // scrollToPosition only makes the tile visible, while an offset of 0 here puts the
            // tile's left edge at the start of the strip.
            lm.scrollToPositionWithOffset(index, 0);
        }
    }

    private int indexOfGroup(int groupId) {
        // A linear search over a short list; if two entries share an id, the first one wins.
        for (int i = 0; i < groups.size(); i++) {
            if (groupId == groups.get(i).id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies the entries into this view's own list, after the "more" tile, so later changes to the
     * caller's list are not shown. Passing null leaves only the "more" tile.
     */
    public void setGroupInfos(ArrayList<FilterPack> groups) {
        // Clearing before adding the header keeps exactly one sentinel at index 0, however often
        // this is called.
        this.groups.clear();
        addHeaderItem();
        if (groups != null){
            this.groups.addAll(groups);
        }
        refresh();
    }

    public void setItemClickListener(FolderItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            // Position indexes groups directly, and the header is included, so position 0 is
            // always the sentinel.
            FilterPack group = groups.get(position);
            if (group.id == -200) {
                // This is the back button item
                holder.filterItemView.showMore();
                // The listener is set again on every bind because holders are recycled between the
                // header row and pack rows, and the previous row's listener would otherwise stay
                // on the view.
                holder.filterItemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Notify the listener to handle back click
                        if (itemClickListener != null) {
                            itemClickListener.onBackClick();
                        }
                    }
                });
            } else {
                // Regular filter group item
                holder.filterItemView.hideMore();
                // A pack FilterManager already holds gets no badge, and tapping it opens the
                // pack's filters in CVFilterWithGroupScrollView.
                boolean isLoaded = FilterManager.getInstance().hasGroup(group.id);
                // startsWith is called on iconFileName before resType is checked, so iconFileName
                // must be non-null for every pack.
                if (group.iconFileName.startsWith("http") || group.resType == EResType.ONLINE) {
                    Glide.with(holder.filterItemView.getImageView()).load(group.iconFileName)
                            .apply(RequestOptions.placeholderOf(R.mipmap.gr_filter_holder_small))
                            .into(holder.filterItemView.getImageView());
                } else {
                    // Any pending Glide load is cleared first, so a remote icon requested for this
                    // holder's previous row cannot land on top of the local bitmap.
                    Glide.with(holder.filterItemView.getImageView()).clear(holder.filterItemView.getImageView());
                    holder.filterItemView.getImageView().setImageBitmap(group.createIconBitmap());
                }
                holder.filterItemView.hideSelected();
                holder.filterItemView.getTitleView().setText(group.title);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a non-empty backgroundColor must be a valid color string.
                if (TextUtils.isEmpty(group.backgroundColor)) {
                    holder.filterItemView.getTitleView().setBackgroundResource(R.mipmap.gr_bg_text);
                } else {
                    holder.filterItemView.getTitleView().setBackgroundColor(Color.parseColor(group.backgroundColor));
                }
                // The badge order is: a loaded pack shows nothing; a pack that needs a rate shows
                // the lock icon if it is locked and the rate icon otherwise; any other pack shows
                // the download icon. For example, a new, unloaded pack with Pro locked and
                // isLocked false shows the rate icon.
                if (isLoaded) {
                    holder.filterItemView.getIvRate().setVisibility(View.INVISIBLE);
                    holder.filterItemView.getIvDownload().setVisibility(View.INVISIBLE);
                } else if (needsRate(group, isLoaded)) {
                    holder.filterItemView.getIvRate().setVisibility(View.VISIBLE);
                    holder.filterItemView.getIvDownload().setVisibility(View.INVISIBLE);
                    if (isLocked(group)){
                        holder.filterItemView.getIvRate().setImageResource(R.mipmap.gr_lock);
                    } else {
                        holder.filterItemView.getIvRate().setImageResource(R.mipmap.gr_rate);
                    }
                } else {
                    holder.filterItemView.getIvRate().setVisibility(View.INVISIBLE);
                    holder.filterItemView.getIvDownload().setVisibility(View.VISIBLE);
                }
                // Set click listener for regular items
                holder.filterItemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onGroupClick(group);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (groups != null) {
                return groups.size();
            }
            return 0;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Because no parent is passed, the item root's own layout_* attributes are not applied
            // when it is inflated.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.filter_folder_item_view, null);
            return new FolderViewHolder(itemView);
        }

        /**
         * Returns true for an unloaded pack that is new while Pro is still locked, or that
         * isLocked reports as locked.
         */
        private boolean needsRate(FilterPack group, boolean isLoaded) {
            if (isLoaded) {
                return false;
            }
            if (group == null) {
                return false;
            }
            if (group.isNew && !VipUtils.ProStatusChecker.isUnlocked(getContext())) {
                return true;
            }
            return isLocked(group);
        }

        private boolean isLocked(FilterPack group) {
            // A pack counts as locked only when it is marked locked, the user is not VIP, and
            // AdUnlockManager has not unlocked it by id.
            return group.isLocked && !VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isFilterResUnlocked(group.id);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        FilterItemView filterItemView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            filterItemView = itemView.findViewById(R.id.item_filter);
            // CENTER_CROP fills the square with the icon and trims whichever side is longer.
            filterItemView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
