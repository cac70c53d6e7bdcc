/*
 * A horizontal strip of colour swatches built from the shared palette, with an optional leading
 * "none" swatch. populateColors makes one ImageView per entry and tags it with its list index.
 * Clicks and setColorSelected move a check-mark image between swatches through the shared
 * selectedView, nudge the scroll by one item width near an edge, and report the colour to the
 * listener.
 */
package com.velritia.collage.view.compose.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DebugLog;
import com.velritia.photoselector.util.ScreenUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class ColorScrollView extends FrameLayout {

    private HorizontalScrollView scrollView;

    private LinearLayout container;

    private int itemWidth;

    private OnColorSelectListener listener;

    private ArrayList<ColorItem> colors;

    private ImageView selectedView;

    /**
     * When true, index 0 of colors is the none item, whose icon must never be replaced by the
     * check mark or cleared.
     */
    private boolean hasNoneItem = false;

    public interface OnColorSelectListener {

        void onColorSelected(int color, int index);
    }

    public ColorScrollView(@NonNull Context context) {
        super(context);
        itemWidth = ScreenUtils.dpToPx(context, 38);
        initView(context);
    }

    public ColorScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.velritia.vhs.glitch.R.styleable.ColorScrollView);
        // Index 0 of the ColorScrollView styleable is read as the width in pixels and index 1 as
        // the none flag, with the same defaults as the one-argument constructor.
        itemWidth = a.getDimensionPixelSize(0, ScreenUtils.dpToPx(context, 38));
        hasNoneItem = a.getBoolean(1, false);
        a.recycle();
        initView(context);
    }


    public ColorScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, com.velritia.vhs.glitch.R.styleable.ColorScrollView);
        itemWidth = a.getDimensionPixelSize(0, ScreenUtils.dpToPx(context, 38));
        hasNoneItem = a.getBoolean(1, false);
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_color_selector, this);
        scrollView = findViewById(R.id.scroll_view);
        container = findViewById(R.id.layout_color_container);
        // itemWidth is already in pixels here, as is the width that setItemWidth takes.

        colors = new ArrayList<>();
        colors.addAll(ColorPalette.getInstance().colors);
        // In the palette as built, the first entry is black, so the flag inserts a new none item
        // at index 0; the isNone check avoids a second none item if the list already starts with
        // one.
        if (hasNoneItem &&  !ColorPalette.isNone(colors.get(0))) {
            colors.add(0, ColorPalette.getInstance().createNoneColor());
        }
        populateColors();
    }

    private void populateColors() {
        int count = colors.size();
        container.removeAllViews();
        // selectedView is pointed at the first real colour (index 1 after a none item, otherwise
        // 0), but its check mark is not drawn, so no swatch looks selected until a click or
        // setColorSelected.
        int selectIndex = 0;
        if (hasNoneItem) {
            selectIndex = 1;
        }
        for (int i = 0; i < count; i ++) {
            ImageView colorView = new ImageView(getContext());
            colorView.setTag(Integer.valueOf(i));
            colorView.setScaleType(ImageView.ScaleType.FIT_XY);
            colorView.setOnClickListener(itemClickListener);
            ColorItem colorItem = colors.get(i);
            if (ColorPalette.isNone(colorItem)) {
                // The 20 px padding is in raw pixels, not dp, around the centred none icon on a
                // white background.
                colorView.setPadding(20,20,20,20);
                colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                colorView.setBackgroundColor(Color.WHITE);
                colorView.setImageResource(R.mipmap.gr_color_none);
            } else {
                colorView.setBackgroundColor(colorItem.getColor());
            }
            if (i == selectIndex) {
                selectedView = colorView;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(colorView, layoutParams);
        }
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ImageView && v.getTag() instanceof Integer) {
                if (selectedView != null) {
                    // The previous swatch loses its mark unless it is the none swatch, whose image
                    // is its own icon.
                    if (!hasNoneItem || ((int) selectedView.getTag()) != 0) { //not none
                        selectedView.setImageBitmap(null);
                    }
                }
                selectedView = (ImageView) v;
                int index = (int) v.getTag();
                if (!hasNoneItem || index != 0) {
                    selectedView.setImageResource(R.mipmap.gr_color_select);
                }
                DebugLog.logMessage("ColorClicked:" + index);
                if (index < colors.size() && listener != null) {
                    // The none swatch reports colour 0, and index is the position in colors, which
                    // shifts by one when a none item leads.
                    listener.onColorSelected(colors.get(index).getColor(), index);
                }
                scrollToView(selectedView);
            }
        }
    };

    private void scrollToView(View v) {
        int w = v.getWidth();
        int left = v.getLeft();
        int right = v.getRight();
        int scrollX = scrollView.getScrollX();

        // Edges are checked against the screen width, not this view's width. With w 100, right
        // 1000 and scrollX 0 on a 1080 px screen, 1100 > 1080, so the strip scrolls 100 px right.
        if (right + w - scrollX > ScreenUtils.getScreenWidthPx(getContext())) {
            scrollView.smoothScrollBy(w, 0);
        } else if (left - w - scrollX < 0) {
            scrollView.smoothScrollBy(-w, 0);
        }
    }

    public void clearSelection() {
        // Removes only the mark: selectedView still points at the swatch, and a selected none
        // swatch is left as it is.
        if (selectedView != null) {
            if (hasNoneItem) {
                if (((int) selectedView.getTag()) == 0) {
                    return;
                }
            }
            selectedView.setImageBitmap(null);
        }
    }

    public void setColorSelected(int color) {
        // The first swatch whose colour equals the value wins; with a none item, colour 0 selects
        // index 0 and draws no mark.
        int selectIndex = -1;
        for (int i = 0; i < colors.size(); i ++) {
            if (color == colors.get(i).getColor()) {
                selectIndex = i;
                break;
            }
        }
        if (!hasNoneItem || ((int) selectedView.getTag()) != 0) {
            selectedView.setImageBitmap(null);
        }
        // When nothing matches, selectIndex stays -1, the count test still passes and
        // getChildAt(-1) returns null, so the old swatch remains selectedView with its mark
        // already removed.
        if (container.getChildCount() > selectIndex) {
            View child = container.getChildAt(selectIndex);
            if (child instanceof ImageView) {
                selectedView = (ImageView) child;
                if (!hasNoneItem || selectIndex != 0) {
                    selectedView.setImageResource(R.mipmap.gr_color_select);
                }
                scrollToView(selectedView);
            }
        }
    }

    public void setItemWidth(int width) {
        // Rebuilds every swatch, which drops any check mark and resets selectedView to the first
        // real colour.
        itemWidth = width;
        populateColors();
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }
}
