/*
 * A horizontal list of background pattern icons. The outer view owns patterns and the adapter
 * reads that same field, so setData swaps the reference, and each selection setter writes
 * adapter.selectedPosition (-1 means none) and then rebinds every item. A tap selects the item,
 * reports its PatternInfo, rebinds, and 100 ms later scrolls if the item sits near an edge.
 */
package com.velritia.collage.view.compose.framebg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.StatusImageView;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

public class CollageBGScrollView extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * Assigned by reference in setData, not copied, so later changes the caller makes to that list
     * show on the next rebind.
     */
    List<PatternInfo> patterns = new ArrayList<>();

    private PatternAdapter adapter;

    public CollageBGScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRecycler();
    }

    private void setupRecycler() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_scroll_view, this, true);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);

                // Only the last item gets an extra 8 dp of right inset, so it does not end flush
                // against the list's edge.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = DensityUtils.dpToPx(8);
                }
            }
        });
        adapter = new PatternAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        // -1 matches no position, so every item is bound unselected.
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void setData(List<PatternInfo> patterns) {
        this.patterns = patterns;
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnBgClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setSelectedId(int id) {
        // The reset comes first, so an id with no match leaves nothing selected; otherwise the
        // first pattern whose resId equals id wins.
        adapter.selectedPosition = -1;
        if (patterns != null) {
            for (int i = 0; i < patterns.size(); i++) {
                if (patterns.get(i).resId == id) {
                    adapter.selectedPosition = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Stored as given; a value outside the list highlights nothing.
        adapter.selectedPosition = index;
        adapter.notifyDataSetChanged();
    }

    public void setViewHeight(int height) {
        // getLayoutParams returns null until the view has layout params, for example from being
        // inflated into a parent, so this must not be called before then.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    public interface OnBgClickListener {
        void onBgClick(PatternInfo pattern);
    }

    public class BgViewHolder extends RecyclerView.ViewHolder {

        private StatusImageView image;

        public BgViewHolder(View itemView) {
            super(itemView);
            image = (StatusImageView) itemView.findViewById(R.id.collage_bg_view);
        }

    }

    public class PatternAdapter extends RecyclerView.Adapter<BgViewHolder> {

        /**
         * Position bound as selected, with -1 meaning none; the outer view's setters write it
         * directly.
         */
        int selectedPosition = -1;

        OnBgClickListener listener;

        @NonNull
        @Override
        public BgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_collage_bg, parent, false);
            return new BgViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final BgViewHolder holder, final int position) {
            final PatternInfo pattern = patterns.get(position);
            holder.image.setImageBitmap(pattern.getIconBitmap());
            // Every bind sets the selected state explicitly, so a recycled holder never keeps the
            // previous item's highlight.
            holder.image.setSelected(selectedPosition == position);
            DebugLog.logMessage("onBindViewHolder select = " + selectedPosition);
            holder.image.setOnClickListener(new OnSingleClickListener() {
                private void scrollIfNeeded(int parentLeft, int offset, int parentRight, int viewWidth) {
                    // For example, at density 3 the offset is 174 px: an item whose left is 100
                    // gives 100 − 174 < 0, so the list scrolls 176 px left. Both tests can pass,
                    // and then both scrolls run.
                    if (parentLeft - offset < 0) {
                        recyclerView.smoothScrollBy(-offset - 2, 0);
                    }
                    if (parentRight + offset > viewWidth) {//判断右侧需要滚动的条件
                        recyclerView.smoothScrollBy(offset + 2, 0);
                    }
                }

                @Override
                public void onSingleClick(View v) {
                    // Uses the holder's current adapter position, because the bound position can
                    // be stale after inserts or removals; NO_POSITION during a pending update
                    // drops the tap.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = adapterPosition;
                    if (listener != null) {
                        listener.onBgClick(patterns.get(adapterPosition));
                    }
                    if (v.getParent() != null && v.getParent() instanceof FrameLayout) {
                        final int parentLeft = ((FrameLayout) v.getParent()).getLeft();
                        final int parentRight = ((FrameLayout) v.getParent()).getRight();
                        final int viewWidth = recyclerView.getWidth();
                        final int offset = DensityUtils.dpToPx(58);
                        // The bounds are captured now but used 100 ms later; the Handler posts to
                        // the looper of the calling thread.
                        new Handler().postDelayed(() -> scrollIfNeeded(parentLeft, offset, parentRight, viewWidth), 100);
                    }
                    // Runs after the listener; the full rebind moves the highlight to the tapped
                    // position.
                    notifyDataSetChanged();
                }
            });
        }

        public void setOnItemClickListener(OnBgClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list passed to setData shows as empty instead of failing.
            if (patterns == null) {
                return 0;
            }
            return patterns.size();
        }
    }
}
