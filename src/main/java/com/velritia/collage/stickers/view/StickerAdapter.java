/*
 * Feeds a list of sticker categories to a sectioned RecyclerView: the section count is the list
 * size, and each section's items are that category's stickers. Headers are plain TextViews built
 * in code and set to the English name. Items are 80dp ImageViews, filled through
 * StickerPageItemView.showIcon so they look the same as the sticker bar. A tap on an item is
 * forwarded to the StickerClickListener.
 */
package com.velritia.collage.stickers.view;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

/**
 * Sticker grid with one section per category: a header with the category name, then its stickers.
 * The list passed in is kept, so callers refill it and call notifyDataSetChanged.
 */
public class StickerAdapter extends SectionedRecyclerViewAdapter<StickerAdapter.Holder, StickerAdapter.Holder, StickerAdapter.Holder> {

    /**
     * Gets the StickerInfo of the tapped cell; it stays unset until setOnStickerClickListener is
     * called.
     */
    public interface StickerClickListener {
        void onStickerSelected(StickerInfo info);
    }

    /**
     * One holder type serves both headers and items because their views are built in code and
     * carry no fields; binding casts itemView to the TextView or ImageView it was built as.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(android.view.View view) {
            super(view);
        }
    }

    private final ArrayList<StickerCategoryInfo> sections;
    private StickerClickListener listener;

    public StickerAdapter(ArrayList<StickerCategoryInfo> sections) {
        this.sections = sections;
    }

    public void setOnStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A category whose listArray is null counts as an empty section, so it shows only its
        // header and onBindItemViewHolder never indexes into the null list.
        return sections.get(section).listArray == null ? 0 : sections.get(section).listArray.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Returns false for every section, which is why the footer hooks below do nothing.
        return false;
    }

    @Override
    protected Holder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        TextView title = new TextView(parent.getContext());
        // 8dp converted to pixels, applied on all four sides of the header.
        int padding = DensityUtils.dp(8.0F);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(parent.getResources().getColor(R.color.ui_font_color));
        return new Holder(title);
    }

    @Override
    protected Holder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected Holder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(parent.getContext());
        // The width fills whatever cell the layout manager gives, and the fixed 80dp height keeps
        // rows even whatever the bitmap size.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(80.0F)));
        return new Holder(cell);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(Holder holder, int section) {
        ((TextView) holder.itemView).setText(sections.get(section).listNameEN);
    }

    @Override
    protected void onBindSectionFooterViewHolder(Holder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(Holder holder, int section, int position) {
        // position counts from 0 within the section, so it indexes straight into that category's
        // listArray.
        StickerInfo info = sections.get(section).listArray.get(position);
        ImageView cell = (ImageView) holder.itemView;
        StickerPageItemView.showIcon(cell, info);
        // The listener is read at click time, so one set after binding still gets clicks; info is
        // captured per bind and replaced when the holder is rebound.
        cell.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStickerSelected(info);
            }
        });
    }
}
