/*
 * Describes a picture-in-picture resource made of a foreground image, a mask image and the
 * rectangle where the mask is shown, and loads those images from assets or from a per-resource
 * folder in the PIP cache directory. Static builders fill the fields and set a 612 by 612 size.
 * When maskFrame is missing, getMaskFrame logs an analytics event, tries to rebuild it and fgPath
 * from the folder's config.json, then falls back to the full size. getMaskBitmap relies on that
 * frame to size a white fallback mask. Because the repair can replace fgPath, calling getMaskFrame
 * before getFgBitmap may change which foreground is loaded.
 */
package com.velritia.collage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.velritia.collage.pip.helper.PipStorageHelper;
import com.velritia.collage.util.BitmapLoader;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.io.JsonUtils;

import analytics.Analytics;

import org.json.JSONObject;

public class PIPResInfo extends BaseResInfo {
    public String maskPath; // 对应的mask图片名称
    public String fgPath; // 对应的fg前景图片名称
    public Rect maskFrame; // 对应mask图片的显示区域
    public Point infoSize; // 资源的尺寸

    public static PIPResInfo buildAssetPIPResInfo(int resId, String name, String icon, String fgPath, String maskPath,
                                                  Rect maskFrame) {
        // Asset resources get the fixed folder name pipres; asset image loading ignores it, while
        // repairMaskFrame still looks for config.json under it.
        return buildPIPResInfo(resId, name, icon, fgPath, maskPath, "pipres", maskFrame,
                EResType.ASSET);
    }

    public static PIPResInfo buildNetworkPIPResInfo(int resId, String name, String icon, String fgPath, String maskPath,
                                                  String folderName, Rect maskFrame) {
        return buildPIPResInfo(resId, name, icon, fgPath, maskPath, folderName, maskFrame,
                EResType.NETWORK);
    }

    public static PIPResInfo buildPIPResInfo(int resId, String name, String icon, String fgPath, String maskPath,
                                              String folderName, Rect maskFrame, EResType resType) {
        PIPResInfo resInfo =  new PIPResInfo();
        resInfo.resId = resId;
        resInfo.setName(name);
        resInfo.setIcon(icon);
        resInfo.fgPath = fgPath;
        resInfo.maskPath = maskPath;
        resInfo.maskFrame = maskFrame;
        resInfo.folderName = folderName;
        resInfo.infoSize = new Point(612, 612);
        resInfo.setResType(resType);
        return resInfo;
    }

    private void repairMaskFrame() {
        // Skips resources with resId 0 or below or with no folder. Reads config.json from the
        // cache folder and, if its frame object has all four keys, turns width and height into
        // right and bottom edges: left 10, top 20, width 100, height 50 gives Rect(10, 20, 110,
        // 70). A url key in frame replaces fgPath. Any parse or lookup exception is printed and
        // leaves the fields as they were.
        if (resId <= 0 || TextUtils.isEmpty(folderName)) return;
        String configFilePath = PipStorageHelper.getInstance().getCache().getDirPath() + "/" + folderName + "/config.json";
        String configStr = FileUtils.readString(configFilePath);
        DebugLog.logMessage("PIPResInfo folderName = " + folderName);
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            if (jsonObject.has("frame")) {
                JSONObject frameConfig = JsonUtils.getJsonObject(jsonObject, "frame");
                if (frameConfig.has("left") && frameConfig.has("top") && frameConfig.has("width")
                        && frameConfig.has("height")) {
                    int left = JsonUtils.getInt(frameConfig, "left");
                    int top = JsonUtils.getInt(frameConfig, "top");
                    int width = JsonUtils.getInt(frameConfig, "width");
                    int height = JsonUtils.getInt(frameConfig, "height");

                    maskFrame = new Rect(left, top, left + width, top + height);
                }

                if (frameConfig.has("url")) {
                    fgPath = JsonUtils.getString(frameConfig, "url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getFgBitmap() {
        Bitmap resultBitmap = null;
        // ASSET reads fgPath from assets; every other type, null included, joins the cache
        // directory, folderName and fgPath, or uses fgPath alone as a path when folderName is
        // empty.
        if (resType == EResType.ASSET) {
            resultBitmap = BitmapLoader.loadAssetBitmap(fgPath);
        } else {
            String filePath = fgPath;
            if (!TextUtils.isEmpty(folderName)) {
                filePath = PipStorageHelper.getInstance().getCache().getDirPath() + "/" + folderName + "/" + fgPath;
            }
            resultBitmap = BitmapLoader.loadFileBitmap(filePath);
        }
        return resultBitmap;
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap resultBitmap = null;
        if (resType == EResType.ASSET) {
            resultBitmap = BitmapLoader.loadAssetBitmap(icon);

        } else {
            String filePath = icon;
            if (!TextUtils.isEmpty(folderName)) {
                filePath = PipStorageHelper.getInstance().getCache().getDirPath() + "/" + folderName + "/" + icon;
            }
            resultBitmap = BitmapLoader.loadFileBitmap(filePath);
        }
        return resultBitmap;
    }

    public String getIconPath() {
        // Applies the same path rule as getIconBitmap, but returns the string instead of loading
        // it.
        if (resType == EResType.ASSET) {
            return icon;

        } else {
            String filePath = icon;
            if (!TextUtils.isEmpty(folderName)) {
                filePath = PipStorageHelper.getInstance().getCache().getDirPath() + "/" + folderName + "/" + icon;
            }
            return filePath;
        }
    }

    public Point getInfoSize() {
        // A missing size is reported to analytics with the resId, then set to the 612 by 612
        // default so later calls return it without logging.
        if (infoSize == null) {
            Analytics.logEvent("PIPError", "size_res_id", String.valueOf(resId));
            infoSize = new Point(612, 612);
        }
        return infoSize;
    }

    public Bitmap getMaskBitmap() {
        Bitmap resultBitmap = null;
        if (resType == EResType.ASSET) {
            resultBitmap = BitmapLoader.loadAssetBitmap(maskPath);
        } else {
            if (!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(maskPath)) {
                String filePath = PipStorageHelper.getInstance().getCache().getDirPath() + "/" + folderName + "/" + maskPath;
                resultBitmap = BitmapLoader.loadFileBitmap(filePath);
            }
        }

        // When no mask loads, a white ARGB_8888 bitmap the size of the mask frame is used instead,
        // and building that frame may trigger the config.json repair.
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(getMaskFrame().width(), getMaskFrame().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);
        }
        return resultBitmap;
    }

    public Rect getMaskFrame() {
        if (maskFrame == null) {
            Analytics.logEvent("PIPError", "frame_res_id", String.valueOf(resId));
            // 尝试fix一次
            repairMaskFrame();
            if (maskFrame == null) {
                // Reads the infoSize field directly rather than getInfoSize, so no second
                // analytics event is logged; e.g. infoSize 800 by 600 gives Rect(0, 0, 800, 600).
                maskFrame = new Rect(0, 0, infoSize == null ? 612 : infoSize.x, infoSize == null ? 612 : infoSize.y);
            }
        }
        return maskFrame;
    }
}
