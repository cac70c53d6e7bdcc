/*
 * Lays out a poster on screen and turns touches into selections and photo swaps. setComposeInfo
 * and setSize come before initLayout, which builds one child view per photo slot, scaled from
 * poster pixels by view width over poster width. It also collects the texts, which dispatchDraw
 * paints on top rather than as children. Photos then go in through setBitmaps or setBitmapAt. A
 * touch selects a mask or a text, which rotate, the flips and the text setters then act on, and
 * getImageResult redraws everything at poster size.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A poster being edited, shown at the size set: its background, one PosterMaskView per photo and
 * its texts above them. A tap selects a photo or a text (or nothing, on empty space); dragging from
 * one photo to another swaps the two.
 */
public class PosterComposeView extends FrameLayout {
    public interface PosterComposeDelegate {
        void onDecorateSelected(PosterDecorate decorate);

        /** maskView is null when empty space was tapped. */
        void onMaskViewClicked(PosterMaskView maskView);

        /**
         * Called after the two masks' photos have already been swapped, followed by
         * onBitmapsExchanged with their slot indices.
         */
        void onMasksSwapped(PosterMaskView startMask, PosterMaskView endMask);

        void onBitmapsExchanged(int startIndex, int endIndex);
    }

    private final List<PosterMaskView> maskViews = new ArrayList<>();
    private final List<PosterDecorate> decorates = new ArrayList<>();
    private TPhotoComposeInfo composeInfo;
    private PosterComposeDelegate delegate;
    private int viewWidth;
    private int viewHeight;
    /**
     * The slot index of the selected mask, kept in step with the views' selected state by
     * selectMask; -1 means none.
     */
    private volatile int selectIndex = -1;
    private PosterDecorate selectedDecorate;
    /**
     * The mask under the last ACTION_DOWN, compared with the one under ACTION_UP to tell a drag
     * from a tap.
     */
    private PosterMaskView touchedMask;

    public PosterComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComposeInfo(TPhotoComposeInfo composeInfo) {
        this.composeInfo = composeInfo;
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setPosterComposeViewDelegate(PosterComposeDelegate delegate) {
        this.delegate = delegate;
    }

    private float scale() {
        // Only the width sets the scale, so the view should keep the poster's aspect ratio; a
        // 1080-wide poster in a 540-wide view gives 0.5.
        return viewWidth / (float) composeInfo.width;
    }

    /** Builds the masks and texts of the poster anew; photos are set afterwards. */
    public void initLayout() {
        removeAllViews();
        maskViews.clear();
        decorates.clear();
        // The old selections point into views that are being discarded, so they are reset along
        // with them.
        selectIndex = -1;
        selectedDecorate = null;
        Bitmap background = composeInfo.loadBitmap(composeInfo.background);
        if (background != null) {
            setBackground(new BitmapDrawable(getResources(), background));
        } else {
            setBackgroundColor(Color.WHITE);
        }
        float scale = scale();
        for (int i = 0; composeInfo.masks != null && i < composeInfo.masks.size(); i++) {
            TPhotoComposeInfo.MaskInfo mask = composeInfo.masks.get(i);
            PosterMaskView maskView = new PosterMaskView(getContext());
            // The tag is the slot index that selectMask and the swap callbacks report.
            maskView.setTag(i);
            maskView.setMask(composeInfo.loadBitmap(mask.mask));
            LayoutParams params = new LayoutParams(Math.round(mask.w * scale), Math.round(mask.h * scale));
            // At scale 0.5, a slot at x 30, y 30 sized 510 by 690 becomes a 255 by 345 view placed
            // at 15, 15.
            params.leftMargin = Math.round(mask.x * scale);
            params.topMargin = Math.round(mask.y * scale);
            addView(maskView, params);
            maskViews.add(maskView);
        }
        if (composeInfo.texts != null) {
            for (TPhotoComposeInfo.TextInfo text : composeInfo.texts) {
                decorates.add(new PosterTextDecorate(text));
            }
        }
        invalidate();
    }

    /** Photo i goes to mask i; masks without a photo stay empty. */
    public void setBitmaps(List<Bitmap> bitmaps) {
        for (int i = 0; i < maskViews.size(); i++) {
            // Bitmaps beyond the number of masks are ignored.
            maskViews.get(i).setPhoto(i < bitmaps.size() ? bitmaps.get(i) : null);
        }
    }

    public void setBitmapAt(int index, Bitmap bitmap) {
        if (index >= 0 && index < maskViews.size()) {
            maskViews.get(index).setPhoto(bitmap);
        }
    }

    /** The index of the selected photo, or -1. */
    public int getSelectIndex() {
        return selectIndex;
    }

    public void clearSelection() {
        selectMask(null);
        selectDecorate(null);
    }

    private void selectMask(PosterMaskView maskView) {
        for (PosterMaskView view : maskViews) {
            view.setSelected(view == maskView);
        }
        selectIndex = maskView == null ? -1 : (int) maskView.getTag();
    }

    private void selectDecorate(PosterDecorate decorate) {
        if (selectedDecorate != null) {
            // The previous text is deactivated first, so at most one is active. invalidate is
            // needed because this view draws the texts itself; they are not children.
            selectedDecorate.setActive(false);
        }
        selectedDecorate = decorate;
        if (decorate != null) {
            decorate.setActive(true);
        }
        invalidate();
    }

    public void rotate() {
        transformSelected(90, 1, 1);
    }

    public void flipHorizontal() {
        transformSelected(0, -1, 1);
    }

    public void flipVertical() {
        transformSelected(0, 1, -1);
    }

    private void transformSelected(float degrees, float scaleX, float scaleY) {
        // With nothing selected the edit does nothing; texts are never transformed.
        if (selectIndex >= 0) {
            maskViews.get(selectIndex).transform(degrees, scaleX, scaleY);
        }
    }

    /** The poster as shown, at its own width x height, in a new mutable bitmap. */
    public Bitmap getImageResult() {
        Bitmap result = Bitmap.createBitmap(composeInfo.width, composeInfo.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scales the view's drawing up to poster pixels: a 540 by 720 view of a 1080 by 1440
        // poster is drawn at 2 by 2.
        canvas.scale(composeInfo.width / (float) viewWidth, composeInfo.height / (float) viewHeight);
        draw(canvas);
        return result;
    }

    public boolean hasDecorates() {
        return !decorates.isEmpty();
    }

    public PosterDecorate getSelectedDecorate() {
        return selectedDecorate;
    }

    public void setTextString(String text) {
        if (selectedDecorate instanceof PosterTextDecorate) {
            ((PosterTextDecorate) selectedDecorate).setText(text);
            invalidate();
        }
    }

    public void setTextColor(int color) {
        if (selectedDecorate instanceof PosterTextDecorate) {
            ((PosterTextDecorate) selectedDecorate).setColor(color);
            invalidate();
        }
    }

    public void setTextFont(Typeface typeface) {
        if (selectedDecorate instanceof PosterTextDecorate) {
            ((PosterTextDecorate) selectedDecorate).setTypeface(typeface);
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // Runs after the children, so the texts sit above the photos; the scale turns the texts'
        // poster-pixel frames into view pixels.
        canvas.scale(scale(), scale());
        for (PosterDecorate decorate : decorates) {
            decorate.draw(canvas);
        }
        canvas.restore();
    }

    private PosterMaskView maskAt(float x, float y) {
        for (PosterMaskView view : maskViews) {
            // Hit test in this view's coordinates against the child's bounds, with right and
            // bottom excluded; the first mask in slot order wins.
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
        return null;
    }

    private PosterDecorate decorateAt(float x, float y) {
        for (PosterDecorate decorate : decorates) {
            // Texts hold poster pixels, so the touch is scaled back: x 270 at scale 0.5 is tested
            // as 540.
            if (decorate.contains(x / scale(), y / scale())) {
                return decorate;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded on every ACTION_DOWN and never cleared; the next press overwrites it.
            touchedMask = maskAt(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && delegate != null) {
            PosterMaskView mask = maskAt(event.getX(), event.getY());
            PosterDecorate decorate = decorateAt(event.getX(), event.getY());
            // A press on one mask released over a different mask swaps their photos; a press and
            // release on the same mask counts as a tap.
            if (touchedMask != null && mask != null && mask != touchedMask) {
                Bitmap photo = touchedMask.getPhoto();
                touchedMask.setPhoto(mask.getPhoto());
                mask.setPhoto(photo);
                delegate.onMasksSwapped(touchedMask, mask);
                delegate.onBitmapsExchanged((int) touchedMask.getTag(), (int) mask.getTag());
            } else if (decorate != null) {
                // A text under the release point wins over any mask beneath it, and selecting it
                // clears the mask selection.
                selectMask(null);
                selectDecorate(decorate);
                delegate.onDecorateSelected(decorate);
            } else {
                // A slot left without a photo (fewer photos than slots) is not selectable.
                if (mask != null && mask.getPhoto() == null) {
                    mask = null;
                }
                selectDecorate(null);
                selectMask(mask);
                delegate.onMaskViewClicked(mask);
            }
        }
        // Always consumes the event, so the later ACTION_UP of the gesture reaches this view; with
        // no delegate set, releases are ignored.
        return true;
    }
}
