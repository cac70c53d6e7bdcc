/*
 * Holds the style and layout settings of one sticker as public mutable fields: text, colours,
 * stroke, shadow, alignment, bounds and layer. getBitmap reads the image of the assigned pattern,
 * so setPattern must run before it. getTextureBitmap loads a bitmap from assets, using labelText
 * as the asset name.
 */
package com.velritia.collage.ui.custom.text;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.velritia.collage.App;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.BitmapLoader;
import com.velritia.vhs.glitch.R;

/**
 * 贴图参数
 */
public class StickerLayoutInfo {
    public PatternInfo pattern;
    public boolean bold = false; //粗体
    public float skew = 0; //斜体
    public float rotation = 0; //倾斜
    public int gravity = 0; //对齐方式
    public Rect bounds; //边界
    public float shadowOffset = 0; //阴影偏移
    public String labelText = ""; //文字
    /**
     * Read from the app's resources when the object is constructed, so App.getInstance() must
     * already be available at that point.
     */
    public String defaultText = App.getInstance().getResources().getText(R.string.taptoinput).toString(); // 没有文字时的显示内容
    public int strokeColor = Color.WHITE; //描边颜色
    public int alpha = 255; //透明度
    public boolean italic = false; //是否斜线字体
    public boolean underline = false; //是否画字体下划线
    public float strokeWidth = 3f; //字体描边大小
    public float textSize = 12; //文字大小
    public int textColor = Color.BLACK; //文字颜色
    public boolean shadowEnabled = false; //是否有阴影
    public int shadowAlpha = 30; //阴影alpha
    public int shadowColor = Color.TRANSPARENT; //阴影颜色
    public String styleName; //贴图样式名
    public int id = -1;
    public int layer = 0; //放置顺序

    public void setPattern(PatternInfo pattern) {
        this.pattern = pattern;
    }

    /**
     * Throws NullPointerException if no pattern has been set.
     */
    public Bitmap getBitmap() {
        return pattern.getImageBitmap();
    }

    /**
     * Passes labelText as the asset path, so it only yields an image when the label holds such a
     * path.
     */
    public Bitmap getTextureBitmap() {
        return BitmapLoader.loadAssetBitmap(labelText);
    }

}
