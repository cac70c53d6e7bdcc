package com.velritia.collage.stickers.view;

import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;

/**
 * What the sticker bar (StickerPageScrollView) tells the screen that hosts it.
 */
public interface StickerPanelListener {
    void onCategorySelected(StickerCategoryInfo category);

    void onStickerSelected(StickerInfo info);

    /** The "more" button: open the sticker library. */
    void onMoreClick();

    /** The bar's arrow: expand or collapse the bar. */
    void onCloseClick();
}
