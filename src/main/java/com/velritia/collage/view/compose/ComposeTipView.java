/*
 * A tip overlay that inflates its layout into itself. Tapping the mask, the corner area or the
 * close button hides it, while taps on the corner background are consumed.
 */
package com.velritia.collage.view.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velritia.vhs.glitch.R;

public class ComposeTipView extends FrameLayout {

    View maskView;

    View cornerLayout;

    View cornerBg;

    View closeButton;

    public ComposeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this FrameLayout;
        // initViews depends on that for its findViewById lookups and must run after this line.
        inflater.inflate(R.layout.view_compose_tip, this, true);
        initViews();
    }

    private void initViews() {
        maskView = findViewById(R.id.layout_mask);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the overlay's layout space, and nothing in this class makes it
                // visible again, so the caller has to.
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        cornerLayout = findViewById(R.id.layout_compose_module_cornor);
        cornerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ComposeTipView.this.setVisibility(INVISIBLE);
            }
        });
        cornerBg = findViewById(R.id.module_cornor_bg);
        // Swallows clicks so taps on the tip body do not close it
        cornerBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
