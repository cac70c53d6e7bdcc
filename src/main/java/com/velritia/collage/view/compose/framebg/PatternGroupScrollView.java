/*
 * A horizontal list of pattern groups, each showing an icon, a status badge and a download
 * spinner. The outer view owns groups and clickIndex, and the adapter reads both. A tap records
 * clickIndex and reports the group and a position to the listener but leaves the highlight alone;
 * the highlight moves only through setPositionSelected, setSelectedId or clearSelection.
 */
package com.velritia.collage.view.compose.framebg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.StatusImageView;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

import vip.VipUtils;

public class PatternGroupScrollView extends FrameLayout {

    private RecyclerView recyclerView;

    List<PatternGroupInfo> groups = new ArrayList<>();

    private PatternGroupAdapter adapter;

    /**
     * Adapter position of the last accepted tap, or -1 after clearSelection or before any tap; it
     * is set even when no listener is attached.
     */
    private int clickIndex = -1;

    public PatternGroupScrollView(Context context, AttributeSet attrs) {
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

                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = DensityUtils.dpToPx(8);
                }
            }
        });
        adapter = new PatternGroupAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        if (position < 0) {
            // A negative position means the last tapped item, so refreshItem(-1) rebinds
            // clickIndex.
            position = clickIndex;
        }
        adapter.notifyItemChanged(position);
    }

    public void clearSelection() {
        clickIndex = -1;
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public int getClickIndex() {
        return clickIndex;
    }

    public void setData(List<PatternGroupInfo> groups) {
        this.groups = groups;
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnGroupClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setPositionSelected(int index) {
        adapter.selectedPosition = index;
        adapter.notifyDataSetChanged();
    }

    public void setSelectedId(int id) {
        // If no resId matches, the previous selection and scroll position stay; the first match is
        // highlighted and scrolled flush to the start of the list.
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).resId == id) {
                    adapter.selectedPosition = i;
                    adapter.notifyDataSetChanged();
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    } else {
                        recyclerView.scrollToPosition(i);
                    }
                    break;
                }
            }
        }
    }

    public void setViewHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    public interface OnGroupClickListener {
        void onGroupClick(PatternGroupInfo group, int[] location);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        private StatusImageView image;
        private ImageView lockIcon;

        private ProgressBar progressBar;


        public GroupViewHolder(View itemView) {
            super(itemView);
            image = (StatusImageView) itemView.findViewById(R.id.collage_bg_view);
            lockIcon = (ImageView) itemView.findViewById(R.id.iv_lock);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);
            // ColorStateList uses the first spec that matches: enabled gets mid_blue, and any
            // other state reaches the first empty spec, which matches every state, and gets 0
            // (transparent).
            int[] colors = {
                    getResources().getColor(R.color.mid_blue), 0, 0, 0, 0, 0
            };
            int[][] states = {
                    {android.R.attr.state_enabled},
                    {},
                    {},
                    {},
                    {},
                    {}
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            // SRC_ATOP paints the tint colour only where the spinner's own pixels are.
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            progressBar.setIndeterminateTintList(colorStateList);
        }

    }

    public class PatternGroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        /**
         * Highlighted position, or -1 for none; taps never change it.
         */
        int selectedPosition = -1;

        OnGroupClickListener listener;

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_collage_bg, parent, false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final GroupViewHolder holder, final int position) {
            final PatternGroupInfo group = groups.get(position);
            // NETWORK and ASSET groups hide the badge. Other types show a lock, rate or download
            // icon in that priority, with the lock only when the group is VIP and the user is not.
            if (group.getResType() == EResType.NETWORK || group.getResType() == EResType.ASSET) {
                holder.lockIcon.setVisibility(INVISIBLE);
            } else {
                holder.lockIcon.setVisibility(VISIBLE);
                if (group.isVip && !VipUtils.isVipUser(getContext())) {
                    holder.lockIcon.setImageResource(R.mipmap.gr_lock);
                } else if (group.needReviewing) {
                    holder.lockIcon.setImageResource(R.mipmap.gr_rate);
                } else {
                    holder.lockIcon.setImageResource(R.mipmap.gr_download);
                }
            }
            if (group.isMosaic()) {
                // Clearing any pending Glide request stops a load started for this holder's
                // earlier item from replacing the mosaic image.
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageResource(R.mipmap.btn_blur);
                // The mosaic item's highlight follows selectedPosition 0, not its own position,
                // and it never shows a badge.
                holder.image.setSelected(selectedPosition == 0);
                holder.lockIcon.setVisibility(INVISIBLE);
            } else {
                holder.image.setSelected(selectedPosition == position);
                // Icons containing "http", and ONLINE groups, load through Glide, so the icon
                // string must be non-null here; other icons use the group's bitmap after Glide is
                // cleared for the same reason as above.
                if (group.getIcon().contains("http") || group.getResType() == EResType.ONLINE) {
                    Glide.with(holder.image).load(group.getIcon()).into(holder.image);
                } else {
                    Glide.with(holder.image).clear(holder.image);
                    holder.image.setImageBitmap(group.getIconBitmap());
                }
            }
            // The spinner follows isDownloading only when the item is bound, so it updates only on
            // a rebind.
            holder.progressBar.setVisibility(group.isDownloading ? VISIBLE : INVISIBLE);
            holder.image.setOnClickListener(new OnSingleClickListener() {


                @Override
                public void onSingleClick(View v) {
                    // Checks the group captured at bind time, so a download started later blocks
                    // taps only after the item is rebound.
                    if (group.isDownloading) {
                        return;
                    }
                    // Current adapter position, not the bound one; NO_POSITION while an update is
                    // pending drops the tap.
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickIndex = index;
                    if (listener != null) {
                        int[] location = new int[2];
                        holder.itemView.getLocationOnScreen(location);

                        // x keeps the on-screen coordinate, but y is replaced by the item's
                        // position inside its parent (getY includes translation), so the two
                        // values use different origins.
                        location[1] = (int) holder.itemView.getY();
                        // Passes the group at the current index, which can differ from the
                        // captured group if the list changed without a rebind.
                        listener.onGroupClick(groups.get(index), location);
                    }
                }
            });
        }

        public void setOnItemClickListener(OnGroupClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list passed to setData shows as empty.
            if (groups == null) {
                return 0;
            }
            return groups.size();
        }

        public void setSelectedPosition(int selectedPosition) {
            // Stores the position without notifying, so the change shows only on the next bind;
            // setPositionSelected both stores and notifies.
            this.selectedPosition = selectedPosition;
        }
    }
}
