/*
 * Shows template icons in a horizontal RecyclerView and reports taps. The adapter binds each row's
 * StatusImageView to one template's icon and frames the row at selectedPosition. A tap stores the
 * new position, rebinds every row, then passes the template to the listener. setData replaces the
 * list and clears the selection.
 */
package com.velritia.collage.view.compose.frames;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.view.StatusImageView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of layout templates shown by their icons; the tapped one is framed.
 */
public class FrameStyleScrollView extends FrameLayout {

    public interface OnItemClickedListener {
        void onItemClicked(BaseResInfo info);
    }

    private List<TPhotoCollageComposeInfo> infos = new ArrayList<>();
    private OnItemClickedListener listener;
    /**
     * -1 means nothing is picked; no row has that position, so none is framed.
     */
    private int selectedPosition = -1;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_holder_collage_bg, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            StatusImageView image = holder.itemView.findViewById(R.id.collage_bg_view);
            image.setImageBitmap(infos.get(position).getIconBitmap());
            image.setSelected(position == selectedPosition);
            image.setOnClickListener(v -> {
                // The position is read at tap time rather than taken from the bind, because rows
                // may have moved since then. NO_POSITION, seen while a change is pending, drops
                // the tap.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = pos;
                // Every row is rebound so the previously framed row loses its frame as well.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClicked(infos.get(selectedPosition));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list from setData shows as an empty strip.
            return infos == null ? 0 : infos.size();
        }
    };

    public FrameStyleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_bg_scroll_view, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<TPhotoCollageComposeInfo> infos) {
        this.infos = infos;
        // The old index would point into the new list, so the selection is cleared.
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void setItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }
}
