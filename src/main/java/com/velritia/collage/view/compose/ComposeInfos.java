/*
 * Static defaults for building a collage: a starting index of 0, the first preset matching a photo
 * count, and the white background pattern.
 */
package com.velritia.collage.view.compose;

import app.collage.frames.PresetManager;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.List;

public class ComposeInfos {

    public static int getDefaultIndex() {
        return 0;
    }

    /**
     * Creates a new PresetManager on each call and returns only the first match, or null when no
     * preset fits, so callers must handle null.
     */
    public static TPhotoCollageComposeInfo findFirstComposeInfo(int photosCount, int res) {
        List<TPhotoCollageComposeInfo> infos = new PresetManager().getPresetsByPointCount(photosCount, res);
        if (infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    public static PatternInfo getDefaultPattern() {
        return BackgroundGridsManager.getInstance().getWhitePattern();
    }

}
