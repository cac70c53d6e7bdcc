/*
 * Shows a list of TPhotoComposeInfo as a horizontal row of 64 dp icon cells and tracks the chosen
 * one by its resId. setPosterData replaces the list, and setSelectInfoId records the chosen resId;
 * both redraw every cell through notifyDataSetChanged. A tap on a cell first stores that cell's
 * resId as the choice, which moves the highlight, and then tells the listener, if one is set, the
 * info and its adapter position.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

/** A horizontal strip of the posters that fit the photos; the one tapped is marked and reported. */
public class PosterStyleScrollView extends RecyclerView {
    public interface PosterStyleListener {
        void onComposeInfoChanged(TPhotoComposeInfo info, int position);
    }

    /**
     * Filled by copying the entries of the list given to setPosterData, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<TPhotoComposeInfo> posters = new ArrayList<>();
    private PosterStyleListener listener;
    /**
     * The choice is kept by resId, not by position, so after the list is replaced the highlight
     * follows the poster with that id; it holds 0 until set.
     */
    private int selectInfoId;

    public PosterStyleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView view = new ImageView(parent.getContext());
                int size = DensityUtils.dp(64);
                view.setLayoutParams(new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
                // A sixteenth of the side is left on each edge, so the blue background of the
                // chosen cell shows as a frame round its icon.
                view.setPadding(size / 16, size / 16, size / 16, size / 16);
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                TPhotoComposeInfo info = posters.get(position);
                ImageView view = (ImageView) holder.itemView;
                Bitmap icon = info.getIconBitmap();
                if (icon != null) {
                    view.setImageBitmap(icon);
                } else {
                    view.setImageResource(R.mipmap.gr_sticker_holder);
                }
                view.setBackgroundColor(info.resId == selectInfoId ? getResources().getColor(R.color.mid_blue) : Color.TRANSPARENT);
                // The listener field is read at tap time, so a listener set after binding still
                // hears taps; getAdapterPosition gives the cell's current place rather than the
                // one it was bound at.
                view.setOnClickListener(v -> {
                    setSelectInfoId(info.resId);
                    if (listener != null) {
                        listener.onComposeInfoChanged(info, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return posters.size();
            }
        });
    }

    public void setPosterData(List<TPhotoComposeInfo> list) {
        posters.clear();
        posters.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void setListener(PosterStyleListener listener) {
        this.listener = listener;
    }

    /**
     * Only moves the highlight; the listener is not called from here.
     */
    public void setSelectInfoId(int resId) {
        selectInfoId = resId;
        getAdapter().notifyDataSetChanged();
    }
}
