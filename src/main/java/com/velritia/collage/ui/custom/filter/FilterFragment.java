/*
 * Shows the input image under a filter strip. Each selection applies the chosen filter to the
 * unfiltered input, not to the last result, and shows the outcome. Done sends the last shown
 * bitmap through sendResult, and Cancel calls cancel. A filter id set before the view is built is
 * selected in the strip and applied at once.
 */
package com.velritia.collage.ui.custom.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.vhs.glitch.R;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;

/**
 * Filter screen of the photo editor and of the free collage: the strip of filters over the photo;
 * Done hands the filtered photo to the listener.
 */
public class FilterFragment extends BaseEditFragment implements FilterSelectListener {
    /**
     * A filter id to select when the screen opens; 0 means none.
     */
    private int pendingId = 0;
    /**
     * The bitmap that Done sends. It is the input itself until a filter is picked, so Done with no
     * choice returns the input.
     */
    private Bitmap filteredBitmap;
    private ImageView previewImage;

    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        fragment.setStandalone(true);
        return fragment;
    }

    public void setPendingId(int filterId) {
        this.pendingId = filterId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootViewLayoutId(R.layout.fragment_filter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initContent(ViewGroup container) {
        filteredBitmap = getInputImage();
        previewImage = (ImageView) getViewById(R.id.iv_preview);
        previewImage.setImageBitmap(filteredBitmap);
        CVFilterScrollView filterScrollView = (CVFilterScrollView) getViewById(R.id.filter_scroll_view);
        filterScrollView.setListener(this);
        getViewById(R.id.lsq_cancelButton).setOnClickListener(v -> cancel());
        getViewById(R.id.lsq_completeButton).setOnClickListener(v -> sendResult(filteredBitmap));
        // The lookup runs even for 0. The id test and the null test together keep an unknown or
        // absent id from selecting anything.
        FilterInfo pending = FilterManager.getInstance().findFilterById(pendingId);
        if (pendingId > 0 && pending != null) {
            filterScrollView.setSelectInfoId(pendingId);
            // Called directly with position 0 so the preview shows the pending filter as soon as
            // the screen opens.
            onFilterSelected(pending, 0);
        }
    }

    @Override
    public void onFilterSelected(FilterInfo filter, int position) {
        // Always filters getInputImage, so choices never stack: picking A and then B shows only B.
        filteredBitmap = FilterUtils.applyFilter(getContext(), getInputImage(), filter.getCommonFilterInfo(), filter.getFilterLevel());
        previewImage.setImageBitmap(filteredBitmap);
    }
}
