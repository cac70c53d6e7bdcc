package com.velritia.collage.ui.poster.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.util.BitmapLoader;

import java.util.List;

/**
 * A poster. The catalogue gives resId, name, icon (a preview URL), zipUrl, isVip, imageCount and
 * the canvas size width x height. A stored poster also has its layout, read from the config.json of
 * its package: a background picture, one mask per photo and the poster's own texts, all in canvas
 * pixels. Its files are asset names (ASSET) or names inside its folder (NETWORK).
 */
public class TPhotoComposeInfo extends BaseResInfo {
    public int imageCount;
    public int width;
    public int height;
    public String background;
    public List<MaskInfo> masks;
    public List<TextInfo> texts;

    /** A photo slot; mask, when set, is a picture whose alpha cuts the photo's shape. */
    public static class MaskInfo {
        public float x, y, w, h;
        public String mask;
    }

    /** A line of the poster's own text, centred in its frame; color is "#RRGGBB". */
    public static class TextInfo {
        public String text, fontName, color;
        public float x, y, w, h, size;
    }

    public TPhotoComposeInfo() {
    }

    public TPhotoComposeInfo(BaseResInfo info) {
        super(info);
    }

    public Bitmap loadBitmap(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (resType == EResType.ASSET) {
            return BitmapLoader.loadAssetBitmap(name);
        }
        if (resType == EResType.NETWORK) {
            return BitmapLoader.loadFileBitmap(PosterManager.getInstance().getCache().getDirPath() + "/" + folderName + "/" + name);
        }
        return null;
    }

    @Override
    public Bitmap getIconBitmap() {
        return loadBitmap(icon);
    }
}
