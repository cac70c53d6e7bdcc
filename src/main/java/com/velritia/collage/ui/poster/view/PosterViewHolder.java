package com.velritia.collage.ui.poster.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.vhs.glitch.R;

/** A poster cell (view_item_poster_res_holder): the preview and its lock or download badge. */
public class PosterViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final ImageView badgeView;

    public PosterViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_poster);
        badgeView = itemView.findViewById(R.id.iv_badge);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getLockView() {
        return badgeView;
    }

    public void setBadge(int resId) {
        badgeView.setImageResource(resId);
    }

    /** The cell itself, sized by the list to the poster's aspect. */
    public View getRootView() {
        return itemView;
    }
}
