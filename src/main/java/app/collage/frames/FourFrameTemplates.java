/*
 * Returns the three four-photo rectangle layouts; at 51 pixels a unit, 6 grid units span the 306
 * canvas.
 */
package app.collage.frames;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle layouts for four photos on the 306 canvas.
 */
public class FourFrameTemplates {

    public static List<TPhotoCollageComposeInfo> buildTemplates() {
        List<TPhotoCollageComposeInfo> templates = new ArrayList<>();
        templates.add(RectTemplates.build("fourframe_1", 51, 0, 0, 3, 3, 3, 0, 3, 3, 0, 3, 3, 3, 3, 3, 3, 3));
        // A 6x4 cell across the top over three 2x2 cells; fourframe_3 turns this sideways, a 4x6
        // column beside three stacked squares.
        templates.add(RectTemplates.build("fourframe_2", 51, 0, 0, 6, 4, 0, 4, 2, 2, 2, 4, 2, 2, 4, 4, 2, 2));
        templates.add(RectTemplates.build("fourframe_3", 51, 0, 0, 4, 6, 4, 0, 2, 2, 4, 2, 2, 2, 4, 4, 2, 2));
        return templates;
    }
}
