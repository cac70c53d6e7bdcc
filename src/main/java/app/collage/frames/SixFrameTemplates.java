/*
 * Returns three six-photo rectangle layouts on a 6-unit grid at 51 pixels a unit, matching the 306
 * canvas.
 */
package app.collage.frames;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle layouts for six photos on the 306 canvas.
 */
public class SixFrameTemplates {

    public static List<TPhotoCollageComposeInfo> buildTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();
        templates.add(RectTemplates.build("sixframe_1", 51, 0, 0, 2, 3, 2, 0, 2, 3, 4, 0, 2, 3, 0, 3, 2, 3, 2, 3, 2, 3, 4, 3, 2, 3));
        templates.add(RectTemplates.build("sixframe_2", 51, 0, 0, 3, 2, 3, 0, 3, 2, 0, 2, 3, 2, 3, 2, 3, 2, 0, 4, 3, 2, 3, 4, 3, 2));
        // A 4x4 square top left, two 2x2 cells stacked at its right and three along the bottom;
        // the first two layouts are even 3x2 and 2x3 grids.
        templates.add(RectTemplates.build("sixframe_3", 51, 0, 0, 4, 4, 4, 0, 2, 2, 4, 2, 2, 2, 0, 4, 2, 2, 2, 4, 2, 2, 4, 4, 2, 2));
        return templates;
    }
}
