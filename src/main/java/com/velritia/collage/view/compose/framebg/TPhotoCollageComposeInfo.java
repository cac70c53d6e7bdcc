package com.velritia.collage.view.compose.framebg;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velritia.collage.model.BaseResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage template on a 306 x 306 canvas (stretched to the collage box). Each cell is a
 * polygon of track points; a Rect cell is kept as its corners TL, TR, BR, BL. The vector list is
 * parallel to the cells: one inward vector per corner, +y pointing up, so with gap g a corner sits
 * at (x + vx * g, y - vy * g).
 */
public class TPhotoCollageComposeInfo extends BaseResInfo {

    public static final float CANVAS_SIZE = 306f;

    private float roundRadius;
    /** Height over width of the collage box. */
    private float aspectRatio = 1f;
    private int defaultGap;
    private boolean irregular;
    private List<List<Point>> trackPointsArray;
    private List<List<PointF>> vectorPointsArray;

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** Rect cells also count as 4-point tracks, so they are offered for their photo count. */
    public void setPhotoFrameArray(List<Rect> frames) {
        List<List<Point>> tracks = new ArrayList<>();
        for (Rect r : frames) {
            List<Point> corners = new ArrayList<>();
            corners.add(new Point(r.left, r.top));
            corners.add(new Point(r.right, r.top));
            corners.add(new Point(r.right, r.bottom));
            corners.add(new Point(r.left, r.bottom));
            tracks.add(corners);
        }
        this.trackPointsArray = tracks;
    }

    public void setTrackPointsArray(List<List<Point>> trackPointsArray) {
        this.trackPointsArray = trackPointsArray;
    }

    public List<List<Point>> getTrackPointsArray() {
        return trackPointsArray;
    }

    public void setVectorPointsArray(List<List<PointF>> vectorPointsArray) {
        this.vectorPointsArray = vectorPointsArray;
    }

    public List<List<PointF>> getVectorPointsArray() {
        return vectorPointsArray;
    }

    public void setDefaultGap(int defaultGap) {
        this.defaultGap = defaultGap;
    }

    public int getDefaultGap() {
        return defaultGap;
    }

    public void setIrregular(boolean irregular) {
        this.irregular = irregular;
    }

    /** No built-in template carries a mask. */
    public boolean hasMaskInfo() {
        return false;
    }
}
