/*
 * Describes one filter: its ids, name, icon, resource paths and glitch parameters, and turns them
 * into a GPU FilterProgram. getFilterProgram first asks getGlitchProgram, which builds a program
 * only for groups 109 and 110. Otherwise it builds a lookup, curve and blend filter from
 * getCommonFilterInfo. Resource paths are either asset-relative or resolved under the
 * FilterManager cache folder plus folderName, depending on resType. Callers such as GroupFilter
 * set filterLevel before asking for a program.
 */
package com.velritia.collage.filter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velritia.collage.util.cache.BitmapConverter;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.photoselector.util.ScreenUtils;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.CommonFilterInfo;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;
import jp.co.cyberagent.android.gpuimage.grafika.filter.GlitchShaderFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.RgbOffsetFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.LookupBlendFilter;

public class FilterInfo implements FilterProgramSource {

    /**
     * Defaults to 1.0; it is the strength passed to the glitch programs.
     */
    float filterLevel = 1.0f;
    EResType resType = EResType.ASSET;

    //滤镜Id
    int filterId;

    //滤镜组Id
    int groupId;

    //滤镜名称
    String name;

    // 滤镜缩略
    String icon;

    //滤镜坏图
    String glitchPath;
    int glitchMode;
    float glitchOffset;
    int glitchOrient;

    //滤镜资源
    boolean isOrigin;
    String folderName;
    String curvePath;
    String lutPath;

    /**
     * -1 is the value used when no blend type has been set.
     */
    int blendType = -1;
    String blendPath;

    /**
     * For non-asset filters each non-empty name becomes cache folder/folderName/file; for example,
     * folderName "p1" with lutPath "a.png" gives "<cache>/p1/a.png". Empty names leave the field
     * unset, while asset paths are copied as given.
     */
    public CommonFilterInfo getCommonFilterInfo() {
        CommonFilterInfo info = new CommonFilterInfo();
        if (resType != EResType.ASSET) {
            String cacheFolderPath = FilterManager.getInstance().getCache().getFolderPath();
            if (!TextUtils.isEmpty(curvePath))
                info.curvePath = cacheFolderPath + "/" + folderName + "/" + curvePath;
            if (!TextUtils.isEmpty(lutPath))
                info.lookupPath = cacheFolderPath + "/" + folderName + "/" + lutPath;
            if (!TextUtils.isEmpty(blendPath))
                info.blendPath = cacheFolderPath + "/" + folderName + "/" + blendPath;
        } else {
            info.curvePath = curvePath;
            info.lookupPath = lutPath;
            info.blendPath = blendPath;
        }
        info.blendType = blendType;
        info.isOrigin = isOrigin;
        // fromAssets marks that the paths are relative to assets.
        info.fromAssets = resType == EResType.ASSET;
        return info;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public int getFilterIndex() {
        return -1;
    }

    @Override
    public FilterProgram getFilterProgram(float intensity) {
        // The glitch path uses the stored filterLevel; the intensity argument only reaches the
        // common filter.
        FilterProgram glitchFilter = getGlitchProgram(filterLevel);
        if (glitchFilter != null) return glitchFilter;

        LookupBlendFilter filter = null;
        // Any exception leaves the filter null, so callers must handle a null program; GroupFilter
        // skips nulls.
        try {
            filter = FilterUtils.createFilter(App.getInstance().getApplicationContext(), getCommonFilterInfo(), intensity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    public FilterProgram getGlitchProgram(float intensity) {
        // In group 110, glitchOffset is scaled by intensity; for example, offset 0.02 at intensity
        // 0.5 gives 0.01. Filter 11000 returns null and so falls back to the common filter.
        if (groupId == 110) {
            RgbOffsetFilter colorOffsetFilter = new RgbOffsetFilter();
            if (filterId - 11000 == 0) return null;
            colorOffsetFilter.setOffset(glitchOffset * intensity);
            colorOffsetFilter.setMode(glitchMode);
            colorOffsetFilter.setOrient(glitchOrient);
            return colorOffsetFilter;
        }
        if (groupId == 109) {
            // Filter 10900 returns null, so it falls back to the common filter as well.
            if (filterId == 10900) return null;
            String path = null;
            try {
                // Reads the shader text. On failure no glitch program is returned, so the common
                // filter is used.
                path = resType == EResType.ASSET ?
                        FileUtils.readAssetString(App.getInstance().getApplicationContext(), glitchPath)
                        : FileUtils.readFileString(FilterManager.getInstance().getCache().getFolderPath() + "/" + folderName + "/" + glitchPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (path == null) return null;
            // The variable holds the shader source text that was read, not a file path.
            GlitchShaderFilter glitchFilter = new GlitchShaderFilter(path);
            float glitchShaderLevel = intensity;
            glitchFilter.setSpeed(1f);
            // Time is intensity * 1000, so 0.5 gives 500; GroupFilter takes this value from its
            // second filter as the group time.
            glitchFilter.setTime(glitchShaderLevel * 1000f);
            glitchFilter.setIntensity(intensity);
            return glitchFilter;
        }

        // Groups other than 109 and 110 get no glitch program.
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public EResType getResType() {
        return resType;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * These three values are read only by the group 110 branch of getGlitchProgram.
     */
    public void setGlitchProgram(int mode, float offset, int orient) {
        this.glitchMode = mode;
        this.glitchOffset = offset;
        this.glitchOrient = orient;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(float filterLevel) {
        this.filterLevel = filterLevel;
    }

    /**
     * Asset icons outside groups 109 and 110 load from assets. Every other icon, including asset
     * icons in those two groups, is looked up in the cache under folderName/icon. A missing icon
     * name returns null.
     */
    public Bitmap getIconImage() {
        if (TextUtils.isEmpty(icon)) return null;
        Bitmap bmp = null;
        if (resType == EResType.ASSET && (groupId != 109 && groupId != 110)) {
            return ScreenUtils.loadAssetBitmap(App.getAppContext(), icon);
        }
        String key = folderName + "/" + icon;
        bmp = (Bitmap) FilterManager.getInstance().getCache().get(key, new BitmapConverter());

        return bmp;
    }

    public boolean isOrigin() {
        return isOrigin;
    }
}
