package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Group of programs drawn in list order; U names the layer being edited.
 */
public class d_2 extends FilterProgram {
    private final List<FilterProgram> filters;
    private int filterIndex = -1;

    public d_2(List<FilterProgram> filters) {
        this.filters = new ArrayList<>(filters);
    }

    public void U(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public Bitmap render(Bitmap src) {
        Bitmap out = super.render(src);
        for (FilterProgram filter : filters) {
            out = filter.render(out);
        }
        return out;
    }
}
