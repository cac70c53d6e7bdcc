/*
 * Describes one background entry that is either a solid color or an image, which may be tiled. The
 * color factory leaves imageURL null, so isColor is true; the image factory sets imageURL and
 * leaves bgColor at 0. Icon and image bitmaps come from assets for ASSET or from the background
 * grids cache folder for NETWORK, and any other type gives null.
 */
package com.velritia.collage.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.util.BitmapLoader;

public class PatternInfo extends BaseResInfo {

    public int bgColor;
    public String imageURL;     // image path.
    public boolean isTiledImage = false;

    /**
     * 初始化颜色背景
     */
    public static PatternInfo ItemByInfo(String name, String icon, EResType ioType, int paletteColor) {
        PatternInfo item = new PatternInfo();
        item.setName(name);
        item.setIcon(icon);
        item.setResType(ioType);
        item.bgColor = paletteColor;
        return item;
    }

    /**
     * 初始化图片背景
     */
    public static PatternInfo ItemByInfo(String name, String icon, EResType ioType, String imageRes) {
        PatternInfo item = new PatternInfo();
        item.setName(name);
        item.setIcon(icon);
        item.setResType(ioType);
        item.setImageURL(imageRes);
        return item;
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public Bitmap getIconBitmap() {
        String iconName = this.getIcon();
        // Falls back to imageURL only when icon is null; an empty icon is kept, so the check below
        // returns null, e.g. icon "" with imageURL set still gives null.
        if (this.getIcon() == null) {
            iconName = this.getImageURL();
        }

        if (TextUtils.isEmpty(iconName)) return null;

        Bitmap resultBitmap = null;
        if (resType == EResType.ASSET) {
            resultBitmap = BitmapLoader.loadAssetBitmap(iconName);
        } else if (resType == EResType.NETWORK) {
            // The path is the cache directory, folderName and name joined by slashes, e.g. folder
            // a with name b.png gives the cache directory followed by /a/b.png.
            String imageFullPath = BackgroundGridsManager.getInstance().getCache().getDirPath() + "/" +
                    this.folderName + "/" + iconName;
            resultBitmap = BitmapLoader.loadFileBitmap(imageFullPath);
        }

        return resultBitmap;
    }

    public Bitmap getImageBitmap() {
        if (TextUtils.isEmpty(imageURL)) {
            return null;
        }

        Bitmap resultBitmap = null;
        if (resType == EResType.ASSET) {
            resultBitmap = BitmapLoader.loadAssetBitmap(imageURL);
        } else if (resType == EResType.NETWORK) {
            String imageFullPath = BackgroundGridsManager.getInstance().getCache().getDirPath() + "/" +
                    this.folderName + "/" + imageURL;
            resultBitmap = BitmapLoader.loadFileBitmap(imageFullPath);
        }

        return resultBitmap;
    }

    public String getImageURL() {
        return imageURL;
    }

    public boolean isColor() {
        // An empty string counts as a color entry too, so setImageURL("") turns an image entry
        // back into a color one.
        return imageURL == null || TextUtils.isEmpty(imageURL);
    }

    public boolean isTiledImage() {
        return isTiledImage;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setTiledImage(boolean tiledImage) {
        isTiledImage = tiledImage;
    }
}
