package com.velritia.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button of the editor layouts.
 */
public class TImageButton extends ImageButton {

    private int selectColor;

    public TImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour the icon takes while the button is selected.
     */
    public void setSelectColor(int color) {
        selectColor = color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && selectColor != 0) {
            setColorFilter(selectColor);
        } else {
            clearColorFilter();
        }
    }
}
