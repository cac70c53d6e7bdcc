/*
 * Cell view for one filter that finds its child views by id and caches them, with getters for each
 * child and show/hide helpers for the selection marker and the more button.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.vhs.glitch.R;

/**
 * A filter item view.
 */
public class FilterItemView extends RelativeLayout {

    private RelativeLayout wrapView;
    private ImageView imageView;
    private TextView titleView;
    private RelativeLayout selectedView;
    private RelativeLayout btnMore;
    private ImageView ivDownload;
    private ImageView ivRate;



    public FilterItemView(Context context) {
        super(context);
        initViews();
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Calls each getter once at construction to fill the cache; a child not found then leaves its
     * field null, and the next getter call looks it up again.
     */
    private void initViews(){
        getWrapView();
        getImageView();
        getTitleView();
        getSelectedView();
        getBtnMore();
        getIvDownload();
        getIvRate();
    }

    /**
     * INVISIBLE keeps the button's layout space, so the title and image do not shift when it is
     * hidden or shown again.
     */
    public void hideMore(){
        getBtnMore().setVisibility(INVISIBLE);
    }

    public void hideSelected(){
        getSelectedView().setVisibility(INVISIBLE);
    }

    /**
     * Shows the selection marker, using the same cached lookup as the other getters.
     */
    public void showSelected(){
        getSelectedView().setVisibility(VISIBLE);
    }

    public void showMore(){
        getBtnMore().setVisibility(VISIBLE);
    }

    /**
     * Every getter finds its child by id only while the field is still null, then returns the
     * cached reference.
     */
    public RelativeLayout getBtnMore() {
        if (btnMore == null) {
            btnMore = (RelativeLayout) findViewById(R.id.btn_filter_more);
        }
        return btnMore;
    }

    public ImageView getImageView() {
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.lsq_item_image);
        }
        return imageView;
    }

    public ImageView getIvDownload() {
        if (ivDownload == null) {
            ivDownload = (ImageView) findViewById(R.id.gr_download);
        }
        return ivDownload;
    }

    public ImageView getIvRate() {
        if (ivRate == null) {
            ivRate = (ImageView) findViewById(R.id.gr_rate);
        }
        return ivRate;
    }

    public RelativeLayout getSelectedView() {
        if (selectedView == null) {
            selectedView = (RelativeLayout) findViewById(R.id.lsq_item_selected);
        }
        return selectedView;
    }

    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.lsq_item_title);
        }
        return titleView;
    }

    public RelativeLayout getWrapView() {
        if (wrapView == null) {
            wrapView = (RelativeLayout) findViewById(R.id.lsq_item_wrap);
        }
        return wrapView;
    }
}
