package com.velritia.collage.ui.compose;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.view.ComposeFreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the free collage view. The activity sets everything before the fragment is added, so the
 * values are kept here and handed to the view once it exists. The list of photos is the
 * activity's own: it keeps it in step through the listener, and undo and redo write the photo
 * they show into it.
 */
public class ComposeFreeFragment extends Fragment {

    private ComposeFreeView freeView;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int collageWidth;
    private int collageHeight;
    private ComposeFreeView.Listener listener;
    private PatternInfo background;

    public static ComposeFreeFragment newInstance(List<Bitmap> bitmaps, int width, int height) {
        ComposeFreeFragment fragment = new ComposeFreeFragment();
        fragment.bitmaps = bitmaps;
        fragment.collageWidth = width;
        fragment.collageHeight = height;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        freeView = new ComposeFreeView(inflater.getContext());
        freeView.setListener(listener);
        freeView.setCollageSize(collageWidth, collageHeight);
        freeView.setBitmaps(bitmaps);
        setBackground(background);
        return freeView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        freeView = null;
    }

    public void setListener(ComposeFreeView.Listener listener) {
        this.listener = listener;
        if (freeView != null) {
            freeView.setListener(listener);
        }
    }

    public void setCollageSize(int width, int height) {
        collageWidth = width;
        collageHeight = height;
        if (freeView != null) {
            freeView.setCollageSize(width, height);
        }
    }

    /**
     * Lays the photos out anew in the current collage size.
     */
    public void relayout() {
        if (freeView != null) {
            freeView.relayout();
        }
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        if (freeView != null) {
            freeView.setBitmaps(this.bitmaps);
        }
    }

    /**
     * An edited photo keeps its place and its shown width.
     */
    public void replaceBitmap(Bitmap bitmap, int index) {
        if (freeView != null) {
            freeView.replaceBitmap(bitmap, index, false);
        }
    }

    /**
     * A cropped photo keeps its place and the size of its pixels, so the part kept stays as big.
     */
    public void replaceCroppedBitmap(Bitmap bitmap, int index) {
        if (freeView != null) {
            freeView.replaceBitmap(bitmap, index, true);
        }
    }

    public void addBitmap(Bitmap bitmap) {
        if (freeView != null) {
            freeView.addBitmap(bitmap);
        }
    }

    public int getSelectedIndex() {
        return freeView == null ? -1 : freeView.getSelectedIndex();
    }

    public void clearSelection() {
        if (freeView != null) {
            freeView.clearSelection();
        }
    }

    public Bitmap getResultBitmap() {
        return freeView == null ? null : freeView.createResultBitmap();
    }

    /**
     * The border button puts a white border around the photos, or takes it away.
     */
    public void showBorderSetting() {
        if (freeView != null) {
            freeView.toggleBorder();
        }
    }

    public void redo() {
        if (freeView != null) {
            keepShown(freeView.redo());
        }
    }

    public void undo() {
        if (freeView != null) {
            keepShown(freeView.undo());
        }
    }

    private void keepShown(Bitmap shown) {
        if (shown != null) {
            bitmaps.set(freeView.getSelectedIndex(), shown);
        }
    }

    public void setBackground(PatternInfo info) {
        background = info;
        if (freeView != null && info != null) {
            freeView.setPattern(info.getBgColor(), info.isColor() ? null : info.getImageBitmap(), info.isTiledImage());
        }
    }
}
