/*
 * Returns the two seven-photo rectangle layouts on a 6-unit grid, 51 pixels a unit, so the cells
 * reach 306.
 */
package app.collage.frames;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle layouts for seven photos on the 306 canvas.
 */
public class SevenFrameTemplates {

    public static List<TPhotoCollageComposeInfo> buildTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();
        templates.add(RectTemplates.build("sevenframe_1", 51, 0, 0, 2, 2, 2, 0, 2, 2, 4, 0, 2, 2, 0, 2, 6, 2, 0, 4, 2, 2, 2, 4, 2, 2, 4, 4, 2, 2));
        // A full-height 2x6 column on the left beside a 2-wide, 3-high grid of six 2x2 squares.
        templates.add(RectTemplates.build("sevenframe_2", 51, 0, 0, 2, 6, 2, 0, 2, 2, 4, 0, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 4, 2, 2, 4, 4, 2, 2));
        return templates;
    }
}
