/*
 * Shows a horizontal strip of single filters, one tile per FilterInfo, and marks one of them as
 * selected by filter id. setFilterData fills the parallel lists filters and cells, and
 * setFilterThumbData fills thumbnails with one shared base bitmap; the adapter reads all three by
 * the same position, so they must stay the same length and order. On bind, a row whose thumbnail
 * is not yet ready starts a thread that applies the row's filter to the base bitmap. That thread
 * posts the result back through the adapter's main-thread Handler, which swaps it into thumbnails
 * and rebinds the row. Taps report the filter to the FilterSelectListener, move the highlight, and
 * scroll the tile toward the middle of the strip.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.App;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;
import vip.VipUtils;

import java.util.ArrayList;

public class CVFilterScrollView extends FrameLayout {

    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private FilterSelectListener listener;
    private ArrayList<Bitmap> cachedBitmaps = new ArrayList<>();
    /**
     * Entry i is the FilterInfo drawn at row i, and cells[i] holds that row's display state.
     */
    private ArrayList<FilterInfo> filters = new ArrayList<FilterInfo>();
    private ArrayList<FilterCell> cells = new ArrayList<>();

    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private String textBgColor;
    public CVFilterScrollView(Context context) {
        super(context);
        initView();
    }

    public CVFilterScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CVFilterScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private Bitmap placeholder;

    /**
     * Returns the position of the filter with the given id, or 0 if it is not in the list.
     */
    private int indexOfFilter(int id) {
        // Unknown ids fall back to 0, so setSelectInfoId with a missing id scrolls to the start.
        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                if (id == filters.get(i).getFilterId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_filter_scroll, this);
        // This runs before the adapter and recycler exist, so the null checks in setFilterData
        // skip the notify and scroll calls; the adapter simply reads the filled lists once it is
        // attached.
        loadFilters();
        adapter = new FilterAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int offset = ScreenUtils.dp2px(getContext(), 2);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(offset, 0, offset, 0);
            }
        });
    }

    private void loadFilters() {
        setFilterData(FilterManager.getInstance().getDisplayFilters());
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshItem(int index){
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    public void setFilterData(ArrayList<FilterInfo> list) {
        // Clearing thumbnails drops the previous base bitmap, so rows show their icon images until
        // setFilterThumbData is called again.
        thumbnails.clear();
        filters.clear();
        cells.clear();
        if (list != null) {
            filters.addAll(list);
            for (FilterInfo filter : list) {
                FilterCell cell = new FilterCell(filter.getFilterId(), filter.getName(), filter.getIcon(), false);
                cell.setGroupId(filter.getGroupId());
                FilterPack group = FilterManager.getInstance().findGroupById(filter.getGroupId());
                // A filter with no group found gets black. A group with an empty color leaves it
                // empty, and bind then falls back to the view-level textBgColor.
                cell.textBgColor = (group == null) ? "#000000" : group.backgroundColor;
                cells.add(cell);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            // After a new list is set, the strip is brought back to the start.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * A null bitmap leaves thumbnails and ready flags as they are but still rebinds all rows.
     */
    public void setFilterThumbData(Bitmap bitmap) {
        if (bitmap != null){
            thumbnails.clear();
            // Sized from filters so that every row has a thumbnails entry, and the same base
            // bitmap is stored once per row.
            for (int i = 0; i < filters.size(); i++) {
                thumbnails.add(bitmap);
            }
            for (FilterCell cell : cells) {
                // Resetting the flags makes each row render its own filtered copy of the new base
                // on its next bind.
                cell.setThumbReady(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike setSelectInfoId, this does not scroll; in both, the highlight on rows already on
     * screen changes only when they are rebound, for example by refresh.
     */
    public void setFirstInfoId(int infoId) {
        if (adapter != null) {
            adapter.selectedId = infoId;
        }
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectInfoId(int infoId) {
        if (adapter != null) {
            adapter.selectedId = infoId;
        }
        try {
            recyclerView.scrollToPosition(indexOfFilter(infoId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextbgColor(String textBgColor) {
        this.textBgColor = textBgColor;
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        /**
         * Starts at 0, which together with the position==0 test on bind highlights the first row
         * even when its filter id is not 0.
         */
        int selectedId = 0;

        /**
         * The no-argument Handler binds to the looper of the thread that builds the adapter, which
         * is the UI thread during initView, so posted work runs there.
         */
        Handler mainHandler = new Handler();

        /**
         * Apply filter for image.
         */
        private Bitmap applyFilter(FilterInfo filterInfo, Bitmap bitmap) {
            // A glitch program for the filter's current level takes priority; otherwise the common
            // filter info is applied with 0.9f.
            if (filterInfo.getGlitchProgram(filterInfo.getFilterLevel()) != null) {
                return FilterUtils.applyProgram(getContext(), bitmap,
                        filterInfo.getGlitchProgram(filterInfo.getFilterLevel()), filterInfo.getFilterLevel());
            } else {
                return FilterUtils.applyFilter(getContext(), bitmap, filterInfo.getCommonFilterInfo(), 0.9f);
            }
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            FilterCell cell = cells.get(position);
            Bitmap image = filters.get(position).getIconImage();
            boolean thumbAvailable = false;
            // thumbnails is empty until setFilterThumbData runs, so rows before that use the icon
            // image and start no rendering.
            if (position < thumbnails.size()) {
                image = thumbnails.get(position);
                thumbAvailable = true;
            }
            // Row 0 is always marked ready, so it never renders and shows the unfiltered base
            // bitmap when thumbnails exist.
            if (position == 0) {
                cell.setThumbReady(true);
            }
            if (thumbAvailable) {
                if (image != null) {
                    Bitmap bitmap = image;
                    // The ready flag is set only when the post arrives, so a rebind before then
                    // starts a second render. That later post fails the identity check, because
                    // thumbnails[index] has by then become the first result rather than bitmap.
                    if (!cell.isThumbReady() && bitmap != null) {
                        // Render the filtered thumbnail off the main thread
                        new Thread(new Runnable() {
                            private int index = position;
                            // The index and FilterInfo are captured at bind time, because the
                            // adapter position may mean a different filter by the time the thread
                            // runs.
                            private FilterInfo info = filters.get(position);

                            @Override
                            public void run() {
                                Bitmap filteredBitmap = applyFilter(info, bitmap);
                                // If filtering returns null, the unfiltered base bitmap is stored,
                                // and the row still becomes ready, so it is not rendered again.
                                if (filteredBitmap == null) {
                                    filteredBitmap = bitmap;
                                }
                                Bitmap result = filteredBitmap;
                                // The lists and the view are updated only through mainHandler,
                                // never from the render thread.
                                mainHandler.post(() -> {
                                    // The index is checked again because setFilterData or
                                    // setFilterThumbData may have replaced the lists while
                                    // rendering ran.
                                    if (index < thumbnails.size() && index < cells.size()
                                            && cells.get(index) == cell && thumbnails.get(index) == bitmap) {
                                        synchronized (thumbnails) {
                                            thumbnails.remove(index);
                                            thumbnails.add(index, result);
                                        }
                                        cell.setThumbReady(true);
                                        // The row is rebound wherever it shows now, which may be
                                        // another holder than the one that started the render.
                                        notifyItemChanged(index);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
            // A row still waiting for its render shows the icon image. A ready row shows its
            // thumbnails entry, or the icon when there are no thumbnails.
            holder.bind(cell, (cell.isThumbReady() ? image : filters.get(position).getIconImage()));
            if (selectedId == cell.filterId || (position == 0 && position == selectedId)) {
                holder.filterItemView.showSelected();
            } else {
                holder.filterItemView.hideSelected();
            }
            // The cell's own pack color comes first, then the view-level color; setTextBg falls
            // back to basic_black if both are empty.
            holder.setTextBg(!TextUtils.isEmpty(cell.textBgColor) ? cell.textBgColor : CVFilterScrollView.this.textBgColor);
            holder.filterItemView.setOnClickListener(new OnClickListener() {
                // With scrollWidth 1000, a tile spanning 600–700 has its right edge past the
                // middle of 500, so the strip scrolls forward by fixedLeft+rightOffset. A tile
                // spanning 100–200 scrolls back by the same amount, and a tile whose right edge is
                // past the middle always takes the first branch.
                private void scrollToCenter(int right, int scrollWidth, int fixedLeft, int rightOffset, int left) {
                    int center = scrollWidth / 2;
                    if (right > center) {
                        recyclerView.smoothScrollBy(fixedLeft + rightOffset, 0);
                    } else if (left < center) {
                        recyclerView.smoothScrollBy(-fixedLeft - rightOffset, 0);
                    }
                }

                @Override
                public void onClick(View v) {
                    // The tapped tile is highlighted at once, before the rebind below moves the
                    // highlight for the other rows.
                    if (v instanceof FilterItemView) {
                        ((FilterItemView) v).showSelected();
                    }

                    // The listener hears every tap, including a tap on the filter that is already
                    // selected; only the scroll and the rebind are skipped in that case.
                    if (listener != null) {
                        listener.onFilterSelected(filters.get(position), position);
                    }

                    if (selectedId == cell.filterId) {
                        return;
                    }
                    selectedId = cell.filterId;
                    // The tile's bounds are read before notifyDataSetChanged rebinds the rows, and
                    // the scroll runs 100ms later with these saved values.
                    final int left = v.getLeft();
                    final int right = v.getRight();
                    final int scrollWidth = recyclerView.getWidth();
                    final int fixedLeft = ScreenUtils.dp2px(getContext(), 50);
                    final int rightOffset = ScreenUtils.dp2px(getContext(), 5);
                    mainHandler.postDelayed(() -> scrollToCenter(right, scrollWidth, fixedLeft, rightOffset, left), 100);
                    // A full rebind is needed because the old highlighted row may be any row on
                    // screen.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            if (cells != null) {
                return cells.size();
            }
            return 0;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.filter_item_view, null);
            return new FilterViewHolder(itemView);
        }
    }

    /**
     * Holds per-row display state; after setFilterData creates a cell, the adapter changes only
     * thumbReady.
     */
    private class FilterCell {
        private String name;

        private int groupId;

        private String icon;

        /**
         * Default only; setFilterData always overwrites it with the group color or black.
         */
        private String textBgColor = "#000000";

        private boolean selected = false;

        private int filterId;

        private boolean thumbReady;

        public boolean isThumbReady() {
            return thumbReady;
        }

        public void setThumbReady(boolean thumbReady) {
            this.thumbReady = thumbReady;
        }

        public FilterCell(int id, String name, String icon, boolean thumbReady) {
            this.filterId = id;
            this.name = name;
            this.icon = icon;
            this.thumbReady = thumbReady;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getName() {
            return name;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterItemView filterItemView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterItemView = itemView.findViewById(R.id.item_filter);
            filterItemView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Hidden until bind decides which badge to show, so a new holder never flashes a stale
            // badge.
            filterItemView.getIvRate().setVisibility(INVISIBLE);
        }

        public void bind(FilterCell cell, Bitmap image) {
            filterItemView.getTitleView().setText(cell.getName());

            // The lock badge shows when the user is not VIP, RateConfig needs an ad unlock for
            // this filter, and AdUnlockManager has not unlocked it. Because && binds tighter than
            // ||, the next branch hides the badge when Pro is unlocked or the filter needs no
            // rate; otherwise the rate badge shows.
            if (!VipUtils.isVip(getContext()) && RateConfig.getInstance().needsAdUnlock(cell.filterId)
                    && !AdUnlockManager.getInstance().isSingleFilterResUnlocked(cell.filterId)) {
                filterItemView.getIvRate().setImageResource(R.mipmap.gr_lock);
                filterItemView.getIvRate().setVisibility(VISIBLE);
            } else if (VipUtils.ProStatusChecker.isUnlocked(getContext())
                    && VipUtils.ProStatusChecker.isUnlocked(getContext())
                    || !RateConfig.getInstance().needsRate(cell.filterId)) {
                filterItemView.getIvRate().setVisibility(INVISIBLE);
            } else {
                filterItemView.getIvRate().setImageResource(R.mipmap.gr_rate);
                filterItemView.getIvRate().setVisibility(VISIBLE);
            }

            // With no bitmap, the icon path is loaded through ScreenUtils with the application
            // context, and a null or empty path clears the image.
            if (image != null) {
                filterItemView.getImageView().setImageBitmap(image);
            } else {
                if (cell.getIcon() != null && !cell.getIcon().isEmpty()) {
                    filterItemView.getImageView().setImageBitmap(ScreenUtils.loadBitmap(App.getInstance().getApplicationContext(), cell.getIcon()));
                } else {
                    filterItemView.getImageView().setImageBitmap(null);
                }
            }
        }

        public void setTextBg(String textBgColor) {
            // An invalid non-empty string makes Color.parseColor throw IllegalArgumentException.
            if (TextUtils.isEmpty(textBgColor)) {
                filterItemView.getTitleView().setBackgroundResource(R.color.basic_black);
            } else {
                filterItemView.getTitleView().setBackgroundColor(Color.parseColor(textBgColor));
            }
        }
    }
}
