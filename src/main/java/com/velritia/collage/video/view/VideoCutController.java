/*
 * Lets callers set a trim bar's clip duration and both bounds, attach a progress listener, and
 * release it.
 */
package com.velritia.collage.video.view;

public interface VideoCutController {

    public void setDuration(long duration);

    public void setLeftProgress(float progress);

    public void setRightProgress(float progress);

    public void setOnSeekBarChangedListener(OnSeekBarChangedListener onSeekBarChangedListener);

    public void destroy();
}
