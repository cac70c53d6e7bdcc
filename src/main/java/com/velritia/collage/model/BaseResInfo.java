/*
 * Holds the shared description of a bundled or downloadable resource: identity, display name,
 * icon, download URLs, access flags and timing, plus the type that decides where its images are
 * read from. Subclasses read the protected resType and folderName to build their own image paths,
 * and they override getIconBitmap. isShouldFirst combines bRetainFirst with an expiry time kept in
 * seconds. The copy constructor carries every listed field across except isDownloading.
 */
package com.velritia.collage.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritia.collage.util.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;

public class BaseResInfo {
    public int resId;
    /**
     * Protected so subclasses can branch on it; it stays null until setResType or the copy
     * constructor sets it, and a null type makes getIconBitmap return null.
     */
    protected EResType resType;

    public String icon;
    public String name; // 资源名称
    public String zipUrl; // url of download zip file.
    public String previewUrl; // url of preview image.
    public String dlUrl;

    public String otherAppStoreId;
    public int useCount; // 资源使用人数

    public boolean isVip; // 是否为会员资源
    public boolean needReviewing; // 是否需要评分
    public boolean needSharing; // 是否需要分享
    public String folderName; // 对应的本地资源Folder名称

    public long downloadTime; // 下载到本地的时间
    public String version; // 版本
    public boolean isDownloading = false;

    public String getIcon() {
        return icon;
    }

    /**
     * Reads icon as an asset name for ASSET or as a file path for NETWORK; any other type, or any
     * exception from the loader, gives null.
     */
    public Bitmap getIconBitmap() {
        Bitmap resultBitmap = null;
        try {
            if (resType == EResType.ASSET) {
                resultBitmap = BitmapLoader.loadAssetBitmap(icon);
            } else if (resType == EResType.NETWORK) {
                resultBitmap = BitmapLoader.loadFileBitmap(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBitmap;
    }

    public String getName() {
        return name;
    }

    // 过期时间（秒）
    public long expiredTime;
    public boolean bRetainFirst;

    public EResType getResType() {
        return resType;
    }

    public boolean isLocal() {
        // True only for ASSET and NETWORK, so a null or any other type counts as not local.
        return (getResType() == EResType.ASSET) || (getResType() == EResType.NETWORK);
    }

    public boolean isShouldFirst() {
        if (bRetainFirst && expiredTime > 0) {
            long time = System.currentTimeMillis();

            // expiredTime is in seconds while currentTimeMillis is in milliseconds; e.g.
            // expiredTime 5000 becomes 5,000,000 and keeps the resource first while the clock
            // reads at or below that.
            if (expiredTime * 1000 >= time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens itemName through the context's AssetManager and decodes it; an IOException is printed
     * and yields null, and the finally block closes the stream whether or not decoding succeeded.
     */
    protected Bitmap readFromAssert(Context context, String itemName) {
        Bitmap imageBitmap = null;
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(itemName);
            imageBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBitmap;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    public BaseResInfo() {

    }

    /**
     * The copy starts with isDownloading false, since that flag is not copied.
     */
    public BaseResInfo(BaseResInfo baseResInfo) {
        this.resId = baseResInfo.resId;
        this.icon = baseResInfo.icon;
        this.name = baseResInfo.name;
        this.resType = baseResInfo.resType;
        this.zipUrl = baseResInfo.zipUrl;
        this.previewUrl = baseResInfo.previewUrl;

        this.useCount = baseResInfo.useCount;
        this.dlUrl = baseResInfo.dlUrl;
        this.otherAppStoreId = baseResInfo.otherAppStoreId;
        this.downloadTime = baseResInfo.downloadTime;
        this.expiredTime = baseResInfo.expiredTime;
        this.bRetainFirst = baseResInfo.bRetainFirst;
        this.isVip = baseResInfo.isVip;
        this.needReviewing = baseResInfo.needReviewing;
        this.needSharing = baseResInfo.needSharing;
        this.version = baseResInfo.version;
        this.folderName = baseResInfo.folderName;
    }
}
