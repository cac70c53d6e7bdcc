/*
 * Shows media collections as a list and reports choices to a callback. newInstance stores the
 * callback, and setCollections copies the collections into the list the adapter reads, then
 * refreshes it. onCreateView builds the thumbnail fetcher the rows need before it wires up the
 * list. A tap on a row reports the collection at that position, and a tap on the root view outside
 * the rows asks the callback to close.
 */
package com.velritia.collage.ui.photoselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velritia.photoselector.EncryptImageFetcher;
import com.velritia.photoselector.ResourceIds;
import com.velritia.photoselector.ui.EncryptItemView;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.util.ImageFetcher;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list that slides over the grid: a row per collection (cover, name, count). A tap on a
 * row chooses it; a tap on the dimmed space below closes the list.
 */
public class CollectionListFragment extends Fragment {

    /**
     * onClose hands on to onCloseClicked, which does nothing by default, so an implementer may
     * override either name; only onCollectionSelected must be written.
     */
    public interface CollectionListCallback {
        void onCollectionSelected(MediaCollection collection);

        default void onClose() {
            onCloseClicked();
        }

        default void onCloseClicked() {
        }
    }

    private CollectionListCallback callback;
    /**
     * Held by the fragment itself: setCollections replaces its contents, so later changes to the
     * caller's list do not reach the adapter until it is called again.
     */
    private final List<MediaCollection> collections = new ArrayList<>();
    private ImageFetcher fetcher;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public MediaCollection getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; the cast holds because every row this adapter hands out is an
            // EncryptItemView.
            EncryptItemView row = convertView != null ? (EncryptItemView) convertView
                    : new EncryptItemView(parent.getContext(), fetcher);
            row.setGroup(getItem(position));
            return row;
        }
    };

    public static CollectionListFragment newInstance(CollectionListCallback callback) {
        CollectionListFragment fragment = new CollectionListFragment();
        fragment.callback = callback;
        return fragment;
    }

    public void setCollections(List<MediaCollection> collections) {
        this.collections.clear();
        this.collections.addAll(collections);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_list, container, false);
        // Made here, before any row exists, because getView needs it and only runs once the list
        // below has the adapter.
        fetcher = new EncryptImageFetcher(getActivity(), getResources().getDimensionPixelSize(ResourceIds.Dimen.thumbnail_size));
        fetcher.setLoadingImage(ResourceIds.Drawable.loading_placeholder);
        ListView list = view.findViewById(R.id.lv_collections);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            // The position indexes the same list the adapter reads, so it names the tapped row's
            // collection; with no callback set, the tap is ignored.
            if (callback != null) callback.onCollectionSelected(collections.get(position));
        });
        view.setOnClickListener(v -> {
            if (callback != null) callback.onClose();
        });
        return view;
    }
}
