package com.velritia.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button of the editor layouts.
 */
public class TImageButton extends ImageButton {

    public TImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
