/*
 * Builds the grid editor's bottom panel from a layout holding three panels (frames, corner and
 * background) and shows one at a time by index. A single HandleViewListener, set through
 * setHandleViewListener, receives the clicks of all three panels and of the back button. It also
 * gets a callback naming the tab that was shown. The other setters pass edge, radius, photo count
 * and pattern group to the matching panel.
 */
package com.velritia.collage.ui.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.ComposeModuleCornerView;
import com.velritia.collage.view.compose.ComposeModuleFramesView;
import com.velritia.vhs.glitch.R;

/**
 * The grid editor's bottom panel: tab 0 layouts and ratio, tab 1 edge and corner, tab 2
 * background.
 */
public class CollageHandleView extends FrameLayout {

    /**
     * One object serves as the listener of all three panels, so the activity implements a single
     * interface.
     */
    public interface HandleViewListener extends ComposeModuleFramesView.ModuleClickListener,
            ComposeModuleCornerView.CornorChangeListener, ComposeModuleBgView.BgChangeListener {
        void onCollageBack();

        void onLayoutTabSelected();

        void onEdgeTabSelected();

        void onBackgroundTabSelected();
    }

    /**
     * Indexed the way showTab counts: 0 frames, 1 corner, 2 background.
     */
    private final View[] tabs;
    private final ComposeModuleFramesView framesView;
    private final ComposeModuleCornerView cornerView;
    private final ComposeModuleBgView bgView;
    private HandleViewListener listener;

    public CollageHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_collage_handle, this);
        framesView = findViewById(R.id.collage_frames_view);
        cornerView = findViewById(R.id.collage_corner_view);
        bgView = findViewById(R.id.collage_bg_view_panel);
        tabs = new View[]{framesView, cornerView, bgView};
        // Without the activity the background view would download VIP groups without asking.
        if (context instanceof BaseActivity) {
            bgView.setActivity((BaseActivity) context);
        }
        // The listener is read at click time, so a listener set after construction still gets the
        // back clicks.
        findViewById(R.id.btn_handle_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCollageBack();
            }
        });
    }

    public void setHandleViewListener(HandleViewListener listener) {
        this.listener = listener;
        // Passes the same listener to each panel, so the panels' own events reach it directly
        // rather than through this view.
        framesView.setOnModuleClickListener(listener);
        cornerView.setOnCornorChangeListener(listener);
        bgView.setOnBgChangeListener(listener);
    }

    public void showTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Hidden panels are made INVISIBLE, not GONE, so they keep their space in the layout.
            tabs[i].setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
        // Visibility changes even without a listener; only the callback needs one.
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onLayoutTabSelected();
        } else if (index == 1) {
            listener.onEdgeTabSelected();
        } else {
            listener.onBackgroundTabSelected();
        }
    }

    public boolean getClose() {
        return framesView.getClose();
    }

    public void setClose(boolean close) {
        // Passing false does nothing, so this can close the ratio panel but never open it.
        if (close) {
            framesView.closeRatioPanel();
        }
    }

    public void setBgPatternSelectByGroupId(int groupId) {
        bgView.setSelectedByPatterGroupId(groupId);
    }

    public void setDataByCount(int count) {
        framesView.setPhotosCount(count);
    }

    public void setEdge(float edge) {
        cornerView.setEdge(edge);
    }

    public void setRadius(float radius) {
        cornerView.setRadius(radius);
    }

    /**
     * After a purchase the pattern groups redraw their lock badges.
     */
    public void refresh() {
        bgView.resetGroupSelection();
    }
}
