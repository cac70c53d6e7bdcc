/*
 * setStickerInfos rebuilds a fixed grid each call: a vertical LinearLayout of rows with weighted
 * cells. Cells get stickers in list order, and cells past the list stay blank without a click
 * listener. showIcon is shared with StickerAdapter and decides the image from StickerInfoManager's
 * lookup by resId.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.List;

/**
 * One page of the sticker bar: up to 12 stickers in 3 rows of 4. A sticker on this device shows
 * its icon, any other its preview (or the placeholder) until downloaded.
 */
public class StickerPageItemView extends FrameLayout {

    public interface OnStickerClickListener {
        void onStickerClick(StickerInfo info);
    }

    /**
     * Vertical container for the three rows, emptied and refilled by setStickerInfos.
     */
    private final LinearLayout rows;
    private OnStickerClickListener delegate;

    public StickerPageItemView(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setDelegate(OnStickerClickListener delegate) {
        this.delegate = delegate;
    }

    public void setStickerInfos(List<StickerInfo> stickers) {
        rows.removeAllViews();
        LinearLayout row = null;
        int padding = DensityUtils.dp(6.0F);
        // Twelve cells are always built so the spacing stays the same, and stickers past the
        // twelfth are ignored. With 5 stickers, row 0 is full, row 1 has one filled cell, and the
        // rest stay blank.
        for (int i = 0; i < 12; i++) {
            // A new row starts at i = 0, 4 and 8; height 0 with weight 1 gives the three rows
            // equal heights.
            if (i % 4 == 0) {
                row = new LinearLayout(getContext());
                rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            ImageView cell = new ImageView(getContext());
            cell.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 splits each row into four equal cells.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            if (i >= stickers.size()) {
                continue;
            }
            StickerInfo info = stickers.get(i);
            showIcon(cell, info);
            // The delegate is read at click time, so one set after filling still receives clicks.
            cell.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onStickerClick(info);
                }
            });
        }
    }

    /** A sticker on this device shows its icon, any other its preview (or the placeholder). */
    static void showIcon(ImageView cell, StickerInfo info) {
        // The lookup by resId decides the source: a local record supplies its icon bitmap
        // directly.
        StickerInfo local = StickerInfoManager.getInstance().findById(info.resId);
        if (local != null) {
            cell.setImageBitmap(local.getIconBitmap());
        } else {
            Glide.with(cell).load(info.previewUrl).placeholder(R.mipmap.gr_sticker_holder).into(cell);
        }
    }
}
