package com.velritia.collage.ui.poster.model;

import java.util.List;

/** One poster list of the remote config json_poster_material: {"magsArray":[poster, ...]}. */
public class TPosterListModel {
    private List<TPhotoComposeInfo> magsArray;

    public List<TPhotoComposeInfo> getMagsArray() {
        return magsArray;
    }
}
