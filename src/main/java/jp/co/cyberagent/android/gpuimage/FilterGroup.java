/*
 * Runs a list of filter programs one after another on a bitmap, after the group's own program.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Group of programs drawn in list order; setFilterIndex names the layer being edited.
 */
public class FilterGroup extends FilterProgram {
    private final List<FilterProgram> filters;
    private int filterIndex = -1;

    public FilterGroup(List<FilterProgram> filters) {
        // The list is copied, so later changes to the caller's list do not alter the group.
        this.filters = new ArrayList<>(filters);
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public Bitmap render(Bitmap src) {
        // The base program runs first, and each listed filter then takes the previous output.
        Bitmap out = super.render(src);
        for (FilterProgram filter : filters) {
            out = filter.render(out);
        }
        return out;
    }
}
