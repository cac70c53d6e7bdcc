/*
 * Shows a growing list of video frame thumbnails in a RecyclerView, each sized to one eighth of
 * the screen width. Frames are appended one at a time through addFrame, and each append refreshes
 * the whole list. Binding loads each frame's image from its stored path and forces the width onto
 * the image view. setScreenWidth replaces the width read from the app context at construction and
 * rebinds every row.
 */
package com.velritia.collage.video.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.App;
import com.velritia.collage.util.BitmapLoader;
import com.velritia.collage.video.bean.VideoFrameInfo;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class VideoFrameAdapter extends RecyclerView.Adapter<VideoFrameAdapter.FrameViewHolder> {
    private final String tag = "VideoFrameAdapter";
    private ArrayList<VideoFrameInfo> frames = new ArrayList();
    private int screenWidth = ScreenUtils.getScreenWidth(App.getAppContext());
    /**
     * This is computed when the adapter is built and again when the screen width is set. For example, a 1080 px wide screen gives
     * 135 px per thumbnail.
     */
    private int itemWidth = screenWidth / 8;

    public VideoFrameAdapter() {
    }

    /**
     * Every append calls notifyDataSetChanged rather than an item insert notification, so every
     * visible row is bound again and BitmapLoader runs again for each one.
     */
    public void addFrame(VideoFrameInfo frameInfo) {
        frames.add(frameInfo);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int i) {
        VideoFrameInfo tmpInfo = frames.get(i);
        Bitmap thumbBitmap = BitmapLoader.loadBitmap(tmpInfo.getPath());
        holder.frameImage.setImageBitmap(thumbBitmap);

        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) holder.frameImage.getLayoutParams();
        // Only the width is overridden; the height stays whatever the inflated layout declares.
        lp.width = itemWidth;
        holder.frameImage.requestLayout();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View tmpView = View.inflate(viewGroup.getContext(), R.layout.view_frame_video, null);
        return new FrameViewHolder(tmpView);
    }

    @Override
    public int getItemCount() {
        return frames != null ? frames.size() : 0;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView frameImage;

        public FrameViewHolder(View view) {
            super(view);
            frameImage = view.findViewById(R.id.img_frame);
        }
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        // This uses the same one-eighth rule as the field initializer, so a 720 px width gives 90
        // px per thumbnail.
        this.itemWidth = screenWidth / 8;
        notifyDataSetChanged();
    }
}
