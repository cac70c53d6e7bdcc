/*
 * Shows each font of FontManager's list as one tappable text item in a sideways scrolling row, and
 * rebuilds the whole row whenever the selection changes. Each item's end icon gives its state: a
 * lock while the font is VIP-only for this user, a download arrow while its file is missing, none
 * when ready. A tap on a missing font starts FontDownloader and, on success, runs the same tap
 * again so the font then gets selected and reported to the listener.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.ui.custom.text.helpr.FontDownloader;
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import vip.VipUtils;

/**
 * The fonts of FontManager in a row, each name in its own font once downloaded. A tap downloads a
 * missing font first; VIP fonts stay locked unless the user is VIP or unlocked the font by an ad.
 */
public class TextFontScrollView extends FrameLayout {

    public interface OnItemClickedListener {
        void onFontSelected(TextFontInfo font);
    }

    private final LinearLayout container;
    private OnItemClickedListener listener;
    /**
     * Resource id of the highlighted font; it starts at 0, so before setSelectedId only a font
     * whose resId is 0 would be highlighted.
     */
    private int selectedId;

    public TextFontScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        container = new LinearLayout(context);
        scrollView.addView(container);
        addView(scrollView);
        resetSelection();
    }

    public void setItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(int fontResId) {
        selectedId = fontResId;
        // The highlight is set per item when the row is built, so changing it means rebuilding the
        // row.
        resetSelection();
    }

    /** Rebuilds the items, so their lock and download states are current. */
    public void resetSelection() {
        // Drops the old items first so repeated calls don't add a second copy of each font.
        container.removeAllViews();
        int padding = DensityUtils.dp(12.0F);
        for (TextFontInfo font : FontManager.getInstance().getFontList()) {
            boolean downloaded = FontManager.getInstance().isDownloaded(font);
            TextView item = new TextView(getContext());
            item.setText(font.displayName);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTextColor(getResources().getColor(R.color.ui_font_color));
            if (downloaded) {
                // Only a downloaded font has a file to build a typeface from; the others show
                // their name in the default face.
                item.setTypeface(FontManager.getTypeface(getContext(), font));
            }
            // The lock wins over the download icon, so a locked font that is not yet downloaded
            // shows only the lock.
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, isLocked(font) ? R.mipmap.gr_lock : downloaded ? 0 : R.mipmap.gr_download, 0);
            item.setBackgroundResource(font.resId == selectedId ? R.color.sticker_category_selected : 0);
            item.setOnClickListener(v -> onFontClick(font));
            container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isLocked(TextFontInfo font) {
        return font.isVip && !VipUtils.isVip(getContext()) && !AdUnlockManager.getInstance().isFontResUnlocked(font.resId);
    }

    private void onFontClick(TextFontInfo font) {
        if (isLocked(font)) {
            return;
        }
        if (!FontManager.getInstance().isDownloaded(font)) {
            FontDownloader.getInstance().download(font, new FontDownloader.FontDownloadListener() {
                @Override
                public void onDownloadSuccess(TextFontInfo downloaded) {
                    // Repeats the tap once the file is saved, so the lock is checked again and the
                    // font is then selected and passed to the listener.
                    onFontClick(downloaded);
                }

                @Override
                public void onDownloadProgress(TextFontInfo downloading, float progress) {
                }

                @Override
                public void onDownloadFailed(TextFontInfo failed) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
            // Nothing is selected yet; selection waits until the download finishes.
            return;
        }
        setSelectedId(font.resId);
        if (listener != null) {
            listener.onFontSelected(font);
        }
    }
}
