package com.velritia.collage.ui.poster.view;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Something a poster draws above its photos, in a frame given in poster pixels. A tap selects it
 * (it is then active).
 */
public abstract class PosterDecorate {
    protected final RectF frame;
    private boolean active;

    protected PosterDecorate(RectF frame) {
        this.frame = frame;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean contains(float x, float y) {
        return frame.contains(x, y);
    }

    /** Draws on a canvas in poster pixels. */
    abstract void draw(Canvas canvas);
}
