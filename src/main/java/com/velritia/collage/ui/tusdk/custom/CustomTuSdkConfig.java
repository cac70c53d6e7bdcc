package com.velritia.collage.ui.tusdk.custom;

/**
 * What an editor opens with: ENTRY_* is the photo editor's first action after loading, FUNCTION_*
 * the function a picked photo goes to.
 */
public class CustomTuSdkConfig {
    public static final int ENTRY_STICKER = 1;
    public static final int ENTRY_FILTER = 2;
    public static final int ENTRY_LAYOUT = 3;
    public static final int ENTRY_TEXT = 4;

    public static final int FUNCTION_DEFAULT = 0;
    public static final int FUNCTION_TEXT_FONT = ENTRY_TEXT;
}
