/*
 * Receives a trim bar's playback-cursor position and its left and right bound positions, each as a
 * float.
 */
package com.velritia.collage.video.view;

public interface OnSeekBarChangedListener {

    public void onProgressChanged(float progress);

    public void onLeftProgressChanged(float progress);

    public void onRightProgressChanged(float progress);
}
