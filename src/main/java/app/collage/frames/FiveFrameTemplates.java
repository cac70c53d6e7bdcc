/*
 * Builds the fixed catalogue of five-photo collage layouts as a list of TPhotoCollageComposeInfo
 * objects, twenty-eight in all. They are added in a fixed order that does not follow the numbers
 * in their names. Each entry gets a preview asset path and a name, a corner radius of 10 and a
 * default gap of 5. Its geometry on a 306 by 306 canvas is either five axis-aligned Rects built
 * through makeRect or five point polygons passed as track points. Each entry also gets one PointF
 * list per cell, with one PointF per corner or vertex in the same order, so a cell's shape and its
 * vector list must be edited together.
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
 * Has no fields and only two static methods, so it is used without creating an instance and keeps
 * nothing between calls.
 */
public class FiveFrameTemplates {

    /**
     * Returns a new ArrayList holding the layouts in insertion order: fiveframe_1 is at index 0
     * and fiveframe_8 is last, so positions follow this code, not the numbers in the names. Each
     * block runs the same sequence. It creates the info object, sets radius, resource type, icon
     * and name, then attaches either frames or track points. It attaches the matching vector
     * lists, sets the gap, and only then appends the object. A new block must keep that shape so
     * that no entry is added half-configured.
     */
    public static List<TPhotoCollageComposeInfo> createFiveFrameTemplates(){
        List<TPhotoCollageComposeInfo> tCompList = new ArrayList<TPhotoCollageComposeInfo>();

        // Scratch references reused by every block below. Each block assigns fresh ArrayList
        // instances instead of clearing the old ones, so nothing added while building a later
        // entry can land in a list already handed to an earlier entry.
        TPhotoCollageComposeInfo tComp = null;
        List<Rect> frameList = null;
        List<List<PointF>> vectorList = null;
        List<PointF> pointList = null;

        tComp = new TPhotoCollageComposeInfo();
        // Every entry in the list uses this same 10.0f radius, and further down the same default
        // gap of 5; no entry overrides either value.
        tComp.setRoundRadius(10.0f);
        // Every entry uses ASSET, and every icon path below sits under the same
        // photoeditortemplate/ folder with a .jpg extension.
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_1.jpg";
        // The name repeats the icon's base name without the folder or extension, for example
        // fiveframe_1 for photoeditortemplate/fiveframe_1.jpg; every entry keeps that pairing.
        tComp.name = "fiveframe_1";

        // Coordinates are in a 306-unit square: thirds are 102 units and halves 153, so 0, 102,
        // 204 and 306 are the lines most layouts snap to. In fiveframe_1 the top-left two thirds
        // hold two 102-unit squares, the right column is split at y=153, and a 204-unit square
        // fills the lower left.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,102));
        frameList.add(makeRect(102,0,102,102));
        frameList.add(makeRect(204,0,102,153));
        // makeRect(0,102,204,204) becomes Rect(0,102,204,306), ending exactly on the bottom
        // border; the five cells meet edge to edge with no space or overlap between them.
        frameList.add(makeRect(0,102,204,204));
        frameList.add(makeRect(204,153,102,153));
        // The whole Rect list is handed over at once. Index i in this list and index i in the
        // vector list below must describe the same cell, so reordering one without the other pairs
        // each cell with another cell's values.
        tComp.setPhotoFrameArray(frameList);

        // One list per frame in frameList order, four PointF each. In every rectangle-based entry
        // a component has size 1.0 when its side lies on the canvas border and 0.5 when it is an
        // inner side. By position the x signs run +,-,-,+ and the y signs -,-,+,+, the same
        // pattern the polygon entries below use for vertices listed top-left, top-right,
        // bottom-right, bottom-left.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        // Frame 0 touches the left and top borders, so its left-side x values are 1.0 and its top
        // y values -1.0; its right side at x=102 and bottom at y=102 are inner seams and get 0.5
        // in size.
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // Frame 1, x from 102 to 204 in the top row, has only its top on the border, so only the y
        // of its first two entries is -1.0 and every other component is 0.5 in size.
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // Frame 2 spans x from 204 to 306, so its right-hand x values become -1.0, while its left
        // side, shared with frame 1, stays at 0.5.
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // Frame 3, the 204-unit square, reaches the left and bottom borders and gets 1.0 on those
        // sides; its top at y=102 and right at x=204 are inner seams.
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // Frame 4 sits in the bottom-right corner, the mirror of frame 0: -1.0 for x on the right,
        // 1.0 for y on the bottom, 0.5 in size for its inner top and left.
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        // Set after the geometry in every block, with the same value of 5 for every entry.
        tComp.setDefaultGap(5);

        // Appending makes this entry index 0 of the returned list; each later add takes the next
        // index.
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_2.jpg";
        tComp.name = "fiveframe_2";

        // fiveframe_2 places three 102-wide cells across the top half and two 153-wide cells
        // across the bottom half, with the rows meeting at y=153 and the bottom pair meeting at
        // x=153.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,153));
        frameList.add(makeRect(102,0,102,153));
        frameList.add(makeRect(204,0,102,153));
        frameList.add(makeRect(0,153,153,153));
        frameList.add(makeRect(153,153,153,153));
        tComp.setPhotoFrameArray(frameList);

        // These five vector lists match fiveframe_1's value for value. Each frame here has the
        // same border sides as the frame at the same index there: frame 3, from (0,153) to
        // (153,306), and frame 3 of fiveframe_1 both touch only the left and bottom borders.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        // Index 1 of the returned list.
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_14.jpg";
        tComp.name = "fiveframe_14";

        // fiveframe_14 stacks a column of three 102-unit squares on the left, with a 204-unit
        // square at the top right and a 204 by 102 strip below it.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,102));
        frameList.add(makeRect(0,102,102,102));
        frameList.add(makeRect(0,204,102,102));
        // makeRect(102,0,204,204) gives Rect(102,0,306,204), touching the top and right borders,
        // so the fourth vector list below has -1.0 for the right x and top y and 0.5 for its left
        // and bottom.
        frameList.add(makeRect(102,0,204,204));
        frameList.add(makeRect(102,204,204,102));
        tComp.setPhotoFrameArray(frameList);

        // The three left-column squares come first in the vector lists. Only the top one has -1.0
        // in y, only the bottom one has 1.0 in y, and all three have 1.0 for their left x.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_37.jpg";
        tComp.name = "fiveframe_37";

        // fiveframe_37 gives its cells as polygons instead of rects. Each inner list is one cell's
        // vertices, listed top-left, top-right, bottom-right, bottom-left, in the same 306-unit
        // space. Two slanted seams run from (102,0) down to (78,306) and from (204,0) down to
        // (228,306), so the middle column widens toward the bottom.
        List<List<Point>> trackPointsArray = new ArrayList<List<Point>>();
        List<Point> trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(102,0));
        trackPoints.add(new Point(78,306));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // The middle column is cut into three rows at y=102 and y=204, with side points read off
        // the slanted seams. The left seam loses 24 in x over 306 in y, which is 8 per 102, giving
        // x=94 at y=102 and x=86 at y=204. The right seam gains 8 per 102, giving 212 and 220.
        trackPoints.add(new Point(102,0));
        trackPoints.add(new Point(204,0));
        trackPoints.add(new Point(212,102));
        trackPoints.add(new Point(94,102));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // Shared vertices repeat with identical values in each neighbouring polygon: (94,102) and
        // (212,102) close cell 1 and open cell 2. Moving a seam means editing every copy of each
        // of its points, or the cells will overlap or leave gaps.
        trackPoints.add(new Point(94,102));
        trackPoints.add(new Point(212,102));
        trackPoints.add(new Point(220,204));
        trackPoints.add(new Point(86,204));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(86,204));
        trackPoints.add(new Point(220,204));
        trackPoints.add(new Point(228,306));
        trackPoints.add(new Point(78,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(204,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(306,306));
        trackPoints.add(new Point(228,306));
        trackPointsArray.add(trackPoints);
        // This entry sets no photo frame array; the polygons are its only geometry, and every
        // polygon-based entry below works the same way.
        tComp.setTrackPointsArray(trackPointsArray);

        // One vector list per polygon, in polygon order, with one PointF per vertex. Cell 0
        // touches the top, left and bottom borders, so all its components are 1.0 in size except
        // the x of its two right-hand vertices on the slanted seam, which is -0.5.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // Cell 2 is the middle of the middle column and touches no border, so all eight of its
        // components are 0.5 in size.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_38.jpg";
        tComp.name = "fiveframe_38";

        // fiveframe_38 uses slanted seams in both directions. A top band has a lower edge running
        // from (0,78) to (306,102), and below it a seam from (153,90) down to (121,306) splits the
        // rest into a left pair and a right pair.
        trackPointsArray = new ArrayList<List<Point>>();
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(306,102));
        trackPoints.add(new Point(0,78));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // (153,90) lies on the top seam: at x=153, halfway across, y is (78+102)/2 = 90, so the
        // second cell's top edge follows that seam exactly.
        trackPoints.add(new Point(0,78));
        trackPoints.add(new Point(153,90));
        // The lower seam moves 32 left over 216 down, 8 per 54, so x is 145 at y=144 and 137 at
        // y=198. Those are the inner corners (145,144) of the right pair and (137,198) of the left
        // pair.
        trackPoints.add(new Point(137,198));
        trackPoints.add(new Point(0,240));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,240));
        trackPoints.add(new Point(137,198));
        trackPoints.add(new Point(121,306));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(153,90));
        trackPoints.add(new Point(306,102));
        trackPoints.add(new Point(306,210));
        trackPoints.add(new Point(145,144));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // The right pair is split by a line from (145,144) to (306,210), and the left pair by one
        // from (0,240) to (137,198). The two sides are cut at different heights, and their splits
        // do not meet at one point.
        trackPoints.add(new Point(145,144));
        trackPoints.add(new Point(306,210));
        trackPoints.add(new Point(306,306));
        trackPoints.add(new Point(121,306));
        trackPointsArray.add(trackPoints);
        tComp.setTrackPointsArray(trackPointsArray);

        // The first list gives the top band 1.0 in size on its left, top and right and 0.5 only on
        // its lower, shared edge. The list is built from its own vertex order: top-left,
        // top-right, then (306,102) and (0,78).
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);

        tComp.setVectorPointsArray(vectorList);
        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_48.jpg";
        tComp.name = "fiveframe_48";

        // fiveframe_48 uses a diamond centred at (153,153) with corners 75 units out, at (78,153),
        // (153,78), (228,153) and (153,228). Four five-sided cells fill the quarters around it,
        // each cut by one side of the diamond.
        trackPointsArray = new ArrayList<List<Point>>();
        trackPoints = new ArrayList<Point>();
        // This cell lists five vertices, two of them on the diamond, so its vector list below must
        // also hold five PointF in the same order.
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(153,0));
        trackPoints.add(new Point(153,78));
        trackPoints.add(new Point(78,153));
        trackPoints.add(new Point(0,153));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(153,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(306,153));
        trackPoints.add(new Point(228,153));
        trackPoints.add(new Point(153,78));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // The diamond itself sits at index 2 and is given by its left, top, right and bottom
        // corners, in that order.
        trackPoints.add(new Point(78,153));
        trackPoints.add(new Point(153,78));
        trackPoints.add(new Point(228,153));
        trackPoints.add(new Point(153,228));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,153));
        trackPoints.add(new Point(78,153));
        trackPoints.add(new Point(153,228));
        trackPoints.add(new Point(153,306));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(153,228));
        trackPoints.add(new Point(228,153));
        trackPoints.add(new Point(306,153));
        trackPoints.add(new Point(306,306));
        trackPoints.add(new Point(153,306));
        trackPointsArray.add(trackPoints);
        tComp.setTrackPointsArray(trackPointsArray);

        // Vector counts match the polygons: 5, 5, 4, 5, 5. Where a pentagon has two vertices on
        // the diamond, the list repeats a value: (-0.5,0.5) appears twice in the first list, for
        // (153,78) and (78,153).
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // Each diamond entry has one non-zero axis: 0.5 in x for the left corner, -0.5 in y for
        // the top, -0.5 in x for the right and 0.5 in y for the bottom. The -0.0f literals compare
        // equal to 0.0f under Java float rules.
        pointList.add(new PointF(0.5f,-0.0f));
        pointList.add(new PointF(-0.0f,-0.5f));
        pointList.add(new PointF(-0.5f,0.0f));
        pointList.add(new PointF(0.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        // In the fourth cell, (-0.5,-0.5) appears twice, once for (78,153) and once for (153,228),
        // the two vertices it shares with the diamond.
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_3.jpg";
        tComp.name = "fiveframe_3";

        // fiveframe_3 uses three 102-wide columns. The outer two are halved at y=153 and the
        // middle one runs the full height. Frames are listed left column, middle column, right
        // column, each top before bottom.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,153));
        frameList.add(makeRect(0,153,102,153));
        frameList.add(makeRect(102,0,102,306));
        frameList.add(makeRect(204,0,102,153));
        frameList.add(makeRect(204,153,102,153));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // The middle column's list uses 1.0 for y at both top and bottom because it spans the full
        // height, and 0.5 for x on both sides.
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_10.jpg";
        tComp.name = "fiveframe_10";

        // fiveframe_10 is fiveframe_3 with its outer columns split at different heights: the left
        // at y=125 and the right at y=181. Both splits use 125 + 181 = 306, so the seams are
        // staggered instead of level.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,125));
        frameList.add(makeRect(0,125,102,181));
        frameList.add(makeRect(102,0,102,306));
        frameList.add(makeRect(204,0,102,181));
        frameList.add(makeRect(204,181,102,125));
        tComp.setPhotoFrameArray(frameList);

        // Which sides touch the border does not depend on where a column is split, so these vector
        // lists equal fiveframe_3's one for one.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_4.jpg";
        tComp.name = "fiveframe_4";

        // fiveframe_4 has two full-height outer columns, with the middle 102-wide column cut into
        // three 102-unit squares.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,306));
        frameList.add(makeRect(102,0,102,102));
        frameList.add(makeRect(102,102,102,102));
        frameList.add(makeRect(102,204,102,102));
        frameList.add(makeRect(204,0,102,306));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // The middle square, third in the list, touches no border, so every component is 0.5 in
        // size; the squares above and below it differ only in their -1.0 top and 1.0 bottom.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_49.jpg";
        tComp.name = "fiveframe_49";

        // fiveframe_49 uses a centre rectangle from (68,85) to (238,221), 170 by 136, surrounded
        // by four L-shaped six-vertex cells, one per quarter. Each L is bounded by the canvas
        // border, the centre lines x=153 or y=153, and two sides of the rectangle.
        trackPointsArray = new ArrayList<List<Point>>();
        trackPoints = new ArrayList<Point>();
        // The top-left L runs along the border to (153,0), down the centre line to (153,85), along
        // the rectangle's top to (68,85), down its left side to (68,153), and back out to (0,153).
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(153,0));
        trackPoints.add(new Point(153,85));
        trackPoints.add(new Point(68,85));
        trackPoints.add(new Point(68,153));
        trackPoints.add(new Point(0,153));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(153,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(306,153));
        trackPoints.add(new Point(238,153));
        trackPoints.add(new Point(238,85));
        trackPoints.add(new Point(153,85));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,153));
        trackPoints.add(new Point(68,153));
        trackPoints.add(new Point(68,221));
        trackPoints.add(new Point(153,221));
        trackPoints.add(new Point(153,306));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(238,153));
        trackPoints.add(new Point(306,153));
        trackPoints.add(new Point(306,306));
        trackPoints.add(new Point(153,306));
        trackPoints.add(new Point(153,221));
        trackPoints.add(new Point(238,221));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // The centre rectangle is listed last, at index 4, unlike fiveframe_48 where the centre
        // diamond sits at index 2.
        trackPoints.add(new Point(68,85));
        trackPoints.add(new Point(238,85));
        trackPoints.add(new Point(238,221));
        trackPoints.add(new Point(68,221));
        trackPointsArray.add(trackPoints);
        tComp.setTrackPointsArray(trackPointsArray);

        // Vector lists have 6, 6, 6, 6 and 4 entries to match the vertex counts. The three
        // (-0.5,0.5) entries in this first list belong to (153,85), (68,85) and (68,153), the
        // vertices on the rectangle's edges and the centre line.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        // The last two entries of the fourth list, (0.5,-0.5) twice, belong to that L's last two
        // vertices, (153,221) and (238,221), which lie on the centre rectangle's bottom edge.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(0.5f,-0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_52.jpg";
        tComp.name = "fiveframe_52";

        // fiveframe_52 uses a 126-unit centre square from (90,90) to (216,216), 90-unit squares at
        // the top right and bottom left, and two six-vertex L shapes filling the other corners,
        // since 90 + 126 + 90 = 306.
        trackPointsArray = new ArrayList<List<Point>>();
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(216,0));
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(90,90));
        trackPoints.add(new Point(90,216));
        trackPoints.add(new Point(0,216));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(216,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(306,90));
        trackPoints.add(new Point(216,90));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,216));
        trackPoints.add(new Point(90,216));
        trackPoints.add(new Point(90,306));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // The bottom-right L begins at (216,90), the top-right square's bottom-left corner, and
        // ends at (216,216), the centre square's bottom-right corner.
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(306,90));
        trackPoints.add(new Point(306,306));
        trackPoints.add(new Point(90,306));
        trackPoints.add(new Point(90,216));
        trackPoints.add(new Point(216,216));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(90,90));
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(216,216));
        trackPoints.add(new Point(90,216));
        trackPointsArray.add(trackPoints);
        tComp.setTrackPointsArray(trackPointsArray);

        // Vector counts are 6, 4, 4, 6, 4 to match. The first and fourth lists repeat
        // fiveframe_49's first and fourth lists value for value.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(0.5f,-0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_50.jpg";
        tComp.name = "fiveframe_50";
        // Only this entry in the list sets the irregular flag.
        tComp.setIrregular(true);

        // fiveframe_50 uses a centre square from (90,90) to (216,216) framed by four trapezoids,
        // one per side. Their slanted sides run from each canvas corner to the nearest corner of
        // the square.
        trackPointsArray = new ArrayList<List<Point>>();
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(90,90));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        // Each trapezoid starts at a canvas corner, so (0,0), (306,0), (0,306) and (306,306) each
        // appear in two polygons, and moving one means editing both copies.
        trackPoints.add(new Point(0,0));
        trackPoints.add(new Point(90,90));
        trackPoints.add(new Point(90,216));
        trackPoints.add(new Point(0,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(0,306));
        trackPoints.add(new Point(90,216));
        trackPoints.add(new Point(216,216));
        trackPoints.add(new Point(306,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(306,0));
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(216,216));
        trackPoints.add(new Point(306,306));
        trackPointsArray.add(trackPoints);
        trackPoints = new ArrayList<Point>();
        trackPoints.add(new Point(90,90));
        trackPoints.add(new Point(216,90));
        trackPoints.add(new Point(216,216));
        trackPoints.add(new Point(90,216));
        trackPointsArray.add(trackPoints);
        tComp.setTrackPointsArray(trackPointsArray);

        // Only this entry has components of size 1.5, each on a canvas-corner vertex where a
        // slanted side meets the border. The top trapezoid gets 1.5 and -1.5 in x at (0,0) and
        // (306,0), and (-0.5,0.5) and (0.5,0.5) at its inner corners (216,90) and (90,90).
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.5f,-1.0f));
        pointList.add(new PointF(-1.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,1.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // The bottom trapezoid lists (0,306) first and (306,306) last, so its 1.5-sized x values
        // are first and last, positive then negative.
        pointList.add(new PointF(1.5f,1.0f));
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-1.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        // The right trapezoid starts at (306,0), so its first entry carries -1.0 in x and -1.5 in
        // y, and its last, for (306,306), carries -1.0 and 1.5.
        pointList.add(new PointF(-1.0f,-1.5f));
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        pointList.add(new PointF(-1.0f,1.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_5.jpg";
        tComp.name = "fiveframe_5";

        // fiveframe_5 is a pinwheel: four 102 by 204 rectangles, two upright and two lying flat,
        // around a 102-unit centre square at (102,102).
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,204));
        frameList.add(makeRect(102,0,204,102));
        frameList.add(makeRect(0,204,204,102));
        frameList.add(makeRect(204,102,102,204));
        // The centre square is added last, so its all-0.5 vector list is last as well.
        frameList.add(makeRect(102,102,102,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_6.jpg";
        tComp.name = "fiveframe_6";

        // fiveframe_6 stacks two 153-unit squares on the left and three 153 by 102 strips on the
        // right.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,153,153));
        frameList.add(makeRect(0,153,153,153));
        frameList.add(makeRect(153,0,153,102));
        frameList.add(makeRect(153,102,153,102));
        frameList.add(makeRect(153,204,153,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // The middle right strip touches only the right border, so only its right-hand x values
        // are -1.0.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_24.jpg";
        tComp.name = "fiveframe_24";

        frameList = new ArrayList<Rect>();
        // fiveframe_24 has one full-height column on the left and a 2 by 2 grid of 102 by 153
        // cells on the right, listed column by column, top before bottom.
        frameList.add(makeRect(0,0,102,306));
        frameList.add(makeRect(102,0,102,153));
        frameList.add(makeRect(102,153,102,153));
        frameList.add(makeRect(204,0,102,153));
        frameList.add(makeRect(204,153,102,153));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        // The left column touches the top, left and bottom borders, so every component is 1.0 in
        // size except the -0.5 x on its right side.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_25.jpg";
        tComp.name = "fiveframe_25";

        frameList = new ArrayList<Rect>();
        // fiveframe_25 mirrors fiveframe_24: the 2 by 2 grid is on the left, and the full-height
        // column is on the right, at index 4.
        frameList.add(makeRect(0,0,102,153));
        frameList.add(makeRect(0,153,102,153));
        frameList.add(makeRect(102,0,102,153));
        frameList.add(makeRect(102,153,102,153));
        frameList.add(makeRect(204,0,102,306));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        // The right column touches the top, right and bottom borders, so only its left-side x
        // values are 0.5.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_27.jpg";
        tComp.name = "fiveframe_27";

        frameList = new ArrayList<Rect>();
        // fiveframe_27 puts a 2 by 2 grid of 153 by 102 cells over a full-width 306 by 102 strip
        // at the bottom, listed row by row.
        frameList.add(makeRect(0,0,153,102));
        frameList.add(makeRect(153,0,153,102));
        frameList.add(makeRect(0,102,153,102));
        frameList.add(makeRect(153,102,153,102));
        frameList.add(makeRect(0,204,306,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // The bottom strip touches the left, right and bottom borders, so only the y of its top
        // corners is -0.5.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_28.jpg";
        tComp.name = "fiveframe_28";

        frameList = new ArrayList<Rect>();
        // fiveframe_28 stacks three 153 by 102 strips on the left and two 153-unit squares on the
        // right. The right side's seam is at y=153, while the left side's are at y=102 and y=204.
        frameList.add(makeRect(0,0,153,102));
        frameList.add(makeRect(0,102,153,102));
        frameList.add(makeRect(0,204,153,102));
        frameList.add(makeRect(153,0,153,153));
        frameList.add(makeRect(153,153,153,153));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_29.jpg";
        tComp.name = "fiveframe_29";

        frameList = new ArrayList<Rect>();
        // fiveframe_29 puts two 153-unit squares across the top and three 102 by 153 cells across
        // the bottom.
        frameList.add(makeRect(0,0,153,153));
        frameList.add(makeRect(153,0,153,153));
        frameList.add(makeRect(0,153,102,153));
        frameList.add(makeRect(102,153,102,153));
        frameList.add(makeRect(204,153,102,153));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_30.jpg";
        tComp.name = "fiveframe_30";

        frameList = new ArrayList<Rect>();
        // fiveframe_30 has a full-width 306 by 102 band in the middle, with two 153 by 102 cells
        // above it and two below.
        frameList.add(makeRect(0,0,153,102));
        frameList.add(makeRect(153,0,153,102));
        frameList.add(makeRect(0,102,306,102));
        frameList.add(makeRect(0,204,153,102));
        frameList.add(makeRect(153,204,153,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // The middle band, index 2, touches the left and right borders only, giving 1.0 and -1.0
        // in x and 0.5 in size for y.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_35.jpg";
        tComp.name = "fiveframe_35";

        frameList = new ArrayList<Rect>();
        // fiveframe_35 has a 204-unit square at the top left, a 102 by 204 cell beside it, and
        // three 102-unit squares along the bottom.
        frameList.add(makeRect(0,0,204,204));
        frameList.add(makeRect(204,0,102,204));
        frameList.add(makeRect(0,204,102,102));
        frameList.add(makeRect(102,204,102,102));
        frameList.add(makeRect(204,204,102,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_36.jpg";
        tComp.name = "fiveframe_36";

        frameList = new ArrayList<Rect>();
        // fiveframe_36 has a 190-wide full-height cell on the left and a 116-wide right column cut
        // into four, since 190 + 116 = 306.
        frameList.add(makeRect(0,0,190,306));
        // 306 does not split into four equal whole numbers, so the heights are 76, 77, 77 and 76,
        // and each top is the previous top plus its height: 0, 76, 153, 230.
        frameList.add(makeRect(190,0,116,76));
        frameList.add(makeRect(190,76,116,77));
        frameList.add(makeRect(190,153,116,77));
        frameList.add(makeRect(190,230,116,76));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        // The two middle right cells touch only the right border and get identical vector lists.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_41.jpg";
        tComp.name = "fiveframe_41";

        frameList = new ArrayList<Rect>();
        // fiveframe_41 has two full-height 102-wide columns and a right column of three 102-unit
        // squares.
        frameList.add(makeRect(0,0,102,306));
        frameList.add(makeRect(102,0,102,306));
        frameList.add(makeRect(204,0,102,102));
        frameList.add(makeRect(204,102,102,102));
        frameList.add(makeRect(204,204,102,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_42.jpg";
        tComp.name = "fiveframe_42";

        frameList = new ArrayList<Rect>();
        // fiveframe_42 mirrors fiveframe_41: the three squares are on the left and come first,
        // followed by the two full-height columns.
        frameList.add(makeRect(0,0,102,102));
        frameList.add(makeRect(0,102,102,102));
        frameList.add(makeRect(0,204,102,102));
        frameList.add(makeRect(102,0,102,306));
        frameList.add(makeRect(204,0,102,306));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_43.jpg";
        tComp.name = "fiveframe_43";

        frameList = new ArrayList<Rect>();
        // fiveframe_43 stacks two full-width 306 by 102 bands over a bottom row of three 102-unit
        // squares.
        frameList.add(makeRect(0,0,306,102));
        frameList.add(makeRect(0,102,306,102));
        frameList.add(makeRect(0,204,102,102));
        frameList.add(makeRect(102,204,102,102));
        frameList.add(makeRect(204,204,102,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_44.jpg";
        tComp.name = "fiveframe_44";

        frameList = new ArrayList<Rect>();
        // fiveframe_44 flips fiveframe_43 top to bottom: three squares on top and two full-width
        // bands below.
        frameList.add(makeRect(0,0,102,102));
        frameList.add(makeRect(102,0,102,102));
        frameList.add(makeRect(204,0,102,102));
        frameList.add(makeRect(0,102,306,102));
        frameList.add(makeRect(0,204,306,102));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        // The last band touches the left, right and bottom borders, so only the y of its top
        // corners is -0.5.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_45.jpg";
        tComp.name = "fiveframe_45";

        frameList = new ArrayList<Rect>();
        // fiveframe_45 has a 306 by 153 top half over four cells whose widths of 76, 77, 77 and 76
        // add up to 306, the same split fiveframe_36 uses for heights.
        frameList.add(makeRect(0,0,306,153));
        frameList.add(makeRect(0,153,76,153));
        frameList.add(makeRect(76,153,77,153));
        frameList.add(makeRect(153,153,77,153));
        frameList.add(makeRect(230,153,76,153));
        tComp.setPhotoFrameArray(frameList);

        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        // The two middle bottom cells touch only the bottom border and get identical vector lists.
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);


        tComp = new TPhotoCollageComposeInfo();
        tComp.setRoundRadius(10.0f);
        tComp.setResType(EResType.ASSET);
        tComp.icon = "photoeditortemplate/fiveframe_8.jpg";
        tComp.name = "fiveframe_8";

        // fiveframe_8 places five 102-unit squares on the 3 by 3 grid in an X shape, at the four
        // corners and the centre. The four edge-middle cells of the grid hold no frame.
        frameList = new ArrayList<Rect>();
        frameList.add(makeRect(0,0,102,102));
        frameList.add(makeRect(204,0,102,102));
        frameList.add(makeRect(102,102,102,102));
        frameList.add(makeRect(0,204,102,102));
        frameList.add(makeRect(204,204,102,102));
        tComp.setPhotoFrameArray(frameList);

        // Sides facing an empty cell still get 0.5: in this first list, the right side at x=102
        // and the bottom at y=102 face empty cells. The size follows only from whether a side lies
        // on the canvas border.
        vectorList = new ArrayList<List<PointF>>();
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-1.0f));
        pointList.add(new PointF(-0.5f,-1.0f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(1.0f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-1.0f));
        pointList.add(new PointF(-1.0f,-1.0f));
        pointList.add(new PointF(-1.0f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,0.5f));
        pointList.add(new PointF(0.5f,0.5f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(1.0f,-0.5f));
        pointList.add(new PointF(-0.5f,-0.5f));
        pointList.add(new PointF(-0.5f,1.0f));
        pointList.add(new PointF(1.0f,1.0f));
        vectorList.add(pointList);
        pointList = new ArrayList<PointF>();
        pointList.add(new PointF(0.5f,-0.5f));
        pointList.add(new PointF(-1.0f,-0.5f));
        pointList.add(new PointF(-1.0f,1.0f));
        pointList.add(new PointF(0.5f,1.0f));
        vectorList.add(pointList);
        tComp.setVectorPointsArray(vectorList);

        tComp.setDefaultGap(5);
        tCompList.add(tComp);

        // The ArrayList built above is returned as is, so the caller receives a list it can
        // modify.
        return tCompList;
    }

    // Builds a Rect from its left/top corner and its width and height.
    public static Rect makeRect(int x, int y, int width, int height) {
        // Right and bottom are x + width and y + height, so makeRect(204,153,102,153) gives
        // Rect(204,153,306,306). Neighbouring cells share a coordinate: (0,0,102,102) ends at 102,
        // where (102,0,102,102) begins. No range checks are made on the arguments.
        return new Rect(x, y, x + width, y + height);
    }
}
