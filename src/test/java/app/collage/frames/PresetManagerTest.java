package app.collage.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetManagerTest {

    @Test
    public void everyPhotoCountFrom1To9HasLayoutsAndRectLayoutsCount() {
        for (int count = 1; count <= 9; count++) {
            List<TPhotoCollageComposeInfo> presets = PresetManager.getInstance().getPresetsByPointCount(0, count);
            assertFalse("no layout for " + count, presets.isEmpty());
            for (TPhotoCollageComposeInfo info : presets) {
                assertEquals(count, info.getTrackPointsArray().size());
                assertEquals(count, info.getVectorPointsArray().size());
            }
        }
        // Rect templates are offered too, so the first listed ones are the plain grids.
        assertEquals("oneframe_1", PresetManager.getInstance().getPresetsByPointCount(0, 1).get(0).name);
        assertEquals("twoframe_2", PresetManager.getInstance().getPresetsByPointCount(0, 2).get(0).name);
    }
}
