package com.velritia.collage.ui.custom.text.helpr;

import com.velritia.collage.model.BaseResInfo;

/**
 * A font of the font list. dlUrl is the Storage path of its font file.
 */
public class TextFontInfo extends BaseResInfo {
    public String displayName;
    /** File size in bytes, 0 when unknown. */
    public long size;
}
