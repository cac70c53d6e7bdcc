/*
 * Shows one media collection: a thumbnail loaded through the given image fetcher, the collection's
 * title and an item count. The constructor inflates the layout and looks up the child views once.
 * setGroup then binds a collection, registers this view as its listener and fills in the views.
 * onGroupEvent has an empty body.
 */
package com.velritia.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.photoselector.ResourceIds;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.ObservableMediaGroup;
import com.velritia.photoselector.util.ImageFetcher;

public class EncryptItemView extends RelativeLayout
        implements ObservableMediaGroup.GroupListener {
    private static final String TAG = "EncryptItemView";
    private ImageFetcher imageWorker;
    private MediaCollection group;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView countView;
    private FrameLayout overlay;

    public EncryptItemView(Context context, ImageFetcher imageWorker) {
        super(context);
        this.imageWorker = imageWorker;
        initViews();
    }

    private void initViews() {
        ViewGroup v = (ViewGroup) inflate(getContext(), ResourceIds.Layout.encrypt_item_view, this);
        thumbnailView = (ImageView) v.findViewById(ResourceIds.ViewId.thumbnail);
        titleView = (TextView)v.findViewById(ResourceIds.ViewId.title);
        countView = (TextView)v.findViewById(ResourceIds.ViewId.count);

        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The overlay is optional. If the lookup or cast throws, overlay stays null and
        // updateViews skips hiding it.
        try {
            overlay = (FrameLayout)v.findViewById(ResourceIds.ViewId.overlay);
        } catch (Throwable t) {
            overlay = null;
            // swallow.
        }
    }

    private void updateViews() {
        // Runs only from setGroup after group is assigned, so group is non-null here.
        imageWorker.loadImage(group, thumbnailView);
        if (overlay != null) overlay.setVisibility(View.GONE);
        titleView.setText(group.getTitle());
        int count = group.getItems().size();
        // The item count is put into the localized format string, so a collection of 3 items shows
        // that format with 3 filled in.
        String fmt = String.format(getContext().getString(ResourceIds.String.item_count_format),count);
        countView.setText(fmt);
    }

    public void setGroup(MediaCollection group) {
        // Null and the already bound group are ignored, so repeat calls neither re-register the
        // listener nor reload the thumbnail. The previous group's listener is removed first so
        // that group stops notifying this view.
        if (group == null) return;
        if (group == this.group) return;
        if (this.group != null) {
            this.group.removeListener(EncryptItemView.this);
        }
        this.group = group;
        this.group.addListener(this);
        updateViews();
    }

    public void setGroupTextColor(int color){
        if (titleView!= null) titleView.setTextColor(color);
        if (countView != null) countView.setTextColor(color);
    }

    @Override
    public void onGroupEvent(int event, Object blob) {

    }
}
