/*
 * Single-method callback that hands a loaded bitmap back to its caller.
 */
package com.velritia.collage.ui.adjust;

import android.graphics.Bitmap;

/**
 * 获得"加载"图片统一回调接口
 */

public interface BitmapCallback {

    void onBitmapReady(Bitmap bitmap);
}
