/*
 * Builds fixed catalogs of two-photo collage layouts as lists of TPhotoCollageComposeInfo, one
 * catalog per canvas shape, with makeRect as the shared helper that turns offset-and-size numbers
 * into Android Rects. Each template gets a corner radius, a resource type, an icon asset path, a
 * name, a default gap, and one outline per photo. An outline is either an axis-aligned Rect or a
 * polygon of integer Points, and no template sets both kinds. Every outline is paired by index
 * with a list of PointF values between -1 and 1 passed to setVectorPointsArray. The class holds no
 * state, so the two factory methods can be called in any order, and each call returns newly built
 * objects and lists.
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
 * Holds only static members and caches nothing between calls, so a caller can change the templates
 * it receives without affecting what later calls return.
 */
public class TwoFrameTemplates {

    /**
     * Returns twelve templates drawn on a space 306 units wide and 408 tall, which matches the
     * 1.333 aspect ratio each one sets (408 / 306 = 1.333). Each block creates its own info object
     * and fresh lists, fills them, and appends the object to templates. Rect layouts go through
     * setPhotoFrameArray and free-form outlines through setTrackPointsArray. In every block here
     * the outline list and the PointF list have the same length: two each.
     */
    public static List<TPhotoCollageComposeInfo> createRectTwoFrameTemplates() {
        // Insertion order is the order callers see: r1, r2, r4, r5, r8, r3, t2, then r50 to r54.
        // Moving a block moves that template's position in the result.
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();

        // Top and bottom halves of equal height, 204 + 204 = 408, with no space left between the
        // two rects.
        TPhotoCollageComposeInfo r1 = new TPhotoCollageComposeInfo();
        // Radius 10, aspect ratio 1.333 and ASSET are repeated unchanged in all twelve blocks of
        // this method; only icon, name, outlines, PointF lists and gap vary.
        r1.setRoundRadius(10.f);
        r1.setAspectRatio(1.333f);
        r1.setResType(EResType.ASSET);
        r1.icon = "photoeditortemplaterect/twoframe_r1.jpg";
        r1.name = "twoframe_r1";
        List<Rect> frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 306, 204));
        // Yields Rect(0, 204, 306, 408): its top edge equals the first rect's bottom, and its
        // bottom reaches the full 408 height.
        frames.add(makeRect(0, 204, 306, 204));
        r1.setPhotoFrameArray(frames);
        // One PointF list per frame, in the same order as frames: index 0 goes with the top rect
        // and index 1 with the bottom rect.
        List<List<PointF>> polygons = new ArrayList<>();
        List<PointF> polygon = new ArrayList<>();

        // Only the y values differ between the two lists: the top frame uses -1 and 0.5 and the
        // bottom one -0.5 and 1. In both, x stays at 1 and -1, and the rects meet along a line
        // that runs across the full width.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        // A new list is allocated instead of clearing the old one, so the list already added to
        // polygons is neither emptied nor shared, whether or not the setter copies it. The same
        // pattern is used for every reused local below.
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r1.setVectorPointsArray(polygons);

        // Five, as in most templates; r50, r51 and r52 in this method use 10.
        r1.setDefaultGap(5);
        templates.add(r1);

        TPhotoCollageComposeInfo r2 = new TPhotoCollageComposeInfo();
        r2.setRoundRadius(10.f);
        r2.setAspectRatio(1.333f);
        r2.setResType(EResType.ASSET);
        r2.icon = "photoeditortemplaterect/twoframe_r2.jpg";
        r2.name = "twoframe_r2";
        frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 306, 306));
        // The square frame ends at y 306 and this strip starts at 316, leaving a 10-unit band; the
        // strip then runs 92 units to the canvas bottom at 408.
        frames.add(makeRect(0, 316, 306, 92));
        r2.setPhotoFrameArray(frames);
        // These PointF values are identical to r1's although the rect heights differ (306 and 92
        // instead of 204 and 204).
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r2.setVectorPointsArray(polygons);

        r2.setDefaultGap(5);
        templates.add(r2);

        // Free-form layout: the two outlines share a zigzag border instead of a straight line.
        TPhotoCollageComposeInfo r4 = new TPhotoCollageComposeInfo();
        r4.setRoundRadius(10.f);
        r4.setAspectRatio(1.333f);
        r4.setResType(EResType.ASSET);
        r4.icon = "photoeditortemplaterect/twoframe_r4.jpg";
        r4.name = "twoframe_r4";
        // Integer outlines in canvas units. Each inner list holds one region's vertices in order,
        // and both lists repeat the same nine border points so the regions meet along them.
        List<List<Point>> paths = new ArrayList<>();
        List<Point> path = new ArrayList<>();
        // The border alternates between y 204 and y 184 at x steps of roughly 38 (306 split into
        // eight). The top region's lower edge therefore rises 20 units at every other point.
        path.add(new Point(0, 0));
        path.add(new Point(0, 204));
        path.add(new Point(39, 184));
        path.add(new Point(77, 204));
        path.add(new Point(115, 184));
        path.add(new Point(153, 204));
        path.add(new Point(191, 184));
        path.add(new Point(229, 204));
        path.add(new Point(267, 184));
        path.add(new Point(306, 204));
        path.add(new Point(306, 0));
        paths.add(path);
        // Repeats the nine border points in the same left-to-right order, then adds the bottom
        // corners (306, 408) and (0, 408).
        path = new ArrayList<>();
        path.add(new Point(0, 204));
        path.add(new Point(39, 184));
        path.add(new Point(77, 204));
        path.add(new Point(115, 184));
        path.add(new Point(153, 204));
        path.add(new Point(191, 184));
        path.add(new Point(229, 204));
        path.add(new Point(267, 184));
        path.add(new Point(306, 204));
        path.add(new Point(306, 408));
        path.add(new Point(0, 408));
        paths.add(path);
        r4.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Eleven points, paired by index with the eleven path vertices. Path x 0 goes with 1, x
        // 306 with -1, and the zigzag points with steps of 0.25 between. Path y 0 goes with -1 and
        // the border points with 0.5. The x values run opposite to the canvas x while y follows
        // it, and the same pairing holds in every other free-form template in this file.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(1, 0.5f));
        polygon.add(new PointF(0.75f, 0.5f));
        polygon.add(new PointF(0.5f, 0.5f));
        polygon.add(new PointF(0.25f, 0.5f));
        polygon.add(new PointF(0, 0.5f));
        polygon.add(new PointF(-0.25f, 0.5f));
        polygon.add(new PointF(-0.5f, 0.5f));
        polygon.add(new PointF(-0.75f, 0.5f));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(-1, -1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        // The border points carry y -0.5 here against 0.5 in the first list, the same split r1
        // uses for its straight border.
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(0.75f, -0.5f));
        polygon.add(new PointF(0.5f, -0.5f));
        polygon.add(new PointF(0.25f, -0.5f));
        polygon.add(new PointF(0, -0.5f));
        polygon.add(new PointF(-0.25f, -0.5f));
        polygon.add(new PointF(-0.5f, -0.5f));
        polygon.add(new PointF(-0.75f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r4.setVectorPointsArray(polygons);

        r4.setDefaultGap(5);
        templates.add(r4);

        TPhotoCollageComposeInfo r5 = new TPhotoCollageComposeInfo();
        r5.setRoundRadius(10.f);
        r5.setAspectRatio(1.333f);
        r5.setResType(EResType.ASSET);
        r5.icon = "photoeditortemplaterect/twoframe_r5.jpg";
        r5.name = "twoframe_r5";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        path.add(new Point(0, 0));
        path.add(new Point(0, 204));
        // A single peak at (158, 164), 40 units above the 204 line the side points sit on, makes a
        // shallow peaked border; the second path reuses this same point.
        path.add(new Point(158, 164));
        path.add(new Point(306, 204));
        path.add(new Point(306, 0));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(0, 204));
        path.add(new Point(158, 164));
        path.add(new Point(306, 204));
        path.add(new Point(306, 408));
        path.add(new Point(0, 408));
        paths.add(path);
        r5.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(1, 0.5f));
        // The peak pairs with x 0, halfway between the corner values 1 and -1, although it sits at
        // x 158 rather than the exact centre 153.
        polygon.add(new PointF(0, 0.5f));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(-1, -1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(0, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r5.setVectorPointsArray(polygons);

        r5.setDefaultGap(5);
        templates.add(r5);

        TPhotoCollageComposeInfo r8 = new TPhotoCollageComposeInfo();
        r8.setRoundRadius(10.f);
        r8.setAspectRatio(1.333f);
        r8.setResType(EResType.ASSET);
        r8.icon = "photoeditortemplaterect/twoframe_r8.jpg";
        r8.name = "twoframe_r8";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // The first, larger region is everything except a top-left wedge: it starts on the left
        // edge at y 208, runs down and round the canvas, and returns along the diagonal from (180,
        // 0) to (123, 153).
        path.add(new Point(0, 208));
        path.add(new Point(0, 408));
        path.add(new Point(306, 408));
        path.add(new Point(306, 0));
        path.add(new Point(180, 0));
        path.add(new Point(123, 153));
        paths.add(path);
        path = new ArrayList<>();
        // The wedge reuses the three border points (0, 208), (123, 153) and (180, 0), so the two
        // regions meet along that edge.
        path.add(new Point(0, 0));
        path.add(new Point(0, 208));
        path.add(new Point(123, 153));
        path.add(new Point(180, 0));
        paths.add(path);
        r8.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Six points to match the six-vertex path; (0.5, -1) pairs with (180, 0) and (0.5, -0.5)
        // with (123, 153).
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(1, 1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(0.5f, -0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(1, 0.5f));
        // (-0.25, 0.25) pairs with the shared point (123, 153), which the first list gave (0.5,
        // -0.5), so a shared vertex does not get the same PointF in both lists.
        polygon.add(new PointF(-0.25f, 0.25f));
        polygon.add(new PointF(-0.5f, -1));
        polygons.add(polygon);
        r8.setVectorPointsArray(polygons);
        r8.setDefaultGap(5);
        templates.add(r8);

        TPhotoCollageComposeInfo r3 = new TPhotoCollageComposeInfo();
        r3.setRoundRadius(10.f);
        r3.setAspectRatio(1.333f);
        r3.setResType(EResType.ASSET);
        r3.icon = "photoeditortemplaterect/twoframe_r3.jpg";
        r3.name = "twoframe_r3";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        path.add(new Point(0, 0));
        path.add(new Point(306, 0));
        // The border slopes from (306, 135) on the right to (0, 204) on the left, a 69-unit
        // difference, and both regions list those two points.
        path.add(new Point(306, 135));
        path.add(new Point(0, 204));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(0, 204));
        path.add(new Point(306, 135));
        path.add(new Point(306, 408));
        path.add(new Point(0, 408));
        paths.add(path);
        r3.setTrackPointsArray(paths);

        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Same PointF values as r1, although the border here is slanted; only the vertex order
        // ties each value to a corner.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        r3.setVectorPointsArray(polygons);

        r3.setDefaultGap(5);
        templates.add(r3);

        // Shares its name and icon with the first template of createTwoFrameTemplates, but its
        // columns are 408 tall instead of 306, so the same name maps to different geometry
        // depending on which method built it. It is also the only entry here whose icon lies under
        // photoeditortemplate rather than photoeditortemplaterect.
        TPhotoCollageComposeInfo t2 = new TPhotoCollageComposeInfo();
        t2.setRoundRadius(10f);
        t2.setAspectRatio(1.333f);
        t2.setResType(EResType.ASSET);
        t2.icon = "photoeditortemplate/twoframe_2.jpg";
        t2.name = "twoframe_2";

        frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 153, 408));
        frames.add(makeRect(153, 0, 153, 408));
        t2.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // The split is vertical, so x carries the 0.5-magnitude values: the left column uses 1 and
        // -0.5 and the right one 0.5 and -1, while y stays at -1 and 1.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t2.setVectorPointsArray(polygons);
        t2.setDefaultGap(5);

        templates.add(t2);

        TPhotoCollageComposeInfo r50 = new TPhotoCollageComposeInfo();
        r50.setRoundRadius(10.f);
        r50.setAspectRatio(1.333f);
        r50.setResType(EResType.ASSET);
        r50.icon = "photoeditortemplaterect/twoframe_r50.jpg";
        r50.name = "twoframe_r50";
        frames = new ArrayList<>();
        // A full-width top frame 240 tall, then a 10-unit band from 240 to 250.
        frames.add(makeRect(0, 0, 306, 240));
        // Covers only the left half, 153 wide, down to 408; the right half below y 250 has no
        // frame.
        frames.add(makeRect(0, 250, 153, 158));
        r50.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r50.setVectorPointsArray(polygons);

        // Ten instead of the usual five; the same value is set for r51 and r52.
        r50.setDefaultGap(10);
        templates.add(r50);

        TPhotoCollageComposeInfo r51 = new TPhotoCollageComposeInfo();
        r51.setRoundRadius(10.f);
        r51.setAspectRatio(1.333f);
        r51.setResType(EResType.ASSET);
        r51.icon = "photoeditortemplaterect/twoframe_r51.jpg";
        r51.name = "twoframe_r51";
        frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 153, 153));
        // The frames touch only at the corner (153, 153): a square at the top left and a tall
        // block from there to (306, 408). The top-right and bottom-left areas stay empty.
        frames.add(makeRect(153, 153, 153, 255));
        r51.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Unlike r1 and t2, each list here has one 0.5-magnitude x and one 0.5-magnitude y: -0.5
        // and 0.5 for the top-left frame, 0.5 and -0.5 for the other.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);

        r51.setVectorPointsArray(polygons);

        r51.setDefaultGap(10);
        templates.add(r51);

        TPhotoCollageComposeInfo r52 = new TPhotoCollageComposeInfo();
        r52.setRoundRadius(10.f);
        r52.setAspectRatio(1.333f);
        r52.setResType(EResType.ASSET);
        r52.icon = "photoeditortemplaterect/twoframe_r52.jpg";
        r52.name = "twoframe_r52";
        frames = new ArrayList<>();
        // The small frame comes first although it lies at the bottom left (0 to 135 by 268 to
        // 408).
        frames.add(makeRect(0, 268, 135, 140));
        // Fills x 135 to 306 and y 0 to 268, so it meets the first rect only at (135, 268).
        frames.add(makeRect(135, 0, 171, 268));
        r52.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Index order follows frames, so this first list belongs to the bottom-left rect: y -0.5
        // and 1, x 1 and -0.5.
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-0.5f, -0.5f));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(0.5f, 0.5f));
        polygons.add(polygon);

        r52.setVectorPointsArray(polygons);

        r52.setDefaultGap(10);
        templates.add(r52);

        TPhotoCollageComposeInfo r53 = new TPhotoCollageComposeInfo();
        r53.setRoundRadius(10.f);
        r53.setAspectRatio(1.333f);
        r53.setResType(EResType.ASSET);
        r53.icon = "photoeditortemplaterect/twoframe_r53.jpg";
        r53.name = "twoframe_r53";
        frames = new ArrayList<>();
        // A centred column 140 wide with 83 units of empty margin on each side (83 + 140 + 83 =
        // 306).
        frames.add(makeRect(83, 0, 140, 135));
        // Starts at 145, ten units below the first frame's bottom at 135, although the gap set
        // below is 5.
        frames.add(makeRect(83, 145, 140, 263));
        r53.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);

        r53.setVectorPointsArray(polygons);

        r53.setDefaultGap(5);
        templates.add(r53);

        TPhotoCollageComposeInfo r54 = new TPhotoCollageComposeInfo();
        r54.setRoundRadius(10.f);
        r54.setAspectRatio(1.333f);
        r54.setResType(EResType.ASSET);
        r54.icon = "photoeditortemplaterect/twoframe_r54.jpg";
        r54.name = "twoframe_r54";
        frames = new ArrayList<>();
        // Stops at x 151 and is only 153 tall, so the space below it is empty.
        frames.add(makeRect(0, 0, 151, 153));
        // Starts at x 156, five units right of the first frame, and spans the full 408 height.
        frames.add(makeRect(156, 0, 150, 408));
        r54.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);

        r54.setVectorPointsArray(polygons);

        r54.setDefaultGap(5);
        templates.add(r54);
        // Twelve templates, in the order of the add calls above.
        return templates;
    }

    /**
     * Returns sixteen templates on a 306 by 306 square space, and every default gap here is 5. No
     * block calls setAspectRatio, so each object keeps the value it had after construction.
     * Layouts mix full-coverage Rect splits, inset or offset rects that leave parts of the square
     * empty, and free-form polygons.
     */
    public static List<TPhotoCollageComposeInfo> createTwoFrameTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();

        TPhotoCollageComposeInfo t2 = new TPhotoCollageComposeInfo();
        t2.setRoundRadius(10f);
        t2.setResType(EResType.ASSET);
        t2.icon = "photoeditortemplate/twoframe_2.jpg";
        t2.name = "twoframe_2";

        List<Rect> frames = new ArrayList<>();
        // Two 153-wide columns; 153 + 153 = 306, so they fill the square with no band.
        frames.add(makeRect(0, 0, 153, 306));
        frames.add(makeRect(153, 0, 153, 306));
        t2.setPhotoFrameArray(frames);
        List<List<PointF>> polygons = new ArrayList<>();
        List<PointF> polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t2.setVectorPointsArray(polygons);
        t2.setDefaultGap(5);

        templates.add(t2);

        TPhotoCollageComposeInfo t4 = new TPhotoCollageComposeInfo();
        t4.setRoundRadius(10f);
        t4.setResType(EResType.ASSET);
        t4.icon = "photoeditortemplate/twoframe_4.jpg";
        t4.name = "twoframe_4";

        frames = new ArrayList<>();
        // Same split as r1 but on the square: 153 + 153 in height.
        frames.add(makeRect(0, 0, 306, 153));
        frames.add(makeRect(0, 153, 306, 153));
        t4.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t4.setVectorPointsArray(polygons);
        t4.setDefaultGap(5);

        templates.add(t4);


        TPhotoCollageComposeInfo t6 = new TPhotoCollageComposeInfo();
        t6.setRoundRadius(10f);
        t6.setResType(EResType.ASSET);
        t6.icon = "photoeditortemplate/twoframe_6.jpg";
        t6.name = "twoframe_6";
        frames = new ArrayList<>();
        // An unequal split, 118 + 188 = 306, with PointF lists identical to t2's even though the
        // column widths differ.
        frames.add(makeRect(0, 0, 118, 306));
        frames.add(makeRect(118, 0, 188, 306));
        t6.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t6.setVectorPointsArray(polygons);
        t6.setDefaultGap(5);

        templates.add(t6);

        TPhotoCollageComposeInfo t18 = new TPhotoCollageComposeInfo();
        t18.setRoundRadius(10f);
        t18.setResType(EResType.ASSET);
        t18.icon = "photoeditortemplate/twoframe_18.jpg";
        t18.name = "twoframe_18";
        frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 306, 306));
        // Lies fully inside the first frame, which covers the whole square, so the two overlap; it
        // sits 10 units from the left and bottom edges (10 + 146 = 156, 150 + 146 = 296).
        frames.add(makeRect(10, 150, 146, 146));
        t18.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // Both lists are the same ±1 corners, so neither has a 0.5-magnitude value.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t18.setVectorPointsArray(polygons);
        t18.setDefaultGap(5);
        templates.add(t18);

        TPhotoCollageComposeInfo t12 = new TPhotoCollageComposeInfo();
        t12.setRoundRadius(10f);
        t12.setResType(EResType.ASSET);
        t12.icon = "photoeditortemplate/twoframe_12.jpg";
        t12.name = "twoframe_12";
        List<List<Point>> paths = new ArrayList<>();
        List<Point> path = new ArrayList<>();
        path.add(new Point(0, 0));
        path.add(new Point(306, 0));
        // The border runs from (306, 130) on the right to (0, 176) on the left; both regions list
        // these two points, in opposite orders.
        path.add(new Point(306, 130));
        path.add(new Point(0, 176));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(0, 176));
        path.add(new Point(306, 130));
        path.add(new Point(306, 306));
        path.add(new Point(0, 306));
        paths.add(path);
        t12.setTrackPointsArray(paths);

        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t12.setVectorPointsArray(polygons);

        t12.setDefaultGap(5);
        templates.add(t12);

        TPhotoCollageComposeInfo t13 = new TPhotoCollageComposeInfo();
        t13.setRoundRadius(10f);
        t13.setResType(EResType.ASSET);
        t13.icon = "photoeditortemplate/twoframe_13.jpg";
        t13.name = "twoframe_13";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        path.add(new Point(0, 0));
        // A near-vertical border from (178, 0) at the top to (130, 306) at the bottom; the second
        // region starts and ends on these two points.
        path.add(new Point(178, 0));
        path.add(new Point(130, 306));
        path.add(new Point(0, 306));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(178, 0));
        path.add(new Point(306, 0));
        path.add(new Point(306, 306));
        path.add(new Point(130, 306));
        paths.add(path);
        t13.setTrackPointsArray(paths);

        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t13.setVectorPointsArray(polygons);

        t13.setDefaultGap(5);
        templates.add(t13);

        TPhotoCollageComposeInfo t10 = new TPhotoCollageComposeInfo();
        t10.setRoundRadius(10f);
        t10.setResType(EResType.ASSET);
        t10.icon = "photoeditortemplate/twoframe_10.jpg";
        t10.name = "twoframe_10";
        frames = new ArrayList<>();
        // Both frames span y 38 to 268, leaving 38-unit empty bands above and below (38 + 230 + 38
        // = 306).
        frames.add(makeRect(0, 38, 153, 230));
        frames.add(makeRect(153, 38, 153, 230));
        t10.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t10.setVectorPointsArray(polygons);

        t10.setDefaultGap(5);
        templates.add(t10);


        TPhotoCollageComposeInfo t3 = new TPhotoCollageComposeInfo();
        t3.setRoundRadius(10f);
        t3.setResType(EResType.ASSET);
        t3.icon = "photoeditortemplate/twoframe_3.jpg";
        t3.name = "twoframe_3";
        frames = new ArrayList<>();
        // Ends at x 245, leaving 61 units empty at the right of the top row.
        frames.add(makeRect(0, 0, 245, 153));
        // Starts at x 56 and reaches 306, leaving 56 units empty at the left of the bottom row.
        frames.add(makeRect(56, 153, 250, 153));
        t3.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t3.setVectorPointsArray(polygons);

        t3.setDefaultGap(5);
        templates.add(t3);

        TPhotoCollageComposeInfo t29 = new TPhotoCollageComposeInfo();
        t29.setRoundRadius(10f);
        t29.setResType(EResType.ASSET);
        t29.icon = "photoeditortemplate/twoframe_29.jpg";
        t29.name = "twoframe_29";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // A square 140 on a side, inset 5 units from the top-left corner.
        path.add(new Point(5, 5));
        path.add(new Point(145, 5));
        path.add(new Point(145, 145));
        path.add(new Point(5, 145));
        paths.add(path);
        path = new ArrayList<>();
        // An L-shaped region with six vertices that wraps around the square's lower-right corner,
        // sharing the edges from (145, 77) to (145, 145) and on to (77, 145), and reaching out to
        // (301, 301).
        path.add(new Point(145, 77));
        path.add(new Point(301, 77));
        path.add(new Point(301, 301));
        path.add(new Point(77, 301));
        path.add(new Point(77, 145));
        path.add(new Point(145, 145));
        paths.add(path);
        t29.setTrackPointsArray(paths);

        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        // Six values for six vertices; the first and last are both (0.5, -0.5), pairing with (145,
        // 77) and (145, 145).
        polygon.add(new PointF(0.5f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(0.5f, -0.5f));
        polygons.add(polygon);
        t29.setVectorPointsArray(polygons);

        t29.setDefaultGap(5);
        templates.add(t29);

        TPhotoCollageComposeInfo t26 = new TPhotoCollageComposeInfo();
        t26.setRoundRadius(10f);
        t26.setResType(EResType.ASSET);
        t26.icon = "photoeditortemplate/twoframe_26.jpg";
        t26.name = "twoframe_26";
        frames = new ArrayList<>();
        frames.add(makeRect(0, 0, 153, 153));
        frames.add(makeRect(153, 153, 153, 153));
        t26.setPhotoFrameArray(frames);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t26.setVectorPointsArray(polygons);

        t26.setDefaultGap(5);
        templates.add(t26);

        TPhotoCollageComposeInfo t24 = new TPhotoCollageComposeInfo();
        t24.setRoundRadius(10f);
        t24.setResType(EResType.ASSET);
        t24.icon = "photoeditortemplate/twoframe_24.jpg";
        t24.name = "twoframe_24";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // A rectangle 165 by 170 at the top right (136 to 301 by 10 to 180).
        path.add(new Point(136, 10));
        path.add(new Point(301, 10));
        path.add(new Point(301, 180));
        path.add(new Point(136, 180));
        paths.add(path);
        path = new ArrayList<>();
        // Steps down at x 136 from y 140 to y 180, so this region runs along part of the first
        // rectangle's left edge and along its bottom edge from x 136 to 280.
        path.add(new Point(5, 140));
        path.add(new Point(136, 140));
        path.add(new Point(136, 180));
        path.add(new Point(280, 180));
        path.add(new Point(280, 301));
        path.add(new Point(5, 301));
        paths.add(path);
        t24.setTrackPointsArray(paths);

        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(0.5f, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-0.5f, -0.5f));
        // Repeats (-0.5, -0.5), pairing it with both (136, 140) and (136, 180) and keeping the
        // list at six entries like its path.
        polygon.add(new PointF(-0.5f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t24.setVectorPointsArray(polygons);

        t24.setDefaultGap(5);
        templates.add(t24);

        TPhotoCollageComposeInfo t30 = new TPhotoCollageComposeInfo();
        t30.setRoundRadius(10f);
        t30.setResType(EResType.ASSET);
        t30.icon = "photoeditortemplate/twoframe_30.jpg";
        t30.name = "twoframe_30";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // Two quads with slanted sides, from (100, 0) to (70, 148) and from (236, 158) to (206,
        // 306); the top one ends at y 148 and the bottom one starts at 158, a 10-unit band.
        path.add(new Point(100, 0));
        path.add(new Point(306, 0));
        path.add(new Point(306, 148));
        path.add(new Point(70, 148));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(0, 158));
        path.add(new Point(236, 158));
        path.add(new Point(206, 306));
        path.add(new Point(0, 306));
        paths.add(path);
        t30.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        t30.setVectorPointsArray(polygons);

        t30.setDefaultGap(5);
        templates.add(t30);

        TPhotoCollageComposeInfo t32 = new TPhotoCollageComposeInfo();
        t32.setRoundRadius(10f);
        t32.setResType(EResType.ASSET);
        t32.icon = "photoeditortemplate/twoframe_32.jpg";
        t32.name = "twoframe_32";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // Two columns split at x 153 whose tops rise 30 units toward the right. The left column
        // spans 100 to 306 at its outer edge and the right one 10 to 266, so neither fills the
        // full height.
        path.add(new Point(0, 100));
        path.add(new Point(153, 70));
        path.add(new Point(153, 306));
        path.add(new Point(0, 306));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(153, 40));
        path.add(new Point(306, 10));
        path.add(new Point(306, 266));
        path.add(new Point(153, 266));
        paths.add(path);
        t32.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t32.setVectorPointsArray(polygons);

        t32.setDefaultGap(5);
        templates.add(t32);

        TPhotoCollageComposeInfo t33 = new TPhotoCollageComposeInfo();
        t33.setRoundRadius(10f);
        t33.setResType(EResType.ASSET);
        t33.icon = "photoeditortemplate/twoframe_33.jpg";
        t33.name = "twoframe_33";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // Both quads start from (140, 0). Below it the left one turns at (164, 180) toward (0,
        // 230), while the right one heads to (180, 306), so the lower middle of the square lies
        // outside both.
        path.add(new Point(0, 0));
        path.add(new Point(140, 0));
        path.add(new Point(164, 180));
        path.add(new Point(0, 230));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(140, 0));
        path.add(new Point(306, 0));
        path.add(new Point(306, 306));
        path.add(new Point(180, 306));
        paths.add(path);
        t33.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        // -0.6 pairs with (164, 180), while (140, 0) in the same list gets -0.5.
        polygon.add(new PointF(-0.6f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t33.setVectorPointsArray(polygons);

        t33.setDefaultGap(5);
        templates.add(t33);


        TPhotoCollageComposeInfo t34 = new TPhotoCollageComposeInfo();
        t34.setRoundRadius(10f);
        t34.setResType(EResType.ASSET);
        t34.icon = "photoeditortemplate/twoframe_34.jpg";
        t34.name = "twoframe_34";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // Each column has one bevelled corner: the left one cuts from (0, 80) to (30, 60) at its
        // top left, and the right one from (306, 226) to (276, 246) at its bottom right.
        path.add(new Point(0, 80));
        path.add(new Point(30, 60));
        path.add(new Point(153, 60));
        path.add(new Point(153, 306));
        path.add(new Point(0, 306));
        paths.add(path);
        path = new ArrayList<>();
        path.add(new Point(153, 0));
        path.add(new Point(306, 0));
        path.add(new Point(306, 226));
        path.add(new Point(276, 246));
        path.add(new Point(153, 246));
        paths.add(path);
        t34.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        // (1, -1) appears twice, so the list has five entries like the path; both bevel points (0,
        // 80) and (30, 60) pair with it.
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-0.5f, -1));
        polygon.add(new PointF(-0.5f, 1));
        polygon.add(new PointF(1, 1));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -1));
        polygon.add(new PointF(-1, -1));
        // (-1, 1) appears twice, for the bevel points (306, 226) and (276, 246).
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t34.setVectorPointsArray(polygons);

        t34.setDefaultGap(5);
        templates.add(t34);

        TPhotoCollageComposeInfo t35 = new TPhotoCollageComposeInfo();
        t35.setRoundRadius(10f);
        t35.setResType(EResType.ASSET);
        t35.icon = "photoeditortemplate/twoframe_35.jpg";
        t35.name = "twoframe_35";
        paths = new ArrayList<>();
        path = new ArrayList<>();
        // A five-vertex top region whose lower edge dips to (120, 170) between (0, 153) and (306,
        // 153).
        path.add(new Point(0, 0));
        path.add(new Point(306, 0));
        path.add(new Point(306, 153));
        path.add(new Point(120, 170));
        path.add(new Point(0, 153));
        paths.add(path);
        path = new ArrayList<>();
        // Starts from the dip point and the right end of that edge, bevels from (306, 270) to
        // (270, 306), and stops at (140, 306), so it never reaches the left edge.
        path.add(new Point(120, 170));
        path.add(new Point(306, 153));
        path.add(new Point(306, 270));
        path.add(new Point(270, 306));
        path.add(new Point(140, 306));
        paths.add(path);
        t35.setTrackPointsArray(paths);
        polygons = new ArrayList<>();
        polygon = new ArrayList<>();
        polygon.add(new PointF(1, -1));
        polygon.add(new PointF(-1, -1));
        polygon.add(new PointF(-1, 0.5f));
        // (0, 0.5) pairs with the dip at x 120, the same middle value r5 gives its peak.
        polygon.add(new PointF(0, 0.5f));
        polygon.add(new PointF(1, 0.5f));
        polygons.add(polygon);
        polygon = new ArrayList<>();
        polygon.add(new PointF(0.5f, -0.5f));
        polygon.add(new PointF(-1, -0.5f));
        polygon.add(new PointF(-1, 1));
        // (-1, 1) is repeated for the two bevel points (306, 270) and (270, 306).
        polygon.add(new PointF(-1, 1));
        polygon.add(new PointF(0.5f, 1));
        polygons.add(polygon);
        t35.setVectorPointsArray(polygons);

        t35.setDefaultGap(5);
        templates.add(t35);

        // Sixteen templates, in insertion order.
        return templates;
    }

    // Builds a Rect from its top-left corner and its size.
    public static Rect makeRect(int x, int y, int width, int height) {
        // No range checks: makeRect(153, 0, 153, 408) gives Rect(153, 0, 306, 408). A negative
        // width or height produces right < left or bottom < top, and sums past Integer.MAX_VALUE
        // wrap around.
        return new Rect(x, y, x + width, y + height);
    }
}
