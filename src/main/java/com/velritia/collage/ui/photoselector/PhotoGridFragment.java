package com.velritia.collage.ui.photoselector;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velritia.photoselector.activity.PhotoSelectorGridFragment;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;

/**
 * The photo grid of the pickers: shows one collection and reports taps to its listener.
 */
public class PhotoGridFragment extends PhotoSelectorGridFragment {

    public interface Listener {
        void onPhotoClicked(PhotoAlbumItem item);
    }

    private Listener listener;
    private MediaCollection collection;

    public static PhotoGridFragment newInstance(Listener listener) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * May come before the fragment is created; it is shown from onCreate then.
     */
    public void setCollection(MediaCollection collection) {
        this.collection = collection;
        if (adapter != null) updateItems(collection.getItems());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (collection != null) updateItems(collection.getItems());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (items == null || i >= items.size() || listener == null) return;
        listener.onPhotoClicked(items.get(i));
        // the listener may have selected or deselected photos
        adapter.notifyDataSetChanged();
    }
}
