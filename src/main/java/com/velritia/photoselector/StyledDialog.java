package com.velritia.photoselector;

import android.app.Dialog;
import android.content.Context;

/**
 * A {@link Dialog} created with the given theme.
 */
public class StyledDialog extends Dialog {

    /**
     * styleId is passed to Dialog as the theme resource. A value of 0 uses the context's default
     * dialog theme.
     */
    public StyledDialog(Context context, int styleId) {
        super(context, styleId);
    }

}
