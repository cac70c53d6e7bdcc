package com.velritia.collage.ui.custom;

import com.velritia.collage.ui.common.BaseFragment3;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;

/**
 * 自定义 用户操作滤镜回调
 */
public interface OnFilterActionListener {
    /**
     * 滤镜 效果点击
     */
    void onFilterAction(BaseFragment3 fragment, CustomPhotoResult result);
}
