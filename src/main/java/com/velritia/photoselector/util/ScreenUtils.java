/*
 * Static helpers that read display metrics for screen size and dp/px conversion, plus a locale
 * check, recursive file deletion and asset bitmap loading. Several methods are aliases that
 * forward to one implementation, so changing dp2px(Context, float), isChinese or loadAssetBitmap
 * changes the result of all their aliases.
 */
package com.velritia.photoselector.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * Screen size, dp/px conversion, the UI language and a few file and asset helpers.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return px2dp(context, getScreenWidth(context));
    }

    public static int getScreenHeightDp(Context context) {
        return px2dp(context, getScreenHeight(context));
    }

    /**
     * Without a Context the system display metrics are used.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5, giving 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dp(Context context, float px) {
        // The inverse, with the same rounding: 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static boolean isChinese() {
        // Matches any Chinese variant by language code, such as zh-CN or zh-TW.
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    public static boolean isChineseLanguage() {
        return isChinese();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, so the loop is skipped and
        // only the delete is tried.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because a folder must be empty to be deleted; a failed delete is not
        // reported.
        file.delete();
    }

    /**
     * Returns null when the asset is missing or not an image.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A missing asset throws and ends here, while a stream that is not an image decodes to
            // null.
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, String assetPath) {
        return loadAssetBitmap(context, assetPath);
    }
}
