/*
 * Keeps every setting of the grid collage in fields and forwards each one to the ImageCollageView
 * when a view exists, so the activity can set values before the view is created or while it is
 * gone. onCreateView builds a new view and replays all the stored values into it. After
 * onDestroyView drops the view, setters only store their values and queries return -1 or null.
 * Commands on the selected cell all go through the view's transformSelected with one argument set
 * at a time, and they do nothing without a view.
 */
package com.velritia.collage.ui.compose;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the grid collage view. The activity sets everything before the fragment is added, so the
 * values are kept here and handed to the view once it exists.
 */
public class CollageFragment extends Fragment {

    /**
     * Null before onCreateView and after onDestroyView, which is why every forwarding method
     * checks it first.
     */
    private ImageCollageView collageView;
    private int viewWidth;
    private int viewHeight;
    /**
     * Starts as an empty list so onCreateView never hands the view null when setBitmaps was never
     * called. setBitmaps stores the caller's list itself; this class makes no copy.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private ImageCollageView.OnSwapListener listener;
    private TPhotoCollageComposeInfo composeInfo;
    private PatternInfo bgPattern;
    /**
     * Gap between cells and corner radius. The first non-null template seeds both in
     * setComposeInfo and overwrites any value set before it.
     */
    private int edge;
    private int radius;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replays every stored value, so a view recreated after onDestroyView shows the same
        // collage as before.
        collageView = new ImageCollageView(inflater.getContext());
        collageView.setOnSwapListener(listener);
        collageView.setComposeInfo(composeInfo);
        collageView.setViewSize(viewWidth, viewHeight);
        collageView.setBitmaps(bitmaps);
        collageView.setBgPattern(bgPattern);
        collageView.setEdge(edge);
        collageView.setRadius(radius);
        return collageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, calls only store their values until onCreateView runs again.
        collageView = null;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (collageView != null) {
            collageView.setViewSize(width, height);
        }
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        if (collageView != null) {
            collageView.setBitmaps(bitmaps);
        }
    }

    public void setListener(ImageCollageView.OnSwapListener listener) {
        this.listener = listener;
        if (collageView != null) {
            collageView.setOnSwapListener(listener);
        }
    }

    /**
     * The first template also brings its default gap and corner radius.
     */
    public void setComposeInfo(TPhotoCollageComposeInfo info) {
        // Only the change from no template to a template seeds the defaults, so a later switch
        // keeps the user's edge and radius. The cast truncates the radius, so 12.7 becomes 12.
        if (composeInfo == null && info != null) {
            edge = info.getDefaultGap();
            radius = (int) info.getRoundRadius();
        }
        composeInfo = info;
        if (collageView != null) {
            collageView.setComposeInfo(info);
        }
    }

    public void setBgPattern(PatternInfo pattern) {
        bgPattern = pattern;
        if (collageView != null) {
            collageView.setBgPattern(pattern);
        }
    }

    public void setEdge(int edge) {
        this.edge = edge;
        if (collageView != null) {
            collageView.setEdge(edge);
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        if (collageView != null) {
            collageView.setRadius(radius);
        }
    }

    /**
     * Stored as int but returned as float, so an edge of 8 reads 8.0.
     */
    public float getEdge() {
        return edge;
    }

    public float getRadius() {
        return radius;
    }

    public void cancelSelection() {
        if (collageView != null) {
            collageView.cancelSelection();
        }
    }

    public int getSelectedIndex() {
        // Returns -1 while there is no view.
        return collageView == null ? -1 : collageView.getSelectedIndex();
    }

    public Bitmap createResultBitmap() {
        return collageView == null ? null : collageView.createResultBitmap();
    }

    public void turnSelected(int degrees) {
        if (collageView != null) {
            // Only the turn is set; the scale stays 0 and all three flags stay off.
            collageView.transformSelected(degrees, 0, false, false, false);
        }
    }

    public void scaleSelected(int percent) {
        if (collageView != null) {
            // Only the scale percent is set; the turn stays 0.
            collageView.transformSelected(0, percent, false, false, false);
        }
    }

    public void resetSelected() {
        if (collageView != null) {
            // Sets only the last flag. The same call with only the third flag is flipSelected, and
            // with only the fourth it is rotateSelected.
            collageView.transformSelected(0, 0, false, false, true);
        }
    }

    public void flipSelected() {
        if (collageView != null) {
            collageView.transformSelected(0, 0, true, false, false);
        }
    }

    /**
     * Turns the selected photo upside down (a vertical flip; flipSelected mirrors sideways).
     */
    public void rotateSelected() {
        if (collageView != null) {
            collageView.transformSelected(0, 0, false, true, false);
        }
    }

    public void updateBitmap(Bitmap bitmap, int index) {
        if (collageView != null) {
            // Passing false keeps the cell's pan, zoom and turns, unlike replaceBitmap, which
            // passes true.
            collageView.setBitmap(bitmap, index, false);
        }
    }

    public void updateBitmaps(List<Bitmap> bitmaps) {
        setBitmaps(bitmaps);
    }

    /**
     * A new photo for the cell: its pan, zoom and turns start over.
     */
    public void replaceBitmap(Bitmap bitmap, int index) {
        if (collageView != null) {
            collageView.setBitmap(bitmap, index, true);
        }
    }
}
