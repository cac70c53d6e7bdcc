package com.velritia.collage.util.ui;

import java.util.Arrays;
import java.util.List;

/**
 * The actions of the photo editor's tool bar.
 */
public enum EditActionType {
    TypeFilter, TypeSticker, TypeAdjust, TypeCuter, TypeVignette, TypeLayout, TypeText, TypeSharpness,
    TypeFocusBlur, TypeSmudge, TypeMosaic;

    /**
     * The tool bar in its order: the layout (fit) switch and the tools the editor opens.
     */
    public static List<EditActionType> getDefaultActions() {
        return Arrays.asList(TypeLayout, TypeFilter, TypeSticker, TypeAdjust, TypeCuter, TypeText, TypeFocusBlur,
                TypeSmudge, TypeMosaic);
    }
}
