/*
 * Keeps the chosen photos in tap order, one for one with the strip view, and shows their count
 * against the limit. addPhoto appends to both, the strip reports removals by index, and the
 * confirm button hands the photos' URI strings to the listener set by newInstance. Photos can only
 * be added once the view exists.
 */
package com.velritia.collage.ui.photoselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velritia.photoselector.activity.PhotoSelectScrollView;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

/**
 * The strip of chosen photos under the grid, in the order they were tapped, with their count and
 * the button that hands them on. A tap on a chosen photo takes it out again.
 */
public class SelectedPhotosFragment extends Fragment implements PhotoSelectScrollView.Callback {

    public interface SelectionListener {
        void onPhotosSelected(ArrayList<String> paths);
    }

    /** Collage layouts exist for 1 to 9 photos. */
    private static final int MAX_COUNT = 9;

    private SelectionListener listener;
    private int maxCount = MAX_COUNT;
    private final ArrayList<PhotoAlbumItem> photos = new ArrayList<>();
    private PhotoSelectScrollView strip;
    private TextView countView;

    public static SelectedPhotosFragment newInstance(SelectionListener listener) {
        SelectedPhotosFragment fragment = new SelectedPhotosFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Clamps to nine, so 12 becomes 9 and 4 stays 4. Photos already chosen are kept, and the count
     * text shows the new limit only at its next update.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = Math.min(maxCount, MAX_COUNT);
    }

    public void addPhoto(PhotoAlbumItem photo) {
        // A photo is dropped without notice when the limit is reached or before onCreateView has
        // set the strip.
        if (photos.size() >= maxCount || strip == null) return;
        photos.add(photo);
        strip.addPhotoItem(photo);
        updateCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_photos, container, false);
        strip = view.findViewById(R.id.sv_selected_photos);
        strip.setCallback(this);
        countView = view.findViewById(R.id.tv_selected_count);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
        updateCount();
        return view;
    }

    private void confirm() {
        // Nothing happens when no photo is chosen; each entry is a URI string, in tap order.
        if (photos.isEmpty() || listener == null) return;
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoAlbumItem photo : photos) paths.add(photo.getUriString());
        listener.onPhotosSelected(paths);
    }

    private void updateCount() {
        countView.setText(getString(R.string.ps_selected_count, photos.size(), maxCount));
    }

    @Override
    public void onItemRemoved(Object index) {
        // The boxed index is unboxed so that remove by position is called, not remove(Object),
        // which would look for an equal Integer. The index matches photos because addPhoto appends
        // to both lists together.
        photos.remove((int) (Integer) index);
        updateCount();
    }

    @Override
    public void onImageLoaded() {
    }
}
