package com.afolestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Stand-in for the EasyVideoPlayer library (not served), under the package name its caller
 * imports: a VideoView that plays its source as soon as it is set.
 */
public class EasyVideoPlayer extends VideoView {

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        setVideoURI(source);
        start();
    }

    public void stop() {
        stopPlayback();
    }
}
