package com.velritia.collage.stickers.info;

import com.velritia.collage.model.BaseResInfo;

import java.util.List;

/**
 * A category of stickers (one page set of the sticker bar). isVip and needReviewing come from
 * BaseResInfo.
 */
public class StickerCategoryInfo extends BaseResInfo {
    public int listId;
    public String listNameEN;
    public String listNameCN;
    public String listNameZH;
    public String listIcon;
    public String bannerIcon;
    public List<StickerInfo> listArray;

    public String getListIcon() {
        return listIcon;
    }
}
