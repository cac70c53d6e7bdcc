/*
 * Shows a grid of photo-album items inside a fragment and reports taps to the hosting activity.
 * The host implements PhotoSelectorCallback. onAttach captures it, onCreate asks it for the items
 * under the fragment's tag and builds the adapter with a lazily made image fetcher, and
 * onItemClick hands the tapped item back under the same tag. Column count and width are computed
 * once, after the grid's first layout, from the thumbnail size and spacing dimensions. The adapter
 * is released in onDestroy and again before updateItems swaps in a new list.
 */
package com.velritia.photoselector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.photoselector.EncryptImageFetcher;
import com.velritia.photoselector.ResourceIds;
import com.velritia.photoselector.model.ImageGridAdapter;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;
import com.velritia.photoselector.util.ImageFetcher;
import com.velritia.photoselector.util.ImageLoaderConfig;
import com.velritia.photoselector.util.PermissionHelper;

import java.util.ArrayList;

public class PhotoSelectorGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoSelectorGridFragment";
    private static final String LOCAL_GRID = "localgrid";
    protected ArrayList<? extends PhotoAlbumItem> items;
    private PhotoSelectorCallback listener;
    private int itemSize;
    private int spacing;
    protected ImageGridAdapter adapter;
    private ImageFetcher worker;

    public static interface PhotoSelectorCallback {
        public void onItemSelected(String tag,PhotoAlbumItem item);
        public ArrayList<? extends PhotoAlbumItem> getItemsForTag(String tag);
    }

    private int computeThumbnailSize() {
        return getActivity().getResources().getDimensionPixelSize(ResourceIds.Dimen.thumbnail_size);
    }

    private ImageFetcher fetcher = null;
    /**
     * Builds the fetcher on first call and returns the same instance afterwards. The thumbnail
     * size it gets is the same value onCreate stores in itemSize, which drives the column math.
     * The cache settings reach the fetcher only through init, and init runs only when
     * PermissionHelper reports the permission.
     */
    private ImageFetcher getImageWorker() {
        if (fetcher == null) {
            ImageLoaderConfig.Builder cfgBuilder = new ImageLoaderConfig.Builder(getActivity().getApplicationContext(),ImageLoaderConfig.DEFAULT_CONFIG);
            // Set a fixed amount of RAM used for image caching (value between 0 and 1)
            cfgBuilder.setMemoryPercent(0.05f);

            // Disk cache params
            cfgBuilder.diskCacheEnabled = true;

            fetcher = new EncryptImageFetcher(getActivity(), computeThumbnailSize());
            fetcher.setLoadingImage(ResourceIds.Drawable.loading_placeholder);

            if (PermissionHelper.hasPermission(getActivity())) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fetcher.init(fm, cfgBuilder);
            }
        }
        return fetcher;
    }

    /**
     * The tag goes into the arguments bundle under the key "tag", and the framework keeps the
     * arguments when it re-creates the fragment.
     */
    public static PhotoSelectorGridFragment newInstance(String tag) {
        PhotoSelectorGridFragment fragment = new PhotoSelectorGridFragment();

        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, listener stays null, so onCreate skips the item lookup and the
            // adapter is built with a null list.
            listener = (PhotoSelectorCallback)activity;
        }
        catch (ClassCastException exn) {
            // host does not implement the callback; clicks are ignored
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // itemSize is set here so it is ready before the layout listener in onCreateView divides
        // the grid width by it.
        itemSize = computeThumbnailSize();
        worker = getImageWorker();

        spacing = getResources().getDimensionPixelSize(ResourceIds.Dimen.thumbnail_spacing);
        // Items are looked up by getTag(), the tag the fragment was added with. Clicks are
        // reported under the same tag. Without a host callback the list starts empty.
        if (listener != null) this.items = listener.getItemsForTag(getTag());
        this.adapter = new ImageGridAdapter(getActivity(), items, worker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.photo_grid_fragment, container, false);

        final GridView gridView = (GridView) view.findViewById(ResourceIds.ViewId.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A column count of 0 marks the grid as not yet sized. Once it is set, later
                // layout passes skip the math, so the columns are not recomputed if the width
                // changes.
                if (adapter.getNumColumns() == 0) {
                    // This is integer division: with a width of 1080, itemSize 200 and spacing 10,
                    // 1080 / 210 gives 5 columns.
                    final int numColumns = (int) Math.floor(gridView.getWidth() / (itemSize + spacing));
                    // A width smaller than one item plus spacing, such as 0 before measuring,
                    // gives 0 columns and leaves the adapter untouched, so a later layout pass
                    // tries again.
                    if (numColumns > 0) {
                        // Spreads the full width over the columns and takes off the gap: 1080 / 5
                        // - 10 = 206 pixels per column.
                        final int columnWidth = (gridView.getWidth() / numColumns) - spacing;
                        adapter.setNumColumns(numColumns);
                        adapter.setColumnWidth(columnWidth);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        releaseAdapter();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps are ignored when there is no backing list or the position is past its end, for
        // example i = 5 on a 5-item list.
        if (items == null) {
            return;
        }
        if (items.size() < (i + 1)) {
            return;
        }
        if (!(items.get(i) instanceof PhotoAlbumItem)) {
            return;
        }
        if (listener != null) listener.onItemSelected(getTag(),items.get(i));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the fetcher to pause its work while the fragment is paused; onResume clears the
        // flag.
        worker.setPauseWork(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        worker.setPauseWork(false);
    }

    public void releaseAdapter() {
        if (adapter != null) adapter.release();
    }

    public void updateItems(ArrayList<? extends PhotoAlbumItem> o) {
        // The fragment's list, read by onItemClick, and the adapter's list are replaced together,
        // so a tap position indexes the same item the cell shows.
        releaseAdapter();
        this.items = o;
        adapter.setItems(o);
    }


}
