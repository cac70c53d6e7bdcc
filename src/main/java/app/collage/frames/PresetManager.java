/*
 * Holds one process-wide, lazily built list of collage layouts, assembled from the template
 * builders in a fixed order from nine-photo layouts down to the single-photo ones from
 * FramePresets. The list fills on the first getPresets call and is returned as it stands after
 * that, and getPresetsByPointCount filters that same cached list into a fresh one.
 */
package app.collage.frames;

import android.graphics.Rect;

import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.ArrayList;
import java.util.List;

public class PresetManager {
    /**
     * Volatile lets the unlocked first check in getInstance see a fully constructed object, and
     * the second check inside the lock stops two threads from each creating one.
     */
    private static volatile PresetManager instance;
    private List<TPhotoCollageComposeInfo> presets = new ArrayList();

    public static PresetManager getInstance() {
        if (instance == null) {
            synchronized (PresetManager.class) {
                if (instance == null) {
                    instance = new PresetManager();
                }
            }
        }
        return instance;
    }

    private Rect createRect(int left, int top, int width, int height) {
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Appends to the existing list, so it relies on getPresets calling it only while the list is
     * empty; a second run would duplicate every layout.
     */
    private void loadPresets() {
        List nineFrameTemplates = NineFrameTemplates.buildTemplates();
        this.presets.addAll(nineFrameTemplates);
        List eightFrameTemplates = EightFrameTemplates.buildTemplates();
        this.presets.addAll(eightFrameTemplates);
        List sevenFrameTemplates = SevenFrameTemplates.buildTemplates();
        this.presets.addAll(sevenFrameTemplates);
        List sixFrameTemplates = SixFrameTemplates.buildTemplates();
        this.presets.addAll(sixFrameTemplates);
        List createFiveFrameTemplates = FiveFrameTemplates.createFiveFrameTemplates();
        this.presets.addAll(createFiveFrameTemplates);
        List fourFrameTemplates = FourFrameTemplates.buildTemplates();
        this.presets.addAll(fourFrameTemplates);
        List buildThreeFrameTemplatesAlt = ThreeFrameTemplates.buildThreeFrameTemplatesAlt();
        this.presets.addAll(buildThreeFrameTemplatesAlt);
        List createTwoFrameTemplates = TwoFrameTemplates.createTwoFrameTemplates();
        this.presets.addAll(createTwoFrameTemplates);
        List buildPresets = FramePresets.buildPresets();
        this.presets.addAll(buildPresets);
    }

    public void release() {
    }

    /**
     * The argument is not read. Callers get the cached list itself, so adding or removing entries
     * changes what every later caller sees.
     */
    public List<TPhotoCollageComposeInfo> getPresets(int i) {
        if (this.presets.size() == 0) {
            loadPresets();
        }
        return this.presets;
    }

    // Keeps the presets whose track outline list has exactly trackCount entries.
    public List<TPhotoCollageComposeInfo> getPresetsByPointCount(int i, int trackCount) {
        // Going through getPresets loads the layouts on first use.
        List<TPhotoCollageComposeInfo> allPresets = getPresets(i);
        ArrayList matching = new ArrayList();
        for (int index = 0; index < allPresets.size(); index++) {
            TPhotoCollageComposeInfo tPhotoCollageComposeInfo = allPresets.get(index);
            // Rect presets match through the corner tracks setPhotoFrameArray derives. A
            // trackCount of 0 matches only an empty, non-null list.
            if (tPhotoCollageComposeInfo.getTrackPointsArray() != null && tPhotoCollageComposeInfo.getTrackPointsArray().size() == trackCount) {
                matching.add(tPhotoCollageComposeInfo);
            }
        }
        return matching;
    }
}
