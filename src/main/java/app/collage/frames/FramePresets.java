/*
 * Builds the ten single-photo layouts as TPhotoCollageComposeInfo objects, all loaded as assets
 * and shaped in one of two ways: an axis-aligned rectangle set through setPhotoFrameArray, or a
 * polygon set through setTrackPointsArray. Every layout also gets one list of direction vectors
 * with one entry per corner, a default gap and a corner radius. All coordinates fall between 0 and
 * 306, and createRect turns left, top, width and height into the Rect edges that the rectangle
 * layouts use. PresetManager appends this list last, after the multi-photo templates.
 */
package app.collage.frames;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velritia.collage.model.EResType;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

public class FramePresets {
    /**
     * Returns a new list on each call, ordered info1 to info10; the numbers in the names do not
     * follow that order, so a layout's index says nothing about its name.
     */
    public static List<TPhotoCollageComposeInfo> buildPresets() {
        ArrayList presets = new ArrayList();
        // Full-square rectangle: createRect(0, 0, 306, 306) gives Rect(0, 0, 306, 306), and this
        // is the only layout here with a nonzero radius, 10.
        TPhotoCollageComposeInfo info1 = new TPhotoCollageComposeInfo();
        info1.setRoundRadius(10.0f);
        info1.setResType(EResType.ASSET);
        info1.name = "oneframe_1";
        ArrayList frames1 = new ArrayList();
        frames1.add(createRect(0, 0, 306, 306));
        info1.setPhotoFrameArray(frames1);
        // The four vectors keep the same corner order in every rectangle layout here, with
        // components of only plus or minus 1.
        ArrayList vectors1 = new ArrayList();
        ArrayList vectorPoints1 = new ArrayList();
        vectorPoints1.add(new PointF(1.0f, -1.0f));
        vectorPoints1.add(new PointF(-1.0f, -1.0f));
        vectorPoints1.add(new PointF(-1.0f, 1.0f));
        vectorPoints1.add(new PointF(1.0f, 1.0f));
        vectors1.add(vectorPoints1);
        info1.setVectorPointsArray(vectors1);
        info1.setDefaultGap(5);
        presets.add(info1);
        // Diamond polygon whose vertices sit at the middle of each side, 10 in from that edge,
        // listed clockwise on screen from the top.
        TPhotoCollageComposeInfo info2 = new TPhotoCollageComposeInfo();
        info2.setRoundRadius(0.0f);
        info2.setResType(EResType.ASSET);
        info2.name = "oneframe_16";
        ArrayList tracks2 = new ArrayList();
        ArrayList trackPoints2 = new ArrayList();
        trackPoints2.add(new Point(153, 10));
        trackPoints2.add(new Point(296, 153));
        trackPoints2.add(new Point(153, 296));
        trackPoints2.add(new Point(10, 153));
        tracks2.add(trackPoints2);
        // The preset joins the list before its track and vector setters run; the list holds the
        // object reference, so the later values still reach callers.
        presets.add(info2);
        info2.setTrackPointsArray(tracks2);
        ArrayList vectors2 = new ArrayList();
        ArrayList vectorPoints2 = new ArrayList();
        // Axis-aligned vectors, one per track point in the same order, instead of the diagonal
        // ones the rectangle layouts use.
        vectorPoints2.add(new PointF(0.0f, -1.0f));
        vectorPoints2.add(new PointF(-1.0f, 0.0f));
        vectorPoints2.add(new PointF(0.0f, 1.0f));
        vectorPoints2.add(new PointF(1.0f, 0.0f));
        vectors2.add(vectorPoints2);
        info2.setVectorPointsArray(vectors2);
        info2.setDefaultGap(5);
        TPhotoCollageComposeInfo info3 = new TPhotoCollageComposeInfo();
        info3.setRoundRadius(0.0f);
        info3.setResType(EResType.ASSET);
        info3.name = "oneframe_11";
        ArrayList frames3 = new ArrayList();
        // Inset square: createRect(50, 50, 206, 206) gives Rect(50, 50, 256, 256), leaving a
        // margin of 50 on all four sides of 306.
        frames3.add(createRect(50, 50, 206, 206));
        info3.setPhotoFrameArray(frames3);
        ArrayList vectors3 = new ArrayList();
        ArrayList vectorPoints3 = new ArrayList();
        vectorPoints3.add(new PointF(1.0f, -1.0f));
        vectorPoints3.add(new PointF(-1.0f, -1.0f));
        vectorPoints3.add(new PointF(-1.0f, 1.0f));
        vectorPoints3.add(new PointF(1.0f, 1.0f));
        vectors3.add(vectorPoints3);
        info3.setVectorPointsArray(vectors3);
        info3.setDefaultGap(5);
        presets.add(info3);
        TPhotoCollageComposeInfo info4 = new TPhotoCollageComposeInfo();
        info4.setRoundRadius(0.0f);
        info4.setResType(EResType.ASSET);
        info4.name = "oneframe_2";
        presets.add(info4);
        ArrayList frames4 = new ArrayList();
        // Full-height strip: createRect(40, 0, 226, 306) gives Rect(40, 0, 266, 306), a margin of
        // 40 on the left and right.
        frames4.add(createRect(40, 0, 226, 306));
        info4.setPhotoFrameArray(frames4);
        ArrayList vectors4 = new ArrayList();
        ArrayList vectorPoints4 = new ArrayList();
        vectorPoints4.add(new PointF(1.0f, -1.0f));
        vectorPoints4.add(new PointF(-1.0f, -1.0f));
        vectorPoints4.add(new PointF(-1.0f, 1.0f));
        vectorPoints4.add(new PointF(1.0f, 1.0f));
        vectors4.add(vectorPoints4);
        info4.setVectorPointsArray(vectors4);
        // Layouts info4 to info6 use a gap of 0; every other layout here uses 5.
        info4.setDefaultGap(0);
        TPhotoCollageComposeInfo info5 = new TPhotoCollageComposeInfo();
        info5.setRoundRadius(0.0f);
        info5.setResType(EResType.ASSET);
        info5.name = "oneframe_5";
        presets.add(info5);
        ArrayList frames5 = new ArrayList();
        // Narrower strip: Rect(80, 0, 226, 306), a margin of 80 on the left and right.
        frames5.add(createRect(80, 0, 146, 306));
        info5.setPhotoFrameArray(frames5);
        ArrayList vectors5 = new ArrayList();
        ArrayList vectorPoints5 = new ArrayList();
        vectorPoints5.add(new PointF(1.0f, -1.0f));
        vectorPoints5.add(new PointF(-1.0f, -1.0f));
        vectorPoints5.add(new PointF(-1.0f, 1.0f));
        vectorPoints5.add(new PointF(1.0f, 1.0f));
        vectors5.add(vectorPoints5);
        info5.setVectorPointsArray(vectors5);
        info5.setDefaultGap(0);
        TPhotoCollageComposeInfo info6 = new TPhotoCollageComposeInfo();
        info6.setRoundRadius(0.0f);
        info6.setResType(EResType.ASSET);
        info6.name = "oneframe_6";
        presets.add(info6);
        ArrayList frames6 = new ArrayList();
        // The same margins of 80 turned on their side: Rect(0, 80, 306, 226), spanning the full
        // width.
        frames6.add(createRect(0, 80, 306, 146));
        info6.setPhotoFrameArray(frames6);
        ArrayList vectors6 = new ArrayList();
        ArrayList vectorPoints6 = new ArrayList();
        vectorPoints6.add(new PointF(1.0f, -1.0f));
        vectorPoints6.add(new PointF(-1.0f, -1.0f));
        vectorPoints6.add(new PointF(-1.0f, 1.0f));
        vectorPoints6.add(new PointF(1.0f, 1.0f));
        vectors6.add(vectorPoints6);
        info6.setVectorPointsArray(vectors6);
        info6.setDefaultGap(0);
        TPhotoCollageComposeInfo info7 = new TPhotoCollageComposeInfo();
        info7.setRoundRadius(0.0f);
        info7.setResType(EResType.ASSET);
        info7.name = "oneframe_17";
        ArrayList tracks7 = new ArrayList();
        ArrayList trackPoints7 = new ArrayList();
        // Pentagon, clockwise on screen: apex at top centre, shoulders at y 115 on both edges, and
        // a base from x 51 to 255 along the bottom edge.
        trackPoints7.add(new Point(153, 0));
        trackPoints7.add(new Point(306, 115));
        trackPoints7.add(new Point(255, 306));
        trackPoints7.add(new Point(51, 306));
        trackPoints7.add(new Point(0, 115));
        tracks7.add(trackPoints7);
        presets.add(info7);
        info7.setTrackPointsArray(tracks7);
        ArrayList vectors7 = new ArrayList();
        ArrayList vectorPoints7 = new ArrayList();
        vectorPoints7.add(new PointF(0.0f, -1.0f));
        // The two -0.75 entries sit at indices 1 and 4, the same indices as the two shoulder
        // points at y 115.
        vectorPoints7.add(new PointF(-1.0f, -0.75f));
        vectorPoints7.add(new PointF(-1.0f, 1.0f));
        vectorPoints7.add(new PointF(1.0f, 1.0f));
        vectorPoints7.add(new PointF(1.0f, -0.75f));
        vectors7.add(vectorPoints7);
        info7.setVectorPointsArray(vectors7);
        info7.setDefaultGap(5);
        TPhotoCollageComposeInfo info8 = new TPhotoCollageComposeInfo();
        info8.setRoundRadius(0.0f);
        info8.setResType(EResType.ASSET);
        info8.name = "oneframe_12";
        ArrayList tracks8 = new ArrayList();
        ArrayList trackPoints8 = new ArrayList();
        // Hexagon with vertices at top and bottom centre, 10 from those edges, and side vertices
        // at x 25 and 281, listed counterclockwise on screen, unlike info2 and info7.
        trackPoints8.add(new Point(153, 10));
        trackPoints8.add(new Point(25, 80));
        trackPoints8.add(new Point(25, 220));
        trackPoints8.add(new Point(153, 296));
        trackPoints8.add(new Point(281, 220));
        trackPoints8.add(new Point(281, 80));
        tracks8.add(trackPoints8);
        presets.add(info8);
        info8.setTrackPointsArray(tracks8);
        ArrayList vectors8 = new ArrayList();
        ArrayList vectorPoints8 = new ArrayList();
        // The four side vertices get y components of plus or minus 0.5, while the top and bottom
        // ones get purely vertical vectors.
        vectorPoints8.add(new PointF(0.0f, -1.0f));
        vectorPoints8.add(new PointF(1.0f, -0.5f));
        vectorPoints8.add(new PointF(1.0f, 0.5f));
        vectorPoints8.add(new PointF(0.0f, 1.0f));
        vectorPoints8.add(new PointF(-1.0f, 0.5f));
        vectorPoints8.add(new PointF(-1.0f, -0.5f));
        vectors8.add(vectorPoints8);
        info8.setVectorPointsArray(vectors8);
        info8.setDefaultGap(5);
        TPhotoCollageComposeInfo info9 = new TPhotoCollageComposeInfo();
        info9.setRoundRadius(0.0f);
        info9.setResType(EResType.ASSET);
        info9.name = "oneframe_13";
        ArrayList tracks9 = new ArrayList();
        ArrayList trackPoints9 = new ArrayList();
        // Hexagon turned a quarter, also counterclockwise: side vertices at the middle of the left
        // and right edges, 10 in, and top and bottom edges at y 25 and 281 spanning x 80 to 226.
        trackPoints9.add(new Point(80, 25));
        trackPoints9.add(new Point(10, 153));
        trackPoints9.add(new Point(80, 281));
        trackPoints9.add(new Point(226, 281));
        trackPoints9.add(new Point(296, 153));
        trackPoints9.add(new Point(226, 25));
        tracks9.add(trackPoints9);
        presets.add(info9);
        info9.setTrackPointsArray(tracks9);
        ArrayList vectors9 = new ArrayList();
        ArrayList vectorPoints9 = new ArrayList();
        // The two middle vertices get horizontal vectors with y 0, and the four corner entries are
        // diagonal.
        vectorPoints9.add(new PointF(1.0f, -1.0f));
        vectorPoints9.add(new PointF(1.0f, 0.0f));
        vectorPoints9.add(new PointF(1.0f, 1.0f));
        vectorPoints9.add(new PointF(-1.0f, 1.0f));
        vectorPoints9.add(new PointF(-1.0f, 0.0f));
        vectorPoints9.add(new PointF(-1.0f, -1.0f));
        vectors9.add(vectorPoints9);
        info9.setVectorPointsArray(vectors9);
        info9.setDefaultGap(5);
        TPhotoCollageComposeInfo info10 = new TPhotoCollageComposeInfo();
        info10.setRoundRadius(0.0f);
        info10.setResType(EResType.ASSET);
        info10.name = "oneframe_15";
        ArrayList tracks10 = new ArrayList();
        ArrayList trackPoints10 = new ArrayList();
        // Five points: a rectangle from y 25 to 266 whose bottom edge rises to a notch at (153,
        // 226), 40 above its corners, listed counterclockwise on screen.
        trackPoints10.add(new Point(0, 25));
        trackPoints10.add(new Point(0, 266));
        trackPoints10.add(new Point(153, 226));
        trackPoints10.add(new Point(306, 266));
        trackPoints10.add(new Point(306, 25));
        tracks10.add(trackPoints10);
        presets.add(info10);
        info10.setTrackPointsArray(tracks10);
        ArrayList vectors10 = new ArrayList();
        ArrayList vectorPoints10 = new ArrayList();
        vectorPoints10.add(new PointF(1.0f, -1.0f));
        vectorPoints10.add(new PointF(1.0f, 1.0f));
        // The notch point gets (0, 1), the only vector in this layout with a zero x component.
        vectorPoints10.add(new PointF(0.0f, 1.0f));
        vectorPoints10.add(new PointF(-1.0f, 1.0f));
        vectorPoints10.add(new PointF(-1.0f, -1.0f));
        vectors10.add(vectorPoints10);
        info10.setVectorPointsArray(vectors10);
        info10.setDefaultGap(5);
        return presets;
    }

    /**
     * Takes a width and a height, not a right and a bottom: createRect(80, 0, 146, 306) yields
     * Rect(80, 0, 226, 306). PresetManager keeps a private copy with the same arithmetic.
     */
    public static Rect createRect(int left, int top, int width, int height) {
        return new Rect(left, top, width + left, height + top);
    }
}
