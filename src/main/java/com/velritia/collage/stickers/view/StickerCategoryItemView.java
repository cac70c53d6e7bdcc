/*
 * Inflates view_sticker_category_item and exposes setters for the icon (resource, bitmap or URL
 * loaded by Glide), the title and the badge. Selection recolours the title and background using
 * two colours that the caller must set beforehand.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velritia.vhs.glitch.R;

/**
 * One entry of the category strip: icon, title and a badge (lock, rate or download) while the
 * category is not usable yet.
 */
public class StickerCategoryItemView extends FrameLayout {

    private final ImageView iconView;
    private final ImageView badgeView;
    private final TextView titleView;
    /**
     * Both colours start at 0, a fully transparent colour int, until their setters run.
     */
    private int normalColor;
    private int selectedColor;

    public StickerCategoryItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_sticker_category_item, this);
        iconView = findViewById(R.id.iv_icon);
        badgeView = findViewById(R.id.iv_lock);
        titleView = findViewById(R.id.tv_title);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colours are applied only here, so changing one after selection shows on the next
        // setSelected call.
        titleView.setTextColor(selected ? selectedColor : normalColor);
        // Resource id 0 clears the background when the entry is deselected.
        setBackgroundResource(selected ? R.color.sticker_category_selected : 0);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setImage(String url) {
        // The placeholder shows until the URL loads, and Glide ties the request to this view.
        Glide.with(this).load(url).placeholder(R.mipmap.gr_sticker_holder).into(iconView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLockState(boolean locked, int badgeResId) {
        badgeView.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The badge image is replaced only when shown; hiding it keeps the previous image.
        if (locked) {
            badgeView.setImageResource(badgeResId);
        }
    }
}
