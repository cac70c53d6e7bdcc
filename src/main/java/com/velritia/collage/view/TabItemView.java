/*
 * Builds a tab from a frame holding one centred TextView that fills it; callers set its text
 * through getTitleView.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velritia.vhs.glitch.R;

/** A tab of a strip filled in code: a centred title, blue while the tab is selected. */
public class TabItemView extends FrameLayout {
    private final TextView titleView;

    public TabItemView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // The selected row comes first because a ColorStateList uses the first row that matches.
        // The empty row matches any state, so unselected text is grey. Selecting the tab also
        // selects its child, so the title turns blue.
        titleView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.mid_blue), Color.GRAY}));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleView() {
        return titleView;
    }
}
