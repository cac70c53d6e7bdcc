/*
 * Returns the two eight-photo rectangle layouts, each built by RectTemplates from cells of four
 * grid numbers; 17 pixels a unit over 18 units spans the 306 canvas.
 */
package app.collage.frames;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle layouts for eight photos on the 306 canvas.
 */
public class EightFrameTemplates {

    public static List<TPhotoCollageComposeInfo> buildTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();
        // Rows of three 6x6 cells above and below a middle row of two 9x6 halves.
        templates.add(RectTemplates.build("eightframe_1", 17, 0, 0, 6, 6, 6, 0, 6, 6, 12, 0, 6, 6, 0, 6, 9, 6, 9, 6, 9, 6, 0, 12, 6, 6, 6, 12, 6, 6, 12, 12, 6, 6));
        templates.add(RectTemplates.build("eightframe_2", 17, 0, 0, 9, 5, 9, 0, 9, 5, 0, 5, 9, 4, 9, 5, 9, 4, 0, 9, 9, 4, 9, 9, 9, 4, 0, 13, 9, 5, 9, 13, 9, 5));
        return templates;
    }
}
