/*
 * Builds two fixed catalogues of three-photo collage templates as lists of
 * TPhotoCollageComposeInfo. One list is drawn on a 306 by 408 canvas and tagged with aspect ratio
 * 1.333; the other is drawn on a 306 by 306 canvas with no aspect ratio set. Every template gets a
 * name, an icon path, the ASSET type, radius 10 and gap 5, then its three frames either as Rects
 * from createRect or as polygons of integer points. Alongside the frames it gets a list of float
 * vector lists with one inner list per frame and one vector per frame corner, so frame order,
 * corner order and vector order have to be kept in step. Each call creates new templates and lists
 * and adds them in the order they are built.
 */
package app.collage.frames;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velritia.collage.model.EResType;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 三图拼版模板工厂
 */
public class ThreeFrameTemplates {

    /**
     * Three-photo templates laid out on a 306 x 408 canvas with a 1.333 aspect ratio.
     */
    public static List<TPhotoCollageComposeInfo> buildThreeFrameTemplates() {
        // Templates are appended in build order: r_1 to r_6, r_12, r_10, r_7, r_8, then 32, 26,
        // 33, r_51, 35, 39, 40 and 41, which makes 18 in all. A template's list index therefore
        // follows that order and not the number in its name.
        List<TPhotoCollageComposeInfo> templates = new ArrayList<TPhotoCollageComposeInfo>();

        // Every block follows the same steps. It creates the info, sets radius, aspect ratio and
        // resource type, assigns the public icon and name fields, sets the frame geometry, the
        // vector lists and the gap, and only then adds the template to the list.
        TPhotoCollageComposeInfo result_r_1 = new TPhotoCollageComposeInfo();
        result_r_1.setRoundRadius(10f);
        // 1.333 is this canvas's height over its width: 408 / 306 = 1.333.
        result_r_1.setAspectRatio(1.333f);
        result_r_1.setResType(EResType.ASSET);
        // Icon file and name share the suffix, and the r_ templates take their icons from the
        // photoeditortemplaterect folder.
        result_r_1.icon = "photoeditortemplaterect/threeframe_r1.jpg";
        result_r_1.name = "threeframe_r1";

        // The frames tile the canvas. A 183-wide left frame and a 123-wide right frame (183 + 123
        // = 306) share a 172-high top band, over a full-width bottom frame 236 high (172 + 236 =
        // 408).
        List<Rect> photoFrames1 = new ArrayList<Rect>();
        photoFrames1.add(createRect(0, 0, 183, 172));
        photoFrames1.add(createRect(183, 0, 123, 172));
        photoFrames1.add(createRect(0, 172, 306, 236));
        result_r_1.setPhotoFrameArray(photoFrames1);

        // The inner list at index i belongs to the frame at index i and holds four points for the
        // four Rect corners. The numbers follow a visible rule: x is positive on a frame's left
        // side and negative on its right, and y is negative on top and positive at the bottom. The
        // magnitude is 1 on a side no other frame touches and 0.5 on a side shared with another
        // frame.
        List<List<PointF>> vectorArray1 = new ArrayList<List<PointF>>();
        List<PointF> v1 = new ArrayList<PointF>();
        // Read with that rule, the four points run left-top, right-top, right-bottom, left-bottom.
        // Frame 0 (x 0..183, y 0..172) has its left and top on the canvas edge, giving 1 and -1,
        // while its shared right and bottom sides give -0.5 and 0.5.
        v1.add(new PointF(1, -1));
        v1.add(new PointF(-0.5f, -1));
        v1.add(new PointF(-0.5f, 0.5f));
        v1.add(new PointF(1, 0.5f));
        vectorArray1.add(v1);
        List<PointF> v2 = new ArrayList<PointF>();
        // Frame 1 mirrors frame 0. Its left side is the shared edge at x 183 (0.5) and its right
        // side is the canvas edge at 306 (-1).
        v2.add(new PointF(0.5f, -1));
        v2.add(new PointF(-1, -1));
        v2.add(new PointF(-1, 0.5f));
        v2.add(new PointF(0.5f, 0.5f));
        vectorArray1.add(v2);
        List<PointF> v3 = new ArrayList<PointF>();
        // Frame 2 spans the full width, so both of its x values have magnitude 1. Only its top,
        // shared with the upper frames at y 172, drops to -0.5.
        v3.add(new PointF(1, -0.5f));
        v3.add(new PointF(-1, -0.5f));
        v3.add(new PointF(-1, 1));
        v3.add(new PointF(1, 1));
        vectorArray1.add(v3);
        result_r_1.setVectorPointsArray(vectorArray1);
        // Radius 10 and gap 5 are set to the same values on every template in both builders.
        result_r_1.setDefaultGap(5);
        templates.add(result_r_1);

        TPhotoCollageComposeInfo result_r_2 = new TPhotoCollageComposeInfo();
        result_r_2.setRoundRadius(10f);
        result_r_2.setAspectRatio(1.333f);
        result_r_2.setResType(EResType.ASSET);
        result_r_2.icon = "photoeditortemplaterect/threeframe_r2.jpg";
        result_r_2.name = "threeframe_r2";

        List<Rect> photoFrames2 = new ArrayList<Rect>();
        // Three equal full-width rows: 408 / 3 = 136, so the rows start at 0, 136 and 272, and the
        // last one ends at 408.
        photoFrames2.add(createRect(0, 0, 306, 136));
        photoFrames2.add(createRect(0, 136, 306, 136));
        photoFrames2.add(createRect(0, 272, 306, 136));
        result_r_2.setPhotoFrameArray(photoFrames2);

        List<List<PointF>> vectorArray2 = new ArrayList<List<PointF>>();
        List<PointF> v4 = new ArrayList<PointF>();
        v4.add(new PointF(1, -1));
        v4.add(new PointF(-1, -1));
        v4.add(new PointF(-1, 0.5f));
        v4.add(new PointF(1, 0.5f));
        vectorArray2.add(v4);
        // The middle row shares both horizontal edges, so it gets -0.5 on top and 0.5 at the
        // bottom. The outer rows keep -1 or 1 on their canvas edge.
        List<PointF> v5 = new ArrayList<PointF>();
        v5.add(new PointF(1, -0.5f));
        v5.add(new PointF(-1, -0.5f));
        v5.add(new PointF(-1, 0.5f));
        v5.add(new PointF(1, 0.5f));
        vectorArray2.add(v5);
        List<PointF> v6 = new ArrayList<PointF>();
        v6.add(new PointF(1, -0.5f));
        v6.add(new PointF(-1, -0.5f));
        v6.add(new PointF(-1, 1));
        v6.add(new PointF(1, 1));
        vectorArray2.add(v6);
        result_r_2.setVectorPointsArray(vectorArray2);
        result_r_2.setDefaultGap(5);
        templates.add(result_r_2);

        TPhotoCollageComposeInfo result_r_3 = new TPhotoCollageComposeInfo();
        result_r_3.setRoundRadius(10f);
        result_r_3.setAspectRatio(1.333f);
        result_r_3.setResType(EResType.ASSET);
        result_r_3.icon = "photoeditortemplaterect/threeframe_r3.jpg";
        result_r_3.name = "threeframe_r3";

        List<Rect> photoFrames3 = new ArrayList<Rect>();
        // A 306 square on top leaves 408 - 306 = 102 for two 153-wide frames below it.
        photoFrames3.add(createRect(0, 0, 306, 306));
        photoFrames3.add(createRect(0, 306, 153, 102));
        photoFrames3.add(createRect(153, 306, 153, 102));
        result_r_3.setPhotoFrameArray(photoFrames3);

        List<List<PointF>> vectorArray3 = new ArrayList<List<PointF>>();
        List<PointF> v7 = new ArrayList<PointF>();
        v7.add(new PointF(1, -1));
        v7.add(new PointF(-1, -1));
        v7.add(new PointF(-1, 0.5f));
        v7.add(new PointF(1, 0.5f));
        vectorArray3.add(v7);
        // Bottom-left frame: left side on the canvas (1), right side shared at x 153 (-0.5), top
        // shared at y 306 (-0.5), bottom on the canvas (1).
        List<PointF> v8 = new ArrayList<PointF>();
        v8.add(new PointF(1, -0.5f));
        v8.add(new PointF(-0.5f, -0.5f));
        v8.add(new PointF(-0.5f, 1));
        v8.add(new PointF(1, 1));
        vectorArray3.add(v8);
        List<PointF> v9 = new ArrayList<PointF>();
        v9.add(new PointF(0.5f, -0.5f));
        v9.add(new PointF(-1, -0.5f));
        v9.add(new PointF(-1, 1));
        v9.add(new PointF(0.5f, 1));
        vectorArray3.add(v9);
        result_r_3.setVectorPointsArray(vectorArray3);
        result_r_3.setDefaultGap(5);
        templates.add(result_r_3);

        TPhotoCollageComposeInfo result_r_4 = new TPhotoCollageComposeInfo();
        result_r_4.setRoundRadius(10f);
        result_r_4.setAspectRatio(1.333f);
        result_r_4.setAspectRatio(1.333f);
        result_r_4.setResType(EResType.ASSET);
        result_r_4.icon = "photoeditortemplaterect/threeframe_r4.jpg";
        result_r_4.name = "threeframe_r4";

        List<Rect> photoFrames4 = new ArrayList<Rect>();
        // Rows are 261 wide and staggered. The middle row starts at x 45, so its right edge lands
        // on 306 (45 + 261), while the outer rows stop at 261.
        photoFrames4.add(createRect(0, 0, 261, 136));
        photoFrames4.add(createRect(45, 136, 261, 136));
        photoFrames4.add(createRect(0, 272, 261, 136));
        result_r_4.setPhotoFrameArray(photoFrames4);

        List<List<PointF>> vectorArray4 = new ArrayList<List<PointF>>();
        // The rows' unshared sides at x 261 or x 45 still carry magnitude 1 here. Only the
        // horizontal edges between rows use 0.5.
        List<PointF> v10 = new ArrayList<PointF>();
        v10.add(new PointF(1, -1));
        v10.add(new PointF(-1, -1));
        v10.add(new PointF(-1, 0.5f));
        v10.add(new PointF(1, 0.5f));
        vectorArray4.add(v10);
        List<PointF> v11 = new ArrayList<PointF>();
        v11.add(new PointF(1, -0.5f));
        v11.add(new PointF(-1, -0.5f));
        v11.add(new PointF(-1, 0.5f));
        v11.add(new PointF(1, 0.5f));
        vectorArray4.add(v11);
        List<PointF> v12 = new ArrayList<PointF>();
        v12.add(new PointF(1, -0.5f));
        v12.add(new PointF(-1, -0.5f));
        v12.add(new PointF(-1, 1));
        v12.add(new PointF(1, 1));
        vectorArray4.add(v12);
        result_r_4.setVectorPointsArray(vectorArray4);
        result_r_4.setDefaultGap(5);
        templates.add(result_r_4);

        TPhotoCollageComposeInfo result_r_5 = new TPhotoCollageComposeInfo();
        result_r_5.setRoundRadius(10f);
        result_r_5.setAspectRatio(1.333f);
        result_r_5.setResType(EResType.ASSET);
        result_r_5.icon = "photoeditortemplaterect/threeframe_r5.jpg";
        result_r_5.name = "threeframe_r5";

        List<Rect> photoFrames5 = new ArrayList<Rect>();
        // The top frame is 306 x 272. The bottom band (272 + 136 = 408) is split at x 134 into
        // widths 134 and 172.
        photoFrames5.add(createRect(0, 0, 306, 272));
        photoFrames5.add(createRect(0, 272, 134, 136));
        photoFrames5.add(createRect(134, 272, 172, 136));
        result_r_5.setPhotoFrameArray(photoFrames5);

        List<List<PointF>> vectorArray5 = new ArrayList<List<PointF>>();
        List<PointF> v13 = new ArrayList<PointF>();
        v13.add(new PointF(1, -1));
        v13.add(new PointF(-1, -1));
        v13.add(new PointF(-1, 0.5f));
        v13.add(new PointF(1, 0.5f));
        vectorArray5.add(v13);
        // These vector numbers are identical to r_3's even though the bottom split moves from x
        // 153 to x 134. The split's pixel position therefore appears only in the Rects.
        List<PointF> v14 = new ArrayList<PointF>();
        v14.add(new PointF(1, -0.5f));
        v14.add(new PointF(-0.5f, -0.5f));
        v14.add(new PointF(-0.5f, 1));
        v14.add(new PointF(1, 1));
        vectorArray5.add(v14);
        List<PointF> v15 = new ArrayList<PointF>();
        v15.add(new PointF(0.5f, -0.5f));
        v15.add(new PointF(-1, -0.5f));
        v15.add(new PointF(-1, 1));
        v15.add(new PointF(0.5f, 1));
        vectorArray5.add(v15);
        result_r_5.setVectorPointsArray(vectorArray5);
        result_r_5.setDefaultGap(5);
        templates.add(result_r_5);

        TPhotoCollageComposeInfo result_r_6 = new TPhotoCollageComposeInfo();
        result_r_6.setRoundRadius(10f);
        result_r_6.setAspectRatio(1.333f);
        result_r_6.setResType(EResType.ASSET);
        result_r_6.icon = "photoeditortemplaterect/threeframe_r6.jpg";
        result_r_6.name = "threeframe_r6";

        List<Rect> photoFrames6 = new ArrayList<Rect>();
        // A full-height 153 x 408 left column sits beside two stacked 153 x 204 frames (204 + 204
        // = 408).
        photoFrames6.add(createRect(0, 0, 153, 408));
        photoFrames6.add(createRect(153, 0, 153, 204));
        photoFrames6.add(createRect(153, 204, 153, 204));
        result_r_6.setPhotoFrameArray(photoFrames6);

        List<List<PointF>> vectorArray6 = new ArrayList<List<PointF>>();
        // Only the left column's right side at x 153 is shared. It therefore gets x values 1 and
        // -0.5, and its y values are -1 and 1.
        List<PointF> v16 = new ArrayList<PointF>();
        v16.add(new PointF(1, -1));
        v16.add(new PointF(-0.5f, -1));
        v16.add(new PointF(-0.5f, 1));
        v16.add(new PointF(1, 1));
        vectorArray6.add(v16);
        List<PointF> v17 = new ArrayList<PointF>();
        v17.add(new PointF(0.5f, -1));
        v17.add(new PointF(-1, -1));
        v17.add(new PointF(-1, 0.5f));
        v17.add(new PointF(0.5f, 0.5f));
        vectorArray6.add(v17);
        List<PointF> v18 = new ArrayList<PointF>();
        v18.add(new PointF(0.5f, -0.5f));
        v18.add(new PointF(-1, -0.5f));
        v18.add(new PointF(-1, 1));
        v18.add(new PointF(0.5f, 1));
        vectorArray6.add(v18);
        result_r_6.setVectorPointsArray(vectorArray6);
        result_r_6.setDefaultGap(5);
        templates.add(result_r_6);

        // From here the name suffixes are not in numeric order: r_12 and r_10 come before r_7 in
        // the list.
        TPhotoCollageComposeInfo result_r_12 = new TPhotoCollageComposeInfo();
        result_r_12.setRoundRadius(10f);
        result_r_12.setAspectRatio(1.333f);
        result_r_12.setResType(EResType.ASSET);
        result_r_12.icon = "photoeditortemplaterect/threeframe_r12.jpg";
        result_r_12.name = "threeframe_r12";

        // Instead of Rects, this template describes each frame as a polygon of integer canvas
        // points, passed to setTrackPointsArray. Each template in this file sets either Rects or
        // such polygons, never both.
        List<List<Point>> trackPoints1 = new ArrayList<List<Point>>();
        // Upper-left polygon: it runs down the left edge to y 220, goes in to the middle vertex
        // (153, 160), then back up to the top, so its lower edge rises 60 toward the centre.
        List<Point> t1 = new ArrayList<Point>();
        t1.add(new Point(0, 0));
        t1.add(new Point(0, 220));
        t1.add(new Point(153, 160));
        t1.add(new Point(153, 0));
        trackPoints1.add(t1);
        // This polygon mirrors t1 and repeats the vertices (153, 160) and (306, 220). Moving a
        // shared vertex means editing every polygon that lists it.
        List<Point> t2 = new ArrayList<Point>();
        t2.add(new Point(153, 0));
        t2.add(new Point(153, 160));
        t2.add(new Point(306, 220));
        t2.add(new Point(306, 0));
        trackPoints1.add(t2);
        // The bottom polygon has five points because its top edge bends at (153, 160). It reuses
        // the lower vertices of t1 and t2.
        List<Point> t3 = new ArrayList<Point>();
        t3.add(new Point(0, 220));
        t3.add(new Point(153, 160));
        t3.add(new Point(306, 220));
        t3.add(new Point(306, 408));
        t3.add(new Point(0, 408));
        trackPoints1.add(t3);
        result_r_12.setTrackPointsArray(trackPoints1);

        // Vector counts match the polygons (4, 4 and 5), and point i lines up with polygon point i
        // under the same sign rule. For t1, (0, 0) gets (1, -1), (0, 220) gets (1, 0.5), (153,
        // 160) gets (-0.5, 0.5) and (153, 0) gets (-0.5, -1).
        List<List<PointF>> vectorArray7 = new ArrayList<List<PointF>>();
        List<PointF> v20 = new ArrayList<PointF>();
        v20.add(new PointF(1, -1));
        v20.add(new PointF(1, 0.5f));
        v20.add(new PointF(-0.5f, 0.5f));
        v20.add(new PointF(-0.5f, -1));
        vectorArray7.add(v20);
        List<PointF> v21 = new ArrayList<PointF>();
        v21.add(new PointF(0.5f, -1));
        v21.add(new PointF(0.5f, 0.5f));
        v21.add(new PointF(-1, 0.5f));
        v21.add(new PointF(-1, -1));
        vectorArray7.add(v21);
        List<PointF> v22 = new ArrayList<PointF>();
        // The bend vertex (153, 160) sits halfway across the canvas, and its x is 0, halfway
        // between 1 at x 0 and -1 at x 306.
        v22.add(new PointF(1, -0.5f));
        v22.add(new PointF(0, -0.5f));
        v22.add(new PointF(-1, -0.5f));
        v22.add(new PointF(-1, 1));
        v22.add(new PointF(1, 1));
        vectorArray7.add(v22);
        result_r_12.setVectorPointsArray(vectorArray7);
        result_r_12.setDefaultGap(5);
        templates.add(result_r_12);

        TPhotoCollageComposeInfo result_r_10 = new TPhotoCollageComposeInfo();
        result_r_10.setRoundRadius(10f);
        result_r_10.setAspectRatio(1.333f);
        result_r_10.setResType(EResType.ASSET);
        result_r_10.icon = "photoeditortemplaterect/threeframe_r10.jpg";
        result_r_10.name = "threeframe_r10";

        // Three bands divided by zigzag edges. The first boundary alternates between y 139 and 119
        // and the second between 273 and 253, with vertices about 38 apart across the 306 width.
        List<List<Point>> trackPoints2 = new ArrayList<List<Point>>();
        // Top polygon, 11 points: down the left side, along the zigzag from x 0 to 306, then back
        // up the right side.
        List<Point> t3_1 = new ArrayList<Point>();
        t3_1.add(new Point(0, 0));
        t3_1.add(new Point(0, 139));
        t3_1.add(new Point(39, 119));
        t3_1.add(new Point(77, 139));
        t3_1.add(new Point(115, 119));
        t3_1.add(new Point(153, 139));
        t3_1.add(new Point(191, 119));
        t3_1.add(new Point(229, 139));
        t3_1.add(new Point(267, 119));
        t3_1.add(new Point(306, 139));
        t3_1.add(new Point(306, 0));
        trackPoints2.add(t3_1);
        // Middle polygon, 18 points: the upper zigzag left to right, then the lower zigzag right
        // to left. Both zigzags are copied point for point from t3_1 and t3_3, so a boundary
        // change has to be made in both neighbours as well.
        List<Point> t3_2 = new ArrayList<Point>();
        t3_2.add(new Point(0, 139));
        t3_2.add(new Point(39, 119));
        t3_2.add(new Point(77, 139));
        t3_2.add(new Point(115, 119));
        t3_2.add(new Point(153, 139));
        t3_2.add(new Point(191, 119));
        t3_2.add(new Point(229, 139));
        t3_2.add(new Point(267, 119));
        t3_2.add(new Point(306, 139));
        t3_2.add(new Point(306, 273));
        t3_2.add(new Point(267, 253));
        t3_2.add(new Point(229, 273));
        t3_2.add(new Point(191, 253));
        t3_2.add(new Point(153, 273));
        t3_2.add(new Point(115, 253));
        t3_2.add(new Point(77, 273));
        t3_2.add(new Point(39, 253));
        t3_2.add(new Point(0, 273));
        trackPoints2.add(t3_2);
        // The bottom polygon starts on the lower zigzag and closes along the canvas bottom at y
        // 408.
        List<Point> t3_3 = new ArrayList<Point>();
        t3_3.add(new Point(0, 273));
        t3_3.add(new Point(39, 253));
        t3_3.add(new Point(77, 273));
        t3_3.add(new Point(115, 253));
        t3_3.add(new Point(153, 273));
        t3_3.add(new Point(191, 253));
        t3_3.add(new Point(229, 273));
        t3_3.add(new Point(267, 253));
        t3_3.add(new Point(306, 273));
        t3_3.add(new Point(306, 408));
        t3_3.add(new Point(0, 408));
        trackPoints2.add(t3_3);
        result_r_10.setTrackPointsArray(trackPoints2);

        // Vector counts are 11, 18 and 11, matching the polygons. Along each zigzag, x steps by
        // 0.25 per vertex, from 1 at x 0 through 0 at x 153 to -1 at x 306. y stays 0.5 or -0.5 at
        // every zigzag vertex, whether it is a peak or a dip.
        List<List<PointF>> vectorArray8 = new ArrayList<List<PointF>>();
        List<PointF> v23 = new ArrayList<PointF>();
        v23.add(new PointF(1, -1));
        v23.add(new PointF(1, 0.5f));
        v23.add(new PointF(0.75f, 0.5f));
        v23.add(new PointF(0.5f, 0.5f));
        v23.add(new PointF(0.25f, 0.5f));
        v23.add(new PointF(0, 0.5f));
        v23.add(new PointF(-0.25f, 0.5f));
        v23.add(new PointF(-0.5f, 0.5f));
        v23.add(new PointF(-0.75f, 0.5f));
        v23.add(new PointF(-1, 0.5f));
        v23.add(new PointF(-1, -1));
        vectorArray8.add(v23);
        List<PointF> v24 = new ArrayList<PointF>();
        // The entries follow t3_2 point for point. x runs from 1 down to -1 along the top zigzag
        // at y -0.5, then from -1 back to 1 along the bottom zigzag at y 0.5.
        v24.add(new PointF(1, -0.5f));
        v24.add(new PointF(0.75f, -0.5f));
        v24.add(new PointF(0.5f, -0.5f));
        v24.add(new PointF(0.25f, -0.5f));
        v24.add(new PointF(0, -0.5f));
        v24.add(new PointF(-0.25f, -0.5f));
        v24.add(new PointF(-0.5f, -0.5f));
        v24.add(new PointF(-0.75f, -0.5f));
        v24.add(new PointF(-1, -0.5f));
        v24.add(new PointF(-1, 0.5f));
        v24.add(new PointF(-0.75f, 0.5f));
        v24.add(new PointF(-0.5f, 0.5f));
        v24.add(new PointF(-0.25f, 0.5f));
        v24.add(new PointF(0, 0.5f));
        v24.add(new PointF(0.25f, 0.5f));
        v24.add(new PointF(0.5f, 0.5f));
        v24.add(new PointF(0.75f, 0.5f));
        v24.add(new PointF(1, 0.5f));
        vectorArray8.add(v24);
        List<PointF> v25 = new ArrayList<PointF>();
        v25.add(new PointF(1, -0.5f));
        v25.add(new PointF(0.75f, -0.5f));
        v25.add(new PointF(0.5f, -0.5f));
        v25.add(new PointF(0.25f, -0.5f));
        v25.add(new PointF(0, -0.5f));
        v25.add(new PointF(-0.25f, -0.5f));
        v25.add(new PointF(-0.5f, -0.5f));
        v25.add(new PointF(-0.75f, -0.5f));
        v25.add(new PointF(-1, -0.5f));
        v25.add(new PointF(-1, 1));
        v25.add(new PointF(1, 1));
        vectorArray8.add(v25);
        result_r_10.setVectorPointsArray(vectorArray8);
        result_r_10.setDefaultGap(5);
        templates.add(result_r_10);

        // r_7 goes back to Rect frames after the two polygon templates.
        TPhotoCollageComposeInfo result_r_7 = new TPhotoCollageComposeInfo();
        result_r_7.setRoundRadius(10f);
        result_r_7.setAspectRatio(1.333f);
        result_r_7.setResType(EResType.ASSET);
        result_r_7.icon = "photoeditortemplaterect/threeframe_r7.jpg";
        result_r_7.name = "threeframe_r7";

        List<Rect> photoFrames7 = new ArrayList<Rect>();
        // Three 102-wide columns (3 x 102 = 306) with heights 248, 298 and 348, each 50 taller
        // than the last. Their bottoms step down and none reaches 408.
        photoFrames7.add(createRect(0, 0, 102, 248));
        photoFrames7.add(createRect(102, 0, 102, 298));
        photoFrames7.add(createRect(204, 0, 102, 348));
        result_r_7.setPhotoFrameArray(photoFrames7);

        List<List<PointF>> vectorArray9 = new ArrayList<List<PointF>>();
        List<PointF> v26 = new ArrayList<PointF>();
        v26.add(new PointF(1, -1));
        v26.add(new PointF(-0.5f, -1));
        v26.add(new PointF(-0.5f, 1));
        v26.add(new PointF(1, 1));
        vectorArray9.add(v26);
        List<PointF> v27 = new ArrayList<PointF>();
        // The middle column shares both vertical edges, so its x values are 0.5 and -0.5. Its top
        // and bottom get magnitude 1.
        v27.add(new PointF(0.5f, -1));
        v27.add(new PointF(-0.5f, -1));
        v27.add(new PointF(-0.5f, 1));
        v27.add(new PointF(0.5f, 1));
        vectorArray9.add(v27);
        List<PointF> v28 = new ArrayList<PointF>();
        v28.add(new PointF(0.5f, -1));
        v28.add(new PointF(-1, -1));
        v28.add(new PointF(-1, 1));
        v28.add(new PointF(0.5f, 1));
        vectorArray9.add(v28);
        result_r_7.setVectorPointsArray(vectorArray9);
        result_r_7.setDefaultGap(5);
        templates.add(result_r_7);

        TPhotoCollageComposeInfo result_r_8 = new TPhotoCollageComposeInfo();
        result_r_8.setRoundRadius(10f);
        result_r_8.setAspectRatio(1.333f);
        result_r_8.setResType(EResType.ASSET);
        result_r_8.icon = "photoeditortemplaterect/threeframe_r8.jpg";
        result_r_8.name = "threeframe_r8";

        List<Rect> photoFrames8 = new ArrayList<Rect>();
        // These are the same columns as r_7, but all 298 high. The vector lists below repeat r_7's
        // numbers exactly, so only the Rect heights tell the two templates apart.
        photoFrames8.add(createRect(0, 0, 102, 298));
        photoFrames8.add(createRect(102, 0, 102, 298));
        photoFrames8.add(createRect(204, 0, 102, 298));
        result_r_8.setPhotoFrameArray(photoFrames8);

        List<List<PointF>> vectorArray10 = new ArrayList<List<PointF>>();
        List<PointF> v29 = new ArrayList<PointF>();
        v29.add(new PointF(1, -1));
        v29.add(new PointF(-0.5f, -1));
        v29.add(new PointF(-0.5f, 1));
        v29.add(new PointF(1, 1));
        vectorArray10.add(v29);
        List<PointF> v30 = new ArrayList<PointF>();
        v30.add(new PointF(0.5f, -1));
        v30.add(new PointF(-0.5f, -1));
        v30.add(new PointF(-0.5f, 1));
        v30.add(new PointF(0.5f, 1));
        vectorArray10.add(v30);
        List<PointF> v31 = new ArrayList<PointF>();
        v31.add(new PointF(0.5f, -1));
        v31.add(new PointF(-1, -1));
        v31.add(new PointF(-1, 1));
        v31.add(new PointF(0.5f, 1));
        vectorArray10.add(v31);
        result_r_8.setVectorPointsArray(vectorArray10);
        result_r_8.setDefaultGap(5);
        templates.add(result_r_8);

        // From this template on, all but r_51 take icons from the photoeditortemplate folder. The
        // names threeframe_32, 26, 33, 40 and 41 also appear in buildThreeFrameTemplatesAlt with
        // the same icon path but geometry for the square canvas.
        TPhotoCollageComposeInfo result_32 = new TPhotoCollageComposeInfo();
        result_32.setRoundRadius(10f);
        result_32.setAspectRatio(1.333f);
        result_32.setResType(EResType.ASSET);
        result_32.icon = "photoeditortemplate/threeframe_32.jpg";
        result_32.name = "threeframe_32";

        List<Rect> photoFrames32 = new ArrayList<Rect>();
        // Halves come from integer division: 306 / 2 = 153 and 408 / 2 = 204. That gives two 153 x
        // 204 frames over one 306 x 204 frame.
        photoFrames32.add(createRect(0, 0, 306 / 2, 408 / 2));
        photoFrames32.add(createRect(306 / 2, 0, 306 / 2, 408 / 2));
        photoFrames32.add(createRect(0, 408 / 2, 306, 408 / 2));
        result_32.setPhotoFrameArray(photoFrames32);

        List<List<PointF>> vectorArray32 = new ArrayList<List<PointF>>();
        List<PointF> v32 = new ArrayList<PointF>();
        v32.add(new PointF(1, -1));
        v32.add(new PointF(-0.5f, -1));
        v32.add(new PointF(-0.5f, 0.5f));
        v32.add(new PointF(1, 0.5f));
        vectorArray32.add(v32);
        List<PointF> v33 = new ArrayList<PointF>();
        v33.add(new PointF(0.5f, -1));
        v33.add(new PointF(-1, -1));
        v33.add(new PointF(-1, 0.5f));
        v33.add(new PointF(0.5f, 0.5f));
        vectorArray32.add(v33);
        List<PointF> v34 = new ArrayList<PointF>();
        v34.add(new PointF(1, -0.5f));
        v34.add(new PointF(-1, -0.5f));
        v34.add(new PointF(-1, 1));
        v34.add(new PointF(1, 1));
        vectorArray32.add(v34);
        result_32.setVectorPointsArray(vectorArray32);
        result_32.setDefaultGap(5);
        templates.add(result_32);

        TPhotoCollageComposeInfo result_26 = new TPhotoCollageComposeInfo();
        result_26.setRoundRadius(10f);
        result_26.setAspectRatio(1.333f);
        result_26.setResType(EResType.ASSET);
        result_26.icon = "photoeditortemplate/threeframe_26.jpg";
        result_26.name = "threeframe_26";

        // Three bands with slanted dividers: from (0, 102) to (306, 136), and from (0, 306) to
        // (306, 272). The middle band narrows from 204 high at the left to 136 at the right.
        List<List<Point>> trackPoints26 = new ArrayList<List<Point>>();
        List<Point> t26 = new ArrayList<Point>();
        t26.add(new Point(0, 0));
        t26.add(new Point(306, 0));
        t26.add(new Point(306, 136));
        t26.add(new Point(0, 102));
        trackPoints26.add(t26);
        List<Point> t26_1 = new ArrayList<Point>();
        t26_1.add(new Point(0, 102));
        t26_1.add(new Point(306, 136));
        t26_1.add(new Point(306, 272));
        t26_1.add(new Point(0, 306));
        trackPoints26.add(t26_1);
        List<Point> t26_2 = new ArrayList<Point>();
        t26_2.add(new Point(0, 306));
        t26_2.add(new Point(306, 272));
        t26_2.add(new Point(306, 408));
        t26_2.add(new Point(0, 408));
        trackPoints26.add(t26_2);
        result_26.setTrackPointsArray(trackPoints26);

        // These vectors equal those of the three equal rows in r_2, so the slant is expressed only
        // by the track points.
        List<List<PointF>> vectorArray26 = new ArrayList<List<PointF>>();
        List<PointF> v26_1 = new ArrayList<PointF>();
        v26_1.add(new PointF(1, -1));
        v26_1.add(new PointF(-1, -1));
        v26_1.add(new PointF(-1, 0.5f));
        v26_1.add(new PointF(1, 0.5f));
        vectorArray26.add(v26_1);
        List<PointF> v26_2 = new ArrayList<PointF>();
        v26_2.add(new PointF(1, -0.5f));
        v26_2.add(new PointF(-1, -0.5f));
        v26_2.add(new PointF(-1, 0.5f));
        v26_2.add(new PointF(1, 0.5f));
        vectorArray26.add(v26_2);
        List<PointF> v26_3 = new ArrayList<PointF>();
        v26_3.add(new PointF(1, -0.5f));
        v26_3.add(new PointF(-1, -0.5f));
        v26_3.add(new PointF(-1, 1));
        v26_3.add(new PointF(1, 1));
        vectorArray26.add(v26_3);
        result_26.setVectorPointsArray(vectorArray26);
        result_26.setDefaultGap(5);
        templates.add(result_26);

        TPhotoCollageComposeInfo result_33 = new TPhotoCollageComposeInfo();
        result_33.setRoundRadius(10f);
        result_33.setAspectRatio(1.333f);
        result_33.setResType(EResType.ASSET);
        result_33.icon = "photoeditortemplate/threeframe_33.jpg";
        result_33.name = "threeframe_33";

        // The dividers bend down in the middle. In integer math 408 / 3 = 136 and 408 / 3 * 2 =
        // 272, and the centre vertex drops 18 below each, to 154 and 290.
        List<List<Point>> trackPoints33 = new ArrayList<List<Point>>();
        List<Point> t33 = new ArrayList<Point>();
        t33.add(new Point(0, 0));
        t33.add(new Point(306, 0));
        t33.add(new Point(306, 408 / 3));
        t33.add(new Point(153, 408 / 3 + 18));
        t33.add(new Point(0, 408 / 3));
        trackPoints33.add(t33);
        // The middle polygon has six points, three from each divider. (0, 136), (153, 154), (306,
        // 136) and their lower counterparts are repeated exactly in the neighbouring polygons.
        List<Point> t33_1 = new ArrayList<Point>();
        t33_1.add(new Point(0, 408 / 3));
        t33_1.add(new Point(153, 408 / 3 + 18));
        t33_1.add(new Point(306, 408 / 3));
        t33_1.add(new Point(306, 408 / 3 * 2));
        t33_1.add(new Point(153, 408 / 3 * 2 + 18));
        t33_1.add(new Point(0, 408 / 3 * 2));
        trackPoints33.add(t33_1);
        List<Point> t33_2 = new ArrayList<Point>();
        t33_2.add(new Point(0, 408 / 3 * 2));
        t33_2.add(new Point(153, 408 / 3 * 2 + 18));
        t33_2.add(new Point(306, 408 / 3 * 2));
        t33_2.add(new Point(306, 408));
        t33_2.add(new Point(0, 408));
        trackPoints33.add(t33_2);
        result_33.setTrackPointsArray(trackPoints33);

        List<List<PointF>> vectorArray33 = new ArrayList<List<PointF>>();
        // Vector counts 5, 6 and 5 match the polygons. Each centre vertex at x 153 gets x 0,
        // written as 0f or -0f, halfway between 1 at x 0 and -1 at x 306.
        List<PointF> v33_1 = new ArrayList<PointF>();
        v33_1.add(new PointF(1, -1));
        v33_1.add(new PointF(-1, -1));
        v33_1.add(new PointF(-1, 0.5f));
        v33_1.add(new PointF(0f, 0.5f));
        v33_1.add(new PointF(1, 0.5f));
        vectorArray33.add(v33_1);
        List<PointF> v33_2 = new ArrayList<PointF>();
        v33_2.add(new PointF(1, -0.5f));
        v33_2.add(new PointF(-0f, -0.5f));
        v33_2.add(new PointF(-1, -0.5f));
        v33_2.add(new PointF(-1, 0.5f));
        v33_2.add(new PointF(-0f, 0.5f));
        v33_2.add(new PointF(1, 0.5f));
        vectorArray33.add(v33_2);
        List<PointF> v33_3 = new ArrayList<PointF>();
        v33_3.add(new PointF(1, -0.5f));
        v33_3.add(new PointF(0f, -0.5f));
        v33_3.add(new PointF(-1, -0.5f));
        v33_3.add(new PointF(-1, 1));
        v33_3.add(new PointF(1, 1));
        vectorArray33.add(v33_3);
        result_33.setVectorPointsArray(vectorArray33);
        result_33.setDefaultGap(5);
        templates.add(result_33);

        // r_51 keeps the photoeditortemplaterect icon folder used by the earlier r_ templates.
        TPhotoCollageComposeInfo result_r_51 = new TPhotoCollageComposeInfo();
        result_r_51.setRoundRadius(10f);
        result_r_51.setAspectRatio(1.333f);
        result_r_51.setResType(EResType.ASSET);
        result_r_51.icon = "photoeditortemplaterect/threeframe_r51.jpg";
        result_r_51.name = "threeframe_r51";
        // These frames are inset from the canvas edges. The left frame covers x 5..125, y
        // 125..247; the large frame x 125..301, y 5..245; the lower frame x 125..278, y 245..403.
        // The three do not cover the whole canvas.
        List<Rect> photoFrames51 = new ArrayList<Rect>();
        photoFrames51.add(createRect(5, 125, 120, 122));
        photoFrames51.add(createRect(125, 5, 176, 240));
        photoFrames51.add(createRect(125, 245, 153, 158));
        result_r_51.setPhotoFrameArray(photoFrames51);

        List<List<PointF>> vectorArray51 = new ArrayList<List<PointF>>();
        // The left frame's right side, at x 125 where the other two frames begin, gets -0.5; its
        // other three sides get magnitude 1.
        List<PointF> v51 = new ArrayList<PointF>();
        v51.add(new PointF(1, -1));
        v51.add(new PointF(-0.5f, -1));
        v51.add(new PointF(-0.5f, 1));
        v51.add(new PointF(1, 1));
        vectorArray51.add(v51);
        List<PointF> v52 = new ArrayList<PointF>();
        // The large upper frame gets 0.5 on its left side, shared at x 125, and 0.5 at its bottom,
        // shared with the lower frame at y 245.
        v52.add(new PointF(0.5f, -1));
        v52.add(new PointF(-1, -1));
        v52.add(new PointF(-1, 0.5f));
        v52.add(new PointF(0.5f, 0.5f));
        vectorArray51.add(v52);
        List<PointF> v53 = new ArrayList<PointF>();
        v53.add(new PointF(0.5f, -0.5f));
        v53.add(new PointF(-1, -0.5f));
        v53.add(new PointF(-1, 1));
        v53.add(new PointF(0.5f, 1));
        vectorArray51.add(v53);
        result_r_51.setVectorPointsArray(vectorArray51);
        result_r_51.setDefaultGap(5);
        templates.add(result_r_51);

        // The variable carries r_ while the name and icon are threeframe_35 in the
        // photoeditortemplate folder.
        TPhotoCollageComposeInfo result_r_35 = new TPhotoCollageComposeInfo();
        result_r_35.setRoundRadius(10f);
        result_r_35.setAspectRatio(1.333f);
        result_r_35.setResType(EResType.ASSET);
        result_r_35.icon = "photoeditortemplate/threeframe_35.jpg";
        result_r_35.name = "threeframe_35";
        // The left frame is 141 wide and covers only the top 190. The right column splits at y 190
        // into 165 x 190 and 165 x 218 (190 + 218 = 408), and no frame is listed for x 0..141
        // below y 190.
        List<Rect> photoFrames35 = new ArrayList<Rect>();
        photoFrames35.add(createRect(0, 0, 141, 190));
        photoFrames35.add(createRect(141, 0, 165, 190));
        photoFrames35.add(createRect(141, 190, 165, 218));
        result_r_35.setPhotoFrameArray(photoFrames35);

        List<List<PointF>> vectorArray35 = new ArrayList<List<PointF>>();
        List<PointF> v35 = new ArrayList<PointF>();
        v35.add(new PointF(1, -1));
        v35.add(new PointF(-0.5f, -1));
        v35.add(new PointF(-0.5f, 0.5f));
        v35.add(new PointF(1, 0.5f));
        vectorArray35.add(v35);
        List<PointF> v35_2 = new ArrayList<PointF>();
        v35_2.add(new PointF(0.5f, -1));
        v35_2.add(new PointF(-1, -1));
        v35_2.add(new PointF(-1, 0.5f));
        v35_2.add(new PointF(0.5f, 0.5f));
        vectorArray35.add(v35_2);
        List<PointF> v35_3 = new ArrayList<PointF>();
        v35_3.add(new PointF(0.5f, -0.5f));
        v35_3.add(new PointF(-1, -0.5f));
        v35_3.add(new PointF(-1, 1));
        v35_3.add(new PointF(0.5f, 1));
        vectorArray35.add(v35_3);
        result_r_35.setVectorPointsArray(vectorArray35);
        result_r_35.setDefaultGap(5);
        templates.add(result_r_35);

        TPhotoCollageComposeInfo result_r_39 = new TPhotoCollageComposeInfo();
        result_r_39.setRoundRadius(10f);
        result_r_39.setAspectRatio(1.333f);
        result_r_39.setResType(EResType.ASSET);
        result_r_39.icon = "photoeditortemplate/threeframe_39.jpg";
        result_r_39.name = "threeframe_39";
        List<Rect> photoFrames39 = new ArrayList<Rect>();
        // The frames occupy a band from y 64 to 344 with a 5 margin at the sides. Two 148-wide
        // frames (5 + 148 = 153, 153 + 148 = 301) sit over one 296-wide frame.
        photoFrames39.add(createRect(5, 64, 148, 140));
        photoFrames39.add(createRect(153, 64, 148, 140));
        photoFrames39.add(createRect(5, 204, 296, 140));
        result_r_39.setPhotoFrameArray(photoFrames39);

        List<List<PointF>> vectorArray39 = new ArrayList<List<PointF>>();
        List<PointF> v39 = new ArrayList<PointF>();
        v39.add(new PointF(1, -1));
        v39.add(new PointF(-0.5f, -1));
        v39.add(new PointF(-0.5f, 0.5f));
        v39.add(new PointF(1, 0.5f));
        vectorArray39.add(v39);
        List<PointF> v39_2 = new ArrayList<PointF>();
        v39_2.add(new PointF(0.5f, -1));
        v39_2.add(new PointF(-1, -1));
        v39_2.add(new PointF(-1, 0.5f));
        v39_2.add(new PointF(0.5f, 0.5f));
        vectorArray39.add(v39_2);
        List<PointF> v39_3 = new ArrayList<PointF>();
        v39_3.add(new PointF(1, -0.5f));
        v39_3.add(new PointF(-1, -0.5f));
        v39_3.add(new PointF(-1, 1));
        v39_3.add(new PointF(1, 1));
        vectorArray39.add(v39_3);
        result_r_39.setVectorPointsArray(vectorArray39);
        result_r_39.setDefaultGap(5);
        templates.add(result_r_39);

        TPhotoCollageComposeInfo result_r_40 = new TPhotoCollageComposeInfo();
        result_r_40.setRoundRadius(10f);
        result_r_40.setAspectRatio(1.333f);
        result_r_40.setResType(EResType.ASSET);
        result_r_40.icon = "photoeditortemplate/threeframe_40.jpg";
        result_r_40.name = "threeframe_40";
        List<Rect> photoFrames40 = new ArrayList<Rect>();
        // The top frame spans x 30..260 and y 0..190. Below it are a 140 x 130 frame on the left
        // and a 166 x 218 frame on the right that reaches the corner (306, 408).
        photoFrames40.add(createRect(30, 0, 230, 190));
        photoFrames40.add(createRect(0, 190, 140, 130));
        photoFrames40.add(createRect(140, 190, 166, 218));
        result_r_40.setPhotoFrameArray(photoFrames40);

        List<List<PointF>> vectorArray40 = new ArrayList<List<PointF>>();
        List<PointF> v40 = new ArrayList<PointF>();
        // The top frame keeps 1 and -1 on both sides although it stops at x 30 and 260. The lower
        // two frames use 0.5 at their shared edge, x 140.
        v40.add(new PointF(1, -1));
        v40.add(new PointF(-1, -1));
        v40.add(new PointF(-1, 0.5f));
        v40.add(new PointF(1, 0.5f));
        vectorArray40.add(v40);
        List<PointF> v40_2 = new ArrayList<PointF>();
        v40_2.add(new PointF(1, -0.5f));
        v40_2.add(new PointF(-0.5f, -0.5f));
        v40_2.add(new PointF(-0.5f, 1));
        v40_2.add(new PointF(1, 1));
        vectorArray40.add(v40_2);
        List<PointF> v40_3 = new ArrayList<PointF>();
        v40_3.add(new PointF(0.5f, -0.5f));
        v40_3.add(new PointF(-1, -0.5f));
        v40_3.add(new PointF(-1, 1));
        v40_3.add(new PointF(0.5f, 1));
        vectorArray40.add(v40_3);
        result_r_40.setVectorPointsArray(vectorArray40);
        result_r_40.setDefaultGap(5);
        templates.add(result_r_40);

        TPhotoCollageComposeInfo result_r_41 = new TPhotoCollageComposeInfo();
        result_r_41.setRoundRadius(10f);
        result_r_41.setAspectRatio(1.333f);
        result_r_41.setResType(EResType.ASSET);
        result_r_41.icon = "photoeditortemplate/threeframe_41.jpg";
        result_r_41.name = "threeframe_41";
        List<Rect> photoFrames41 = new ArrayList<Rect>();
        // The upper-right frame ends at y 165 rather than 204. Its vector list is the same as the
        // right frame's in threeframe_32, with 0.5 at the bottom.
        photoFrames41.add(createRect(0, 0, 153, 204));
        photoFrames41.add(createRect(153, 0, 153, 165));
        photoFrames41.add(createRect(0, 204, 306, 204));
        result_r_41.setPhotoFrameArray(photoFrames41);

        List<List<PointF>> vectorArray41 = new ArrayList<List<PointF>>();
        List<PointF> v41 = new ArrayList<PointF>();
        v41.add(new PointF(1, -1));
        v41.add(new PointF(-0.5f, -1));
        v41.add(new PointF(-0.5f, 0.5f));
        v41.add(new PointF(1, 0.5f));
        vectorArray41.add(v41);
        List<PointF> v41_2 = new ArrayList<PointF>();
        v41_2.add(new PointF(0.5f, -1));
        v41_2.add(new PointF(-1, -1));
        v41_2.add(new PointF(-1, 0.5f));
        v41_2.add(new PointF(0.5f, 0.5f));
        vectorArray41.add(v41_2);
        List<PointF> v41_3 = new ArrayList<PointF>();
        v41_3.add(new PointF(1, -0.5f));
        v41_3.add(new PointF(-1, -0.5f));
        v41_3.add(new PointF(-1, 1));
        v41_3.add(new PointF(1, 1));
        vectorArray41.add(v41_3);
        result_r_41.setVectorPointsArray(vectorArray41);
        result_r_41.setDefaultGap(5);
        templates.add(result_r_41);

        // The list and each template in it were created during this call, so a caller's edits do
        // not carry into the next call.
        return  templates;
    }

    /**
     * Three-photo templates laid out on a square 306 x 306 canvas without an aspect ratio.
     */
    public static List<TPhotoCollageComposeInfo> buildThreeFrameTemplatesAlt() {
        // Square-canvas catalogue: every frame lies within 0..306 on both axes, and none of these
        // templates calls setAspectRatio. 16 templates are added, in the order they are built
        // below.
        List<TPhotoCollageComposeInfo> templates = new ArrayList<TPhotoCollageComposeInfo>();

        // A 153 x 306 left column beside two 153 squares (153 + 153 = 306 both ways).
        TPhotoCollageComposeInfo result_5 = new TPhotoCollageComposeInfo();
        result_5.setRoundRadius(10f);
        result_5.setResType(EResType.ASSET);
        result_5.icon = "photoeditortemplate/threeframe_5.jpg";
        result_5.name = "threeframe_5";

        List<Rect> photoFrames5 = new ArrayList<Rect>();
        photoFrames5.add(createRect(0, 0, 153, 306));
        photoFrames5.add(createRect(153, 0, 153, 153));
        photoFrames5.add(createRect(153, 153, 153, 153));
        result_5.setPhotoFrameArray(photoFrames5);

        List<List<PointF>> vectorArray5 = new ArrayList<List<PointF>>();
        List<PointF> v5 = new ArrayList<PointF>();
        v5.add(new PointF(1, -1));
        v5.add(new PointF(-0.5f, -1));
        v5.add(new PointF(-0.5f, 1));
        v5.add(new PointF(1, 1));
        vectorArray5.add(v5);
        List<PointF> v6 = new ArrayList<PointF>();
        v6.add(new PointF(0.5f, -1));
        v6.add(new PointF(-1, -1));
        v6.add(new PointF(-1, 0.5f));
        v6.add(new PointF(0.5f, 0.5f));
        vectorArray5.add(v6);
        List<PointF> v7 = new ArrayList<PointF>();
        v7.add(new PointF(0.5f, -0.5f));
        v7.add(new PointF(-1, -0.5f));
        v7.add(new PointF(-1, 1));
        v7.add(new PointF(0.5f, 1));
        vectorArray5.add(v7);
        result_5.setVectorPointsArray(vectorArray5);
        result_5.setDefaultGap(5);

        templates.add(result_5);

        TPhotoCollageComposeInfo result_32 = new TPhotoCollageComposeInfo();
        result_32.setRoundRadius(10f);
        result_32.setResType(EResType.ASSET);
        result_32.icon = "photoeditortemplate/threeframe_32.jpg";
        result_32.name = "threeframe_32";

        // Square counterpart of threeframe_32: the 408 / 2 = 204 split of the tall builder becomes
        // 153 here.
        List<Rect> photoFrames32 = new ArrayList<Rect>();
        photoFrames32.add(createRect(0, 0, 153, 153));
        photoFrames32.add(createRect(153, 0, 153, 153));
        photoFrames32.add(createRect(0, 153, 306, 153));
        result_32.setPhotoFrameArray(photoFrames32);

        List<List<PointF>> vectorArray32 = new ArrayList<List<PointF>>();
        List<PointF> v8 = new ArrayList<PointF>();
        v8.add(new PointF(1, -1));
        v8.add(new PointF(-0.5f, -1));
        v8.add(new PointF(-0.5f, 0.5f));
        v8.add(new PointF(1, 0.5f));
        vectorArray32.add(v8);
        List<PointF> v9 = new ArrayList<PointF>();
        v9.add(new PointF(0.5f, -1));
        v9.add(new PointF(-1, -1));
        v9.add(new PointF(-1, 0.5f));
        v9.add(new PointF(0.5f, 0.5f));
        vectorArray32.add(v9);
        List<PointF> v10 = new ArrayList<PointF>();
        v10.add(new PointF(1, -0.5f));
        v10.add(new PointF(-1, -0.5f));
        v10.add(new PointF(-1, 1));
        v10.add(new PointF(1, 1));
        vectorArray32.add(v10);
        result_32.setVectorPointsArray(vectorArray32);
        result_32.setDefaultGap(5);

        templates.add(result_32);

        // threeframe_24 starts the run of polygon templates in this builder, which continues
        // through threeframe_23.
        TPhotoCollageComposeInfo result_24 = new TPhotoCollageComposeInfo();
        result_24.setRoundRadius(10f);
        result_24.setResType(EResType.ASSET);
        result_24.icon = "photoeditortemplate/threeframe_24.jpg";
        result_24.name = "threeframe_24";

        // The upper polygons meet at (120, 0) on the top edge and at the inner vertex (153, 186).
        // The bottom band's top edge runs through (0, 204), (153, 186) and (306, 204), rising 18
        // toward the middle.
        List<List<Point>> trackPoints24 = new ArrayList<List<Point>>();
        List<Point> area1 = new ArrayList<Point>();
        area1.add(new Point(0, 0));
        area1.add(new Point(120, 0));
        area1.add(new Point(153, 186));
        area1.add(new Point(0, 204));
        trackPoints24.add(area1);
        List<Point> area2 = new ArrayList<Point>();
        area2.add(new Point(120, 0));
        area2.add(new Point(306, 0));
        area2.add(new Point(306, 204));
        area2.add(new Point(153, 186));
        trackPoints24.add(area2);
        List<Point> area3 = new ArrayList<Point>();
        area3.add(new Point(0, 204));
        area3.add(new Point(153, 186));
        area3.add(new Point(306, 204));
        area3.add(new Point(306, 306));
        area3.add(new Point(0, 306));
        trackPoints24.add(area3);
        result_24.setTrackPointsArray(trackPoints24);

        List<List<PointF>> vectorArray24 = new ArrayList<List<PointF>>();
        // The vectors line up with the polygon points. For area1: (0, 0) gets (1, -1), (120, 0)
        // gets (-0.5, -1), (153, 186) gets (-0.5, 0.5) and (0, 204) gets (1, 0.5), so the slanted
        // divider takes a single x of -0.5.
        List<PointF> v11 = new ArrayList<PointF>();
        v11.add(new PointF(1, -1));
        v11.add(new PointF(-0.5f, -1));
        v11.add(new PointF(-0.5f, 0.5f));
        v11.add(new PointF(1, 0.5f));
        vectorArray24.add(v11);
        List<PointF> v12 = new ArrayList<PointF>();
        v12.add(new PointF(0.5f, -1));
        v12.add(new PointF(-1, -1));
        v12.add(new PointF(-1, 0.5f));
        v12.add(new PointF(0.5f, 0.5f));
        vectorArray24.add(v12);
        List<PointF> v13 = new ArrayList<PointF>();
        // The bend vertex (153, 186) on the bottom band's top edge gets x 0, halfway across.
        v13.add(new PointF(1, -0.5f));
        v13.add(new PointF(0, -0.5f));
        v13.add(new PointF(-1, -0.5f));
        v13.add(new PointF(-1, 1));
        v13.add(new PointF(1, 1));
        vectorArray24.add(v13);
        result_24.setVectorPointsArray(vectorArray24);
        result_24.setDefaultGap(5);

        templates.add(result_24);

        TPhotoCollageComposeInfo result_26 = new TPhotoCollageComposeInfo();
        result_26.setRoundRadius(10f);
        result_26.setResType(EResType.ASSET);
        result_26.icon = "photoeditortemplate/threeframe_26.jpg";
        result_26.name = "threeframe_26";

        // The slanted-band layout of threeframe_26 in the tall builder, redrawn for height 306.
        // The dividers run from (0, 76) to (306, 102) and from (0, 220) to (306, 190), so the
        // middle band narrows from 144 to 88.
        List<List<Point>> referPoints26 = new ArrayList<List<Point>>();
        List<Point> ref1 = new ArrayList<Point>();
        ref1.add(new Point(0, 0));
        ref1.add(new Point(306, 0));
        ref1.add(new Point(306, 102));
        ref1.add(new Point(0, 76));
        referPoints26.add(ref1);
        List<Point> ref2 = new ArrayList<Point>();
        ref2.add(new Point(0, 76));
        ref2.add(new Point(306, 102));
        ref2.add(new Point(306, 190));
        ref2.add(new Point(0, 220));
        referPoints26.add(ref2);
        List<Point> ref3 = new ArrayList<Point>();
        ref3.add(new Point(0, 220));
        ref3.add(new Point(306, 190));
        ref3.add(new Point(306, 306));
        ref3.add(new Point(0, 306));
        referPoints26.add(ref3);
        // These polygons are passed to setTrackPointsArray, like the track lists above, and the
        // vectors match the equal-row template.
        result_26.setTrackPointsArray(referPoints26);
        List<List<PointF>> vectorArray26 = new ArrayList<List<PointF>>();
        List<PointF> v14 = new ArrayList<PointF>();
        v14.add(new PointF(1, -1));
        v14.add(new PointF(-1, -1));
        v14.add(new PointF(-1, 0.5f));
        v14.add(new PointF(1, 0.5f));
        vectorArray26.add(v14);
        List<PointF> v15 = new ArrayList<PointF>();
        v15.add(new PointF(1, -0.5f));
        v15.add(new PointF(-1, -0.5f));
        v15.add(new PointF(-1, 0.5f));
        v15.add(new PointF(1, 0.5f));
        vectorArray26.add(v15);
        List<PointF> v16 = new ArrayList<PointF>();
        v16.add(new PointF(1, -0.5f));
        v16.add(new PointF(-1, -0.5f));
        v16.add(new PointF(-1, 1));
        v16.add(new PointF(1, 1));
        vectorArray26.add(v16);
        result_26.setVectorPointsArray(vectorArray26);
        result_26.setDefaultGap(5);

        templates.add(result_26);

        TPhotoCollageComposeInfo result_33 = new TPhotoCollageComposeInfo();
        result_33.setRoundRadius(10f);
        result_33.setResType(EResType.ASSET);
        result_33.icon = "photoeditortemplate/threeframe_33.jpg";
        result_33.name = "threeframe_33";

        // Dividers at y 102 and 204 (306 / 3 steps), with centre vertices 18 lower at y 120 and
        // 222, the same bend as threeframe_33 in the tall builder.
        List<List<Point>> referPoints33 = new ArrayList<List<Point>>();
        List<Point> ref4 = new ArrayList<Point>();
        ref4.add(new Point(0, 0));
        ref4.add(new Point(306, 0));
        ref4.add(new Point(306, 102));
        ref4.add(new Point(153, 120));
        ref4.add(new Point(0, 102));
        referPoints33.add(ref4);
        List<Point> ref5 = new ArrayList<Point>();
        ref5.add(new Point(0, 102));
        ref5.add(new Point(153, 120));
        ref5.add(new Point(306, 102));
        ref5.add(new Point(306, 204));
        ref5.add(new Point(153, 222));
        ref5.add(new Point(0, 204));
        referPoints33.add(ref5);
        List<Point> ref6 = new ArrayList<Point>();
        ref6.add(new Point(0, 204));
        ref6.add(new Point(153, 222));
        ref6.add(new Point(306, 204));
        ref6.add(new Point(306, 306));
        ref6.add(new Point(0, 306));
        referPoints33.add(ref6);
        result_33.setTrackPointsArray(referPoints33);
        List<List<PointF>> vectorArray33 = new ArrayList<List<PointF>>();
        // Vector counts 5, 6 and 5 match the polygons. Each centre vertex gets x 0, written as 0f
        // or -0f.
        List<PointF> v17 = new ArrayList<PointF>();
        v17.add(new PointF(1, -1));
        v17.add(new PointF(-1, -1));
        v17.add(new PointF(-1, 0.5f));
        v17.add(new PointF(0f, 0.5f));
        v17.add(new PointF(1, 0.5f));
        vectorArray33.add(v17);
        List<PointF> v18 = new ArrayList<PointF>();
        v18.add(new PointF(1, -0.5f));
        v18.add(new PointF(-0f, -0.5f));
        v18.add(new PointF(-1, -0.5f));
        v18.add(new PointF(-1, 0.5f));
        v18.add(new PointF(-0f, 0.5f));
        v18.add(new PointF(1, 0.5f));
        vectorArray33.add(v18);
        List<PointF> v19 = new ArrayList<PointF>();
        v19.add(new PointF(1, -0.5f));
        v19.add(new PointF(-0f, -0.5f));
        v19.add(new PointF(-1, -0.5f));
        v19.add(new PointF(-1, 1));
        v19.add(new PointF(1, 1));
        vectorArray33.add(v19);
        result_33.setVectorPointsArray(vectorArray33);
        result_33.setDefaultGap(5);

        templates.add(result_33);

        TPhotoCollageComposeInfo result_34 = new TPhotoCollageComposeInfo();
        result_34.setRoundRadius(10f);
        result_34.setResType(EResType.ASSET);
        result_34.icon = "photoeditortemplate/threeframe_34.jpg";
        result_34.name = "threeframe_34";

        List<List<Point>> referPoints34 = new ArrayList<List<Point>>();
        // A vertical version of the bent divider. The columns split at x 102 and 204, and each
        // divider's middle vertex is pushed 18 right, to x 120 and 222 at y 153.
        List<Point> ref7 = new ArrayList<Point>();
        ref7.add(new Point(0, 0));
        ref7.add(new Point(102, 0));
        ref7.add(new Point(120, 153));
        ref7.add(new Point(102, 306));
        ref7.add(new Point(0, 306));
        referPoints34.add(ref7);
        // The middle polygon starts at (102, 0), runs along the top, down the right divider
        // through (222, 153), back along the bottom, and closes up through (120, 153).
        List<Point> ref8 = new ArrayList<Point>();
        ref8.add(new Point(102, 0));
        ref8.add(new Point(204, 0));
        ref8.add(new Point(222, 153));
        ref8.add(new Point(204, 306));
        ref8.add(new Point(102, 306));
        ref8.add(new Point(120, 153));
        referPoints34.add(ref8);
        List<Point> ref9 = new ArrayList<Point>();
        ref9.add(new Point(204, 0));
        ref9.add(new Point(306, 0));
        ref9.add(new Point(306, 306));
        ref9.add(new Point(204, 306));
        ref9.add(new Point(222, 153));
        referPoints34.add(ref9);
        result_34.setTrackPointsArray(referPoints34);
        List<List<PointF>> vectorArray34 = new ArrayList<List<PointF>>();
        // Here the bend vertices get y 0, halfway between -1 at the top and 1 at the bottom, while
        // x keeps the column's edge value. For example, (222, 153) in ref8 gets (-0.5, 0).
        List<PointF> v20 = new ArrayList<PointF>();
        v20.add(new PointF(1, -1));
        v20.add(new PointF(-0.5f, -1));
        v20.add(new PointF(-0.5f, 0));
        v20.add(new PointF(-0.5f, 1));
        v20.add(new PointF(1, 1));
        vectorArray34.add(v20);
        List<PointF> v21 = new ArrayList<PointF>();
        v21.add(new PointF(0.5f, -1));
        v21.add(new PointF(-0.5f, -1));
        v21.add(new PointF(-0.5f, 0));
        v21.add(new PointF(-0.5f, 1));
        v21.add(new PointF(0.5f, 1));
        v21.add(new PointF(0.5f, 0));
        vectorArray34.add(v21);
        List<PointF> v22 = new ArrayList<PointF>();
        v22.add(new PointF(0.5f, -1));
        v22.add(new PointF(-1, -1));
        v22.add(new PointF(-1, 1));
        v22.add(new PointF(0.5f, 1));
        v22.add(new PointF(0.5f, 0));
        vectorArray34.add(v22);
        result_34.setVectorPointsArray(vectorArray34);
        result_34.setDefaultGap(5);

        templates.add(result_34);

        TPhotoCollageComposeInfo result_23 = new TPhotoCollageComposeInfo();
        result_23.setRoundRadius(10f);
        result_23.setResType(EResType.ASSET);
        result_23.icon = "photoeditortemplate/threeframe_23.jpg";
        result_23.name = "threeframe_23";

        List<List<Point>> referPoints23 = new ArrayList<List<Point>>();
        // The top polygon slopes from y 153 at the left to 102 at the right. The area below is
        // split by a line from (153, 127) on that slope down to (190, 306) on the bottom edge.
        List<Point> ref10 = new ArrayList<Point>();
        ref10.add(new Point(0, 0));
        ref10.add(new Point(306, 0));
        ref10.add(new Point(306, 102));
        ref10.add(new Point(0, 153));
        referPoints23.add(ref10);
        List<Point> ref11 = new ArrayList<Point>();
        // (153, 127) is the integer point just above the slope's midpoint: halfway between 153 and
        // 102 is 127.5.
        ref11.add(new Point(0, 153));
        ref11.add(new Point(153, 127));
        ref11.add(new Point(190, 306));
        ref11.add(new Point(0, 306));
        referPoints23.add(ref11);
        List<Point> ref12 = new ArrayList<Point>();
        ref12.add(new Point(153, 127));
        ref12.add(new Point(306, 102));
        ref12.add(new Point(306, 306));
        ref12.add(new Point(190, 306));
        referPoints23.add(ref12);
        result_23.setTrackPointsArray(referPoints23);
        List<List<PointF>> vectorArray23 = new ArrayList<List<PointF>>();
        List<PointF> v23 = new ArrayList<PointF>();
        v23.add(new PointF(1, -1));
        v23.add(new PointF(-1, -1));
        v23.add(new PointF(-1, 0.5f));
        v23.add(new PointF(1, 0.5f));
        vectorArray23.add(v23);
        List<PointF> v24 = new ArrayList<PointF>();
        v24.add(new PointF(1, -0.5f));
        v24.add(new PointF(-0.5f, -0.5f));
        v24.add(new PointF(-0.5f, 1));
        v24.add(new PointF(1, 1));
        vectorArray23.add(v24);
        List<PointF> v25 = new ArrayList<PointF>();
        v25.add(new PointF(0.5f, -0.5f));
        v25.add(new PointF(-1, -0.5f));
        v25.add(new PointF(-1, 1));
        v25.add(new PointF(0.5f, 1));
        vectorArray23.add(v25);
        result_23.setVectorPointsArray(vectorArray23);
        result_23.setDefaultGap(5);

        templates.add(result_23);

        TPhotoCollageComposeInfo result_11 = new TPhotoCollageComposeInfo();
        result_11.setRoundRadius(10f);
        result_11.setResType(EResType.ASSET);
        result_11.icon = "photoeditortemplate/threeframe_11.jpg";
        result_11.name = "threeframe_11";
        List<Rect> photoFrames11 = new ArrayList<Rect>();
        // Three equal full-width rows: 306 / 3 = 102.
        photoFrames11.add(createRect(0, 0, 306, 102));
        photoFrames11.add(createRect(0, 102, 306, 102));
        photoFrames11.add(createRect(0, 204, 306, 102));
        result_11.setPhotoFrameArray(photoFrames11);

        List<List<PointF>> vectorArray11 = new ArrayList<List<PointF>>();
        List<PointF> v26 = new ArrayList<PointF>();
        v26.add(new PointF(1, -1));
        v26.add(new PointF(-1, -1));
        v26.add(new PointF(-1, 0.5f));
        v26.add(new PointF(1, 0.5f));
        vectorArray11.add(v26);
        List<PointF> v27 = new ArrayList<PointF>();
        v27.add(new PointF(1, -0.5f));
        v27.add(new PointF(-1, -0.5f));
        v27.add(new PointF(-1, 0.5f));
        v27.add(new PointF(1, 0.5f));
        vectorArray11.add(v27);
        List<PointF> v28 = new ArrayList<PointF>();
        v28.add(new PointF(1, -0.5f));
        v28.add(new PointF(-1, -0.5f));
        v28.add(new PointF(-1, 1));
        v28.add(new PointF(1, 1));
        vectorArray11.add(v28);
        result_11.setVectorPointsArray(vectorArray11);
        result_11.setDefaultGap(5);

        templates.add(result_11);

        TPhotoCollageComposeInfo result_40 = new TPhotoCollageComposeInfo();
        result_40.setRoundRadius(10f);
        result_40.setResType(EResType.ASSET);
        result_40.icon = "photoeditortemplate/threeframe_40.jpg";
        result_40.name = "threeframe_40";

        List<Rect> photoFrames40 = new ArrayList<Rect>();
        // Square version of threeframe_40. The top frame covers x 30..260 and y 0..140, the
        // lower-left frame is 140 x 110 and ends at y 250, and the lower-right is a 166 square
        // reaching (306, 306).
        photoFrames40.add(createRect(30, 0, 230, 140));
        photoFrames40.add(createRect(0, 140, 140, 110));
        photoFrames40.add(createRect(140, 140, 166, 166));
        result_40.setPhotoFrameArray(photoFrames40);

        List<List<PointF>> vectorArray40 = new ArrayList<List<PointF>>();
        List<PointF> v40 = new ArrayList<PointF>();
        v40.add(new PointF(1, -1));
        v40.add(new PointF(-1, -1));
        v40.add(new PointF(-1, 0.5f));
        v40.add(new PointF(1, 0.5f));
        vectorArray40.add(v40);
        List<PointF> v40_2 = new ArrayList<PointF>();
        v40_2.add(new PointF(1, -0.5f));
        v40_2.add(new PointF(-0.5f, -0.5f));
        v40_2.add(new PointF(-0.5f, 1));
        v40_2.add(new PointF(1, 1));
        vectorArray40.add(v40_2);
        List<PointF> v40_3 = new ArrayList<PointF>();
        v40_3.add(new PointF(0.5f, -0.5f));
        v40_3.add(new PointF(-1, -0.5f));
        v40_3.add(new PointF(-1, 1));
        v40_3.add(new PointF(0.5f, 1));
        vectorArray40.add(v40_3);
        result_40.setVectorPointsArray(vectorArray40);
        result_40.setDefaultGap(5);

        templates.add(result_40);

        TPhotoCollageComposeInfo result_41 = new TPhotoCollageComposeInfo();
        result_41.setRoundRadius(10f);
        result_41.setResType(EResType.ASSET);
        result_41.icon = "photoeditortemplate/threeframe_41.jpg";
        result_41.name = "threeframe_41";

        List<Rect> photoFrames41 = new ArrayList<Rect>();
        // The upper-right frame ends at y 120 instead of 153, which leaves 33 between it and the
        // bottom frame's top at 153.
        photoFrames41.add(createRect(0, 0, 153, 153));
        photoFrames41.add(createRect(153, 0, 153, 120));
        photoFrames41.add(createRect(0, 153, 306, 153));
        result_41.setPhotoFrameArray(photoFrames41);

        List<List<PointF>> vectorArray41 = new ArrayList<List<PointF>>();
        List<PointF> v41_1 = new ArrayList<PointF>();
        v41_1.add(new PointF(1, -1));
        v41_1.add(new PointF(-0.5f, -1));
        v41_1.add(new PointF(-0.5f, 0.5f));
        v41_1.add(new PointF(1, 0.5f));
        vectorArray41.add(v41_1);
        List<PointF> v41_2 = new ArrayList<PointF>();
        v41_2.add(new PointF(0.5f, -1));
        v41_2.add(new PointF(-1, -1));
        v41_2.add(new PointF(-1, 0.5f));
        v41_2.add(new PointF(0.5f, 0.5f));
        vectorArray41.add(v41_2);
        List<PointF> v41_3 = new ArrayList<PointF>();
        v41_3.add(new PointF(1, -0.5f));
        v41_3.add(new PointF(-1, -0.5f));
        v41_3.add(new PointF(-1, 1));
        v41_3.add(new PointF(1, 1));
        vectorArray41.add(v41_3);
        result_41.setVectorPointsArray(vectorArray41);
        result_41.setDefaultGap(5);
        templates.add(result_41);

        TPhotoCollageComposeInfo result_r_42 = new TPhotoCollageComposeInfo();
        result_r_42.setRoundRadius(10f);
        result_r_42.setResType(EResType.ASSET);
        result_r_42.icon = "photoeditortemplate/threeframe_42.jpg";
        result_r_42.name = "threeframe_42";

        List<Rect> photoFrames42 = new ArrayList<Rect>();
        // The left column is 148 wide. The right frames start at x 148 but are 125 and 153 wide,
        // ending at 273 and 301, and the lower one starts at y 176, 36 below the upper one's
        // bottom at 140.
        photoFrames42.add(createRect(0, 0, 148, 306));
        photoFrames42.add(createRect(148, 0, 125, 140));
        photoFrames42.add(createRect(148, 176, 153, 130));
        result_r_42.setPhotoFrameArray(photoFrames42);
        List<List<PointF>> vectorArray42 = new ArrayList<List<PointF>>();
        List<PointF> v42_1 = new ArrayList<PointF>();
        v42_1.add(new PointF(1, -1));
        v42_1.add(new PointF(-0.5f, -1));
        v42_1.add(new PointF(-0.5f, 1));
        v42_1.add(new PointF(1, 1));
        vectorArray42.add(v42_1);
        List<PointF> v42_2 = new ArrayList<PointF>();
        v42_2.add(new PointF(0.5f, -1));
        v42_2.add(new PointF(-1, -1));
        v42_2.add(new PointF(-1, 0.5f));
        v42_2.add(new PointF(0.5f, 0.5f));
        vectorArray42.add(v42_2);
        List<PointF> v42_3 = new ArrayList<PointF>();
        v42_3.add(new PointF(0.5f, -0.5f));
        v42_3.add(new PointF(-1, -0.5f));
        v42_3.add(new PointF(-1, 1));
        v42_3.add(new PointF(0.5f, 1));
        vectorArray42.add(v42_3);
        result_r_42.setVectorPointsArray(vectorArray42);
        result_r_42.setDefaultGap(5);
        templates.add(result_r_42);

        TPhotoCollageComposeInfo result_r_43 = new TPhotoCollageComposeInfo();
        result_r_43.setRoundRadius(10f);
        result_r_43.setResType(EResType.ASSET);
        result_r_43.icon = "photoeditortemplate/threeframe_43.jpg";
        result_r_43.name = "threeframe_43";

        List<Rect> photoFrames43 = new ArrayList<Rect>();
        // The upper frame covers x 30..165 and y 0..141, the lower-left frame is a 165 square, and
        // the lower-right covers x 165..306 and y 141..271.
        photoFrames43.add(createRect(30, 0, 135, 141));
        photoFrames43.add(createRect(0, 141, 165, 165));
        photoFrames43.add(createRect(165, 141, 141, 130));
        result_r_43.setPhotoFrameArray(photoFrames43);

        List<List<PointF>> vectorArray43 = new ArrayList<List<PointF>>();
        List<PointF> v43_1 = new ArrayList<PointF>();
        v43_1.add(new PointF(1, -1));
        v43_1.add(new PointF(-0.5f, -1));
        v43_1.add(new PointF(-0.5f, 0.5f));
        v43_1.add(new PointF(1, 0.5f));
        vectorArray43.add(v43_1);
        List<PointF> v43_2 = new ArrayList<PointF>();
        v43_2.add(new PointF(1, -0.5f));
        v43_2.add(new PointF(-0.5f, -0.5f));
        v43_2.add(new PointF(-0.5f, 1));
        v43_2.add(new PointF(1, 1));
        vectorArray43.add(v43_2);
        List<PointF> v43_3 = new ArrayList<PointF>();
        v43_3.add(new PointF(0.5f, -0.5f));
        v43_3.add(new PointF(-1, -0.5f));
        v43_3.add(new PointF(-1, 1));
        v43_3.add(new PointF(0.5f, 1));
        vectorArray43.add(v43_3);
        result_r_43.setVectorPointsArray(vectorArray43);
        result_r_43.setDefaultGap(5);
        templates.add(result_r_43);

        TPhotoCollageComposeInfo result_4 = new TPhotoCollageComposeInfo();
        result_4.setRoundRadius(10f);
        result_4.setResType(EResType.ASSET);
        result_4.icon = "photoeditortemplate/threeframe_4.jpg";
        result_4.name = "threeframe_4";
        List<Rect> photoFrames4 = new ArrayList<Rect>();
        // Three full-height 102-wide columns. The vector lists repeat those of threeframe_r8 in
        // the tall builder.
        photoFrames4.add(createRect(0, 0, 102, 306));
        photoFrames4.add(createRect(102, 0, 102, 306));
        photoFrames4.add(createRect(204, 0, 102, 306));
        result_4.setPhotoFrameArray(photoFrames4);

        List<List<PointF>> vectorArray4 = new ArrayList<List<PointF>>();
        List<PointF> v52 = new ArrayList<PointF>();
        v52.add(new PointF(1, -1));
        v52.add(new PointF(-0.5f, -1));
        v52.add(new PointF(-0.5f, 1));
        v52.add(new PointF(1, 1));
        vectorArray4.add(v52);
        List<PointF> v53 = new ArrayList<PointF>();
        v53.add(new PointF(0.5f, -1));
        v53.add(new PointF(-0.5f, -1));
        v53.add(new PointF(-0.5f, 1));
        v53.add(new PointF(0.5f, 1));
        vectorArray4.add(v53);
        List<PointF> v54 = new ArrayList<PointF>();
        v54.add(new PointF(0.5f, -1));
        v54.add(new PointF(-1, -1));
        v54.add(new PointF(-1, 1));
        v54.add(new PointF(0.5f, 1));
        vectorArray4.add(v54);
        result_4.setVectorPointsArray(vectorArray4);
        result_4.setDefaultGap(5);
        templates.add(result_4);

        TPhotoCollageComposeInfo result_6 = new TPhotoCollageComposeInfo();
        result_6.setRoundRadius(10f);
        result_6.setResType(EResType.ASSET);
        result_6.icon = "photoeditortemplate/threeframe_6.jpg";
        result_6.name = "threeframe_6";
        List<Rect> photoFrames6 = new ArrayList<Rect>();
        // A full-width top half (306 x 153) over two 153 squares.
        photoFrames6.add(createRect(0, 0, 306, 153));
        photoFrames6.add(createRect(0, 153, 153, 153));
        photoFrames6.add(createRect(153, 153, 153, 153));
        result_6.setPhotoFrameArray(photoFrames6);

        List<List<PointF>> vectorArray6 = new ArrayList<List<PointF>>();
        List<PointF> v39 = new ArrayList<PointF>();
        v39.add(new PointF(1, -1));
        v39.add(new PointF(-1, -1));
        v39.add(new PointF(-1, 0.5f));
        v39.add(new PointF(1, 0.5f));
        vectorArray6.add(v39);
        List<PointF> v41 = new ArrayList<PointF>();
        v41.add(new PointF(1, -0.5f));
        v41.add(new PointF(-0.5f, -0.5f));
        v41.add(new PointF(-0.5f, 1));
        v41.add(new PointF(1, 1));
        vectorArray6.add(v41);
        List<PointF> v42 = new ArrayList<PointF>();
        v42.add(new PointF(0.5f, -0.5f));
        v42.add(new PointF(-1, -0.5f));
        v42.add(new PointF(-1, 1));
        v42.add(new PointF(0.5f, 1));
        vectorArray6.add(v42);
        result_6.setVectorPointsArray(vectorArray6);
        result_6.setDefaultGap(5);

        templates.add(result_6);

        TPhotoCollageComposeInfo result_r_38 = new TPhotoCollageComposeInfo();
        result_r_38.setRoundRadius(10f);
        result_r_38.setResType(EResType.ASSET);
        result_r_38.icon = "photoeditortemplate/threeframe_38.jpg";
        result_r_38.name = "threeframe_38";

        List<Rect> photoFrames38 = new ArrayList<Rect>();
        // The top frame is 306 x 120, and the right frame starts directly under it at y 120 and
        // runs to 306. The lower-left frame, listed second, covers only y 213..306.
        photoFrames38.add(createRect(0, 0, 306, 120));
        photoFrames38.add(createRect(0, 213, 153, 93));
        photoFrames38.add(createRect(153, 120, 153, 186));
        result_r_38.setPhotoFrameArray(photoFrames38);

        // The vector lists follow the Rect order, so v38_2 belongs to the lower-left frame and
        // v38_3 to the right frame.
        List<List<PointF>> vectorArray38 = new ArrayList<List<PointF>>();
        List<PointF> v38_1 = new ArrayList<PointF>();
        v38_1.add(new PointF(1, -1));
        v38_1.add(new PointF(-1, -1));
        v38_1.add(new PointF(-1, 0.5f));
        v38_1.add(new PointF(1, 0.5f));
        vectorArray38.add(v38_1);
        List<PointF> v38_2 = new ArrayList<PointF>();
        v38_2.add(new PointF(1, -0.5f));
        v38_2.add(new PointF(-0.5f, -0.5f));
        v38_2.add(new PointF(-0.5f, 1));
        v38_2.add(new PointF(1, 1));
        vectorArray38.add(v38_2);
        List<PointF> v38_3 = new ArrayList<PointF>();
        v38_3.add(new PointF(0.5f, -0.5f));
        v38_3.add(new PointF(-1, -0.5f));
        v38_3.add(new PointF(-1, 1));
        v38_3.add(new PointF(0.5f, 1));
        vectorArray38.add(v38_3);
        result_r_38.setVectorPointsArray(vectorArray38);
        result_r_38.setDefaultGap(5);
        templates.add(result_r_38);

        TPhotoCollageComposeInfo result_12 = new TPhotoCollageComposeInfo();
        result_12.setRoundRadius(10f);
        result_12.setResType(EResType.ASSET);
        result_12.icon = "photoeditortemplate/threeframe_12.jpg";
        result_12.name = "threeframe_12";
        List<Rect> photoFrames12 = new ArrayList<Rect>();
        // Staggered rows 102 high, offset 0, 35 and 65 with widths 236, 236 and 241. Only the last
        // row reaches x 306 (65 + 241).
        photoFrames12.add(createRect(0, 0, 236, 102));
        photoFrames12.add(createRect(35, 102, 236, 102));
        photoFrames12.add(createRect(65, 204, 241, 102));
        result_12.setPhotoFrameArray(photoFrames12);

        List<List<PointF>> vectorArray12 = new ArrayList<List<PointF>>();
        List<PointF> v29 = new ArrayList<PointF>();
        v29.add(new PointF(1, -1));
        v29.add(new PointF(-1, -1));
        v29.add(new PointF(-1, 0.5f));
        v29.add(new PointF(1, 0.5f));
        vectorArray12.add(v29);
        List<PointF> v30 = new ArrayList<PointF>();
        v30.add(new PointF(1, -0.5f));
        v30.add(new PointF(-1, -0.5f));
        v30.add(new PointF(-1, 0.5f));
        v30.add(new PointF(1, 0.5f));
        vectorArray12.add(v30);
        List<PointF> v31 = new ArrayList<PointF>();
        v31.add(new PointF(1, -0.5f));
        v31.add(new PointF(-1, -0.5f));
        v31.add(new PointF(-1, 1));
        v31.add(new PointF(1, 1));
        vectorArray12.add(v31);
        result_12.setVectorPointsArray(vectorArray12);
        result_12.setDefaultGap(5);

        templates.add(result_12);

        // As in the other builder, the list and every template in it are created during this call.
        return  templates;
    }

    /**
     * Builds a Rect from its left/top corner and its width/height.
     */
    public static Rect createRect(int left, int top, int width, int height) {
        // Converts width and height into the right and bottom edges that Rect takes; for example,
        // createRect(183, 0, 123, 172) gives Rect(183, 0, 306, 172). Nothing is checked: a zero
        // width or height gives a Rect whose right equals its left or whose bottom equals its top,
        // and the sums are plain int additions.
        return new Rect(left, top, left + width, top + height);
    }
}
