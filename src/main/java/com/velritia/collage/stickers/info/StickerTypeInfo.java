package com.velritia.collage.stickers.info;

import java.util.List;

/**
 * A type groups sticker categories (one tab of the sticker picker).
 */
public class StickerTypeInfo {
    public int typeId;
    public String typeNameEN;
    public String typeNameCN;
    public String typeNameZH;
    public List<StickerCategoryInfo> typeArray;
}
