package com.velritia.collage.ui.main.fragment;

import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.util.io.FileUtils;

/**
 * The backgrounds tab of the library: FilterMaterialFragment in its background mode, listing the
 * pattern groups of the bundled json_home_pattern_config.json, then of "home_pattern_config".
 */
public class PatternMaterialFragment extends FilterMaterialFragment {

    public PatternMaterialFragment() {
        mode = 2;
        configKey = "home_pattern_config";
    }

    @Override
    protected String readConfigJson() {
        return FileUtils.readAssetFile(getContext(), "json_home_pattern_config.json");
    }

    /**
     * "Use" opens the photo picker, whose collage then starts on this background group.
     */
    @Override
    protected void onItemClicked(int groupId) {
        NewPhotoSelectorActivity.startFromBackgroundLib(getActivity(), groupId);
    }
}
