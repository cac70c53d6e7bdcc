/*
 * Supplies video frame thumbnails to a RecyclerView strip, with an invisible spacer half the
 * screen wide at each end. Frames live in a list the adapter owns, filled by setFrames and
 * extended by addFrame. Adapter position p shows frame p-1, and positions 0 and count-1 are
 * spacers.
 */
package com.velritia.collage.video.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.util.BitmapLoader;
import com.velritia.collage.video.bean.VideoFrameInfo;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class VideoSeekBarAdapter extends RecyclerView.Adapter<VideoSeekBarAdapter.ClipViewHolder> {

    private Context context;
    private ArrayList<VideoFrameInfo> frames;
    private int edgeWidth;
    private int itemWidth;

    public VideoSeekBarAdapter(Context context) {
        this.context = context;
        // Spacer width is half the screen in pixels; each frame cell is 54 dp converted to pixels.
        edgeWidth = ScreenUtils.getScreenWidth(context) / 2;
        itemWidth = ScreenUtils.dip2px(context, 54);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getEdgeWidth() {
        return edgeWidth;
    }

    /**
     * Copies the elements into the adapter's own list, replacing any earlier frames; a null
     * argument keeps the old ones.
     */
    public void setFrames(ArrayList<VideoFrameInfo> frames) {
        if (frames == null) {
            return ;
        }
        if (this.frames == null) {
            this.frames = new ArrayList<>();
        }
        else {
            this.frames.clear();
        }
        this.frames.addAll(frames);
        notifyDataSetChanged();
    }

    public void addFrame(VideoFrameInfo videoFrameInfo) {
        if (videoFrameInfo == null) {
            return;
        }
        // Has no effect until setFrames has created the list.
        if (this.frames == null) {
            return;
        }
        this.frames.add(videoFrameInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two extra items are counted for the spacers: 10 frames give 12 items, with spacers at 0
        // and 11. Before setFrames there are no items at all.
        if (frames != null) {
            return frames.size() + 2;
        }
        return 0;
    }

    @NonNull
    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.video_clip_item_view, null);
        return new ClipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClipViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.thumbView.getLayoutParams();
        if (position == 0 || position == getItemCount() -1) {
            layoutParams.width = edgeWidth;
            holder.thumbView.setVisibility(View.INVISIBLE);
            holder.volumeView.setVisibility(View.INVISIBLE);
        }
        else {
            layoutParams.width = itemWidth;
            // The thumbnail bitmap is loaded from the file path on every bind, on the thread doing
            // the binding.
            String path = frames.get(position - 1).getPath();
            holder.thumbView.setImageBitmap(BitmapLoader.loadFileBitmap(path));
            holder.thumbView.setVisibility(View.VISIBLE);
            // Only the first real frame shows the volume label.
            holder.volumeView.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        // The width was changed on the params object in place, so a new layout pass is requested.
        holder.thumbView.requestLayout();
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {
        private VideoClipItemView thumbView;
        private AppCompatTextView volumeView;
        public ClipViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb_view);
            volumeView = itemView.findViewById(R.id.tv_volume);
        }


    }

}
