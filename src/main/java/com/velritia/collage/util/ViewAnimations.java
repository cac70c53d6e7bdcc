package com.velritia.collage.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show/hide and slide animations. The final visibility is set at once (callers test it right
 * after), and the animation plays on top, since a view with a running animation is drawn even
 * when it is no longer visible.
 */
public class ViewAnimations {

    private static final int DURATION = 300;

    private static void animate(View view, int visibility, Animation animation) {
        view.setVisibility(visibility);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    private static Animation slide(boolean vertical, boolean show) {
        float from = show ? 1f : 0f;
        float to = show ? 0f : 1f;
        int self = Animation.RELATIVE_TO_SELF;
        return vertical
                ? new TranslateAnimation(self, 0, self, 0, self, from, self, to)
                : new TranslateAnimation(self, from, self, to, self, 0, self, 0);
    }

    public static void fadeVisibility(View view, int visibility) {
        boolean show = visibility == View.VISIBLE;
        animate(view, visibility, new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f));
    }

    /**
     * Slides up from the bottom edge to show, down to hide.
     */
    public static void slideFromBottom(View view, int visibility) {
        animate(view, visibility, slide(true, visibility == View.VISIBLE));
    }

    public static void slideVisibility(View view, int visibility) {
        slideFromBottom(view, visibility);
    }

    /**
     * Slides in from the right edge to show, out to it to hide.
     */
    public static void slideFromSide(View view, int visibility) {
        animate(view, visibility, slide(false, visibility == View.VISIBLE));
    }

    /**
     * Slides a panel from the bottom with one of its children; both take the visibility.
     */
    public static void slideWithSubview(View container, int visibility, View subview) {
        subview.setVisibility(visibility);
        slideFromBottom(container, visibility);
    }

    public static void switchPanel(View container, int visibility, View subview) {
        slideWithSubview(container, visibility, subview);
    }

    public static void resetScroll(View view, int x, int y, int duration) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt("scrollX", x),
                PropertyValuesHolder.ofInt("scrollY", y)).setDuration(duration).start();
    }

    public static void smoothScrollTo(View view, int x, int y, int duration) {
        resetScroll(view, x, y, duration);
    }

    /**
     * Moves the view by the given pixels, animating its margins.
     */
    private static void shiftMargins(final View view, final ViewGroup.MarginLayoutParams params,
                                     final int dx, final int dy) {
        final int left = params.leftMargin;
        final int right = params.rightMargin;
        final int bottom = params.bottomMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            params.leftMargin = left + Math.round(dx * f);
            params.rightMargin = right - Math.round(dx * f);
            params.bottomMargin = bottom + Math.round(dy * f);
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * Slides the view down by delta pixels (a negative delta slides it up): the bottom margin
     * loses delta.
     */
    public static void slideDownBottomMargin(View view, ViewGroup.MarginLayoutParams params, int delta) {
        shiftMargins(view, params, 0, -delta);
    }

    public static void slideRightMargin(View view, ViewGroup.MarginLayoutParams params, int offset) {
        shiftMargins(view, params, offset, 0);
    }

    public static void slideLeftMargin(View view, ViewGroup.MarginLayoutParams params, int offset) {
        shiftMargins(view, params, -offset, 0);
    }
}
