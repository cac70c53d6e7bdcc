package com.truizlop.sectionedrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Stand-in for the sectioned adapter library's span lookup: headers and footers take a whole row
 * of the grid, items one cell.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final SectionedRecyclerViewAdapter<?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean wholeRow = adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position);
        return wholeRow ? layoutManager.getSpanCount() : 1;
    }
}
