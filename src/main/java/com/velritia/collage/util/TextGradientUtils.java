/*
 * Sets or removes a LinearGradient shader on a TextView's paint, then redraws the view.
 */
package com.velritia.collage.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Paints a TextView's text with a left-to-right colour gradient across the view's width.
 */
public class TextGradientUtils {

    public static void setGradient(TextView textView, int startColor, int endColor) {
        // The gradient spans the width the view has now, so call this after layout; CLAMP keeps
        // the end colours past either end.
        textView.getPaint().setShader(new LinearGradient(0, 0, textView.getWidth(), 0,
                startColor, endColor, Shader.TileMode.CLAMP));
        textView.invalidate();
    }

    public static void applyGradient(TextView textView, int startColor, int endColor) {
        setGradient(textView, startColor, endColor);
    }

    public static void clearGradient(TextView textView) {
        // A null shader returns the text to its plain colour.
        textView.getPaint().setShader(null);
        textView.invalidate();
    }
}
