package com.velritia.collage.util.ui;

/**
 * How a screen comes in and goes out: the animations of each kind.
 */
public enum TransitionType {
    fade(android.R.anim.fade_in, android.R.anim.fade_out);

    public final int enterAnim;
    public final int exitAnim;

    TransitionType(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }
}
