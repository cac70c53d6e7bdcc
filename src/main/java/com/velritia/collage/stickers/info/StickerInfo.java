package com.velritia.collage.stickers.info;

import android.graphics.Bitmap;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.BitmapLoader;

/**
 * One sticker. icon and src are asset names for built-ins (ASSET), file paths once downloaded
 * (NETWORK), and Storage paths while only listed in a catalogue (ONLINE).
 */
public class StickerInfo extends BaseResInfo {

    /** typeId of the local type that holds the downloaded category. */
    public static final int kTZLocalTypeID = -1;

    public String src;

    public float margin;

    public StickerInfo() {
    }

    public StickerInfo(BaseResInfo info) {
        super(info);
    }

    /**
     * The sticker image itself, read the same way as getIconBitmap reads the icon.
     */
    public Bitmap getSrcBitmap() {
        if (resType == EResType.ASSET) {
            return BitmapLoader.loadAssetBitmap(src);
        } else if (resType == EResType.NETWORK) {
            return BitmapLoader.loadFileBitmap(src);
        }
        return null;
    }
}
