/*
 * Holds metadata for one pack of filters, the FilterInfo list, and where its resources live.
 * createIconBitmap picks the cache or the assets based on resType, and equality and hashing go by
 * id alone.
 */
package com.velritia.collage.filter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.velritia.collage.util.cache.BitmapConverter;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.photoselector.util.ScreenUtils;

import java.util.ArrayList;

public class FilterPack {

    public int id;

    public String title;

    public String subtitle;

    public String author;

    public String iconFileName;

    public String detailImageName;

    public boolean isLocked;

    public boolean isNew;

    public int status = 0;

    public int groupId = -1;

    public String bannerUrl;

    public ArrayList<FilterInfo> filters = new ArrayList<>();

    public String backgroundColor = "#000000";

    public EResType resType = EResType.ASSET;

    public String folderName;

    /**
     * The remote path that FilterCloudLoader downloads from.
     */
    public String storagePath;

    /**
     * A network pack needs a folderName, and any pack needs an icon name; otherwise this returns
     * null. A load that throws also yields null.
     */
    public Bitmap createIconBitmap() {
        if ((resType == EResType.NETWORK && TextUtils.isEmpty(folderName))
                || TextUtils.isEmpty(iconFileName)) {
            return null;
        }
        Bitmap bmp = null;
        try {
            if (resType == EResType.NETWORK) {
                String key = folderName + "/" + iconFileName;
                bmp = (Bitmap) FilterManager.getInstance().getCache().get(key, new BitmapConverter());
            } else {
                bmp = ScreenUtils.loadAssetBitmap(App.getInstance().getApplicationContext(), iconFileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmp;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two packs with the same id are equal whatever their other fields; hashCode returns id to
        // match, so sets and maps deduplicate by id.
        if (obj instanceof FilterPack) {
            return ((FilterPack) obj).id == this.id;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
