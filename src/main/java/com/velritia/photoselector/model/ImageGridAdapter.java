/*
 * Supplies grid cells, one per photo. Each cell holds a centre-cropped image loaded through the
 * ImageFetcher and, in its top end corner, a check mark that shows only for selected photos. Cell
 * height follows columnWidth, which starts at the thumbnail_size dimension. setColumnWidth,
 * setItems and release refresh the grid.
 */
package com.velritia.photoselector.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritia.photoselector.ResourceIds;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;
import com.velritia.photoselector.util.ImageFetcher;

import java.util.ArrayList;

/**
 * Square photo cells for the grid, with a mark on the selected ones.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final ImageFetcher fetcher;
    private ArrayList<? extends PhotoAlbumItem> items;
    private int numColumns;
    private int columnWidth;

    public ImageGridAdapter(Context context, ArrayList<? extends PhotoAlbumItem> items, ImageFetcher fetcher) {
        this.context = context;
        this.items = items;
        this.fetcher = fetcher;
        columnWidth = context.getResources().getDimensionPixelSize(ResourceIds.Dimen.thumbnail_size);
    }

    @Override
    public int getCount() {
        // After release the list is null and the grid shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public PhotoAlbumItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from this adapter, so each one is a FrameLayout with the image at
        // child 0 and the check mark at child 1.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ImageView check = new ImageView(context);
            check.setImageResource(ResourceIds.Drawable.photo_checked);
            // The check mark is a quarter of the column width when the cell is made; 120 px gives
            // 30 px.
            cell.addView(check, new FrameLayout.LayoutParams(columnWidth / 4, columnWidth / 4, Gravity.TOP | Gravity.END));
        }
        // The height is set on every bind so recycled cells follow a changed columnWidth.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));
        PhotoAlbumItem item = getItem(position);
        // a redraw for a selection change keeps the picture that is already shown
        if (cell.getTag() != item) {
            cell.setTag(item);
            fetcher.loadImage(item, (ImageView) cell.getChildAt(0));
        }
        cell.getChildAt(1).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        return cell;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setColumnWidth(int width) {
        // An unchanged width returns early, so repeated layout passes do not trigger a refresh.
        if (width == columnWidth) return;
        columnWidth = width;
        notifyDataSetChanged();
    }

    public void release() {
        items = null;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<? extends PhotoAlbumItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
