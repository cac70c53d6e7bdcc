package app.collage.frames;

import android.graphics.PointF;
import android.graphics.Rect;

import com.velritia.collage.model.EResType;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a rectangle template on the 306 canvas from cells given in grid units, with the same
 * header as the other template classes (radius 10, gap 5, asset icon named after the template).
 */
final class RectTemplates {

    /**
     * @param unit  canvas pixels per grid unit
     * @param cells left, top, width, height of each cell in grid units
     */
    static TPhotoCollageComposeInfo build(String name, int unit, int... cells) {
        TPhotoCollageComposeInfo info = new TPhotoCollageComposeInfo();
        info.setRoundRadius(10.0f);
        info.setResType(EResType.ASSET);
        info.icon = "photoeditortemplate/" + name + ".jpg";
        info.name = name;
        List<Rect> frames = new ArrayList<>();
        List<List<PointF>> vectors = new ArrayList<>();
        for (int i = 0; i < cells.length; i += 4) {
            Rect r = new Rect(cells[i] * unit, cells[i + 1] * unit,
                    (cells[i] + cells[i + 2]) * unit, (cells[i + 1] + cells[i + 3]) * unit);
            frames.add(r);
            // A side on the canvas border gets 1.0, an inner side 0.5; corners TL, TR, BR, BL.
            float l = r.left == 0 ? 1f : 0.5f;
            float t = r.top == 0 ? 1f : 0.5f;
            float rt = r.right == 306 ? 1f : 0.5f;
            float b = r.bottom == 306 ? 1f : 0.5f;
            List<PointF> corners = new ArrayList<>();
            corners.add(new PointF(l, -t));
            corners.add(new PointF(-rt, -t));
            corners.add(new PointF(-rt, b));
            corners.add(new PointF(l, b));
            vectors.add(corners);
        }
        info.setPhotoFrameArray(frames);
        info.setVectorPointsArray(vectors);
        info.setDefaultGap(5);
        return info;
    }
}
