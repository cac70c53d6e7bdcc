/*
 * Maps each adapter position to {section, row}, with a header first, then the items, then an
 * optional footer: two sections of 2 and 0 items, the second with a footer, give header 0, rows 0
 * and 1, header 1, footer 1. The map is rebuilt only in getItemCount.
 */
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sectioned RecyclerView adapter library (not served): each section shows a
 * header, then its items, then a footer if it has one. The position table is rebuilt whenever
 * RecyclerView asks for the item count.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    /** {section, row} per adapter position; row is TYPE_HEADER or TYPE_FOOTER for those. */
    private final List<int[]> positions = new ArrayList<>();

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    @Override
    public int getItemCount() {
        positions.clear();
        for (int section = 0; section < getSectionCount(); section++) {
            positions.add(new int[]{section, TYPE_HEADER});
            for (int row = 0; row < getItemCountForSection(section); row++) {
                positions.add(new int[]{section, row});
            }
            if (hasFooterInSection(section)) {
                positions.add(new int[]{section, TYPE_FOOTER});
            }
        }
        return positions.size();
    }

    @Override
    public int getItemViewType(int position) {
        int row = positions.get(position)[1];
        return row < 0 ? row : TYPE_ITEM;
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] sectionAndRow = positions.get(position);
        if (sectionAndRow[1] == TYPE_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, sectionAndRow[0]);
        } else if (sectionAndRow[1] == TYPE_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, sectionAndRow[0]);
        } else {
            onBindItemViewHolder((VH) holder, sectionAndRow[0], sectionAndRow[1]);
        }
    }
}
