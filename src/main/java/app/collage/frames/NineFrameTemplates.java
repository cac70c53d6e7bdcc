/*
 * Returns the two nine-photo rectangle layouts, given as left, top, width and height in grid
 * units.
 */
package app.collage.frames;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle layouts for nine photos on the 306 canvas.
 */
public class NineFrameTemplates {

    public static List<TPhotoCollageComposeInfo> buildTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();
        // 102 pixels a unit gives a 3x3 grid of equal squares: cell (2,1) spans 204 to 306 across
        // and 102 to 204 down.
        templates.add(RectTemplates.build("nineframe_1", 102, 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1));
        templates.add(RectTemplates.build("nineframe_2", 17, 0, 0, 9, 4, 9, 0, 9, 4, 0, 4, 6, 5, 6, 4, 6, 5, 12, 4, 6, 5, 0, 9, 9, 4, 9, 9, 9, 4, 0, 13, 9, 5, 9, 13, 9, 5));
        return templates;
    }
}
