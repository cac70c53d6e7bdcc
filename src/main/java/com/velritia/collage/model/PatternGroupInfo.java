/*
 * Describes a background pattern group and its list of PatternInfo items, loading the group icon
 * from assets or from the background grids cache. A resId of -100 marks the built-in mosaic group
 * created by mosaicInfo, and equality compares resId only.
 */
package com.velritia.collage.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.util.BitmapLoader;

import java.util.ArrayList;

public class PatternGroupInfo extends BaseResInfo {

    /**
     * Starts empty; getBgInfos returns this same list, so changes made by callers alter the group,
     * and setBgInfos replaces it outright.
     */
    private ArrayList<PatternInfo> bgInfos = new ArrayList<>();

    public static PatternGroupInfo mosaicInfo() {
        PatternGroupInfo groupInfo = new PatternGroupInfo();
        groupInfo.resId = -100;
        groupInfo.name = "Mosaic";
        groupInfo.icon = "";
        return groupInfo;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof PatternGroupInfo) {
            return ((PatternGroupInfo) obj).resId == this.resId;
        }
        return false;
    }

    public boolean isMosaic() {
        return resId == -100;
    }

    public ArrayList<PatternInfo> getBgInfos() {
        return bgInfos;
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap resultBitmap = null;
        // An empty icon, or a NETWORK group with no folder, returns null before any load is tried.
        if ((resType == EResType.NETWORK && TextUtils.isEmpty(folderName)) || TextUtils.isEmpty(icon))
            return resultBitmap;

        // ONLINE groups and icons containing http are not loaded here and give null; NETWORK reads
        // from the cache folder, and every other type, null included, reads from assets.
        if (resType != EResType.ONLINE && !TextUtils.isEmpty(getIcon()) && !getIcon().contains("http")) {
            try {
                if (resType == EResType.NETWORK) {
                    resultBitmap = BitmapLoader.loadFileBitmap(
                            BackgroundGridsManager.getInstance().getCache().getDirPath() + "/" +
                                    this.folderName + "/" + icon);
                } else {
                    resultBitmap = BitmapLoader.loadAssetBitmap(icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultBitmap = null;
            }
        }
        return resultBitmap;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setBgInfos(ArrayList<PatternInfo> bgInfos) {
        this.bgInfos = bgInfos;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
