package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A text label with an icon above it, used as an action button.
 */
public class TextButton extends TextView {

    public TextButton(Context context) {
        super(context);
    }

    /**
     * Replaces the icon above the text, at the size of the icon it replaces.
     */
    public void setTopDrawable(Drawable drawable) {
        Drawable old = getCompoundDrawables()[1];
        drawable.setBounds(old != null ? old.getBounds()
                : new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        setCompoundDrawables(null, drawable, null, null);
    }
}
