/*
 * Checks the collage layout presets for every photo count from 1 to 9: each count has layouts,
 * each layout has one outline and one vector list per photo, the plain grids come first, and
 * pushing each outline corner along its vector by a gap of 5 keeps it inside that outline's
 * bounds.
 */
package app.collage.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetManagerTest {

    @Test
    public void everyPhotoCountFrom1To9HasLayoutsAndRectLayoutsCount() {
        // Covers each supported photo count, 1 through 9 inclusive.
        for (int count = 1; count <= 9; count++) {
            List<TPhotoCollageComposeInfo> presets = PresetManager.getInstance().getPresetsByPointCount(0, count);
            assertFalse("no layout for " + count, presets.isEmpty());
            for (TPhotoCollageComposeInfo info : presets) {
                // A layout for n photos must carry exactly n outlines and n vector lists, one pair
                // per cell.
                assertEquals(count, info.getTrackPointsArray().size());
                assertEquals(count, info.getVectorPointsArray().size());
            }
        }
        // Rect templates are offered too, so the first listed ones are the plain grids.
        assertEquals("oneframe_1", PresetManager.getInstance().getPresetsByPointCount(0, 1).get(0).name);
        // Checks the ordering for counts 1 and 2 only, by the name of the first preset.
        assertEquals("twoframe_2", PresetManager.getInstance().getPresetsByPointCount(0, 2).get(0).name);
    }

    /** The collage moves each outline corner by its vector times the gap (y up); it must stay in the outline. */
    @Test
    public void everyOutlineCornerMovesIntoItsOwnOutline() {
        for (int count = 1; count <= 9; count++) {
            for (TPhotoCollageComposeInfo info : PresetManager.getInstance().getPresetsByPointCount(0, count)) {
                // The null check is repeated on every pass, so a layout without outlines is
                // skipped rather than failing with an exception.
                for (int cell = 0; info.getTrackPointsArray() != null && cell < count; cell++) {
                    List<Point> outline = info.getTrackPointsArray().get(cell);
                    // Starts as an empty rectangle at the first corner and grows by union to the
                    // outline's bounding box.
                    Rect bounds = new Rect(outline.get(0).x, outline.get(0).y, outline.get(0).x, outline.get(0).y);
                    for (Point p : outline) {
                        bounds.union(p.x, p.y);
                    }
                    // Grows the box by one on every side; Rect.contains excludes the right and
                    // bottom edges, so without this a corner moved to the far edge would fail.
                    bounds.inset(-1, -1);
                    for (int i = 0; i < outline.size(); i++) {
                        PointF v = info.getVectorPointsArray().get(cell).get(i);
                        // Adds the vector times 5 to x and subtracts it from y, because the
                        // vectors point y-up; for corner (100, 200) with vector (0.5, -1), the
                        // moved point is (102, 205). The int cast truncates toward zero.
                        assertTrue(info.name + " cell " + cell, bounds.contains(outline.get(i).x + (int) (v.x * 5), outline.get(i).y - (int) (v.y * 5)));
                    }
                }
            }
        }
    }
}
